package com.norridex.cumulus.server.esp.modules.validator;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.server.esp.modules.BaseESP;
import com.norridex.cumulus.utils.JPack;

import java.util.Locale;

/**
 * Main validator ESP interface. An ESP bundle providing
 * entry point to a validator module contains exactly one
 * implementation of this class and promotes that implementation
 * via the standard OSGi mechanism (content of META-INF/services).
 * <p> A validator module is used (or embedded) by
 * Cumulus in the validation user interface or invoked in the form of
 * a trigger action: "Validate field 'x'".
 *
 */
@SuppressWarnings("unused")
public interface ValidatorESP extends BaseESP  {


  /**
   * Returns the validator module's name as shown to the user in
   * the UI.
   * <p> The most important method invoked on the module object is
   * validate(), which will be called during a process that might
   * take considerable processing time. Therefore, any incurred
   * cost should be shown by the module's name.
   * @param locale the locale for which the name shall be returned
   * @return the module's name
   */
  String getName(Locale locale);

  /** Performs a check if the field with the given fieldType
   * and fieldIndex is administrated by this validator. If it is not, then
   * there must not be an "Validate" button in the field
   * tooltip menu.
   * @param catalogID the record's catalog
   * @param fieldType the field's type ({@link com.norridex.cumulus.fileaccess.Constants#F_UNICODE_TYPE})
   * @param fieldIndex the field's index
   * @see com.norridex.cumulus.fileaccess.Constants
   * @return <tt>true</tt> if <code>validate()</code> does anything
   * in case the field with the given fieldType and fieldIndex is
   * affected
   */
  boolean supportsField(GUID catalogID, int fieldType, int fieldIndex);


  /** The individual validator module's
   * string that will be used in the user interface besides the
   * validation checkbox.
   * @param locale the locale for which the text shall be returned
   * @return the correcting operation's name as displayed in
   * the user interface
   */
  String getUserInterfaceCheckboxText(Locale locale);

  /**
   * Return true if the module has a configurator for
   * the configuration elements settings. If this
   * method returns true, createConfigurator()
   * will be called.
   * @return true if a configurator is provided
   */
  boolean hasConfigurator();

  /**
   * Create a validator configurator.
   * @param configuration the configuration data
   * @return a validator configurator (null if not available)
   */
  ValidatorConfigurator createConfigurator(JPack configuration);

  /** Performs the actual validation.
   * @param locale the locale for which the validation result shall
   * 				 be returned
   * @param validatorConfiguration the validator configuration
   * @param value the value to be validated
   * @param prop the field or column information
   * @return a string with the validation result or null if nothing shall
   *         be done
   */
  String validate(Locale locale, Object validatorConfiguration, Object value, JPack prop);

} // ValidatorESP
