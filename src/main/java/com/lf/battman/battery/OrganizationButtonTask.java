/*
 * Runnable that handles one event from a DevicePanel, picking its branch by comparing the event
 * source with the panel's components. Organization and location buttons open the dataset editor
 * with the current combo key, or "-1" for a new record, then reload the matching combo on the id
 * the editor returns. The photo buttons either load a file into the panel's photoData and preview
 * or clear both. Clearing sets photoChanged only when photo bytes existed, and a flag that is
 * already true stays true. A typeCombo event rebuilds deviceDefinition and pushes its parameters
 * and value lists into the serial panel, barcode panel and text fields, honouring the panel's
 * editMode.
 */
package com.lf.battman.battery;

import com.lf.battman.device.Device;
import com.lf.battman.db.util.LocationUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.commons.core.Commons;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringUtils;
import com.lf.battman.core.BattmanApplication;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

class OrganizationButtonTask implements Runnable {

    /**
     * The event's source picks the branch in run. It is compared by identity, so only the exact
     * component instances held by owner match.
     */
    final ActionEvent e;
    final DevicePanel owner;

    OrganizationButtonTask(final DevicePanel owner, final ActionEvent e) {
        super();
        this.owner = owner;
        this.e = e;
    }

    @Override
    public void run() {

        final Object source = e.getSource();

        // This stays -1 when nothing is selected or the key is not numeric, because a failed cast,
        // getKey or parse is swallowed. The -1 is then passed as "-1" to the edit, view and copy
        // editors.
        int selectedOrganizationId = -1;
        try {
            selectedOrganizationId = Integer.parseInt(String.valueOf(((BatteryItem) owner.manufacturerCombo.getSelectedItem()).getKey()));
        } catch (final Exception ex) {
        }

        // Same fallback as the organization id: the value is -1 unless the location combo holds an
        // item whose key parses as an int.
        int selectedLocationId = -1;
        try {
            selectedLocationId = Integer.parseInt(String.valueOf(((BatteryItem) owner.locationCombo.getSelectedItem()).getKey()));
        } catch (final Exception ex) {
        }

        // editor operations: 1 = add, 2 = edit, 3 = copy, 4 = view
        if (source == owner.buttonAddOrg_I18N) { // ADD
            // ready for add element
            final Vector vec = OrganizationUtils.editOrganizationDatasets(new String[] { "-1" }, 1, null);
            // Returning here leaves the manufacturer combo as it was when the editor gives back no
            // datasets.
            if (vec == null || vec.isEmpty()) return;
            // update combo
            try {
                // The last element of the returned vector is read as the saved dataset. Its OGID
                // must parse as an int; otherwise the exception is dropped and no reload happens.
                final Properties props = (Properties) vec.elementAt(vec.size() - 1);
                final int newOrganizationId = Integer.parseInt(props.getProperty("OGID"));
                // update organizations
                owner.loadManufacturers(newOrganizationId);
            } catch (final Exception ex) {
            }
        } else if (source == owner.buttonEditOrg_I18N) { // EDIT
            // ready for edit element
            final Vector vec = OrganizationUtils.editOrganizationDatasets(new String[] { String.valueOf(selectedOrganizationId) }, 2, null);
            // Edit passes the current id, so with no selection the editor receives "-1", the same
            // key the add branch uses but with mode 2.
            if (vec == null || vec.isEmpty()) return;
            try {
                final Properties props = (Properties) vec.elementAt(vec.size() - 1);
                final int newOrganizationId = Integer.parseInt(props.getProperty("OGID"));
                // update organizations
                owner.loadManufacturers(newOrganizationId);
            } catch (final Exception ex) {
            }
        } else if (source == owner.buttonViewOrg_I18N) { // VIEW
            // ready for view element
            OrganizationUtils.editOrganizationDatasets(new String[] { String.valueOf(selectedOrganizationId) }, 4, null);
        }

        else if (source == owner.buttonCopyOrg_I18N) { // COPY
            // ready for add element
            final Vector vec = OrganizationUtils.editOrganizationDatasets(new String[] { String.valueOf(selectedOrganizationId) }, 3, null);
            // As with add, the combo reloads on the OGID from the last returned dataset rather
            // than on selectedOrganizationId.
            if (vec == null || vec.isEmpty()) return;
            // update combo
            try {
                final Properties props = (Properties) vec.elementAt(vec.size() - 1);
                final int newOrganizationId = Integer.parseInt(props.getProperty("OGID"));
                // update organizations
                owner.loadManufacturers(newOrganizationId);
            } catch (final Exception ex) {
            }
        } else if (source == owner.buttonAddLoc_I18N) { // ADD
            // ready for add element
            final Vector vec = LocationUtils.editLocationDatasets(new String[] { "-1" }, 1, null);
            // The location branches mirror the organization ones, but they use LocationUtils, read
            // the LOID key and reload through loadLocations.
            if (vec == null || vec.isEmpty()) return;
            // update combo
            try {
                final Properties props = (Properties) vec.elementAt(vec.size() - 1);
                final int newLocationId = Integer.parseInt(props.getProperty("LOID"));
                // update locations
                owner.loadLocations(newLocationId);
            } catch (final Exception ex) {
            }
        } else if (source == owner.buttonEditLoc_I18N) { // EDIT
            // ready for edit element
            final Vector vec = LocationUtils.editLocationDatasets(new String[] { String.valueOf(selectedLocationId) }, 2, null);
            if (vec == null || vec.isEmpty()) return;
            // update combo
            try {
                final Properties props = (Properties) vec.elementAt(vec.size() - 1);
                final int newLocationId = Integer.parseInt(props.getProperty("LOID"));
                // update locations
                owner.loadLocations(newLocationId);
            } catch (final Exception ex) {
            }
        } else if (source == owner.buttonViewLoc_I18N) { // VIEW
            // ready for view element
            LocationUtils.editLocationDatasets(new String[] { String.valueOf(selectedLocationId) }, 4, null);
        }

        else if (source == owner.buttonCopyLoc_I18N) { // COPY
            // ready for add element
            final Vector vec = LocationUtils.editLocationDatasets(new String[] { String.valueOf(selectedLocationId) }, 3, null);
            if (vec == null || vec.isEmpty()) return;
            // update combo
            try {
                final Properties props = (Properties) vec.elementAt(vec.size() - 1);
                final int newLocationId = Integer.parseInt(props.getProperty("LOID"));
                // update locations
                owner.loadLocations(newLocationId);
            } catch (final Exception ex) {
            }
        } else if (source == owner.buttonOpenFile_I18N) { // OPEN FILE

            // read image
            owner.progressHandler.setMessage((String) null);

            // show open dialog
            final Vector vec = BalloonTips.getFileTypes();
            // BalloonTips supplies the allowed file types as a Vector, which is copied into an
            // array of the same size for the dialog.
            final com.lf.commons.io.FileType[] types = new com.lf.commons.io.FileType[vec.size()];
            ArrayUtils.copyInto(vec, types);

            final File[] files =
                    FileSystemDialog
                            .showDefaultDialog(
                                    owner,
                                    BattmanApplication.getText(DevicePanel.class, "OPEN_DIALOG_TITLE"),
                                    Commons.getText("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"), types, true, null,
                                    0, false, null, BattmanApplication.getInstance().getSettings(),
                                    "FileDialogDevicePhoto", FileSystemDialog.SHOW_OPEN, null, null, null, null);

            // A null result skips loading; if several files come back, only files[0] is read.
            if (files != null) {
                try {
                    // photoData is assigned before setPhoto. If reading fails, the old bytes stay;
                    // if setPhoto fails, photoData already holds the new file. Both failures are
                    // only logged.
                    owner.photoData = com.lf.commons.io.FileUtils.readBytes(files[0]);
                    final ByteArrayInputStream in = new ByteArrayInputStream(owner.photoData);
                    owner.setPhoto(in, files[0].getName(), true);
                } catch (final Exception ex) {
                    BattmanApplication.logException(ex);
                }
            }

        } else if (source == owner.buttonClearPreview_I18N) { // CLEAR PREVIEW

            // clear preview
            owner.progressHandler.setMessage((String) null);

            // update flag
            owner.photoChanged = owner.photoChanged || (owner.photoData != null);

            // clear members
            owner.photoData = null;
            // The name, the bytes and the preview icon and tooltip are cleared together, so the
            // panel keeps no stale photo.
            owner.photoName = null;

            // update preview label
            owner.labelPreview_I18N.setIcon(null);
            owner.labelPreview_I18N.setToolTipText(null);

        } else if (source == owner.typeCombo) { // sync with selected device

            // get currently selected device key and instantiate device
            String selectedDeviceKey = null;
            // A missing selection leaves the key null, which createDevice receives as is.
            // noSelection below also treats a blank key as no device.
            try {
                selectedDeviceKey = String.valueOf(((BatteryItem) owner.typeCombo.getSelectedItem()).getKey());
            } catch (final Exception ex) {
            }

            // The device built here is stored on owner and read again by the parameter,
            // configurable and card steps below.
            owner.deviceDefinition = Device.createDevice(selectedDeviceKey, -1, null);

            // Parameters are chosen in this order: stored DVPARAMS for an available device in
            // modes 2, 3 or 4, then the device's own settings, then an empty Properties. This
            // means setParams below never receives null.
            Properties p = null;

            if (owner.deviceDefinition != null) {

                if (owner.deviceDefinition.isAvailable()) {

                    // use the parameters stored with the dataset if the device is available
                    if (owner.editMode == 4 || owner.editMode == 2 || owner.editMode == 3) {

                        try {
                            // storedParams is also kept on owner, and its bytes are parsed as a
                            // Properties stream.
                            owner.storedParams = owner.connector.getBytes(owner.resultSet, "DVPARAMS");
                            if (owner.storedParams != null) {
                                final ByteArrayInputStream in = new ByteArrayInputStream(owner.storedParams);
                                final Properties params = new Properties();
                                params.load(in);
                                in.close();
                                // A stored set with no keys is ignored, so the device's own
                                // settings are used instead.
                                if (!params.isEmpty()) p = params;
                            }
                        } catch (final Exception ex) {
                            BattmanApplication.logException(ex);
                        }
                    }

                }

                // This is also reached when the device is unavailable. Such devices get
                // getSettings' result, or empty properties if that is null.
                if (p == null) {
                    p = owner.deviceDefinition.getSettings();
                }

            }

            if (p == null) {
                p = new Properties();
            }

            // mode 4 is the read-only view
            owner.serialPanel.setParams(p);
            // Editing is allowed only for an available device outside the read-only view.
            owner.serialPanel.setConfigurable(owner.deviceDefinition != null && owner.deviceDefinition.isAvailable() && owner.editMode != 4);

            final String selectedDeviceTypeKey = owner.deviceDefinition != null ? owner.deviceDefinition.getKindKey() : null;

            // The device kind picks the settings card. Barcode scanners and chargers each have
            // their own card; any other kind, or no device, shows "empty".
            if (selectedDeviceTypeKey != null && selectedDeviceTypeKey.equals("BARCODE_SCANNER")) {
                ((CardLayout) owner.settingsPanel.getLayout()).show(owner.settingsPanel, "barcodescanner");
                // Only the barcode card receives p; the serial panel already got it above.
                owner.barcodePanel.setParams(p);
            } else if (selectedDeviceTypeKey != null && selectedDeviceTypeKey.equals("CHARGER")) {
                ((CardLayout) owner.settingsPanel.getLayout()).show(owner.settingsPanel, "charger");
            } else {
                ((CardLayout) owner.settingsPanel.getLayout()).show(owner.settingsPanel, "empty");
            }

            owner.barcodePanel.setReadOnly(owner.editMode == 4);
            owner.barcodePanel.updateComps();

            // A blank key such as "  " counts as no selection, the same as null.
            final boolean noSelection = selectedDeviceKey == null || selectedDeviceKey.trim().isEmpty();

            if (noSelection) {
                owner.textFieldDVBAYS_I18N.setText(null);
                owner.textFieldDVPROGRAMS_I18N.setText(null);
                owner.textFieldDVSTATUS_I18N.setText(null);
            } else {
                // Each list is joined with single spaces, so programs {"A", "B"} become "A B" in
                // textFieldDVBAYS_I18N. Modes go to the programs field and channels to the status
                // field.
                final String[] programs = Device.getPrograms(selectedDeviceKey);
                owner.textFieldDVBAYS_I18N.setText(StringUtils.join(programs, " "));
                final String[] modes = Device.getModes(selectedDeviceKey);
                owner.textFieldDVPROGRAMS_I18N.setText(StringUtils.join(modes, " "));
                final String[] channels = Device.getChannels(selectedDeviceKey);
                owner.textFieldDVSTATUS_I18N.setText(StringUtils.join(channels, " "));
            }

            // The three fields are editable only when no device is selected and the panel is not
            // in view mode, so device-derived values cannot be typed over.
            owner.textFieldDVBAYS_I18N.setEnabled(noSelection && owner.editMode != 4);
            owner.textFieldDVPROGRAMS_I18N.setEnabled(noSelection && owner.editMode != 4);
            owner.textFieldDVSTATUS_I18N.setEnabled(noSelection && owner.editMode != 4);

        }
    }

}
