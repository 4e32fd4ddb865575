/*
 * Command-line and library entry point that compares a sequence of application archives pairwise,
 * each against the next, and reports the differences. Files are read one at a time into
 * DiffVersionImpl objects, and unreadable ones are skipped. Each comparison runs through
 * DiffProvider, and its result feeds both the detailed printout and a DiffSummary. At most two
 * versions are open at once, since each is closed after serving as the older side.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.CompareMode;
import com.talnolio.liverebel.diff.DiffProvider;
import com.talnolio.liverebel.diff.input.DiffVersion;
import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.DiffResult;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
  
  private static final Logger log = LoggerFactory.getLogger(Main.class);
  
  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("Usage: java -jar lr-diff-tool.jar <archive1> <archive2> [<archive3> ...]");
      System.out.println("   or: java -jar lr-diff-tool.jar <dir>");
      return;
    }
    
    Collection<File> files;
    // A single argument is a directory whose jar, war and ear files, matched case-insensitively,
    // are compared in sorted path order. For example, app-1.war, app-2.war and app-3.war give 1 vs
    // 2, then 2 vs 3.
    if (args.length == 1) {
      File dir = new File(args[0]);
      if (!dir.isDirectory()) {
        System.out.println("ERROR! Directory not found: "+dir);
        return;
      }
      File[] list = dir.listFiles(new FilenameFilter() {
        @Override public boolean accept(File dir, String name) {
          String n = name.toLowerCase();
          return n.endsWith(".jar") || n.endsWith(".war") || n.endsWith(".ear");
        }
      });
      files = new TreeSet<File>(Arrays.asList(list));
    } else {
      // With several arguments, the files keep command-line order, which decides old and new in
      // each pair.
      files = new ArrayList<File>();
      for (int i = 0; i < args.length; i++) {
        files.add(new File(args[i]));
      }
    }
    compare(files);
  }
  
  public static void compare(Collection<File> files) {
    compare(files, System.out);
  }

  public static void compare(Collection<File> files, PrintStream out) {
    // Null modes means every mode, so both the details and the summary are printed.
    compare(files, out, parseModes(null));
  }

  /**
   * Comma-separated mode names, in any case, e.g. "details,summary"; null or blank gives every
   * mode. An unknown name throws IllegalArgumentException.
   */
  public static Set<CompareMode> parseModes(String modes) {
    if (modes == null || modes.trim().length() == 0) {
      return EnumSet.allOf(CompareMode.class);
    }
    Set<CompareMode> result = EnumSet.noneOf(CompareMode.class);
    for (String name : modes.split(",")) {
      try {
        // Locale.ENGLISH keeps upper-casing independent of the default locale, so "details" still
        // matches DETAILS under a Turkish locale.
        result.add(CompareMode.valueOf(name.trim().toUpperCase(Locale.ENGLISH)));
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("Unknown compare mode '" + name.trim() + "', expected some of " + EnumSet.allOf(CompareMode.class));
      }
    }
    return result;
  }

  /**
   * Prints each pair's details and/or the summary, as the modes say. Every file is checked before
   * any is read. A missing one aborts with a message on System.out, whatever 'out' is.
   */
  public static void compare(Collection<File> files, PrintStream out, Set<CompareMode> modes) {
    for (File file : files) {
      if (!file.isFile()) {
        System.out.println("ERROR! File not found: " + file);
        return;
      }
    }

    DiffSummary summary = new DiffSummary();

    // Read first
    DiffVersionImpl oldVersion = null;
    DiffVersionImpl newVersion = null;
    try {
      Iterator<File> it = files.iterator();
      // prepare returns null for unreadable files, so these loops keep reading until a usable
      // version appears. With A, then unreadable B, then C, the first pair is A and C.
      while (it.hasNext() && oldVersion == null) {
        oldVersion = prepare(it.next());
      }
      while (it.hasNext() && newVersion == null) {
        newVersion = prepare(it.next());
      }
      // Fewer than two readable files leaves nothing to compare.
      if (newVersion == null) {
        System.out.println("ERROR! Nothing to compare.");
        return;
      }
      
      do {
        long start = System.currentTimeMillis();
        DiffResult result = compare(oldVersion, newVersion);
        long time = System.currentTimeMillis() - start;
        
        if (modes.contains(CompareMode.DETAILS)) {
          print(oldVersion, newVersion, result, out);
        }
        summary.add(oldVersion, newVersion, result, time);
        
        // The old side is no longer needed once compared; the new one becomes the old side of the
        // next pair.
        oldVersion.close();
        oldVersion = newVersion;
        
        newVersion = null;
        while (it.hasNext() && newVersion == null) {
          newVersion = prepare(it.next());
        }
      } while (newVersion != null);
    } finally {
      // Runs on exceptions and early returns too; after a normal finish only oldVersion is still
      // open.
      if (oldVersion != null) {
        oldVersion.close();
      }
      if (newVersion != null) {
        newVersion.close();
      }
    }
    // The summary is printed only after every pair has been compared.
    if (modes.contains(CompareMode.SUMMARY)) {
      summary.print(out);
    }
  }
  
  private static DiffVersionImpl prepare(File file) {
    log.debug("Reading {}...", file);
    DiffVersionImpl result = null;
    try {
      result = new DiffVersionImpl(file);
    } catch (ArchiveException e) {
      // A missing liverebel.xml is an expected skip and is logged at info; any other failure is
      // logged as an error. Both cases return null.
      log.info("Skipping {}: {}", file, e.getMessage());
    } catch (Throwable t) {
      log.error(String.format("Failed to read %s:",file), t);
    }
    
    return result;
  }
  
  private static DiffResult compare(DiffVersion oldVersion, DiffVersion newVersion) {
    log.debug("Comparing {} and {}...", oldVersion, newVersion);
    DiffResult result = null;
    // Any failure yields null, which print shows as an error and DiffSummary counts as failed.
    try {
      result = DiffProvider.process(oldVersion, newVersion);
    } catch (Throwable t) {
      log.error(String.format("Failed to compare %s and %s:", oldVersion, newVersion), t);
    }
    return result;
  }
  
  private static void print(DiffVersion oldVersion, DiffVersion newVersion, DiffResult result, PrintStream out) {
    out.println();
    out.format("Comparison between %s and %s:%n", oldVersion, newVersion);
    out.println();
    if (result == null) {
      out.println("Error occured");
    } else {
      out.println("Compatibility: "+Level.getCompatibility(result));
      out.println();
      print(result.getItems(), out);
    }
    out.println();
  }
  
  private static void print(List<DiffItem> items, PrintStream out) {
    print(items, "", out);
  }
  
  /**
   * Prints the item tree depth-first, indenting two spaces per level. An item shows its path when
   * it has one, otherwise its element, followed by one line per event, and siblings are separated
   * by blank lines.
   */
  private static void print(List<DiffItem> items, String prefix, PrintStream out) {
    Iterator<DiffItem> it = items.iterator();
    while (it.hasNext()) {
      DiffItem item = it.next();
      if (item.getPath() != null) {
        out.format("%s%s\t%s%n", prefix, item.getDirection(), item.getPath());
      } else {
        out.format("%s%s\t%s%n", prefix, item.getDirection(), item.getElement());
      }
      for (Event event : item.getEvents()) {
        out.format("%s - %s\t%s\t%s%n", prefix, event.getLevel(), event.getDescription(), Main.toString(event.getEffect()));
      }
      List<DiffItem> children = item.getChildren();
      if (children != null) {
        out.println();
        print(children, prefix+"  ",out);
      }
      if (it.hasNext()) {
        out.println();
      }
    }
  }
  
  private static String toString(Object obj) {
    // Turns a missing effect into an empty column instead of the text null.
    return obj == null ? "" : obj.toString();
  }
  
}
