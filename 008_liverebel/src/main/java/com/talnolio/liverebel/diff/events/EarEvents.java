/*
 * Lists Event constants for module differences: added or removed modules, the descriptor file
 * added to or removed from a module, and a module switching between exploded and packaged form.
 * Adding or removing a module is ERROR either way, and the removal constant carries its own
 * comment in addition to its reverse link.
 */
package com.talnolio.liverebel.diff.events;

import static com.talnolio.liverebel.diff.result.Level.ERROR;
import static com.talnolio.liverebel.diff.result.Level.INFO;
import static com.talnolio.liverebel.diff.result.Level.WARNING;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface EarEvents {

  public static final Event NEW_MODULE = new EventImpl(ERROR, "New module")
      .comment("The new module will not be loaded.");
  public static final Event REMOVE_MODULE = new EventImpl(ERROR, "Removed module")
      .reverse(NEW_MODULE).comment("The removed module will not be unloaded.");

  public static final Event CHANGE_MODULE_TO_MANAGED = new EventImpl(ERROR, "Added liverebel.xml to module")
      .comment("The module will not be managed by LiveRebel.");
  public static final Event CHANGE_MODULE_TO_UNMANAGED = new EventImpl(WARNING, "Removed liverebel.xml from module")
      .comment("The module will be still managed by LiveRebel.").reverse(CHANGE_MODULE_TO_MANAGED);

  /**
   * Whether a packaging switch is INFO or ERROR depends only on whether the module is managed:
   * managed modules get INFO, unmanaged ones ERROR. In each pair, the directory variant points at
   * the archive variant through reverse.
   */
  public static final Event CHANGE_MANAGED_MODULE_TO_ARCHIVE = new EventImpl(INFO, "Changed module from exploded to packaged");
  public static final Event CHANGE_MANAGED_MODULE_TO_DIRECTORY = new EventImpl(INFO, "Changed module from packaged to exploded")
      .reverse(CHANGE_MANAGED_MODULE_TO_ARCHIVE);
  public static final Event CHANGE_UNMANAGED_MODULE_TO_ARCHIVE = new EventImpl(ERROR, "Changed module not managed by LiveRebel from exploded to packaged");
  public static final Event CHANGE_UNMANAGED_MODULE_TO_DIRECTORY = new EventImpl(ERROR, "Changed module not managed by LiveRebel from packaged to exploded")
      .reverse(CHANGE_UNMANAGED_MODULE_TO_ARCHIVE);

}
