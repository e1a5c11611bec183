/*
 * Manages a form's field list (order) so that shown fields are visible and the keyboard walks
 * through them in list order. setFocusOrder first collects the items that are shown and focusable,
 * then applies visibility to all items. It links each collected field to the next one, and gives
 * the last field a Done action. That action clicks btnAddProduct or btnSaveProduct, so both button
 * fields must be set before the user presses Done.
 */
package world.easysolution.myluggagechecklist.grocerylist;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FocusOrder {
	public List<FocusItem> order = new ArrayList<FocusItem>();
	public View btnAddProduct;
	public Button btnSaveProduct;
	
	/**
	 * A hidden EditText is also emptied, so a field shown again later starts blank.
	 */
	private void setVisibility(){
		for(int i = 0; i < order.size(); i++){
			if(order.get(i).isShowing){
				order.get(i).view.setVisibility(View.VISIBLE);
			} else {
				order.get(i).view.setVisibility(View.GONE);
				if(order.get(i).view instanceof EditText){
					((EditText)order.get(i).view).setText("");
				}
			}
		}
	}
	/**
	 * Keeps list order; only items flagged both shown and focusable are returned.
	 */
	private List<FocusItem> getVisibleFocusableViews(){
		List<FocusItem> focusableOrder = new ArrayList<FocusItem>();
		
		for(int i = 0; i < order.size(); i++){
			if(order.get(i).isShowing && order.get(i).isFocusable){
				focusableOrder.add(order.get(i));
			}
		}
		
		return focusableOrder;
	}
	
	public void setFocusOrder(){
		List<FocusItem> focusableOrder = getVisibleFocusableViews();
		
		setVisibility();
		
		// Stops one short of the end because the last field has no successor; with zero or one
		// field the loop does not run.
		for(int i = 0; i < focusableOrder.size()-1; i++){
			// Each focusable item's view is cast to EditText, so only EditTexts may be flagged
			// focusable.
			EditText edit = (EditText)focusableOrder.get(i).view;
			edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			edit.setNextFocusDownId(focusableOrder.get(i+1).view.getId());
			// The keyboard's Next action follows the forward link.
			edit.setNextFocusForwardId(focusableOrder.get(i+1).view.getId());
		}
		
		// Guards against an empty list, where there is no last field.
		if(focusableOrder.size() != 0){
			EditText edit = (EditText)focusableOrder.get(focusableOrder.size()-1).view;
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// The visible button decides the action: add when btnAddProduct is shown,
						// save otherwise.
						if(btnAddProduct.getVisibility() == View.VISIBLE){
							btnAddProduct.performClick();
						} else {
							btnSaveProduct.performClick();
						}
						handled = true;
					}
					return handled;
				}
			});
		}
	}
	
}
