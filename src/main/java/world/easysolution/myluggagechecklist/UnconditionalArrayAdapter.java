/*
 * Keeps its own copy of the given items and returns a filter that ignores what is typed:
 * performFiltering reports that copy, and publishResults only asks the views to redraw.
 */
package world.easysolution.myluggagechecklist;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter whose filter lets every item through, whatever is typed, so the drop-down always
 * lists all hints.
 */
public class UnconditionalArrayAdapter<T> extends ArrayAdapter<T> {
	private final List<T> allObjects;
	private final Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			results.values = allObjects;
			results.count = allObjects.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// results.values is never applied, so the adapter's items stay as they are.
			notifyDataSetChanged();
		}
	};

	public UnconditionalArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, new ArrayList<T>(Arrays.asList(objects)));
		// The adapter and the filter hold two separate lists, so add or clear on the adapter does
		// not change allObjects.
		allObjects = new ArrayList<T>(Arrays.asList(objects));
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
