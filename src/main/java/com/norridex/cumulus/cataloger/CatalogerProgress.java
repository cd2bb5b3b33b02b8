/*
 * Links cataloging progress callbacks, each keyed by a long process ID, to a Swing progress dialog
 * that is loaded and driven only through reflection. catalogingStarted creates and shows the
 * dialog. countingAssets, isCanceled and processItem look it up in the shared progressWindows map,
 * and catalogingFinished hides it and drops the entry. Every lookup goes through
 * createAndGetProgressDialogWrapper, which builds a dialog on the event thread when none is
 * mapped.
 */
package com.norridex.cumulus.cataloger;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.AssetHandlingSet;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class CatalogerProgress {
	/**
	 * Per-item decision, returned to the caller as an int: 0 keeps the item and 1 skips it.
	 */
	public enum ProcessingResult {
		SAVE_ITEM(0),
		SKIP_ITEM(1);
		
		private int id;
		private ProcessingResult(int id) {
			this.id = id;
		}
		
		public int getID() {
			return id;
		}
	}

	/**
	 * Purpose codes; find throws EnumConstantNotPresentException for any unmapped value, for
	 * example 4.
	 */
	enum CatalogingPurpose {
		CATALOG(0),
		UPDATE(1),
		CHECKIN(2),
		ROLLBACK(3);
		
		private int id;
		private CatalogingPurpose(int id) {
			this.id = id;
		}
		
		public static CatalogingPurpose find(int id) {
			for (CatalogingPurpose catalogingPurpose : values()) {
				if (catalogingPurpose.id == id) {
					return catalogingPurpose;
				}
			}
			throw new EnumConstantNotPresentException(CatalogingPurpose.class, "Invalid id = " + id);
		}
	}
		
	// JNI Methods
	private static void catalogingStarted(final long processID, final CumulusSession cumulusSession, final String assetHandlingSetName) {
		// Only this entry point passes a session and set name, so it is the one that can build a
		// dialog; if creation failed, nothing is shown.
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, cumulusSession, assetHandlingSetName);
		if (dialog != null) {
			dialog.showDialog();
		}
	}
	
	private static ProgressDialogWrapper createAndGetProgressDialogWrapper(final long processID, final CumulusSession cumulusSession, final String assetHandlingSetName) {
		// The one-element array lets the anonymous Runnable store its result, since it can only
		// capture effectively final locals.
		final ProgressDialogWrapper[] dialog = {null};
		
		// The lock covers lookup, creation and insertion, so two threads asking for the same
		// processID cannot both build a dialog.
		synchronized (progressWindows) {
			dialog[0] = progressWindows.get(processID);
			
			if (dialog[0] == null) {
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							// With the null session that every other caller passes, this throws;
							// the exception is printed, nothing is stored and null is returned.
							dialog[0] = ProgressDialogWrapper.createInstance(cumulusSession, assetHandlingSetName);
							progressWindows.put(processID, dialog[0]);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				
				// On the event thread the runnable must run inline, because waiting on a task
				// queued to this same thread would never return.
				if (SwingUtilities.isEventDispatchThread()) {
					runnable.run();
				} else {
					// Create the dialog on the event dispatch thread and wait for it
					FutureTask<?> futureTask = new FutureTask<Object>(runnable, null);
					SwingUtilities.invokeLater(futureTask);

					try {
						// Blocks until the event thread has run the creation, so dialog[0] is set,
						// or left null, before it is read below.
						futureTask.get();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					} catch (ExecutionException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return dialog[0];
	}
	
	private static void removeProgressDialogWrapper(long processID) {
		synchronized (progressWindows) {
			progressWindows.remove(processID);
		}
	}
	
	private static void countingAssets(long processID, int maximumCount, int added, int updated, int ignored, int failed) {
		// After catalogingFinished there is no mapped dialog, the lookup yields null and the
		// counts are dropped.
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		if (dialog != null) {
			dialog.setCount(maximumCount, added, updated, ignored, failed);
		}
	}
	

	private static void catalogingFinished(long processID) {
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		if (dialog != null) {
			dialog.hideDialog();
			// Once the entry is removed, later calls for this processID fall back to their
			// defaults.
			removeProgressDialogWrapper(processID);
		}
	}

	private static boolean isCanceled(long processID) {
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		return (dialog != null && dialog.isCanceled());
	}

	private static int processItem(long processID, Item item) {
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		// Without a dialog the item is saved, and 0 is returned.
		ProcessingResult result = ProcessingResult.SAVE_ITEM;
		if (dialog != null) {
			result = dialog.processItem(item) ? ProcessingResult.SAVE_ITEM : ProcessingResult.SKIP_ITEM;
		}

		return result.id;
	}
	
	// Creates and operates the progress dialog via reflection
	private static class ProgressDialogWrapper {
		/**
		 * These are resolved once in the static block; if the class or a method is missing they
		 * stay null, and each reflective call throws an exception that the wrapper methods catch.
		 */
		private static Constructor constructor = null;
		private static Method showDialogOnEventThreadMethod = null;
		private static Method hideDialogMethod = null;
		private static Method setCountMethod = null;
		private static Method isCanceledMethod = null;
		private static Method processItemMethod = null;
		
		private JDialog progressDialog;

		static {
			try {
				Class clazz = Class.forName("com.norridex.common.utils.ui.swing.dialogs.itemeditor.CatalogingProgressPrefillerDialog");
				constructor = clazz.getConstructor(CumulusSession.class, boolean.class, boolean.class, String.class);
				showDialogOnEventThreadMethod = clazz.getMethod("showDialogOnEventThread");
				hideDialogMethod =clazz.getMethod("hideDialog");
				setCountMethod = clazz.getMethod("setCount", new Class[] {int.class, int.class, int.class, int.class, int.class});
				isCanceledMethod = clazz.getMethod("isCanceled");
				processItemMethod = clazz.getMethod("processItem", Item.class);										
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			} catch (NoSuchMethodException ex) {
				ex.printStackTrace();
			}
		}

		private static ProgressDialogWrapper createInstance(CumulusSession cumulusSession, String assetHandlingSetName) throws Exception {
			// Needs a non-null session. The named set supplies the constructor's two booleans and
			// String, and the booleans are boxed for newInstance.
			final AssetHandlingSet assetHandlingSet = cumulusSession.getPreferences().getAssetHandlingSet(assetHandlingSetName);

			return new ProgressDialogWrapper((JDialog) constructor.newInstance(
					new Object[] {
							cumulusSession,
							assetHandlingSet.useMetadataEditorForNewRecords(), 
							assetHandlingSet.useMetadataEditorForUpdatedRecords(),
							assetHandlingSet.getPreFillerRecordViewSet()
					}));
		}
		
		private ProgressDialogWrapper(JDialog progressDialog) {
			this.progressDialog = progressDialog;
		}
		
		public void showDialog() {
			try {
				showDialogOnEventThreadMethod.invoke(progressDialog);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public void setCount(int maximumCount, int added, int updated, int ignored, int failed) {
			try {
				setCountMethod.invoke(progressDialog, new Object[] {maximumCount, added, updated, ignored, failed});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public void hideDialog() {
			try {
				hideDialogMethod.invoke(progressDialog);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public boolean isCanceled() {
			try {
				return ((Boolean) isCanceledMethod.invoke(progressDialog)).booleanValue();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		
		public boolean processItem(Item item) {
			try {
				// Matches the returned value by its text: only "SAVE" saves and any other value
				// skips, while a failed call saves.
				return processItemMethod.invoke(progressDialog, new Object[] {item}).toString().equals("SAVE");
			} catch (Exception ex) {
				ex.printStackTrace();
				return true;
			}
		}
	}
	
	/**
	 * Live dialogs by process ID; every access synchronizes on the map itself.
	 */
	private static final Map<Long, ProgressDialogWrapper> progressWindows;
	
	static {
		// Install the UI specials of the Canto theme, if available
		try {
			// Any failure here, including a missing class, is ignored, so the map below is still
			// initialized.
			Class themeClass = Class.forName("com.norridex.common.utils.ui.swing.theme.CantoTheme");
			Method installUISpecialsMethod = themeClass.getMethod("installUISpecials");
			installUISpecialsMethod.invoke(null);
		} catch (Exception ex) {
		}
		progressWindows = new HashMap<Long, ProgressDialogWrapper>();
	}
}
