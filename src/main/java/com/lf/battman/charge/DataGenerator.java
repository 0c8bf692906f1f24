package com.lf.battman.charge;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.db.exchange.GeneratorUtils;
import com.lf.commons.i18n.Languages;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.TaskTimeouts;
import com.lf.commons.status.StatusUnit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.swing.Icon;

/**
 * The data generator deletes the existing rows of the BattMan data tables and provides the
 * generation of test data for them.
 */
@SQL({ @SQL.Statement(id = "CUSTOMER", value = "select %CUSTOMER%.* from %CUSTOMER% where CUID=-1", test = false),
        @SQL.Statement(id = "SELECT_FOR_DELETE", value = "select %table%.* from %table%", test = false) })
public class DataGenerator implements java.lang.Runnable {
    /**
     * List of the database table names
     */
    public static final String[] TABLE_NAMES = { /* Level 0 */ "CUSTOMER", /* Level 1 */ 
                                                "ORGANIZATION", /* Level 2 */ 
                                                "ORDERDATA", /* Level 3 */ "ORDERITEM", /* Level 4 */ "LICENSE" };

    /**
     * Amount of rows for each table corresponding to the TABLE_NAMES index
     */
    public static final int[] ROW_COUNTS = { 10000, 0, 0, 0, 0 };

    /**
     * The status unit which reports the progress and the status of the operation
     */
    private StatusUnit asu = null;

    /**
     * Connector to the database to work on
     */
    private DatabaseConnector connector = null;

    /**
     * Indicates that the generator is in delete mode
     */
    private boolean deleteMode = false;

    /**
     * Amount of rows generated so far
     */
    private int generatedRows = 0;

    /**
     * Amount of rows to be generated
     */
    private int totalRows = 0;

    /**
     * The changelog delete processor
     */
    private ChangelogDeleteProcessor changelogProcessor = null;

    /**
     * Constructor used to count the texts used in this generator
     * 
     */
    @Translations(entries = { /* Table Generator Dialog Texts */
                        @I18nEntryAnnotation(key = "GENERATE_DATA", text = "Generating Table Data"),
                        @I18nEntryAnnotation(key = "DELETE_DATA", text = "Deleting Table Data"),
                        @I18nEntryAnnotation(key = "GENERATE_PLEASE_WAIT", text = "Please wait while the table data is being generated..."),
                        @I18nEntryAnnotation(key = "GENERATE_SUCCESS", text = "Table data successfully generated"),
                        @I18nEntryAnnotation(key = "GENERATE_FAILED", text = "Error: Table data could not be generated!"),
                        @I18nEntryAnnotation(key = "DELETE_PLEASE_WAIT", text = "Please wait while the table data is being deleted..."), 
                        @I18nEntryAnnotation(key = "DELETE_SUCCESS", text = "Table data successfully deleted"), 
                        @I18nEntryAnnotation(key = "DELETE_FAILED", text = "Error: Table data could not be deleted!"),
                        /* Error Texts */
                        @I18nEntryAnnotation(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
                        @I18nEntryAnnotation(key = "CANCELLED", text = "Creation was cancelled"), @I18nEntryAnnotation(key = "INVALID_CONNECTOR", text = "Connector is invalid") })
    public DataGenerator() {
        /* Nothing to do at design time: */
        if (java.beans.Beans.isDesignTime()) {
            return;
        }

        /* Count texts used */
        BattmanApplication.countTexts(this, DataGenerator.class);
    }

    /**
     * Run method
     */
    public void run() {
        /* Check the connector: */
        if (!checkConnector()) {
            return;
        }

        try {
            /* Report the Process Started Status: */
            if (deleteMode) {
                reportStatus(1, BattmanApplication.getText(DataGenerator.class, "DELETE_PLEASE_WAIT"));
            } else {
                reportStatus(1, BattmanApplication.getText(DataGenerator.class, "GENERATE_PLEASE_WAIT"));
            }

            /* Delete the existing rows: */
            boolean result = deleteRows();

            /* Determine the total row count: */
            if (result && !deleteMode) {
                // With the current ROW_COUNTS this gives 10000 + 0 + 0 + 0 + 0 = 10000. Progress
                // is later computed against this total.
                for (int rowCount : ROW_COUNTS) {
                    totalRows += rowCount;
                }

                /* Generate the customer data: */
                Connection connection = connector.getConnectionFromPool();
                try {
                    result = generateCustomers(connection);
                } finally {
                    DBUtils.releaseConnectionFromPool(connector, connection);
                }

                /* Verify the tables: */
                result = result && verifyTables();
            }

            /* Report the Process Successfully/Unsuccessfully Completed Status: */
            if (result) {
                if (deleteMode) {
                    reportStatus(2, BattmanApplication.getText(DataGenerator.class, "DELETE_SUCCESS"));
                } else {
                    reportStatus(2, BattmanApplication.getText(DataGenerator.class, "GENERATE_SUCCESS"));
                }
            } else {
                if (deleteMode) {
                    reportStatus(2, BattmanApplication.getText(DataGenerator.class, "DELETE_FAILED"));
                } else {
                    // A failed generation reports status 5, while a failed deletion reports status
                    // 2, the same status as success.
                    reportStatus(5, BattmanApplication.getText(DataGenerator.class, "GENERATE_FAILED"));
                }
            }
        } catch (Exception e) {
            // The check compares the exact class name, so a subclass of InterruptedException is
            // reported as an unexpected error rather than as a cancellation.
            if (e.getClass().getName().equals("java.lang.InterruptedException")) {
                reportStatus(6, BattmanApplication.getText(DataGenerator.class, "CANCELLED"));
            } else {
                /* Log the exception */
                reportStatus(5, BattmanApplication.getText(DataGenerator.class, "UNEXPECTED_ERROR"));
                BattmanApplication.logException(e);
            }
        } finally {
            /* Complete the progress if the status unit has not completed yet */
            if (!asu.isCompleted()) {
                // This runs after success, failure and cancellation alike, so the progress bar
                // always finishes at 100.
                asu.setProgress(100f);
            }
        }
    }

    /**
     * Deletes all rows from the generator tables
     * 
     * @return the result of the operation
     * @throws Exception
     */
    @SuppressWarnings("unused")
    private boolean deleteRows() throws Exception {
        /* Obtain the database manager */
        BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();

        /* Obtain a connection: */
        Connection connection = connector.getConnectionFromPool();

        /* Init JDBC variables */
        ResultSet rs = null;
        // deleteCount is never incremented; the operation reports only true or an exception.
        int deleteCount = 0;

        // Tables are deleted from the highest level (LICENSE) down to level 0 (CUSTOMER), the
        // reverse of TABLE_NAMES. This way the rows of a lower-level table are gone before the
        // table at the level above it is emptied.
        try {
            /* Loop through each table: */
            for (int i = TABLE_NAMES.length - 1; i >= 0; i--) {
                /* Extract the table name for this iteration */
                String tableName = TABLE_NAMES[i];

                /* Query the table: */
                String sql = dbm.getSql(DataGenerator.class, "SELECT_FOR_DELETE", connector);
                // The generic %table% placeholder becomes a table-specific placeholder such as
                // %CUSTOMER%. replaceTableFQN then resolves that placeholder to the fully
                // qualified name for this connector. The replacement text contains no '$' or '\',
                // so replaceAll inserts it literally.
                sql = sql.replaceAll("(%table%)", "%" + tableName + "%");
                // CONCUR_UPDATABLE is required because each row is removed through rs.deleteRow()
                // rather than a separate DELETE statement.
                rs = DBUtils.executeQuery(connection, connector.replaceTableFQN(sql, tableName), ResultSet.CONCUR_UPDATABLE);

                /* Iterate through all rows and delete them */
                while (rs.next()) {
                    /* Convert the resultset into a tuple list: */
                    JDBCConfiguration tupleList = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);

                    /* Delete the row: */
                    rs.deleteRow();

                    /* Create a changelog: */
                    if (changelogProcessor != null) {
                        // The tuple list was read from the cursor before deleteRow(), so the
                        // changelog still carries the deleted row's values. Without a changelog
                        // processor, rows are deleted without any log entry.
                        changelogProcessor.createDELETEChangelog(connector, tableName, tupleList, null);
                    }

                }

                /* Verify if we have been cancelled */
                if (asu.isCancelled()) {
                    // Cancellation is only checked after a whole table has been emptied. A cancel
                    // request therefore never stops the deletion partway through a table.
                    throw new InterruptedException();
                }
            }

            /* Rows have been successfully deleted */
            return true;
        } finally {
            /* Clean up: */
            DBUtils.closeRSAndStatement(rs);
            // The connection goes back to the pool on every exit, including failures and
            // cancellation.
            DBUtils.releaseConnectionFromPool(connector, connection);
        }
    }

    /**
     * Verifies the tables after table data has been generated
     * 
     * @return the result of the operation
     * @throws InterruptedException
     */
    private boolean verifyTables() throws InterruptedException, Exception {
        for (int i = 0, generatedRows = 0; i < TABLE_NAMES.length && generatedRows != 0; i++) {
            /* Verify if we have been cancelled */
            if (asu.isCancelled()) {
                throw new InterruptedException();
            }
        }

        /* Tables have been successfully verified */
        return true;
    }

    /**
     * Generates the Customer table data
     * 
     * @param connection
     *            the connection to write on
     * @return the result of the operation
     * @throws Exception
     */
    private boolean generateCustomers(Connection connection) throws InterruptedException, Exception {
        /* Init JDBC variables */
        ResultSet rs = null;

        /* Obtain the append row count: */
        int appendRowCount = ROW_COUNTS[ArrayUtils.indexOf("CUSTOMER", TABLE_NAMES)];

        try {
            /* Obtain the database manager */
            BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();

            /* Query the target table: */
            String sql = dbm.getSql(DataGenerator.class, "CUSTOMER", connector);
            // This statement only provides an updatable cursor to insert into. The rows it selects
            // are never read.
            rs = DBUtils.executeQuery(connection, connector.replaceTableFQN(sql, "CUSTOMER"), ResultSet.CONCUR_UPDATABLE);

            /*
             * Generate random CUSTOMER data. In order to maintain consistency, this is being
             * generated beforehand and not per row. Things like the probability the row is male and
             * all text fields are equal.
             */
            /* Load the names */
            String[] firstNames = GeneratorUtils.getRandomFirstNames(appendRowCount, 80);
            String[] lastNames = GeneratorUtils.getRandomLastNames(appendRowCount, 100);
            String[] title = GeneratorUtils.getRandomTitles(appendRowCount, 10);

            /* Load and init address fields */
            String[] street = GeneratorUtils.getRandomStreets(appendRowCount, 90);
            String[] postalCode = GeneratorUtils.getRandomPostalCodes(appendRowCount, 90);
            String[] town = GeneratorUtils.getRandomTowns(appendRowCount, 90);
            String[] state = GeneratorUtils.getRandomStates(appendRowCount, 30);
            String[][] iso3166CountryAndCode = GeneratorUtils.getRandomCountries(appendRowCount, Languages.get("eng_US"), 70);
            String[] iso6392Language = GeneratorUtils.getRandomLanguages(appendRowCount, 95, false);

            /* Init communication fields */
            String[] phone = GeneratorUtils.getRandomPhoneNumbers(appendRowCount, 50);
            String[] fax = GeneratorUtils.getRandomPhoneNumbers(appendRowCount, 30);
            String[] mobile = GeneratorUtils.getRandomPhoneNumbers(appendRowCount, 20);
            String[] email = GeneratorUtils.getRandomEmails(appendRowCount, 90);
            String[] url = GeneratorUtils.getRandomURLs(appendRowCount, 10);

            /* Init comment fields */
            String[] userID = GeneratorUtils.getRandomUserIDs(appendRowCount, 10);
            String[] position = GeneratorUtils.getRandomPositions(appendRowCount, 30);
            String[] comment = GeneratorUtils.getRandomComments(appendRowCount, 5);
            String[] category = GeneratorUtils.getRandomCategories(appendRowCount, 10);
            String[] rowState = GeneratorUtils.getRandomRowStates(appendRowCount, 100);

            /* Init create and change fields */
            String[] createUserID = GeneratorUtils.getRandomUserIDs(appendRowCount, 100);
            GregorianCalendar gcFrom = new GregorianCalendar();
            GregorianCalendar gcTill = new GregorianCalendar();
            // Creation dates are drawn from the range of two years ago up to now.
            gcTill.add(GregorianCalendar.YEAR, -2);
            Date[] created = GeneratorUtils.getRandomDates(appendRowCount, new Date(gcTill.getTimeInMillis()), new Date(gcFrom.getTimeInMillis()), 100);

            /* Determine the schema to use: */
            String usedSchema = connector.getUsedSchema("BATTMANDATA");

            /* Iterate through all rows and generate data */
            for (int i = 0, j = 0; i < appendRowCount; i++) {
                /* Init the row data: */
                rs.moveToInsertRow();
                // A new Random is created for every row.
                Random number = new Random();
                j = number.nextInt(100);
                // After this check j lies in 1..99; for example, nextInt returning 0 yields house
                // number 1. This keeps a street from receiving the number 0.
                if (j == 0) {
                    j = 1;
                }

                /* Obtain the customer ID */
                int customerID = connector.getSequenceNextValue(usedSchema, "CUSTOMER");

                // If the sequence returns -1, the row is skipped. Because i still advances, fewer
                // than appendRowCount rows are inserted and generatedRows stays behind.
                if (customerID != -1) {
                /* Apply the customer data: */
                rs.updateInt("CUID", customerID);
                rs.updateObject("CUOGID", null);
                rs.updateString("CUSEX", (GeneratorUtils.isMale(firstNames[i])) ? "M" : "F");
                rs.updateString("CUTITLE", title[i]);
                rs.updateString("CUFIRSTNAME", firstNames[i]);
                rs.updateString("CULASTNAME", lastNames[i]);
                // The house number is only appended to a non-empty street, so an empty street
                // stays empty instead of becoming " 5".
                rs.updateString("CUSTREET", street[i] + ((!street[i].isEmpty()) ? (" " + j) : ""));
                rs.updateString("CUPOSTALCODE", postalCode[i]);
                rs.updateString("CUTOWN", town[i]);
                rs.updateString("CUSTATE", state[i]);
                rs.updateString("CUCOUNTRY", iso3166CountryAndCode[i][0]);
                rs.updateString("CUISO3166", iso3166CountryAndCode[i][1]);
                rs.updateString("CUISO6392", iso6392Language[i]);
                rs.updateString("CUPHONE", phone[i]);
                rs.updateString("CUFAX", fax[i]);
                rs.updateString("CUMOBILE", mobile[i]);
                rs.updateString("CUEMAIL", email[i]);
                rs.updateString("CUURL", url[i]);
                rs.updateString("CUUSERID", userID[i]);
                rs.updateString("CUPOSITION", position[i]);
                rs.updateString("CUCOMMENT", comment[i]);
                rs.updateString("CUCATEGORY", category[i]);
                rs.updateString("CUROWSTATE", rowState[i]);
                rs.updateTimestamp("CUCREATED", new Timestamp(created[i].getTime()));
                rs.updateString("CUCRUSER", createUserID[i]);
                // The change date is drawn from the range between this row's creation date and
                // now, so it never precedes the creation date. A null result leaves the change
                // columns null.
                Date change = GeneratorUtils.getRandomDates(1, new Date(created[i].getTime()), new Date(gcFrom.getTimeInMillis()), 10)[0];
                if (change != null) {
                    rs.updateTimestamp("CUCHANGED", new Timestamp(change.getTime()));
                    rs.updateString("CUCHUSER", GeneratorUtils.getRandomUserIDs(1, 100)[0]);
                } else {
                    rs.updateObject("CUCHANGED", null);
                    rs.updateObject("CUCHUSER", null);
                }

                /* Create a changelog: */
                JDBCConfiguration tupleList = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
                // The tuple list is taken before insertRow, while the cursor still sits on the
                // insert row with all values applied.
                connector.insertRow(rs);
                // The generated customer ID is passed along so that the insert log refers to the
                // same key.
                dbm.logInsert(connector, "CUSTOMER", tupleList, customerID);

                /* Update the progress bar: */
                generatedRows++;
                // Progress is the share of generatedRows in totalRows across all tables, not just
                // this one.
                float position1 = StatusUnit.getProgress(0, totalRows, generatedRows);
                asu.setProgress(position1);

                /* Verify if we have been cancelled */
                if (asu.isCancelled()) {
                    throw new InterruptedException();
                }
              }
            }

            /* Table has been successfully generated */
            return true;
        } finally {
            /* Clean up: */
            DBUtils.closeRSAndStatement(rs);
        }
    }

    /**
     * Writes a status message and reports a status to the status unit
     * 
     * @param statusID
     *            the status to report
     * @param statusText
     *            the status text
     */
    private void reportStatus(int statusID, String statusText) {
        if (asu != null) {
            // Status texts always end with a line separator. Without a status unit, nothing is
            // reported.
            asu.setStatus(statusID, statusText + ArrayUtils.LINE_SEPARATOR);
        }
    }

    /**
     * Writes a message to the status unit
     * 
     * @param message
     *            the message to report
     */
    private void reportMessage(String message) {
        if (asu != null) {
            // The same as reportStatus, but the text is written without changing the status.
            asu.write(message + ArrayUtils.LINE_SEPARATOR);
        }
    }

    /**
     * Writes to the status unit without a line separator
     * 
     * @param text
     *            the text to write to the unit
     */
    private void reportText(String text) {
        if (asu != null) {
            // No line separator is added, so several calls can build up a single line.
            asu.write(text);
        }
    }

    /**
     * Checks the connector for validity.
     * 
     * @return <code>true</code> if the connector is valid<br>
     *         <code>false</code> if there's any problem with the connector
     */
    private boolean checkConnector() {
        try {
            /* Check if the database pool is available and connected */
            if (connector.isAvailable() && connector.isConnected()) {
                // The connector must be both available and connected. Either condition alone is
                // rejected.
                return true;
            }

            /* Throw an IAE since everything is invalid. */
            throw new IllegalArgumentException();
        } catch (Exception e) {
            // Every failure lands here, including exceptions thrown by the connector calls
            // themselves. The caller then sees status 4 and a false result.
            reportStatus(4, BattmanApplication.getText(DataGenerator.class, "INVALID_CONNECTOR"));
            return false;
        }
    }

    /* ==========[ Static Constructor ]========== */

    /**
     * Creates the status unit corresponding to the generator task to be executed and returns it
     * 
     * @param icon
     *            an optional icon to be displayed
     * @param caller
     *            a description of the caller
     * @param connector
     *            the connector to the database to work on
     * @param deleteMode
     *            <code>true</code> if the table data must be deleted<br>
     *            <code>false</code> if the table data must be inserted
     * @param silent
     *            the silent flag passed to the status unit
     * @param changelogProcessor
     *            the changelog delete processor
     * @return the status unit
     */
    public static StatusUnit createTask(Icon icon, String caller, DatabaseConnector connector, boolean deleteMode, boolean silent, ChangelogDeleteProcessor changelogProcessor) {
        /* Instantiate a status unit with all parameters needed. */
        int taskTimeout = TaskTimeouts.getDefaultTimeout();
        String taskDescription = BattmanApplication.getText(DataGenerator.class, "GENERATE_DATA");
        if (deleteMode) {
            taskDescription = BattmanApplication.getText(DataGenerator.class, "DELETE_DATA");
        }
        String minTimeUnitID = "BattMan Data Generator";
        boolean addStatusText = false;
        boolean closable = true;
        int initSize = -1;
        // Only delete mode forces the window to the front.
        boolean forceFrontWindow = deleteMode;
        boolean onTop = true;
        boolean taskStoppable = false, autoRefreshOperation = false, parallelOperation = false;
        if (icon == null) {
            // A null icon falls back to the battery icon.
            icon = CoreConstants.loadIcon(CoreConstants.ICON_BATTERY);
        }

        /* Create the unit: */
        DataGenerator generator = new DataGenerator();
        // The generator is passed as the unit's runnable. The connector, mode and processor are
        // assigned right after and must be in place before the unit runs it.
        generator.asu = new StatusUnit(generator, taskDescription, taskDescription, minTimeUnitID, taskTimeout,
                addStatusText, closable, initSize, forceFrontWindow, icon, onTop, taskStoppable, autoRefreshOperation,
                parallelOperation, caller, silent);
        generator.connector = connector;
        generator.deleteMode = deleteMode;
        generator.changelogProcessor = changelogProcessor;

        /* Register the unit on the BattMan application: */
        BattmanApplication.registerUnit("DataGenerator", generator.asu);
        // The unit is registered under the fixed name "DataGenerator" and returned to the caller,
        // which controls when it starts.
        return generator.asu;
    }
}
