// Stand-in for the kankan wheel widget's adapter interface
// (kankan.wheel.widget.adapters.WheelViewAdapter), reduced to what this app uses.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
