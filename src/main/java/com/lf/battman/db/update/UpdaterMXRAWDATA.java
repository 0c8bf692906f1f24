package com.lf.battman.db.update;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfigUpdater;
import com.lf.commons.db.JDBCConfiguration;

/**
 * Helper class for configuration for DbUpdater to set the primary key counter (MRID)
 * from the next value of the MXRAWDATA sequence.
 */
public class UpdaterMXRAWDATA implements JDBCConfigUpdater
{

  @Override
  public boolean update(final JDBCConfiguration configuration)
  {
    boolean retval = false;
    
    try
    {
      final DatabaseConnector connector = configuration.getConnector();
      final String schema = connector.getUsedSchema("BATTMANDATA");
      final int counterValue = connector.getSequenceNextValue(schema, "MXRAWDATA");

      // A sequence value of -1 is not written, so MRID keeps its previous value and false is
      // returned.
      if (counterValue != -1)
      {
        configuration.setInt("MRID", counterValue);
        retval = true;
      }
    }
    catch (final Exception e)
    {
      BattmanApplication.logException(e);
    }

    return (retval);
  }
}
