/*
 * Builds and routes support reports. showErrorReport uses the mode, the license edition and the
 * support options to decide which data to include. It may ask the user through a choice dialog,
 * then runs a Runnable that calls submitReport, either at once or later on the event queue.
 * submitReport turns messages, attachments, license data, log files, status info and screenshots
 * into data entries and sources, then either lets the user pick among them in a SupportDataDialog
 * or passes them straight to SupportDataUtils.saveSupportData. showSupportDialog opens the same
 * chooser with nothing prepared, and the last method chains three file choosers into a read-only
 * log preview.
 */
package com.lf.battman.gui;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.core.LicenseInfo;
import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.dialog.SupportDataViewer;
import com.lf.commons.dialog.options.SupportUnit;
import com.lf.commons.dialog.options.SuppressedDialogUnit;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleInfo;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.DataEntry;
import com.lf.commons.io.ExtensionFileFilter;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.license.VersionInfo;
import com.lf.commons.retrace.LogDeobfuscator;
import com.lf.commons.task.PeriodicTasks;
import com.lf.commons.task.Scheduler;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.SupportDataUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ErrorReportDialogs {

  /**
   * Report triggers accepted by showErrorReport; any other value makes it return without doing
   * anything. MODE_SUPPORT never prompts the user, while the other two prompt unless the user has
   * suppressed that dialog.
   */
  public static final int MODE_SUPPORT= 1;
  public static final int MODE_EDT_HANG= 2;
  public static final int MODE_APP_DIED= 3;

  /**
   * Actions passed from showErrorReport to submitReport as its mode. BUTTON_SAVE opens the
   * selection dialog. The other two save directly, and only BUTTON_CLOSE passes true for
   * saveSupportData's boolean flag.
   */
  public static final int BUTTON_SAVE= 1;
  public static final int BUTTON_PREVIEW= 2;
  public static final int BUTTON_CLOSE= 3;

  /**
   * Default texts looked up by key through getText and getCachedText. The EDT_HANG_ and APP_DIED_
   * keys are built by joining base with TITLE, MESSAGE, TEXT or STATUS, so a new prompted mode
   * needs all four keys.
   */
  @Translations( {
    @I18nEntryAnnotation(key="REPORT_SUBMIT",text="Submit Report"),
    @I18nEntryAnnotation(key="REPORT_PREVIEW",text="Preview"),
    @I18nEntryAnnotation(key="REPORT_SAVE",text="Save..."),
    @I18nEntryAnnotation(key="DIALOG_FLAG",text="Do not show again"),
    @I18nEntryAnnotation(key="EDT_HANG_STATUS",text="Action was interrupted due to an unexpected application state!"),
    @I18nEntryAnnotation(key="EDT_HANG_TITLE", text="Unexpected Application State"),
    @I18nEntryAnnotation(key="EDT_HANG_MESSAGE", text="<html>An unexpected application state has been detected!<br>Please send us a log file for debugging purposes.</html>"),
    @I18nEntryAnnotation(key="EDT_HANG_TEXT", text="An unexpected application state has been detected!\nPlease check the log file for abnormal entries."),
    @I18nEntryAnnotation(key="APP_DIED_STATUS",text="The application has not been terminated properly the last time"),
    @I18nEntryAnnotation(key="APP_DIED_TITLE", text="Application Not Properly Terminated"),
    @I18nEntryAnnotation(key="APP_DIED_MESSAGE", text="<html>The application has not been terminated properly the last time.<br>Please send us a log file for debugging purposes.</html>"),
    @I18nEntryAnnotation(key="APP_DIED_TEXT", text="The application has not been terminated properly.\nPlease check the log file for abnormal entries."),
    @I18nEntryAnnotation(key="STATUS_GATHERED", text="Status report data is being collected..."),
    @I18nEntryAnnotation(key="RETRACEDIR_DIALOG_TITLE", text="Please choose the directory with ReTrace libs"),
    @I18nEntryAnnotation(key="LOGFILE_DIALOG_TITLE", text="Please choose a log file"),
    @I18nEntryAnnotation(key="MAPFILE_DIALOG_TITLE", text="Please choose a ProGuard map file"),
    @I18nEntryAnnotation(key="PREVIEW_TITLE", text="De-obfuscated log file %file%"),
    @I18nEntryAnnotation(key="PREVIEW_CLOSE", text="Close")
  })
  public ErrorReportDialogs() {
    // Beans.isDesignTime is true inside a GUI builder, and there the call into the
    // BattmanApplication singleton is skipped.
    if (Beans.isDesignTime())
      return;
    BattmanApplication.countTexts(this,ErrorReportDialogs.class);
  } // constructor

  /**
   * attachments are used only when the SUPPORT_ATTACHMENT option is enabled. The method returns
   * silently for editions other than enterprise or development, for unknown modes, when the
   * matching dialog is suppressed, and when the prompt ends with an unhandled status.
   */
  public static void showErrorReport(int mode, File[] attachments) {
    BattmanApplication app= BattmanApplication.getInstance();
    LicenseInfo vinfo= app.getLicense();
    boolean isDev= vinfo.isEnterpriseEdition() || vinfo.isDevelopmentEdition();
    if (!isDev)
      return;

    MainWindow mainWindow= app.getMainWindow();
    ApplicationSettings settings= app.getSettings();
    Configuration config= settings.getConfiguration();
    String key= null;
    String base= null;
    Vector messages= null;
    boolean promptUser= true;
    boolean gather= true;
    int action= BUTTON_SAVE;

    // Each option is read once from the OptionsSupport category and copied into finals below, so
    // the Runnable uses this call's values even when it runs later on the event queue.
    boolean submitMessage= SupportUnit.getCategoryEnabled("OptionsSupport",config,"SUPPORT_MESSAGE");
    boolean submitAttachment= SupportUnit.getCategoryEnabled("OptionsSupport",config,"SUPPORT_ATTACHMENT");
    boolean submitLicense= SupportUnit.getCategoryEnabled("OptionsSupport",config,"SUPPORT_LICENSE");
    boolean submitLog= SupportUnit.getCategoryEnabled("OptionsSupport",config,"SUPPORT_LOG");
    boolean submitStatus= SupportUnit.getCategoryEnabled("OptionsSupport",config,"SUPPORT_STATUS");
    boolean submitScreenshot= SupportUnit.getCategoryEnabled("OptionsSupport",config,"SUPPORT_SCREENSHOT");

    // Support mode skips the prompt. With screenshots enabled, gather becomes false, which runs
    // the report synchronously and is also the only way screenshot capture is turned on.
    if (mode == MODE_SUPPORT) {
      promptUser= false;
      if (submitScreenshot)
        gather= false;
    } // if
    else
    if (mode == MODE_EDT_HANG) {
      // Returns when the stored SUPPRESSED_EDT_HANG setting says the dialog is not to be shown;
      // the user's flag choice below writes that setting.
      if (!SuppressedDialogUnit.getShowDialog("OptionsSuppressed",settings.getConfiguration(),"SUPPRESSED_EDT_HANG",true))
        return;
      // base selects the EDT_HANG_ text keys, and key names the dialog while it is registered as a
      // unit.
      base= "EDT_HANG_";
      key= "EDTHang";
      if (submitMessage) {
        String title= BattmanApplication.getDefaultMessage("BATTMAN-0023");
        String text= BattmanApplication.getCachedText(ErrorReportDialogs.class,base+"TEXT");
        // Each message is an Object[] of title, text and Integer type, the layout submitReport
        // unpacks; type 1 becomes an error message there.
        messages= new Vector(1);
        messages.addElement(new Object[] {
          title,
          text,
          Integer.valueOf(1)
        });
      } // if
      if (submitScreenshot)
        gather= false;
    } // if
    else
    if (mode == MODE_APP_DIED) {
      // Unlike the hang case, nothing here clears gather, so this mode never captures screenshots
      // and always collects the report later through invokeLater.
      if (!SuppressedDialogUnit.getShowDialog("OptionsSuppressed",settings.getConfiguration(),"SUPPRESSED_APP_DIED",true))
        return;
      base= "APP_DIED_";
      key= "AppDied";
      if (submitMessage) {
        String title= BattmanApplication.getDefaultMessage("BATTMAN-0024");
        String text= BattmanApplication.getCachedText(ErrorReportDialogs.class,base+"TEXT");
        messages= new Vector(1);
        messages.addElement(new Object[] {
          title,
          text,
          Integer.valueOf(1)
        });
      } // if
    } // if
    else
      return;

    // Only modes 2 and 3 reach the prompt, because support mode cleared promptUser and every other
    // mode has already returned.
    if (promptUser) {
      ChoiceDialog sdialog= ChoiceDialog.createErrorDialog(mainWindow.getDockingManager());

      AbstractButton b= null;
      b= sdialog.addButton(BattmanApplication.getText(ErrorReportDialogs.class,"REPORT_SUBMIT"));
      b.setName("REPORT_SUBMIT");
      b= sdialog.addButton(BattmanApplication.getText(ErrorReportDialogs.class,"REPORT_SAVE"));
      b.setName("REPORT_SAVE");
      b= sdialog.addButton(BattmanApplication.getText(ErrorReportDialogs.class,"REPORT_PREVIEW"));
      b.setName("REPORT_PREVIEW");
      b= sdialog.addButton(8);
      b.setName("BUTTON_CONTINUE");

      sdialog.setDefaultButton(3);

      sdialog.setFlagText(BattmanApplication.getText(ErrorReportDialogs.class,"DIALOG_FLAG"),false);
      sdialog.setTitle(BattmanApplication.getText(ErrorReportDialogs.class,base+"TITLE"));
      sdialog.setMessageText(BattmanApplication.getText(ErrorReportDialogs.class,base+"MESSAGE"));
      sdialog.setSize(500,230);
      sdialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_SUPPORT"));

      // The dialog is registered under key only while execute blocks, and it is removed right
      // afterwards.
      BattmanApplication.registerUnit(key,sdialog);
      int status= sdialog.execute();
      // The flag is stored inverted: ticking it writes false to the show setting that the checks
      // above read next time. Mode 2 is MODE_EDT_HANG, so mode 3 writes the APP_DIED setting.
      boolean suppress= sdialog.isFlagSelected();
      if (mode == 2)
        SuppressedDialogUnit.setShowDialog("OptionsSuppressed",settings.getConfiguration(),"SUPPRESSED_EDT_HANG",!suppress);
      else
        SuppressedDialogUnit.setShowDialog("OptionsSuppressed",settings.getConfiguration(),"SUPPRESSED_APP_DIED",!suppress);
      BattmanApplication.removeUnit(key);

      // Status 0 sets BUTTON_PREVIEW, 1 sets BUTTON_CLOSE and 2 keeps BUTTON_SAVE. Any other
      // status, for example 3, shows the mode's STATUS text as a warning for 20000 ms and ends
      // without a report.
      if (status == 0 || status == 1 || status == 2) {
        if (status == 0) {
          action= BUTTON_PREVIEW;
        } // if
        else
        if (status == 1) {
          action= BUTTON_CLOSE;
        } // if
      } // if
      else {
        String msg= BattmanApplication.getText(ErrorReportDialogs.class,base+"STATUS");
        StatusLevel icon= StatusLevel.WARNING;
        mainWindow.getDockingManager().getStatusBar().showMessage(msg,icon,20000);
        return;
      } // else
    } // if

    // Finals captured by the Runnable. Attachments become null when the attachment option is off,
    // so submitReport then builds none.
    final int faction= action;
    final Vector fmessages= messages;
    final File[] fattachments= submitAttachment ? attachments : null;
    final boolean fsubmitLicense= submitLicense;
    final boolean fsubmitLog= submitLog;
    final boolean fsubmitStatus= submitStatus;
    // screenshots are only taken when the report is gathered right away
    final boolean fsubmitScreenshot= !gather;

    final Runnable op= new Runnable() {
      public void run() {
        submitReport(faction,fmessages,fattachments,fsubmitLicense,fsubmitLog,fsubmitStatus,fsubmitScreenshot);
        // The vector was built in this call, so emptying it after submission only drops this
        // report's messages.
        if (fmessages != null)
          fmessages.removeAllElements();
      } // run
    }; // Runnable

    // Without gathering, the report runs now in the caller's thread. Otherwise a busy message is
    // shown first and the work is queued with invokeLater; submitReport clears that message once
    // collection is done.
    if (!gather)
      op.run();
    else {
      String msg= BattmanApplication.getText(ErrorReportDialogs.class,"STATUS_GATHERED");
      mainWindow.getDockingManager().getStatusBar().showMessage(msg,StatusLevel.BUSY);
      SwingUtilities.invokeLater(op);
    } // else
  } // showErrorReport

  /**
   * mode here is one of the BUTTON_ constants, not a MODE_ constant. Each enabled part becomes an
   * array that stays null when the part is off or has no input, and the arrays are then offered
   * for selection or saved directly.
   */
  public static void submitReport(int mode, Vector messages, File[] attachments, boolean submitLicense, boolean submitLog, boolean submitStatus, boolean submitScreenshot) {
    BattmanApplication app= BattmanApplication.getInstance();
    MainWindow mainWindow= app.getMainWindow();
    ApplicationSettings settings= app.getSettings();
    LocaleInfo l= app.getDefaultLocale();
    String charsetName= app.getLogEncoding();
    Properties props= DialogFactory.getDefaultProperties(true);
    Scheduler scheduler= app.getScheduler();
    PeriodicTasks periodicTasks= app.getPeriodicTasks();
    String[] args= app.getArgs();
    File file= settings.getDataDirectory();
    DeployInfo info= app.getDeployInfo();

    DataEntry[] xmessages= null;
    FileDataSource[] xattachments= null;
    DataEntry[] xlicense= null;
    TextDataSource[] flogs= null;
    DataEntry[] fstatus= null;
    ImageDataSource[] fscreenshots= null;

    // Types other than 1, 2 or 3 are skipped, so xmessages can end up as an empty array rather
    // than null. ArrayUtils.append's result is reassigned after every element.
    if (messages != null && !messages.isEmpty()) {
      xmessages= new DataEntry[0];
      Iterator it= messages.iterator();
      while (it.hasNext()) {
        Object[] data= (Object[])it.next();
        String title= (String)data[0];
        String text= (String)data[1];
        int type= ((Integer)data[2]).intValue();
        DataEntry msg= null;
        if (type == 1)
          msg= SupportDataDialog.createErrorMessage(title,text);
        else
        if (type == 2)
          msg= SupportDataDialog.createUserMessage(title,text);
        else
        if (type == 3)
          msg= SupportDataDialog.createWarningMessage(title,text);
        if (msg == null)
          continue;
        xmessages= (DataEntry[])ArrayUtils.append(xmessages,msg);
      } // while
    } // if

    // An empty attachments array is treated like null and leaves xattachments null.
    if (attachments != null && attachments.length >= 1) {
      xattachments= new FileDataSource[0];
      for (int i= 0; i < attachments.length; ++i)
        xattachments= (FileDataSource[])ArrayUtils.append(xattachments,new FileDataSource(null,attachments[i],1));
    } // if

    if (submitLicense) {
      VersionInfo v= app.getLicense();
      // The same license data is passed for all four arguments of getCompleteLicenseInfo.
      xlicense= RegisterDialog.getCompleteLicenseInfo(v.getLicenseData(),v.getLicenseData(),v.getLicenseData(),v.getLicenseData());
    } // if

    if (submitLog) {
      // The previous log file's name and date are read without a null check, so getPreviousLogFile
      // must return a file here. The Derby log is appended only when getDerbyLogFile returns
      // non-null, giving one or two entries.
      File f= app.getPreviousLogFile();
      TextDataSource log= new TextDataSource(f.getName(),f.getAbsolutePath(),new Date(f.lastModified()),null,f,charsetName,LocaleInfo.getLocale(l),l,1);
      flogs= new TextDataSource[] { log };
      f= app.getDerbyLogFile();
      if (f != null) {
        log= new TextDataSource(f.getName(),f.getAbsolutePath(),new Date(f.lastModified()),null,f,charsetName,LocaleInfo.getLocale(l),l,1);
        flogs= (TextDataSource[])ArrayUtils.append(flogs,log);
      } // if
    } // if

    if (submitStatus) {
      fstatus= StatusDialog.getCompleteStatusInfo(props,scheduler,periodicTasks,app.getDatabaseManager(),BattManGUI.getUsage(),args,
                                                  DialogFactory.getAppName(),DialogFactory.getAppVersion(),
                                                  DialogFactory.getBatteryIcon(),DialogFactory.getSplashIcon(),
                                                  DialogFactory.getInfoText(),true);
    } // if

    // fsubmitScreenshot is true only when showErrorReport ran the report synchronously, so capture
    // never happens in a queued run.
    if (submitScreenshot)
      fscreenshots= CaptureFrame.captureAllWindows(true);

    // Clears the busy message that showErrorReport set before queuing the report.
    mainWindow.getDockingManager().getStatusBar().showMessage((String)null);

    // BUTTON_SAVE lets the user choose parts in a dialog. BUTTON_PREVIEW and BUTTON_CLOSE skip the
    // dialog and save every collected part directly, with the boolean flag true only for
    // BUTTON_CLOSE.
    if (mode == BUTTON_SAVE) {
      SupportDataDialog sdialog= SupportDataDialog.createDefaultDialog(mainWindow,null,null);
      SupportDataViewer viewer= sdialog.getViewer();
      DialogFactory factory= DialogFactory.getInstance();
      RegisterDialog sharedRegisterDialog= null;
      // An existing shared register dialog is requested and released before a separate one is
      // requested for the viewer. Afterwards the earlier instance is set back, or, if there was
      // none, the new request is released.
      if (factory.hasSharedInstance(DialogFactory.REGISTER_DIALOG_CLASS)) {
        sharedRegisterDialog= (RegisterDialog)factory.request(DialogFactory.REGISTER_DIALOG_CLASS);
        factory.release(DialogFactory.REGISTER_DIALOG_CLASS);
      } // if
      RegisterDialog rdialog= (RegisterDialog)factory.request(DialogFactory.REGISTER_DIALOG_CLASS);
      viewer.setRegisterDialog(rdialog);
      if (sharedRegisterDialog != null)
        factory.set(DialogFactory.REGISTER_DIALOG_CLASS,sharedRegisterDialog);
      else
        factory.release(DialogFactory.REGISTER_DIALOG_CLASS);
      Dimension size= sdialog.getSize();
      Point apoint= DialogUtils.centerForWindow(mainWindow,size.width,size.height);
      sdialog.setLocation(apoint);

      // Registered under SupportDataChooser here and unregistered after setVisible returns below.
      settings.registerNamedDialog("SupportDataChooser",sdialog);
      sdialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER"));
      sdialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu((JDialog)sdialog);
      sdialog.setIconImage(CoreConstants.loadIcon(CoreConstants.ICON_BATTERY).getImage());
      sdialog.setTitle(BattmanApplication.getText(DialogFactory.class,"SUPPORT_DATA_CHOOSER_TITLE"));

      // Every collected part is offered. The user's choice is read back through the getSelected
      // methods after the dialog closes.
      if (xmessages != null) {
        for (int i= 0; i < xmessages.length; ++i)
          sdialog.addMessage(xmessages[i]);
      } // if
      if (xattachments != null) {
        for (int i= 0; i < xattachments.length; ++i)
          sdialog.addAttachment(xattachments[i]);
      } // if
      if (xlicense != null) {
        for (int i= 0; i < xlicense.length; ++i)
          sdialog.addLicense(xlicense[i]);
      } // if
      if (flogs != null) {
        for (int i= 0; i < flogs.length; ++i)
          sdialog.addLogFile(flogs[i]);
      } // if
      if (fstatus != null) {
        for (int i= 0; i < fstatus.length; ++i)
          sdialog.addStatusInfo(fstatus[i]);
      } // if
      if (fscreenshots != null) {
        for (int i= 0; i < fscreenshots.length; ++i)
          sdialog.addScreenShot(fscreenshots[i]);
      } // if
      sdialog.setVisible(true);

      // Exit button 1 or 3 saves the selected parts and passes true for the boolean flag only for
      // 3. Any other exit just disposes the dialog.
      int status= sdialog.getExitButton();
      settings.unregisterNamed("SupportDataChooser");
      mainWindow.getDockingManager().getStatusBar().showMessage((String)null);

      if (status == 1 || status == 3) {
        SupportDataUtils.saveSupportData(sdialog.getSelectedMessages(),sdialog.getSelectedAttachments(),sdialog.getSelectedLicense(),
            sdialog.getSelectedLogFiles(),sdialog.getSelectedStatusInfo(),sdialog.getSelectedScreenShots(),file,info,status==3,
            app.getLicenseKey(),mainWindow,settings,mainWindow.getDockingManager().getStatusBar(),
            mainWindow.getDockingManager(),((VersionInfo)app.getLicense()).getLicenseData());
      } // if
      sdialog.dispose();
    } // if
    else
      SupportDataUtils.saveSupportData(xmessages,xattachments,xlicense,flogs,fstatus,fscreenshots,file,info,mode==BUTTON_CLOSE,
          app.getLicenseKey(),mainWindow,settings,mainWindow.getDockingManager().getStatusBar(),mainWindow.getDockingManager(),((VersionInfo)app.getLicense()).getLicenseData());
  } // submitReport

  /**
   * Sets up the same chooser as the save branch of submitReport, but with no prepared data and the
   * main window's icon. The rest of the flow is left to SupportDataUtils.showSupportDataChooser.
   * The SupportDataChooser name is registered here and not unregistered in this method.
   */
  public static void showSupportDialog() {
    BattmanApplication app= BattmanApplication.getInstance();
    MainWindow mainWindow= app.getMainWindow();
    ApplicationSettings settings= app.getSettings();

    SupportDataDialog sdialog= SupportDataDialog.createDefaultDialog(mainWindow,null,null);
    SupportDataViewer viewer= sdialog.getViewer();
    DialogFactory factory= DialogFactory.getInstance();
    RegisterDialog sharedRegisterDialog= null;
    if (factory.hasSharedInstance(DialogFactory.REGISTER_DIALOG_CLASS)) {
      sharedRegisterDialog= (RegisterDialog)factory.request(DialogFactory.REGISTER_DIALOG_CLASS);
      factory.release(DialogFactory.REGISTER_DIALOG_CLASS);
    } // if
    RegisterDialog rdialog= (RegisterDialog)factory.request(DialogFactory.REGISTER_DIALOG_CLASS);
    viewer.setRegisterDialog(rdialog);
    if (sharedRegisterDialog != null)
      factory.set(DialogFactory.REGISTER_DIALOG_CLASS,sharedRegisterDialog);
    else
      factory.release(DialogFactory.REGISTER_DIALOG_CLASS);
    Dimension size= sdialog.getSize();
    Point apoint= DialogUtils.centerForWindow(mainWindow,size.width,size.height);
    sdialog.setLocation(apoint);

    settings.registerNamedDialog("SupportDataChooser",sdialog);
    sdialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER"));
    sdialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
    BattmanApplication.getInstance().attachMenu((JDialog)sdialog);
    sdialog.setIconImage(mainWindow.getIconImage());
    sdialog.setTitle(BattmanApplication.getText(DialogFactory.class,"SUPPORT_DATA_CHOOSER_TITLE"));

    SupportDataUtils.showSupportDataChooser(app.getLicenseKey(),app.getDeployInfo(),mainWindow,settings,mainWindow.getDockingManager(),sdialog);
  } // showSupportDialog

  /**
   * Asks in turn for a ReTrace directory, a .log file and a .map file. A null result from any
   * chooser stops the chain, and only the first file of each result is used. The library call
   * returns the rewritten log as text, which is shown in a read-only dialog; any exception in that
   * step is logged and the method returns normally.
   */
  public static void showDeobfuscateDialog() {
    BattmanApplication app= BattmanApplication.getInstance();
    MainWindow mainWindow= app.getMainWindow();
    ApplicationSettings settings= app.getSettings();

    File defDir= new File("L:\\bin");
    File[] files= FileSystemDialog.showDefaultDialog(mainWindow,BattmanApplication.getText(ErrorReportDialogs.class,"RETRACEDIR_DIALOG_TITLE"),null,null,
      true,null,JFileChooser.DIRECTORIES_ONLY,false,defDir,settings,"FileDialogDeobfuscateDir",FileSystemDialog.SHOW_OPEN,null,null,null,null);
    if (files != null) {
      ExtensionFileFilter[] filters= new ExtensionFileFilter[] {
        new ExtensionFileFilter(new String[] { "log" },"Log file",true,"log")
      };
      File[] logFiles= FileSystemDialog.showDefaultDialog(mainWindow,BattmanApplication.getText(ErrorReportDialogs.class,"LOGFILE_DIALOG_TITLE"),null,filters,
        true,null,JFileChooser.FILES_ONLY,false,null,settings,"FileDialogDeobfuscateLog",FileSystemDialog.SHOW_OPEN,null,null,null,null);
      if (logFiles != null) {
        filters= new ExtensionFileFilter[] {
          new ExtensionFileFilter(new String[] { "map" },"ProGuard map file",true,"map")
        };
        File[] mapFiles= FileSystemDialog.showDefaultDialog(mainWindow,BattmanApplication.getText(ErrorReportDialogs.class,"MAPFILE_DIALOG_TITLE"),null,filters,
          true,null,JFileChooser.FILES_ONLY,false,null,settings,"FileDialogDeobfuscateMap",FileSystemDialog.SHOW_OPEN,null,null,null,null);
        if (mapFiles != null) {
          try {
            File reTraceDirFile= files[0];
            File logFile= logFiles[0];
            File mapFile= mapFiles[0];
            String charsetName= app.getLogEncoding();
            String newDebugLog= LogDeobfuscator.deobfuscate(reTraceDirFile, logFile, mapFile,charsetName);

            // The %file% placeholder of PREVIEW_TITLE is filled with the chosen log file's name.
            CustomDialog dialog= CustomDialog.createPlainTextDialog(mainWindow,BattmanApplication.getTextReplaced(ErrorReportDialogs.class,"PREVIEW_TITLE",
              new String[] { "(%file%)" },new String[] { logFile.getName() }),null,null);
            // Relies on createPlainTextDialog's main component being a JScrollPane whose view is a
            // JTextArea; any other layout throws a ClassCastException, which the catch logs.
            JTextArea textArea= (JTextArea)((JScrollPane)dialog.getMainComponent()).getViewport().getView();
            textArea.setEditable(false);
            textArea.setText(newDebugLog);
            dialog.setSize(800,600);
            Dimension size= dialog.getSize();
            Window parent= DialogUtils.getWindowParent(mainWindow);
            // The dialog is centred only when a parent window is found; otherwise it keeps its
            // default location.
            if (parent != null) {
              Point apoint= DialogUtils.centerForWindow(parent,size.width,size.height);
              dialog.setLocation(apoint);
            } // if
            // The cancel button is removed from its container and OK is relabelled with
            // PREVIEW_CLOSE, leaving a single button to dismiss the preview.
            AbstractButton b= dialog.getButtonCancel();
            b.getParent().remove(b);
            b= dialog.getButtonOK();
            b.setText(BattmanApplication.getText(ErrorReportDialogs.class,"PREVIEW_CLOSE"));
            dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
            BattmanApplication.getInstance().attachMenu((JDialog)dialog);

            String key= "FileDeobfuscatePreviewDialog";
            // The preview is registered as a unit only while execute blocks.
            BattmanApplication.registerUnit(key,dialog);
            dialog.execute();
            BattmanApplication.removeUnit(key);
          } // try
          catch (Exception ex) {
            BattmanApplication.logException(ex);
          } // catch
        } // if
      } // if
    } // if
  } // showDeobfuscateDialog

} // ErrorReportDialogs
