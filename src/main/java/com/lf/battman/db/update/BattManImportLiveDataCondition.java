/*
 * Allows a conditioned update step only when the updater's connector is an embedded database and
 * its schema properties are absent or empty.
 */
package com.lf.battman.db.update;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.update.ConditionTarget;
import com.lf.commons.db.update.DatabaseUpdater;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.db.update.UpdateCondition;

public class BattManImportLiveDataCondition implements UpdateCondition
{
  @Override
  public boolean allow(final ConditionTarget target, final DatabaseUpdater updater)
  {
    final DatabaseConnector connector = updater.getConnector();
    final SchemaProps schemaProps = updater.getSchemaProps();
    // A null SchemaProps counts the same as an empty property set.
    return (connector.isEmbedded() && (schemaProps == null || schemaProps.getProps().isEmpty()));
  }
}
