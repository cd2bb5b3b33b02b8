/*
 * Represents the mail-notification action, identified by a fixed GUID. It carries an opaque JPack
 * that is returned unchanged whatever the binding, and is null when the public constructor is
 * used. Its equality accepts both its own class and an ActionWrapper that has the same GUID and no
 * data.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

public class MailNotificationAction extends Action
{
	static final GUID MAIL_NOTIFICATION_ACTION_UID =
			new GUID("{36F24E38-F042-4F6A-A536-3A33AB194FAF}");

	private JPack actionData = null;

	public MailNotificationAction()
	{
		super(MAIL_NOTIFICATION_ACTION_UID);
	}

	MailNotificationAction(JPack actionData, Binding binding)
	{
		super(MAIL_NOTIFICATION_ACTION_UID, binding);
		this.actionData = actionData;
	}

	protected JPack getActionData(Binding binding)
		throws InvalidTypeException, CumulusException
	{
		return actionData;
	}

	protected JPack getActionData() throws InvalidStateException, CumulusException
	{
		return actionData;
	}

	public String getDisplayString()
	{
		return "Mail Notification";
	}

	public boolean equals(Object o)
	{
		if(this == o) return true;

		// A wrapper is equal only if it has this action's GUID and its data is null or empty; a
		// wrapper with any items is never equal.
		if(o instanceof ActionWrapper)
		{
			ActionWrapper actionWrapper = (ActionWrapper)o;
			if(!actionWrapper.getActionUID().equals(MAIL_NOTIFICATION_ACTION_UID))
				return false;
			else
			{
				JPack actionData = actionWrapper.getActionData();
				if(actionData != null && actionData.countItems() > 0)
				{
					return false;
				}
			}
		}
		else
		{
			// Any two MailNotificationAction instances are equal, whatever their actionData holds.
			if(!(o instanceof MailNotificationAction))
				return false;
		}

		return true;
	}

	public int hashCode()
	{
		// Constant for every instance, which keeps it consistent with the equality above.
		return MAIL_NOTIFICATION_ACTION_UID.hashCode();
	}
}
