/*
 * Reacts to an out-of-memory notification by cancelling running background tasks and stopping the
 * status bar's progress indicator. It then asks in a warning dialog whether to change the maximum
 * memory setting through the main window handler. The running flag drops notifications that arrive
 * while one is being handled.
 */
package com.lf.battman.gui;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.gui.memory.OutOfMemoryListener;
import com.lf.commons.task.BackgroundTaskManager;

import javax.swing.JButton;

class OutOfMemoryHandler implements OutOfMemoryListener {

  /**
   * Stays true for the whole of handleOutOfMemory, including the blocking dialog, so a repeated
   * notification returns at once.
   */
  private boolean running;

  final MainWindow owner;

  OutOfMemoryHandler(MainWindow owner) {
    this.owner= owner;
    running= false;
  } // constructor

  public int getPriority() {
    return 95;
  } // getPriority

  public void handleOutOfMemory() {
    if (running)
      return;
    running= true;

    MainWindowHandler handler= BattmanApplication.getInstance().getUiSupport();

    BackgroundTaskManager mgr= owner.dockingManager.getBackgroundTaskManager();
    if (mgr.hasRunningTasks()) {
      mgr.cancelAll();
      owner.statusBar.getProgressIndicator().stop();
    } // if

    ChoiceDialog cdialog= ChoiceDialog.createWarningDialog(owner.dockingManager);
    JButton b= cdialog.addButton(3);
    b.setText(BattmanApplication.getText(MainWindow.class,"BUTTON_MEMORY"));
    b.setName("BUTTON_MEMORY");
    b= cdialog.addButton(11);
    b.setName("BUTTON_CLOSE");
    cdialog.setDefaultButton(0);

    cdialog.setSize(430,210);
    cdialog.setMessageText(BattmanApplication.getText(MainWindow.class,"OUTOFMEMORY_TASKS"));
    cdialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_OUT_OF_MEMORY"));

    String key= "OutOfMemory";
    BattmanApplication.registerUnit(key,cdialog);
    int status= cdialog.execute();
    BattmanApplication.removeUnit(key);

    // Status 0 opens the maximum memory configuration; any other result only clears the running
    // flag.
    if (status == 0)
      handler.configureMaxMemory();
    running= false;
  } // handleOutOfMemory

} // OutOfMemoryHandler
