package world.easysolution.myluggagechecklist.grocerylist;

import android.view.LayoutInflater;
import android.view.View;

import world.easysolution.myluggagechecklist.R;

/**
 * The line between the products still to take and the struck ones.
 */
public class GroceryListSeparator implements IGroceryListItem {

	public int getViewType() {
		return GroceryListAdapter.RowType.SEPARATOR_ITEM.ordinal();
	}

	public View getView(LayoutInflater inflater, View convertView) {
		if (convertView != null) {
			return convertView;
		}
		return inflater.inflate(R.layout.list_separator, null);
	}
}
