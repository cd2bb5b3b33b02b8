package com.norridex.cumulus.db.trigger;

import java.util.ArrayList;

class TriggerList extends ArrayList<Trigger>
{
	// binding that triggers are rebound to before they are looked up in this list
	private Binding binding;

	TriggerList(int size, Binding binding)
	{
		super(size);
		this.binding = binding;
	}

	/**
	 * Rebinds the argument to this list's binding before the lookup. The caller's trigger stays
	 * bound to it afterwards.
	 */
	public boolean contains(Object o)
	{
		if (o instanceof Trigger) {
			Trigger t = (Trigger) o;
			t.bind(this.binding);
		}

		return super.contains(o);
	}
}
