/*
 * Supplies the CSV update task with changelog hooks. Each getter asks the application's database
 * manager whether changelog is enabled for the given connector. If it is, the getter returns a
 * method reference to the manager's logInsert or logDelete.
 */
package com.lf.battman.db.update;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.update.CSVTask;

public class BattManCSVTask extends CSVTask
{
  @Override
  public ChangelogInsertProcessor getInsertProcessor(final DatabaseConnector connector)
  {
    if (BattmanApplication.getInstance().getDatabaseManager().isChangelogEnabled(connector))
    {
      return BattmanApplication.getInstance().getDatabaseManager()::logInsert;
    }
    // Without changelog, returning null leaves the task with no insert processor for this
    // connector.
    return null;
  }
  
  @Override
  public ChangelogDeleteProcessor getDeleteProcessor(final DatabaseConnector connector)
  {
    if (BattmanApplication.getInstance().getDatabaseManager().isChangelogEnabled(connector))
    {
      return BattmanApplication.getInstance().getDatabaseManager()::logDelete;
    }
    // Null here likewise means no delete processor.
    return null;
  }
}
