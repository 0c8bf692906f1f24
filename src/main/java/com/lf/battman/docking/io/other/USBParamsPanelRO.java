/*
 * Shows a USB connection's details as read-only text. setParams reads version, vendor, product and
 * release entries from a Properties object and writes them into value labels next to bold
 * captions, stacked in a single column. The speed text is derived from the version through
 * Device.getUsbSpeedLabel, and vendor and product fall back from a name to an id when the name is
 * missing or empty. The constructor calls initComponents once to build the nested panels, and
 * setShowBorder toggles the titled border whose presence getShowBorder reports.
 */
package com.lf.battman.docking.io.other;

import com.lf.battman.device.Device;
import com.lf.battman.core.BattmanApplication;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;

import java.awt.Component;
import java.beans.Beans;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Read-Only panel for USB connection properties
 * 
 */
public class USBParamsPanelRO extends javax.swing.JPanel {

    /** Creates new form USBParamsPanelRO */
    @Translations( {
            // The key BORDER_TITLE must match the lookup in setShowBorder; the value "USB
            // Settings" is also the literal title initComponents sets.
            @I18nEntryAnnotation(key = "BORDER_TITLE", value = "USB Settings")
    })
    public USBParamsPanelRO() {
        // Must come before setShowBorder, which uses panelBaseProps_I18N and is only assigned
        // inside initComponents.
        initComponents();

        // Under a GUI builder the constructor stops here, leaving the hard-coded English border
        // from initComponents in place.
        if (Beans.isDesignTime()) {
            return;
        }

        BattmanApplication.countTexts(this, USBParamsPanelRO.class);

        // Show titled border
        setShowBorder(true);
    }

    /**
     * Needs a non-null src, or the first getProperty throws NullPointerException. Missing version,
     * speed or release information shows as empty text. Vendor and product can still end up with
     * null text when neither the name nor the id is present.
     */
    public void setParams(Properties src) {

        // Set labels for the params
        String sVersion = src.getProperty("USB_VERSION");
        // Speed stays null when USB_VERSION is absent, so Device.getUsbSpeedLabel is only ever
        // called with a non-null version.
        String sSpeed = null;
        if (sVersion != null) {
            sSpeed = Device.getUsbSpeedLabel(sVersion);
        }
        // For example, USB_VERSION "2.0" gives "USB 2.0", and with no version the label reads just
        // "USB".
        labelInterface.setText("USB" + (sVersion != null ? " " + sVersion : ""));
        labelInterface.setToolTipText(labelInterface.getText());

        // A null speed, whether from a missing version or returned by the helper, is shown as
        // empty text rather than null.
        labelSpeed.setText(sSpeed != null ? sSpeed : "");
        labelSpeed.setToolTipText(labelSpeed.getText());

        String sVendorId = src.getProperty("USB_VENDOR_ID");
        String sVendor = src.getProperty("USB_VENDOR");
        String sProductId = src.getProperty("USB_PRODUCT_ID");
        String sProduct = src.getProperty("USB_PRODUCT");
        // The vendor name is used only when it is present and non-empty; otherwise the id is
        // shown. For example, a name of "" with an id of "0x1234" displays "0x1234". If both are
        // missing, the text is null and setToolTipText(null) leaves the label without a tooltip.
        labelVendor.setText(sVendor != null && !sVendor.isEmpty() ? sVendor : sVendorId);
        labelVendor.setToolTipText(labelVendor.getText());

        // Product follows the same name-then-id rule as vendor.
        labelProduct.setText(sProduct != null && !sProduct.isEmpty() ? sProduct : sProductId);
        labelProduct.setToolTipText(labelProduct.getText());

        String sRelease = src.getProperty("USB_RELEASE");
        // Release falls back to empty text, so a missing USB_RELEASE clears any value left from an
        // earlier call.
        labelRelease.setText(sRelease != null ? sRelease : "");
        labelRelease.setToolTipText(labelRelease.getText());

        // All five caption labels go to BalloonTips in one group, matching the single column they
        // share.
        BalloonTips.addBalloonTips(new Component[] {labelInterface_I18N, labelSpeed_I18N, labelProduct_I18N,
                labelVendor_I18N, labelRelease_I18N});
        // New texts can change preferred sizes in the PREFERRED rows and caption columns, so the
        // grid is invalidated for the next layout pass and then repainted.
        panelBaseProps.invalidate();
        panelBaseProps.repaint();

    }

    /**
     * When shown, builds a new titled border from the current BORDER_TITLE text; hiding sets the
     * border to null, which is the state getShowBorder checks.
     */
    public void setShowBorder(boolean show) {
        if (show) {
            String borderTitle = BattmanApplication.getText(getClass(), "BORDER_TITLE");
            Border border = BorderFactory.createTitledBorder(null, borderTitle, TitledBorder.LEADING,
                    TitledBorder.TOP);
            panelBaseProps_I18N.setBorder(border);
        } else {
            panelBaseProps_I18N.setBorder(null);
        }
    }

    /**
     * Returns true right after construction, even at design time, because initComponents installs
     * a border before anything else runs.
     */
    public boolean getShowBorder() {
        return panelBaseProps_I18N.getBorder() != null;
    }

    /**
     * Uses the same nesting as a four-level panel tree, but panelBaseProps is one FILL column with
     * five PREFERRED rows, stacking interface, speed, vendor, product and release from top to
     * bottom. Captions get their text here, and value labels stay empty until setParams.
     */
    private void initComponents() {

        panelProperties = new javax.swing.JPanel();
        panelBaseProps_I18N = new javax.swing.JPanel();
        panelBaseProps = new javax.swing.JPanel();
        panelInterface = new javax.swing.JPanel();
        labelInterface_I18N = new javax.swing.JLabel();
        labelInterface = new javax.swing.JLabel();
        panelSpeed = new javax.swing.JPanel();
        labelSpeed_I18N = new javax.swing.JLabel();
        labelSpeed = new javax.swing.JLabel();
        panelVendor = new javax.swing.JPanel();
        labelVendor_I18N = new javax.swing.JLabel();
        labelVendor = new javax.swing.JLabel();
        panelProduct = new javax.swing.JPanel();
        labelProduct_I18N = new javax.swing.JLabel();
        labelProduct = new javax.swing.JLabel();
        panelRelease = new javax.swing.JPanel();
        labelRelease_I18N = new javax.swing.JLabel();
        labelRelease = new javax.swing.JLabel();

        setName("this"); // NOI18N
        // BorderLayout with no horizontal gap and a 3-pixel vertical gap; only the CENTER region
        // is filled below.
        setLayout(new java.awt.BorderLayout(0, 3));

        panelProperties.setName("panelProperties"); // NOI18N
        panelProperties.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-1.0}, {-2.0}}));

        panelBaseProps_I18N.setBorder(javax.swing.BorderFactory
                .createTitledBorder(null, "USB Settings", javax.swing.border.TitledBorder.LEADING,
                        javax.swing.border.TitledBorder.TOP));
        panelBaseProps_I18N.setName("panelBaseProps_I18N"); // NOI18N
        panelBaseProps_I18N
                .setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelBaseProps_I18N.getLayout()).setVGap(2);

        panelBaseProps.setBorder(new javax.swing.border.EmptyBorder(5, 5, 0, 5));
        panelBaseProps.setName("panelBaseProps"); // NOI18N
        // In TableLayout -1.0 is FILL and -2.0 is PREFERRED: one column spanning the width and
        // five rows, each as tall as its row panel.
        panelBaseProps.setLayout(
                new info.clearthought.layout.TableLayout(new double[][] {{-1.0}, {-2.0, -2.0, -2.0, -2.0, -2.0}}));
        ((info.clearthought.layout.TableLayout) panelBaseProps.getLayout()).setHGap(15);

        panelInterface.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelInterface.setName("panelInterface"); // NOI18N
        // Each row panel puts its caption in a PREFERRED column and its value in a FILL column, 10
        // pixels apart.
        panelInterface.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelInterface.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelInterface.getLayout()).setVGap(5);

        labelInterface_I18N.setText("Interface");
        // ORing BOLD into the style keeps other bits, so PLAIN (0) becomes 1 and ITALIC (2)
        // becomes 3.
        labelInterface_I18N.setFont(labelInterface_I18N.getFont()
                .deriveFont(labelInterface_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelInterface_I18N.setName("labelInterface_I18N"); // NOI18N
        panelInterface.add(labelInterface_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // The inverted mask clears only the BOLD bit, so the value text stays non-bold while
        // keeping any italic.
        labelInterface.setFont(labelInterface.getFont().deriveFont(labelInterface.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelInterface.setName("labelInterface"); // NOI18N
        // LEFT alignment keeps the value at its preferred width at the start of the FILL column.
        panelInterface.add(labelInterface,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps.add(panelInterface,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelSpeed.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelSpeed.setName("panelSpeed"); // NOI18N
        panelSpeed.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelSpeed.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelSpeed.getLayout()).setVGap(5);

        labelSpeed_I18N.setText("Speed");
        labelSpeed_I18N.setFont(labelSpeed_I18N.getFont().deriveFont(labelSpeed_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelSpeed_I18N.setName("labelSpeed_I18N"); // NOI18N
        panelSpeed.add(labelSpeed_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelSpeed.setFont(labelSpeed.getFont().deriveFont(labelSpeed.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelSpeed.setName("labelSpeed"); // NOI18N
        panelSpeed.add(labelSpeed,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // Speed takes row 1 of the single column; vendor, product and release follow in rows 2, 3
        // and 4.
        panelBaseProps.add(panelSpeed,
                new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelVendor.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelVendor.setName("panelVendor"); // NOI18N
        panelVendor.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelVendor.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelVendor.getLayout()).setVGap(5);

        labelVendor_I18N.setText("Vendor");
        labelVendor_I18N.setFont(labelVendor_I18N.getFont().deriveFont(labelVendor_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelVendor_I18N.setName("labelVendor_I18N"); // NOI18N
        panelVendor.add(labelVendor_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelVendor.setFont(labelVendor.getFont().deriveFont(labelVendor.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelVendor.setName("labelVendor"); // NOI18N
        panelVendor.add(labelVendor,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps.add(panelVendor,
                new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelProduct.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelProduct.setName("panelProduct"); // NOI18N
        panelProduct.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelProduct.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelProduct.getLayout()).setVGap(5);

        labelProduct_I18N.setText("Product");
        labelProduct_I18N.setFont(labelProduct_I18N.getFont().deriveFont(labelProduct_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelProduct_I18N.setName("labelProduct_I18N"); // NOI18N
        panelProduct.add(labelProduct_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelProduct.setFont(labelProduct.getFont().deriveFont(labelProduct.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelProduct.setName("labelProduct"); // NOI18N
        panelProduct.add(labelProduct,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps.add(panelProduct,
                new info.clearthought.layout.TableLayoutConstraints(0, 3, 0, 3,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelRelease.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelRelease.setName("panelRelease"); // NOI18N
        panelRelease.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelRelease.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelRelease.getLayout()).setVGap(5);

        labelRelease_I18N.setText("Release");
        labelRelease_I18N.setFont(labelRelease_I18N.getFont().deriveFont(labelRelease_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelRelease_I18N.setName("labelRelease_I18N"); // NOI18N
        panelRelease.add(labelRelease_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelRelease.setName("labelRelease"); // NOI18N
        panelRelease.add(labelRelease,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // Release is the last row, index 4, matching the fifth PREFERRED entry in the row spec;
        // adding a row means extending that spec as well.
        panelBaseProps.add(panelRelease, new info.clearthought.layout.TableLayoutConstraints(0, 4, 0, 4,
                info.clearthought.layout.TableLayoutConstants.FULL,
                info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps_I18N.add(panelBaseProps,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelProperties.add(panelBaseProps_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // CENTER gives panelProperties all the space the outer BorderLayout assigns to this panel.
        add(panelProperties, java.awt.BorderLayout.CENTER);
    }

    // Variables declaration - do not modify
    protected javax.swing.JPanel panelProperties;
    /**
     * The containers and label pairs are protected so subclasses can reach them; the per-row
     * panels are private and used only by initComponents.
     */
    protected javax.swing.JPanel panelBaseProps_I18N;
    protected javax.swing.JPanel panelBaseProps;
    private javax.swing.JPanel panelInterface;
    protected javax.swing.JLabel labelInterface_I18N;
    protected javax.swing.JLabel labelInterface;
    private javax.swing.JPanel panelSpeed;
    protected javax.swing.JLabel labelSpeed_I18N;
    protected javax.swing.JLabel labelSpeed;
    private javax.swing.JPanel panelVendor;
    protected javax.swing.JLabel labelVendor_I18N;
    protected javax.swing.JLabel labelVendor;
    private javax.swing.JPanel panelProduct;
    protected javax.swing.JLabel labelProduct_I18N;
    protected javax.swing.JLabel labelProduct;
    private javax.swing.JPanel panelRelease;
    protected javax.swing.JLabel labelRelease_I18N;
    protected javax.swing.JLabel labelRelease;
    // End of variables declaration
}
