/*
 * Keeps the application settings in step with the VFS find result tab. An added tab is registered
 * under the name VFSFindResults, and when clearResults is set the earlier registration and stored
 * option under that name are dropped first. A removed tab is unregistered, and the remaining tab
 * callbacks do nothing.
 */
package com.lf.battman.gui;

import com.lf.battman.core.ApplicationSettings;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.docking.vfs.VFSFindTab;

class VfsFindTabListener implements TabListener {

  final boolean clearResults;
  final ApplicationSettings windowState;

  final MainWindow frame;

  VfsFindTabListener(MainWindow frame, boolean clearResults, ApplicationSettings windowState) {
    this.frame= frame;
    this.clearResults= clearResults;
    this.windowState= windowState;
  } // constructor

  public void tabAdded(TabbedWindow tabbed, String group, TabbedWindowTab tab) {
    // Unregistering and resetting first means the new tab is registered against a reset
    // VFSFindResults option instead of the earlier one.
    if (clearResults) {
      windowState.unregisterNamed("VFSFindResults");
      windowState.resetNamedOption("VFSFindResults");
    }
    // The cast requires a VFSFindTab; any other tab type throws ClassCastException here and in
    // tabRemoved.
    windowState.registerNamedTab("VFSFindResults",(VFSFindTab) tab);
  } // tabAdded

  public void tabBecomesRemoved(TabbedWindowTab tab) {
    // ignore
  } // tabBecomesRemoved

  public void tabRemoved(TabbedWindow tabbed, String group, TabbedWindowTab tab) {
    windowState.unregisterTab((VFSFindTab)tab);
  } // tabRemoved

  public void tabBecomesShown(TabbedWindowTab tab) {
    // ignore
  } // tabBecomesShown

  public void tabBecomesHidden(TabbedWindowTab tab) {
    // ignore
  } // tabBecomesHidden

  public void tabIsShowing(TabbedWindowTab tab) {
    // ignore
  } // tabIsShowing

  public void tabIsHiding(TabbedWindowTab tab) {
    // ignore
  } // tabIsHiding

} // VfsFindTabListener
