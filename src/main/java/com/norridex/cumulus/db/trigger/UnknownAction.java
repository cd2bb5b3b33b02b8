package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

/**
 * Action of an unknown type; its data pack is kept and returned unchanged.
 */
public class UnknownAction extends Action
{
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(UnknownAction.class.getClassLoader(), "cjc");

	// stores the pack to be given back unchanged
	private JPack actionData;

	public UnknownAction(GUID actionUID, JPack actionData)
	{
		super(actionUID);
		this.actionData = actionData;
	}

	/**
	 * For unknown actions, the data pack we get will be returned unmodified.
	 */
	protected JPack getActionData(Binding binding) throws InvalidTypeException, CumulusException
	{
		return actionData;
	}

    protected JPack getActionData() throws InvalidStateException, CumulusException {
        return actionData;
    }

    public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}

		if (!(o instanceof UnknownAction)) {
			return false;
		}

		UnknownAction unknownAction = (UnknownAction) o;

		// Both sides are read through getActionData, so an override that returns different data is
		// used in the comparison.
		JPack myActionData = extractActionData(this);
        JPack otherActionData = extractActionData(unknownAction);

		if (myActionData != null ? !myActionData.equals(otherActionData) : otherActionData != null) {
			return false;
		}

		return true;
	}

	/**
	 * Any exception counts as no data. Two actions that both fail therefore compare equal.
	 */
	private JPack extractActionData(UnknownAction unknownAction)
	{
		JPack actionData = null;
		try {
			actionData = unknownAction.getActionData(unknownAction.binding);
		}
		catch (Exception e) {
			// treated as having no data
		}
		return actionData;
	}

	public String getDisplayString()
	{
		return bundleCache.getStringFromBundle("actions.unknownaction.ui.displaystring", new Object[]{actionUID});
	}

	public int hashCode()
	{
		// 0 for a null pack, matching equals, which treats two null packs as equal.
		return actionData != null ? actionData.hashCode() : 0;
	}
}
