/*
 * Manages an ordered JPack list of RecordField records, building a RecordField manager for each
 * entry on demand. getRecordFieldNames keeps a lazily filled cache of lowercased UIDs in list
 * order, and getRecordFields and getRecordFieldUIDs build on it. Each insert method builds a fresh
 * record pack, puts it into the list at the given position, registers its manager under its UID
 * and position, and clears the cache. Removal drops the UID from the cache, while the move methods
 * find a position from the UID's hash code and then clear the cache.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * List of record fields in the preferences file.
 *
 * @hidden
 */

public class RecordFieldList extends ListPackManager {
	protected final static RegistryEntry[] registry = {new RegistryEntry("List", RecordField.class, "Record Field", true)};
	/**
	 * Lazily built UID list; null means it must be rebuilt. Removals drop from it, and inserts
	 * and moves reset it to null.
	 */
	protected List<String> namesCache = null;
	
	protected RecordFieldList(JPack coreData, Saver saver, String path,
			PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}
	
	/**
	 * Returns the UIDs of all record fields in this list.
	 */
	 
	public List<String> getRecordFieldNames() {
		if (namesCache == null) {
			namesCache = new ArrayList<String>();
			// One name is added per list item, so each cache index matches the item's position in
			// the pack.
			int maxSize = coreData.countItems();
			JPack core;
			
			for (int i = 0; i < maxSize; i++) {
				core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {}
				
				namesCache.add(RecordField.readUID(core));
			}
		}
		
		return namesCache;
	}
	
	/**
	 * A name the GUID constructor rejects is skipped, so the result can be shorter than the name
	 * list.
	 */
	public List<GUID> getRecordFieldUIDs() {
		List<String> names = getRecordFieldNames();
		List<GUID> result = new ArrayList<GUID>(names.size());
		
		for (String name: names) {
			try {
				result.add(new GUID(name));
			}
			catch (Exception e) {}
		}
		
		return result;
	}
	
	/**
	 * Returns all record fields in this list.
	 */
	public List<RecordField> getRecordFields() {
		List<String> names = getRecordFieldNames();
		List<RecordField> result = new ArrayList<RecordField>(names.size());
		
		for (String name: names) {
			result.add(getRecordField(name));
		}
		
		return result;
	}
	
	/**
	 * Returns first Record Field that matches the guid.
	 */
	public RecordField getRecordField(String guid) {
		// Uses the registered manager when there is one. Otherwise it scans every item,
		// registering each unregistered record under its UID and index, and keeps the first
		// case-insensitive UID match, whether already registered or new. The scan runs to the end
		// even after a match, so one call registers every record. It returns null when nothing
		// matches.
		RecordField recordField = (RecordField) getBaseManager(guid);
		if (recordField == null) {
			int maxSize = coreData.countItems();
			JPack core;
			String tempUID;
			RecordField tempRecordField;
			for (int i = 0; i < maxSize; i++) {
				core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (com.norridex.cumulus.utils.JPack.NoSuchElementException e) {}
				
				tempUID = RecordField.readUID(core);
				if ((recordField == null) && isRegistered(tempUID) && (! Str.isEmpty(tempUID)) && (tempUID.equalsIgnoreCase(guid))) {
					recordField = (RecordField) getBaseManager(tempUID);
				}
				if (! isRegistered(tempUID)) {
					tempRecordField = new RecordField(core, saver, 
							buildPath(path, RecordField.getPKKeys(), 
									RecordField.getPKValues(tempUID)), preferences, changeManager);
					register(tempUID, i, tempRecordField);
					if ((recordField == null) && (! Str.isEmpty(tempUID)) && (tempUID.equalsIgnoreCase(guid))) {
						recordField = tempRecordField;
					}
				}
			}
		}
		return recordField;
	}
	
	public RecordField insertSeparator(String name, int pos) {
		// A new random GUID, so a separator never collides with a field UID.
		String uid = new GUID().toString();
		JPack newPack = JPack.newRecordPack();
		RecordField rf = new RecordField(newPack, saver,
				buildPath(path, RecordField.getPKKeys(), RecordField.getPKValues(uid)), preferences, changeManager);
		rf.setUID(uid);
		// field type 5 marks a separator
		rf.setType(5);
		rf.setIsSeparator(true);
		rf.setFieldName(name);
		// The Mac font is set to white and bold and the Windows font to light gray; the Unix font
		// is left unset.
		FontDetail fontMac = rf.getFontMac();
		fontMac.setColor(new Color(255, 255, 255).getRGB());
		fontMac.setStyle(fontMac.getStyle() | Font.BOLD);
		FontDetail fontWin = rf.getFontWin();
		fontWin.setColor(new Color(220, 220, 220).getRGB());
		super.insert(rf.getPack(), pos);
		register(uid, pos, rf);
		// Inserting at pos shifts later entries, so cached names could be out of order; null
		// forces a rebuild.
		if (namesCache != null) {
			namesCache = null;
		}
		return rf;
	}

	public RecordField insert(FieldDefinition fieldDefinition, int pos) {
		GUID guid = fieldDefinition.getFieldUID();
		// A base field of a multi-language set is stored under a GUID derived for its language,
		// not its own field UID.
		if (fieldDefinition.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD) {
			guid = guid.createLanguageFieldGUID(fieldDefinition.getMultipleLanguagesFieldLanguage());
		}
		String uid = guid.toString();
		List list = getRecordFieldNames();
		
		// If the UID is already listed, nothing is inserted and the existing field is returned.
		if (list.contains(uid)) {
			return getRecordField(uid);
		}
		else {
			JPack newPack = JPack.newRecordPack();
			RecordField rf = new RecordField(newPack, saver,
					buildPath(path, RecordField.getPKKeys(), RecordField.getPKValues(uid)), preferences, changeManager);
			rf.setUID(uid);
			rf.setType(fieldDefinition.getFieldType());
			rf.setValueInterpretation(fieldDefinition.getValueInterpretation());
			rf.setFieldName(fieldDefinition.getName());
			
			super.insert(rf.getPack(), pos);
			register(uid, pos, rf);
			if (namesCache != null) {
				namesCache = null;
			}
			return rf;
		}
	}

	public RecordField insert(RecordField field, int pos) {
		String uid = field.getUID();
		List list = getRecordFieldNames();
		
		if (list.contains(uid)) {
			return getRecordField(uid);
		}
		else {
			JPack newPack = JPack.newRecordPack();
			// The new pack is filled from the source field's data, and its path is built under
			// this list with the same UID.
			newPack.initializeFromData(field.getPack().getData());
			RecordField rf = new RecordField(newPack, saver,
					buildPath(path, RecordField.getPKKeys(), RecordField.getPKValues(uid)), preferences, changeManager);
			super.insert(rf.getPack(), pos);
			register(uid, pos, rf);
			if (namesCache != null) {
				namesCache = null;
			}
			return rf;
		}
	}
	
	public void remove(RecordField recordField) {
		String uid = recordField.getUID();
		// Removing keeps the remaining order, so the cache only needs this one UID dropped instead
		// of being rebuilt.
		super.remove(uid);
		if (namesCache != null) {
			namesCache.remove(uid);
		}
	}
	
	public void moveUp(RecordField entry) throws com.norridex.cumulus.utils.JPack.NoSuchElementException {
		// The position is looked up by the UID's hash code; the order changes, so the name cache
		// is cleared.
		super.moveUp(getPos(entry.getUID().hashCode()));
		this.namesCache = null;
	}
	
	public void moveUpToTop(RecordField entry) throws com.norridex.cumulus.utils.JPack.NoSuchElementException {
		super.moveUpToTop(getPos(entry.getUID().hashCode()));
		this.namesCache = null;
	}
	
	public void moveDown(RecordField entry) throws com.norridex.cumulus.utils.JPack.NoSuchElementException {
		super.moveDown(getPos(entry.getUID().hashCode()));
		this.namesCache = null;
	}
	
	public void moveDownToEnd(RecordField entry) throws com.norridex.cumulus.utils.JPack.NoSuchElementException {
		super.moveDownToEnd(getPos(entry.getUID().hashCode()));
		this.namesCache = null;
	}
	
	/**
	 * Every child segment of this list is a RecordField, whatever its key.
	 */
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return RecordField.class;
	}
	
	protected static boolean hasChildClasses() {
		return true;
	}
	
} // RecordFieldList
