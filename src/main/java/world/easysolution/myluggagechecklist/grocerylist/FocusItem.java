/*
 * Pairs a view with two flags: whether FocusOrder shows it, and whether it joins the keyboard
 * focus chain.
 */
package world.easysolution.myluggagechecklist.grocerylist;

import android.view.View;

public class FocusItem {
	public boolean isShowing = false;
	public boolean isFocusable = false;
	public View view;
	
	public FocusItem(View view, boolean isShowing, boolean isFocusable){
		this.view = view;
		this.isShowing = isShowing;
		this.isFocusable = isFocusable;
	}
}
