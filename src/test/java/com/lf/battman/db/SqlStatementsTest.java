package com.lf.battman.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.DynamicTest.dynamicTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import com.lf.battman.TestApp;
import com.lf.battman.charge.DataGenerator;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQL;

/**
 * Every SQL statement the program declares (the {@link SQL} annotations of its classes) runs
 * against the new embedded database that the program creates on its first start and brings to its
 * schema version itself (TestApp). Table placeholders are resolved by the program
 * (BattmanApplication.getDatabaseValue); the others take the statement's own example values
 * (rpatterns/rvalues), and DataGenerator's %table% each of its tables, as DataGenerator does.
 */
class SqlStatementsTest {

	/**
	 * Set once in start() and shared by every dynamic test of the class.
	 */
	private static DatabaseConnector connector;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		connector = TestApp.connector();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	@TestFactory
	Stream<DynamicTest> everyStatementRunsOnANewEmbeddedDatabase() throws Exception {
		List<DynamicTest> tests = new ArrayList<>();
		// The installed schema version must equal both the Derby update script's final version and
		// the version the deploy info names.
		tests.add(dynamicTest("schema version", () -> {
			BattManDatabaseManager manager = BattmanApplication.getInstance().getDatabaseManager();
			String installed = manager.getSchemaProps(connector, connector.getDefaultConnection()).getSchemaVersion();
			assertEquals(manager.loadUpdateScript("Apache Derby").getFinalVersion(), installed);
			assertEquals(BattmanApplication.getInstance().getDeployInfo().getSchemaVersion(), installed);
		}));
		for (Class<?> type : classesWithSql())
			for (SQL.Statement statement : type.getAnnotation(SQL.class).value())
				tests.add(dynamicTest(type.getSimpleName() + ":" + statement.id(), () -> {
					String sql = BattmanApplication.getDatabaseValue(type, statement.id(), connector, true);
					// A statement with %table% runs once for each DataGenerator table, with the
					// placeholder turned into that table's own %NAME% before replaceTableFQN.
					if (sql.contains("%table%")) {
						for (String table : DataGenerator.TABLE_NAMES)
							run(statement, connector.replaceTableFQN(sql.replace("%table%", "%" + table + "%"), table));
					} else {
						run(statement, withExampleValues(statement, sql));
					}
				}));
		return tests.stream();
	}

	/** The program's classes that carry SQL statements, found in its class folder */
	private static List<Class<?>> classesWithSql() throws Exception {
		Path root = Paths.get(BattManDatabaseManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<Class<?>> types = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root.resolve("com/lf/battman"))) {
			// Sorted so the dynamic tests come in the same order on every run.
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				String name = root.relativize(file).toString();
				if (!name.endsWith(".class"))
					continue;
				// Drops ".class" (6 chars) and turns path separators into dots; false loads the
				// class without running its static initializers.
				Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'), false, SqlStatementsTest.class.getClassLoader());
				if (type.isAnnotationPresent(SQL.class))
					types.add(type);
			}
		}
		// An empty list would give no statement tests at all, so a wrong class folder fails here
		// instead of passing.
		assertFalse(types.isEmpty());
		return types;
	}

	/** Replaces each caller's placeholder (lower case) by its example value; a value in double quotes may hold commas. */
	private static String withExampleValues(SQL.Statement statement, String sql) {
		// Splits on commas followed by an even number of quotes, i.e. outside quotes: %a%,"x,y"
		// gives %a% and "x,y".
		String split = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
		// Limit -1 keeps trailing empty fields so patterns and values stay paired by index.
		String[] patterns = statement.rpatterns().split(split, -1);
		String[] values = statement.rvalues().split(split, -1);
		// Pairs past the shorter of the two lists are ignored.
		for (int i = 0; i < patterns.length && i < values.length; i++)
			if (patterns[i].trim().matches("%[a-z]+%"))
				sql = sql.replace(patterns[i].trim(), values[i].replaceAll("^\"(.*)\"$", "$1"));
		// Any placeholder still present, in either case, fails the statement.
		assertFalse(sql.matches("(?s).*%[A-Za-z]+%.*"), "placeholder left in " + sql);
		return sql;
	}

	/** Runs the statement as its callers do: queries with the concurrency they ask for, updates in a transaction rolled back */
	private static void run(SQL.Statement statement, String sql) throws Exception {
		Connection connection = connector.getConnectionFromPool();
		try {
			if (statement.method().equals("executeUpdate")) {
				// Autocommit off and a rollback leave the shared database unchanged for the
				// statements that follow.
				connection.setAutoCommit(false);
				assertTrue(DBUtils.executeUpdate(connection, sql), sql);
				connection.rollback();
			} else {
				int concurrency = statement.concurrency().equals("CONCUR_UPDATABLE") ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
				ResultSet rs = DBUtils.executeQuery(connection, sql, concurrency);
				try {
					// The result of next() is not checked: an empty result passes, since only
					// running and concurrency are checked.
					rs.next();
					assertEquals(concurrency, rs.getConcurrency(), "concurrency of " + sql);
				} finally {
					DBUtils.closeRSAndStatement(rs);
				}
			}
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}
}
