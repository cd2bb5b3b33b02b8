package com.norridex.cumulus.ui;

import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a MenuItem. You can either retrieve a MenuItem object
 * from an existing Menu or create a new MenuItem and add it to a menu.
 */
public class MenuItem extends BaseUIObject {
	/**
	 * Modifier values are single bits (1, 2, 4), so they combine with OR. For example, SHIFT |
	 * CTRL = 5, and NONE is 0.
	 */
	public static final int MODIFIER_NONE = 0;
	public static final int MODIFIER_SHIFT = 1;
	public static final int MODIFIER_ALT = 2;
	public static final int MODIFIER_CTRL = 4;
	/**
	 * Static, keyed by command id, and shared by all MenuItem objects. Two wrappers for the same
	 * command share one handler. Access is not synchronized.
	 */
	private static Map<Integer,ActionHandler> registeredHandlers = new HashMap<Integer,ActionHandler>();
	private long m_native = 0;
	private String actionCommand = null;
	
	/** Constructs a MenuItem object from a native pointer.
	 * DO NOT CALL DIRECTLY. For internal use only!
	 */
	private MenuItem(long ptr,String actionCommand) {
		m_native = ptr;
		// Seeds the action command cache so getActionCommand can skip the native call.
		this.actionCommand = actionCommand;
	}

	/**
	 * Constructs a new MenuItem.
	 * @param name the caption of the MenuItem.
	 */
	public MenuItem(String name) {
		initNative1(name);
	}
	private native void initNative1(String name);

	/**
	 * Constructs a new MenuItem that represents a separator.
	 */
	public MenuItem() {
		initNativeSeparator1();
	}
	private native void initNativeSeparator1();

	/** 
	 * Checks if the MenuItem is valid.
	 * @return true if valid, false otherwise.
	 */
	boolean isValid() {
		return isValid1();
	}

	private native boolean isValid1();
	/**
	 * Checks if the MenuItem is enabled.
	 * @return true if enabled, false otherwise.
	 */
	public boolean isEnabled() {
		return isEnabled1();
	}

	private native boolean isEnabled1();
	/**
	 * Sets the MenuItem enabled state.
	 * @param enabled true to enable, False to disable.
	 */
	public void setEnabled(boolean enabled) {
		setEnabled1(enabled);
	}

	private native void setEnabled1(boolean enabled);

	/**
	 * Checks if the MenuItem is checked or not.
	 * @return true if the MenuItem is checked, false otherwise.
	 */
	public boolean isChecked() {
		return isChecked1();
	}

	private native boolean isChecked1();

	/**
	 * Sets the MenuItem checked property.
	 * @param checked true if the MenuItem should be checked, false otherwise.
	 */
	public void setChecked(boolean checked) {
		setChecked1(checked);
	}

	private native void setChecked1(boolean checked);

	/**
	 * Checks if the MenuItem is a separator.
	 * @return true if the MenuItem is a separator, false otherwise.
	 */
	public boolean isSeparator() {
		return isSeparator1();
	}

	private native boolean isSeparator1();
	
	/**
	 * Retrieves the action command associated with this MenuItem.
	 * @return the MenuItem's action command.
	 */
	public String getActionCommand() {
		// Lazily caches the native action command under this object's lock. A null from native is
		// not cached, so it is fetched again next time.
		synchronized (this) {
			if (actionCommand == null) {
				actionCommand = getActionCommand1();
			}
			return actionCommand;
		}
	}
	private native String getActionCommand1();

	/**
	 * Sets the action command for the MenuItem.
	 * @param actionCommand the action command to associate with the MenuItem.
	 */
	public void setActionCommand(String actionCommand) {
		// The native value is set first, then the cache is updated under the same lock the getter
		// uses.
		setActionCommand1(actionCommand);
		synchronized (this) {
			this.actionCommand = actionCommand;
		}
	}
	private native void setActionCommand1(String actionCommand);
	
	/**
	 * Retrieves the id of the menu item.
	 * @return the id of the MenuItem.
	 */
	public int getCommand() {
		return getCommand1();
	}

	private native int getCommand1();

	/**
	 * Retrieves the name of the MenuItem.
	 * @return the name of the MenuItem.
	 */
	public String getName() {
		return getName1();
	}

	private native String getName1();

	/**
	 * Sets the name of the MenuItem.
	 * @param name the new name of the MenuItem.
	 */
	public void setName(String name) {
		setName1(name);
	}

	private native void setName1(String name);

	/**
	 * Checks if this MenuItem has a sub menu.
	 * @return true if this MenuItem has a sub menu, false otherwise.
	 */
	public boolean hasSubMenu() {
		return hasSubMenu1();
	}

	private native boolean hasSubMenu1();

	/**
	 * Retrieves the sub menu of this MenuItem or null if it doesn't have one.
	 * @return the sub menu of this MenuItem.
	 */
	public Menu getSubMenu() {
		return getSubMenu1();
	}

	private native Menu getSubMenu1();

	/**
	 * Retrieves the parent Menu of this MenuItem
	 * @return the parent Menu of this MenuItem
	 */
	public Menu getParent() {
		return getParentMenu1();
	}
	/**
	 * Retrieves the parent Menu of this MenuItem
	 * @return the parent Menu of this MenuItem
	 */
	public Menu getMenu() {
		return getParentMenu1();
	}

	private native Menu getParentMenu1();

	/**
	 * Gets the keyboard shortcut for this menu item. This is a non localized 
	 * character.
	 * 
	 * @return the shortcut character.
	 */
	public char getShortcut() {
		return getShortcut1();
	}

	private native char getShortcut1();

	/**
	 * Gets the keyboard shortcut modifier.
	 * 
	 * @return the shortcut modifier flags.
	 */
	public int getShortcutModifier() {
		return getShortcutModifier1();
	}

	private native int getShortcutModifier1();

	/**
	 * Sets the keyboard shortcut for this menu item.
	 * 
	 * @param key the shortcut character.
	 * @param modifier the shortcut modifier flags.
	 */
	public void setShortcut(char key, int modifier) {
		setShortcut1(key, modifier);
	}

	private native void setShortcut1(char key, int modifier);

	/**
	 * Sets the ActionHandler to be called when the action event is fired. This handler will
	 * replace the default handleAction(ActionEvent) method currently associated 
	 * with this MenuItem.
	 * 
	 * @param handler the new action event handler
	 * @return the previously set handler (may return the default handler).
	 */
	public ActionHandler setActionHandler(final ActionHandler handler) {
		// Read before replacing so the old handler can be returned.
		final ActionHandler previousHandler = registeredHandlers.get(getCommand());
		// Registers this item with Application for its command only while a handler is set.
		// Passing null unregisters it.
		Application.setMenuItemCommandHandler(getCommand(), handler != null ? this : null);
		if (handler != null) {
			registeredHandlers.put(getCommand(),handler);
		} else {
			registeredHandlers.remove(getCommand());
		}
		// Tells the native side whether a Java handler is now present.
		setHasHandler1(handler != null);
		// Never returns null. With no registered handler, it returns a wrapper that fires the
		// native default handler, so callers can restore or chain it.
		return (previousHandler != null ? previousHandler : new ActionHandler() {
			public void handleAction(ActionEvent event) {
				fireDefaultHandler1();	
			}}
		);
	}
	private native void setHasHandler1(boolean hasHandler);
	private native void fireDefaultHandler1();

	/**
	 * Same fallback as setActionHandler: a registered handler, or a wrapper around the native
	 * default. Never null.
	 */
	public ActionHandler getActionHandler() {
		final ActionHandler previousHandler = registeredHandlers.get(getCommand());
		return (previousHandler != null ? previousHandler : new ActionHandler() {
			public void handleAction(ActionEvent event) {
				fireDefaultHandler1();	
			}}
		);
	}
	
	/**
	 * Looks up the handler by the command argument, not by this item's own command. If no handler
	 * is registered, nothing happens.
	 */
	protected void fireHandleAction(int command,int modifiers) {
		ActionHandler actionHandler = registeredHandlers.get(command);
		if (actionHandler != null) {
			// The event source is this item, the action command may be fetched from native, and
			// modifiers are passed through unchanged.
			actionHandler.handleAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), modifiers));
		}
	}
	
	/**
	 * Destructor for internal use. 
	 */
	@Override
	protected void finalize() {
		// Releases native state first, then ignores any Throwable from the superclass finalizer.
		finalizeNative1();
		try {
			super.finalize();
		} catch (Throwable t) {}
	}
	
	private native void finalizeNative1();
}
