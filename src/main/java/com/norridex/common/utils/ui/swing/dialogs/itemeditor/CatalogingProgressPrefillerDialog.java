package com.norridex.common.utils.ui.swing.dialogs.itemeditor;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Item;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The client's cataloging progress dialog, which cataloger.CatalogerProgress loads by name and
 * drives while the client catalogs: it shows the counts and has a Cancel button. Only the
 * constructor and the methods that CatalogerProgress looks up are here.
 */
public class CatalogingProgressPrefillerDialog extends JDialog {

	/** What processItem answers for a new record; CatalogerProgress saves the record for SAVE only. */
	public enum Result {
		SAVE,
		SKIP
	}

	private final JLabel counts = new JLabel(" ");
	private volatile boolean canceled = false;

	/**
	 * The session and the asset handling set's pre-filler settings (metadata editor for new and for
	 * updated records, record view set) are taken as CatalogerProgress passes them; this plain
	 * dialog shows no metadata editor.
	 */
	public CatalogingProgressPrefillerDialog(CumulusSession cumulusSession, boolean useMetadataEditorForNewRecords,
			boolean useMetadataEditorForUpdatedRecords, String recordViewSetName) {
		setTitle("Cataloging");
		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(event -> {
			canceled = true;
			cancel.setEnabled(false);
		});
		// Closing the window cancels, as the button does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				cancel.doClick();
			}
		});
		counts.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		getContentPane().add(counts, BorderLayout.CENTER);
		getContentPane().add(cancel, BorderLayout.SOUTH);
		pack();
	}

	public void showDialogOnEventThread() {
		SwingUtilities.invokeLater(() -> setVisible(true));
	}

	public void hideDialog() {
		SwingUtilities.invokeLater(this::dispose);
	}

	public void setCount(int maximumCount, int added, int updated, int ignored, int failed) {
		final String text = "Added " + added + ", updated " + updated + ", ignored " + ignored + ", failed " + failed + " of " + maximumCount;
		SwingUtilities.invokeLater(() -> {
			counts.setText(text);
			pack();
		});
	}

	public boolean isCanceled() {
		return canceled;
	}

	/** A new record is saved unless the user has canceled. */
	public Result processItem(Item item) {
		return canceled ? Result.SKIP : Result.SAVE;
	}
}
