package com.lf.battman.core;

import com.lf.commons.config.Configuration;
import com.lf.commons.i18n.Translations;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 *  Settings related to changelog triggers
 *
 */
public class ChangelogSettings {

  //Database key of the default configuration entry
  public static final String DB_KEY = "database";
  //Schema name of the default configuration entry
  public static final String DEFAULT_SCHEMA = "Default";
  //Keys of the changelog flags
  public static final String INSERT_LOG_FLAG = "changelog.insert.enabled";
  public static final String UPDATE_LOG_FLAG = "changelog.update.enabled";
  public static final String DELETE_LOG_FLAG = "changelog.delete.enabled";

  /**
   *   Map of configuration objects containing changelog parameters,
   *   keyed by database key and schema name.
   */ 
   protected Map <ImmutablePair <String, String>, Configuration> configurations;
  
  
  /**
   *  Class constructor
   */
  @Translations({
    
  })
  public ChangelogSettings(){
    // A HashMap keyed by ImmutablePair relies on the pair's value-based equals/hashCode, so a new
    // pair with the same strings finds the stored entry.
    configurations = new HashMap<>(); 
  }
  
  
  /**
   * @see Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Guard kept although the constructor always assigns the map; reset() also always assigns a
    // new one.
    if(configurations != null){
      //Clear map values
      configurations.clear();
    }
  }
  
  
  public void putConfiguration(String databaseKey, String schema, Configuration props){
    // Null parts are rejected so that every key pair and value in the map is non-null.
    if(databaseKey == null || schema == null || props == null){
      throw new NullPointerException();
    }
    //Create key
    ImmutablePair <String, String> key = new ImmutablePair <> (databaseKey, schema);
    //Add new entry to configuration
    configurations.put(key, props);
  }
  
  
  public void removeConfiguration(String databaseKey, String schema ){
    if(databaseKey == null || schema == null){
      throw new NullPointerException();
    }
    //Create key
    ImmutablePair <String, String> key = new ImmutablePair <> (databaseKey, schema);
    //Remove entry corresponding to database key and schema, if entry exist
    configurations.remove(key);
  }
  
  
  /**
   * Remove configuration object which is value of a key pair
   * @param props Configuration to remove
   */
  public void removeConfigurationByValue(Configuration props){
    // The match below is by identity (==), not equals, so an equal but distinct Configuration is
    // not removed; only the first matching key is removed even if the same instance is stored
    // under several keys.
    if(props == null){
      throw new NullPointerException();
    }
    //Retrieve key from map associated a given variable 
    Pair<String, String> retrievedKey = configurations.keySet().stream()
      .filter(key -> configurations.get(key) == props)
      .findFirst()
      .orElse(null);
    // findFirst yields null when props is not stored, so the removal is skipped and the map stays
    // unchanged.
    if(retrievedKey != null){
      //Remove entry corresponding to retrieved key
      configurations.remove(retrievedKey);
    }
  }
  

  /**
   * Clear configuration map for all schemas/database
   */
  public void clear(){
    configurations.clear();
  }
  
  
  /**
   * @return Changelog configuration map 
   */
  public Map <ImmutablePair <String, String>, Configuration> getConfigurations(){
    // Returns the live map, not a copy; changes made through it affect this instance, and reset()
    // later replaces the map so earlier references no longer track it.
    return configurations;
  }
  
  
  /**
   * Replace the configurations with the default changelog configuration
   * 
   */
  public void reset(){
    //Update Map instance with default changelog values
    configurations = createDefaultConfigurations();
  }
  
  
  /**
   * @return New Map instance containing default changelog configuration settings
   */
  public static Map <ImmutablePair <String, String>, Configuration> createDefaultConfigurations(){
    //Create Map with changelog parameters in a new Configuration instance 
    final Map <ImmutablePair <String, String>, Configuration> conf = new HashMap<>();
        
    //Add parameters to Configuration instance with default values and add them to changelog configurations
    Configuration config = new Configuration();
    //Create entry for insert trigger defaulting to false
    config.setBoolean(INSERT_LOG_FLAG, false);
    //Create entry for update trigger defaulting to false
    config.setBoolean(UPDATE_LOG_FLAG, false);
    //Create entry for delete trigger defaulting to false
    config.setBoolean(DELETE_LOG_FLAG, false);
    //Add entry to map for default schema of the database
    conf.put(new ImmutablePair <> (DB_KEY, DEFAULT_SCHEMA), config);
    // A fresh map and Configuration are created on every call, so callers may modify the result
    // without affecting other callers.
    return conf;
  }
  
 
  /**
   * Check whether a setting flag is included in the default configuration set of a schema object
   * @param databaseKey Key representing database
   * @param schema Schema for which setting is retrieved,either default schema or not 
   * @param flag Name of specified configuration flag
   * @return True if given setting is included in configuration for specified schema
   */
  public boolean containsSetting(String databaseKey, String schema, String flag) {
    //Create map object and and add default configuration parameters
    final Map <ImmutablePair <String, String>, Configuration> defaultMap = createDefaultConfigurations();
    //Retrieve from map the Configuration instance related to given key and schema
    final Configuration config = defaultMap.get(new ImmutablePair <> (databaseKey, schema)); 
    //Return the requested config keyed by database key and schema name
    return (config == null) ? false : config.contains(flag);
  }
  
  
  
  /**
   * Retrieve configuration parameters associated to a schema of a database
   * @param databaseKey Key representing database
   * @param schema Schema for which setting is retrieved,either default schema or not
   * @return Configuration object containing parameters for specified schema
   */
  public Configuration getConfiguration(String databaseKey, String schema){
    //Retrieve from configurations the Configuration instance related to given key and schema
    return configurations.get(new ImmutablePair <> (databaseKey, schema)); 
  }
  
  
  
  /**
   * Get data type of a parameter key included in changelog configurations
   * @param settingKey  Key of parameter included in changelog configurations
   * @return String representation of data type for parameter specified by key argument
   */
  public static String getSettingType(String settingKey){
    String dataType;
    // These literals equal INSERT_LOG_FLAG, UPDATE_LOG_FLAG and DELETE_LOG_FLAG; renaming a flag
    // constant requires changing this check too, or the flag will be typed as String.
    if("changelog.insert.enabled".equals(settingKey) || "changelog.update.enabled".equals(settingKey)
        || "changelog.delete.enabled".equals(settingKey)){
      dataType = Boolean.class.getName();
    } else {
      dataType = String.class.getName();
    }
    return dataType;
  }
  
  /**
   * The third argument is returned only when neither the stored nor the default configuration
   * yields the flag.
   */
  public static boolean isInsertEnabled(ChangelogSettings dbconfig,String schema, boolean value) {
    return readFlag(dbconfig, DB_KEY, schema, INSERT_LOG_FLAG, value);
  }
  
    public static boolean isUpdateEnabled(ChangelogSettings dbconfig, String schema, boolean value) {
    return readFlag(dbconfig, DB_KEY, schema, UPDATE_LOG_FLAG, value);
  }
    
    public static boolean isDeleteEnabled(ChangelogSettings dbconfig,String schema, boolean delete) {
    return readFlag(dbconfig, DB_KEY, schema, DELETE_LOG_FLAG, delete);
	}
    
    /**
     * Lookup order is the stored configuration, then the built-in defaults (all false), then
     * defaultValue. Any exception from either lookup is swallowed, so this never throws.
     */
    protected static boolean readFlag(ChangelogSettings dbconfig,String dbKey, String schema, String flag, boolean defaultValue) {	   
        
	   try {			
           // A null schema maps to the "Default" entry, so callers without a schema still read the
           // database-wide flags.
           if(schema == null){
             //Assign schema value to default key value
             schema = DEFAULT_SCHEMA;
           }
           
           // Throws NullPointerException when no entry exists for the key pair; the catch below
           // then retries against a fresh default map, where only (DB_KEY, DEFAULT_SCHEMA) is
           // present.
           return dbconfig.getConfiguration(dbKey, schema).getBoolean(flag); 
                      
        } catch(final Exception e) {				
          // Second chance: the flag is read from a freshly built default map. A schema other than
          // DEFAULT_SCHEMA fails here as well and falls through to the caller's defaultValue.
          try {       
            //Initialize default configuration for change log
            final ChangelogSettings config = new ChangelogSettings();
            //Read configuration values from default settings
            config.reset();
            //Retrieve boolean setting corresponding to flag parameter
            return config.getConfiguration(dbKey, schema).getBoolean(flag);
          } catch(final Exception ex) {
            //Return given parameter value
            return defaultValue;
          }
        }
			
	}
    
}
