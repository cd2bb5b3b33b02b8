/*
 * Stores one named outgoing mail server setup in a record pack: host, port, login, security mode,
 * sender address handling and notification settings. Enum-valued settings are kept as their
 * integer IDs and turned back into constants by each enum's find method. Getters supply defaults
 * when a key is missing, and the port default depends on the security mode.
 * MailServerConfigurations creates instances and passes in its Saver, so testConnection can hand
 * this pack to it.
 */
package com.norridex.cumulus.server.services.mail;

import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class MailServerConfiguration extends RecordPackWrapper {

  /**
   * Static bundle cache, used only by NotificationsLevel.toString to look up localized labels.
   */
  private static final BundleCache bundleCache = BundleCache.getCacheInstance(
          MailServerConfiguration.class.getClassLoader(), "cjc");  // NON-NLS

  private static final int KEY_CONFIGURATION_NAME = JPack.buildKey("SNam");
  private static final int KEY_SERVER = JPack.buildKey("Serv");
  private static final int KEY_PORT = JPack.buildKey("Port");
  private static final int KEY_USER = JPack.buildKey("User");
  private static final int KEY_PASSWORD = JPack.buildKey("Pw  ");
  private static final int KEY_PASSWORD_ENCRYPTED = JPack.buildKey("PwEn");
  private static final int KEY_SECURITY = JPack.buildKey("Secu");
  private static final int KEY_FROM_ADDRESS = JPack.buildKey("From");
  private static final int KEY_FROM_ADDRESS_MODE = JPack.buildKey("FrMd");
  private static final int KEY_SEND_NOTIFICATIONS = JPack.buildKey("UNot");
  private static final int KEY_NOTIFICATIONS_LEVEL = JPack.buildKey("NotL");
  private static final int KEY_NOTIFICATIONS_ADDRESS = JPack.buildKey("NotA");


  /**
   * These IDs are what is written under the security key; changing them would make already stored
   * values resolve to another mode or fail in find.
   */
  public enum Security {
    NONE(0), SSL(1), TLS(2);

    private int id;

    Security(int id) {
      this.id = id;
    } // constructor

    public int getID() {
      return id;
    } // getID

    public static Security find(int id){
      for (Security security : Security.values()) {
        if (security.id == id){
          return security;
        }
      }
      // An ID with no matching constant, such as a stored 7, throws
      // EnumConstantNotPresentException instead of returning null, and getSecurity passes it on;
      // FromMode and NotificationsLevel find behave the same way.
      throw new EnumConstantNotPresentException(Security.class, "Unknown Type "+id);
    }
  }

  public enum FromMode {
    FOR_MAILS_WITHOUT_FROM(0), FOR_ALL_MAILS(1);

    private int id;

    FromMode(int id) {
      this.id = id;
    } // constructor

    public int getID() {
      return id;
    } // getID

    public static FromMode find(int id){
      for (FromMode fromMode : FromMode.values()) {
        if (fromMode.id == id){
          return fromMode;
        }
      }
      throw new EnumConstantNotPresentException(FromMode.class, "Unknown Type "+id);
    }
  }

  public enum NotificationsLevel {
    INFORMATION(0, "mailmanager.notifications.level.information"),
    WARNING(1, "mailmanager.notifications.level.warning"),
    ERROR(2, "mailmanager.notifications.level.error");

    private int id;
    private String bundleKey;

    NotificationsLevel(int id, String bundleKey) {
      this.id = id;
      this.bundleKey = bundleKey;
    } // constructor

    public int getID() {
      return id;
    } // getID

    public static NotificationsLevel find(int id){
      for (NotificationsLevel notificationsLevel : NotificationsLevel.values()) {
        if (notificationsLevel.id == id){
          return notificationsLevel;
        }
      }
      throw new EnumConstantNotPresentException(NotificationsLevel.class, "Unknown Type "+id);
    }

    /**
     * The display text comes from the bundle entry named by bundleKey, not from the constant's
     * name.
     */
    @Override public String toString() {
      return bundleCache.getStringFromBundle(bundleKey);
    } // toString

  }

  private MailServerConfigurations.Saver saver;


  /**
   * A null pack is replaced by a new record pack. The saver may be null, in which case
   * testConnection does nothing.
   */
  protected MailServerConfiguration(JPack coreData, MailServerConfigurations.Saver saver) {
    super((coreData != null)
            ? coreData
            : JPack.newRecordPack());
    this.saver = saver;
  }

  public String getName() {
    return getOption(KEY_CONFIGURATION_NAME, (String) null);
  }

  /**
   * Package-private, so only code in this package can rename a configuration; renaming does not
   * re-key the entry in MailServerConfigurations' map.
   */
  void setName(String value) {
    setOption(KEY_CONFIGURATION_NAME, value);
  }

  public String getServer() {
    return getOption(KEY_SERVER, "smtp.yourserver.com");
  }

  public void setServer(String server) {
    setOption(KEY_SERVER, server);
  }

  public String getUser() {
    return getOption(KEY_USER, "");
  }

  public void setUser(String user) {
    setOption(KEY_USER, user);
  }

  public String getFromAddress() {
    return getOption(KEY_FROM_ADDRESS, "");
  }

  public void setFromAddress(String fromAddress) {
    setOption(KEY_FROM_ADDRESS, fromAddress);
  }


  public String getPassword() {
    return getOption(KEY_PASSWORD, "");
  }

  public void setPassword(byte[] passwordEncrypted) {
    setOption(KEY_PASSWORD_ENCRYPTED, passwordEncrypted);
  }

  public int getPort() {
    // The default port follows the security mode: with SSL stored and no port, the result is 465,
    // otherwise 25. With nothing stored at all, security defaults to TLS, so the port is 25.
    return getOption(KEY_PORT, getSecurity() == Security.SSL ? 465 : 25);
  }

  public void setPort(int port) {
    setOption(KEY_PORT, port);
  }

  public Security getSecurity() {
    // A missing key defaults to TLS (ID 2); an unknown stored ID throws from Security.find.
    return Security.find(getOption(KEY_SECURITY, Security.TLS.getID()));
  }

  public void setSecurity(Security security) {
    // A null argument throws NullPointerException at getID; setFromMode and setNotificationsLevel
    // share this precondition.
    setOption(KEY_SECURITY, security.getID());
  }

  public FromMode getFromMode() {
    // Defaults to FOR_MAILS_WITHOUT_FROM when no mode is stored.
    return FromMode.find(getOption(KEY_FROM_ADDRESS_MODE, FromMode.FOR_MAILS_WITHOUT_FROM.getID()));
  }

  public void setFromMode(FromMode fromMode) {
    setOption(KEY_FROM_ADDRESS_MODE, fromMode.getID());
  }

  public NotificationsLevel getNotificationsLevel() {
    // Defaults to INFORMATION (ID 0) when no level is stored.
    return NotificationsLevel.find(getOption(KEY_NOTIFICATIONS_LEVEL, NotificationsLevel.INFORMATION.getID()));
  }

  public void setNotificationsLevel(NotificationsLevel notificationsLevel) {
    setOption(KEY_NOTIFICATIONS_LEVEL, notificationsLevel.getID());
  }

  public boolean getSendEmailNotifications() {
    return getOption(KEY_SEND_NOTIFICATIONS, false);
  }

  public void setSendEmailNotifications(boolean send) {
    setOption(KEY_SEND_NOTIFICATIONS, send);
  }

  public String getNotificationsAddress() {
    return getOption(KEY_NOTIFICATIONS_ADDRESS, "");
  }

  public void setNotificationsAddress(String notificationsAddress) {
    setOption(KEY_NOTIFICATIONS_ADDRESS, notificationsAddress);
  }

  /**
   * Passes the whole current pack together with the recipient to the saver; without a saver the
   * call does nothing.
   */
  public void testConnection(String recepient) {
    if (saver != null) {
      saver.testConnection(recepient, getPack());
    }
  }

  /**
   * Public so MailServerConfigurations can collect each entry's pack when it rebuilds its list.
   */
  @Override public JPack getPack() {
    return super.getPack();
  }
}
