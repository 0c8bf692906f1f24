/*
 * Keeps the application settings in step with the file-system find result tab. An added tab is
 * registered under the name FindResults, and when clearResults is set the earlier registration and
 * stored option under that name are dropped first. A removed tab is unregistered, and the
 * remaining tab callbacks do nothing.
 */
package com.lf.battman.gui;

import com.lf.battman.core.ApplicationSettings;
import com.lf.commons.docking.filesys.FileSystemFindTab;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

class FileFindTabListener implements TabListener {

  final boolean clearResults;
  final ApplicationSettings windowState;

  final MainWindow frame;

  FileFindTabListener(MainWindow frame, boolean clearResults, ApplicationSettings windowState) {
    this.frame= frame;
    this.clearResults= clearResults;
    this.windowState= windowState;
  } // constructor

  public void tabAdded(TabbedWindow tabbed, String group, TabbedWindowTab tab) {
    // Unregistering and resetting first means the new tab is registered against a reset
    // FindResults option instead of the earlier one.
    if (clearResults) {
      windowState.unregisterNamed("FindResults");
      windowState.resetNamedOption("FindResults");
    }
    // The cast requires a FileSystemFindTab; any other tab type throws ClassCastException here and
    // in tabRemoved.
    windowState.registerNamedTab("FindResults",(FileSystemFindTab) tab);
  } // tabAdded

  public void tabBecomesRemoved(TabbedWindowTab tab) {
    // ignore
  } // tabBecomesRemoved

  public void tabRemoved(TabbedWindow tabbed, String group, TabbedWindowTab tab) {
    windowState.unregisterTab((FileSystemFindTab)tab);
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

} // FileFindTabListener
