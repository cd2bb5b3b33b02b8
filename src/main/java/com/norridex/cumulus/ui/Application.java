package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CatalogCollection;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.StartStopListener;
import com.norridex.cumulus.events.CatalogingEventObject;
import com.norridex.cumulus.events.EventManager;
import com.norridex.cumulus.ui.event.CatalogEvent;
import com.norridex.cumulus.ui.event.CatalogingEvent;
import com.norridex.cumulus.ui.event.CatalogingListener;
import com.norridex.cumulus.ui.event.CatalogingProcess;
import com.norridex.cumulus.ui.event.ContextMenuEvent;
import com.norridex.cumulus.ui.event.FrontCollectionEvent;
import com.norridex.cumulus.ui.event.FrontCollectionListener;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.events.CatalogEventObject;
import com.norridex.cumulus.ui.events.CatalogListener;
import com.norridex.cumulus.ui.events.CollectionWindowEventObject;
import com.norridex.cumulus.ui.events.CollectionWindowListener;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;
import com.norridex.cumulus.utils.CollectionUtilities;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * There is at most one live instance at a time, held in g_application, and callers reach it only
 * through getInstance because both the constructor and initialize are private. Menu bar, toolbar,
 * record collections and legacy adapters belong to that instance. The event managers and
 * command-handler maps are static and shared by every instance created over the process lifetime.
 */
public class Application {
	private static final int AVOID_CPLAT_ID_CONFLICT = 500;

	// menu and menuitem IDs (MID standing for menu ID)
	public static final int MENU_MID_FILE_MENU = 37;
	/**
	 * Command numbers are fixed values, not a counted sequence. They are neither contiguous nor
	 * sorted (file save is 221, placed between close at 41 and catalog files at 75), so a new
	 * entry's value cannot be derived from its neighbours.
	 */
	public static final int MENUITEM_ID_FILE_NEW = 38;
	public static final int MENUITEM_ID_FILE_OPEN_DIRECT = 39;
	public static final int MENUITEM_ID_FILE_OPEN_REMOTE = 40;
	public static final int MENUITEM_ID_FILE_CLOSE = 41;
	public static final int MENUITEM_ID_FILE_SAVE = 221;
	public static final int MENUITEM_ID_FILE_CATALOG_FILES = 75;
	public static final int MENUITEM_ID_FILE_UPDATE = 76;
	public static final int MENUITEM_ID_FILE_CHECK_FILE_REFS = 77;
	public static final int MENUITEM_ID_FILE_SUB_IMPORT = 42;
	public static final int MENUITEM_ID_FILE_SUB_EXPORT = 43;
	public static final int MENUITEM_ID_FILE_QUIT = 47;
	public static final int MENUITEM_ID_FILE_ADMINISTRATION = 302;
	public static final int MENU_MID_EDIT_MENU = 48;
	public static final int MENUITEM_ID_EDIT_UNDO = 10;
	public static final int MENUITEM_ID_EDIT_CUT = 11;
	public static final int MENUITEM_ID_EDIT_COPY = 12;
	public static final int MENUITEM_ID_EDIT_PASTE = 13;
	public static final int MENUITEM_ID_EDIT_CLEAR = 14;
	public static final int MENUITEM_ID_EDIT_SELECT_ALL = 15;
	public static final int MENUITEM_ID_EDIT_DESELECT_ALL = 55;
	public static final int MENUITEM_ID_EDIT_SUB_ROTATE_THUMB = 56;
	public static final int MENUITEM_ID_EDIT_OPTIMIZE_THUMB = 57;
	public static final int MENUITEM_ID_PREFERENCES = 58;
	public static final int MENU_MID_VIEW_MENU = 59;
	public static final int MENUITEM_ID_VIEW_PALETTE_VIEW = 282;
	public static final int MENUITEM_ID_VIEW_VIEW_TOOLBAR = 260;
	public static final int MENUITEM_ID_VIEW_VIEW_STATUSBAR = 261;
	public static final int MENUITEM_ID_VIEW_CATEGORIES = 60;
	public static final int MENUITEM_ID_VIEW_RECORDS = 61;
	public static final int MENUITEM_ID_VIEW_DETAILS = 65;
	public static final int MENUITEM_ID_VIEW_THUMBNAILS = 304;
	public static final int MENUITEM_ID_VIEW_PREVIEW = 305;
	public static final int MENUITEM_ID_VIEW_INFO = 306;
	public static final int MENUITEM_ID_VIEW_LARGE_THUMBNAILS = 62;
	public static final int MENUITEM_ID_VIEW_MEDIUM_THUMBNAILS = 63;
	public static final int MENUITEM_ID_VIEW_SMALL_THUMBNAILS = 64;
	public static final int MENUITEM_ID_VIEW_CUSTOMIZE = 66;
	public static final int MENUITEM_ID_VIEW_SUB_SORT_BY = 67;
	public static final int MENUITEM_ID_VIEW_SUB_SORT_ORDER = 68;
	public static final int MENUITEM_ID_VIEW_REFRESH = 311;
	public static final int MENUITEM_ID_VIEW_PAGE_FIRST = 312;
	public static final int MENUITEM_ID_VIEW_PAGE_PREVIOUS = 313;
	public static final int MENUITEM_ID_VIEW_PAGE_NEXT = 314;
	public static final int MENUITEM_ID_VIEW_PAGE_LAST = 315;
	public static final int MENUITEM_ID_VIEW_ZOOM_IN = 316;
	public static final int MENUITEM_ID_VIEW_ZOOM_OUT = 317;
	public static final int MENU_MID_ADMINISTRATION_MENU = 73;
	public static final int MENUITEM_ID_ADMINISTRATION_BACKUP = 81;
	public static final int MENUITEM_ID_ADMINISTRATION_SAVE_AS = 82;
	public static final int MENUITEM_ID_ADMINISTRATION_SET_DEFAULT = 83;
	public static final int MENUITEM_ID_ADMINISTRATION_RESTORE_DEFAULTS = 84;
	public static final int MENUITEM_ID_ADMINISTRATION_EMPTY_COPY = 85;
	public static final int MENUITEM_ID_ADMINISTRATION_COMPRESS = 86;
	public static final int MENUITEM_ID_ADMINISTRATION_REPAIR = 87;
	public static final int MENUITEM_ID_ADMINISTRATION_RECOVER_DELETED_RECS = 88;
	public static final int MENUITEM_ID_ADMINISTRATION_CONVERT_WPP_ICP_30_TRIGGERS = 2027;
	public static final int MENU_MID_FIND_MENU = 118;
	public static final int MENUITEM_ID_FIND_NEW_COLLECTION = 119;
	public static final int MENUITEM_ID_FIND_OPEN_COLLECTION = 120;
	public static final int MENUITEM_ID_FIND_SAVE_COLLECTION = 121;
	public static final int MENUITEM_ID_FIND_SAVE_COLLECTION_AS = 122;
	public static final int MENUITEM_ID_FIND_REMOVE_CATALOG = 303;
	public static final int MENUITEM_ID_FIND_SLIDE_SHOW = 136;
	public static final int MENUITEM_ID_FIND_CATEGORIES_FIND = 124;
	public static final int MENUITEM_ID_FIND_FIND_ALL_CATEGORIES = 125;
	public static final int MENUITEM_ID_FIND_REMOVE_CAT_FROM_COLL = 126;
	public static final int MENUITEM_ID_FIND_FIND = 127;
	public static final int MENUITEM_ID_FIND_FIND_ALL = 129;
	public static final int MENUITEM_ID_FIND_REMOVE_FROM_COLLECTION = 130;
	public static final int MENUITEM_ID_FIND_INSERT_CONDITION = 131;
	public static final int MENUITEM_ID_FIND_APPEND_CONDITION = 132;
	public static final int MENUITEM_ID_FIND_DELETE_CONDITION = 134;
	public static final int MENUITEM_ID_FIND_DELETE_ALL = 135;
	public static final int MENU_MID_CATEGORIES_MENU = 104;
	public static final int MENU_MID_METADATA_MENU = 100;
	public static final int MENUITEM_ID_CATEGORIES_PROPERTIES = 105;
	public static final int MENUITEM_ID_CATEGORIES_NEW_SUB = 107;
	public static final int MENUITEM_ID_CATEGORIES_MAKE_ALIAS = 108;
	public static final int MENUITEM_ID_CATEGORIES_SHOW_ORIGINAL = 109;
	public static final int MENUITEM_ID_CATEGORIES_SHOW_RELATED = 110;
	public static final int MENUITEM_ID_CATEGORIES_SHOW_CONTAINING = 111;
	public static final int MENUITEM_ID_CATEGORIES_FIND_MATCHING_RECS = 112;
	public static final int MENUITEM_ID_CATEGORIES_SAVE_MATCHING_ASSETS = 113;
	public static final int MENUITEM_ID_CATEGORIES_EXPAND = 114;
	public static final int MENUITEM_ID_CATEGORIES_EXPAND_ALL = 115;
	public static final int MENUITEM_ID_CATEGORIES_COLLAPSE = 116;
	public static final int MENUITEM_ID_CATEGORIES_COLLAPSE_ALL = 117;
	public static final int MENUITEM_ID_CATEGORIES_SYNCRONIZE_NOW = 318;
	public static final int MENU_MID_RECORD_MENU = 89;
	public static final int MENUITEM_ID_RECORD_INFORMATION = 90;
	public static final int MENUITEM_ID_RECORD_PREVIEW = 92;
	public static final int MENUITEM_ID_RECORD_REVEAL_FILE = 93;
	public static final int MENUITEM_ID_RECORD_OPEN_FILE = 94;
	public static final int MENUITEM_ID_RECORD_PRINT_FILE = 95;
	public static final int MENUITEM_ID_RECORD_COPY_FILE = 96;
	public static final int MENUITEM_ID_RECORD_MOVE_FILE = 97;
	public static final int MENUITEM_ID_RECORD_MAIL_TO = 98;
	public static final int MENUITEM_ID_RECORD_CONVERT_TO = 99;
	public static final int MENUITEM_ID_RECORD_CHECKOUT = 100;
	public static final int MENUITEM_ID_RECORD_UNDO_CHECKOUT = 101;
	public static final int MENUITEM_ID_RECORD_CHECKIN = 102;
	public static final int MENUITEM_ID_RECORD_HISTORY = 103;
	public static final int MENUITEM_ID_RECORD_NEW_EMPTY_RECORD = 2028;
	public static final int MENU_MID_WINDOW_MENU = 142;
	public static final int MENU_MID_UPDATE_MENU = 34;
	public static final int MENUITEM_ID_UPDATE_WHEN_CHANGED = 35;
	public static final int MENUITEM_ID_UPDATE_ALWAYS = 36;
	public static final int MENUITEM_ID_HELP = 301;
	public static final int MENUITEM_ID_ABOUT = 319;
	public static final int MENUITEM_ID_LICENSE = 320;
	public static final int MENUITEM_ID_NEW_COLLECTION_MENU = 1;
	public static final int MENUITEM_ID_NEW_COLLECTION_FROM_SELECTION = 284;
	public static final int MENUITEM_ID_NEW_COLLECTION_EMPTY = 285;
	public static final int MENU_MID_SORT_BY_MENU = 9;
	public static final int MENU_MID_SORT_DIRECTION_MENU = 10;
	public static final int MENUITEM_ID_SORT_ASCENDING = 511;
	public static final int MENUITEM_ID_SORT_DESCENDING = 512;
	public static final int MENU_MID_ROTATE_MENU = 13;
	public static final int MENUITEM_ID_ROTATE_RIGHT = 514;
	public static final int MENUITEM_ID_ROTATE_LEFT = 515;
	public static final int MENUITEM_ID_ROTATE180 = 516;
	public static final int MENU_MID_EXPORT_MENU = 20;
	public static final int MENUITEM_ID_EXPORT_SELECTED_RECORDS = 521;
	public static final int MENUITEM_ID_EXPORT_ALL_RECORDS = 522;
	public static final int MENUITEM_ID_EXPORT_SELECTED_CATEGORIES = 523;
	public static final int MENUITEM_ID_EXPORT_ALL_CATEGORIES = 524;
	public static final int MENU_MID_IMPORT_MENU = 17;
	public static final int MENUITEM_ID_IMPORT_RECORDS = 518;
	public static final int MENUITEM_ID_IMPORT_CATEGORIES = 519;
	public static final int MENU_MID_COLLECTION_NEW_MENU = 18;
	public static final int MENUITEM_ID_VIEW_FIRST = 307;
	public static final int MENUITEM_ID_VIEW_PREVIOUS = 308;
	public static final int MENUITEM_ID_VIEW_NEXT = 309;
	public static final int MENUITEM_ID_VIEW_LAST = 310;
	public static final int MENU_MID_HELP_MENU = 24;

	// text and button IDs
	public static final int TEXT_ID_QUICKSEARCH = 326;
	public static final int BUTTON_ID_QUICKSEARCH = 348;

	/**
	 * Some types share a value: client and workgroup client are both 2, and cross client and super
	 * client are both 5. A value returned by getApplicationType therefore matches both names of
	 * its pair, and code comparing against these constants cannot tell the two apart.
	 */
	public static final int APP_TYPE_UNKNOWN = 0;
	public static final int APP_TYPE_SINGLE_USER = 1;
	public static final int APP_TYPE_CLIENT = 2;
	public static final int APP_TYPE_WORKGROUP_CLIENT = 2;
	public static final int APP_TYPE_ENTERPRISE_CLIENT = 3;
	public static final int APP_TYPE_VIEWER = 4;
	public static final int APP_TYPE_CROSS_CLIENT = 5;
	public static final int APP_TYPE_SUPER_CLIENT = 5;
	public static final int APP_TYPE_MEDIADEX = 6;
	public static final int APP_TYPE_MEDIADEX_PRO = 7;

	/**
	 * Help system name that the one-argument showHelp passes to the native call; the two-argument
	 * form lets the caller choose another system.
	 */
	public static final String HELP_SYSTEM_CUMULUS = "Help";

	/**
	 * Null until initialize runs and null again once beforeShutdown fires, so getInstance can
	 * return null at either end of the lifetime.
	 */
	private static Application g_application = null;
	// Single source of events for selection/front collection/catalog/catalog listener.

	private static EventManager<Application, SelectionListener<Application>, SelectionChangedEventObject<Application>> selectionEventManager = new EventManager<Application, SelectionListener<Application>, SelectionChangedEventObject<Application>>();
	/**
	 * Every add, remove and fire call on these managers uses the same source key,
	 * APPLICATION_EVENT_SOURCE_CONSTANT, so each manager holds a single listener list for the
	 * whole application. Because the managers are static, registrations made through one instance
	 * stay in place after initialize replaces that instance.
	 */
	private static EventManager<Application, CollectionWindowListener<Application>, CollectionWindowEventObject<Application>> collectionWindowEventManager = new EventManager<Application, CollectionWindowListener<Application>, CollectionWindowEventObject<Application>>();
	private static EventManager<Application, ContextMenuListener<Application>, ContextMenuEventObject<Application>> contextMenuEventManager = new EventManager<Application, ContextMenuListener<Application>, ContextMenuEventObject<Application>>();
	private static EventManager<Application, CatalogListener<Application>, CatalogEventObject<Application>> catalogEventManager = new EventManager<Application, CatalogListener<Application>, CatalogEventObject<Application>>();

	// Compatibility mode

	private CompatibilitySelectionListener compatibilitySelectionListener = null;
	/**
	 * Adapters between the older listener interfaces in the event package and the generic
	 * managers. Each stays null until the first legacy listener of its kind is added, and is then
	 * created once under this instance's monitor. It is never unregistered, so after the last
	 * legacy listener is removed it stays attached with an empty set.
	 */
	private CompatibilityFrontCollectionListener compatibilityFrontCollectionListener = null;
	private CompatibilityCatalogListener compatibilityCatalogListener = null;
	private CompatibilityCatalogingListener compatibilityCatalogingListener = null;
	private CompatibilityContextMenuListener compatibilityContextMenuListener = null;

	// local storage of handlers registered via setMenuItemCommandHandler / setToolbarButtonCommandHandler

	private static Map<Integer, MenuItem> registeredMenuItemCommandHandler = new HashMap<Integer, MenuItem>();
	/**
	 * Keyed by command number, so each command has at most one menu item handler and one toolbar
	 * button handler, and a new registration replaces the old one. Writes go through static
	 * synchronized methods, and fireContextMenuDeleted also locks Application.class, so all of
	 * them share one monitor.
	 */
	private static Map<Integer, ToolbarButton> registeredToolbarButtonCommandHandler = new HashMap<Integer, ToolbarButton>();

	// user defined source IDs. Useful if one handler is used for events coming
	// from different objects. To be used in the EventManager.

	private static int APPLICATION_EVENT_SOURCE_CONSTANT = 1;

	// Store menus and buttons in these instances.

	private MenuBar menuBar = new MenuBar();
	/**
	 * Volatile so that the double-checked lazy fetch in getToolbar publishes a fully built Toolbar
	 * to other threads.
	 */
	private volatile Toolbar toolBar = null;
	/**
	 * Set once by the constructor and only read afterwards, through getApplicationType.
	 */
	private int applicationType;
	/**
	 * One RecordCollections object per instance, created eagerly and returned unchanged by
	 * getRecordCollections.
	 */
	private RecordCollections recordCollections = new RecordCollections();

	/**
	 * Each construction registers one more StartStopListener with the platform. Only its
	 * beforeShutdown callback does anything; the other three are empty.
	 */
	private Application(int applicationType) {
		this.applicationType = applicationType;
		Cumulus.addStartStopListener(new StartStopListener() {

			@Override
			public void beforeStartup(boolean bFirstStartup) {
			}

			@Override
			public void afterStartup() {
			}

			@Override
			public void beforeShutdown() {
				// Clears the singleton as shutdown begins, so any later getInstance call returns
				// null.
				g_application = null;
			}

			@Override
			public void afterShutdown() {
			}
		});
	}

	private static void initialize(int applicationType) {
		// Replaces any earlier instance outright. The earlier instance's StartStopListener is not
		// removed, so after two calls two listeners will each clear g_application at shutdown.
		g_application = new Application(applicationType);
	}

	/**
	 * @return Returns a Singleton instance of the application.
	 */
	public static Application getInstance() {
		return g_application;
	}

	// Application interface ------------------------------------------------------

	public void quit() {
		quit1();
	}

	private native void quit1();

	public Object getParent() {
		// Always returns null; nothing in the application holds a parent reference.
		return null;
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

	public Toolbar getToolbar() {
		// Double-checked locking. The unlocked read avoids taking the monitor once the toolbar is
		// known, and the second check inside the block stops two racing threads from both calling
		// the native getter. If the native call returns null, the field stays null and the next
		// call tries again.
		if (toolBar == null) {
			synchronized (this) {
				if (toolBar == null)
					toolBar = getToolbar1();
			}
		}
		return toolBar;
	}

	private native Toolbar getToolbar1();

	public Set<Integer> getCollectionWindowIDs() {
		// The native side returns a plain int array, which is turned into a Set. Callers get
		// membership tests and a size but no ordering; CompatibilityCatalogListener uses the size
		// to detect the last open window.
		return CollectionUtilities.toSet(getCollectionWindowIDs1());
	}

	private native int[] getCollectionWindowIDs1();

	public CollectionWindow getCurrentCollectionWindow() {
		return getCurrentCollectionWindow1();
	}

	private native CollectionWindow getCurrentCollectionWindow1();

	public int getCurrentCollectionWindowID() {
		return getCurrentCollectionWindowID1();
	}

	private native int getCurrentCollectionWindowID1();

	public CollectionWindow getCollectionWindow(int windowID) {
		return getCollectionWindow1(windowID);
	}

	private native CollectionWindow getCollectionWindow1(int windowID);

	public RecordCollection getCurrentRecordCollection() {
		// Builds a new RecordCollection wrapper around the current window's main record pane on
		// every call. If no window is current and the native getter yields null, the chained call
		// throws NullPointerException.
		return new RecordCollection(getCurrentCollectionWindow().getMainRecordPane(), false);
	}

	public RecordCollections getRecordCollections() {
		return recordCollections;
	}

	public CollectionWindow newCollectionWindow(MultiRecordItemCollection multiRecordItemCollection) {
		return newCollectionWindow1(multiRecordItemCollection);
	}

	private native CollectionWindow newCollectionWindow1(MultiRecordItemCollection multiRecordItemCollection);

	public RecordCollection newRecordCollection(File file) {
		// Uses a new local session each time rather than a server. The steps run in order: create
		// the empty multi-collection, open the catalog from the file, derive its record
		// collection, add it, and only then open a window on the finished multi-collection. A
		// failure in openCatalog propagates before any window exists.
		com.norridex.cumulus.CumulusSession localSession = new CumulusSession();
		MultiRecordItemCollection multiRecordItemCollection = localSession.newMultiRecordItemCollection();
		Catalog catalog = localSession.openCatalog(file);
		RecordItemCollection recordItemCollection = catalog.newRecordItemCollection(true);
		multiRecordItemCollection.addItemCollection(recordItemCollection);
		CollectionWindow window = newCollectionWindow(multiRecordItemCollection);
		// The returned wrapper points at the new window's main record pane, in the same way
		// getCurrentRecordCollection does for the front window.
		return new RecordCollection(window.getMainRecordPane(), false);
	}

	public RecordCollection newRecordCollection(Server server, CatalogCollection catalogCollection) {
		// The record collection is taken from the catalog collection first. Its multi-collection
		// container comes from the server, or from a new local session when server is null.
		RecordItemCollection recordItemCollection = catalogCollection.getRecordItemCollection();
		MultiRecordItemCollection multiRecordItemCollection;
		if (server != null) {
			multiRecordItemCollection = server.newMultiRecordItemCollection();
		} else {
			com.norridex.cumulus.CumulusSession localSession = new CumulusSession();
			multiRecordItemCollection = localSession.newMultiRecordItemCollection();
		}
		multiRecordItemCollection.addItemCollection(recordItemCollection);
		CollectionWindow window = newCollectionWindow(multiRecordItemCollection);
		return new RecordCollection(window.getMainRecordPane(), false);
	}

	public int getApplicationType() {
		return applicationType;
	}

	public void showHelp(String topic) {
		// Sends the request to the default help system named by HELP_SYSTEM_CUMULUS.
		showHelp1(HELP_SYSTEM_CUMULUS, topic);
	}

	public void showHelp(String helpSystem, String topic) {
		showHelp1(helpSystem, topic);
	}

	private native void showHelp1(String helpSystem, String topic);

	/**
	 * This method has not yet been implemented.
	 */
	public RecordCollection openCollection(File file) throws CumulusException {
		throw new CumulusException("Unsupported method");
	}

	public RecordCollection openCollection(Server server, String collection) throws CumulusException {
		// Asks the server to open the named saved collection and shows it in a new window. A null
		// server throws NullPointerException here, whereas newRecordCollection falls back to a
		// local session.
		MultiRecordItemCollection multiRecordItemCollection = server.openMultiRecordItemCollection(collection);
		CollectionWindow window = newCollectionWindow(multiRecordItemCollection);
		return new RecordCollection(window.getMainRecordPane(), false);
	}

	public void setModal(boolean modal) {
		setModal1(modal);
	}

	private native void setModal1(boolean modal);

	public void printOrPreviewPrintSet(String printset, boolean preview, boolean selectionOnly) {
		printOrPreviewPrintSet1(printset, preview, selectionOnly);
	}

	private native void printOrPreviewPrintSet1(String printset, boolean preview, boolean selectionOnly);

	public synchronized void addCatalogingListener(final CatalogingListener catalogingListener) {
		// Only the first call creates the adapter and hooks it into ItemCollection's global
		// cataloging listeners. The method is synchronized on this instance, so two first calls
		// cannot create and register two adapters.
		if (compatibilityCatalogingListener == null) {
			compatibilityCatalogingListener = new CompatibilityCatalogingListener();
			ItemCollection.addGlobalCatalogingListener(compatibilityCatalogingListener);
		}
		// Every later call only adds to the adapter's set; adding the same listener twice has no
		// extra effect, because the set keeps one copy.
		compatibilityCatalogingListener.addListener(catalogingListener);
	}

	public void removeCatalogingListener(CatalogingListener catalogingListener) {
		// Before any listener has been added there is no adapter, and removal does nothing.
		if (compatibilityCatalogingListener != null) {
			compatibilityCatalogingListener.removeListener(catalogingListener);
		}
	}

	public CatalogingListener[] getCatalogingListeners() {
		// Returns a new empty array rather than null when no adapter exists, so callers can
		// iterate the result without a null check.
		return compatibilityCatalogingListener != null ? compatibilityCatalogingListener.getListeners() : new CatalogingListener[0];
	}

	/**
	 * Looks up a cataloging process by its ID. The process may already have
	 * finished, so the ID is not guaranteed to still be valid.
	 */
	public CatalogingProcess getCatalogingProcess(int processID) {
		return CatalogingProcess.getProcessByID(processID);
	}

	public synchronized void addCatalogListener(final com.norridex.cumulus.ui.event.CatalogListener catalogListener) {
		if (compatibilityCatalogListener == null) {
			compatibilityCatalogListener = new CompatibilityCatalogListener();
			// The adapter implements the generic CatalogListener<Application>, so this call
			// resolves to the overload that registers with catalogEventManager, not back into this
			// method.
			addCatalogListener(compatibilityCatalogListener);
		}
		compatibilityCatalogListener.addListener(catalogListener);
	}

	public void removeCatalogListener(com.norridex.cumulus.ui.event.CatalogListener catalogListener) {
		if (compatibilityCatalogListener != null) {
			compatibilityCatalogListener.removeListener(catalogListener);
		}
	}

	public com.norridex.cumulus.ui.event.CatalogListener[] getCatalogListeners() {
		return compatibilityCatalogListener != null ? compatibilityCatalogListener.getListeners() : new com.norridex.cumulus.ui.event.CatalogListener[0];
	}

	public void addCatalogListener(CatalogListener<Application> catalogListener) {
		// Registers with the shared manager under the application's source key and passes this
		// instance as the source object.
		catalogEventManager.addListener(APPLICATION_EVENT_SOURCE_CONSTANT, this, catalogListener);
	}

	public void removeCatalogListener(CatalogListener<Application> catalogListener) {
		catalogEventManager.removeListener(APPLICATION_EVENT_SOURCE_CONSTANT, catalogListener);
	}

	private static void fireCatalogOpened(int collectionWindowID, int catalogID) {
		// The listener check avoids building an event object when nobody is listening. Catalog,
		// window and context-menu notifications all use fireImmediately.
		if (catalogEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			catalogEventManager.fireImmediately(APPLICATION_EVENT_SOURCE_CONSTANT, new CatalogEventObject<Application>(CatalogEventObject.EventType.catalogOpened, collectionWindowID, catalogID));
		}
	}

	private static void fireCatalogClosing(int collectionWindowID, int catalogID) {
		if (catalogEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			// Same path as fireCatalogOpened but with the closing event type;
			// CompatibilityCatalogListener turns it into a legacy catalogClosed call.
			catalogEventManager.fireImmediately(APPLICATION_EVENT_SOURCE_CONSTANT, new CatalogEventObject<Application>(CatalogEventObject.EventType.catalogClosing, collectionWindowID, catalogID));
		}
	}

	public void addContextMenuListener(ContextMenuListener<Application> contextMenuListener) {
		contextMenuEventManager.addListener(APPLICATION_EVENT_SOURCE_CONSTANT, this, contextMenuListener);
	}

	public void removeContextMenuListener(ContextMenuListener<Application> contextMenuListener) {
		contextMenuEventManager.removeListener(APPLICATION_EVENT_SOURCE_CONSTANT, contextMenuListener);
	}

	private static void fireContextMenuCreated(int collectionWindowID, GUID paneID, Menu menu, boolean selectionMenu) {
		if (contextMenuEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			// Carries the window ID, the pane GUID, the menu and whether it is the selection menu.
			// CompatibilityContextMenuListener uses the pane GUID to choose between a category
			// event and a record event.
			contextMenuEventManager.fireImmediately(APPLICATION_EVENT_SOURCE_CONSTANT, new ContextMenuEventObject<Application>(ContextMenuEventObject.EventType.menuCreated, collectionWindowID, paneID, menu, selectionMenu));
		}
	}

	private static void fireContextMenuDeleted(int collectionWindowID, GUID paneID, Menu menu, boolean selectionMenu) {
		if (contextMenuEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			// Listeners are told first, and the handler map is repaired afterwards. The repair
			// runs even when no listener is registered.
			contextMenuEventManager.fireImmediately(APPLICATION_EVENT_SOURCE_CONSTANT, new ContextMenuEventObject<Application>(ContextMenuEventObject.EventType.menuDeleted, collectionWindowID, paneID, menu, selectionMenu));
		}
		// Update MenuItem handler lookup list

		// Only handlers pointing to invalid menu items need updating: they are
		// looked up again in the menu bar, and dropped if no item with that
		// command exists anymore.

		MenuBar menuBar = getInstance().getMenuBar();
		// Replacement handlers are gathered here and merged after the loop, so the iteration over
		// registeredMenuItemCommandHandler changes the map only through the iterator's own remove.
		Map<Integer, MenuItem> patchedMenuItemCommandHandler = new HashMap<Integer, MenuItem>();
		// Locks the class monitor, the same one held by the static synchronized
		// setMenuItemCommandHandler, so a registration cannot interleave with the repair.
		// getInstance above must return non-null, or the menu bar lookup throws before this block
		// is reached.
		synchronized (Application.class) {
		for (Iterator<Map.Entry<Integer, MenuItem>> it = registeredMenuItemCommandHandler.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<Integer, MenuItem> entry = it.next();
			MenuItem menuItem = entry.getValue();
			// Entries whose menu item is still valid are left untouched. For an invalid one, the
			// command number is looked up again in the menu bar. If no item carries it, the entry
			// is dropped; if a valid item is found, it becomes the new handler; if the item found
			// is also invalid, the old entry stays as it was.
			if (!menuItem.isValid()) {
				// For example, a handler for command 38 whose item was deleted along with a
				// context menu is bound again to the menu bar's item 38 if one exists, and removed
				// otherwise.
				menuItem = menuBar.findMenuItem(entry.getKey());
				if (menuItem == null) {
					it.remove();
					continue;
				}
				if (menuItem.isValid()) {
					patchedMenuItemCommandHandler.put(entry.getKey(), menuItem);
				}
			}
		}
		// putAll overwrites only the keys that were bound again; removed keys are already gone.
		registeredMenuItemCommandHandler.putAll(patchedMenuItemCommandHandler);
		}
	}

	public synchronized void addContextMenuListener(com.norridex.cumulus.ui.event.ContextMenuListener contextMenuListener) {
		// Same lazy pattern as the cataloging adapter, but this adapter is registered through the
		// generic addContextMenuListener overload, which it matches by implementing
		// ContextMenuListener<Application>.
		if (compatibilityContextMenuListener == null) {
			compatibilityContextMenuListener = new CompatibilityContextMenuListener();
			addContextMenuListener(compatibilityContextMenuListener);
		}
		compatibilityContextMenuListener.addListener(contextMenuListener);
	}

	public void removeContextMenuListener(com.norridex.cumulus.ui.event.ContextMenuListener contextMenuListener) {
		if (compatibilityContextMenuListener != null) {
			compatibilityContextMenuListener.removeListener(contextMenuListener);
		}
	}

	public com.norridex.cumulus.ui.event.ContextMenuListener[] getContextMenuListeners() {
		return compatibilityContextMenuListener != null ? compatibilityContextMenuListener.getListeners() : new com.norridex.cumulus.ui.event.ContextMenuListener[0];
	}

	public void addCollectionWindowListener(CollectionWindowListener<Application> collectionWindowListener) {
		collectionWindowEventManager.addListener(APPLICATION_EVENT_SOURCE_CONSTANT, this, collectionWindowListener);
	}

	public void removeCollectionWindowListener(CollectionWindowListener<Application> collectionWindowListener) {
		collectionWindowEventManager.removeListener(APPLICATION_EVENT_SOURCE_CONSTANT, collectionWindowListener);
	}

	private static void fireCollectionWindowOpened(int collectionWindowID) {
		if (collectionWindowEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			// Opened, closing and front-changed notifications all go through
			// collectionWindowEventManager, so one CollectionWindowListener receives all three;
			// the legacy front-collection adapter reacts only to the third.
			collectionWindowEventManager.fireImmediately(APPLICATION_EVENT_SOURCE_CONSTANT, new CollectionWindowEventObject<Application>(CollectionWindowEventObject.EventType.collectionWindowOpened, collectionWindowID));
		}
	}

	private static void fireCollectionWindowClosing(int collectionWindowID) {
		if (collectionWindowEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			collectionWindowEventManager.fireImmediately(APPLICATION_EVENT_SOURCE_CONSTANT, new CollectionWindowEventObject<Application>(CollectionWindowEventObject.EventType.collectionWindowClosing, collectionWindowID));
		}
	}

	private static void fireFrontCollectionWindowChanged(int collectionWindowID) {
		if (collectionWindowEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			collectionWindowEventManager.fireImmediately(APPLICATION_EVENT_SOURCE_CONSTANT, new CollectionWindowEventObject<Application>(CollectionWindowEventObject.EventType.frontCollectionWindowChanged, collectionWindowID));
		}
	}

	// Closes the currently active window by posting a window closing event.
	@SuppressWarnings("unused")
	private static void fireCloseWindow() {
		// Posted later on the event dispatch thread.

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
				if (window != null) { // safety first
					Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
	}

	public synchronized void addFrontCollectionListener(FrontCollectionListener listener) {
		// The adapter is a CollectionWindowListener, so on first use it joins
		// collectionWindowEventManager; like the other adapters, it is created under this
		// instance's monitor.
		if (compatibilityFrontCollectionListener == null) {
			compatibilityFrontCollectionListener = new CompatibilityFrontCollectionListener();
			addCollectionWindowListener(compatibilityFrontCollectionListener);
		}
		compatibilityFrontCollectionListener.addListener(listener);
	}

	public synchronized void removeFrontCollectionListener(FrontCollectionListener listener) {
		if (compatibilityFrontCollectionListener != null) {
			compatibilityFrontCollectionListener.removeListener(listener);
		}
	}

	public FrontCollectionListener[] getFrontCollectionListeners() {
		if (compatibilityFrontCollectionListener != null) {
			return compatibilityFrontCollectionListener.getListeners();
		}
		return new FrontCollectionListener[0];
	}

	public void addSelectionListener(final SelectionListener<Application> listener) {
		// Registers under the shared source key with this instance as the source; removal uses the
		// same key.
		selectionEventManager.addListener(APPLICATION_EVENT_SOURCE_CONSTANT, this, listener);
	}

	public void removeSelectionListener(final SelectionListener<Application> listener) {
		selectionEventManager.removeListener(APPLICATION_EVENT_SOURCE_CONSTANT, listener);
	}

	private static void fireSelectionChanged(int collectionWindowID, GUID paneID, String masterCategoryName) {
		if (selectionEventManager.hasListener(APPLICATION_EVENT_SOURCE_CONSTANT)) {
			// Unlike the catalog, window and context-menu notifiers, this one calls fire rather
			// than fireImmediately on its manager.
			selectionEventManager.fire(APPLICATION_EVENT_SOURCE_CONSTANT, new SelectionChangedEventObject<Application>(collectionWindowID, paneID, masterCategoryName));
		}
	}

	public synchronized void addRecordSelectionListener(final com.norridex.cumulus.ui.event.SelectionListener listener) {
		// One adapter serves both record and category listeners. Whichever add method runs first
		// creates it and registers it once with selectionEventManager, and the other method reuses
		// it.
		if (compatibilitySelectionListener == null) {
			compatibilitySelectionListener = new CompatibilitySelectionListener();
			addSelectionListener(compatibilitySelectionListener);
		}
		compatibilitySelectionListener.addRecordListener(listener);
	}

	public synchronized void removeRecordSelectionListener(final com.norridex.cumulus.ui.event.SelectionListener listener) {
		if (compatibilitySelectionListener != null) {
			compatibilitySelectionListener.removeRecordListener(listener);
		}
	}

	/**
	 * Returns an empty array, not null, before any selection listener has been added.
	 */
	public synchronized com.norridex.cumulus.ui.event.SelectionListener[] getRecordSelectionListeners() {
		if (compatibilitySelectionListener != null) {
			return compatibilitySelectionListener.getRecordSelectionListeners();
		}
		return new com.norridex.cumulus.ui.event.SelectionListener[0];
	}

	public synchronized void addCategorySelectionListener(final com.norridex.cumulus.ui.event.SelectionListener listener) {
		// Uses the same shared adapter as addRecordSelectionListener. The two lists inside it are
		// kept apart, so a category listener never receives record selections and a record
		// listener never receives category selections.
		if (compatibilitySelectionListener == null) {
			compatibilitySelectionListener = new CompatibilitySelectionListener();
			addSelectionListener(compatibilitySelectionListener);
		}
		compatibilitySelectionListener.addCategoryListener(listener);
	}

	public synchronized void removeCategorySelectionListener(final com.norridex.cumulus.ui.event.SelectionListener listener) {
		if (compatibilitySelectionListener != null) {
			compatibilitySelectionListener.removeCategoryListener(listener);
		}
	}

	public synchronized com.norridex.cumulus.ui.event.SelectionListener[] getCategorySelectionListeners() {
		if (compatibilitySelectionListener != null) {
			return compatibilitySelectionListener.getCategorySelectionListeners();
		}
		return new com.norridex.cumulus.ui.event.SelectionListener[0];
	}

	/**
	 * Installs or clears the handler for a command and returns the handler it replaced, or null if
	 * there was none. Passing null removes the entry, so a later click on that command finds no
	 * handler.
	 */
	static synchronized MenuItem setMenuItemCommandHandler(int command, MenuItem menuItem) {
		MenuItem previousMenuItem = registeredMenuItemCommandHandler.get(command);
		if (menuItem != null) {
			registeredMenuItemCommandHandler.put(command, menuItem);
		} else {
			registeredMenuItemCommandHandler.remove(command);
		}
		return previousMenuItem;
	}

	/**
	 * Toolbar counterpart of setMenuItemCommandHandler, with the same replace, remove-on-null and
	 * return-previous behaviour. Toolbar handlers are not checked again when a context menu is
	 * deleted.
	 */
	static synchronized ToolbarButton setToolbarButtonCommandHandler(int command, ToolbarButton toolbarbutton) {
		ToolbarButton previousToolbarButton = registeredToolbarButtonCommandHandler.get(command);
		if (toolbarbutton != null) {
			registeredToolbarButtonCommandHandler.put(command, toolbarbutton);
		} else {
			registeredToolbarButtonCommandHandler.remove(command);
		}
		return previousToolbarButton;

	}

	private static boolean fireMenuItemClicked(final int command, final int modifiers) {
		// The handler is looked up on the calling thread, but its action runs later on the Swing
		// event thread through invokeLater. The boolean therefore reports only whether a handler
		// was registered at the time of the call, not whether the action succeeded. A handler
		// removed after the lookup still runs, because the runnable holds its own reference.
		final MenuItem menuItem = registeredMenuItemCommandHandler.get(command);
		if (menuItem != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					menuItem.fireHandleAction(command, modifiers);
				}
			});
		}
		return menuItem != null;
	}

	private static boolean fireToolbarButtonClicked(final int command, final int modifiers) {
		// Same as fireMenuItemClicked, for toolbar buttons: true means a handler was found and its
		// action was queued.
		final ToolbarButton toolbarButton = registeredToolbarButtonCommandHandler.get(command);
		if (toolbarButton != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toolbarButton.fireHandleAction(command, modifiers);
				}
			});
		}
		return toolbarButton != null;
	}

	@SuppressWarnings("unused")
	private static boolean hasMenuItemHandler(int command) {
		return registeredMenuItemCommandHandler.get(command) != null;
	}

	// Compatibility mode implementation for event listeners. ---------------------

	private class CompatibilitySelectionListener implements SelectionListener<Application> {

		/**
		 * Two separate sets. Record listeners get selections from panes in the main record pane
		 * hierarchy, and category listeners get selections from the categories pane. A HashSet
		 * keeps one copy of each listener and calls them in no fixed order.
		 */
		Set<com.norridex.cumulus.ui.event.SelectionListener> recordListeners = new HashSet<com.norridex.cumulus.ui.event.SelectionListener>();
		Set<com.norridex.cumulus.ui.event.SelectionListener> categoryListeners = new HashSet<com.norridex.cumulus.ui.event.SelectionListener>();

		@Override
		public synchronized void selectionChanged(SelectionChangedEventObject<Application> selectionEventObject) {
			// Resolves the window from the event's window ID on every event.
			CollectionWindow window = getCollectionWindow(selectionEventObject.getCollectionWindowID());
			// Categories-pane case: the event's master category name selects which category tree
			// the collection covers. The collection is built even when no category listener is
			// registered.
			if (CollectionWindow.PANE_ID_CATEGORIES.equals(selectionEventObject.getPaneID())) {
				CategoryCollection categoryCollection = new CategoryCollection((CategoriesPane) window.getPane(CollectionWindow.PANE_ID_CATEGORIES), selectionEventObject.getMasterCategoryName());
				SelectionEvent selectionEventInternal = new SelectionEvent(Application.this, categoryCollection);
				for (com.norridex.cumulus.ui.event.SelectionListener selectionListener : categoryListeners) {
					try {
						selectionListener.selectionChanged(selectionEventInternal);
					} catch (Exception exc) {
						exc.printStackTrace(); // a failing listener must not stop the others
					}
				}
			} else {
				// Record case: only panes in the main record pane hierarchy count, and nothing is
				// built when there are no record listeners. A selection in any other pane reaches
				// neither list.
				List<GUID> recordPanes = window.getMainRecordPaneHierarchy();
				if (recordPanes.contains(selectionEventObject.getPaneID()) && !recordListeners.isEmpty()) {
					// At this point the selection changed event has been fired by the pane containing
					// the records. That's when we fire our own 'selection changed' event as well.
					RecordCollection recordCollection = new RecordCollection((MultiItemPane) window.getPane(selectionEventObject.getPaneID()), false);
					// The collection wraps the pane that reported the change, which may be any
					// pane in the hierarchy, not necessarily the main one.
					SelectionEvent selectionEventInternal = new SelectionEvent(Application.this, recordCollection);
					for (com.norridex.cumulus.ui.event.SelectionListener selectionListener : recordListeners) {
						try {
							selectionListener.selectionChanged(selectionEventInternal);
						} catch (Exception exc) {
							exc.printStackTrace(); // a failing listener must not stop the others
						}
					}
				}
			}
		}

		public synchronized void addRecordListener(com.norridex.cumulus.ui.event.SelectionListener listener) {
			recordListeners.add(listener);
		}

		public synchronized void removeRecordListener(com.norridex.cumulus.ui.event.SelectionListener listener) {
			recordListeners.remove(listener);
		}

		/**
		 * The getters return array copies taken under the lock, so callers can iterate while
		 * listeners are added or removed.
		 */
		public synchronized com.norridex.cumulus.ui.event.SelectionListener[] getRecordSelectionListeners() {
			return recordListeners.toArray(new com.norridex.cumulus.ui.event.SelectionListener[recordListeners.size()]);
		}

		public synchronized void addCategoryListener(com.norridex.cumulus.ui.event.SelectionListener listener) {
			categoryListeners.add(listener);
		}

		public synchronized void removeCategoryListener(com.norridex.cumulus.ui.event.SelectionListener listener) {
			categoryListeners.remove(listener);
		}

		public synchronized com.norridex.cumulus.ui.event.SelectionListener[] getCategorySelectionListeners() {
			return categoryListeners.toArray(new com.norridex.cumulus.ui.event.SelectionListener[categoryListeners.size()]);
		}
	}

	private class CompatibilityFrontCollectionListener implements CollectionWindowListener<Application> {

		/**
		 * Only frontCollectionWindowChanged forwards to these listeners. No exception is caught in
		 * that loop, so a listener that throws stops the rest and the exception propagates.
		 */
		Set<FrontCollectionListener> listeners = new HashSet<FrontCollectionListener>();

		@Override
		public synchronized void frontCollectionWindowChanged(CollectionWindowEventObject<Application> collectionWindowEventObject) {
			// The legacy event wraps the main record pane of the window named by the event.
			CollectionWindow window = getCollectionWindow(collectionWindowEventObject.getCollectionWindowID());
			MultiItemPane mainRecordPane = window.getMainRecordPane();
			FrontCollectionEvent event = new FrontCollectionEvent(Application.this, new RecordCollection(mainRecordPane, false));
			for (FrontCollectionListener listener : listeners) {
				listener.frontCollectionChanged(event);
			}
		}

		/**
		 * Opened and closing events arrive on the same manager but have no legacy counterpart
		 * here, so they are ignored.
		 */
		@Override
		public synchronized void collectionWindowOpened(CollectionWindowEventObject<Application> collectionWindowEventObject) {
		}

		@Override
		public synchronized void collectionWindowClosing(CollectionWindowEventObject<Application> collectionWindowEventObject) {
		}

		public synchronized void addListener(FrontCollectionListener listener) {
			listeners.add(listener);
		}

		public synchronized void removeListener(FrontCollectionListener listener) {
			listeners.remove(listener);
		}

		public synchronized FrontCollectionListener[] getListeners() {
			return listeners.toArray(new FrontCollectionListener[listeners.size()]);
		}
	}

	private class CompatibilityCatalogListener implements CatalogListener<Application> {

		/**
		 * Legacy catalog listeners. As in the front-collection adapter, no listener exception is
		 * caught.
		 */
		Set<com.norridex.cumulus.ui.event.CatalogListener> listeners = new HashSet<com.norridex.cumulus.ui.event.CatalogListener>();

		public synchronized void addListener(com.norridex.cumulus.ui.event.CatalogListener listener) {
			listeners.add(listener);
		}

		public synchronized void removeListener(com.norridex.cumulus.ui.event.CatalogListener listener) {
			listeners.remove(listener);
		}

		public synchronized com.norridex.cumulus.ui.event.CatalogListener[] getListeners() {
			return listeners.toArray(new com.norridex.cumulus.ui.event.CatalogListener[listeners.size()]);
		}

		/**
		 * Each open event gets a RecordCollection over the window's main record pane and the
		 * catalog ID from the event; the final flag is always false when a catalog opens.
		 */
		@Override
		public synchronized void catalogOpened(CatalogEventObject catalogEventObject) {
			CollectionWindow window = getCollectionWindow(catalogEventObject.getCollectionWindowID());
			RecordCollection collection = new RecordCollection(window.getMainRecordPane(), false);
			CatalogEvent event = new CatalogEvent(Application.this, catalogEventObject.getCatalogID(), collection, false);
			for (com.norridex.cumulus.ui.event.CatalogListener listener : listeners) {
				listener.catalogOpened(event);
			}
		}

		@Override
		public synchronized void catalogClosing(CatalogEventObject catalogEventObject) {
			CollectionWindow collectionWindow = getCollectionWindow(catalogEventObject.getCollectionWindowID());
			RecordCollection recordCollection = new RecordCollection(collectionWindow.getMainRecordPane(), false);
			// Catalog closing reaches legacy listeners as catalogClosed. The final flag is true
			// only when exactly one collection window ID is known at that moment: with three
			// windows open it is false, with one it is true.
			CatalogEvent event = new CatalogEvent(Application.this, catalogEventObject.getCatalogID(), recordCollection, getCollectionWindowIDs().size() == 1);
			for (com.norridex.cumulus.ui.event.CatalogListener listener : listeners) {
				listener.catalogClosed(event);
			}
		}

	}

	private class CompatibilityContextMenuListener implements ContextMenuListener<Application> {

		/**
		 * Legacy context-menu listeners. In both the created and deleted handlers, each call is
		 * guarded by its own try/catch.
		 */
		Set<com.norridex.cumulus.ui.event.ContextMenuListener> listeners = new HashSet<com.norridex.cumulus.ui.event.ContextMenuListener>();

		public synchronized void addListener(com.norridex.cumulus.ui.event.ContextMenuListener listener) {
			listeners.add(listener);
		}

		public synchronized void removeListener(com.norridex.cumulus.ui.event.ContextMenuListener listener) {
			listeners.remove(listener);
		}

		public synchronized com.norridex.cumulus.ui.event.ContextMenuListener[] getListeners() {
			return listeners.toArray(new com.norridex.cumulus.ui.event.ContextMenuListener[listeners.size()]);
		}

		/**
		 * Turns a generic context-menu event into the legacy form. It returns null when the pane
		 * is neither the categories pane nor in the main record pane hierarchy, and in that case
		 * no legacy listener is called.
		 */
		private ContextMenuEvent createCompatibilityEvent(ContextMenuEventObject<Application> contextMenuEventObject) {
			CollectionWindow window = getCollectionWindow(contextMenuEventObject.getCollectionWindowID());
			if (CollectionWindow.PANE_ID_CATEGORIES.equals(contextMenuEventObject.getPaneID())) {
				// It's a categories context menu
				CategoriesPane categoriesPane = (CategoriesPane) window.getPane(CollectionWindow.PANE_ID_CATEGORIES);
				// The category collection follows the master category tab selected in the pane at
				// this moment, not a name carried by the event. The record slot of the event is
				// null.
				CategoryCollection categoryCollection = new CategoryCollection(categoriesPane, categoriesPane.getSelectedMasterCategoryTab());
				return new ContextMenuEvent(Application.this, null, categoryCollection, contextMenuEventObject.getMenu(), contextMenuEventObject.isSelectionMenu());
			} else {
				// It might be a records context menu.
				if (window.getMainRecordPaneHierarchy().contains(contextMenuEventObject.getPaneID())) {
					// Record case: the pane that opened the menu is wrapped, and the category slot
					// is null.
					RecordCollection recordCollection = new RecordCollection((MultiItemPane) window.getPane(contextMenuEventObject.getPaneID()), false);
					return new ContextMenuEvent(Application.this, recordCollection, null, contextMenuEventObject.getMenu(), contextMenuEventObject.isSelectionMenu());
				}
			}
			return null;
		}

		@Override
		public synchronized void contextMenuCreated(ContextMenuEventObject<Application> contextMenuEventObject) {
			// Creation and deletion each rebuild the legacy event from the current window state
			// rather than reusing one built earlier.
			ContextMenuEvent contextMenuEvent = createCompatibilityEvent(contextMenuEventObject);
			if (contextMenuEvent != null) {
				for (com.norridex.cumulus.ui.event.ContextMenuListener listener : listeners) {
					try {
						listener.contextMenuCreated(contextMenuEvent);
					} catch (Exception exc) {
						exc.printStackTrace(); // a failing listener must not stop the others
					}
				}
			}
		}

		@Override
		public synchronized void contextMenuDeleted(ContextMenuEventObject<Application> contextMenuEventObject) {
			ContextMenuEvent contextMenuEvent = createCompatibilityEvent(contextMenuEventObject);
			if (contextMenuEvent != null) {
				for (com.norridex.cumulus.ui.event.ContextMenuListener listener : listeners) {
					try {
						listener.contextMenuDeleted(contextMenuEvent);
					} catch (Exception exc) {
						exc.printStackTrace(); // a failing listener must not stop the others
					}
				}
			}
		}
	}

	/**
	 * Passes global cataloging notifications on to the legacy listener interface. It keeps one
	 * CatalogingProcess for each running process, keyed by the event's process GUID, from start to
	 * finish.
	 */
	private class CompatibilityCatalogingListener implements com.norridex.cumulus.events.CatalogingListener<ItemCollection> {

		Set<CatalogingListener> listeners = new HashSet<CatalogingListener>();
		/**
		 * Holds only processes started on a RecordItemCollection; entries are removed in
		 * catalogingFinished.
		 */
		Map<GUID, CatalogingProcess> processes = new HashMap<GUID, CatalogingProcess>();

		public synchronized void addListener(CatalogingListener listener) {
			listeners.add(listener);
		}

		public synchronized void removeListener(CatalogingListener listener) {
			listeners.remove(listener);
		}

		public synchronized CatalogingListener[] getListeners() {
			return listeners.toArray(new CatalogingListener[listeners.size()]);
		}

		@Override
		public synchronized void catalogingStarted(CatalogingEventObject<ItemCollection> catalogingEventObject) {
			ItemCollection itemCollection = catalogingEventObject.getSource();
			// Sources that are not RecordItemCollections are ignored, so their later asset and
			// finish events find no process and are dropped as well.
			if (itemCollection instanceof RecordItemCollection) {
				CatalogingProcess catalogingProcess = new CatalogingProcess((RecordItemCollection) itemCollection);
				// The process is stored before listeners are told, so later asset events for this
				// process ID find it.
				processes.put(catalogingEventObject.getProcessID(), catalogingProcess);
				// The event's source is this adapter, not the Application instance as in the other
				// legacy events.
				CatalogingEvent event = new CatalogingEvent(this, catalogingProcess);
				for (CatalogingListener listener : listeners) {
					listener.catalogingProcessStarted(event);
				}
			}
		}

		@Override
		public synchronized void catalogingFinished(CatalogingEventObject<ItemCollection> catalogingEventObject) {
			// remove both fetches and forgets the process, so a second finish for the same GUID
			// finds nothing and fires no event. Before listeners run, the process is also removed
			// by its int ID through CatalogingProcess.removeProcessByID.
			CatalogingProcess catalogingProcess = processes.remove(catalogingEventObject.getProcessID());
			if (catalogingProcess != null) {
				CatalogingProcess.removeProcessByID(catalogingProcess.getID());
				CatalogingEvent event = new CatalogingEvent(this, catalogingProcess);
				for (CatalogingListener listener : listeners) {
					listener.catalogingProcessFinished(event);
				}
			}
		}

		/**
		 * Counting progress has no legacy counterpart here and is ignored.
		 */
		@Override
		public synchronized void countingAssets(CatalogingEventObject<ItemCollection> catalogingEventObject) {
		}

		@Override
		public synchronized void assetAdded(CatalogingEventObject<ItemCollection> catalogingEventObject) {
			// Asset events go to the matching process only while it is in the map; events for
			// unknown or finished processes are dropped without notice. Added and updated pass the
			// item ID, ignored and failed pass the asset name, and failed also passes the error
			// message.
			CatalogingProcess catalogingProcess = processes.get(catalogingEventObject.getProcessID());
			if (catalogingProcess != null) {
				catalogingProcess.fireAssetAdded(catalogingEventObject.getItemID());
			}
		}

		@Override
		public synchronized void assetUpdated(CatalogingEventObject<ItemCollection> catalogingEventObject) {
			CatalogingProcess catalogingProcess = processes.get(catalogingEventObject.getProcessID());
			if (catalogingProcess != null) {
				catalogingProcess.fireAssetUpdated(catalogingEventObject.getItemID());
			}
		}

		@Override
		public synchronized void assetIgnored(CatalogingEventObject<ItemCollection> catalogingEventObject) {
			CatalogingProcess catalogingProcess = processes.get(catalogingEventObject.getProcessID());
			if (catalogingProcess != null) {
				catalogingProcess.fireAssetIgnored(catalogingEventObject.getAssetName());
			}
		}

		@Override
		public synchronized void assetFailed(CatalogingEventObject<ItemCollection> catalogingEventObject) {
			CatalogingProcess catalogingProcess = processes.get(catalogingEventObject.getProcessID());
			if (catalogingProcess != null) {
				catalogingProcess.fireAssetFailed(catalogingEventObject.getAssetName(), catalogingEventObject.getErrorMessage());
			}
		}
	}
}
