package com.norridex.cumulus.modules;

import com.norridex.cumulus.utils.JPack;

/**
 * The AssetActionModule is the superclass for all Asset Action Modules.
 */
public interface AssetActionModule
	extends Module
{
	/**
	 * Returns whether this action module has a parameters dialog. If so,
	 * Cumulus should call {@link #showParametersDialog showParametersDialog()}
	 * to show the dialog so the user can specify parameters for the action.
	 */
	public boolean hasParametersDialog();
	
	/**
	 * Shows the parameters dialog for the action module. The parameters
	 * provided in the source <i>paramsPack</i> are used to initialize the
	 * parameters dialog's fields. If the user dismisses the dialog by clicking
	 * Cancel (Cumulus translates this into retrieving an empty pack), returns
	 * <code>null</code>. Otherwise, returns a <code>JPack</code> containing
	 * the parameters as specified by the user in the parameters dialog.
	 * 
	 * @param sourceParamsPack
	 *            The source parameters.
	 */
	public JPack showParametersDialog(JPack sourceParamsPack);
}
