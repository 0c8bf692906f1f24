/*
 * Builds a wizard page that lists the serial ports and USB devices found on the machine, plus a
 * final custom-device entry, as mutually exclusive radio buttons. When the page is first shown
 * after pageAdded, rescanPorts clears the list and fills it again inside a BackgroundWorker. Each
 * item's action command is its port name, USB path or CUSTOM_DEVICE. getSelectedPort returns that
 * command for the selected item. The group, items and panelMain hold the state shared by the add
 * methods and the scan, and the wizard's Next and Finish buttons follow the current selection. The
 * state of the filter checkbox is persisted through configureUnit and storeUnit.
 */
package com.lf.battman.wizard.device;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.DeviceBase;
import com.lf.battman.device.DeviceDescriptorUtils;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.gui.DelayedFocus;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.usb.UsbDevice;

import lombok.SneakyThrows;

/**
 * Wizard page which allows the user to select a free serial port or USB device to configure
 */
public class PortChooserPage extends javax.swing.JPanel implements com.lf.commons.unit.ConfigurableUnit, com.lf.commons.wizard.WizardPage {

  /**
   * Action command and name of the radio button added at the end of every successful scan, so
   * getSelectedPort returns this value when the custom entry is chosen.
   */
  public static final String CUSTOM_DEVICE = "CUSTOM_DEVICE";

  /**
   * Resource URL of the page icon, used by getIcon as its key into the ResourceCache.
   */
  protected static final java.net.URL IMAGE = PortChooserPage.class.getResource("/com/lf/battman/resource/plug_16.png");

  /**
   * Makes the radio buttons mutually exclusive. Its selection drives the Next and Finish buttons
   * and getSelectedPort.
   */
  protected final javax.swing.ButtonGroup /* @Nonnull */ group = new javax.swing.ButtonGroup();

  /**
   * Holds the JRadioButton of each row in the order the rows were added. Its size sets the row
   * count of panelMain's grid, and its first element receives focus.
   */
  protected final java.util.Vector /* @Nonnull */ items = new java.util.Vector(0);

  /**
   * Vertical spacing in pixels between the rows of panelMain. It is applied whenever the grid
   * layout is rebuilt.
   */
  protected int verticalGap = 3;

  /**
   * Set by pageAdded. While it is null, updateDialogButtons and rescanPorts do nothing.
   */
  protected com.lf.commons.wizard.WizardDialog wizard = null;

  /**
   * Optional follow-up page. When it is null, Finish can be enabled instead of only Next.
   */
  protected com.lf.commons.wizard.WizardPage nextPage = null;

  /**
   * Holds the running scan worker. The scan itself and reset set it back to null.
   */
  protected com.lf.commons.gui.BackgroundWorker worker = null;

  /**
   * Set to true when a scan ends, whether it succeeded or not. While it stays true, pageIsShowing
   * does not scan again until reset clears it.
   */
  protected boolean initialized = false;

  /**
   * Receives actions from the rescan button, the filter checkbox, every radio button and the
   * hyperlinks. It is only created outside design time.
   */
  protected PortChooserController controller = null;

  /**
   * Constructor.
   */
  @Translations(entries = {@I18nEntryAnnotation(key = "TITLE", text = "Please choose the serial port or device to configure"),
      @I18nEntryAnnotation(key = "OVERVIEW_TEXT", text = "Choose port/device"), @I18nEntryAnnotation(key = "SCANNING", text = "Scanning for serial ports..."),
      @I18nEntryAnnotation(key = "SCANNING_USB", text = "Scanning for serial ports and USB devices..."),
      @I18nEntryAnnotation(key = "SCAN_SUCCESS", text = "Found totally %ports% serial port(s)"),
      @I18nEntryAnnotation(key = "SCAN_SUCCESS_USB", text = "Found totally %ports% serial port(s) and %devs% device(s)"),
      @I18nEntryAnnotation(key = "SCAN_ERROR", text = "Error: serial ports could not be scanned"),
      @I18nEntryAnnotation(key = "SCAN_ERROR_USB", text = "Error: serial ports/USB could not be scanned"),
      @I18nEntryAnnotation(key = "TIP_WINDOW", text = "A device window already exists, please configure the port or device from within this window"),
      @I18nEntryAnnotation(key = "ITEM_CUSTOM", text = "Custom device without serial port/USB like power switch"),
      @I18nEntryAnnotation(key = "USB_UNKNOWN", text = "Unknown Device"),
      @I18nEntryAnnotation(key = "TOOLTIP_CP210X_UART_BRIDGE", text = "<html>This USB device requires a Windows driver before it can be used.<br>Please click this link to download the Windows driver now.<br>The installation on your system requires admin rights.</html>"),
      @I18nEntryAnnotation(key = "LINK_CP210X_UART_BRIDGE", text = "Download Windows driver"),
      @I18nEntryAnnotation(key = "TOOLTIP_LINUX_DEV", text = "<html>This device requires full access rights for user %user%.<br>If it belongs to group <code>dialout</code>, please do the following (Ubuntu):<br><br>1. Add user to group: <code>usermod -a -G dialout %user%</code><br>2. Log off, then log into the system again</html>"),
      @I18nEntryAnnotation(key = "LINK_LINUX_DEV", text = "Requires read/write access for user %user%")})
  public PortChooserPage() {
    // The constructor builds the components first, because the listener registration below needs
    // buttonRescan_I18N and checkBoxFilter_I18N to exist.
    super();

    initComponents();

    // In a GUI designer the method returns here, so no controller is created and no listeners are
    // registered.
    if (java.beans.Beans.isDesignTime()) {
      return;
    }

    // Count texts
    com.lf.battman.core.BattmanApplication.countTexts(this, PortChooserPage.class);

    // Create controller
    controller = new PortChooserController();
    // The controller gets this page as its parent before any component can fire an action at it.
    controller.setParent(this);
    buttonRescan_I18N.addActionListener(controller);
    checkBoxFilter_I18N.addActionListener(controller);
  }

  /**
   * Takes every collected radio button out of the button group and then empties the item list, so
   * the group keeps no references to the rows.
   */
  @Override
  @SneakyThrows
  protected void finalize() {
    // Base implementation
    super.finalize();

    // Remove buttons from group
    if (group != null) {
      for (java.util.Iterator it = items.iterator(); it.hasNext(); ) {
        group.remove((javax.swing.JRadioButton) it.next());
      }
    }

    // Remove items
    if (items != null) {
      items.removeAllElements();
    }
  }

  /**
   * Return the (short) title of this page
   */
  public String getTitle() {
    // Looks up the translated text declared under the TITLE key in the constructor's Translations
    // annotation.
    return com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "TITLE");
  }

  /**
   * Return the overview text of this page
   */
  public String getOverviewText() {
    return com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "OVERVIEW_TEXT");
  }

  /**
   * Return the icon of this page
   */
  public javax.swing.ImageIcon getIcon() {
    // The cache is asked with the icon URL's string form, and the result is cast to ImageIcon.
    return (javax.swing.ImageIcon) com.lf.commons.gui.ResourceCache.getInstance().request(IMAGE.toString());
  }

  /**
   * Return the component associated with this page
   */
  public Component getComponent() {
    return this;
  }

  /**
   * Called when page is added to the wizard. It might not be showing yet.
   */
  public void pageAdded(com.lf.commons.wizard.WizardDialog wizard) {
    // Stores the dialog, which enables both scanning and button updates from then on.
    this.wizard = wizard;
  }

  /**
   * Called when this page becomes the shown page in the dialog.
   */
  public void pageBecomesShown() {
    // Recomputes Next and Finish from the current selection each time the page is shown.
    updateDialogButtons();
  }

  /**
   * Next is enabled as soon as any radio button is selected. Finish is also enabled only when
   * there is no next page. For example, with a selection and nextPage null, both buttons are
   * enabled.
   */
  protected void updateDialogButtons() {
    if (wizard == null) {
      return;
    }

    ButtonModel bm = group.getSelection();
    wizard.setEnabledNext(bm != null);
    wizard.setEnabledFinish(nextPage == null && bm != null);

    if (!items.isEmpty()) {
      // Focus goes to the first row's radio button through DelayedFocus, even if that button is
      // disabled.
      new DelayedFocus((javax.swing.JComponent) items.elementAt(0));
    }
  }


  /**
   * Called when this page stops being the shown page in the dialog.
   */
  public void pageBecomesHidden() {
    // nothing
  }

  /**
   * Called when the page is showing; scans the ports on first use.
   */
  public void pageIsShowing() {
    if (!initialized) {
      // The scan runs only on the first showing, or on the first showing after reset.
      rescanPorts();
    }
  }

  /**
   * Called when this page is hiding.
   */
  public void pageIsHiding() {
    // nothing
  }

  /**
   * Return the page that must be shown next, or null.
   */
  public com.lf.commons.wizard.WizardPage getNextPage() {
    return nextPage;
  }

  /**
   * Return all possible pages that this page might cause to be shown, or null if there is no next page.
   */
  public com.lf.commons.wizard.WizardPage[] getPossibleNextPages() {
    // Returns a one-element array when a next page is set, and null otherwise.
    return nextPage != null ? new com.lf.commons.wizard.WizardPage[]{nextPage} : null;
  }

  public com.lf.commons.config.Configuration getConfiguration() {
    // Returns a new Configuration each time. The persisted state is handled by configureUnit and
    // storeUnit.
    return new com.lf.commons.config.Configuration();
  }

  public void configureUnit(
    final String name,
    final com.lf.commons.config.Configuration config) {
    // Restores the filter checkbox from the stored setting under the key "checkBoxFilter". Until
    // then, the checkbox keeps its selected default.
    com.lf.commons.unit.ConfigurationBinder.configure(name, config, checkBoxFilter_I18N, "checkBoxFilter");
  }

  public void storeUnit(
    final String name,
    final com.lf.commons.config.Configuration config) {
    // Saves the filter checkbox state under the same key that configureUnit reads.
    com.lf.commons.unit.ConfigurationBinder.store(name, config, checkBoxFilter_I18N, "checkBoxFilter");
  }

  public void unitRegistered(
    final com.lf.commons.unit.UnitRegistry registry,
    final String unitName) { }

  public void unitUnregistered(
    final com.lf.commons.unit.UnitRegistry registry,
    final String unitName) { }


  /**
   * Set the next page that will be returned by getNextPage
   */
  public void setNextPage(com.lf.commons.wizard.WizardPage page) {
    nextPage = page;
  }

  /**
   * Reset the page so that the ports are scanned again when it is shown.
   */
  public void reset() {
    // Clearing the flag makes the next pageIsShowing start a fresh scan.
    worker = null;
    initialized = false;
  }

  public void setVerticalGap(int value) {
    verticalGap = value;
    // Rebuilds the grid with one row per existing item so that the new gap takes effect. With zero
    // items, the rows value 0 lets GridLayout size the rows freely in its single column.
    panelMain.setLayout(new java.awt.GridLayout(items.size(), 1, 0, verticalGap));
  }

  /**
   * Appends one row for a serial port or for the custom entry. The row holds a radio button, an
   * info icon when the port scanner knows the port, and an optional hyperlink.
   */
  protected void addSerialPortItem(String port, String label, boolean enableItem, LinkButton htyperLink) {
    // The grid is grown by one row before the panel is added. For example, with 2 items the layout
    // becomes GridLayout(3, 1, 0, verticalGap).
    panelMain.setLayout(new java.awt.GridLayout(items.size()+1, 1, 0, verticalGap));

    javax.swing.JPanel pnl = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

    javax.swing.JRadioButton rb = new javax.swing.JRadioButton(label);
    // A disabled row means the port already has a device window. The tooltip explains that the
    // port must be configured from that window.
    rb.setEnabled(enableItem);
    if (!rb.isEnabled()) {
      rb.setToolTipText(com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "TIP_WINDOW"));
    }
    // The action command and the name are both the port string. getSelectedPort returns this
    // value.
    rb.setActionCommand(port);
    rb.addActionListener(controller);
    rb.setName(port);
    pnl.add(rb);

    com.lf.battman.device.PortScanner scanner = com.lf.battman.device.PortScanner.getInstance();
    // Only ports that the scanner can resolve get the info icon, whose tooltip carries the
    // scanner's port details. The custom entry normally finds none.
    com.fazecast.jSerialComm.SerialPort serialPort = scanner.findPort(port);
    if (serialPort != null) {
      javax.swing.JLabel lblIcon = new javax.swing.JLabel();
      lblIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/about_16.png")));
      lblIcon.setToolTipText(scanner.getPortInfo(serialPort));
      pnl.add(lblIcon);
    }

    if (htyperLink != null) {
      pnl.add(htyperLink);
    }

    // The button is added to the group, the panel and items together, so that all three stay
    // aligned row for row.
    group.add(rb);
    panelMain.add(pnl);
    items.addElement(rb);
  }

  /**
   * Works like addSerialPortItem but for a USB device path. It returns the info icon label, or
   * null when DeviceDescriptorUtils cannot find the device.
   */
  protected JLabel addUSBDeviceItem(String path, String label, boolean enableItem, LinkButton htyperLink) {

    JLabel lblIcon = null;

    panelMain.setLayout(new java.awt.GridLayout(items.size()+1, 1, 0, verticalGap));
    javax.swing.JPanel pnl = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

    javax.swing.JRadioButton rb = new javax.swing.JRadioButton(label);
    rb.setEnabled(enableItem);
    if (!rb.isEnabled()) {
      rb.setToolTipText(com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "TIP_WINDOW"));
    }
    rb.setActionCommand(path);
    rb.addActionListener(controller);
    rb.setName(path);
    pnl.add(rb);

    DeviceDescriptorUtils scanner = DeviceDescriptorUtils.getInstance();
    // The device is looked up again by path so that the icon tooltip can show the device
    // information.
    UsbDevice usbDevice = scanner.findDevice(path);
    if (usbDevice != null) {
      lblIcon = new JLabel();
      lblIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/about_16.png")));
      lblIcon.setToolTipText(scanner.getDeviceInfo(usbDevice));
      pnl.add(lblIcon);
    }

    if (htyperLink != null) {
      pnl.add(htyperLink);
    }

    group.add(rb);
    panelMain.add(pnl);
    items.addElement(rb);

    return lblIcon;
  }

  /**
   * Replaces all rows with a fresh scan of serial ports and, when USB support is on, of USB
   * devices. It does nothing until pageAdded has supplied the wizard.
   */
  protected void rescanPorts() {
    // The scan is done inside a BackgroundWorker
    if (wizard == null) {
      return;
    }

    this.worker = com.lf.commons.gui.BackgroundWorker.createWorker(1, null, () -> {

      com.lf.commons.gui.StatusBar statusBar = null;
      List portList = null;
      List usbDeviceList = null;
      boolean success = false;

      final MainWindow mw = com.lf.battman.core.BattmanApplication.getInstance().getMainWindow();

      DeviceDescriptorUtils scanner = DeviceDescriptorUtils.getInstance();
      // This flag is read once per scan and chooses the USB branch and the wording of all status
      // texts.
      boolean isUSBEnables = scanner.isUsbEnabled();

      try {

        // Remove items
        panelMain.removeAll();
        // The old rows, selection and item list are dropped first, so that a rescan never shows
        // duplicate entries.
        group.clearSelection();
        items.removeAllElements();

        // Put wizard into busy/progress state
        statusBar = wizard.getStatusBar();
        // Rescan, Next and Finish stay disabled until the finally block re-enables them, which
        // stops the user from starting a second scan or moving on mid-scan.
        buttonRescan_I18N.setEnabled(false);
        wizard.setEnabledNext(false);
        wizard.setEnabledFinish(false);
        if (statusBar != null) {
          statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
          if (isUSBEnables) {
            statusBar.setStatusText(com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "SCANNING_USB"), com.lf.commons.gui.status.StatusLevel.PROGRESS);
          } else {
            statusBar.setStatusText(com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "SCANNING"), com.lf.commons.gui.status.StatusLevel.PROGRESS);
          }
        }

        // Scan for port names and append them to the list
        com.lf.battman.device.PortScanner scanner_serial = com.lf.battman.device.PortScanner.getInstance();
        // The ports are scanned before their names are read, so that getPortNames reflects the
        // current hardware.
        scanner_serial.scanPorts();
        portList = scanner_serial.getPortNames();
        portList.forEach((Consumer<String>) portName -> {
          // A port that already has an open SerialPortWindow gets a disabled row labelled with
          // that window's device name. For example, port "COM3" with device "Charger" gives "COM3
          // [Charger]".
          com.lf.battman.docking.io.SerialPortWindow spw = com.lf.battman.docking.io.SerialPortWindow.findWindow(mw.getDockingManager(), portName, false);
          String name = (spw != null ? spw.getDeviceName() : null);
          boolean item_enabled = (spw == null);
          String portDescription = portName + (name != null ? "  [" + name + "]" : "");
          LinkButton imageLink = null;
          // On Linux, a port whose device path is not read-writable for the current user gets a
          // link that explains the required access rights.
          if (ArrayUtils.isLinux()
            && !com.lf.commons.io.FileUtils.isReadWritable(portName)) {
            imageLink = createHyperlinkForLinuxDev();
          }
          addSerialPortItem(portName, portDescription, item_enabled, imageLink);
        });
        if (isUSBEnables) {
          // Devices are scanned before their paths are read.
          scanner.scanDevices();
          usbDeviceList = scanner.getDevicePaths();

          usbDeviceList.forEach((Consumer<String>) path -> {
            String name = null;
            boolean is_uart_bridge = false;
            // An open USBDeviceWindow for the path marks the device as in use. Its device name is
            // appended to the label later.
            com.lf.battman.docking.io.USBDeviceWindow spw = com.lf.battman.docking.io.USBDeviceWindow.findWindow(mw.getDockingManager(), path, false);
            if (spw != null) {
              name = spw.getDeviceName();
            }

            String comDeviceDescription = null;
            boolean available = false;
            boolean is_supported = false;
            UsbDevice usbDevice = scanner.findDevice(path);
            if (usbDevice != null) {

              // A device that DeviceBase recognizes is shown in blue and counts as both available
              // and supported, which is the only case that can produce an enabled row.
              DeviceBase device = DeviceBase.forUsbDevice(usbDevice);
              if (device != null) {
                comDeviceDescription = "<font color=\"blue\">" + device.getDisplayName() + "</font>";
                available = true;
                is_supported = true;
              }
              // When the device is unrecognized but has a product name, a CP210x UART bridge on
              // Windows is shown in blue and counts as available but not supported. Any other
              // named device is gray and unavailable.
              if (comDeviceDescription == null && scanner.getProductName(usbDevice)!=null) {
                is_uart_bridge ="CP210x UART Bridge".equals(scanner.getProductName(usbDevice));
                if (ArrayUtils.isWindows() && is_uart_bridge) {
                  comDeviceDescription = "<font color=\"blue\">"+scanner.getProductName(usbDevice)+"</font>";
                  available = true;
                } else {
                  comDeviceDescription = "<font color=\"gray\">"+scanner.getProductName(usbDevice)+"</font>";
                }
              }
            }

            // Only show available devices if the filter is active
            if (checkBoxFilter_I18N.isSelected() && !available) {
              // With the filter on, unavailable devices get no row. A CP210x bridge on Windows
              // still passes the filter, as a disabled row with a driver link.
              return;
            }
            // Devices without a recognized type or a product name are labelled with the translated
            // USB_UNKNOWN text in gray.
            if (comDeviceDescription==null) {
              comDeviceDescription = "<font color=\"gray\">"
                + com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "USB_UNKNOWN") + "</font>";
            }
            // The row is enabled only if no window is open for the device and DeviceBase
            // recognized it.
            boolean item_enabled = (spw == null && is_supported);
            // The label is HTML so that the font colours render. An example is "<html>USB <font
            // color="blue">Name</font>  [Window]</html>".
            String finalLabel = "<html>"+"USB "
              + comDeviceDescription + (name != null ? "  [" + name + "]" : "")
              + "</html>";

            LinkButton finalHtyperLink = null;
            // Only CP210x bridges on Windows get the driver-download link.
            if (ArrayUtils.isWindows() && is_uart_bridge) {
              finalHtyperLink = createHyperlinkForCP210xUARTBridge();
            }

            addUSBDeviceItem(path, finalLabel, item_enabled, finalHtyperLink);
          });

        }

        // Also add option for custom device
        addSerialPortItem(CUSTOM_DEVICE, com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "ITEM_CUSTOM"), true/* enableItem */, null);

        // Success is recorded only after the custom entry has been added. Any throwable before
        // this point is logged and reported as a scan error.
        success = true;
      } catch (Throwable t) {
        com.lf.battman.core.BattmanApplication.logException(t);
      } finally {
        // After a successful scan, the custom entry guarantees at least one item, so the radio
        // button card is shown. The "label" card with the no-devices text appears only when the
        // scan failed before any row was added.
        if (!items.isEmpty()) {
          ((java.awt.CardLayout) panelSurrounder.getLayout()).show(panelSurrounder, "boxes");
        } else {
          ((java.awt.CardLayout) panelSurrounder.getLayout()).show(panelSurrounder, "label");
        }

        // Release worker
        worker = null;
        // Mark as initialized
        initialized = true;

        // Put wizard to normal state
        if (statusBar != null) {
          // Everything disabled at the start is restored here, whatever the outcome.
          // updateDialogButtons then keeps Next disabled until the user selects a row, because the
          // selection was cleared.
          statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
        }
        buttonRescan_I18N.setEnabled(true);
        updateDialogButtons();
        if (statusBar != null) {
          // Show result on status bar
          if (success) {
            if (isUSBEnables) {
              // The device count is the size of the full scanned path list, including devices the
              // filter hid. For example, 2 ports and 5 devices with 3 filtered out report 5
              // devices while 2 USB rows are shown.
              statusBar.showStatusText(com.lf.battman.core.BattmanApplication.getTextReplaced(PortChooserPage.class, "SCAN_SUCCESS_USB", new String[]{"(%ports%)", "(%devs%)"}, new String[]{String.valueOf(portList.size()), String.valueOf(usbDeviceList.size())}), com.lf.commons.gui.status.StatusLevel.SUCCESS, 15000);
            } else {
              statusBar.showStatusText(com.lf.battman.core.BattmanApplication.getTextReplaced(PortChooserPage.class, "SCAN_SUCCESS", new String[]{"(%ports%)"}, new String[]{String.valueOf(portList.size())}), com.lf.commons.gui.status.StatusLevel.SUCCESS, 15000);
            }
          } else {
            if (isUSBEnables) {
              // Error messages are shown for twice as long as the success messages.
              statusBar.showStatusText(com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "SCAN_ERROR_USB"), com.lf.commons.gui.status.StatusLevel.ERROR, 30000);
            } else {
              statusBar.showStatusText(com.lf.battman.core.BattmanApplication.getText(PortChooserPage.class, "SCAN_ERROR"), com.lf.commons.gui.status.StatusLevel.ERROR, 30000);
            }
          }
        }
        // Clear the port name list
        if (portList != null) {
          // The port name list is emptied only after its size has been reported.
          portList.clear();
        }
      }
    }, null);
    worker.start();
  }

  public String getSelectedPort() {
    // Returns the action command of the selected button, which is a port name, a USB path or
    // CUSTOM_DEVICE. It returns null when nothing is selected.
    ButtonModel ngbm = group.getSelection();
    return (ngbm != null ? ngbm.getActionCommand() : null);
  }

  /**
   * Builds the driver-download link for CP210x rows. Auto-open is off, and the action command
   * "CP210xUARTBridge" lets the controller handle the click.
   */
  private LinkButton createHyperlinkForCP210xUARTBridge() {
    LinkButton finalHtyperLink = new LinkButton();
    finalHtyperLink.setText(BattmanApplication.getText(PortChooserPage.class, "LINK_CP210X_UART_BRIDGE"));
    finalHtyperLink.setToolTipText(BattmanApplication.getText(PortChooserPage.class, "TOOLTIP_CP210X_UART_BRIDGE"));
    finalHtyperLink.setUnderlined(true);
    finalHtyperLink.setAutoOpen(false);
    finalHtyperLink.setVerticalAlignment(JLabel.BOTTOM);
    finalHtyperLink.setActionCommand("CP210xUARTBridge");
    try {
      // Any exception from building or setting this URI is ignored, so the link is still created.
      finalHtyperLink.setURI(new VFSURI("dummy://test"));
    } catch (Exception ignored) {
    }
    finalHtyperLink.addActionListener(controller);
    return finalHtyperLink;
  }

  /**
   * Builds the access-rights link for Linux ports that are not read-writable. The current user
   * name is put into both the link text and the tooltip.
   */
  private LinkButton createHyperlinkForLinuxDev() {
    LinkButton finalHtyperLink = new LinkButton();
    finalHtyperLink.setText(BattmanApplication.getTextReplaced(PortChooserPage.class, "LINK_LINUX_DEV", new String[]{"(%user%)"}, new String[]{ArrayUtils.getUserName()}));
    finalHtyperLink.setToolTipText(BattmanApplication.getTextReplaced(PortChooserPage.class, "TOOLTIP_LINUX_DEV", new String[]{"(%user%)"}, new String[]{ArrayUtils.getUserName()}));
    finalHtyperLink.setUnderlined(true);
    finalHtyperLink.setAutoOpen(false);
    finalHtyperLink.setVerticalAlignment(JLabel.BOTTOM);
    // The controller tells this link apart from the CP210x link by the "LinuxDev" action command.
    finalHtyperLink.setActionCommand("LinuxDev");
    try {
      finalHtyperLink.setURI(new VFSURI("dummy://test"));
    } catch (Exception ignored) {
    }
    finalHtyperLink.addActionListener(controller);
    return finalHtyperLink;
  }

  // <editor-fold desc="GUI">
  // Components used in frame
  protected javax.swing.JPanel panelSurrounder;
  protected javax.swing.JPanel panelBoxes;
  protected javax.swing.JPanel panelMain;
  protected javax.swing.JLabel labelNone_I18N;
  protected javax.swing.JButton buttonRescan_I18N;
  protected JCheckBox checkBoxFilter_I18N;
  protected javax.swing.JPanel panelHint;
  protected javax.swing.JLabel labelIcon;
  protected javax.swing.JTextPane textPaneHint_I18N;

  /**
   * Lays out three stacked rows: the scrollable device list fills the space, then the filter and
   * rescan controls, then the white hint panel, each at preferred height.
   */
  private void initComponents() {
    JScrollPane scrollPane = new JScrollPane();
    panelSurrounder = new JPanel();
    panelBoxes = new JPanel();
    panelMain = new JPanel();
    labelNone_I18N = new JLabel();
    JPanel panelButtons = new JPanel();
    buttonRescan_I18N = new JButton();
    checkBoxFilter_I18N = new JCheckBox();
    panelHint = new JPanel();
    labelIcon = new JLabel();
    textPaneHint_I18N = new JTextPane();

    //======== this ========
    setBorder(null);
    setName("this");
    setLayout(new TableLayout(new double[][] {
      {TableLayout.FILL},
      {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

    //======== scrollPane ========
    {
      scrollPane.setViewportBorder(null);
      scrollPane.setBorder(null);
      scrollPane.setName("scrollPane");

      //======== panelSurrounder ========
      {
        panelSurrounder.setBorder(new EmptyBorder(20, 35, 10, 35));
        panelSurrounder.setName("panelSurrounder");
        // The CardLayout holds two cards, "boxes" for the radio rows and "label" for the
        // no-devices text. rescanPorts switches between them.
        panelSurrounder.setLayout(new CardLayout());

        //======== panelBoxes ========
        {
          panelBoxes.setName("panelBoxes");
          panelBoxes.setLayout(new BorderLayout());

          //======== panelMain ========
          {
            panelMain.setBorder(null);
            panelMain.setName("panelMain");
            // This ten-row grid is only the initial layout. The add methods replace it with one
            // row per item.
            panelMain.setLayout(new GridLayout(10, 1, 0, 3));
          }
          // Placing panelMain at NORTH keeps each row at its preferred height instead of
          // stretching the rows over the visible area.
          panelBoxes.add(panelMain, BorderLayout.NORTH);
        }
        panelSurrounder.add(panelBoxes, "boxes");

        //---- labelNone_I18N ----
        labelNone_I18N.setText("<html><b>&lt;No serial ports or USB devices&gt;</b></html>");
        labelNone_I18N.setVerticalAlignment(SwingConstants.TOP);
        labelNone_I18N.setToolTipText("Sorry, not a single serial port or USB device could be found on this computer. Consider attaching a supported USB serial port.");
        labelNone_I18N.setName("labelNone_I18N");
        panelSurrounder.add(labelNone_I18N, "label");
      }
      scrollPane.setViewportView(panelSurrounder);
    }
    add(scrollPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    //======== panelButtons ========
    {
      panelButtons.setBorder(new EmptyBorder(0, 15, 10, 15));
      panelButtons.setName("panelButtons");
      panelButtons.setLayout(new BorderLayout());

      //---- buttonRescan_I18N ----
      buttonRescan_I18N.setText("Rescan");
      buttonRescan_I18N.setToolTipText("Click here to refresh the list of serial ports and devices");
      buttonRescan_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/refresh_16.png")));
      buttonRescan_I18N.setName("buttonRescan_I18N");
      panelButtons.add(buttonRescan_I18N, BorderLayout.EAST);

      //---- checkBoxFilter_I18N ----
      checkBoxFilter_I18N.setText("Show only supported devices");
      // The filter is on by default, so unsupported USB devices stay hidden unless a stored
      // setting turns the filter off.
      checkBoxFilter_I18N.setSelected(true);
      // The controller receives the "Filter" action command when the checkbox is toggled.
      checkBoxFilter_I18N.setActionCommand("Filter");
      checkBoxFilter_I18N.setVerticalAlignment(SwingConstants.BOTTOM);
      checkBoxFilter_I18N.setName("checkBoxFilter_I18N");
      panelButtons.add(checkBoxFilter_I18N, BorderLayout.WEST);
    }
    add(panelButtons, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    //======== panelHint ========
    {
      panelHint.setBackground(Color.white);
      panelHint.setBorder(new MatteBorder(1, 0, 0, 0, Color.gray));
      panelHint.setName("panelHint");
      // The columns are a 5-pixel margin, the icon, a 15-pixel gap and the text filling the rest.
      // The rows are a 5-pixel margin and a 70-pixel text area.
      panelHint.setLayout(new TableLayout(new double[][] {
        {5, TableLayout.PREFERRED, 15, TableLayout.FILL},
        {5, 70}}));

      //---- labelIcon ----
      labelIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/about_32.png")));
      labelIcon.setVerticalAlignment(SwingConstants.TOP);
      labelIcon.setBorder(new EmptyBorder(5, 0, 0, 0));
      labelIcon.setName("labelIcon");
      panelHint.add(labelIcon, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

      //---- textPaneHint_I18N ----
      textPaneHint_I18N.setText("The list contains the serial ports and devices found on your computer."
          + " Click the \"Rescan\" button to refresh this list e.g. if USB ports have been attached lately."
          + " Please choose a free port or device and continue with \"Next\". If a device window already exists then it cannot be configured here."
          + " Recognized USB devices are highlighted, only supported USB devices are usable."
      );
      // The hint is read-only text.
      textPaneHint_I18N.setEditable(false);
      textPaneHint_I18N.setName("textPaneHint_I18N");
      panelHint.add(textPaneHint_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }
    add(panelHint, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
  }
  // </editor-fold>

}
