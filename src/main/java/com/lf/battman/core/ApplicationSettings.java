/*
 * Builds and serves the application's persistent settings on top of AbstractSettings. The
 * constructor requires four subdirectories of the settings directory, registers options units
 * under the Options* names, replaces an outdated PGP header version and configures DataCache from
 * the stored caching flag. createDefaultConfiguration fills a new Configuration with each unit's
 * defaults and rebuilds the fileTypeDefs table, which applyOverrideValues then writes over the
 * live configuration, so the table must be built before overrides are applied. getOptionValue and
 * setOptionValue map string option names onto reads and writes of those units. getFileTypeFilter
 * pairs a filter key with its localized description to produce a SuffixFilter.
 */
package com.lf.battman.core;

import com.lf.battman.dialog.options.DeviceUnit;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.TextResources;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.options.DatabaseSessionUnit;
import com.lf.commons.dialog.options.DialogUnit;
import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.dialog.options.DownloadUnit;
import com.lf.commons.dialog.options.DragAndDropUnit;
import com.lf.commons.dialog.options.EditorWindowUnit;
import com.lf.commons.dialog.options.EnergyUnit;
import com.lf.commons.dialog.options.FileSystemWindowUnit;
import com.lf.commons.dialog.options.FileTypeDef;
import com.lf.commons.dialog.options.FileTypeUnit;
import com.lf.commons.dialog.options.FilesUnit;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.options.OutputWindowUnit;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.dialog.options.SupportUnit;
import com.lf.commons.dialog.options.SuppressedDialogUnit;
import com.lf.commons.dialog.options.VFSWindowUnit;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.DataCache;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.SuffixFilter;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.settings.AbstractSettings;
import com.lf.commons.settings.SettingsOption;
import com.lf.commons.settings.SettingsProvider;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.wizard.BackupCreateWizard;

import java.beans.Beans;
import java.io.File;
import java.util.logging.Level;

import javax.print.PrintService;

import lombok.SneakyThrows;

/**
 * Global settings for the application.<br>
 * <br>
 *
 * The application options and default settings are defined in this class.
 *
 */
public class ApplicationSettings
    extends AbstractSettings
    implements SettingsProvider
{
    /**
     * Key of the configuration-archive file type. It is used as the map key in fileTypeDefs, as
     * the name passed to FileTypeUnit, and as the lookup key in getFileTypeFilter, so all three
     * places must use this same constant.
     */
    public static final String   FILTER_CONFIG_ARCHIVE_FILES = "FILTER_CONFIG_ARCHIVE_FILES";

    /**
     * Key of the backup XML file type. The value equals the literal "FilterBackupXML" tested in
     * getOptionValue, so callers can ask for the filter by that same name.
     */
    public static final String   FilterBackupXML            = "FilterBackupXML";

    /**
     * Backup ZIP, license, image, editor, log and database-connection file-type keys follow. Each
     * one appears in addFileType in the constructor, in createDefaultConfiguration, in
     * getFileTypeFilter and in getAllFileTypeFilters. A new key has to be added to all four
     * places, or it gets no default definition or no filter.
     */
    public static final String   FilterBackupZIP            = "FilterBackupZIP";
    public static final String   FilterLicensePGP           = "FilterLicensePGP";
    public static final String   FilterImageBMP             = "FilterImageBMP";
    public static final String   FilterImageJPEG            = "FilterImageJPEG";
    public static final String   FilterImageWBMP            = "FilterImageWBMP";
    public static final String   FilterImagePNG             = "FilterImagePNG";
    public static final String   FilterImageGIF             = "FilterImageGIF";
    /**
     * Editor and measurement-log keys. Their descriptions come from this class's own translations,
     * declared on the design-time constructor, rather than from another class's text resources.
     */
    public static final String   FILTER_EDITOR_TEXT         = "FILTER_EDITOR_TEXT";
    public static final String   FILTER_EDITOR_XML          = "FILTER_EDITOR_XML";
    public static final String   FILTER_EDITOR_PROPERTIES   = "FILTER_EDITOR_PROPERTIES";
    public static final String   FILTER_FILE_LOGS           = "FILTER_FILE_LOGS";
    public static final String   FilterDBConnXML            = "FilterDBConnXML";

    /**
     * Keys of suppressible dialogs inside the OptionsSuppressed unit. createDefaultConfiguration
     * sets all seven to true. Only the VFS tab, DB tab and table-navigation keys can also be read
     * and written through getOptionValue and setOptionValue.
     */
    public static final String   SUPPRESSED_EDT_HANG        = "SUPPRESSED_EDT_HANG";
    public static final String   SUPPRESSED_APP_DIED        = "SUPPRESSED_APP_DIED";

    public static final String   SUPPRESSED_RESTART_JNLP    = "SUPPRESSED_RESTART_JNLP";

    public static final String   SUPPRESSED_FILE_LOGS       = "SUPPRESSED_FILE_LOGS";


    public static final String   SUPPRESSED_VFSTAB_CLOSE    = "SUPPRESSED_VFSTAB_CLOSE";
    public static final String   SUPPRESSED_DBTAB_CLOSE     = "SUPPRESSED_DBTAB_CLOSE";
    public static final String   SUPPRESSED_SYNC_TABLENAVI  = "SUPPRESSED_SYNC_TABLENAVI";

    /**
     * Drag-and-drop keys inside the OptionsDragAndDrop unit. Both default to true in
     * createDefaultConfiguration.
     */
    public static final String   DND_FSWINDOW_DRAG          = "DND_FSWINDOW_DRAG";
    public static final String   DND_VFSWINDOW_DRAG         = "DND_VFSWINDOW_DRAG";

    /**
     * Shared string identifiers for windows, tabs, dialogs and actions. Each value matches its
     * field name, except where the declaration says otherwise.
     */
    public static final String   Settings                   = "Settings";
    public static final String   MainWindow                 = "MainWindow";

    public static final String   StatusDialog               = "StatusDialog";
    public static final String   ApplicationTab             = "ApplicationTab";
    public static final String   OSTab                      = "OSTab";
    public static final String   JavaTab                    = "JavaTab";

    public static final String   FontTab                    = "FontTab";

    public static final String   EncodingTab                = "EncodingTab";

    public static final String   UITab                      = "UITab";
    public static final String   FactoryTab                 = "FactoryTab";

    public static final String   ThreadTab                  = "ThreadTab";

    public static final String   PLAFTab                    = "PLAFTab";
    public static final String   CronTab                    = "CronTab";

    public static final String   CaptureDialog              = "CaptureDialog";

    public static final String   HelpDialog                 = "HelpDialog";
    public static final String   ReleaseNotes               = "ReleaseNotes";

    public static final String   RegisterDialog             = "RegisterDialog";

    public static final String   FileDialogShot             = "FileDialogShot";
    public static final String   StatusBar                  = "StatusBar";
    public static final String   Output                     = "Output";

    public static final String   LOG_FILE_TAB               = "LogFileTab";

    public static final String   Tasks                      = "Tasks";
    public static final String   SearchOptions              = "SearchOptions";
    public static final String   FilterOptions              = "FilterOptions";

    public static final String   FileSearchOptions          = "FileSearchOptions";
    public static final String   Find                       = "Find";
    public static final String   FindResults                = "FindResults";
    public static final String   FileSystem                 = "FileSystem";
    public static final String   Updates                    = "Updates";
    public static final String   Results                    = "Results";

    public static final String   DBSessionEmbedded          = "DBSessionEmbedded";

    public static final String   MaxMemory                  = "MaxMemory";
    public static final String   ResetWindows               = "ResetWindows";
    public static final String   RestartRetry               = "RestartRetry";
    public static final String   SaveConfig                 = "SaveConfig";
    public static final String   SaveConfigStopDB           = "SaveConfigStopDB";

    public static final String   Uninstall                  = "Uninstall";
    public static final String   RestartInstaller           = "RestartInstaller";
    public static final String   RestartJNLP                = "RestartJNLP";
    public static final String   WindowConfigurator         = "WindowConfigurator";

    public static final String   FileDialogExport           = "FileDialogExport";
    public static final String   ExportError                = "ExportError";
    public static final String   OutOfMemory                = "OutOfMemory";
    public static final String   PDFRetry                   = "PDFRetry";

    public static final String   CommunityEditionHint       = "CommunityEditionHint";

    public static final String   JavaDBLogFileTab           = "JavaDBLogFileTab";

    public static final String   DataGenerator               = "DataGenerator";
    public static final String   DeleteData                  = "DeleteData";
    public static final String   TabbedSession               = "TabbedSession";
    public static final String   BackupCreateWizard           = "BackupCreateWizard";
    public static final String   BackupRestoreWizard        = "BackupRestoreWizard";
    public static final String   DatabaseConnectionDialog   = "DatabaseConnectionDialog";
    public static final String   DatabaseManager            = "DatabaseManager";
    public static final String   DeleteConnections          = "DeleteConnections";
    /**
     * The Options* names from here on are the keys under which the constructor registers each
     * options unit. The static unit accessors read values with the same key, so registration and
     * lookup must use one constant.
     */
    public static final String   OptionsDialog              = "OptionsDialog";
    public static final String   OptionsFiles               = "OptionsFiles";
    public static final String   OptionsFileTypes           = "OptionsFileTypes";
    public static final String   OptionsDownload            = "OptionsDownload";
    public static final String   OptionsDocking             = "OptionsDocking";
    public static final String   OptionsFileSystem          = "OptionsFileSystem";
    public static final String   OptionsDevices             = "OptionsDevices";
    public static final String   OptionsDialogs             = "OptionsDialogs";
    public static final String   OptionsSuppressed          = "OptionsSuppressed";
    public static final String   OptionsDragAndDrop         = "OptionsDragAndDrop";
    public static final String   EDTHang                     = "EDTHang";
    public static final String   OptionsGUI                = "OptionsGUI";
    public static final String   SupportDataChooser         = "SupportDataChooser";
    public static final String   AppDied                     = "AppDied";
    public static final String   PeriodicTab                 = "PeriodicTab";
    public static final String   ConnectionTab                 = "ConnectionTab";
    public static final String   ConnectorTab                  = "ConnectorTab";
    public static final String   DBCreatorTaskDialog         = "DBCreatorTaskDialog";
    public static final String   DBUpdaterTaskDialog         = "DBUpdaterTaskDialog";
    public static final String   DataGeneratorTaskDialog     = "DataGeneratorTaskDialog";
    public static final String   BackupCreatorTaskDialog    = "BackupCreatorTaskDialog";
    public static final String   BackupImporterTaskDialog    = "BackupImporterTaskDialog";
    public static final String   FileEditor                    = "FileEditor";
    public static final String   RetryConnectTaskDialog      = "RetryConnectTaskDialog";
    public static final String   AskRestartTaskDialog        = "AskRestartTaskDialog";
    public static final String   DownloadManualTaskDialog    = "DownloadManualTaskDialog";
    public static final String   DownloadManualTaskDialog2   = "DownloadManualTaskDialog";
    public static final String   DownloadCP210xUARTBridgeDriverTaskDialog  =
        "DownloadCP210xUARTBridgeDriverTaskDialog";

    public static final String   VFS                            = "VFS";
    public static final String   VFSFindResults                    = "VFSFindResults";
    public static final String   OptionsVFS                     = "OptionsVFS";
    public static final String   OptionsEditor                     = "OptionsEditor";
    public static final String   OptionsOutput                     = "OptionsOutput";
    public static final String   OptionsSupport                     = "OptionsSupport";

    public static final String   InputFormDialogClientForm            = "InputFormDialog.ClientForm";

    public static final String   SessionTabOrganization               = "SessionTabOrganization";
    public static final String   SessionTabMeasurement                = "SessionTabMeasurement";
    public static final String   OptionsDatabaseSession             = "OptionsDatabaseSession";
    public static final String   OptionsPrinting             = "OptionsPrinting";

    public static final String   AskDeleteOrganizationDialog               =
        "AskDeleteOrganizationDialog";

    public static final String   AskDeleteMeasurementDialog        = "AskDeleteMeasurementDialog";

    public static final String   OrganizationFormDialog                = "OrganizationFormDialog";

    public static final String   OptionsEnergy             = "OptionsEnergy";
    public static final String   NetworkConnections                 = "NetworkConnections";


    public static final String   BatteryFormDialog                = "BatteryFormDialog";
    public static final String   SessionTabBattery                = "SessionTabBattery";
    public static final String   AskDeleteBatteryDialog                = "AskDeleteBatteryDialog";

    public static final String   SessionTabMyBattery                = "SessionTabMyBattery";
    public static final String   MyBatteryFormDialog                = "MyBatteryFormDialog";

    public static final String   SessionTabLocation                 = "SessionTabLocation";
    public static final String   LocationFormDialog                 = "LocationFormDialog";

    public static final String   AskDeleteLocationDialog                 = "AskDeleteLocationDialog";
    public static final String   DeleteLifecycleDialog                  = "DeleteLifecycleDialog";
    public static final String   LifecycleFormDialog                  = "LifecycleFormDialog";
    public static final String   FileDialogLocationPhoto          = "FileDialogLocationPhoto";
    public static final String   FileDialogBatteryPhoto          = "FileDialogBatteryPhoto";
    public static final String   DeviceFormDialog                  = "DeviceFormDialog";
    public static final String   FileDialogDevicePhoto           = "FileDialogDevicePhoto";
    public static final String   DeviceCustom                    = "DeviceCustom";
    public static final String   DeleteDeviceDialog                = "DeleteDeviceDialog";

    public static final String   SerialPortWindow                = "SerialPortWindow";

    public static final String CustomDialogBatteryChooser              =
        "CustomDialogBatteryChooser";


    public static final String FileDialogFileLogs               = "FileDialogFileLogs";
    public static final String CustomDialogFileLogs             = "CustomDialogFileLogs";
    public static final String LogImporterTaskDialog              = "LogImporterTaskDialog";
    public static final String LogImporter                    = "LogImporter";
    public static final String ImportFileLogs                 = "ImportFileLogs";


    public static final String MeasurementFormDialog               = "MeasurementFormDialog";
    public static final String MXSeriesFormDialog               = "MXSeriesFormDialog";
    public static final String DeleteMXDATADialog               = "DeleteMXDATADialog";

    public static final String ManageTablesDialog               = "ManageTablesDialog";
    public static final String ManageSequencesDialog               = "ManageSequencesDialog";

    public static final String JWSUpdateDialog                 = "JWSUpdateDialog";
    public static final String DatabaseWizard = "DatabaseWizard";
    public static final String DeviceWizard = "DeviceWizard";

    public static final String FileDialogDeobfuscateDir        = "FileDialogDeobfuscateDir";
    public static final String FileDialogDeobfuscateLog        = "FileDialogDeobfuscateLog";
    public static final String FileDialogDeobfuscateMap       = "FileDialogDeobfuscateMap";

    public static final String FileDeobfuscatePreviewDialog    = "FileDeobfuscatePreviewDialog";

    public static final String FileDialogInitialDatasets      = "FileDialogInitialDatasets";

    public static final String ErrorDialog                   = "ErrorDialog";
    public static final String UserCustom                   = "UserCustom";
    public static final String DeleteUserDialog                   = "DeleteUserDialog";

    public static final String UserFormDialog            = "UserFormDialog";

    public static final String AssemblyChooserDialog      = "AssemblyChooserDialog";

    public static final String CustomDeviceWindow      = "CustomDeviceWindow";

    public static final String CustomDialogPrognosis      = "CustomDialogPrognosis";
    public static final String PrognosisLifecycleChooser      = "PrognosisLifecycleChooser";

    public static final String ChargeAnalyzer      = "ChargeAnalyzer";

    public static final String ResetPrognosis      = "ResetPrognosis";

    public static final String CustomDialogWaste      = "CustomDialogWaste";

    public static final String USBDeviceWindow            = "USBDeviceWindow";

    public static final String CreateSessionTaskDialog       = "CreateSessionTaskDialog";
    public static final String PrognosisTaskDialog       = "PrognosisTaskDialog";
    public static final String PreventionTaskDialog       = "PreventionTaskDialog";
    public static final String RestoreBatteriesChoiceDialog  = "RestoreBatteriesChoiceDialog";
    public static final String InstallCP210xUARTBridge  = "InstallCP210xUARTBridge";
    public static final String ChargingHistoryCustom  = "ChargingHistoryCustom";

    public static final String ChangePasswordDialog  = "ChangePasswordDialog";
    public static final String ApplicationUserLoginDialog  = "ApplicationUserLoginDialog";

    public static final String ServiceConfigCustom  = "ServiceConfigCustom";
    public static final String RestoreServiceConfig   = "RestoreServiceConfig";
    public static final String UpdateServiceConfig   = "UpdateServiceConfig";
    public static final String DeleteServiceConfigDialog  = "DeleteServiceConfigDialog";
    public static final String ServiceConfigFormDialog  = "ServiceConfigFormDialog";
    /**
     * Set once by the public constructor to subdirectories of settingsDir, after each has passed
     * FileUtils.checkDirectory. They stay null in a design-time instance.
     */
    protected File                licenseDir;
    protected File                downloadDir;
    protected File                databaseDir;
    protected File devDataDir;

    /**
     * Table of default file-type definitions keyed by filter key. It is null until
     * createDefaultConfiguration runs, and each run replaces it with a new map of fourteen
     * entries. applyOverrideValues writes it into the configuration and finalize clears it.
     */
    protected ParameterMap fileTypeDefs = null;

    /** Only for use at design time. */
    @Translations(value = {@I18nEntryAnnotation(key = "CONFIG_ARCHIVE_SUFFIX", text = "Configuration Archive"),
            @I18nEntryAnnotation(key = "ENCRYPTED_SUFFIX", text = "PGP Encrypted File"),
            @I18nEntryAnnotation(key = "EDITOR_TEXT_SUFFIX", text = "Plain Text"),
            @I18nEntryAnnotation(key = "EDITOR_XML_SUFFIX", text = "eXtensible Markup Language"),
            @I18nEntryAnnotation(key = "EDITOR_PROPERTIES_SUFFIX", text = "Java Properties"),
            @I18nEntryAnnotation(key = "FILE_LOGS_SUFFIX", text = "Measurement Data")})
    @SneakyThrows
    public ApplicationSettings()
    {
        // The base state is built before the check below. @SneakyThrows lets the checked
        // InstantiationException leave without a throws clause, so any use outside a design-time
        // environment fails at once.
        super();

        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");

    }

    /**
     * Normal constructor. It needs BattmanApplication.getInstance() to be usable, because the
     * deploy info is read further down. dir and name go to AbstractSettings, which provides
     * settingsDir and the configuration used by every step below.
     */
    public ApplicationSettings(File dir,
        String name)
    {
        super(dir,
            name);

        // Fetched once at the start; it is used only for the PGP header version migration near the
        // end.
        BattmanApplication app = BattmanApplication.getInstance();

        // license, download, database and device data directories

        licenseDir = new File(super.settingsDir + File.separator + "license");

        // If FileUtils.checkDirectory reports false, construction aborts with
        // IllegalArgumentException. So a constructed instance always has all four directories
        // accepted by that check, in this order: license, download, database, devdata.
        if (!FileUtils.checkDirectory(licenseDir))
            throw new IllegalArgumentException("Directory " + licenseDir + " cannot be accessed");


        downloadDir = new File(super.settingsDir + File.separator + "download");

        if (!FileUtils.checkDirectory(downloadDir))
            throw new IllegalArgumentException("Directory " + downloadDir + " cannot be accessed");


        databaseDir = new File(super.settingsDir + File.separator + "database");

        if (!FileUtils.checkDirectory(databaseDir))
            throw new IllegalArgumentException("Directory " + databaseDir + " cannot be accessed");

        // Device data directory, checked the same way as the three before it. getDevDataDir
        // returns this same File.
        devDataDir = new File(super.settingsDir + File.separator + "devdata");

        if (!FileUtils.checkDirectory(devDataDir))
            throw new IllegalArgumentException("Directory " + devDataDir + " cannot be accessed");

        // Each unit is registered under its Options* name. The static accessors used later, such
        // as FilesUnit.getPGPHeaderVersion(OptionsFiles, ...), find their values through that
        // name.
        FilesUnit filesUnit = new FilesUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsFiles,
            filesUnit);


        // The file-type unit receives one entry per filter key with a localized description.
        // getFileTypeFilter looks up the same description text again, so a change to a resource
        // key here must be repeated there.
        FileTypeUnit fileTypeUnit = new FileTypeUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsFileTypes,
            fileTypeUnit);

        fileTypeUnit.addFileType(ApplicationSettings.FilterBackupXML,
            TextResources.getText(BackupCreateWizard.class,
                "BACKUP_XML_SUFFIX"));

        fileTypeUnit.addFileType(ApplicationSettings.FilterBackupZIP,
            TextResources.getText(BackupCreateWizard.class,
                "BACKUP_ZIP_SUFFIX"));

        // This description comes from BattmanApplication.getText with getClass(), while the
        // backup, license, image and connection entries use TextResources with the class that owns
        // the text.
        fileTypeUnit.addFileType(ApplicationSettings.FILTER_CONFIG_ARCHIVE_FILES,
            BattmanApplication.getText(getClass(), "CONFIG_ARCHIVE_SUFFIX"));

        fileTypeUnit.addFileType(ApplicationSettings.FilterLicensePGP,
            TextResources.getText(RegisterDialog.class, "ENCRYPTED_SUFFIX"));

        // The image descriptions come from BalloonTips resources, keyed IMAGE_BMP, IMAGE_JPEG,
        // IMAGE_WBMP, IMAGE_PNG and IMAGE_GIF.
        fileTypeUnit.addFileType(ApplicationSettings.FilterImageBMP,
            TextResources.getText(BalloonTips.class,
                "IMAGE_BMP"));

        fileTypeUnit.addFileType(ApplicationSettings.FilterImageJPEG,
            TextResources.getText(BalloonTips.class, "IMAGE_JPEG"));

        fileTypeUnit.addFileType(ApplicationSettings.FilterImageWBMP,
            TextResources.getText(BalloonTips.class,
                "IMAGE_WBMP"));

        fileTypeUnit.addFileType(ApplicationSettings.FilterImagePNG,
            TextResources.getText(BalloonTips.class,
                "IMAGE_PNG"));

        fileTypeUnit.addFileType(ApplicationSettings.FilterImageGIF,
            TextResources.getText(BalloonTips.class,
                "IMAGE_GIF"));

        fileTypeUnit.addFileType(ApplicationSettings.FILTER_EDITOR_TEXT,
            BattmanApplication.getText(getClass(), "EDITOR_TEXT_SUFFIX"));

        fileTypeUnit.addFileType(ApplicationSettings.FILTER_EDITOR_XML,
            BattmanApplication.getText(getClass(), "EDITOR_XML_SUFFIX"));

        fileTypeUnit.addFileType(ApplicationSettings.FILTER_EDITOR_PROPERTIES,
            BattmanApplication.getText(getClass(), "EDITOR_PROPERTIES_SUFFIX"));

        fileTypeUnit.addFileType(ApplicationSettings.FILTER_FILE_LOGS,
            BattmanApplication.getText(getClass(), "FILE_LOGS_SUFFIX"));

        fileTypeUnit.addFileType(ApplicationSettings.FilterDBConnXML,
            TextResources.getText(DatabaseConnectionDialog.class,
                "DBCONN_XML_SUFFIX"));


        // The download unit is given downloadDir as its application directory. This must come
        // after the directory check above, so the unit never receives a directory that failed the
        // check.
        DownloadUnit downloadUnit = new DownloadUnit();

        downloadUnit.setCurrentApplicationDirectory(downloadDir);

        super.addOptionsUnit(ApplicationSettings.OptionsDownload,
            downloadUnit);


        DockingUnit dockingUnit = new DockingUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsDocking,
            dockingUnit);


        FileSystemWindowUnit fsWindowUnit = new FileSystemWindowUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsFileSystem,
            fsWindowUnit);


        VFSWindowUnit vfsWindowUnit = new VFSWindowUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsVFS,
            vfsWindowUnit);


        DatabaseSessionUnit dbSessionUnit = new DatabaseSessionUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsDatabaseSession,
            dbSessionUnit);


        DeviceUnit devicesUnit = new DeviceUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsDevices,
            devicesUnit);


        // Dialog options: getOptionValue reads the file chooser style and the task dialog timeout
        // from this unit.
        DialogUnit dialogUnit = new DialogUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsDialogs,
            dialogUnit);



        // Holds the show/hide flags addressed by the SUPPRESSED_* keys. getOptionValue and
        // setOptionValue reach it for three of those keys.
        SuppressedDialogUnit suppressedDialogUnit = new SuppressedDialogUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsSuppressed,
            suppressedDialogUnit);


        DragAndDropUnit dragAndDropUnit = new DragAndDropUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsDragAndDrop,
            dragAndDropUnit);

        GUIUnit guiUnit = new GUIUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsGUI,
            guiUnit);


        EditorWindowUnit editorUnit = new EditorWindowUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsEditor,
            editorUnit);


        OutputWindowUnit outputUnit = new OutputWindowUnit();

        // Sets the right end of the output unit's character range to 250000. The default of 50000
        // stored in createDefaultConfiguration lies inside it.
        outputUnit.setMaxCharactersRangeRight(250000);

        super.addOptionsUnit(ApplicationSettings.OptionsOutput,
            outputUnit);



        SupportUnit supportUnit = new SupportUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsSupport,
            supportUnit);

        EnergyUnit energyUnit = new EnergyUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsEnergy,
            energyUnit);

        PrintingUnit printingUnit = new PrintingUnit();

        super.addOptionsUnit(ApplicationSettings.OptionsPrinting,
            printingUnit);

        // if stored value equals old default, then refresh

        String initialPGPHeaderVersion = FilesUnit.getPGPHeaderVersion(ApplicationSettings.OptionsFiles,
            getConfiguration(),
            "");

        // Migration step. If the stored version matches the old default according to
        // DeployInfo.equalsVersion, it is overwritten with the current deploy version. For
        // example, when the stored value equals getOldPGPHeaderVersion(), the configuration ends
        // up holding getPGPHeaderVersion(). Any other stored value is kept unchanged.
        if (DeployInfo.equalsVersion(app.getDeployInfo().getOldPGPHeaderVersion(),
            initialPGPHeaderVersion))
        {
            // override old default with deploy version

            String defaultPGPHeaderVersion = app.getDeployInfo().getPGPHeaderVersion();

            FilesUnit.setPGPHeaderVersion(ApplicationSettings.OptionsFiles,
                getConfiguration(),
                defaultPGPHeaderVersion);
        }

        // Caching defaults to true when nothing is stored, which is the same fallback
        // getOptionValue uses for "URLLocalDataCaching".
        boolean localDataCaching = FilesUnit.getLocalDataCaching(ApplicationSettings.OptionsFiles,
            getConfiguration(),
            true);

        // DataCache.getInstance() gets the settings' data directory first and then the caching
        // flag read above. Its state is therefore set by this constructor, not by later option
        // changes made through this class.
        DataCache.getInstance().setDirectory(super.getDataDirectory());
        DataCache.getInstance().setCaching(localDataCaching);
    }

    /**
     * After the base finalization, the file-type table is emptied if createDefaultConfiguration
     * ever built it; a null table is skipped.
     */
    @Override
    protected void finalize()
    {
        super.finalize();

        if (fileTypeDefs != null)
            fileTypeDefs.clear();
    }

    /**
     * Public pass-through to addNamedOption, so other code can attach a SettingsOption under a
     * name.
     */
    public void registerNamedOption(String astrName,
        SettingsOption aoOption)
    {
        super.addNamedOption(astrName,
            aoOption);
    }

    /**
     * Public pass-through to addOption for an unnamed SettingsOption.
     */
    public void registerOption(SettingsOption aoOption)
    {
        super.addOption(aoOption);
    }

    /**
     * Public pass-through to removeOption, which removes by name.
     */
    public void unregisterOption(String astrName)
    {
        super.removeOption(astrName);
    }

    /**
     * Resolves a named option by a chain of exact, case-sensitive name comparisons, so a null
     * astrName throws NullPointerException at the first equals. An unknown name returns aoDefault.
     * Some branches return their value directly; others (PGP version, filters, printers,
     * evaluation dialog) fall through to aoDefault when the computed value is null.
     */
    public Object getOptionValue(String astrName,
        Object aoDefault)
    {
        // Only null falls through to aoDefault here; an empty stored version, or the "" fallback,
        // is returned as is.
        if (astrName.equals("PGPHeaderVersion"))
        {
            String defaultPGPHeaderVersion = FilesUnit.getPGPHeaderVersion(ApplicationSettings.OptionsFiles,
                getConfiguration(),
                "");

            if (defaultPGPHeaderVersion != null)
                return defaultPGPHeaderVersion;
        }
        else if (astrName.equals("FilterBackupXML"))
        {
            // Each filter branch delegates to getFileTypeFilter with the matching key. A null
            // result leaves the branch, so the method ends by returning aoDefault.
            SuffixFilter filterBackupXML = getFileTypeFilter(ApplicationSettings.FilterBackupXML);

            if (filterBackupXML != null)
                return filterBackupXML;
        }
        else if (astrName.equals("FilterBackupZIP"))
        {
            SuffixFilter filterBackupZIP = getFileTypeFilter(ApplicationSettings.FilterBackupZIP);

            if (filterBackupZIP != null)
                return filterBackupZIP;
        }
        else if (astrName.equals("FilterLicensePGP"))
        {
            SuffixFilter filterLicensePGP = getFileTypeFilter(ApplicationSettings.FilterLicensePGP);

            if (filterLicensePGP != null)
                return filterLicensePGP;
        }
        else if (astrName.equals("FilterImageBMP"))
        {
            SuffixFilter filterImageBMP = getFileTypeFilter(ApplicationSettings.FilterImageBMP);

            if (filterImageBMP != null)
                return filterImageBMP;
        }
        else if (astrName.equals("FilterImageJPEG"))
        {
            SuffixFilter filterImageJPEG = getFileTypeFilter(ApplicationSettings.FilterImageJPEG);

            if (filterImageJPEG != null)
                return filterImageJPEG;
        }
        else if (astrName.equals("FilterImageWBMP"))
        {
            SuffixFilter filterImageWBMP = getFileTypeFilter(ApplicationSettings.FilterImageWBMP);

            if (filterImageWBMP != null)
                return filterImageWBMP;
        }
        else if (astrName.equals("FilterImagePNG"))
        {
            SuffixFilter filterImagePNG = getFileTypeFilter(ApplicationSettings.FilterImagePNG);

            if (filterImagePNG != null)
                return filterImagePNG;
        }
        else if (astrName.equals("FilterImageGIF"))
        {
            SuffixFilter filterImageGIF = getFileTypeFilter(ApplicationSettings.FilterImageGIF);

            if (filterImageGIF != null)
                return filterImageGIF;
        }
        else if (astrName.equals("FileSystemUnitMode"))
        {
            // Falls back to MODE_ROOT when nothing is stored, which is also the default written by
            // createDefaultConfiguration.
            return FileSystemWindowUnit.getInitialDirectoryMode(ApplicationSettings.OptionsFileSystem,
                getConfiguration(),
                FileSystemWindowUnit.MODE_ROOT);
        }
        else if (astrName.equals("FileSystemUnitDir"))
        {
            // Initial directory of the file-system window, with "" when unset.
            return FileSystemWindowUnit.getInitialDirectory(ApplicationSettings.OptionsFileSystem,
                getConfiguration(),
                "");
        }
        else if (astrName.equals("VFSUnitMode"))
        {
            // VFS connection mode falls back to MODE_NONE, the same mode
            // createDefaultConfiguration stores.
            return VFSWindowUnit.getInitialConnectionMode(ApplicationSettings.OptionsVFS,
                getConfiguration(),
                VFSWindowUnit.MODE_NONE);
        }
        else if (astrName.equals("FileChooserStyle"))
        {
            // The fallback style here is STYLE_JAVA, taken from DialogUnit constants.
            // createDefaultConfiguration stores FileSystemDialog style constants depending on the
            // platform check.
            return DialogUnit.getFileChooserStyle(ApplicationSettings.OptionsDialogs,
                getConfiguration(),
                DialogUnit.STYLE_JAVA);
        }
        else if (astrName.equals("TaskDialogTimeout"))
        {
            // Returns 2000 when no timeout is configured.
            return DialogUnit.getTaskDialogTimeout(ApplicationSettings.OptionsDialogs,
                getConfiguration(),
                2000);
        }
        else if (astrName.equals("URLLocalData"))
        {
            // Local data use falls back to false and local data caching to true. The constructor
            // reads caching with the same fallback.
            return FilesUnit.getUseLocalData(ApplicationSettings.OptionsFiles,
                getConfiguration(),
                false);
        }
        else if (astrName.equals("URLLocalDataCaching"))
        {
            return FilesUnit.getLocalDataCaching(ApplicationSettings.OptionsFiles,
                getConfiguration(),
                true);
        }
        else if (astrName.equals("DatabaseSessionUnitMode"))
        {
            // Connection mode of the database session falls back to MODE_NONE.
            return DatabaseSessionUnit.getInitialConnectionMode(ApplicationSettings.OptionsDatabaseSession,
                getConfiguration(),
                DatabaseSessionUnit.MODE_NONE);
        }
        else if (astrName.equals("DatabaseSessionUnitListEntries"))
        {
            // List size falls back to 25, which is the same count createDefaultConfiguration
            // stores.
            return DatabaseSessionUnit.getListEntries(ApplicationSettings.OptionsDatabaseSession,
                getConfiguration(),
                25);
        }
        else if (astrName.equals("PrintingManager"))
        {
            // Not a configuration value: the application's printing manager is returned directly,
            // even if it is null.
            return BattmanApplication.getInstance().getPrintingManager();
        }
        else if (astrName.equals("DefaultPrinter"))
        {
            String defaultPrinterName = PrintingUnit.getDefaultPrinter(ApplicationSettings.OptionsPrinting,
                getConfiguration(),
                "");

            // A null, empty or whitespace-only name skips the printer lookup. For example, a
            // stored "  " trims to "", the service stays null, and the method returns aoDefault. A
            // name that PrintingManager.findPrinter cannot resolve ends the same way.
            PrintService defaultPrinterService =
                ((defaultPrinterName != null) && !defaultPrinterName.trim().isEmpty()
                ? PrintingManager.findPrinter(defaultPrinterName)
                : null);

            if (defaultPrinterService != null)
                return defaultPrinterService;
        }
        else if (astrName.equals("DefaultLabeler"))
        {
            // Same resolution as for the default printer, applied to the stored labeler name.
            String defaultLabelerName = PrintingUnit.getDefaultLabeler(ApplicationSettings.OptionsPrinting,
                getConfiguration(),
                "");

            PrintService defaultLabelerService =
                ((defaultLabelerName != null) && !defaultLabelerName.trim().isEmpty()
                ? PrintingManager.findPrinter(defaultLabelerName)
                : null);

            if (defaultLabelerService != null)
                return defaultLabelerService;
        }
        else if (astrName.equals("DefaultBarcodeModuleWidth"))
        {
            // Returns -1 when no module width is stored.
            return PrintingUnit.getDefaultBarcodeModuleWidth(ApplicationSettings.OptionsPrinting,
                getConfiguration(),
                -1);
        }
        else if (astrName.equals("PrintingLogo"))
        {
            // Builds a new image on each call from the main window's battery icon, which is loaded
            // through ResourceCache by its URL string.
            return BalloonTips.createImage(
                ResourceCache.getImage(com.lf.battman.gui.MainWindow.batteryIconUrl.toString()));
        }
        else if (astrName.equals("EvaluateDialog"))
        {
            // The dialog comes from DialogFactory and is cast to EvaluationDialog. A null result
            // falls through to aoDefault.
            EvaluationDialog evaluationDialog = (EvaluationDialog) DialogFactory.
                getInstance().request(DialogFactory.EVALUATION_DIALOG_CLASS);

            if (evaluationDialog != null)
                return evaluationDialog;
        }
        else if (astrName.equals("DockingManager"))
        {
            // Taken from the running application's main window, not from the configuration.
            return BattmanApplication.getInstance().getMainWindow().getDockingManager();
        }
        else if (astrName.equals("FileLogThreshold"))
        {
            // Falls back to 2500 when nothing is stored, matching the DeviceUnit default in
            // createDefaultConfiguration.
            return DeviceUnit.getFileLogThreshold(ApplicationSettings.OptionsDevices,
                getConfiguration(),
                2500);
        }
        else if (astrName.equals("ShowDialogVFSTabClose"))
        {
            // The caller's default is used only if it is a non-null Boolean. A null aoDefault
            // fails on unboxing and a non-Boolean fails on the cast, and both land in the catch.
            // For example, Boolean.FALSE gives false, while null or "no" gives true.
            boolean defaultShowDialogVFSTabClose;

            try
            {
                defaultShowDialogVFSTabClose = (Boolean) aoDefault;
            }
            catch (Exception err)
            {
                defaultShowDialogVFSTabClose = true;
            }

            // Reads the SUPPRESSED_VFSTAB_CLOSE flag inside OptionsSuppressed, with the default
            // worked out above.
            return SuppressedDialogUnit.getShowDialog(ApplicationSettings.OptionsSuppressed,
                getConfiguration(),
                ApplicationSettings.SUPPRESSED_VFSTAB_CLOSE,
                defaultShowDialogVFSTabClose);
        }
        else if (astrName.equals("ShowDialogDBTabClose"))
        {
            // Same default handling as the VFS tab case, applied to the database tab flag.
            boolean defaultShowDialogDBTabClose;

            try
            {
                defaultShowDialogDBTabClose = (Boolean) aoDefault;
            }
            catch (Exception err)
            {
                defaultShowDialogDBTabClose = true;
            }

            return SuppressedDialogUnit.getShowDialog(ApplicationSettings.OptionsSuppressed,
                getConfiguration(),
                ApplicationSettings.SUPPRESSED_DBTAB_CLOSE,
                defaultShowDialogDBTabClose);
        }
        else if (astrName.equals("ShowDialogSyncTableNavi"))
        {
            // Same default handling, applied to the table-navigation flag.
            boolean defaultShowDialogSyncTableNavi;

            try
            {
                defaultShowDialogSyncTableNavi = (Boolean) aoDefault;
            }
            catch (Exception err)
            {
                defaultShowDialogSyncTableNavi = true;
            }

            return SuppressedDialogUnit.getShowDialog(ApplicationSettings.OptionsSuppressed,
                getConfiguration(),
                ApplicationSettings.SUPPRESSED_SYNC_TABLENAVI,
                defaultShowDialogSyncTableNavi);
        }
        else if (astrName.equals("FilterDBConnXML"))
        {
            // Connection-file filter, resolved like the other filter branches.
            SuffixFilter filterDBConnXML = getFileTypeFilter(ApplicationSettings.FilterDBConnXML);

            if (filterDBConnXML != null)
                return filterDBConnXML;
        }
        else if (astrName.equals("GUIUnitScrollRestore"))
        {
            // Scroll restore falls back to true.
            return GUIUnit.getScrollRestore(ApplicationSettings.OptionsGUI,
                getConfiguration(),
                true);
        }

        // Reached for unknown names and for branches whose computed value was null.
        return aoDefault;
    }

    /**
     * Writes only five names: the three suppressed-dialog flags, the session list size and scroll
     * restore. Each uses the same name that getOptionValue reads, so a value stored here reads
     * back there. Other names are ignored. A value of the wrong type makes the cast throw, the
     * empty catch absorbs it, and nothing is stored.
     */
    public void setOptionValue(String astrName,
        Object aoValue)
    {
        if (astrName.equals("ShowDialogVFSTabClose"))
        {
            try
            {
                SuppressedDialogUnit.setShowDialog(ApplicationSettings.OptionsSuppressed,
                    getConfiguration(),
                    ApplicationSettings.SUPPRESSED_VFSTAB_CLOSE,
                    (Boolean) aoValue);
            }
            catch (Exception err)
            {
            }
        }
        else if (astrName.equals("ShowDialogDBTabClose"))
        {
            try
            {
                SuppressedDialogUnit.setShowDialog(ApplicationSettings.OptionsSuppressed,
                    getConfiguration(),
                    ApplicationSettings.SUPPRESSED_DBTAB_CLOSE,
                    (Boolean) aoValue);
            }
            catch (Exception err)
            {
            }
        }
        else if (astrName.equals("ShowDialogSyncTableNavi"))
        {
            try
            {
                SuppressedDialogUnit.setShowDialog(ApplicationSettings.OptionsSuppressed,
                    getConfiguration(),
                    ApplicationSettings.SUPPRESSED_SYNC_TABLENAVI,
                    (Boolean) aoValue);
            }
            catch (Exception err)
            {
            }
        }
        else if (astrName.equals("DatabaseSessionUnitListEntries"))
        {
            try
            {
                // Requires an Integer, for example Integer.valueOf(25). A Long or a String throws
                // ClassCastException, and the write is skipped.
                DatabaseSessionUnit.setListEntries(ApplicationSettings.OptionsDatabaseSession,
                    getConfiguration(),
                    (Integer) aoValue);
            }
            catch (Exception err)
            {
            }
        }
        else if (astrName.equals("GUIUnitScrollRestore"))
        {
            try
            {
                // Requires a Boolean, like the three flag writes above.
                GUIUnit.setScrollRestore(ApplicationSettings.OptionsGUI,
                    getConfiguration(),
                    (Boolean) aoValue);
            }
            catch (Exception err)
            {
            }
        }
    }

    /**
     * Each directory getter returns the File fixed by the constructor. It is null only in a
     * design-time instance.
     */
    public File getLicenseDir()
    {
        return licenseDir;
    }

    public File getDownloadDir()
    {
        return downloadDir;
    }

    public File getDatabaseDir()
    {
        return databaseDir;
    }

    public File getDevDataDir()
    {
        return devDataDir;
    }

    /**
     * Builds a complete default configuration and hands it, together with the live configuration,
     * to ConfigUtils.copyVariables. Because it calls createDefaultConfiguration, it also replaces
     * fileTypeDefs.
     */
    protected void copyConfigVariables()
    {
        Configuration settings = createDefaultConfiguration();

        ConfigUtils.copyVariables(settings,
            super.configuration);
    }

    /**
     * Returns a new Configuration filled with every unit's defaults. It also replaces the
     * fileTypeDefs field, so each call changes what applyOverrideValues will later write.
     */
    public Configuration createDefaultConfiguration()
    {
        Configuration settings = new Configuration();

        BattmanApplication app = BattmanApplication.getInstance();

        // The default PGP header version is the current deploy version, which is the value the
        // constructor's migration moves stored settings to.
        FilesUnit.storeDefaultValues(ApplicationSettings.OptionsFiles,
            settings,
            app.getDeployInfo().getPGPHeaderVersion(),
            false,
            true);

        // A new table on every call; the old map is dropped, not cleared.
        fileTypeDefs = new ParameterMap(0);

        // FileTypeDef arguments are positional: key, suffix text, an int, MIME type, an int and
        // two flags. The image, editor and log types all use 3, true, true, while backup, archive,
        // license and connection types use 0, false, false.
        fileTypeDefs.put(ApplicationSettings.FilterBackupXML,
            new FileTypeDef(ApplicationSettings.FilterBackupXML,
                "xml",
                1,
                "text/xml",
                0,
                false,
                false));

        fileTypeDefs.put(ApplicationSettings.FilterBackupZIP,
            new FileTypeDef(ApplicationSettings.FilterBackupZIP,
                "zip",
                1,
                "application/zip",
                0,
                false,
                false));

        // The archive and license definitions come from FileTypeDef factory methods, so their
        // suffix and MIME values are set inside FileTypeDef.
        fileTypeDefs.put(ApplicationSettings.FILTER_CONFIG_ARCHIVE_FILES,
            FileTypeDef.createConfigZIPTypeDef(ApplicationSettings.FILTER_CONFIG_ARCHIVE_FILES,
                0,
                false,
                false));

        fileTypeDefs.put(ApplicationSettings.FilterLicensePGP,
            FileTypeDef.createLicensePGPTypeDef(ApplicationSettings.FilterLicensePGP,
                0,
                false,
                false));

        // Image types use the matching FileTypeDef factory with 3, true, true.
        fileTypeDefs.put(ApplicationSettings.FilterImageBMP,
            FileTypeDef.createImageBMPTypeDef(ApplicationSettings.FilterImageBMP,
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FilterImageJPEG,
            FileTypeDef.createImageJPEGTypeDef(ApplicationSettings.FilterImageJPEG,
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FilterImageWBMP,
            FileTypeDef.createImageWBMPTypeDef(ApplicationSettings.FilterImageWBMP,
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FilterImagePNG,
            FileTypeDef.createImagePNGTypeDef(ApplicationSettings.FilterImagePNG,
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FilterImageGIF,
            FileTypeDef.createImageGIFTypeDef(ApplicationSettings.FilterImageGIF,
                3,
                true,
                true));

        // The suffixes are passed as one space-separated string, for example "txt log data". The
        // XML, properties and log entries below follow the same form.
        fileTypeDefs.put(ApplicationSettings.FILTER_EDITOR_TEXT,
            new FileTypeDef(ApplicationSettings.FILTER_EDITOR_TEXT,
                "txt log data",
                1,
                "text/plain",
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FILTER_EDITOR_XML,
            new FileTypeDef(ApplicationSettings.FILTER_EDITOR_XML,
                "xml",
                1,
                "text/xml",
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FILTER_EDITOR_PROPERTIES,
            new FileTypeDef(ApplicationSettings.FILTER_EDITOR_PROPERTIES,
                "conf properties",
                1,
                "text/properties",
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FILTER_FILE_LOGS,
            new FileTypeDef(ApplicationSettings.FILTER_FILE_LOGS,
                "data",
                1,
                "text/plain",
                3,
                true,
                true));

        fileTypeDefs.put(ApplicationSettings.FilterDBConnXML,
            new FileTypeDef(ApplicationSettings.FilterDBConnXML,
                "xml",
                1,
                "text/xml",
                0,
                false,
                false));


        // Stores the table built above as the file-type defaults, under OptionsFileTypes.
        FileTypeUnit.storeDefaultValues(ApplicationSettings.OptionsFileTypes,
            settings,
            true,
            fileTypeDefs);


        // The stored download mode is MODE_APP_DIR with an empty path. The constructor separately
        // gives the unit downloadDir as its application directory.
        DownloadUnit.storeDefaultValues(ApplicationSettings.OptionsDownload,
            settings,
            DownloadUnit.MODE_APP_DIR,
            "");

        // Docking defaults are positional, with DockingUnit.CLOSE_FULL as the close behaviour
        // constant.
        DockingUnit.storeDefaultValues(ApplicationSettings.OptionsDocking,
            settings,
            false,
            DockingUnit.CLOSE_FULL,
            true,
            true,
            true);

        // Matches the fallbacks getOptionValue uses for "FileSystemUnitMode" and
        // "FileSystemUnitDir".
        FileSystemWindowUnit.storeDefaultValues(ApplicationSettings.OptionsFileSystem,
            settings,
            FileSystemWindowUnit.MODE_ROOT,
            "");

        // VFS defaults: MODE_NONE, true and 5, in the order VFSWindowUnit.storeDefaultValues
        // expects.
        VFSWindowUnit.storeDefaultValues(ApplicationSettings.OptionsVFS,
            settings,
            VFSWindowUnit.MODE_NONE,
            true,
            5);


        // The stored session mode is MODE_RESTORE with 25 list entries.
        DatabaseSessionUnit.storeDefaultValues(ApplicationSettings.OptionsDatabaseSession,
            settings,
            DatabaseSessionUnit.MODE_RESTORE,
            25);

        // Editor defaults: no initial mode, and MODE_CLOSE_ASK on close.
        EditorWindowUnit.storeDefaultValues(ApplicationSettings.OptionsEditor,
            settings,
            EditorWindowUnit.MODE_INITIAL_NONE,
            EditorWindowUnit.MODE_CLOSE_ASK);

        // 50000 lies within the range set by setMaxCharactersRangeRight(250000) in the
        // constructor.
        OutputWindowUnit.storeDefaultValues(ApplicationSettings.OptionsOutput,
            settings,
            50000);

        // 2500 is the same threshold getOptionValue uses as its fallback for "FileLogThreshold".
        DeviceUnit.storeDefaultValues(ApplicationSettings.OptionsDevices,
            settings,
            2500);


        // True only when ArrayUtils.isMacOS() holds and the system property parses as true, which
        // Boolean.parseBoolean accepts in any letter case. For example, "TRUE" selects STYLE_OS,
        // while an absent property or "yes" selects STYLE_JAVA.
        boolean followNativeLAF = ArrayUtils.isMacOS() && (System.getProperty("apple.laf.useNativeFileChooser") !=
            null) &&
            Boolean.parseBoolean(System.getProperty("apple.laf.useNativeFileChooser"));

        DialogUnit.storeDefaultValues(ApplicationSettings.OptionsDialogs,
            settings,
            (followNativeLAF ? FileSystemDialog.STYLE_OS : FileSystemDialog.STYLE_JAVA),
            0);


        // Collects all seven suppressed-dialog keys with true, then passes them to the unit in one
        // call.
        ParameterMap supah = new ParameterMap(4);

        supah.put(ApplicationSettings.SUPPRESSED_EDT_HANG,
            true);

        supah.put(ApplicationSettings.SUPPRESSED_APP_DIED,
            true);

        supah.put(ApplicationSettings.SUPPRESSED_RESTART_JNLP,
            true);


        supah.put(ApplicationSettings.SUPPRESSED_FILE_LOGS,
            true);


        supah.put(ApplicationSettings.SUPPRESSED_VFSTAB_CLOSE,
            true);

        supah.put(ApplicationSettings.SUPPRESSED_DBTAB_CLOSE,
            true);

        supah.put(ApplicationSettings.SUPPRESSED_SYNC_TABLENAVI,
            true);
        SuppressedDialogUnit.storeDefaultValues(ApplicationSettings.OptionsSuppressed,
            settings,
            supah);
        // Clearing right after the call assumes storeDefaultValues took what it needs from the
        // map. A unit that kept the map itself would then see it empty. The dnd and support maps
        // below are handled the same way.
        supah.clear();


        // Drag and drop as a whole is enabled first; the two per-window drag keys follow in their
        // own map.
        DragAndDropUnit.setDragAndDropEnabled(ApplicationSettings.OptionsDragAndDrop,
            settings,
            true);

        ParameterMap dnd = new ParameterMap(2);

        dnd.put(ApplicationSettings.DND_FSWINDOW_DRAG,
            true);

        dnd.put(ApplicationSettings.DND_VFSWINDOW_DRAG,
            true);

        DragAndDropUnit.storeDefaultValues(ApplicationSettings.OptionsDragAndDrop,
            settings,
            dnd);
        dnd.clear();

        // GUI defaults are positional, including Level.INFO from java.util.logging. Any change
        // must follow the parameter order of GUIUnit.storeDefaultValues.
        GUIUnit.storeDefaultValues(ApplicationSettings.OptionsGUI,
            settings,
            75,
            false,
            60,
            100,
            true,
            Level.INFO,
            true,
            true,
            60);

        // Support options are keyed by string literals, not by constants of this class, and all
        // six default to true.
        ParameterMap support = new ParameterMap(6);

        support.put("SUPPORT_MESSAGE",
            true);

        support.put("SUPPORT_ATTACHMENT",
            true);

        support.put("SUPPORT_LICENSE",
            true);

        support.put("SUPPORT_LOG",
            true);

        support.put("SUPPORT_STATUS",
            true);

        support.put("SUPPORT_SCREENSHOT",
            true);

        SupportUnit.storeDefaultValues(ApplicationSettings.OptionsSupport,
            settings,
            support);
        support.clear();

        // Energy defaults: 30 and false.
        EnergyUnit.storeDefaultValues(ApplicationSettings.OptionsEnergy,
            settings,
            30,
            false);

        // Printing defaults are positional and include two null entries.
        PrintingUnit.storeDefaultValues(ApplicationSettings.OptionsPrinting,
            settings,
            6,
            100,
            null,
            null,
            6,
            true,
            true);

        return settings;
    }

    /**
     * Runs the base override step first, then writes fileTypeDefs into the live configuration
     * through FileTypeUnit.storeOverrideValues. The table is the one left by the latest
     * createDefaultConfiguration call. Any exception from that write is caught and ignored, so the
     * base overrides stay in place either way.
     */
    @Override
    protected void applyOverrideValues()
    {
        super.applyOverrideValues();

        try
        {
            FileTypeUnit.storeOverrideValues(ApplicationSettings.OptionsFileTypes,
                super.configuration,
                fileTypeDefs);
        }
        catch (Exception err)
        {
        }
    }

    /**
     * Returns this object itself as the AbstractSettings behind the SettingsProvider view.
     */
    public AbstractSettings getBaseSettings()
    {
        return this;
    }

    /**
     * Returns null for a null key and for any key outside the fourteen known filters. For a known
     * key, it fetches the same localized description the constructor passed to addFileType, then
     * asks FileTypeUnit.getSuffixFilter to build the filter from the configured suffixes. For
     * example, FilterImagePNG uses BalloonTips text "IMAGE_PNG".
     */
    public SuffixFilter getFileTypeFilter(String astrType)
    {
        if (astrType == null)
            return null;

        String suffixEnc;


        if (astrType.equals(ApplicationSettings.FILTER_CONFIG_ARCHIVE_FILES))
        {
            suffixEnc = BattmanApplication.getText(getClass(),
                "CONFIG_ARCHIVE_SUFFIX");
        }
        else if (astrType.equals(ApplicationSettings.FilterBackupXML))
        {
            suffixEnc = TextResources.getText(BackupCreateWizard.class,
                "BACKUP_XML_SUFFIX");
        }
        else if (astrType.equals(ApplicationSettings.FilterBackupZIP))
        {
            suffixEnc = TextResources.getText(BackupCreateWizard.class,
                "BACKUP_ZIP_SUFFIX");
        }

        else if (astrType.equals(ApplicationSettings.FilterLicensePGP))
        {
            suffixEnc = TextResources.getText(RegisterDialog.class,
                "ENCRYPTED_SUFFIX");
        }
        else if (astrType.equals(ApplicationSettings.FilterImageBMP))
        {
            suffixEnc = TextResources.getText(BalloonTips.class,
                "IMAGE_BMP");
        }
        else if (astrType.equals(ApplicationSettings.FilterImageJPEG))
        {
            suffixEnc = TextResources.getText(BalloonTips.class,
                "IMAGE_JPEG");
        }
        else if (astrType.equals(ApplicationSettings.FilterImageWBMP))
        {
            suffixEnc = TextResources.getText(BalloonTips.class,
                "IMAGE_WBMP");
        }
        else if (astrType.equals(ApplicationSettings.FilterImagePNG))
        {
            suffixEnc = TextResources.getText(BalloonTips.class,
                "IMAGE_PNG");
        }
        else if (astrType.equals(ApplicationSettings.FilterImageGIF))
        {
            suffixEnc = TextResources.getText(BalloonTips.class,
                "IMAGE_GIF");
        }
        else if (astrType.equals(ApplicationSettings.FILTER_EDITOR_TEXT))
        {
            // The editor and log descriptions are looked up with ApplicationSettings.class here,
            // whereas the constructor passes getClass().
            suffixEnc = BattmanApplication.getText(ApplicationSettings.class,
                "EDITOR_TEXT_SUFFIX");
        }
        else if (astrType.equals(ApplicationSettings.FILTER_EDITOR_XML))
        {
            suffixEnc = BattmanApplication.getText(ApplicationSettings.class,
                "EDITOR_XML_SUFFIX");
        }
        else if (astrType.equals(ApplicationSettings.FILTER_EDITOR_PROPERTIES))
        {
            suffixEnc = BattmanApplication.getText(ApplicationSettings.class,
                "EDITOR_PROPERTIES_SUFFIX");
        }
        else if (astrType.equals(ApplicationSettings.FILTER_FILE_LOGS))
        {
            suffixEnc = BattmanApplication.getText(ApplicationSettings.class,
                "FILE_LOGS_SUFFIX");
        }

        else if (astrType.equals(ApplicationSettings.FilterDBConnXML))
        {
            suffixEnc = TextResources.getText(DatabaseConnectionDialog.class,
                "DBCONN_XML_SUFFIX");
        }
        else
            return null;

        // The key is passed twice, once as the type and once as the last argument, along with the
        // OptionsFileTypes unit name and the description.
        return FileTypeUnit.getSuffixFilter(super.configuration,
            ApplicationSettings.OptionsFileTypes,
            astrType,
            suffixEnc,
            true,
            astrType);
    }

    /**
     * Builds a new fourteen-element array on each call, in a fixed order with the archive filter
     * first. Each element is whatever getFileTypeFilter returns for that key.
     */
    public SuffixFilter[] getAllFileTypeFilters()
    {
        return new SuffixFilter[]
            {
                getFileTypeFilter(ApplicationSettings.FILTER_CONFIG_ARCHIVE_FILES),
                getFileTypeFilter(ApplicationSettings.FilterBackupXML),
                getFileTypeFilter(ApplicationSettings.FilterBackupZIP),
                getFileTypeFilter(ApplicationSettings.FilterLicensePGP),
                getFileTypeFilter(ApplicationSettings.FilterImageBMP),
                getFileTypeFilter(ApplicationSettings.FilterImageJPEG),
                getFileTypeFilter(ApplicationSettings.FilterImageWBMP),
                getFileTypeFilter(ApplicationSettings.FilterImagePNG),
                getFileTypeFilter(ApplicationSettings.FilterImageGIF),
                getFileTypeFilter(ApplicationSettings.FILTER_EDITOR_TEXT),
                getFileTypeFilter(ApplicationSettings.FILTER_EDITOR_XML),
                getFileTypeFilter(ApplicationSettings.FILTER_EDITOR_PROPERTIES),
                getFileTypeFilter(ApplicationSettings.FILTER_FILE_LOGS),
                getFileTypeFilter(ApplicationSettings.FilterDBConnXML)
            };
    }

    /**
     * Balloon tips are shown only while the GUI options allow them.
     */
    public boolean isBalloonTipsAllowed()
    {
        // Falls back to true when the GUI unit has no stored value.
        return GUIUnit.getShowBalloonTips(ApplicationSettings.OptionsGUI,
            getConfiguration(),
            true);
    }

    /**
     * Printing reads from the whole live configuration, not from a separate copy.
     */
    public Configuration getPrintingSettings()
    {
        return getConfiguration();
    }

    /**
     * Returns the application's DeployInfo, not a store owned by this object.
     */
    public DeployInfo getSettingsStore()
    {
        return BattmanApplication.getInstance().getDeployInfo();
    }

    /**
     * Passes both flags to the application's UI support unchanged and returns its answer.
     */
    public boolean checkFlags(boolean abAnd,
        boolean abRealm)
    {
        return BattmanApplication.getInstance().getUiSupport().checkFlags(abAnd,
            abRealm);
    }
}
