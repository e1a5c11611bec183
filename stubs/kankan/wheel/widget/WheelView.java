// Stand-in for the kankan wheel widget (kankan.wheel.widget.WheelView), reduced to what this app
// uses: it lists the adapter's rows, marks the current one, and a tap on a row makes it current.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends ListView {

	private static final int CURRENT_ROW_COLOR = 0xFFB3D4FC;

	private int currentItem = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurrentItem(position);
			}
		});
	}

	public void setViewAdapter(final WheelViewAdapter viewAdapter) {
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return viewAdapter.getItemsCount();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = viewAdapter.getItem(position, convertView, parent);
				view.setBackgroundColor(position == currentItem ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
				return view;
			}
		});
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Stores any index unchecked and tells no listener, unlike the kankan WheelView, which ignores
	 * an out-of-range index (unless cyclic) and notifies its changing listeners.
	 */
	public void setCurrentItem(int index) {
		currentItem = index;
		setSelection(index);
		invalidateViews();
	}
}
