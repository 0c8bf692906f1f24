/*
 * Gathers the static values the core layer shares: icon resource URLs, string codes for
 * measurements, entities, states, roles and chemistries, colors, and per-chemistry self-discharge
 * curves. Every field is static final and set once when the class loads, so an icon missing from
 * the class path leaves a null URL rather than failing at that point. loadIcon turns one of the
 * URL constants into an icon through the shared ResourceCache. The two map getters pair role codes
 * with labels fetched from BattmanApplication.getText, under keys whose default English texts are
 * declared on the constructor's @Translations annotation.
 */
package com.lf.battman.core;

import com.lf.commons.core.CommonsConstants;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ParameterMap;

import java.awt.Color;
import java.beans.Beans;
import java.net.URL;
import java.util.function.Function;

import javax.swing.ImageIcon;

public class CoreConstants {

    // General icons
    public static final URL ICON_DOCUMENT_TEXT = CoreConstants.class.getResource("/com/lf/battman/resource/document_text_16.png");
    /**
     * A path with a leading slash is resolved from the class path root, and getResource returns
     * null when the file is absent; that null then stays in the final field.
     */
    public static final URL ICON_EARTH_LOCATION = CoreConstants.class.getResource("/com/lf/battman/resource/earth_location_16.png");
    public static final URL ICON_BATTERY = CoreConstants.class.getResource("/com/lf/battman/resource/battery_16.png");
    public static final URL ICON_BATTERY_LARGE = CoreConstants.class.getResource("/com/lf/battman/resource/battery_256.png");
    public static final URL ICON_OFFICE_BUILDING = CoreConstants.class.getResource("/com/lf/battman/resource/office-building_16.png");
    public static final URL ICON_MDA = CoreConstants.class.getResource("/com/lf/battman/resource/mda_16.png");
    public static final URL ICON_OSCILLOGRAPH = CoreConstants.class.getResource("/com/lf/battman/resource/oszillograph_16.png");
    public static final URL ICON_PENCIL = CommonsConstants.class.getResource("/com/lf/commons/resource/pencil2_16.png");
    public static final URL ICON_LIGHTBULB = CommonsConstants.class.getResource("/com/lf/commons/resource/lightbulb_on_16.png");
    public static final URL ICON_USERS = CoreConstants.class.getResource("/com/lf/commons/resource/users_16.png");
    public static final URL ICON_PERCENT = CoreConstants.class.getResource("/com/lf/battman/resource/percent_16.png");
    public static final URL ICON_RECYCLE = CoreConstants.class.getResource("/com/lf/battman/resource/recycle_16.png");
    public static final URL ICON_BARCODE = CoreConstants.class.getResource("/com/lf/battman/resource/barcode_16.png");
    public static final URL ICON_PLUG = CoreConstants.class.getResource("/com/lf/battman/resource/plug_16.png");
    public static final URL ICON_CHART_LINE = CoreConstants.class.getResource("/com/lf/battman/resource/chart_line_16.png");
    public static final URL ICON_CHART_RENKO = CoreConstants.class.getResource("/com/lf/battman/resource/chart_renko_16.png");
    public static final URL ICON_WINDOW_GEAR = CoreConstants.class.getResource("/com/lf/commons/resource/window_gear_16.png");
    public static final URL IMPORT_ICON = CoreConstants.class.getResource("/com/lf/battman/resource/data_into_16.png");
    // BATTMAN measurement type identifiers
    public static final String MEASUREMENT_VOLTAGE = "VOLTAGE";
    /**
     * Measurement identifiers are plain strings, so callers must compare them with equals;
     * identity comparison would fail for equal strings built at runtime.
     */
    public static final String MEASUREMENT_CURRENT = "CURRENT";
    public static final String MEASUREMENT_CCAP = "CCAP";
    public static final String MEASUREMENT_DCAP = "DCAP";
    public static final String MEASUREMENT_POWER = "POWER";
    public static final String MEASUREMENT_ENERGY = "ENERGY";
    public static final String MEASUREMENT_TEMP = "TEMP";
    public static final String MEASUREMENT_IR = "IR";
    /**
     * This value is MEASUREMENT_CCAP and MEASUREMENT_DCAP joined by an underscore, but it is a
     * separate identifier of its own.
     */
    public static final String MEASUREMENT_CCAP_DCAP = "CCAP_DCAP";
    // Colors
    public static final Color COLOR_BLUE = Color.BLUE;
    public static final Color COLOR_BLACK = Color.BLACK;
    /**
     * Each color alias points to the matching shared, immutable java.awt.Color constant.
     */
    public static final Color COLOR_GREEN = Color.GREEN;
    public static final Color COLOR_LIGHT_GRAY = Color.LIGHT_GRAY;
    public static final Color COLOR_MAGENTA = Color.MAGENTA;
    public static final Color COLOR_ORANGE = Color.ORANGE;
    public static final Color COLOR_RED = Color.RED;
    public static final Color COLOR_GRAY = Color.GRAY;
    // Entity type identifiers
    public static final String ENTITY_BATTERY = "BATTERY";
    public static final String ENTITY_LOCATION = "LOCATION";
    public static final String ENTITY_MYBATTERY = "MYBATTERY";
    public static final String ENTITY_ORGANIZATION = "ORGANIZATION";
    public static final String ENTITY_DEVICE = "DEVICE";
    public static final String ENTITY_MXDATA = "MXDATA";
    public static final String ENTITY_MXRAWDATA = "MXRAWDATA";
    public static final String ENTITY_SYSUSER = "SYSUSER";
    // BATTMAN status identifiers
    public static final String STATUS_PROGNOSIS = "PROGNOSIS";
    public static final String STATUS_POSTCHARGE = "POSTCHARGE";
    public static final String STATUS_PREVENTION = "PREVENTION";
    public static final String STATUS_LIFECYCLE = "LIFECYCLE";
    // Other BATTMAN entity identifiers
    public static final String ENTITY_SYSCONFIG = "SYSCONFIG";
    public static final String ENTITY_SYSSCHEMAPROP = "SYSSCHEMAPROP";
    public static final String ENTITY_SYSUPDATELOG = "SYSUPDATELOG";
    public static final String ENTITY_SYSUPDATELOGENTRY = "SYSUPDATELOGENTRY";
    // BATTMAN battery states
    public static final String STATE_NEW = "NEW";
    public static final String STATE_DEPLOYED = "DEPLOYED";
    public static final String STATE_IDLE = "IDLE";
    public static final String STATE_EXHAUSTED = "EXHAUSTED";
    public static final String STATE_DEFECT = "DEFECT";
    public static final String STATE_RETOUR = "RETOUR";
    public static final String STATE_DISPOSED = "DISPOSED";
    public static final String STATE_GIVENAWAY = "GIVENAWAY";
    // BATTMAN custom status identifiers
    public static final String CUSTOM_TYPE_1 = "CUST1";
    public static final String CUSTOM_TYPE_2 = "CUST2";
    public static final String CUSTOM_TYPE_3 = "CUST3";
    public static final String STATE_UNKNOWN = "UNKNOWN";
    public static final String STATE_EOL = "EOL";
    public static final String STATE_NOOP = "NOOP";
    public static final String STATE_CHARGING = "CHARGING";
    public static final String STATE_CHARGING_UNKNOWN = "CHARGING_UNKNOWN";
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_SUCCESS_UNKNOWN = "SUCCESS_UNKNOWN";
    public static final String RESULT_ERROR = "ERROR";
    // Theme color
    public static final Color THEME_COLOR_1 = BalloonTips.ACCENT_COLOR;
    /**
     * These are read from BalloonTips when this class initializes, so they follow whatever values
     * BalloonTips defines.
     */
    public static final Color THEME_COLOR_2 = BalloonTips.HIGHLIGHT_COLOR;
    public static final Color THEME_COLOR_3 = BalloonTips.BORDER_COLOR;
    public static final Color THEME_COLOR_4 = BalloonTips.BACKGROUND_COLOR;
    // System roles / access levels
    public static final String ROLE_ADMIN = "ADMIN";
    /**
     * ADMIN, USER_RW and USER_RO become the keys returned by getAccessLevels, while
     * APPLICATION_USER is returned only by getApplicationUserTypes.
     */
    public static final String ROLE_USER_RW = "USER_RW";
    public static final String ROLE_USER_RO = "USER_RO";
    public static final String ROLE_APPLICATION_USER = "APPLICATION_USER";
    // Chemistry entries
    public static final String CHEMISTRY_LIION = "LiIon";
    /**
     * Chemistry names keep mixed case, so a lookup must match them exactly, for example "LiFePO4".
     */
    public static final String CHEMISTRY_LIFEPO4 = "LiFePO4";
    public static final String CHEMISTRY_LIHV = "LiHV";
    public static final String CHEMISTRY_NIMH = "NiMH";
    public static final String CHEMISTRY_NICD = "NiCd";
    public static final String CHEMISTRY_NIZN = "NiZn";
    public static final String CHEMISTRY_ENELOOP = "Eneloop";
    public static final String CHEMISTRY_RAM = "RAM";
    // Capacity curves
    public static final Function CAPACITY_CURVE_A = (Function<Integer,Double>)c -> 100d*Math.exp(-0.000334d*c);
    /**
     * Each curve maps an Integer c to a Double percentage that starts at 100 for c = 0 and decays
     * exponentially. The field type is raw Function, so apply returns Object and needs a cast to
     * Double. A non-Integer argument raises ClassCastException, and a null argument raises
     * NullPointerException on unboxing. For curve A, c = 1000 gives 100 * exp(-0.334) ≈ 71.6.
     */
    public static final Function CAPACITY_CURVE_B = (Function<Integer,Double>)c -> 100d*Math.exp(-0.0000838d*c);
    public static final Function CAPACITY_CURVE_C = (Function<Integer,Double>)c -> 100d*Math.exp(-0.00067d*c);
    /**
     * Curve D falls fastest of the single-exponential curves: c = 30 gives 100 * exp(-0.36) ≈
     * 69.8.
     */
    public static final Function CAPACITY_CURVE_D = (Function<Integer,Double>)c -> 100d*Math.exp(-0.012d*c);
    public static final Function CAPACITY_CURVE_E = (Function<Integer,Double>)c -> 100d*Math.exp(-0.007d*c);
    public static final Function CAPACITY_CURVE_F = (Function<Integer,Double>)c -> {
        // Up to and including c = 30 the first, steeper segment applies, so c = 30 gives 100 *
        // exp(-0.171) ≈ 84.3.
        if (c <= 30) {
            return 100d*Math.exp(-0.0057d*c);
        } else {
            // Past 30 the exponent counts only the days beyond 30 and starts from 85, so c = 60
            // gives 85 * exp(-0.0204) ≈ 83.3.
            return 85d*Math.exp(-0.00068d*(c-30));
        }
    };
    public static final Function CAPACITY_CURVE_G = (Function<Integer,Double>)c -> {
        // Curve G uses the same two-segment shape as F with gentler rates: c = 30 gives 100 *
        // exp(-0.1056) ≈ 90.0.
        if (c <= 30) {
            return 100d*Math.exp(-0.00352d*c);
        } else {
            // Curve G's second segment starts from 90, so c = 60 gives 90 * exp(-0.01506) ≈ 88.7.
            return 90d*Math.exp(-0.000502d*(c-30));
        }
    };
    /**
     * Curve H with c = 100 gives 100 * exp(-0.2002) ≈ 81.9.
     */
    public static final Function CAPACITY_CURVE_H = (Function<Integer,Double>)c -> 100d*Math.exp(-0.002002d*c);
    // Self-discharge by chemistry, in the order of the chemistry entries: percent of the charge
    // left after a number of days
    public static final Function SELF_DISCHARGE_LIION = CAPACITY_CURVE_A;
    /**
     * These fields refer to the same lambda instances as the capacity curves, so editing a curve
     * changes the chemistry mapped to it. For example, LiIon uses curve A, and 30 days gives 100 *
     * exp(-0.01002) ≈ 99.0 percent.
     */
    public static final Function SELF_DISCHARGE_LIFEPO4 = CAPACITY_CURVE_B;
    public static final Function SELF_DISCHARGE_LIHV = CAPACITY_CURVE_C;
    public static final Function SELF_DISCHARGE_NIMH = CAPACITY_CURVE_D;
    public static final Function SELF_DISCHARGE_NICD = CAPACITY_CURVE_E;
    public static final Function SELF_DISCHARGE_NIZN = CAPACITY_CURVE_F;
    public static final Function SELF_DISCHARGE_ENELOOP = CAPACITY_CURVE_G;
    public static final Function SELF_DISCHARGE_RAM = CAPACITY_CURVE_H;
    // MISC constants
    public static final String TASK_AUTO_SAVE = "PERIODIC_TASK_AUTO_SAVE";
    public static final String MANUFACTURER_PREFIX = "MAN";
    public static final String DEVICE_PREFIX = "DEV";
    public static final String UNIT_MAH = "mAh";

    /**
     * Constructs a new {@code CoreConstants}; only allowed at design time
     */
    @Translations(entries = {
            @I18nEntryAnnotation(key = "CONFIG_ARCHIVE_SUFFIX", text = "Configuration Archive"),
            @I18nEntryAnnotation(key = "ENCRYPTED_SUFFIX", text = "PGP Encrypted File"),
            @I18nEntryAnnotation(key = "KEYRING_SUFFIX", text = "PGP Keyring File"),
            @I18nEntryAnnotation(key = "ACCESS_ADMIN", text = "Administrator"),
            @I18nEntryAnnotation(key = "ACCESS_USER_RW", text = "User (read-write)"),
            @I18nEntryAnnotation(key = "ACCESS_USER_RO", text = "User (read-only)"),
            @I18nEntryAnnotation(key = "USER_TYPE_APPLICATION", text = "Application User")
    })
    public CoreConstants() throws InstantiationException {
        // Outside a bean design-time environment every call throws, so the class serves only as a
        // holder for statics and for the annotation's translation entries.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Loads an icon from given resource specification
     *
     * @param resource resource URL
     * @return the {@link ImageIcon}
     */
    public static ImageIcon loadIcon(URL resource) {
        // The cache is keyed by the URL's string form. A null URL throws NullPointerException
        // here, and a cached object that is not an ImageIcon throws ClassCastException.
        return (ImageIcon) ResourceCache.getInstance().request(resource.toString());
    }

    /**
     * Gets pre-defined set of access levels
     *
     * @return map containing access levels
     */
    public static ParameterMap getAccessLevels() {
        // A new map is built on each call, so callers may modify it without affecting other
        // callers.
        ParameterMap levels = new ParameterMap(3);
        // Each label is looked up under CoreConstants.class with the ACCESS_* keys declared on the
        // constructor annotation.
        levels.put(ROLE_ADMIN, BattmanApplication.getText(CoreConstants.class, "ACCESS_ADMIN"));
        levels.put(ROLE_USER_RW, BattmanApplication.getText(CoreConstants.class, "ACCESS_USER_RW"));
        levels.put(ROLE_USER_RO, BattmanApplication.getText(CoreConstants.class, "ACCESS_USER_RO"));
        return levels;
    }

    /**
     * Gets pre-defined set of application user types
     *
     * @return map containing application user types
     */
    public static ParameterMap getApplicationUserTypes() {
        // Only APPLICATION_USER is added here. It is kept apart from the three access levels
        // above, so the two getters never return the same role.
        ParameterMap types = new ParameterMap(3);
        types.put(ROLE_APPLICATION_USER, BattmanApplication.getText(CoreConstants.class, "USER_TYPE_APPLICATION"));
        return types;
    }

}
