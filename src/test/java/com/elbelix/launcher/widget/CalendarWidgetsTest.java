/*
 * Places CalendarClockWidget42 and MonthWidget as widget id 1 through the shadow AppWidgetManager
 * and reads back the view the provider drew. It checks the month title, the grid shape, the column
 * of the 1st, and that the arrow and title taps move between months. Drawing finishes off the main
 * thread, so reads are retried. settle sleeps, joins any thread running CalendarClockWidget42
 * code, then idles the main looper, and waitFor and assertShows repeat it up to 100 times. Another
 * test checks that deleting a widget that was updated twice empties the saved calendar-analog
 * list.
 */
package com.elbelix.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.launcher.Phone;
import com.elbelix.launcher.util.SharedPrefs;
import com.elbelix.launcher.util.Utils;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetsTest {

    private Context context;
    private AppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        context = Phone.app();
        manager = AppWidgetManager.getInstance(context);
    }

    /** Places widget 1 with the given minimum width. */
    private static void place(Class<? extends AppWidgetProvider> type, int minWidth) throws Exception {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        Phone.placeWidget(type, 1, options);
    }

    /** The widgets draw on their own thread and Glide's, which deliver on the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of settle; if done never holds, the loop simply ends and the
        // caller's own assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** Lets CalendarClockWidget42's drawing thread finish before the main looper applies what Glide delivered. */
    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        // Any thread with a stack frame whose class name starts with CalendarClockWidget42's name
        // (its nested classes included) is joined for up to 10 s. This way the main looper is
        // idled only after that drawing has handed over its results.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(CalendarClockWidget42.class.getName()))) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view() {
        return shadowOf(manager).getViewFor(1);
    }

    private String title() {
        // view() is null until the provider has drawn, and returning "" then lets the retry loops
        // keep comparing instead of throwing.
        return view() == null ? "" : ((TextView) view().findViewById(R.id.month_label)).getText().toString();
    }

    private boolean backgroundShown() {
        return view() != null && ((ImageView) view().findViewById(R.id.widget_42)).getDrawable() != null;
    }

    /** The title, the rows (weekdays and six weeks) and the column of the 1st, read while the widget may still be redrawing. */
    private String shown() {
        try {
            ViewGroup grid = view().findViewById(R.id.calendar);
            // Child 0 of the grid is the weekday row and child 1 the first week, so scanning child
            // 1 for the text "1" yields the 1st's column.
            ViewGroup firstWeek = (ViewGroup) grid.getChildAt(1);
            int column = 0;
            while (!"1".contentEquals(((TextView) firstWeek.getChildAt(column)).getText())) column++;
            return title() + ", " + grid.getChildCount() + " rows, the 1st in column " + column;
        } catch (RuntimeException drawing) {
            return drawing.toString();
        }
    }

    /** Shows the month this many months from now. */
    private void assertShows(int months, String format) throws InterruptedException {
        Calendar month = Calendar.getInstance();
        // Moving to the 1st before adding months keeps the date on the 1st of the target month,
        // whose weekday gives the expected column.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, months);
        // For a month whose 1st is a Wednesday, DAY_OF_WEEK is 4, so the expected column is 3,
        // counting Sunday as 0. The 7 rows are the weekday row plus six weeks.
        String expected = DateFormat.format(format, month) + ", 7 rows, the 1st in column " + (month.get(Calendar.DAY_OF_WEEK) - 1);
        String shown = shown();
        for (int i = 0; i < 100 && !shown.equals(expected); i++) {
            settle();
            shown = shown();
        }
        assertEquals(expected, shown);
    }

    private void assertMovesBetweenMonths(String format) throws InterruptedException {
        assertShows(0, format);
        // Each tap is paired with the month offset expected after it: next goes to +1, prev back
        // to 0 and then to -1, and tapping the title returns to the current month.
        int[] taps = {R.id.next_month_button, R.id.prev_month_button, R.id.prev_month_button, R.id.month_label};
        int[] months = {1, 0, -1, 0};
        for (int i = 0; i < taps.length; i++) {
            view().findViewById(taps[i]).performClick();
            assertShows(months[i], format);
        }
    }

    @Test
    public void calendarClockShowsTheMonthWithItsClockAndMovesBetweenMonths() throws Exception {
        Utils.loadConfigServer(context, null);
        place(CalendarClockWidget42.class, 250);
        // The clock counts as drawn once the analog view's mSecondHand field holds a
        // BitmapDrawable.
        BooleanSupplier clockShown = () -> view() != null && ReflectionHelpers.getField(
                view().findViewById(R.id.widget_clock_analog_22), "mSecondHand") instanceof BitmapDrawable;
        waitFor(() -> backgroundShown() && clockShown.getAsBoolean());
        // Asserted again because waitFor ends silently when it runs out of rounds.
        assertTrue(clockShown.getAsBoolean());

        assertMovesBetweenMonths("MMMM yyyy");
    }

    @Test
    public void calendarClockUpdatedAgainLeavesTheListWhenDeleted() throws Exception {
        // Placing id 1 twice stands for the launcher updating the same widget again, and one
        // ACTION_APPWIDGET_DELETED for id 1 must still leave the calendar-analog list empty.
        place(CalendarClockWidget42.class, 250);
        place(CalendarClockWidget42.class, 250);
        new CalendarClockWidget42().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // Lets drawing started by the two placements finish before the list is read.
        settle();
        assertTrue(SharedPrefs.getInstance().getListWidgetCalendarAnalog().isEmpty());
    }

    @Test
    public void monthWidgetWithoutCachedColoursShowsTheShortMonthAndMovesBetweenMonths() throws Exception {
        place(MonthWidget.class, 0);
        // Only the background picture is awaited here; the month checks then expect the short "MMM
        // yy" title.
        waitFor(this::backgroundShown);

        assertMovesBetweenMonths("MMM yy");
    }
}
