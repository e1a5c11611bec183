/*
 * Adapts a list of Hint objects to rows that show each hint's title and, when images are enabled,
 * a product picture. The picture is loaded from the vocabulary directory through MainActivity's
 * shared image loader. A view holder is stored in each row's tag so that a recycled row skips its
 * lookups.
 */
package world.easysolution.myluggagechecklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.vocabulary.Hint;

public class SuggestionAdapter  extends ArrayAdapter<Hint> {
	protected static final String TAG = "SuggestionAdapter";
	private Context context;
	private List<Hint> hints;
	private Settings settings;
	
	
	/**
	 * settings may be null; getView then always shows images.
	 */
	public SuggestionAdapter(Context context, Settings settings, int textViewResourceId, List<Hint> hints) {
		super(context, textViewResourceId, hints);
		this.context = context;
		this.hints = hints;
		this.settings = settings;
	}

	/*private view holder class*/
	private class ViewHolder {
		ImageView imageView;
		TextView txtTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Hint rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Only a new row is inflated and searched for its child views; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hintrow, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.productView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		
		holder.txtTitle.setText(rowItem.getTitle());
		
		String downloadPath = rowItem.getUrl();
		String savePath = rowItem.getUrl();
		downloadPath.replace("30px", SplashActivity.productPreviewSize+"px");
		savePath = savePath.replace("/", "_").replace(":", "_").concat(".png");
		
		if(settings == null || (settings != null && settings.isShowImage())){
			// A URL ending in ".jpg" is used as a file name relative to vocabularyDir; any other
			// URL uses the flattened name built above.
			if(rowItem.getUrl().endsWith(".jpg")){
				MainActivity.imageLoader.displayImage("file://" + SplashActivity.vocabularyDir + rowItem.getUrl(), holder.imageView, MainActivity.options, null);
			} else {
				MainActivity.imageLoader.displayImage("file://" + SplashActivity.vocabularyDir + savePath, holder.imageView, MainActivity.options, null);
			}
		}


		return convertView;
	}

}
