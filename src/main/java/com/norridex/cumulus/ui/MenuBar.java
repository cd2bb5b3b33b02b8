package com.norridex.cumulus.ui;

import com.norridex.cumulus.CumulusException;

/**
 * Represents the application menu bar. Do not construct this class
 * directly. Use Application.getInstance().getMenuBar() to retrieve the
 * application MenuBar object and add Menu objects to it.
 * 
 */
public class MenuBar {

	/**
	 * Package-private, so only code in this package can construct it. Callers get the instance
	 * through Application.
	 */
	MenuBar() {
	}

	/**
	 * Always the Application instance. Menu.getParent returns this bar for top-level menus.
	 */
	public Object getParent() {
		return Application.getInstance();
	}
	/**
	 * Retrieves the number of Menu objects in the MenuBar.
	 * @return the number of Menu objects in the MenuBar.
	 */
	public int countMenus() {
		return countMenus1();
	}
	private native int countMenus1();

	/**
	 * Retrieves the Menu object at the specified index in the MenuBar.
	 * @param index the index of the Menu to retrieve.
	 * @return the Menu object at the specified index.
	 * @throws CumulusInvalidParamException if the index is out of range.
	 */
	public Menu getMenu(int index) {
		return getMenu1(index);
	}
	
	private native Menu getMenu1(int index);
	/**
	 * Retrieves the Menu object with the specified name.
	 * @param name the name of the Menu to retrieve.
	 * @return a Menu object with the specified name.
	 */
	public Menu getMenu(String name) throws CumulusException {
		return getMenu2(name);
	}

	private native Menu getMenu2(String name) throws CumulusException;
	/**
	 * Retrieves the Menu object with the specified id.
	 * @param id the id of the Menu to retrieve.
	 * @return a Menu object with the specified id.
	 */
	public Menu getMenuByID(int id) throws CumulusException {
		return getMenuByID1(id);
	}
	private native Menu getMenuByID1(int id) throws CumulusException;
	/**
	 * Adds a Menu object at the end of this MenuBar.
	 * @param menu the Menu object to add.
	 */
	public void addMenu(Menu menu) {
		// Appends by using countMenus() as the insert index, in two separate native calls.
		addMenu(countMenus(),menu);
	}

	/**
	 * Adds a Menu object at the specified index of this MenuBar.
	 * 
	 * @param index the index to insert at.
	 * @param menu the Menu object to insert.
	 */
	public void addMenu(int index, Menu menu) {
		addMenu1(index,menu);
	}

	private native void addMenu1(int index, Menu menu);
	
	/**
	 * Removes the specified Menu object from the MenuBar.
	 * @param menu the Menu object to remove.
	 * @throws CumulusInvalidParamException if the Menu is not part of this MenuBar.
	 */
	public void removeMenu(Menu menu) throws CumulusException {
		removeMenu1(menu);
	}
	
	private native void removeMenu1(Menu menu) throws CumulusException;
	
	/**
	 * Removes a Menu object at the specified index from the MenuBar.
	 * @param index the index to remove at.
	 * @throws CumulusInvalidParamException if the index is out of range.
	 */
	public void removeMenuAt(int index) {
		removeMenu2(index);
	}
	private native void removeMenu2(int index);

	/**
	 * Removes the Menu object with the specified id from the MenuBar.
	 * @param id the id of the Menu to remove.
	 */
	public void removeMenuByID(int id) throws CumulusException {
		removeMenuByID1(id);
	}
	private native void removeMenuByID1(int id) throws CumulusException;
	/**
	 * Retrieves the Menu object associated with the specified id or null
	 * if it cannot be found. 
	 * 
	 * @param id the id of the Menu to find.
	 * @return the Menu object with the specified id
	 */
	public Menu findMenu(int id) {
		// Documented to return null when nothing matches and declares no checked exception.
		// getMenuByID declares CumulusException instead.
		return findMenuByID1(id);
	}
	
	private native Menu findMenuByID1(int id);

	/**
	 * Retrieves the MenuItem object associated with the specified
	 * command id or null if it cannot be found. 
	 * 
	 * @param command the command id of the MenuItem to find.
	 * @return the MenuItem object with the specified id
	 */
	public MenuItem findMenuItem(int command) {
		// Looks up by command id. The result is null when no MenuItem matches.
		return findMenuItemByCommand1(command);
	}
	
	private native MenuItem findMenuItemByCommand1(int command);

}
