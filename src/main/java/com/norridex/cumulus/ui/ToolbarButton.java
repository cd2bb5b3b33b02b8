package com.norridex.cumulus.ui;

import com.norridex.cumulus.Pack;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.ui.event.ActionHandler;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * A button in the Cumulus toolbar.
 *
 */
public class ToolbarButton {

	/**
	 * Picture for normal state.
	 */
	public static final int PICTURE_MODE_NORMAL   = 0;

	/**
	 * Picture for disabled state.
	 */
	public static final int PICTURE_MODE_DISABLED = 1;

	/**
	 * Picture for selected state.
	 */
	public static final int PICTURE_MODE_SELECTED = 2;

	/**
	 * Picture for pressed state.
	 */
	public static final int PICTURE_MODE_PRESSED  = 3;

	/**
	 * Pointer to the native object.
	 */
	private long m_native = 0;

	/**
	 * Maintain an index between command IDs and their registered
	 * ActionHandler.
	 */
	private static Map<Integer,ActionHandler> registeredHandlers = new HashMap<Integer,ActionHandler>();

	/**
	 * Create a ToolbarButton object.
	 *
	 * @param ptr long value that references a native peer object of the native
	 *            side.
	 */
	private ToolbarButton( long ptr ) {
		// Wraps an existing native peer pointer as given. This constructor makes no native call,
		// so it creates no second peer.
		m_native = ptr;
	}

	/**
	 * Create a new toolbar button.
	 *
	 * @param pixmap Pixmap to be displayed as the button face.
	 */
	public ToolbarButton( Pixmap pixmap ) {
		// pixmap must not be null, because its Pack is read before the native call. The native
		// peer is built from that Pack.
		this.initNative1( pixmap.getPack() );
	}

	/**
	 * Create a native peer object for this object that's living on the native
	 * side.
	 *
	 * @param pack Pack containing the information necessary to create a
	 *             ToolbarButton.
	 */
	private native void initNative1( Pack pack );

	// m_Parent

	/**
	 * Return the Toolbar associated with this ToolbarButton.
	 *
	 * @return Object which is the parent of this ToolbarButton.
	 */
	public Object getParent() {
		return this.getParent1();
	}

	/**
	 * Obtain the Toolbar associated with this ToolbarButton from the native
	 * side.
	 *
	 * @return Object which is the parent of this ToolbarButton.
	 */
	private native Object getParent1();

	// m_Command

	/**
	 * Return the command associated with this ToolbarButton.
	 *
	 * @return Command number of the command associated with this ToolbarButton.
	 */
	public int getCommand() {
		return this.getCommand1();
	}

	/**
	 * Obtain the command associated with this ToolbarButton from the native
	 * side.
	 *
	 * @return Command number of the command associated with this ToolbarButton.
	 */
	private native int getCommand1();

	// m_isSeparator

	/**
	 * Check whether this is a separator.
	 *
	 * @return TRUE if the ToolbarButton is a separator.
	 */
	public boolean isSeparator() {
		return this.isSeparator1();
	}

	/**
	 * Check with the native side whether this is a separator.
	 *
	 * @return TRUE if the ToolbarButton is a separator.
	 */
	private native boolean isSeparator1();

	// m_isTextButton

	/**
	 * Check whether this is a text button.
	 *
	 * @return TRUE if the ToolbarButton is a text button.
	 */
	public boolean isText() {
		return this.isText1();
	}

	/**
	 * Check with the native side whether this is a text button.
	 *
	 * @return TRUE if the ToolbarButton is a text button.
	 */
	private native boolean isText1();

	// m_Pixmap

	/**
	 * Return the Pixmap for the normal state associated with this
	 * ToolbarButton.
	 *
	 * @return Pixmap object.
	 */
	public Pixmap getPixmap() {
		// Each call builds a new Pixmap from a fresh Pack, so two calls never return the same
		// Pixmap object.
		return new Pixmap( this.getPixmapPack1( PICTURE_MODE_NORMAL ) );
	}

	/**
	 * Return the Pixmap for a given state associated with this ToolbarButton.
	 *
	 * @return Pixmap object.
	 */
	public Pixmap getPixmap( int index ) {
		// index should be one of the PICTURE_MODE_* values (0 to 3). It is passed to the native
		// side without a range check.
		return new Pixmap( this.getPixmapPack1( index ) );
	}

	/**
	 * Obtain the native side Pack which is a description of the
	 * ToolbarButton's Pixmap for the given state from the native method.
	 *
	 * @return Pack containing a Pixmap description.
	 */
	private native Pack getPixmapPack1( int index );

	/**
	 * Set the Pixmap for the normal state associated with this ToolbarButton.
	 */
	public void setPixmap( Pixmap pixmap ) {
		// pixmap must not be null. Only the normal-state picture is replaced; the other states
		// keep their pictures.
		this.setPixmapPack1( PICTURE_MODE_NORMAL, pixmap.getPack() );
	}

	/**
	 * Set the Pixmap for a given state associated with this ToolbarButton.
	 */
	public void setPixmap( int index, Pixmap pixmap ) {
		this.setPixmapPack1( index, pixmap.getPack() );
	}

	/**
	 * Set the Pixmap for the given state associated with this ToolbarButton on
	 * the native side.
	 *
	 * @param pack Pack containing a Pixmap description.
	 */
	private native void setPixmapPack1( int index, Pack pack );

	// m_ActionCommand

	/**
	 * Set the action associated with this ToolbarButton.
	 *
	 * @param actionCommand String containing the ToolbarButton action.
	 */
	public void setActionCommand( String actionCommand ) {
		this.setActionCommand1( actionCommand );
	}

	/**
	 * Set the Action associated with this ToolbarButton on the native side.
	 *
	 * @param actionCommand String containing the ToolbarButton action.
	 */
	private native void setActionCommand1( String actionCommand );

	/**
	 * Return the action associated with this ToolbarButton.
	 *
	 * @return String containing the ToolbarButton action.
	 */
	public String getActionCommand() {
		return this.getActionCommand1();
	}

	/**
	 * Return the Action associated with this ToolbarButton from the native
	 * side.
	 *
	 * @return String containing the ToolbarButton action.
	 */
	private native String getActionCommand1();

	// m_Enabled

	/**
	 * Enable or disable this ToolbarButton.
	 *
	 * @param bEnabled TRUE to enable, FALSE to disable.
	 */
	public void setEnabled( boolean bEnabled ) {
		this.setEnabled1( bEnabled );
	}

	/**
	 * Enable or disable this ToolbarButton.
	 *
	 * @param bEnabled TRUE to enable, FALSE to disable.
	 */
	private native void setEnabled1( boolean bEnabled );

	/**
	 * Check this ToolbarButton's enabled state.
	 *
	 * @return TRUE if this ToolbarButton is enabled.
	 */
	public boolean isEnabled() {
		return this.isEnabled1();
	}

	/**
	 * Obtain this ToolbarButton's enabled state from the native side.
	 *
	 * @return TRUE if this ToolbarButton is enabled.
	 */
	private native boolean isEnabled1();

	// m_Tooltip

	/**
	 * Return the tooltip associated with this ToolbarButton.
	 *
	 * @return String containing the ToolbarButton's tooltip.
	 */
	public String getTooltip() {
		return this.getTooltip1();
	}

	/**
	 * Obtain the tooltip associated with this ToolbarButton from the native
	 * side.
	 *
	 * @return String containing the ToolbarButton's tooltip.
	 */
	private native String getTooltip1();

	/**
	 * Set this ToolbarButton's tooltip.
	 *
	 * @param sTooltip String containing the tooltip.
	 */
	public void setTooltip( String sTooltip ) {
		this.setTooltip1( sTooltip );
	}

	/**
	 * Set this ToolbarButton's tooltip on the native side.
	 *
	 * @param tooltip String containing the tooltip.
	 */
	private native void setTooltip1( String tooltip );

	// m_Text

	/**
	 * Return the text string associated with this button (if applicable).
	 */
	public String getText() {
		return this.getText1();
	}

	/**
	 * Return the text string associated with this button from the native side.
	 */
	private native String getText1();

	/**
	 * Register an ActionHandler to implement a Toolbar-Button action.
	 *
	 * @param handler The ActionHandler which will be fired when the relevant
	 *                ToolbarButton is clicked.
	 */
	public synchronized ActionHandler setActionHandler( ActionHandler handler ) {
		// Never returns null. When no handler was registered before, a new DefaultActionHandler is
		// returned so the caller can still chain to the default behaviour.
		ActionHandler previousHandler;

		// The registry is static and keyed by command number. Buttons with the same command share
		// one entry, and setting a handler here replaces another button's handler for that number.
		previousHandler = registeredHandlers.get( this.getCommand() );
		// Inform the Application about whether we have a new handler
		// installed or not.
		Application.setToolbarButtonCommandHandler( this.getCommand(), (handler != null) ? this : null );
		// Register or unregister the new handler.
		if ( handler != null ) {
			// The Application is told first, then the map is updated. A null handler removes the
			// entry, so fireHandleAction then finds nothing for this command.
			registeredHandlers.put( this.getCommand(), handler );
		}
		else {
			registeredHandlers.remove( this.getCommand() );
		}
		// If there was a registered handler for this command number
		// before, return.
		if ( previousHandler != null )
			return previousHandler;
		// Otherwise return the default one.
		else
			return new DefaultActionHandler();
	}

	/**
	 * Obtain the toolbar button's registered ActionHandler.
	 *
	 * @return A registered ActionHandler, or the ActionHandler particular to
	 *         this toolbar button's command ID.
	 */
	public synchronized ActionHandler getActionHandler() {
		// getCommand asks the native side on every call. A changed command number finds a
		// different entry.
		ActionHandler previousHandler = registeredHandlers.get( this.getCommand() );

		// If there was a registered action handler for this command number
		// before, return it.
		if ( previousHandler != null )
			return previousHandler;
		// Otherwise return the default one.
		else
			return new DefaultActionHandler();
	}

	/**
	 * The lookup uses the command argument, not this button's command. The event carries this
	 * button as source and its current action command string.
	 */
	protected void fireHandleAction( int command, int modifiers ) {
		ActionHandler actionHandler = registeredHandlers.get( command );
		// With no registered handler nothing happens. The default handler is not called from here.
		if (actionHandler != null)
			actionHandler.handleAction( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, this.getActionCommand(), modifiers ) );
	}

	/**
	 * Class providing an ActionHandler which is the default toolbar button
	 * handler, which will be called on the native side.
	 */
	private class DefaultActionHandler implements ActionHandler {
		/**
		 * Call this default toolbar button handler on the native side.
		 */
		public void handleAction( ActionEvent event ) {
			// The event is ignored; only the enclosing button's native default runs.
			ToolbarButton.this.fireDefaultActionHandler1();
		}
	}

	/**
	 * Obtain a default action handler for this toolbar button.
	 *
	 * @return The default action handler for this toolbar button's command ID.
	 */
	public ActionHandler getDefaultActionHandler() {
		// Returns a new instance on every call, so instances cannot be compared by identity.
		return new DefaultActionHandler();
	}

	/**
	 * Call this action's default handler on the native side.
	 */
	private native void fireDefaultActionHandler1();

	/**
	 * Destroy the native object.
	 */
	protected void finalize() {
		// The native peer is released before super.finalize. A Throwable from super.finalize does
		// not leave this method.
		this.finalizeNative1();
		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
			// We eat this error.
		}
	}
	
	/**
	 * Destroy the native object on the native side.
	 */
	private native void finalizeNative1();
}
