package com.norridex.cumulus.ui;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.StartStopListener;

/**
 * Base class for UI objects that can be used as controllers. Each instance
 * registers itself as a start/stop listener.
 *
 */
public class BaseUIObject implements StartStopListener {
	public BaseUIObject() {
		// Construction requires an existing Application instance; otherwise it throws before
		// registering, so no listener is added.
		if (Application.getInstance() == null) {
			throw new IllegalStateException();
		}
		Cumulus.addStartStopListener(this);
	}

	public void beforeStartup(boolean bFirstStartup) { }
	public void afterStartup() { }

	public void beforeShutdown()                   { }
	public void afterShutdown()                    { }
}
