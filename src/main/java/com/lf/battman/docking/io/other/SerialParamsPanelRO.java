/*
 * Shows a serial connection's settings as read-only text. A Properties object passed to setParams
 * supplies interface, baud rate, data bits, stop bits, parity and flow control, and each value
 * lands in a label beside a bold caption. The constructor calls initComponents once to build the
 * nested panels; setParams can then be called any number of times to overwrite the six value
 * labels. Stop bits, parity and flow control go through SerialDevice label helpers, while the
 * other three are shown as stored. The titled border around the grid can be switched on or off,
 * and whether a border is present is the only state getShowBorder reads.
 */
package com.lf.battman.docking.io.other;

import com.lf.battman.device.SerialDevice;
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
 * Read-Only panel for serial port parameters
 * 
 */
public class SerialParamsPanelRO extends javax.swing.JPanel {

    /** Creates new form SerialParamsPanelRO */
    @Translations( {
            // The key BORDER_TITLE declared here is the one setShowBorder looks up through
            // BattmanApplication.getText, so renaming it in one place needs the other changed too;
            // "Serial Settings" is also the literal title initComponents puts on the border.
            @I18nEntryAnnotation(key = "BORDER_TITLE", value = "Serial Settings")
    })
    public SerialParamsPanelRO() {
        // initComponents must run first, because setShowBorder and later setParams dereference
        // panelBaseProps_I18N and the label fields, which are null until it assigns them.
        initComponents();

        // In a GUI builder Beans.isDesignTime() is true, so construction stops here. The panel
        // then keeps the hard-coded English border from initComponents and never calls into
        // BattmanApplication.
        if (Beans.isDesignTime()) {
            return;
        }

        BattmanApplication.countTexts(this, SerialParamsPanelRO.class);

        // Show titled border
        setShowBorder(true);
    }

    /**
     * Expects a non-null Properties, since a null src throws NullPointerException on the first
     * getProperty. A missing key makes getProperty return null. For interface, baud rate and data
     * bits that null goes straight into setText, so the label shows nothing and
     * setToolTipText(null) turns its tooltip off. The other three values pass through SerialDevice
     * helpers first. Calling this again simply overwrites the texts.
     */
    public void setParams(Properties src) {

        // Set labels for the params
        String sInterface = src.getProperty("INTERFACE");
        labelInterface.setText(sInterface);
        // The tooltip copies the label's own text, so the full value can still be read on hover if
        // the label is too narrow to show it all.
        labelInterface.setToolTipText(labelInterface.getText());

        String sBaudrate = src.getProperty("BAUDRATE");
        labelBaudrate.setText(sBaudrate);
        labelBaudrate.setToolTipText(labelBaudrate.getText());

        String sDatabits = src.getProperty("DATABITS");
        labelDatabits.setText(sDatabits);
        labelDatabits.setToolTipText(labelDatabits.getText());

        // The raw STOPBITS property is turned into display text by SerialDevice.getStopBitLabel
        // rather than shown as stored; parity and flow control below follow the same pattern with
        // their own helpers.
        String sStopbits = SerialDevice.getStopBitLabel(src.getProperty("STOPBITS"));
        labelStopbits.setText(sStopbits);
        labelStopbits.setToolTipText(labelStopbits.getText());

        String sParity = SerialDevice.getParityLabel(src.getProperty("PARITY"));
        labelParity.setText(sParity);
        labelParity.setToolTipText(labelParity.getText());

        String sFlowControl = SerialDevice.getFlowControlLabel(src.getProperty("FLOWCONTROL"));
        labelFlowControl.setText(sFlowControl);
        labelFlowControl.setToolTipText(labelFlowControl.getText());

        // Caption labels are passed in two groups that match the grid's columns: interface, data
        // bits and parity sit in column 0, and baud rate, stop bits and flow control sit in column
        // 1.
        BalloonTips.addBalloonTips(new Component[] {labelInterface_I18N, labelDatabits_I18N, labelParity_I18N});
        BalloonTips.addBalloonTips(new Component[] {labelBaudrate_I18N, labelStopbits_I18N, labelFlowControl_I18N});
        // New texts can change the labels' preferred widths, and both the caption columns and the
        // grid rows are sized by preferred size. Marking the panel invalid makes the next
        // validation redo its layout, and repaint redraws it.
        panelBaseProps.invalidate();
        panelBaseProps.repaint();

    }

    /**
     * Builds a new border each time it is switched on, so the title comes from the current
     * BORDER_TITLE text. Switching it off sets the border to null, which is exactly the condition
     * getShowBorder tests.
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
     * Reads the state back from the border itself rather than from a flag. Because initComponents
     * already installs a titled border, this returns true even before setShowBorder is first
     * called.
     */
    public boolean getShowBorder() {
        return panelBaseProps_I18N.getBorder() != null;
    }

    /**
     * Builds a four-level tree. This panel holds panelProperties in BorderLayout CENTER,
     * panelProperties holds the titled panelBaseProps_I18N, and that holds panelBaseProps, a 2 by
     * 3 grid of six row panels, each pairing a caption label with a value label. All fields are
     * assigned before any is used; only the captions get text here, and the value labels stay
     * empty until setParams.
     */
    private void initComponents() {

        panelProperties = new javax.swing.JPanel();
        panelBaseProps_I18N = new javax.swing.JPanel();
        panelBaseProps = new javax.swing.JPanel();
        panelInterface = new javax.swing.JPanel();
        labelInterface_I18N = new javax.swing.JLabel();
        labelInterface = new javax.swing.JLabel();
        panelBaudrate = new javax.swing.JPanel();
        labelBaudrate_I18N = new javax.swing.JLabel();
        labelBaudrate = new javax.swing.JLabel();
        panelDatabits = new javax.swing.JPanel();
        labelDatabits_I18N = new javax.swing.JLabel();
        labelDatabits = new javax.swing.JLabel();
        panelStopbits = new javax.swing.JPanel();
        labelStopbits_I18N = new javax.swing.JLabel();
        labelStopbits = new javax.swing.JLabel();
        panelParity = new javax.swing.JPanel();
        labelParity_I18N = new javax.swing.JLabel();
        labelParity = new javax.swing.JLabel();
        panelFlowControl = new javax.swing.JPanel();
        labelFlowControl_I18N = new javax.swing.JLabel();
        labelFlowControl = new javax.swing.JLabel();

        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        panelProperties.setName("panelProperties"); // NOI18N
        // In TableLayout -1.0 is FILL and -2.0 is PREFERRED, so this is one column taking all the
        // width and one row as tall as its content; VGap 15 sets the spacing between rows.
        panelProperties.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelProperties.getLayout()).setVGap(15);

        // This literal English title is what shows at design time; at run time the constructor
        // replaces the border through setShowBorder with the translated title.
        panelBaseProps_I18N.setBorder(javax.swing.BorderFactory
                .createTitledBorder(null, "Serial Settings", javax.swing.border.TitledBorder.LEADING,
                        javax.swing.border.TitledBorder.TOP));
        panelBaseProps_I18N.setName("panelBaseProps_I18N"); // NOI18N
        panelBaseProps_I18N
                .setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelBaseProps_I18N.getLayout()).setVGap(2);

        // The empty border insets the grid 5 pixels on top, left and right with none at the
        // bottom, because each row panel adds its own 5-pixel bottom inset.
        panelBaseProps.setBorder(new javax.swing.border.EmptyBorder(5, 5, 0, 5));
        panelBaseProps.setName("panelBaseProps"); // NOI18N
        // Columns are {PREFERRED, FILL}: column 0 is as wide as its widest row panel, and column 1
        // takes the remaining width, with 15 pixels between them. Each of the three rows is as
        // tall as its content.
        panelBaseProps.setLayout(
                new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0, -2.0, -2.0}}));
        ((info.clearthought.layout.TableLayout) panelBaseProps.getLayout()).setHGap(15);

        panelInterface.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelInterface.setName("panelInterface"); // NOI18N
        // Every row panel uses this same two-column layout: the caption goes in a PREFERRED column
        // and the value in a FILL column, 10 pixels apart. The caption column is sized per row, so
        // where a value starts depends on that row's caption width.
        panelInterface.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelInterface.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelInterface.getLayout()).setVGap(5);

        labelInterface_I18N.setText("Interface");
        // ORing BOLD into the current style keeps any other style bits: PLAIN (0) becomes BOLD
        // (1), and ITALIC (2) becomes BOLD|ITALIC (3).
        labelInterface_I18N.setFont(labelInterface_I18N.getFont().deriveFont(labelInterface_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelInterface_I18N.setName("labelInterface_I18N"); // NOI18N
        panelInterface.add(labelInterface_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // The inverted mask clears only the BOLD bit, so a BOLD|ITALIC (3) font becomes ITALIC (2)
        // and a plain one stays plain.
        labelInterface.setFont(labelInterface.getFont().deriveFont(labelInterface.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelInterface.setName("labelInterface"); // NOI18N
        // LEFT alignment keeps the value label at its preferred width at the start of the FILL
        // column instead of stretching it across the cell.
        panelInterface.add(labelInterface,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // TableLayoutConstraints takes (column1, row1, column2, row2, horizontal, vertical), so
        // the interface row occupies the single cell (0,0), the top of the left column.
        panelBaseProps.add(panelInterface,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaudrate.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelBaudrate.setName("panelBaudrate"); // NOI18N
        panelBaudrate.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelBaudrate.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelBaudrate.getLayout()).setVGap(5);

        labelBaudrate_I18N.setText("Baud Rate");
        labelBaudrate_I18N.setFont(labelBaudrate_I18N.getFont().deriveFont(labelBaudrate_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelBaudrate_I18N.setName("labelBaudrate_I18N"); // NOI18N
        panelBaudrate.add(labelBaudrate_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelBaudrate.setFont(labelBaudrate.getFont().deriveFont(labelBaudrate.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelBaudrate.setName("labelBaudrate"); // NOI18N
        panelBaudrate.add(labelBaudrate,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // Baud rate goes to cell (1,0), so the grid reads interface | baud rate, data bits | stop
        // bits, parity | flow control from top to bottom.
        panelBaseProps.add(panelBaudrate,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelDatabits.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelDatabits.setName("panelDatabits"); // NOI18N
        panelDatabits.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelDatabits.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelDatabits.getLayout()).setVGap(5);

        labelDatabits_I18N.setText("Data Bits");
        labelDatabits_I18N.setFont(labelDatabits_I18N.getFont().deriveFont(labelDatabits_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelDatabits_I18N.setName("labelDatabits_I18N"); // NOI18N
        panelDatabits.add(labelDatabits_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelDatabits.setFont(labelDatabits.getFont().deriveFont(labelDatabits.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelDatabits.setName("labelDatabits"); // NOI18N
        panelDatabits.add(labelDatabits,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps.add(panelDatabits,
                new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelStopbits.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelStopbits.setName("panelStopbits"); // NOI18N
        panelStopbits.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelStopbits.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelStopbits.getLayout()).setVGap(5);

        labelStopbits_I18N.setText("Stop Bits");
        labelStopbits_I18N.setFont(labelStopbits_I18N.getFont().deriveFont(labelStopbits_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelStopbits_I18N.setName("labelStopbits_I18N"); // NOI18N
        panelStopbits.add(labelStopbits_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelStopbits.setFont(labelStopbits.getFont().deriveFont(labelStopbits.getFont().getStyle() & ~java.awt.Font.BOLD));
        labelStopbits.setName("labelStopbits"); // NOI18N
        panelStopbits.add(labelStopbits,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps.add(panelStopbits,
                new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelParity.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelParity.setName("panelParity"); // NOI18N
        panelParity.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelParity.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelParity.getLayout()).setVGap(5);

        labelParity_I18N.setText("Parity");
        labelParity_I18N.setFont(labelParity_I18N.getFont().deriveFont(labelParity_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelParity_I18N.setName("labelParity_I18N"); // NOI18N
        panelParity.add(labelParity_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelParity.setName("labelParity"); // NOI18N
        panelParity.add(labelParity,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps.add(panelParity, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2,
                info.clearthought.layout.TableLayoutConstants.FULL,
                info.clearthought.layout.TableLayoutConstants.FULL));

        panelFlowControl.setBorder(new javax.swing.border.EmptyBorder(0, 0, 5, 0));
        panelFlowControl.setName("panelFlowControl"); // NOI18N
        panelFlowControl.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout) panelFlowControl.getLayout()).setHGap(10);
        ((info.clearthought.layout.TableLayout) panelFlowControl.getLayout()).setVGap(5);

        labelFlowControl_I18N.setText("Flow Control ");
        labelFlowControl_I18N.setFont(labelFlowControl_I18N.getFont().deriveFont(labelFlowControl_I18N.getFont().getStyle() | java.awt.Font.BOLD));
        labelFlowControl_I18N.setName("labelFlowControl_I18N"); // NOI18N
        panelFlowControl.add(labelFlowControl_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        labelFlowControl.setName("labelFlowControl"); // NOI18N
        panelFlowControl.add(labelFlowControl,
                new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                        info.clearthought.layout.TableLayoutConstants.LEFT,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelBaseProps.add(panelFlowControl, new info.clearthought.layout.TableLayoutConstraints(1, 2, 1, 2,
                info.clearthought.layout.TableLayoutConstants.FULL,
                info.clearthought.layout.TableLayoutConstants.FULL));

        // The grid sits in the single FILL/PREFERRED cell of the bordered panel, so the titled
        // border wraps it tightly in height and spans the full width.
        panelBaseProps_I18N.add(panelBaseProps,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        panelProperties.add(panelBaseProps_I18N,
                new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                        info.clearthought.layout.TableLayoutConstants.FULL,
                        info.clearthought.layout.TableLayoutConstants.FULL));

        // Adding to CENTER lets panelProperties take all the space the outer BorderLayout gives
        // this panel.
        add(panelProperties, java.awt.BorderLayout.CENTER);
    }

    // Variables declaration - do not modify
    protected javax.swing.JPanel panelProperties;
    /**
     * The containers and label pairs are protected, so subclasses can reach them; the six per-row
     * panels are private and used only by initComponents.
     */
    protected javax.swing.JPanel panelBaseProps_I18N;
    protected javax.swing.JPanel panelBaseProps;
    private javax.swing.JPanel panelInterface;
    protected javax.swing.JLabel labelInterface_I18N;
    protected javax.swing.JLabel labelInterface;
    private javax.swing.JPanel panelBaudrate;
    protected javax.swing.JLabel labelBaudrate_I18N;
    protected javax.swing.JLabel labelBaudrate;
    private javax.swing.JPanel panelDatabits;
    protected javax.swing.JLabel labelDatabits_I18N;
    protected javax.swing.JLabel labelDatabits;
    private javax.swing.JPanel panelStopbits;
    protected javax.swing.JLabel labelStopbits_I18N;
    protected javax.swing.JLabel labelStopbits;
    private javax.swing.JPanel panelParity;
    protected javax.swing.JLabel labelParity_I18N;
    protected javax.swing.JLabel labelParity;
    private javax.swing.JPanel panelFlowControl;
    protected javax.swing.JLabel labelFlowControl_I18N;
    protected javax.swing.JLabel labelFlowControl;
    // End of variables declaration
}
