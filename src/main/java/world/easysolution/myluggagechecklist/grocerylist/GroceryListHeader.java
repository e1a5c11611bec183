/*
 * Draws a category title row: it reuses the recycled view when the list offers one, otherwise
 * inflates list_header, then sets the title text.
 */
package world.easysolution.myluggagechecklist.grocerylist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import world.easysolution.myluggagechecklist.R;

/**
 * A category title row of a grocery list.
 */
public class GroceryListHeader implements IGroceryListItem {
	private final String name;

	public GroceryListHeader(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * GroceryListAdapter returns this ordinal as the row's view type, so a header row is only
	 * handed another header's view to reuse.
	 */
	public int getViewType() {
		return GroceryListAdapter.RowType.HEADER_ITEM.ordinal();
	}

	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_header, null);
		} else {
			view = convertView;
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.list_header_title);
		tvTitle.setText(name);
		return view;
	}
}
