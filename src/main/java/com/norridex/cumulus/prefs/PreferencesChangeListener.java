package com.norridex.cumulus.prefs;

/**
 * Notifies a module or class when changes in <code>Preferences</code> occur.
 * 
 */
public interface PreferencesChangeListener {

  /**
   * Invoked when a preference object is changed, created or deleted.
   * <p>
   * In order to be notified, a listener must first be registered for a concrete object
   * (using <code>pref.addPreferencesChangeListener(listener, objectName)</code>).
   * 
   * @param objectName the name of the changed object
   * @param objectType the type of the change
   */
  public void preferencesChanged(String objectName, String objectType);
}
