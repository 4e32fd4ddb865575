/*
 * Holds the fixed set of DiffPlugin instances in a public, mutable static list, filled once at
 * class load. Callers see them in the order they were added.
 */
package com.talnolio.liverebel.diff;

import com.talnolio.liverebel.diff.plugin.AraneaDiffPlugin;
import com.talnolio.liverebel.diff.plugin.ServletDiffPlugin;
import com.talnolio.liverebel.diff.plugin.WicketDiffPlugin;

import java.util.ArrayList;
import java.util.List;

public class DiffPlugins {

  public static final List<DiffPlugin> all = new ArrayList<DiffPlugin>();

  static {
    all.add(new AraneaDiffPlugin());
    all.add(new ServletDiffPlugin());
    all.add(new WicketDiffPlugin());
  }

}
