/*
 * Stand-in for the desktop client host: the natives of ui.CalendarPane, on the calendar panes of
 * the client host's collection windows, which show the current month or year.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.stubs.Handles;

import java.time.LocalDate;

final class StandInCalendarPane {

    private static PaneState state(CalendarPane pane) {
        return Handles.of(pane);
    }

    /** false for a month, true for a year. */
    static boolean getMode1(CalendarPane self) {
        return state(self).yearMode;
    }

    static void setMode1(CalendarPane self, boolean isYear) {
        state(self).yearMode = isYear;
    }

    /** 1..12. */
    static int getMonth1(CalendarPane self) {
        return LocalDate.now().getMonthValue();
    }

    static int getYear1(CalendarPane self) {
        return LocalDate.now().getYear();
    }

    private StandInCalendarPane() {
    }
}
