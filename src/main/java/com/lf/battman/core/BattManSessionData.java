package com.lf.battman.core;

import com.lf.battman.db.util.UserUtils;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SessionData;
import com.lf.commons.i18n.Translations;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;

/**
 *  Stores configuration values which refer to BattMan session
 *
 */
public class BattManSessionData implements SessionData {

  /**
   *  Configuration corresponding to JDBC database connection and session credentials
   */
  protected JDBCConfiguration jdbcConfiguration = null;
  /**
   *  Configuration corresponding to changelog triggers settings
   */
  protected ChangelogSettings changelogConfig = null;

  /**
   * Class constructor
   */
  @Translations({})
  public BattManSessionData(){
    //Initialize session data
    jdbcConfiguration = null;
  }
  
  
  /**
   * Set JDBC configuration associated to current session data
   * @param jdbcConf JDBCConfiguration 
   */
  public void setJdbcConfiguration(final JDBCConfiguration jdbcConf){
    // All user accessors below derive from this configuration, so replacing it changes every value
    // they return.
    this.jdbcConfiguration = jdbcConf;
  }
  
  
  /**
   * Retrieve JDBC configuration associated to current session data
   * @return JDBCConfiguration
   */
  public JDBCConfiguration getJdbcConfiguration(){
    return this.jdbcConfiguration;
  }
  
   
  /**
   * Retrieve login name associated to user
   * @return String Login name of user
   */
  public String getSessionUserName(){
    // Read on each call from the current jdbcConfiguration, not cached, so it reflects the latest
    // setJdbcConfiguration.
    return UserUtils.extractUserLogin(this.jdbcConfiguration);
  } 
  

  /**
   * Retrieve name of user for display purposes in user interface
   * @return String Name of user
   */
  public String getSessionUserDisplayName(){
    return UserUtils.extractUserName(this.jdbcConfiguration);
  } 
  
  
  /**
   * Retrieve type of user
   * @return String Type of user
   */
  public String getUserType(){
    return UserUtils.extractUserType(this.jdbcConfiguration);
  }
  
  
  /**
   * Retrieve access level associated with user
   * @return String Access level of user
   */
  public String getUserAccessLevel(){
    return UserUtils.extractUserAccessLevel(this.jdbcConfiguration);
  }
  
  
  /**
   * Retrieve user's photo
   * @return ImageIcon containing user's photo
   */
  public ImageIcon getUserPhoto(AtomicReference<String> fileNameRef){
    // fileNameRef is passed through to UserUtils, which may set it alongside the returned icon.
    return UserUtils.extractUserPhoto(this.jdbcConfiguration, fileNameRef);
  }

  
    /**
   * Retrieve user's comment/details
   * @return String Detailed information about user
   */
  public String getUserComment(){
    return UserUtils.extractUserComment(this.jdbcConfiguration);
  }
  
  
  /**
   * Retrieve user's creation date
   * @return Date Time when user was created
   */
  public Date getUserCreated(){
    return UserUtils.extractUserCreated(this.jdbcConfiguration);
  }


  /**
   * Retrieve user's status
   * @return int User status represented as number
   */
  public int getUserStatus(){
    // Status is returned as a raw number; its meaning is defined by UserUtils.
    return UserUtils.extractUserStatus(this.jdbcConfiguration);
  }


  /**
   * May be set to null; ChangelogSettings.readFlag would then throw internally and fall back to
   * defaults.
   */
  public void setChangelogConfig(ChangelogSettings changelogConfig) {
      this.changelogConfig = changelogConfig;
  }

  public ChangelogSettings getChangelogConfig() {
     return  changelogConfig;
  }
  
  
}
