package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.constants.MultipleLanguagesFieldType;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for category field lists.
 */
public class CategoryFieldList extends ListPackManager {

	// Registry.
	protected static final RegistryEntry[] registry = {

		new RegistryEntry("List", CategoryField.class,
							"Category Field", true)
	};

	/**
	 * Construct an instance.
	 */
	protected CategoryFieldList(JPack coreData,
								Saver saver,
								String path,
								PreferencesImpl preferences,
								ChangeManager changeManager) {
		// Field entries are read lazily from coreData by getCategoryField, not while constructing.
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Return a list of category field names.
	 * @return list of category field names
	 */
	public List<String> getCategoryFieldNames() {
		// The names returned are the GUID strings read from each item pack, one per item and in
		// list order.
		List<String> names = new ArrayList<>();
		int maxSize = coreData.countItems();

		for (int i = 0; i < maxSize; i++) {
			JPack core = null;

			try {
				core = coreData.getPackageAt(i);
			} catch (JPack.NoSuchElementException e) {}

			names.add(CategoryField.readGUID(core));
		}

		return names;
	}
	
	/**
	 * Return the category field GUIDs in list order. An entry whose string does not parse as a
	 * GUID is dropped, so the result can be shorter than the item count.
	 */
	public List<GUID> getCategoryFieldUIDs() {
		List<String> names = getCategoryFieldNames();
		List<GUID> result = new ArrayList<>(names.size());
		
		for (String name : names) {
			try {
				result.add(new GUID(name));
			} catch (Exception e) {
				// a field without a proper uid is skipped
			}
		}
		
		return result;
	}
	
	
	/**
	 * Return a list of category fields.
	 * @return list of category fields
	 */
	public List<CategoryField> getCategoryFields() {
		List<String> names = getCategoryFieldNames();
		List<CategoryField> result = new ArrayList<>(names.size());
		
		for (String name : names) {
			// An element is null when getCategoryField finds no field for that name.
			result.add(getCategoryField(name));
		}
		
		return result;
	}

	/**
	 * Return a category field.
	 * @return category field
	 */
	public CategoryField getCategoryField(String guid) {
		// Registered wrappers are checked first. On a miss, one pass wraps and registers every
		// item not yet registered, so later lookups are served from the registry.
		CategoryField categoryField = (CategoryField)getBaseManager(guid);

		if (categoryField == null) {
			int maxSize = coreData.countItems();

			for(int i = 0; i < maxSize; i++) {
				JPack core = null;

				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {}

				String foundUID = CategoryField.readGUID(core);
				// Items already registered are neither rewrapped nor matched here, so only a newly
				// registered item can be returned by this pass.
				if (!isRegistered(foundUID)) {
					CategoryField categoryFieldTemp = new CategoryField(core, 
						saver, buildPath(path,	CategoryField.getPKKeys(), CategoryField.getPKValues(foundUID)),
						preferences, changeManager);
					// Registered with its current list index, which the move methods rely on.
					register(foundUID, i, categoryFieldTemp);

					if (categoryField == null) {
						// The match ignores case, and an item with an empty GUID is never
						// returned.
						if (!Str.isEmpty(foundUID) && foundUID.equalsIgnoreCase(guid)) {
							categoryField = categoryFieldTemp;
						}
					}
				}
			}
		}

		return categoryField;
	}

	/**
	 * Insert a separator at the specified location.
	 * @param name name of separator
	 * @param pos position
	 * @return the inserted separator
	 */
	public CategoryField insertSeparator(String name, int pos) {
		// A separator gets a fresh GUID of its own, so it can be told apart from every field
		// entry.
		String uid = new GUID().toString();
		JPack newPack = JPack.newRecordPack();
		CategoryField rf = new CategoryField(newPack, saver,
				buildPath(path,	CategoryField.getPKKeys(), CategoryField.getPKValues(uid)),
				preferences, changeManager);
		rf.setUID(uid);
		rf.setType(5);
		rf.setIsSeparator(true);
		rf.setFieldName(name);
		// The pack is inserted into the list before registering, so the registered position refers
		// to the updated list.
		super.insert(rf.getPack(), pos);
		register(uid, pos, rf);
		return rf;
	}
	
	/**
	 * Insert a category field at the specified location, unless it already exists.
	 * @param fieldDefinition definition of the field
	 * @param pos position
	 * @return the category field
	 */
	public CategoryField insert(FieldDefinition fieldDefinition, int pos) {

		GUID guid = fieldDefinition.getFieldUID();
		// For the base field of a multi-language field, the UID is derived for the definition's
		// language, so each language variant gets its own entry.
		if (fieldDefinition.getMultipleLanguagesFieldType() == MultipleLanguagesFieldType.BASE_FIELD) {
			guid = guid.createLanguageFieldGUID(fieldDefinition.getMultipleLanguagesFieldLanguage());
		}
		String uid = guid.toString();
		// If the field is already listed, it is returned unchanged, pos is ignored and nothing is
		// inserted.
		CategoryField rf = getCategoryField(uid);
		if (rf == null) {
			JPack newPack = JPack.newRecordPack();
			rf = new CategoryField(newPack, saver,
					buildPath(path, CategoryField.getPKKeys(), CategoryField.getPKValues(uid)),	
					preferences, changeManager);
			rf.setUID(uid);
			rf.setType(fieldDefinition.getFieldType());
			rf.setValueInterpretation(fieldDefinition.getValueInterpretation());
			rf.setFieldName(fieldDefinition.getName());
			super.insert(rf.getPack(), pos);
			// The wrapper built above is not registered. This lookup finds the inserted pack,
			// registers it with its actual index and returns that wrapper.
			rf = getCategoryField(uid);
		}
		return rf;
	}
	
	/**
	 * Remove a category field.
	 * @param categoryField category field to remove
	 */
	public void remove(CategoryField categoryField) {
		super.remove(categoryField.getUID());
	}
	
	/**
	 * Move a category field up one level.
	 * @param entry category field to move up
	 * @throws JPack.NoSuchElementException if category field is missing
	 */
	public void moveUp(CategoryField entry)
								throws JPack.NoSuchElementException {
		// The position is looked up with the hash code of the UID string, not the string itself.
		super.moveUp(getPos(entry.getUID().hashCode()));
	}

	/**
	 * Move a category field to the top of the list.
	 * @throws JPack.NoSuchElementException if category field is missing
	 */
	public void moveUpToTop(CategoryField entry) throws JPack.NoSuchElementException {
		super.moveUpToTop(getPos(entry.getUID().hashCode()));
	}

	/**
	 * Move a category field down one level.
	 * @throws JPack.NoSuchElementException if category field is missing
	 */
	public void moveDown(CategoryField entry) throws JPack.NoSuchElementException {
		super.moveDown(getPos(entry.getUID().hashCode()));
	}
	
	/**
	 * Move a category field to the end of the list.
	 * @throws JPack.NoSuchElementException if category field is missing
	 */
	public void moveDownToEnd(CategoryField entry)
										throws JPack.NoSuchElementException {
		super.moveDownToEnd(getPos(entry.getUID().hashCode()));
	}
	
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Every child path entry of this list maps to CategoryField, after checkType has validated
		// the entry.
		return CategoryField.class;
	}
	/**
	 * True if this class has child classes. Must be overridden in subclasses
	 * that have child classes.
	 */
	protected static boolean hasChildClasses() {
		return true;
	}
}
