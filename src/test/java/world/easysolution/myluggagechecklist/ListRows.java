/*
 * Helpers shared by the checklist tests. describe turns a row view into a short label, and rows
 * and row read the laid-out children through it. click, longClick, type and press act on views and
 * then drain the main looper, so work the app posts runs before the next assertion.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads and clicks the rows a grocery ListView has laid out, as a user sees them. */
final class ListRows {

	/**
	 * Runs the tasks queued on the main looper, so work the app posted runs now instead of
	 * waiting.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "# header", "name", "name (struck)" or "---" for the separator. */
	static String describe(View row) {
		TextView header = (TextView) row.findViewById(R.id.list_header_title);
		if (header != null)
			return "# " + header.getText();
		TextView title = (TextView) row.findViewById(R.id.list_item_title);
		if (title == null)
			return "---";
		// Item rows must contain the strike view, or this lookup fails.
		boolean struck = row.findViewById(R.id.strike).getVisibility() == View.VISIBLE;
		return title.getText() + (struck ? " (struck)" : "");
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(describe(list.getChildAt(i)));
		// Only laid-out children are read, so a screen too short for every row fails here; the
		// tests set tall screen qualifiers for this reason.
		assertEquals("all rows laid out", list.getAdapter().getCount(), rows.size());
		return rows;
	}

	static View row(ListView list, String description) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (describe(list.getChildAt(i)).equals(description))
				return list.getChildAt(i);
		throw new AssertionError("no row " + description + " in " + rows(list));
	}

	static void click(ListView list, String description) {
		View row = row(list, description);
		int position = list.getPositionForView(row);
		// performItemClick with the row's position and id reaches the list's item-click listener
		// as a user tap would.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	static void longClick(ListView list, String description) {
		// Asserting the return value checks that some handler consumed the long click.
		assertTrue(row(list, description).performLongClick());
		idle();
	}

	static void type(View screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
		idle();
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void press(View screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private ListRows() {
	}
}
