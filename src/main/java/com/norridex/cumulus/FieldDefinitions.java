package com.norridex.cumulus;

import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldList;
import com.norridex.cumulus.prefs.CatalogSettingsRoot;
import com.norridex.cumulus.utils.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class defines a set of field definitions.
 * They specify the fields of a record or category.
 *
 * @see FieldDefinition
 */
public class FieldDefinitions {
	/**
	 * Every lookup asks the layout afresh; nothing is cached here, so results follow the layout's
	 * current field UIDs.
	 */
	private Layout layout;


	FieldDefinitions(Layout layout) {
		this.layout = layout;
	}


	/**
	 * Get the Layout object that this FieldDefinitions object is part of.
	 *
	 * @return The parent Layout object of this FieldDefinitions object.
	 */
	public Object getParent() {
		return layout;
	}


	/**
	 * Returns the CumulusSession object which encapsulates the connection between the
	 * Application and Cumulus.
	 *
	 * @return The CumulusSession object.
	 */
	public CumulusSession getCumulusSession() {
		return layout.getCumulusSession();
	}


	/**
	 * Get the number of FieldDefinition objects in this collection.
	 *
	 * @return The number of FieldDefinition objects in this collection.
	 */
	public int countFieldDefinitions() {
		return layout.getFieldUIDs().size();
	}


	/**
	 * Get the Nth FieldDefinition object in this collection.
	 *
	 * @param index The index (zero-based) of the field definition.
	 * @return The FieldDefinition object.
	 */
	public FieldDefinition getFieldDefinition(int index) {
		// The index is a position in the GUIDs' natural sort order, rebuilt on each call. Adding
		// or removing a field shifts the indexes, and an out-of-range index throws from List.get.
		final List<GUID> uids = new ArrayList<GUID>(layout.getFieldUIDs());
		Collections.sort(uids);
		return layout.getFieldDefinition(uids.get(index));
	}

	/**
	 * Get the FieldDefinition object by name.
	 *
	 * @param name The name of the field.
	 * @return The FieldDefinition object.
	 * @throws CumulusException
	 *
	 */
	public FieldDefinition getFieldDefinition(String name) throws CumulusException {
		return layout.getFieldDefinition(getFieldUIDByName(name));
	}


	/**
	 * Name lookup runs three passes: the default locale's language, then every language in
	 * LanguageManager order, then language 0. Matching is exact. When several fields share a name,
	 * the one with the lowest GUID wins within a pass.
	 */
	GUID getFieldUIDByName(String name) throws CumulusException {
		// TreeMap iterates in GUID order, which makes the result deterministic when names collide.
		final TreeMap<GUID, FieldDefinition> fields = new TreeMap<GUID, FieldDefinition>();

		final Set<GUID> guids = layout.getFieldUIDs();
		for (GUID guid : guids) {
			fields.put(guid, layout.getFieldDefinition(guid));
		}

		final LanguageManager languageManager = LanguageManager.getInstance();
		final List<LanguageManager.LanguageDescriptor> languageDescriptors = languageManager.getLanguages();

		// try the current language first
		final int currentLanguageID = LanguageManager.getCumulusLanguageId(Locale.getDefault());
		for (Map.Entry<GUID, FieldDefinition> entry : fields.entrySet()) {
			final GUID fieldUID = entry.getKey();
			final FieldDefinition fieldDefinition = entry.getValue();

			if (fieldDefinition.getName(currentLanguageID).equals(name)) {
				return fieldUID;
			}
		}

		// loop all languages
		for (LanguageManager.LanguageDescriptor languageDescriptor : languageDescriptors) {
			for (Map.Entry<GUID, FieldDefinition> entry : fields.entrySet()) {
				final GUID fieldUID = entry.getKey();
				final FieldDefinition fieldDefinition = entry.getValue();

				if (fieldDefinition.getName(languageDescriptor.getLanguageID()).equals(name)) {
					return fieldUID;
				}
			}
		}

		// try the international
		for (Map.Entry<GUID, FieldDefinition> entry : fields.entrySet()) {
			final GUID fieldUID = entry.getKey();
			final FieldDefinition fieldDefinition = entry.getValue();

			if (fieldDefinition.getName(0).equals(name)) {
				return fieldUID;
			}
		}

		// all other ways fail
		throw new CumulusException("Unable to find field by name '" + name + "'");
	}


	/**
	 * Get the FieldDefinition object representing the field with the specified
	 * short ID.
	 *
	 * @param id The short ID of the field.
	 * @see FieldDefinition#getShortID()
	 */
	public FieldDefinition getFieldDefinitionByID(int id) throws CumulusException {
		// Linear scan in GUID order; the first field with that short ID is returned.
		final List<GUID> uids = new ArrayList<GUID>(layout.getFieldUIDs());
		Collections.sort(uids);

		for (GUID uid : uids) {
			final FieldDefinition fieldDefinition = layout.getFieldDefinition(uid);
			if (fieldDefinition.getShortID() == id) {
				return fieldDefinition;
			}
		}

		throw new CumulusException("Field with short id=" + id + " cannot be found");
	}

	/**
	 * Get the FieldDefinition object representing the field with the specified
	 * GUID.
	 *
	 * @param guid The unique ID of the field.
	 * @see FieldDefinition#getFieldUID()
	 */
	public FieldDefinition getFieldDefinitionByID(GUID guid) throws CumulusException {
		return layout.getFieldDefinition(guid);
	}


	/**
	 * Remove the Nth field definition from this collection.
	 *
	 * @param index The index (zero-based) of the field definition.
	 */
	public void removeFieldDefinition(int index) {
		// Uses the same sorted-GUID indexing as getFieldDefinition(int).
		final List<GUID> uids = new ArrayList<GUID>(layout.getFieldUIDs());
		Collections.sort(uids);
		removeFieldDefinitionByID(uids.get(index));
	}

	/**
	 * Remove the field definition with the specified name.
	 *
	 * @param name The name of the field.
	 * @throws CumulusException
	 */
	public void removeFieldDefinition(String name) throws CumulusException {
		removeFieldDefinitionByID(getFieldUIDByName(name));
	}


	/**
	 * Remove the field definition with the specified short ID.
	 *
	 * @param id The short ID of the field.
	 * @throws CumulusException
	 */
	public void removeFieldDefinitionByID(int id) throws CumulusException {
		removeFieldDefinitionByID(getFieldDefinitionByID(id).getFieldUID());
	}

	/**
	 * Remove the field definition with the specified ID.
	 *
	 * @param guid The unique ID of the field.
	 * @see #addFieldDefinition(GUID, int, String)
	 */
	public void removeFieldDefinitionByID(GUID guid) {
		// Only the AssetRecords and Categories tables are handled. For any other table this method
		// does nothing and throws nothing, whereas adding throws.
		final CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

		CatalogFieldList fieldList = null;
		if (layout.getTableName().equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (layout.getTableName().equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}

		if (fieldList != null) {
			// The catalog field is found by the GUID's string form. The change is saved to the
			// catalog settings at once.
			final CatalogField field = fieldList.getCatalogField(guid.toString());
			fieldList.remove(field);
			catalogSettingsRoot.save();
		}
	}


	/**
	 * Add a standard field definition.
	 * <p/>
	 * <b>An example for <code>fieldType</code>:</b><br />
	 * <code>FieldType.STRING</code>
	 *
	 * @param guid			  The GUID for the new field in the <b>Global ID</b> domain.
	 * @param fieldType		  The type of the field.
	 * @param defaultFieldName The name of the field in the language of the default locale.
	 */
	public void addFieldDefinition(GUID guid, int fieldType, String defaultFieldName) throws CumulusException {
		final CatalogSettingsRoot catalogSettingsRoot = layout.getCatalog().getProperties();

		final String tableName = layout.getTableName();
		CatalogFieldList fieldList = null;
		if (tableName.equals("AssetRecords")) {
			fieldList = catalogSettingsRoot.getCatalogRecordFieldList();
		} else if (tableName.equals("Categories")) {
			fieldList = catalogSettingsRoot.getCatalogCategoryFieldList();
		}

		if (fieldList != null) {
			// The name is set only in the default locale's language; names in other languages are
			// left as the new field was created.
			final CatalogField field = fieldList.createCatalogField(guid, fieldType, 0);
			field.setName(LanguageManager.getCumulusLanguageId(Locale.getDefault()), defaultFieldName);
			catalogSettingsRoot.save();
		} else {
			throw new CumulusException("Operation not supported on table " + tableName);
		}
	}

	/**
	 * Add a stringenum field definition. No longer supported; always throws a CumulusException.
	 *
	 * @param guid			The GUID for the new field in the <b>Global ID</b> domain.
	 * @param fieldType		The type of the field.
	 * @param defaultFieldName The name of the field.
	 * @param strings		  The list of the strings.
	 */
	public void addFieldDefinition(GUID guid, int fieldType, String defaultFieldName, StringEnumList strings) throws CumulusException {
		throw new CumulusException("This operation is no longer supported.");
	}

	/**
	 * Add a stringenum field definition. No longer supported; always throws a CumulusException.
	 *
	 * @param guid		 The GUID for the new field in the <b>Global ID</b> domain.
	 * @param defaultFieldName The name of the field.
	 * @param strings	  The list of the strings.
	 */
	public void addFieldDefinition(GUID guid, String defaultFieldName, StringEnumList strings) throws CumulusException {
		throw new CumulusException("This operation is no longer supported.");
	}
}
