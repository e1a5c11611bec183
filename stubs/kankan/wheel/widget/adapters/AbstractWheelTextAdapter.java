// Stand-in for the kankan wheel widget's text adapter
// (kankan.wheel.widget.adapters.AbstractWheelTextAdapter), reduced to what this app uses.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** The item is a bare TextView made in code. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No layout or text view resource. */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * Reuses convertView when given, else inflates the item layout (or makes a TextView), and sets
	 * getItemText(index) on the text view.
	 */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		View view = convertView;
		if (view == null) {
			if (itemResourceId == NO_RESOURCE || itemResourceId == TEXT_VIEW_ITEM_RESOURCE)
				view = new TextView(context);
			else
				view = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = getTextView(view);
		if (textView != null)
			textView.setText(getItemText(index));
		return view;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == NO_RESOURCE && view instanceof TextView)
			return (TextView) view;
		if (itemTextResourceId != NO_RESOURCE)
			return (TextView) view.findViewById(itemTextResourceId);
		return null;
	}
}
