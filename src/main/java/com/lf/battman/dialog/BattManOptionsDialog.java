/*
 * Builds the battery manager's settings dialog as a tree of option units taken from an
 * OptionsModel. Each constructor that takes an owner hands the model to OptionsDialog and then
 * runs init, which adds only the units the model reports through hasUnit. Each unit goes under a
 * parent id, or at the root when the parent is null. Before adding the suppressed-dialog,
 * drag-and-drop and support units, init registers this application's own entries on them, with
 * labels looked up through BattmanApplication.getText. Category nodes come from the
 * addCategoryUnit override, which pairs a _TEXT key with a _TITLE key.
 */
package com.lf.battman.dialog;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.dialog.options.DeviceUnit;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.options.CategoryUnit;
import com.lf.commons.dialog.options.DatabaseSessionUnit;
import com.lf.commons.dialog.options.DialogUnit;
import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.dialog.options.DownloadUnit;
import com.lf.commons.dialog.options.DragAndDropUnit;
import com.lf.commons.dialog.options.EditorWindowUnit;
import com.lf.commons.dialog.options.EnergyUnit;
import com.lf.commons.dialog.options.FileSystemWindowUnit;
import com.lf.commons.dialog.options.FileTypeUnit;
import com.lf.commons.dialog.options.FilesUnit;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.options.OutputWindowUnit;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.dialog.options.SupportUnit;
import com.lf.commons.dialog.options.SuppressedDialogUnit;
import com.lf.commons.dialog.options.VFSWindowUnit;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.model.OptionsModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.beans.Beans;

public class BattManOptionsDialog extends OptionsDialog {

	/**
	 * Every key read through getText in this class is declared here with its English default. The
	 * DISPLAY, PLAF, FILES and EXTENSIONS pairs are not used in init; they match the _TEXT/_TITLE
	 * suffixes that addCategoryUnit appends to the key it receives.
	 */
	@Translations({

			@I18nEntryAnnotation(key = "TITLE", value = "Battery Manager Settings"),
			@I18nEntryAnnotation(key = "DISPLAY_TEXT", value = "Display"),
			@I18nEntryAnnotation(key = "DISPLAY_TITLE", value = "Here you can configure the display settings of the application"),

			@I18nEntryAnnotation(key = "PLAF_TEXT", value = "Look & Feel"),
			@I18nEntryAnnotation(key = "PLAF_TITLE", value = "Please choose one of the available look & feels"),

			@I18nEntryAnnotation(key = "FILES_TEXT", value = "Files"),
			@I18nEntryAnnotation(key = "FILES_TITLE", value = "Setup file extensions for this application and more"),

			@I18nEntryAnnotation(key = "EXTENSIONS_TEXT", value = "Extensions"),
			@I18nEntryAnnotation(key = "EXTENSIONS_TITLE", value = "Here you can configure the extensions recognized by this application"),

			@I18nEntryAnnotation(key = "SUPPRESSED_EDT_HANG", value = "Shown if frozen GUI has been detected"),
			@I18nEntryAnnotation(key = "SUPPRESSED_APP_DIED", value = "Shown if application has been interrupted"),
			@I18nEntryAnnotation(key = "SUPPRESSED_RESTART_JNLP", value = "Shown if the application should be restarted (JNLP reload)"),
			@I18nEntryAnnotation(key = "SUPPRESSED_FILE_LOGS", value = "Shown if files with device measurement data do exist"),
			@I18nEntryAnnotation(key = "SUPPRESSED_VFSTAB_CLOSE", value = "Dialog as hint if network session is closed"),
			@I18nEntryAnnotation(key = "SUPPRESSED_DBTAB_CLOSE", value = "Dialog as hint if database session is closed"),
			@I18nEntryAnnotation(key = "SUPPRESSED_SYNC_TABLENAVI", value = "Shown if a new table navigation item count is set"),

			@I18nEntryAnnotation(key = "DND_FSWINDOW_DRAG_TYPE", value = "File System Window Drag"),
			@I18nEntryAnnotation(key = "DND_FSWINDOW_DRAG_DESC", value = "Enable dragging files/folders from file system window"),

			@I18nEntryAnnotation(key = "DND_VFSWINDOW_DRAG_TYPE", value = "Network Files Window Drag"),
			@I18nEntryAnnotation(key = "DND_VFSWINDOW_DRAG_DESC", value = "Enable dragging files/folders from network files window"),

			@I18nEntryAnnotation(key = "SUPPORT_MESSAGE_TYPE", value = "Messages"),
			@I18nEntryAnnotation(key = "SUPPORT_MESSAGE_DESC", value = "Add user-defined messages"),

			@I18nEntryAnnotation(key = "SUPPORT_ATTACHMENT_TYPE", value = "Attachments"),
			@I18nEntryAnnotation(key = "SUPPORT_ATTACHMENT_DESC", value = "Add user-defined attachments of a maximum size"),

			@I18nEntryAnnotation(key = "SUPPORT_LICENSE_TYPE", value = "License Info"),
			@I18nEntryAnnotation(key = "SUPPORT_LICENSE_DESC", value = "Add licensing information"),

			@I18nEntryAnnotation(key = "SUPPORT_LOG_TYPE", value = "Log Files"),
			@I18nEntryAnnotation(key = "SUPPORT_LOG_DESC", value = "Add log files created by this application"),

			@I18nEntryAnnotation(key = "SUPPORT_STATUS_TYPE", value = "Status Info"),
			@I18nEntryAnnotation(key = "SUPPORT_STATUS_DESC", value = "Add runtime environment values used by this application"),

			@I18nEntryAnnotation(key = "SUPPORT_SCREENSHOT_TYPE", value = "Screen Shots"),
			@I18nEntryAnnotation(key = "SUPPORT_SCREENSHOT_DESC", value = "Add screen shots for the application windows and full screen"), })
	public BattManOptionsDialog() {
		// This constructor serves GUI builders only: at design time it builds an empty dialog, and
		// at runtime it throws, so real callers must pass an owner and a model.
		if (!Beans.isDesignTime()) {
			// InstantiationException is checked and the constructor declares no throws clause, so
			// sneakyThrow is what lets it escape. The leading throw keeps the compiler satisfied,
			// since sneakyThrow never actually returns.
			throw sneakyThrow(new InstantiationException("Do not use this constructor!"));
		}
	}

	public BattManOptionsDialog(Frame owner, OptionsModel m) {
		super(owner, m);
		// init runs after the superclass constructor because it reads the inherited model and adds
		// units to the dialog being built.
		init();
	}

	public BattManOptionsDialog(Dialog owner, OptionsModel m) {
		super(owner, m);
		init();
	}

	/**
	 * The order matters: a parent is always added before the units that name it as parent, for
	 * example OptionsFiles before OptionsFileTypes and OptionsDownload, and OptionsDocking before
	 * the five window units.
	 */
	private void init() {
		super.setTitle(BattmanApplication.getText(BattManOptionsDialog.class, "TITLE"));

		// Each block is guarded by hasUnit, so a model without that id simply leaves the node out.
		// The cast after getUnit fails with ClassCastException if the model stores a different
		// unit type under the id.
		if (model.hasUnit("OptionsFiles")) {
			// Files Node
			super.addUnit("OptionsFiles", (FilesUnit) model.getUnit("OptionsFiles"), null);
		}

		if (model.hasUnit("OptionsFileTypes")) {
			// File types node
			super.addUnit("OptionsFileTypes", (FileTypeUnit) model.getUnit("OptionsFileTypes"), "OptionsFiles");
		}

		if (model.hasUnit("OptionsDownload")) {
			// Download node
			super.addUnit("OptionsDownload", (DownloadUnit) model.getUnit("OptionsDownload"), "OptionsFiles");
		}

		if (model.hasUnit("OptionsDocking")) {
			// Docking node
			super.addUnit("OptionsDocking", (DockingUnit) model.getUnit("OptionsDocking"), null);
		}

		if (model.hasUnit("OptionsFileSystem")) {
			// File system window node
			super.addUnit("OptionsFileSystem", (FileSystemWindowUnit) model.getUnit("OptionsFileSystem"), "OptionsDocking");
		}

		if (model.hasUnit("OptionsVFS")) {
			// VFS window node
			super.addUnit("OptionsVFS", (VFSWindowUnit) model.getUnit("OptionsVFS"), "OptionsDocking");
		}

		if (model.hasUnit("OptionsDatabaseSession")) {
			// Database session node
			super.addUnit("OptionsDatabaseSession", (DatabaseSessionUnit) model.getUnit("OptionsDatabaseSession"), "OptionsDocking");
		}

		if (model.hasUnit("OptionsEditor")) {
			// Editor window node
			super.addUnit("OptionsEditor", (EditorWindowUnit) model.getUnit("OptionsEditor"), "OptionsDocking");
		}

		if (model.hasUnit("OptionsOutput")) {
			// Output window node
			super.addUnit("OptionsOutput", (OutputWindowUnit) model.getUnit("OptionsOutput"), "OptionsDocking");
		}

		if (model.hasUnit("OptionsDevices")) {
			// Devices Node
			super.addUnit("OptionsDevices", (DeviceUnit) model.getUnit("OptionsDevices"), null);
		}

		if (model.hasUnit("OptionsDialogs")) {
			// Dialogs Node
			super.addUnit("OptionsDialogs", (DialogUnit) model.getUnit("OptionsDialogs"), null);
		}

		// Seven dialog ids are registered, each with the display type of ChoiceDialog. Each id
		// doubles as the translation key for its description, for example SUPPRESSED_APP_DIED
		// giving "Shown if application has been interrupted". Registration happens before addUnit,
		// so the unit already holds these entries when it is placed under OptionsDialogs.
		if (model.hasUnit("OptionsSuppressed")) {
			SuppressedDialogUnit suppressed = (SuppressedDialogUnit) model.getUnit("OptionsSuppressed");
			suppressed.addDialog("SUPPRESSED_EDT_HANG", DialogUtils.getDisplayType(ChoiceDialog.class), BattmanApplication.getText(this.getClass(),
					"SUPPRESSED_EDT_HANG"));
			suppressed.addDialog("SUPPRESSED_APP_DIED", DialogUtils.getDisplayType(ChoiceDialog.class), BattmanApplication.getText(this.getClass(),
					"SUPPRESSED_APP_DIED"));
			suppressed.addDialog("SUPPRESSED_RESTART_JNLP", DialogUtils.getDisplayType(ChoiceDialog.class), BattmanApplication.getText(this.getClass(),
					"SUPPRESSED_RESTART_JNLP"));
			suppressed.addDialog("SUPPRESSED_FILE_LOGS", DialogUtils.getDisplayType(ChoiceDialog.class), BattmanApplication.getText(this.getClass(),
					"SUPPRESSED_FILE_LOGS"));
			suppressed.addDialog("SUPPRESSED_VFSTAB_CLOSE", DialogUtils.getDisplayType(ChoiceDialog.class), BattmanApplication.getText(this.getClass(),
					"SUPPRESSED_VFSTAB_CLOSE"));
			suppressed.addDialog("SUPPRESSED_DBTAB_CLOSE", DialogUtils.getDisplayType(ChoiceDialog.class), BattmanApplication.getText(this.getClass(),
					"SUPPRESSED_DBTAB_CLOSE"));
			suppressed.addDialog("SUPPRESSED_SYNC_TABLENAVI", DialogUtils.getDisplayType(ChoiceDialog.class), BattmanApplication.getText(this.getClass(),
					"SUPPRESSED_SYNC_TABLENAVI"));
			super.addUnit("OptionsSuppressed", suppressed, "OptionsDialogs");
		}

		// Unlike the suppressed dialogs, a gesture id is not itself a key: DND_FSWINDOW_DRAG takes
		// its label from DND_FSWINDOW_DRAG_TYPE and its description from DND_FSWINDOW_DRAG_DESC.
		if (model.hasUnit("OptionsDragAndDrop")) {
			// Drag'n'drop node
			DragAndDropUnit dragndrop = (DragAndDropUnit) model.getUnit("OptionsDragAndDrop");
			dragndrop.addGesture("DND_FSWINDOW_DRAG", BattmanApplication.getText(this.getClass(), "DND_FSWINDOW_DRAG_TYPE"), BattmanApplication.getText(
					this.getClass(), "DND_FSWINDOW_DRAG_DESC"));
			dragndrop.addGesture("DND_VFSWINDOW_DRAG", BattmanApplication.getText(this.getClass(), "DND_VFSWINDOW_DRAG_TYPE"), BattmanApplication.getText(
					this.getClass(), "DND_VFSWINDOW_DRAG_DESC"));
			super.addUnit("OptionsDragAndDrop", dragndrop, null);
		}

		if (model.hasUnit("OptionsGUI")) {
			// GUI node
			super.addUnit("OptionsGUI", (GUIUnit) model.getUnit("OptionsGUI"), null);
		}

		// Six support categories are added, each following the pattern id plus _TYPE for the label
		// and id plus _DESC for the description; SUPPORT_LOG, for instance, gives "Log Files" and
		// "Add log files created by this application".
		if (model.hasUnit("OptionsSupport")) {
			// Support node
			SupportUnit spp = (SupportUnit) model.getUnit("OptionsSupport");
			spp.addCategory("SUPPORT_MESSAGE", BattmanApplication.getText(this.getClass(), "SUPPORT_MESSAGE_TYPE"), BattmanApplication.getText(this
					.getClass(), "SUPPORT_MESSAGE_DESC"));
			spp.addCategory("SUPPORT_ATTACHMENT", BattmanApplication.getText(this.getClass(), "SUPPORT_ATTACHMENT_TYPE"), BattmanApplication.getText(this
					.getClass(), "SUPPORT_ATTACHMENT_DESC"));
			spp.addCategory("SUPPORT_LICENSE", BattmanApplication.getText(this.getClass(), "SUPPORT_LICENSE_TYPE"), BattmanApplication.getText(this
					.getClass(), "SUPPORT_LICENSE_DESC"));
			spp.addCategory("SUPPORT_LOG", BattmanApplication.getText(this.getClass(), "SUPPORT_LOG_TYPE"), BattmanApplication.getText(this.getClass(),
					"SUPPORT_LOG_DESC"));
			spp.addCategory("SUPPORT_STATUS", BattmanApplication.getText(this.getClass(), "SUPPORT_STATUS_TYPE"), BattmanApplication.getText(this
					.getClass(), "SUPPORT_STATUS_DESC"));
			spp.addCategory("SUPPORT_SCREENSHOT", BattmanApplication.getText(this.getClass(), "SUPPORT_SCREENSHOT_TYPE"), BattmanApplication.getText(this
					.getClass(), "SUPPORT_SCREENSHOT_DESC"));
			super.addUnit("OptionsSupport", spp, null);
		}

		if (model.hasUnit("OptionsEnergy")) {
			// Energy node
			super.addUnit("OptionsEnergy", (EnergyUnit) model.getUnit("OptionsEnergy"), null);
		}

		if (model.hasUnit("OptionsPrinting")) {
			// Printing node
			super.addUnit("OptionsPrinting", (PrintingUnit) model.getUnit("OptionsPrinting"), null);
		}

	}

	/**
	 * Builds a plain CategoryUnit from two derived keys. For i18nKey "FILES" the name comes from
	 * FILES_TEXT ("Files") and the description from FILES_TITLE ("Setup file extensions for this
	 * application and more"), and the node goes under parent.
	 */
	@Override
	protected void addCategoryUnit(String id, String i18nKey, String parent) {
		// The lookup is bound to BattManOptionsDialog.class rather than getClass(), so it resolves
		// against the keys declared above even when the runtime class is a subclass.
		String name = BattmanApplication.getText(BattManOptionsDialog.class, i18nKey + "_TEXT");
		String desc = BattmanApplication.getText(BattManOptionsDialog.class, i18nKey + "_TITLE");
		super.addUnit(id, new CategoryUnit(name, desc), parent);
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so nothing is checked here and the given Throwable
		// is thrown unchanged. Because T is inferred as an unchecked type at the call site, the
		// compiler demands no throws clause from the caller.
		throw (T) thrown;
	}
}
