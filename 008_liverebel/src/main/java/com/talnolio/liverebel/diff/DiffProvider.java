/*
 * Compares two application versions and records every difference as a DiffItem. All the work
 * happens in the constructor, which walks both trees of resources. Each level is paired by full
 * path, and every pair is sent through diff, which passes it to diffInternal. diffInternal picks
 * events by resource type and the managed and module flags. It recurses into directories, into
 * changed archives that still count as managed, and into subtrees added or removed on one side.
 * Class changes go to ClassDiffUtil. Every step appends to the one items list, which becomes the
 * returned DiffResult.
 */
package com.talnolio.liverebel.diff;

import com.talnolio.liverebel.diff.events.AppInfLibEvents;
import com.talnolio.liverebel.diff.events.EarEvents;
import com.talnolio.liverebel.diff.events.GeneralEvents;
import com.talnolio.liverebel.diff.events.WebInfLibEvents;
import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.input.DiffClasses;
import com.talnolio.liverebel.diff.input.DiffResource;
import com.talnolio.liverebel.diff.input.DiffVersion;
import com.talnolio.liverebel.diff.input.ResourceType;
import com.talnolio.liverebel.diff.input.impl.ResourceDiffClass;
import com.talnolio.liverebel.diff.klass.ClassDiffUtil;
import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.DiffResult;
import com.talnolio.liverebel.diff.result.Direction;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.DiffItemImpl;
import com.talnolio.liverebel.diff.result.impl.DiffResultImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiffProvider {

  private static final Logger log = LoggerFactory.getLogger(DiffProvider.class);

  /**
   * Matched against the file name only, so a changed ".../pom.xml" at any depth is reported as a
   * plain resource change, not a configuration change.
   */
  private static final Set<String> excludedFiles = new HashSet<String>(
      Arrays.asList("pom.xml", "pom.properties", "liverebel.xml"));

  private final DiffVersion oldVersion;
  private final DiffVersion newVersion;
  private final List<DiffItem> items = new ArrayList<DiffItem>();

  /**
   * The constructor has already done the whole comparison, so the items are complete when the
   * result is built.
   */
  public static DiffResult process(DiffVersion oldVersion, DiffVersion newVersion) {
    DiffProvider instance = new DiffProvider(oldVersion, newVersion);
    return new DiffResultImpl(instance.items);
  }

  private DiffProvider(DiffVersion oldVersion, DiffVersion newVersion) {
    if (oldVersion == null)
      throw new IllegalArgumentException("Old version must be provided.");
    if (newVersion == null)
      throw new IllegalArgumentException("New version must be provided.");

    this.oldVersion = oldVersion;
    this.newVersion = newVersion;
    log.debug("Processing root...");
    process(oldVersion.getRoots(), newVersion.getRoots());
  }

  /**
   * A null collection means that side does not exist, and every resource on the other side is
   * reported alone; two nulls produce nothing. When both exist, the TreeSet merges their paths so
   * that each level is handled in sorted path order. Each path in the merged set comes from at
   * least one map, so one side of the pair is always non-null.
   */
  private void process(
      Collection<? extends DiffResource> oldResources,
      Collection<? extends DiffResource> newResources) {
    if (oldResources == null) {
      if (newResources != null) {
        for (DiffResource newResource : newResources) {
          diff(newResource.getFullPath(), null, newResource);
        }
      }
    } else if (newResources == null) {
      for (DiffResource oldResource : oldResources) {
        diff(oldResource.getFullPath(), oldResource, null);
      }
    } else {
      Map<String, DiffResource> oldGrouped = getResourcesByPath(oldResources);
      Map<String, DiffResource> newGrouped = getResourcesByPath(newResources);
      Set<String> paths = new TreeSet<String>();
      paths.addAll(oldGrouped.keySet());
      paths.addAll(newGrouped.keySet());
      for (String path : paths) {
        DiffResource oldResource = oldGrouped.get(path);
        DiffResource newResource = newGrouped.get(path);
        diff(path, oldResource, newResource);
      }
    }
  }

  private void diff(String path, DiffResource oldResource, DiffResource newResource) {
    try {
      diffInternal(path, oldResource, newResource);
    } catch (DiffException e) {
      throw e;
    } catch (RuntimeException e) {
      throw new DiffException(
          String.format(
              "Failed to compare '%s', old info: [%s], new info: [%s]",
              path,
              getInfo(oldResource),
              getInfo(newResource)
              ),
          e
          );
    }
  }

  private void diffInternal(String path, DiffResource oldResource, DiffResource newResource) {
    ResourceType oldType = getType(oldResource);
    ResourceType newType = getType(newResource);

    // Module switched between managed and unmanaged
    if (oldResource != null && newResource != null && oldResource.isModule() && newResource.isModule()) {
      if (!oldResource.isManaged() && newResource.isManaged()) {
        items.add(new DiffItemImpl(path, Direction.CHANGED, EarEvents.CHANGE_MODULE_TO_MANAGED));
      } else if (oldResource.isManaged() && !newResource.isManaged()) {
        items.add(new DiffItemImpl(path, Direction.CHANGED, EarEvents.CHANGE_MODULE_TO_UNMANAGED));
      }
    }

    // Equal types here can never be NOP, because process never passes two nulls, so both resources
    // are non-null inside this switch.
    if (oldType.equals(newType)) {
      switch (oldType) {

        case DIRECTORY:
          log.debug("Processing {}...", path);
          process(oldResource.getChildren(), newResource.getChildren());
        break;

        case ARCHIVE:
          // Identical archives are skipped without descending, and equals compares size, then CRC,
          // then content.
          if (!equals(oldResource, newResource)) {
            if (isAppInfLibrary(path)) {
              if (oldResource.isManaged()) {
                if (newResource.isManaged()) {
                  log.debug("Processing {}...", path);
                  process(oldResource.getChildren(), newResource.getChildren());
                } else {
                  items.add(new DiffItemImpl(path, Direction.CHANGED, AppInfLibEvents.CHANGE_LIBRARY_TO_UNMANAGED));
                }
              } else {
                if (newResource.isManaged()) {
                  items.add(new DiffItemImpl(path, Direction.CHANGED, AppInfLibEvents.CHANGE_LIBRARY_TO_MANAGED));
                } else {
                  items.add(new DiffItemImpl(path, Direction.CHANGED, AppInfLibEvents.CHANGE_UNMANAGED_LIBRARY));
                }
              }
            } else if (isWebInfLibrary(path)) {
              if (oldResource.isManaged()) {
                if (newResource.isManaged()) {
                  log.debug("Processing {}...", path);
                  process(oldResource.getChildren(), newResource.getChildren());
                } else {
                  items.add(new DiffItemImpl(path, Direction.CHANGED, WebInfLibEvents.CHANGE_LIBRARY_TO_UNMANAGED));
                }
              } else {
                if (newResource.isManaged()) {
                  items.add(new DiffItemImpl(path, Direction.CHANGED, WebInfLibEvents.CHANGE_LIBRARY_TO_MANAGED));
                } else {
                  items.add(new DiffItemImpl(path, Direction.CHANGED, WebInfLibEvents.CHANGE_UNMANAGED_LIBRARY));
                }
              }
            } else if (!oldResource.isManaged() && !newResource.isManaged()) {
              items.add(new DiffItemImpl(path, Direction.CHANGED, GeneralEvents.CHANGED_ARCHIVE));
            } else {
              log.debug("Processing {}...", path);
              process(oldResource.getChildren(), newResource.getChildren());
            }
          }
        break;

        case CLASS:
          if (!equals(oldResource, newResource)) {
            ClassDiffUtil.diffClass(path, toClass(oldVersion, oldResource), toClass(newVersion, newResource), items);
          }
        break;

        case RESOURCE:
          if (!equals(oldResource, newResource)) {
            // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
            // path is used. "conf/app.xml" gives "xml", but "APP.XML" gives "XML" and stays a
            // plain resource change, since the test is case sensitive.
            String extension = newResource.getFullPath().substring(newResource.getFullPath().lastIndexOf(".") + 1);
            Event event = GeneralEvents.CHANGED_RESOURCE;
            if (!excludedFiles.contains(new File(newResource.getFullPath()).getName())) {
              if (extension.equals("properties") || extension.equals("xml")) {
                event = GeneralEvents.CHANGED_CONFIGURATION;
              }
            }
            items.add(new DiffItemImpl(path, Direction.CHANGED, event));
          }
        break;

        case NOP:
          // Reaching NOP with equal types would mean both sides were null, which process never
          // produces.
          throw new AssertionError();

        default:
        break;
      }
    } else {
      // A module that is added or removed as a whole yields one event and no descent, so its
      // contents are not listed.
      if (oldResource != null && oldResource.isModule() && newResource == null) {
        items.add(new DiffItemImpl(path, Direction.REMOVED, EarEvents.REMOVE_MODULE));
        return;
      }
      if (oldResource == null && newResource != null && newResource.isModule()) {
        items.add(new DiffItemImpl(path, Direction.ADDED, EarEvents.NEW_MODULE));
        return;
      }

      // Set when a module switches between directory and archive, so the single CHANGE event
      // covers both sides and no separate added event is written. traverseChildren still stays
      // true, so the contents are compared.
      boolean skipNewType = false;
      boolean traverseChildren = false;

      // When the old side is absent, its type is NOP and falls to default, so only the new side's
      // event is written.
      switch (oldType) {

        case DIRECTORY:
          traverseChildren = true;
          if (oldResource.isModule() && ResourceType.ARCHIVE.equals(newType)) {
            if (oldResource.isManaged()) {
              items.add(new DiffItemImpl(path, Direction.CHANGED, EarEvents.CHANGE_MANAGED_MODULE_TO_ARCHIVE));
            } else {
              items.add(new DiffItemImpl(path, Direction.CHANGED, EarEvents.CHANGE_UNMANAGED_MODULE_TO_ARCHIVE));
            }
            skipNewType = true;
          } else {
            items.add(new DiffItemImpl(path, Direction.REMOVED, GeneralEvents.REMOVED_DIRECTORY));
          }
        break;

        case ARCHIVE:
          traverseChildren = true;
          if (oldResource.isModule() && ResourceType.DIRECTORY.equals(newType)) {
            if (oldResource.isManaged()) {
              items.add(new DiffItemImpl(path, Direction.CHANGED, EarEvents.CHANGE_MANAGED_MODULE_TO_DIRECTORY));
            } else {
              items.add(new DiffItemImpl(path, Direction.CHANGED, EarEvents.CHANGE_UNMANAGED_MODULE_TO_DIRECTORY));
            }
            skipNewType = true;
          } else if (isAppInfLibrary(path)) {
            if (oldResource.isManaged()) {
              items.add(new DiffItemImpl(path, Direction.REMOVED, AppInfLibEvents.REMOVED_MANAGED_LIBRARY));
            } else {
              items.add(new DiffItemImpl(path, Direction.REMOVED, AppInfLibEvents.REMOVED_UNMANAGED_LIBRARY));
            }
          } else if (isWebInfLibrary(path)) {
            if (oldResource.isManaged()) {
              items.add(new DiffItemImpl(path, Direction.REMOVED, WebInfLibEvents.REMOVED_MANAGED_LIBRARY));
            } else {
              items.add(new DiffItemImpl(path, Direction.REMOVED, WebInfLibEvents.REMOVED_UNMANAGED_LIBRARY));
            }
          } else {
            items.add(new DiffItemImpl(path, Direction.REMOVED, GeneralEvents.REMOVED_ARCHIVE));
          }
        break;

        case CLASS:
          items.add(new DiffItemImpl(path, Direction.REMOVED, GeneralEvents.REMOVED_CLASS));
        break;

        case RESOURCE:
          items.add(new DiffItemImpl(path, Direction.REMOVED, GeneralEvents.REMOVED_RESOURCE));
        break;

        default:
        break;
      }

      if (!skipNewType) {
        switch (newType) {
          case DIRECTORY:
            traverseChildren = true;
            items.add(new DiffItemImpl(path, Direction.ADDED, GeneralEvents.NEW_DIRECTORY));
          break;

          case ARCHIVE:
            traverseChildren = true;
            if (isAppInfLibrary(path)) {
              if (newResource.isManaged()) {
                items.add(new DiffItemImpl(path, Direction.ADDED, AppInfLibEvents.NEW_MANAGED_LIBRARY));
              } else {
                items.add(new DiffItemImpl(path, Direction.ADDED, AppInfLibEvents.NEW_UNMANAGED_LIBRARY));
              }
            } else if (isWebInfLibrary(path)) {
              if (newResource.isManaged()) {
                items.add(new DiffItemImpl(path, Direction.ADDED, WebInfLibEvents.NEW_MANAGED_LIBRARY));
              } else {
                items.add(new DiffItemImpl(path, Direction.ADDED, WebInfLibEvents.NEW_UNMANAGED_LIBRARY));
              }
            } else {
              items.add(new DiffItemImpl(path, Direction.ADDED, GeneralEvents.NEW_ARCHIVE));
            }
          break;

          case CLASS:
            items.add(new DiffItemImpl(path, Direction.ADDED, GeneralEvents.NEW_CLASS));
          break;

          case RESOURCE:
            items.add(new DiffItemImpl(path, Direction.ADDED, GeneralEvents.NEW_RESOURCE));
          break;

          default:
          break;
        }
      }

      // Recursing with one side null reports every descendant as added or removed. For example, a
      // removed directory "docs" writes REMOVED_DIRECTORY and then REMOVED_RESOURCE for each file
      // inside it.
      if (traverseChildren) {
        log.debug("Processing {}...", path);

        if (oldResource == null) {
          process(null, newResource.getChildren());
        } else if (newResource == null) {
          process(oldResource.getChildren(), null);
        } else {
          process(oldResource.getChildren(), newResource.getChildren());
        }
      }
    }
  }

  /**
   * A size or CRC of -1 counts as unknown and never decides the result. A known mismatch returns
   * false without reading content. For example, sizes 10 and 12 give false at once, while two
   * unknown sizes with equal CRCs fall through to contentEquals.
   */
  private static boolean equals(DiffResource r1, DiffResource r2) {
    long size1 = r1.getSize();
    long size2 = r2.getSize();
    if (size1 != -1L && size2 != -1L && size1 != size2) {
      return false;
    }
    long crc1 = r1.getCrc();
    long crc2 = r2.getCrc();
    if (crc1 != -1L && crc2 != -1L && crc1 != crc2) {
      return false;
    }
    return r1.contentEquals(r2);
  }

  /**
   * If two resources share a full path, the later one replaces the earlier one, so only one of
   * them is compared.
   */
  private static Map<String, DiffResource> getResourcesByPath(Collection<? extends DiffResource> resources) {
    Map<String, DiffResource> result = new HashMap<String, DiffResource>();
    for (DiffResource r : resources) {
      result.put(r.getFullPath(), r);
    }
    return result;
  }

  /**
   * Absence maps to NOP, so the type switches in diffInternal can handle a missing side without a
   * null check.
   */
  private static ResourceType getType(DiffResource r) {
    return r == null ? ResourceType.NOP : r.getType();
  }

  private static boolean isAppInfLibrary(String path) {
    // A prefix test, so only APP-INF/lib at the archive root counts; "APP-INF/library.jar" does
    // not match.
    return path.startsWith("APP-INF/lib/");
  }

  /**
   * Unlike the APP-INF test, this matches anywhere in the path, so web modules inside an EAR, such
   * as "shop.war/WEB-INF/lib/a.jar", count as well.
   */
  private static boolean isWebInfLibrary(String path) {
    return path.contains("WEB-INF/lib/");
  }

  /**
   * If the version has no class for this path, the raw resource is wrapped so the class diff can
   * still go ahead, and a warning is logged.
   */
  private static DiffClass toClass(DiffClasses classes, DiffResource resource) {
    DiffClass result = classes.getClass(resource.getFullPath());
    if (result == null) {
      result = new ResourceDiffClass(resource);
      log.warn("Could not find class from {}: {}", classes, resource.getFullPath());
    }
    return result;
  }

  /**
   * Used only to build the failure message in diff, so it must itself not fail on an absent
   * resource.
   */
  private static String getInfo(DiffResource resource) {
    return resource == null ? "null" : String.format(
        "type: %s, managed: %b, module: %b, size: %d, crc: %d",
        resource.getType(),
        resource.isManaged(),
        resource.isModule(),
        resource.getSize(),
        resource.getCrc()
        );
  }

}
