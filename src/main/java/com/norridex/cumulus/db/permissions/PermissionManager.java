/*
 * Gives each Server one shared entry point for reading and writing access permissions through a
 * server module. Every request is packed into a JPack record tagged with a message code and sent
 * by sendMessage, and the reply pack is wrapped in Roles, Users, User or PermissionsList.
 * Permission reads all funnel into the private getPermissions, which describes the source as a
 * type code, an optional table name and a flat array of (catalog ID, ID) pairs. Writes go through
 * the package-private setPermissions overloads, which send only Permissions that report a change.
 * applyPermissionTemplate chains the two: it fetches permissions, edits them from a template, then
 * calls save.
 */
package com.norridex.cumulus.db.permissions;

import com.norridex.cumulus.Category;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.prefs.PermissionTemplate;
import com.norridex.cumulus.ui.CategoryCollection;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PermissionManager {

	/**
	 * Source type codes sent under KEY_SOURCE_TYPE and handed to PermissionsList; this class
	 * itself sends CATALOG for catalog root categories and ITEM for everything else.
	 */
	public static final int SOURCE_TYPE_RECORD = 1;
	public static final int SOURCE_TYPE_CATEGORY = 2;
	public static final int SOURCE_TYPE_CATALOG = 3;
	public static final int SOURCE_TYPE_ITEM = 4;

	/**
	 * Placeholder user ID: getCurrentUserTemplate builds a User from it, and
	 * applyPermissionTemplate swaps it for the session's real unique user ID before writing any
	 * permission.
	 */
	public static final String UUID_CURRENT_USER = "U:{a6d9de9d-afbb-4790-bce6-fb31517dff94}:{e0e895ce-bde7-4ce2-9fd3-1ad349358623}"; //$NON-NLS-1$
	/**
	 * Category ID paired with the catalog ID when catalog-level permissions are requested for a
	 * catalog root category, in place of that category's own ID.
	 */
	private static final int CATALOG_PERMISSIONS_CATEGORY = 1;

	/**
	 * Identifier of the server module that sendMessage routes every request to.
	 */
	private static final String SERVER_MODULE = "{EFA034AE-126F-401F-A007-6D8D110DFC55}";

	/**
	 * Key under which sendMessage stores the message code; the indented MSG constants below are
	 * the codes that go there.
	 */
	private static final int KEY_MESSAGE = JPack.buildKey("Mess");
		private static final int MSG_GET_PERMISSIONS = JPack.buildKey("GetP");
		private static final int MSG_SET_PERMISSIONS = JPack.buildKey("SetP");
		private static final int MSG_GET_ROLES = JPack.buildKey("GetR");
		private static final int MSG_GET_USERS = JPack.buildKey("GetU");
		private static final int MSG_GET_NAME = JPack.buildKey("GetN");
		private static final int MSG_IS_ADVANCED_MODE = JPack.buildKey("IsAM");
		private static final int MSG_GET_USER_BY_LOGIN_NAME = JPack.buildKey("UsLN");
	/**
	 * Parameter and reply keys; KEY_DATA is used both for the parameter pack nested in a request
	 * and for the value in a reply or the record list of a set request.
	 */
	private static final int KEY_USER_NAME_MATCH = JPack.buildKey("Mtch");
	private static final int KEY_USER = JPack.buildKey("User");
	private static final int KEY_SOURCE_TYPE = JPack.buildKey("Srce");
	/**
	 * Holds an int array of consecutive (catalog ID, record or category ID) pairs.
	 */
	private static final int KEY_SOURCE_ID = JPack.buildKey("ID  ");
	private static final int KEY_DATA = JPack.buildKey("Data");
	private static final int KEY_SOURCE_TABLE_NAME = JPack.buildKey("Tabl");

	/**
	 * Keys are weak so an entry goes away once its Server is unreachable; values are weak as well,
	 * because each manager strongly references its server and would otherwise keep that key alive.
	 */
	private static Map<Server, WeakReference<PermissionManager>> instances = new WeakHashMap<Server, WeakReference<PermissionManager>>();
	/**
	 * Returns the cached manager while its weak reference still holds, otherwise creates and
	 * registers a new one, so callers must not rely on getting the same object across garbage
	 * collections.
	 */
	public static PermissionManager getInstance(Server server) {
		if(server == null) throw new NullPointerException("server must be not null"); //$NON-NLS-1$
		PermissionManager result = null;
		WeakReference<PermissionManager> ref = instances.get(server);
		if(ref != null) {
			result = ref.get();
		}
		if(result == null) {
			result = new PermissionManager(server);
			instances.put(server, new WeakReference<PermissionManager>(result));
		}
		return result;
	}

	private Server server;
	/**
	 * Built lazily by getCurrentUserTemplate and reused for the lifetime of this manager.
	 */
	private User currentUserTemplate = null;

	private PermissionManager(Server server) {
		this.server = server;
	}

	public User getCurrentUserTemplate() {
		// The display name is resolved once; if the lookup throws, the raw placeholder ID becomes
		// the name and that fallback stays cached.
		if(currentUserTemplate == null) {
			String name;
			try {
				name = UserUIDFieldValue.getDisplayString(server, UUID_CURRENT_USER);
			} catch (CumulusException e) {
				name = UUID_CURRENT_USER;
			}
			currentUserTemplate = new User(UUID_CURRENT_USER, name);
		}
		return currentUserTemplate;
	}

	/**
	 * Sent without parameters; the reply is passed to Roles even when it is null.
	 */
	public Roles getRoles() throws CumulusException {
		return new Roles(sendMessage(MSG_GET_ROLES, null));
	}

	public Users getUsers(String match) throws CumulusException {
		JPack param = JPack.newRecordPack();
		param.putString(KEY_USER_NAME_MATCH, match);
		return new Users(sendMessage(MSG_GET_USERS, param));
	}

	/**
	 * The login name travels under the same match key that getUsers uses, and the message code
	 * tells the module which lookup is meant. Returns null when there is no reply, no KEY_USER
	 * entry, or that entry cannot be read as a package.
	 */
	public User getUserByLoginName(String loginName) throws CumulusException {
		JPack param = JPack.newRecordPack();
		param.putString(KEY_USER_NAME_MATCH, loginName);
		JPack coreData = sendMessage(MSG_GET_USER_BY_LOGIN_NAME, param);
		if(coreData != null && coreData.hasItem(KEY_USER)) {
			try {
				return new User(coreData.getPackage(KEY_USER));
			} catch (JPack.NoSuchElementException e) {
				// ignore
			}
		}
		return null;
	}

	public String getName(String uniqueID) throws CumulusException {
		return UserUIDFieldValue.getDisplayString(server, uniqueID);
	}

	/**
	 * Treats every failure as false: a missing reply or value, a missing element, or a
	 * CumulusException, which is printed rather than thrown.
	 */
	public boolean isAdvancedMode() {
		try {
			JPack result = sendMessage(MSG_IS_ADVANCED_MODE, null);
			if(result == null || !result.hasItem(KEY_DATA)) {
				return false;
			}
			return result.getBoolean(KEY_DATA);
		} catch (JPack.NoSuchElementException e) {
			// ignore
		} catch (CumulusException e) {
			e.printStackTrace();
		}
		return false;
	}

	public Permissions getPermissions(Record record) throws InvalidStateException, CumulusException {
		return getPermissions(record.getRecordItem());
	}

	/**
	 * A catalog root category is asked for with type CATALOG, no table, and the pair (catalog ID,
	 * 1); any other item uses type ITEM, its collection's table and (catalog ID, item ID). The
	 * matching single Permissions is then picked from the returned list, e.g. an item in catalog 3
	 * with ID 42 sends {3, 42} and reads getPermissions(3, 42).
	 */
	public Permissions getPermissions(Item item) throws InvalidStateException, CumulusException {
		if(item instanceof CategoryItem) {
			CategoryItem category = (CategoryItem)item;
			if(category.getType() == CategoryType.CATALOG_ROOT) {
				int catalogID = category.getCatalogID();
				int categoryID = CATALOG_PERMISSIONS_CATEGORY;
				return getPermissions(
						PermissionManager.SOURCE_TYPE_CATALOG,
						null,
						new int[] { catalogID, categoryID })
					.getPermissions(catalogID, categoryID);
			}
		}
		String tableName = item.getItemCollection().getTableName();
		int catalogID = item.getCatalogID();
		int recordID = item.getID();

		return getPermissions(
					PermissionManager.SOURCE_TYPE_ITEM,
					tableName,
					new int[] { catalogID, recordID })
				.getPermissions(catalogID, recordID);
	}

	public PermissionsList getPermissionsList(Record record) throws InvalidStateException, CumulusException {
		return getPermissionsList(record.getRecordItem());
	}

	/**
	 * Same routing as getPermissions(Item), but returns the whole list instead of one entry.
	 */
	public PermissionsList getPermissionsList(Item item) throws InvalidStateException, CumulusException {
		if(item instanceof CategoryItem) {
			CategoryItem category = (CategoryItem)item;
			if(category.getType() == CategoryType.CATALOG_ROOT) {
				int catalogID = category.getCatalogID();
				int categoryID = CATALOG_PERMISSIONS_CATEGORY;
				return getPermissions(
						PermissionManager.SOURCE_TYPE_CATALOG,
						null,
						new int[] { catalogID, categoryID });
			}
		}
		String tableName = item.getItemCollection().getTableName();
		int catalogID = item.getCatalogID();
		int recordID = item.getID();

		return getPermissions(
				PermissionManager.SOURCE_TYPE_ITEM,
				tableName,
				new int[] { catalogID, recordID });
	}

	public Permissions getPermissions(Category category) throws InvalidStateException, CumulusException {
		return getPermissions(category.getCategoryItem());
	}

	public PermissionsList getPermissionsList(Category category) throws InvalidStateException, CumulusException {
		return getPermissionsList(category.getCategoryItem());
	}

	/**
	 * Record i fills slots 2i and 2i+1, so records (cat 1, id 10) and (cat 2, id 7) give {1, 10,
	 * 2, 7}. The table is always "AssetRecords", and an empty collection still sends an empty
	 * array.
	 */
	public PermissionsList getPermissionsList(MultiCatalogCollection collection) throws InvalidStateException, CumulusException {
		int count = collection.countRecords();
		int[] sourceIDs = new int[count * 2];
		for (int i = 0; i < count; i++) {
			sourceIDs[i * 2] = collection.getRecordCatalogID(i);
			sourceIDs[i * 2 + 1] = collection.getRecordID(i);
		}
		return getPermissions(
				PermissionManager.SOURCE_TYPE_ITEM,
				"AssetRecords",
				sourceIDs);

	}

	/**
	 * The array is twice the set size, and pairs follow the set's iteration order.
	 */
	public PermissionsList getPermissionsList(ItemCollection itemCollection, Set<ItemIdentifier> idList) throws InvalidStateException, CumulusException {
		String tableName = itemCollection.getTableName();
		int[] sourceIDs = new int[idList.size() * 2];

		int index = 0;
		for (ItemIdentifier id : idList) {
			sourceIDs[index++] = id.getCatalogID();
			sourceIDs[index++] = id.getItemID();
		}
		return getPermissions(
				PermissionManager.SOURCE_TYPE_ITEM,
				tableName,
				sourceIDs);
	}

	/**
	 * Builds the pair array the same way, with the table taken from the multi-item collection.
	 */
	public PermissionsList getPermissionsList(MultiItemCollection multiItemCollection, Set<ItemIdentifier> idList) throws InvalidStateException, CumulusException {
		String tableName = multiItemCollection.getTableName();
		int[] sourceIDs = new int[idList.size() * 2];
		int index = 0;
		for (ItemIdentifier id : idList) {
			sourceIDs[index++] = id.getCatalogID();
			sourceIDs[index++] = id.getItemID();
		}
		return getPermissions(
				PermissionManager.SOURCE_TYPE_ITEM,
				tableName,
				sourceIDs);
	}
	
	/**
	 * For callers that already know the table name; pair layout is the same as in the other
	 * set-based overloads.
	 */
	public PermissionsList getPermissionsList(String tableName, Set<ItemIdentifier> idList) throws InvalidStateException, CumulusException {
		int[] sourceIDs = new int[idList.size() * 2];
		int index = 0;
		for (ItemIdentifier id : idList) {
			sourceIDs[index++] = id.getCatalogID();
			sourceIDs[index++] = id.getItemID();
		}
		return getPermissions(
				PermissionManager.SOURCE_TYPE_ITEM,
				tableName,
				sourceIDs);
	}

	/**
	 * The table name is left out when null, which is how catalog-level requests are sent. A
	 * missing reply raises InvalidStateException, so a returned list is never built from null; the
	 * list also receives this manager, the table and the source type.
	 */
	private PermissionsList getPermissions(int sourceType, String tableName, int[] sourceID) throws CumulusException, InvalidStateException {
		JPack parameterPack = JPack.newRecordPack();

		parameterPack.putInt(KEY_SOURCE_TYPE, sourceType);
		if(tableName != null) {
			parameterPack.putString(KEY_SOURCE_TABLE_NAME, tableName);
		}
		parameterPack.putIntArray(KEY_SOURCE_ID, sourceID);

		JPack result = sendMessage(MSG_GET_PERMISSIONS, parameterPack);
		if(result == null) {
			throw new InvalidStateException("Server returned no result");
		}
		return new PermissionsList(result, tableName, sourceType, this);
	}

	/**
	 * Delegates entry by entry, so each changed Permissions costs its own server round trip.
	 */
	void setPermissions(PermissionsList permissionsList) throws CumulusException, InvalidStateException {
		int c = permissionsList.countPermissions();
		for (int i = 0; i < c; i++) {
			setPermissions(permissionsList.getPermissions(i));
		}
	}

	void setPermissions(Permissions permissions) throws CumulusException, InvalidStateException {
		// Unchanged permissions produce no message at all.
		if(permissions.hasChanged()) {
			JPack parameterPack = JPack.newRecordPack();
			parameterPack.putInt(KEY_SOURCE_TYPE, permissions.getSourceType());
			String tableName = permissions.getTableName();
			if(!Str.isEmpty(tableName)) {
				parameterPack.putString(KEY_SOURCE_TABLE_NAME, tableName);
			}

			// The single record is wrapped in a list pack, the shape the set message carries under
			// KEY_DATA; the module's reply is ignored.
			JPack listOfRecords = JPack.newListPack();
			listOfRecords.putPackageAt(permissions.getJPack());
			parameterPack.putPackage(KEY_DATA, listOfRecords);

			sendMessage(MSG_SET_PERMISSIONS, parameterPack);
		}
	}

	/**
	 * The parameter pack is nested under KEY_DATA only when given. Returns null when the server
	 * returns no bytes, and every caller has to handle that case.
	 */
	private JPack sendMessage(int message, JPack parameterPack) throws CumulusException {
		JPack result = null;
		JPack msg = JPack.newRecordPack();
		msg.putInt(KEY_MESSAGE, message);
		if(parameterPack != null) {
			msg.putPackage(KEY_DATA, parameterPack);
		}
		byte[] bytes = server.sendServerModuleMessage(SERVER_MODULE, msg.getData());
		if(bytes != null) {
			result = new JPack(bytes);
		}
		return result;
	}

	/**
	 * Each category's catalog ID comes from its catalog collection and is paired with the category
	 * ID, under the fixed table name "Categories".
	 */
	public PermissionsList getPermissionsList(CategoryCollection categories) throws InvalidStateException, CumulusException {
		int count = categories.countSelectedCategories();
		int[] ids = new int[count * 2];

		for (int i = 0; i < count; i++) {
			Category selectedCategory = categories.getSelectedCategory(i);
			int catalogID = selectedCategory.getCatalogCollection().getCatalog().getID();
			int recordID = selectedCategory.getID();
			ids[i * 2] = catalogID;
			ids[i * 2 + 1] = recordID;
		}

		return getPermissions(
				PermissionManager.SOURCE_TYPE_ITEM,
				"Categories",
				ids);
	}

	public void applyPermissionTemplate(Record record, PermissionTemplate permissionTemplate) throws InvalidStateException, CumulusException {
		applyPermissionTemplate(record.getRecordItem(), permissionTemplate);
	}

	/**
	 * For each template name, removals run before additions, so a permission listed in both ends
	 * up present. Template lookups use the original name while writes use the resolved one, and
	 * save is called once after all edits.
	 */
	public void applyPermissionTemplate(Item item, PermissionTemplate permissionTemplate) throws InvalidStateException, CumulusException {
		Permissions permissions = getPermissions(item);

		String uniqueUserID = server.getCumulusSession().getUserContext().getUniqueUserID();

		Collection userAndRoleNames = permissionTemplate.getUserAndRoleNames();
		for (Iterator iter = userAndRoleNames.iterator(); iter.hasNext();) {
			String userOrRoleNameOriginal = (String) iter.next();
			String userOrRoleNameToWrite = userOrRoleNameOriginal;

			// The placeholder is replaced by the session's user ID so that the write targets a
			// real user.
			if(UUID_CURRENT_USER.equals(userOrRoleNameOriginal)) {
				userOrRoleNameToWrite = uniqueUserID;
			}
			Collection permRemovalsForUserOrRole = permissionTemplate.getPermissionRemovals(userOrRoleNameOriginal);
			for (Iterator iterator = permRemovalsForUserOrRole.iterator(); iterator.hasNext();) {
				permissions.removePermission(userOrRoleNameToWrite, (String) iterator.next());
			}
			Collection permsForUserOrRole = permissionTemplate.getPermissions(userOrRoleNameOriginal);
			for (Iterator iterator = permsForUserOrRole.iterator(); iterator.hasNext();) {
				permissions.addPermission(userOrRoleNameToWrite, (String) iterator.next());
			}
		}
		permissions.save();
	}

	public void applyPermissionTemplate(Category category, PermissionTemplate permissionTemplate) throws InvalidStateException, CumulusException {
		applyPermissionTemplate(category.getCategoryItem(), permissionTemplate);
	}

	/**
	 * Does the same work as the Item overload; a catalog root category therefore gets its
	 * catalog-level permissions edited.
	 */
	public void applyPermissionTemplate(CategoryItem categoryItem, PermissionTemplate permissionTemplate) throws InvalidStateException, CumulusException {
		Permissions permissions = getPermissions(categoryItem);

		String uniqueUserID = server.getCumulusSession().getUserContext().getUniqueUserID();

		Collection userAndRoleNames = permissionTemplate.getUserAndRoleNames();
		for (Iterator iter = userAndRoleNames.iterator(); iter.hasNext();) {
			String userOrRoleNameOriginal = (String) iter.next();
			String userOrRoleNameToWrite = userOrRoleNameOriginal;

			if(UUID_CURRENT_USER.equals(userOrRoleNameOriginal)) {
				userOrRoleNameToWrite = uniqueUserID;
			}
			Collection permRemovalsForUserOrRole = permissionTemplate.getPermissionRemovals(userOrRoleNameOriginal);
			for (Iterator iterator = permRemovalsForUserOrRole.iterator(); iterator.hasNext();) {
				permissions.removePermission(userOrRoleNameToWrite, (String) iterator.next());
			}
			Collection permsForUserOrRole = permissionTemplate.getPermissions(userOrRoleNameOriginal);
			for (Iterator iterator = permsForUserOrRole.iterator(); iterator.hasNext();) {
				permissions.addPermission(userOrRoleNameToWrite, (String) iterator.next());
			}
		}
		permissions.save();
	}
}
