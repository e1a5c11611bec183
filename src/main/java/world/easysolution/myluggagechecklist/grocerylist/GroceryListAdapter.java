package world.easysolution.myluggagechecklist.grocerylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the rows built by GroceryListManager. Each row draws itself; the adapter only picks the
 * item and tells the list which kind of view it recycles.
 */
public class GroceryListAdapter extends ArrayAdapter<IGroceryListItem> {
	private LayoutInflater inflater;

	public enum RowType {
		LIST_ITEM, HEADER_ITEM, SEPARATOR_ITEM
	}

	/**
	 * The adapter works on the given list object itself, so clear() and add() change it.
	 */
	public GroceryListAdapter(Context context, List<IGroceryListItem> items) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater, convertView);
	}
}
