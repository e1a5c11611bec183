/*
 * Checks the labels DayArrayAdapter gives its day rows from a fixed today late in the year, and
 * checks that getDaysCount maps a later moment back to a row index.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder's wheel of days: rows run on from today into the next year. */
@RunWith(RobolectricTestRunner.class)
public class DayArrayAdapterTest {

	@Test
	public void daysRunOnAcrossTheEndOfTheYear() {
		Context context = RuntimeEnvironment.getApplication();
		Calendar today = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 21, 0);
		DayArrayAdapter adapter = new DayArrayAdapter(context, today);
		FrameLayout parent = new FrameLayout(context);
		assertEquals("Today", ((TextView) adapter.getItem(0, null, parent).findViewById(R.id.time2_monthday)).getText().toString());
		assertEquals("Tomorrow", ((TextView) adapter.getItem(1, null, parent).findViewById(R.id.time2_monthday)).getText().toString());
		// Rows count days from today: the 17th plus 14 is the 31st, and index 20 is six days
		// further, the 6th of the next month.
		assertEquals("THU DEC 31  ", ((TextView) adapter.getItem(14, null, parent).findViewById(R.id.time2_monthday)).getText().toString());
		assertEquals("WED JAN 6  ", ((TextView) adapter.getItem(20, null, parent).findViewById(R.id.time2_monthday)).getText().toString());
		// The target is 19 days and 11 hours after today's 21:00, yet the count is 20, so days are
		// counted by calendar date, not by whole 24-hour spans.
		assertEquals(20, DayArrayAdapter.getDaysCount(new GregorianCalendar(2027, Calendar.JANUARY, 6, 8, 0), today));
	}
}
