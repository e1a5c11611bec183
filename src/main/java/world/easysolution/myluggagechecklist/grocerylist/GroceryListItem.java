/*
 * Represents one row of a grocery list and binds it to a recycled list_item view. getView reads
 * display switches from the static MainActivity.settings, with built-in defaults when that is
 * null. It takes strike-out and checkbox switches from the item's own GroceryListOptions. It then
 * shows the name, comment, checked state, priority mark, a quantity and price summary, and a
 * product image from the vocabulary directory. Every branch sets the visibility of each view it
 * controls, so a reused view keeps no stale state from another item.
 */
package world.easysolution.myluggagechecklist.grocerylist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import world.easysolution.myluggagechecklist.MainActivity;
import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.SplashActivity;
import world.easysolution.myluggagechecklist.utils.Settings;
import world.easysolution.myluggagechecklist.utils.Utils;

public class GroceryListItem implements IGroceryListItem{
	private boolean checked;
	private String name;
	private String comment;
	private boolean important;
	private String productUID;
	private String url;
	/**
	 * Compared against 0 or 1 with a tolerance of 0.001 rather than tested for equality.
	 */
	private float quantity;
	private String unit;
	private float price;
	/**
	 * Must not be null; getView reads showStrikeOut and showCheckBox from it.
	 */
	private GroceryListOptions options;

	/**
	 * Lets the list adapter choose the row layout for this item.
	 */
	public int getViewType() {
		return GroceryListAdapter.RowType.LIST_ITEM.ordinal();
	}
	
	public GroceryListItem(String productUID, String product, String comment, String url, boolean important, boolean is_checked, float quantity, String unit, float price, GroceryListOptions options)
	{
		this.productUID = productUID;
		this.name = product;
		this.comment = comment;
		this.important = important;
		this.url = url;
		setChecked(is_checked);
		this.quantity = quantity;
		this.unit = unit;
		this.price = price;
		this.options = options;
	}
	
	public View getView(LayoutInflater inflater, View convertView)
	{
		View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item, null);
        } else {
            view = convertView;
        }
        
        // Defaults used only when MainActivity.settings is null.
        boolean showUnit = true;
		boolean showPrice = true;
		boolean showComment = false;
		boolean showPriority = true;
		String currencyCode = "RUB";
		boolean ownCurrencyUsed = false;
		String ownCurrencySymbol = "";
		int ownCurrencyPosition = 0;
		boolean showQuantity = true;
		boolean showImage = true;
		
		Settings settings = MainActivity.settings;
		if(settings != null){
			showUnit = settings.isShowUnit();
			showPrice = settings.isShowPrice();
			showComment = settings.isShowComment();
			showPriority = settings.isShowPriority();
			currencyCode = settings.getCurrencyCode();
			ownCurrencyUsed = settings.isOwnCurrencyUsed();
			ownCurrencySymbol = settings.getOwnCurrencySymbol();
			ownCurrencyPosition = settings.getOwnCurrencyPosition();
			showQuantity = settings.isShowQuantity();
			showImage = settings.isShowImage();
		}
        

        TextView tvName = (TextView) view.findViewById(R.id.list_item_title);
        TextView tvComment = (TextView) view.findViewById(R.id.list_item_comment);
        ImageView strike = (ImageView) view.findViewById(R.id.strike);
        ImageView ivImportant = (ImageView) view.findViewById(R.id.important);
        ImageView cbChooseProduct = (ImageView) view.findViewById(R.id.cbChooseProduct);
        
        tvName.setText(name);
        // The comment line is shown only when the comment is non-empty and comments are enabled.
        if(comment == null || comment.equals("") || !showComment){
        	tvComment.setVisibility(View.GONE);
        } else {
        	tvComment.setVisibility(View.VISIBLE);
        	tvComment.setText(comment);
        }
	      
        if(isChecked()){
        	if(options.showStrikeOut){
        		strike.setVisibility(View.VISIBLE);
        	} else {
        		// INVISIBLE rather than GONE keeps the strike's layout space.
        		strike.setVisibility(View.INVISIBLE);
        	}
        	
        	if(options.showCheckBox){
        		cbChooseProduct.setVisibility(View.VISIBLE);
        		cbChooseProduct.setImageResource(R.drawable.check_on);
        	} else {
        		cbChooseProduct.setVisibility(View.GONE);
        	}
        } else {
        	strike.setVisibility(View.INVISIBLE);
        	if(options.showCheckBox){
        		cbChooseProduct.setVisibility(View.VISIBLE);
        		cbChooseProduct.setImageResource(R.drawable.check_off);
        	} else {
        		cbChooseProduct.setVisibility(View.GONE);
        	}
        }

        if(important && showPriority){
        	ivImportant.setVisibility(View.VISIBLE);
		} else {
			ivImportant.setVisibility(View.GONE);
		}
        
        
        TextView tvQuantityPrice = (TextView) view.findViewById(R.id.tvQuantityPrice);
        
        String squantity = quantity + "";
		// Drops a trailing ".0" from the float's text, so 2.0 shows as "2" while 1.5 stays "1.5".
		if(squantity.endsWith(".0")) squantity = squantity.substring(0, squantity.length()-2);
		
		LinearLayout info2lines = (LinearLayout) view.findViewById(R.id.info2lines);
		
		// если количество и цена не равны нулю
		if(showUnit){
			if(Math.abs(quantity) > 0.001 && price > 0 && showPrice){
				TextView tvLine1 = (TextView) view.findViewById(R.id.tvLine1);
				TextView tvLine2 = (TextView) view.findViewById(R.id.tvLine2);
				tvLine1.setText(squantity + " " + unit);
				tvLine2.setText(Utils.formatCurrency(price, currencyCode, ownCurrencyUsed, ownCurrencySymbol, ownCurrencyPosition));
				tvQuantityPrice.setVisibility(View.GONE);
				info2lines.setVisibility(View.VISIBLE);
			}
			
			// если количество равно нулю
			if(Math.abs(quantity) <= 0.001 && price > 0  && showPrice){
				tvQuantityPrice.setText(Utils.formatCurrency(price, currencyCode, ownCurrencyUsed, ownCurrencySymbol, ownCurrencyPosition));
				tvQuantityPrice.setVisibility(View.VISIBLE);
				info2lines.setVisibility(View.GONE);
			}
			
			// если неизвестна цена
			if(Math.abs(quantity) > 0.001 && (price <= 0 || !showPrice)){
				tvQuantityPrice.setText(squantity + " " + unit);
				tvQuantityPrice.setVisibility(View.VISIBLE);
				info2lines.setVisibility(View.GONE);
			}
			
			// если неизвестно количество и цена
			if(Math.abs(quantity) <= 0.001 && (price <= 0 || !showPrice)){
				tvQuantityPrice.setVisibility(View.GONE);
				info2lines.setVisibility(View.GONE);
			}
		} else {
			// With units hidden, a quantity of 1 (within 0.001), or a quantity not shown, is
			// treated as the default and left out. The four conditions again cover every case:
			// quantity 1 with price 30 shows only the price in the single field.
			if(Math.abs(quantity-1) > 0.001 && showQuantity && price > 0 && showPrice){
				TextView tvLine1 = (TextView) view.findViewById(R.id.tvLine1);
				TextView tvLine2 = (TextView) view.findViewById(R.id.tvLine2);
				tvLine1.setText(squantity);
				tvLine2.setText(Utils.formatCurrency(price, currencyCode, ownCurrencyUsed, ownCurrencySymbol, ownCurrencyPosition));
				tvQuantityPrice.setVisibility(View.GONE);
				info2lines.setVisibility(View.VISIBLE);
			}
			
			// если количество равно единице или скрыто
			if((Math.abs(quantity-1) <= 0.001 || !showQuantity) && price > 0  && showPrice){
				tvQuantityPrice.setText(Utils.formatCurrency(price, currencyCode, ownCurrencyUsed, ownCurrencySymbol, ownCurrencyPosition));
				tvQuantityPrice.setVisibility(View.VISIBLE);
				info2lines.setVisibility(View.GONE);
			}
			
			// если неизвестна цена
			if(Math.abs(quantity-1) > 0.001 && showQuantity && (price <= 0 || !showPrice)){
				tvQuantityPrice.setText(squantity);
				tvQuantityPrice.setVisibility(View.VISIBLE);
				info2lines.setVisibility(View.GONE);
			}
			
			// если неизвестно количество и цена
			if((Math.abs(quantity-1) <= 0.001 || !showQuantity) && (price <= 0 || !showPrice)){
				tvQuantityPrice.setVisibility(View.GONE);
				info2lines.setVisibility(View.GONE);
			}
		}

		ImageView productView = (ImageView) view.findViewById(R.id.productView);
		// url must not be null because equals is called on it; an empty url hides the image.
		if(!url.equals("") && showImage){
			productView.setVisibility(View.VISIBLE);
			String downloadPath = url;
			String savePath = url;
			downloadPath.replace("30px", SplashActivity.productPreviewSize+"px");
			savePath = savePath.replace("/", "_").replace(":", "_").concat(".png");	
			
			// A ".jpg" url is a file name relative to vocabularyDir; any other url uses the
			// flattened name.
			if(url.endsWith(".jpg")){
				MainActivity.imageLoader.displayImage("file://" + SplashActivity.vocabularyDir + url, productView, MainActivity.options, null);
			} else {
				MainActivity.imageLoader.displayImage("file://" + SplashActivity.vocabularyDir + savePath, productView, MainActivity.options, null);
			}
		} else {
			productView.setVisibility(View.GONE);
		}
		
		return view;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getUID()
	{
		return productUID;
	}
}
