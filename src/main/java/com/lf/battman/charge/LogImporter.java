/*
 * Imports log files of tuple lines into databases, one transaction per file, run as a ProgressTask
 * built by createImporter. run checks its parameters and imports only the files that are keys of
 * fileMap, parsing each line into a JDBCConfiguration and inserting it through insertTuple. The
 * connection, transactionStarted and resultSets fields are state shared by run and insertTuple.
 * insertTuple opens the connection and transaction on first use and caches one updatable result
 * set per database and table. After each file, run closes those result sets, commits or rolls
 * back, and releases the connection, so every file starts fresh. Per-file outcomes and a total go
 * to the task and the status bar, and successfully imported files may be deleted.
 */
package com.lf.battman.charge;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.handler.JDBCConfigurationHandler;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.task.ProgressTask;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.TaskIdGenerator;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;

public class LogImporter
					implements Runnable
{

	//Task
	private ProgressTask 
								progressTask						= null;

	// Parameters
	private File[] 				files								= null;
	/**
	 * Files absent from this map are reported as ignored; run clears the map when it ends.
	 */
	private ParameterMap		fileMap								= null;
	private FileSystemWindow	fileSystemWindow					= null;
	private boolean				deleteAfterImport					= false;

	// Database state of the running import
	private Connection			connection						= null;
	/**
	 * Set by startTransaction and handed back to finishTransaction at the end of each file.
	 */
	private boolean				transactionStarted					= false;
	/**
	 * Maps "<connection id>_<table>" to the open updatable result set used for that table's
	 * inserts.
	 */
	private Hashtable			resultSets						= null;

	/**
	 * Default texts for the keys used below; %file% and %count% are replaced at run time.
	 */
	@Translations(entries={
			@I18nEntryAnnotation(key="IMPORTING",text="Importing measurements"),
			@I18nEntryAnnotation(key="INVALID_PARAMS",text="Parameters are invalid"),
			@I18nEntryAnnotation(key="UNEXPECTED_ERROR",text="Unexpected error, check log"),
			@I18nEntryAnnotation(key="CANCELLED",text="Import was cancelled"),
			@I18nEntryAnnotation(key="IMPORTING_FILE",text="Importing file %file%..."),
			@I18nEntryAnnotation(key="IGNORED",text="ignored"),
			@I18nEntryAnnotation(key="SUCCESSFUL",text="successful (%count% datasets)"),
			@I18nEntryAnnotation(key="FAILED",text="failed due to errors"),
			@I18nEntryAnnotation(key="EMPTY",text="No datasets have been imported"),
			@I18nEntryAnnotation(key="SUCCESSFUL_TOTAL",text="Successful imported %count% datasets"),
			@I18nEntryAnnotation(key="SUCCESSFUL_ERRORS",text=", but some errors occurred")
	})
	public LogImporter() {
		if ( Beans.isDesignTime() ) return;
		
		BattmanApplication.countTexts(this,LogImporter.class);
	}

	public void run() {
		
		// Parameter errors? Quit
		if(!checkParameters()) return;
		
		// The configuration keeps only a JDBC handler backed by the application's database
		// manager, and readTupleData uses it for every line.
		Configuration configuration = new Configuration();
        configuration.removeAllHandlers();
		BattmanApplication app = BattmanApplication.getInstance();
		BattManDatabaseManager databaseManager = app.getDatabaseManager();
        configuration.setHandler(new JDBCConfigurationHandler(databaseManager) );
        MainWindow mainWindow = app.getMainWindow();

		// Start
		resultSets = new Hashtable(0);
		DatabaseConnector connector = null;
		try {
			int count = 0;
			int total = 0;
			boolean hadError = false;
			for(int i=0;i<files.length;++i) {
				File file = files[i];
				reportProgress(BattmanApplication.getTextReplaced(LogImporter.class,"IMPORTING_FILE",new String[]{"(%file%)"},new String[]{
						file.getName()
				}));
				if(!fileMap.containsKey(file)) {
					reportMessage(" "+BattmanApplication.getText(LogImporter.class,"IGNORED"));
				} else {
					// Each insert passes the database manager's logInsert as its changelog
					// processor.
					ChangelogInsertProcessor p = databaseManager::logInsert;
					// count is per file; total adds it only for files that committed.
					count = 0;
					boolean success = false;
					try(
						FileInputStream inputStream = new FileInputStream(file);
						LineNumberReader reader = new LineNumberReader(
							new InputStreamReader(inputStream)
						)
					) {
						String line;
						while( (line=reader.readLine()) != null ) {
							JDBCConfiguration jdbcConfiguration = DBUtils.readTupleData(line, configuration);	
							// The file's connection is taken from the connector of its first
							// tuple, and the finally blocks release it there.
							if(connection == null) connector = jdbcConfiguration.getConnector();
							// One failed insert, or a tuple of another database, aborts the whole
							// file and marks it as failed; later files are still processed.
							if(jdbcConfiguration.getConnector() == connector && insertTuple(jdbcConfiguration, p))++count;
							else throw new IllegalArgumentException();
							
							// Interrupted?
							if(progressTask.isCancelled()) throw new InterruptedException();
						}
						// Reached only when every line was parsed and inserted without an
						// exception.
						success=true;
					} catch(Throwable ex) {
						// Throwable is caught here, including the cancellation
						// InterruptedException, so the file is rolled back and reported failed;
						// the cancel check after the finally then ends the run.
						BattmanApplication.logException(ex);
					} finally {

						// Clean up
						Enumeration<?> enumeration = resultSets.keys();
						while(enumeration.hasMoreElements() ) {
							DBUtils.closeRSAndStatement((ResultSet)resultSets.get(enumeration.nextElement()));
						}
						resultSets.clear();
						// The file's rows are committed only when all of them went in, else
						// rolled back.
						try {
							// Commits when success is true, else rolls back; a failure here turns
							// the file into a failed one.
							DBUtils.finishTransaction(connection, success, transactionStarted);
						} catch(Exception ex) {
							BattmanApplication.logException(ex);
							success = false;
						}
						DBUtils.releaseConnectionFromPool(connector, connection);
						// Reset so that the next file's first tuple picks a new connector,
						// connection and transaction.
						connection = null;

						// Report
						if(success) {
							reportMessage(BattmanApplication.getTextReplaced(LogImporter.class,"SUCCESSFUL",new String[]{"(%count%)"},new String[]{
									String.valueOf(count)
							}));
							if(deleteAfterImport) {
								try {
									// deleteOnExit is a fallback when the immediate delete fails;
									// both results are ignored.
									file.delete();
									file.deleteOnExit();
								} catch(Exception ex) {
									; /* ignore */
								}
							}
							total+=count;
						} else {
							reportMessage(BattmanApplication.getText(LogImporter.class,"FAILED"));
							hadError = true;
						}
					}

					// Interrupted?
					if(progressTask.isCancelled()) throw new InterruptedException();
				}
			}
			
			// Finish
			String finishText;
			// Zero covers empty files, all files ignored and all files failed alike, each reported
			// as status 2.
			if(total == 0) {
				finishText = BattmanApplication.getText(LogImporter.class,"EMPTY");
				reportStatus(2,finishText);
				mainWindow.getDockingManager().getStatusBar().showTimedMessage(finishText, StatusLevel.INFO,5000);
			} else {
				finishText = BattmanApplication.getTextReplaced(LogImporter.class,"SUCCESSFUL_TOTAL",new String[]{"(%count%)"},new String[]{
						String.valueOf(total)
				});
				// Partial success gives status 5 and an untimed error message, while a full
				// success shows a 5000 ms info message.
				if(hadError) {
					String errorText = finishText + BattmanApplication.getText(LogImporter.class,"SUCCESSFUL_ERRORS");
					reportStatus(5,errorText);
					mainWindow.getDockingManager().getStatusBar().showMessage(errorText, StatusLevel.ERROR);
				} else {
					reportStatus(2,finishText);
					mainWindow.getDockingManager().getStatusBar().showTimedMessage(finishText, StatusLevel.INFO,5000);
				}
			}
		
		} catch(Exception ex) {
			if(ex.getClass().getName().equals("java.lang.InterruptedException")) 
				reportStatus(6,BattmanApplication.getText(LogImporter.class,"CANCELLED"));
			else {
				reportStatus(5,BattmanApplication.getText(LogImporter.class,"UNEXPECTED_ERROR"));
				BattmanApplication.logException(ex);
			}
		
		} finally {

			// Clean up
			Enumeration<?> enumeration = resultSets.keys();
			while(enumeration.hasMoreElements() ) {
				DBUtils.closeRSAndStatement((ResultSet)resultSets.get(enumeration.nextElement()));
			}
			resultSets.clear();
			DBUtils.releaseConnectionFromPool(connector, connection);
			// Empties the caller's map, so the same map cannot drive a second import.
			fileMap.clear();
			
			// Refresh
			if(deleteAfterImport && fileSystemWindow != null) fileSystemWindow.refresh();
		}
	}

	/**
	 * Inserts one tuple, reusing one connection and one result set per table
	 */
	private boolean insertTuple(JDBCConfiguration tuple,ChangelogInsertProcessor p) {

		// Prepare statement
		int id=0;
		DatabaseConnector connector = tuple.getConnector();
		String table = tuple.getTable();
		// Example: connection id "db1" and table "MEASUREMENT" give key "db1_MEASUREMENT", so
		// tuples for one table share a result set.
		String key = connector.getDatabaseManager().getDatabaseConnection(connector).getID(connector.toString())+"_"+table;

		// Get connection
		if(connection == null) {
			connection = connector.getConnectionFromPool();
			try {
				// If the transaction cannot start, the connection is released and false is
				// returned, which makes run abort the file.
				transactionStarted = DBUtils.startTransaction(connection);
			} catch(Exception ex) {
				BattmanApplication.logException(ex);
				DBUtils.releaseConnectionFromPool(connector, connection);
				connection = null;
				return false;
			}
		}

		// Statement
		ResultSet resultSet;
		resultSet=(ResultSet)resultSets.get(key);
		if(resultSet == null) {

			// Statement
			String sql = tuple.getSQLInsert();
			// Only the first tuple per key runs the insert SQL; later tuples reuse the cached
			// updatable result set.
			resultSet = DBUtils.executeQuery(connection,sql,ResultSet.CONCUR_UPDATABLE);
			resultSets.put(key,resultSet);
		}

		//Insert
		return DBUtils.insertTupleData(resultSet,tuple, p);
	}


	/**
	 * Report status
	 */
	private void reportStatus(int status,String msg) {
		if(progressTask != null) progressTask.setStatus(status,msg + ArrayUtils.LINE_SEPARATOR);
	}

	/**
	 * Report message
	 */
	private void reportMessage(String msg) {
		if(progressTask != null) progressTask.addText(msg + ArrayUtils.LINE_SEPARATOR);
	}

	/**
	 * Report text without line break
	 */
	private void reportProgress(String msg) {
		// Leaves the line open, so the file's outcome text follows on the same line.
		if(progressTask != null) progressTask.addText(msg);
	}


	/**
	 * Checks that files and file map are set
	 */
	private boolean checkParameters() {
		// Either a null file array or a null map yields status 4 and false.
		boolean ok = false;

		// Files missing?
		try {
			ok=false;
			if(files == null) throw new IllegalArgumentException();
			ok=true;
			
			// File map missing?
			ok=false;
			if(fileMap == null) throw new IllegalArgumentException();
			ok=true;

			return true;

		} catch(Exception ex) {
			if(!ok) {
				reportStatus(4,BattmanApplication.getText(LogImporter.class,"INVALID_PARAMS"));
			}
			return false;
		}
	}


	/**
	 * Creates the importer
	 *
	 *  @param icon Icon
	 *  @param tooltip Tooltip
	 *
	 *  @param files Files to import
	 *  @param fileMap Map of files
	 *  @param fileSystemWindow Filesystem window
	 *  @param deleteAfterImport Delete files on successful import
	 *  @param async Process is scheduled
	 *
	 */
	public static ProgressTask createImporter(
			// UI
			Icon icon,
			String tooltip,

			// Files
			File[] files,
			ParameterMap fileMap,
			FileSystemWindow fileSystemWindow,
			boolean deleteAfterImport,
			boolean async
	) {

		// Details
		int taskId = TaskIdGenerator.nextId();
		// The same title serves as the main title and the subtitle.
		String mainTitle=BattmanApplication.getText(LogImporter.class,"IMPORTING");
		String detailsTitle="BattMan Log Importer";
		boolean displayTitle=true;
		boolean statusInTitle=true;
		int descriptionLines=-1;
		boolean mayMaximize=true;
		boolean modal=true;
		boolean lazyExecution = false;
		boolean scrollablePane = true;
		// The task is never auto-removed, so its per-file report stays visible.
		boolean autoRemove=false;
		
		// Create the task
		LogImporter importer = new LogImporter();
		importer.progressTask = new ProgressTask(
				importer,
				mainTitle,
				mainTitle,
				detailsTitle,
				taskId,
				displayTitle,
				statusInTitle,
				descriptionLines,
				mayMaximize,
				icon, 
				modal, 
				lazyExecution,
				scrollablePane,
				autoRemove,
				tooltip,
				async
		);

		// Parameters
		importer.files = files;
		// run imports only files that are keys of this map.
		importer.fileMap = fileMap;
		importer.fileSystemWindow = fileSystemWindow;
		importer.deleteAfterImport = deleteAfterImport;

		// Register
		BattmanApplication.registerUnit("LogImporter",importer.progressTask);
		// The returned task runs this importer and reports its progress and status.
		return importer.progressTask;
	}
}
