package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;

/**
 * Java view of a native menu. Every public method delegates to a private native method, and the
 * native pointer is kept in m_native.
 */
public class Menu extends BaseUIObject {

	/**
	 * Stays 0 unless the pointer constructor sets it. The public constructor leaves native setup
	 * to initNative1.
	 */
	private long m_native = 0;

	/** Constructs a Menu object from a native pointer.
	 * DO NOT CALL DIRECTLY. For internal use only!
	 */
	private Menu(long ptr) {
		m_native = ptr;
	}

	/** Constructs a new Menu object.
	 * @param name the menu name.
	 */
	public Menu(String name) {
		initNative1(name);
	}
	
	private native void initNative1(String name);
	
	/**
	 * Counts the number of menu items contained by this menu
	 * @return the number of menu items.
	 */
	public int countMenuItems() {
		return countMenuItems1();	
	}
	
	private native int countMenuItems1();
	/**
	 * Retrieves the MenuItem object at the specified index.
	 * @param index the index of the item to get.
	 * @return the MenuItem object at the specified index.
	 * @throws CumulusInvalidParamException if index is out of range.
	 */
	public MenuItem getMenuItem(int index) {
		return getMenuItem1(index);
	}
	
	private native MenuItem getMenuItem1(int index);

	/**
	 * Retrieves the MenuItem object of the item with the specified name or null.
	 * @param name the name of the MenuItem to search for.
	 * @return the MenuItem object with the specified name or null.
	 * @throws CumulusInvalidParamException if a MenuItem object with the
	 * specified name cannot be found.
	 */
	public MenuItem getMenuItem(String name) throws CumulusException {
		return getMenuItem2(name);
	}
	
	private native MenuItem getMenuItem2(String name) throws CumulusException;

	/**
	 * Retrieves the MenuItem object of the item with the specified id or null
	 * if it cannot be found.
	 * 
	 * @param command the command of the MenuItem.
	 * @return the MenuItem object of the item or null.
	 */
	public MenuItem findMenuItem(int command) {
		// Same native lookup as getMenuItemByID, but a CumulusException is turned into null here
		// instead of being passed on.
		try {
			return getMenuItemByCommand1(command);
		} catch (CumulusException e) {
			return null;
		}
	}

	/**
	 * Retrieves the MenuItem object of the item with the specified id.
	 * @param command the command of the MenuItem.
	 * @return the MenuItem object of the item.
	 * @throws CumulusInvalidParamException if the MenuItem object with the
	 * specified id cannot be found.
	 */
	public MenuItem getMenuItemByID(int command) throws CumulusException {
		return getMenuItemByCommand1(command);
	}

	private native MenuItem getMenuItemByCommand1(int command) throws CumulusException;

	/**
	 * Adds a MenuItem instance or a descendant to this Menu object.
	 * @param item the MenuItem to append to this Menu object.
	 */
	public void addMenuItem(MenuItem item) {
		// Appends by using the current item count as the insert index. Counting and inserting are
		// two separate native calls.
		addMenuItem(countMenuItems(),item);
	}

	/**
	 * Adds a MenuItem instance or a descendant to this Menu object at the
	 * specified index.
	 * @param index the index to insert the MenuItem at.
	 * @param item the MenuItem object to insert.
	 * @throws CumulusInvalidParamException if the item already exists or an 
	 * invalid index is specified.
	 */
	public void addMenuItem(int index, MenuItem item) {
		addMenuItem1(index,item);
	}

	private native void addMenuItem1(int index,MenuItem item);
	
	/**
	 * Adds a MenuItem separator to this Menu.
	 */
	public void addSeparator() {
		addSeparator(countMenuItems());
	}

	/**
	 * Adds a MenuItem separator to this Menu at the specified index.
	 * @param index the index to insert.
	 */
	public void addSeparator(int index) {
		addSeparator1(index);
	}

	private native void addSeparator1(int index);
	/**
	 * Appends a Menu object as a sub menu of this Menu object.
	 * @param subMenu the Menu to append.
	 */
	public void addSubMenu(Menu subMenu) {
		addSubMenu(countMenuItems(),subMenu);
	}

	/**
	 * Inserts a Menu object as a sub menu of this Menu object at the specified
	 * index.
	 * @param index the index to insert at.
	 * @param subMenu the Menu to insert.
	 */
	public void addSubMenu(int index, Menu subMenu) {
		addSubMenu1(index,subMenu);
	}

	private native void addSubMenu1(int index, Menu subMenu);
		
	/**
	 * Removes the specified MenuItem from the Menu.
	 * @throws CumulusException if the MenuItem is not in the Menu.
	 * @param item the MenuItem object to remove.
	 */
	public void removeMenuItem(MenuItem item) throws CumulusException {
		// Removal goes by the item's command id, not by the object itself. A null item throws
		// NullPointerException before any native call.
		removeMenuItemByCommand1(item.getCommand());
	}

	/**
	 * Removes a MenuItem at the specified index from the Menu.
	 * @param index the index to remove at.
	 */
	public void removeMenuItemAt(int index) {
		removeMenuItemByIndex1(index);
	}
	private native void removeMenuItemByIndex1(int index);
	/**
	 * Removes a MenuItem with the specified ID from the Menu.
	 * @param command the command of the MenuItem to remove.
	 * @throws CumulusInvalidParamException if a MenuItem with the specified ID is
	 * not in the Menu.
	 */
	public void removeMenuItemByID(int command) throws CumulusException {
		removeMenuItemByCommand1(command);
	}
	
	private native void removeMenuItemByCommand1(int command) throws CumulusException;

	/**
	 * Retrieves the name of the Menu.
	 * @return the name of the Menu.
	 */
	public String getName() {
		return getName1();
	}
	
	private native String getName1();

	/**
	 * Sets the name of the Menu.
	 * @param name the new name for this Menu.
	 */
	public void setName(String name) {
		setName1(name);
	}
	
	private native void setName1(String name);

	/**
	 * Checks whether the Menu is enabled.
	 * @return true if the Menu is enabled, false otherwise.
	 */
	public boolean isEnabled() {
		return isEnabled1();
	}
	
	private native boolean isEnabled1();

	/**
	 * Sets this Menu as enabled or disabled.
	 * @param bEnabled true if the Menu object should be enabled, false if it
	 * should be disabled.
	 */
	public void setEnabled(boolean bEnabled) {
		setEnabled1(bEnabled);
	}
	
	private native void setEnabled1(boolean enabled);

	/**
	 * Retrieves the ID of this Menu object.
	 * @return the ID assigned to this Menu object.
	 */
	public int getID() {
		return getID1();
	}
	
	private native int getID1();

	/**
	 * Retrieves the parent of this Menu object.
	 * @return the parent MenuItem, if this Menu is a sub menu of another,
	 * or the application MenuBar if this is a top level Menu object.
	 */
	public Object getParent() {
		// A top-level menu has no parent MenuItem, so this is null for it.
		MenuItem parentMenuItem = getParentMenuItem1();
		// Falls back to the application menu bar. That is why the return type is Object: either a
		// MenuItem or a MenuBar.
		return parentMenuItem != null ? parentMenuItem : Application.getInstance().getMenuBar();
	}
	
	private native MenuItem getParentMenuItem1();
	
	/**
	 * Destructor for internal use. 
	 */
	@Override
	protected void finalize() {
		// Releases native state first. Any Throwable from the superclass finalizer is then
		// ignored.
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}
	
	private native void finalizeNative1();
}
