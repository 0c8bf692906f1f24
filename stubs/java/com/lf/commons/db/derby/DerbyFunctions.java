/*
 * Stand-in for the framework type com.lf.commons.db.derby.DerbyFunctions, which is not available here.
 * Checks the lock file of an embedded Derby database before it is booted.
 */
package com.lf.commons.db.derby;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import javax.swing.JOptionPane;

public class DerbyFunctions {

	private DerbyFunctions() {
	}

	/**
	 * Derby keeps db.lck while a database is booted and holds a lock on dbex.lck beside it. A db.lck
	 * whose dbex.lck nobody holds is left over from a program that ended without shutting the
	 * database down: it is removed. If another program holds the database, the user is told.
	 *
	 * @return true if the database may be booted
	 */
	public static boolean checkLockFileJavaDB(File dbLockFile, Window parent) {
		if (!dbLockFile.exists()) {
			return true;
		}
		File exclusive = new File(dbLockFile.getParentFile(), "dbex.lck");
		boolean inUse;
		try (RandomAccessFile file = new RandomAccessFile(exclusive, "rw"); FileChannel channel = file.getChannel()) {
			FileLock lock = channel.tryLock();
			inUse = lock == null;
			if (lock != null) {
				lock.release();
			}
		} catch (OverlappingFileLockException ex) {
			inUse = true;
		} catch (IOException ex) {
			inUse = false;
		}
		if (!inUse) {
			return dbLockFile.delete() || !dbLockFile.exists();
		}
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(parent, "<html>The database " + dbLockFile.getParentFile().getName() + " is in use by another program.<br>Please end that program first.</html>",
					"Database In Use", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}
}
