package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

/**
 *  This class represents a calendar pane in Cumulus.
 */
public class CalendarPane extends Pane {
	CalendarPane(long ptr, GUID paneID) {
		super(ptr, paneID);
	}

	public enum Mode { MONTH, YEAR }

	public Mode getMode() {
		return getMode1() ? Mode.YEAR : Mode.MONTH;
	}
	private native boolean getMode1(); // false == MONTH, true == YEAR

	public void setMode(Mode mode) {
		setMode1(mode == Mode.YEAR);
	}
	private native void setMode1(boolean isYear);

	/**
	 * Returns a zero-based month, so a native value of 12 becomes 11, December in
	 * java.util.Calendar; the year is passed through unchanged.
	 */
	public int getMonth() {
		return getMonth1() - 1;	// 0..11 to match java.util.Calendar.MONTH semantics
	}
	private native int getMonth1();

	public int getYear() {
		return getYear1();
	}
	private native int getYear1();
}
