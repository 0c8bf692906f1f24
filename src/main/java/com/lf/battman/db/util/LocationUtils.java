/*
 * Static helpers that open the location editor dialog and read location rows through a database
 * connector. Queries are declared by id in the class annotation with %...% placeholders. Each
 * query method loads the statement text by id, fills the placeholders (row-state constraint, id
 * list or name) with replaceAll, and runs it on the caller's connection. The editor method reports
 * how the dialog closed on the main window's status bar. The class is not meant to be instantiated
 * at run time.
 */
package com.lf.battman.db.util;

import com.lf.battman.battery.LocationEditor;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQL;
import com.lf.commons.gui.form.LocationFormDialog;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.JoinedString;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * Each statement's value holds placeholders such as %LOCATION% and %rowstates%. rpatterns lists
 * them, and rvalues gives the matching values by position. The QUERY_LOCATION_LOID defaults
 * include 'D' besides 'A' and 'I'.
 */
@SQL(
        {
            @SQL.Statement(
                    id = "QUERY_LOCATION_ALL",
                    value = "select %LOCATION%.LOID as OBJECT, %LOCATION%.LONAME as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE " +
                            "from %LOCATION% where LOROWSTATE in %rowstates% and trim(%LOCATION%.LONAME) <> ' ' order by LONAME",
                    rpatterns = "%LOCATION%,%rowstates%",
                    rvalues = "BATTMANDATA.LOCATION,\"('A', 'I')\"",
                    replace = true
            ),
            @SQL.Statement(
                    id = "QUERY_LOC_STATE_ALL",
                    value = "select distinct(%LOCATION%.LOSTATE) as OBJECT, %LOCATION%.LOSTATE as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE " +
                            "from %LOCATION% where LOROWSTATE in %rowstates% and length(trim(LOSTATE)) >= 1 order by LOSTATE",
                    rpatterns = "%LOCATION%,%rowstates%",
                    rvalues = "BATTMANDATA.LOCATION,\"('A', 'I')\"",
                    replace = true
            ),
            @SQL.Statement(
                    id = "QUERY_LOCATION_LOID",
                    concurrency = "",
                    value = "select %LOCATION%.* from %LOCATION% where LOROWSTATE in %rowstates% and LOID in (%loids%)",
                    rpatterns = "%LOCATION%,%rowstates%,%loids%",
                    rvalues = "BATTMANDATA.LOCATION,\"('A', 'I', 'D')\",1", replace = true
            ),
            @SQL.Statement(
                    id = "QUERY_TEMPUNIT_ALL",
                    value = "select %LOCATION%.LOTEMPUNIT as OBJECT, %LOCATION%.LOTEMPUNIT as TEXT, %LOCATION%.LOROWSTATE as ROWSTATE " +
                            "from %LOCATION% where LOROWSTATE in %rowstates% and trim(%LOCATION%.LOTEMPUNIT) <> ' ' " +
                            "group by LOTEMPUNIT,LOROWSTATE order by LOTEMPUNIT",
                    rpatterns = "%LOCATION%,%rowstates%",
                    rvalues = "BATTMANDATA.LOCATION,\"('A', 'I')\"",
                    replace = true
            ),
            @SQL.Statement(
                    id = "QUERY_LOCATION_UNIQUE_LONAME",
                    value = "select LONAME,LOID from %LOCATION% where LONAME='%loname%'",
                    rpatterns = "%LOCATION%,%loname%",
                    rvalues = "BATTMANDATA.LOCATION,MYPLACE",
                    replace = true
            )
        }
)
public class LocationUtils
{
    // Text for the status messages that editLocationDatasets looks up by key through
    // BattmanApplication.getText.
    @Translations(entries = {@I18nEntryAnnotation(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
            @I18nEntryAnnotation(key = "LOCATION_EDITOR_CANCEL", text = "Location data remains unchanged"),
            @I18nEntryAnnotation(key = "LOCATION_EDITOR_SAVED", text = "Successfully updated location data"),
            @I18nEntryAnnotation(key = "LOCATION_EDITOR_ERROR", text = "Error: Location data could not be opened!"),
        })
    public LocationUtils()throws InstantiationException
    {
        // Instantiation is allowed only when java.beans reports design time; at run time the class
        // is used only through its static methods.
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    // Opens the location form for the given ids in the given mode, optionally seeded with preset.
    // It returns whatever the dialog reports as its result, however the dialog closed. It returns
    // null without opening a dialog when no connected connector is selected.
    public static Vector editLocationDatasets(String[] loids, int mode, String preset)
    {
        DialogFactory dialogFactory = DialogFactory.getInstance();
        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
        DatabaseConnector connector = DatabaseSetup.getSelectedConnector();

        // A selected but disconnected connector is treated the same as none, so the single check
        // below covers both cases.
        if (connector != null)
        {
            if (!connector.isConnected())
            {
                connector = null;
            }
        }

        if (connector == null)
        {
            String text = BattmanApplication.getText(LocationUtils.class, "EDITOR_NO_CONNECTOR");
            // The error message stays for 15000 ms.
            mainWindow.getDockingManager().getStatusBar().showMessage(text, StatusLevel.ERROR, 15000);
            return null;
        }
        // The form comes from the shared dialog factory; mode and data are set before showDialog
        // is called.
        LocationFormDialog dialog = (LocationFormDialog) dialogFactory.request(DialogFactory.LOCATION_FORM_KEY);
        dialog.setMode(mode);
        dialog.setData(LocationEditor.createParams(loids, connector));

        // An empty preset is handled like null: setInitialValue is not called.
        if ((preset != null) && (!preset.isEmpty()))
        {
            dialog.setInitialValue(preset);
        }
        // 1 = saved, 2 = cancelled, anything else = error
        int result = dialog.showDialog();

        if (result == 1)
        {
            String text = BattmanApplication.getText(LocationUtils.class, "LOCATION_EDITOR_SAVED");
            // Saved and cancelled messages stay 5000 ms; the error message below stays 30000 ms.
            mainWindow.getDockingManager().getStatusBar().showMessage(text, StatusLevel.INFO, 5000);
        }
        else if (result == 2)
        {
            String text = BattmanApplication.getText(LocationUtils.class, "LOCATION_EDITOR_CANCEL");
            mainWindow.getDockingManager().getStatusBar().showMessage(text, StatusLevel.INFO, 5000);
        }
        else
        {
            String text = BattmanApplication.getText(LocationUtils.class, "LOCATION_EDITOR_ERROR");
            mainWindow.getDockingManager().getStatusBar().showMessage(text, StatusLevel.ERROR, 30000);
        }

        // This is returned even after a cancel or an error.
        return dialog.getResult();
    }

    // Returns a result set of full LOCATION rows whose LOID is in loids and whose row state
    // matches rowStateMask, opened with the given concurrency. A null connection, or a null or
    // empty id array, throws NullPointerException. A failure while building or running the query
    // is logged and yields null.
    public static ResultSet getLocationDatasets(DatabaseConnector connector, Connection connection, String[] loids, int rowStateMask,
            int concurrency)
    {
        if ((connection != null) && (loids != null) && (loids.length != 0))
        {
            ResultSet resultSet = null;

            try
            {
                // The row-state mask becomes a constraint from DBUtils, and the ids become a comma
                // list of numbers; for example, {" 12", "007"} gives "12,7".
                String sql = BattmanApplication.getDatabaseValue(LocationUtils.class, "QUERY_LOCATION_LOID", connector,
                        true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(rowStateMask)).replaceAll("(%loids%)",
                                joinNumericIds(loids));
                resultSet = DBUtils.executeQuery(connection, sql, concurrency);
            }
            catch (Exception ex)
            {
                // Logged under message key BATTMAN-0042 with the caller's name and the exception
                // message. A bad id such as "abc" (a NumberFormatException from joinNumericIds)
                // ends here, and null is returned.
                BattmanApplication.logMessageKeyWithValues("BATTMAN-0042", Level.WARNING, new String[] {"(%caller%)",
                        "%message%"
                }, new String[] {ArrayUtils.getCallerName(false), String.valueOf(ex.getMessage())
                });
            }

            return resultSet;
        }
        throw new NullPointerException();
    }

    // Parses each trimmed id as a long, so only optionally signed digits reach the SQL; a
    // non-numeric or null entry throws before any query is built. The round trip drops leading
    // zeros and surrounding spaces.
    private static String joinNumericIds(String[] ids)
    {
        String[] values = new String[ids.length];

        for (int i = 0; i < ids.length; i++)
        {
            values[i] = String.valueOf(Long.parseLong(ids[i].trim()));
        }
        return new JoinedString(",", values).toString();
    }

    // Looks up a location by exact name and returns the LOID of the first matching row. It returns
    // null when nothing matches or the query fails, and logs the exception in that case. A null
    // connection or name throws NullPointerException.
    public static Integer checkLocationDatasetExists(DatabaseConnector connector, Connection connection, String name)
    {
        if ((connection != null) && (name != null))
        {
            Integer loid = null;
            ResultSet resultSet = null;

            try
            {
                // quotes are doubled for the SQL literal, the replacement is quoted for the regex
                String sql = BattmanApplication.getDatabaseValue(LocationUtils.class, "QUERY_LOCATION_UNIQUE_LONAME", connector,
                        true).replaceAll("(%loname%)", Matcher.quoteReplacement(name.replace("'", "''")));
                resultSet = DBUtils.executeQuery(connection, sql, ResultSet.CONCUR_READ_ONLY);

                if ((resultSet != null) && (resultSet.next()))
                {
                    // Only the first row is read; if several rows share the name, the LOID
                    // returned depends on the database's row order.
                    loid = Integer.valueOf(resultSet.getInt("LOID"));
                }
            }
            catch (Exception ex)
            {
                BattmanApplication.logException(ex);
            }
            // Reached after both success and failure, because the catch block does not return.
            DBUtils.closeRSAndStatement(resultSet);
            return loid;
        }
        throw new NullPointerException();
    }
}
