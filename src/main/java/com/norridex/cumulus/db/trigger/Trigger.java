/*
 * Pairs a Condition with an Action and an info pack that records the owner. A trigger is either
 * built by callers or decoded from stored trigger data along with an ID, a TriggerManager and a
 * Binding. Decoding maps the condition type to a concrete Condition class, using UnknownCondition
 * when no type matches or the condition reports a dead trigger, and always wraps the action in an
 * ActionWrapper. getData binds condition and action to this trigger's binding before serializing
 * all three packs. save passes the trigger to the TriggerManager method for the binding's source
 * type, and validateOwner can replace a login-name owner with a user UID.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.User;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

public final class Trigger implements TriggerKeys
{
	/**
	 * -1 means no ID has been assigned yet; hasValidID tests for exactly this value.
	 */
	private int id = -1;
	/**
	 * Set only by the decoding constructor, so save throws for triggers built with the public
	 * constructor.
	 */
	private TriggerManager triggerManager;

	private Binding binding = null;
	private Condition condition = null;
	private Action action = null;
	private JPack info = null;

	public Trigger(Condition condition, Action action)
	{
		this.condition = condition;
		this.action = action;
	}

	Trigger(JPack triggerData, int id, TriggerManager triggerManager, Binding binding) throws InvalidStateException
	{
		this.id = id;
		this.triggerManager = triggerManager;
		this.binding = binding;

		try
		{
			info = triggerData.getPackage(KEY_TRIGGER_INFO);

			JPack conditionPack = triggerData.getPackage(KEY_TRIGGER_CONDITION);
			// The condition type is required; if it is missing, the catch below turns that into an
			// InvalidStateException. The data pack is optional and may be passed on as null.
			int conditionType = conditionPack.getInt(KEY_TRIGGER_CONDITION_TYPE);
			JPack conditionData = null;
			if(conditionPack.hasItem(KEY_TRIGGER_CONDITION_DATA))
				conditionData = conditionPack.getPackage(KEY_TRIGGER_CONDITION_DATA);

			if(conditionType == ConditionTypes.CONDITION_TYPE_FIELD_VALUE_CHANGED)
			{
				try
				{
					condition = new FieldValueChangedCondition(conditionData, binding);
				}
				catch(DeadTriggerException e)
				{
				}
			}
			else if(conditionType == ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_DELETED)
			{
				try
				{
					condition = new RecordCategoryDeletedCondition(conditionData, binding);
				}
				catch(DeadTriggerException e)
				{
				}
			}
			else if(conditionType == ConditionTypes.CONDITION_TYPE_RECORD_CATEGORY_ADDED)
			{
				try
				{
					condition = new RecordCategoryAddedCondition(conditionData, binding);
				}
				catch(DeadTriggerException e)
				{
				}
			}
			else if(conditionType == ConditionTypes.CONDITION_TYPE_CATALOG_SETTINGS_CHANGED)
			{
				try
				{
					condition = new CatalogSettingsChangedCondition(conditionData, binding);
				}
				catch(DeadTriggerException e)
				{
				}
			}

			// This covers both condition types not listed above and conditions whose constructor
			// threw DeadTriggerException. Any InvalidStateException from those constructors still
			// propagates.
			if(condition == null)
				condition = new UnknownCondition(conditionType, conditionData);

			JPack actionPack = triggerData.getPackage(KEY_TRIGGER_ACTION);
			GUID actionUID = actionPack.getGUID(KEY_TRIGGER_ACTION_UID);
			JPack actionData = null;
			if(actionPack.hasItem(KEY_TRIGGER_ACTION_DATA))
				actionData = actionPack.getPackage(KEY_TRIGGER_ACTION_DATA);

			ActionESP actionESP = null;
			try
			{
				actionESP = triggerManager.getActionESP(actionUID);
			}
			catch(CumulusException e)
			{
				// ESP not available; the action is wrapped without it
			}
			catch(ClassNotFoundException e)
			{
				// ESP not available; the action is wrapped without it
			}

			// The ESP may be null when the lookup failed.
			action = new ActionWrapper(actionUID, actionESP, actionData);
		}
		catch(JPack.NoSuchElementException e)
		{
			// A missing info, condition or action pack, or a missing action UID, surfaces here
			// with its original message and cause.
			throw new InvalidStateException(e.getMessage(), e);
		}
	}
	
	/**
	 * This only stores the binding; the condition and action are bound later, by getData or
	 * equals.
	 */
	public final void bind(Binding binding)
	{ 
		this.binding = binding; 
	}

	public Condition getCondition()
	{
		return condition;
	}

	public Action getAction()
	{
		return action;
	}

	/**
	 * The owner can only be filled in if binding is set, since it is taken from the binding's user
	 * context.
	 */
	private void createInfo()
	{
		if(info == null)
		{
			info = JPack.newRecordPack();
			info.putString(KEY_TRIGGER_OWNER, binding.getUserContext().getUniqueUserID());
		}
	}

	public JPack getInfo()
	{
		createInfo();
		return info;
	}

	final JPack getData() throws CumulusException, InvalidStateException
	{
		// The parts are bound first so each serializes against this trigger's current binding.
		// getInfo may create the info pack on the way.
		condition.bind(binding);
		action.bind(binding);

		JPack data = JPack.newRecordPack();
		data.putPackage(KEY_TRIGGER_INFO, getInfo());
		data.putPackage(KEY_TRIGGER_CONDITION, condition.getData());
		data.putPackage(KEY_TRIGGER_ACTION, action.getData());

		return data;
	}

	public Binding getBinding()
	{
		return binding;
	}
	
	/**
	 * Only the parts that are present are bound.
	 */
	private void doBind()
	{
		if(action != null)
			action.bind(binding);
		if(condition != null)
			condition.bind(binding);
	}

	/**
	 * Returns null when the info pack has no owner key. Calling this may create the info pack
	 * first.
	 */
	public String getOwner()
	{
		createInfo();

		if(info.hasItem(KEY_TRIGGER_OWNER))
		{
			try
			{
				return info.getString(KEY_TRIGGER_OWNER);
			}
			catch(JPack.NoSuchElementException e)
			{
				// Ignore
			}
		}

		return null;
	}

	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(!(o instanceof Trigger)) return false;
		Trigger trigger = (Trigger)o;
		// Both triggers bind their parts before comparing, and getInfo may create info on either
		// side. The ID and the TriggerManager take no part in equality.
		doBind();
		trigger.doBind();

		if(action != null ? !action.equals(trigger.action) : trigger.action != null) return false;
		if(condition != null ? !condition.equals(trigger.condition) : trigger.condition != null) return false;
		if(!getInfo().equals(trigger.getInfo()))
			return false;

		return true;
	}

	public int hashCode()
	{
		int result = (condition != null ? condition.hashCode() : 0);
		result = 29 * result + (action != null ? action.hashCode() : 0);
		// Calling getInfo here can create the info pack, just as it can in equals.
		result = 29 * result + getInfo().hashCode();
		return result;
	}


	public boolean hasValidID()
	{
		return id != -1;
	}

	public int getID()
	{
		return id;
	}

	void setID(int id)
	{
		this.id = id;
	}

	public void save() throws CumulusException, InvalidTypeException, InvalidStateException
	{
		if(this.triggerManager != null)
		{
			// Each source type, including SOURCE_TYPE_CATALOG, has its own save method on the
			// manager.
			switch(binding.getSourceType())
			{
				case Conditions.SOURCE_TYPE_CATALOG :
					triggerManager.saveCatalogTrigger(this);
					break;
				case Conditions.SOURCE_TYPE_RECORD :
					triggerManager.saveRecordTrigger(this);
					break;
				case Conditions.SOURCE_TYPE_RECORDS :
					triggerManager.saveRecordsTrigger(this);
					break;
				case Conditions.SOURCE_TYPE_CATEGORY :
					triggerManager.saveCategoryTrigger(this);
					break;
				case Conditions.SOURCE_TYPE_CATEGORIES :
					triggerManager.saveCategoriesTrigger(this);
					break;
				default :
					throw new InvalidStateException("Trigger has no TriggerManager associated." +
						" (SourceType=" + binding.getSourceType() + ")");
			}
		}
		else
		{
			throw new InvalidStateException("Trigger has no TriggerManager associated.");
		}
	}

	/**
	 * For example, a 41-character value has "U:" at indices 0–1, a 38-character GUID at indices
	 * 2–39, and ":" at index 40. Any trailing characters after index 40 are not checked.
	 */
	private boolean isValidUserUID(String potentialUID)
	{
		// Expected form: "U:" + 38-character GUID + ":"
		if(potentialUID.length() > 40 && potentialUID.substring(0,2).equals("U:") && potentialUID.substring(40, 41).equals(":"))
		{
			try
			{
				new GUID(potentialUID.substring(2, 40));
			}
			catch(Exception e)
			{
				return false;
			}

			return true;
		}
		else
			return false;
	}

	/**
	 * Validates this trigger's owner and optionally replaces a login name stored as owner
	 * with the matching user UID. If writeUserUID is <code>false</code> no changes are made,
	 * but the trigger is reported as invalid when the owner is not a user UID.
	 *
	 * @param writeUserUID write the found user UID to this trigger as new owner
	 *
	 * @return <code>true</code> if the trigger's owner info is already valid
	 *
	 * @throws InvalidStateException if the trigger is not bound or has no info, or if no user UID
	 * was found for the login name
	 */
	public boolean validateOwner(boolean writeUserUID) throws InvalidStateException, InvalidTypeException
	{
		// info is non-null only for triggers that were loaded, or after getInfo or getOwner
		// created it.
		if(binding != null && info != null)
		{
			PermissionManager permissionManager = PermissionManager.getInstance(binding.getServer());
			String owner = getOwner();
			if(!isValidUserUID(owner))
			{
				if(writeUserUID)
				{
					try
					{
						User user = permissionManager.getUserByLoginName(owner);
						if(user != null)
						{
							// The new owner is written and the trigger saved immediately, which
							// needs a TriggerManager.
							info.putString(KEY_TRIGGER_OWNER, user.getUniqueID());
							save();
						}
						else
						{
							throw new InvalidStateException("User UID for login name " + owner + " not found.");
						}
					}
					catch(CumulusException e)
					{
						// A CumulusException from either the user lookup or save is reported with
						// the same not-found message.
						throw new InvalidStateException("User UID for login name " + owner + " not found.");
					}
				}
				// This is returned even after a successful rewrite, because the owner stored at
				// the start was not a UID.
				return false;
			}
			return true;
		}
		else
		{
			throw new InvalidStateException(
				"Trigger needs to be read from server before validating the owner.");
		}
	}
}
