/*
 * Builds the grid cells for a set of grocery lists, reading captions and colors from state and
 * mirroring every add, rename, recolor, select and delete into modifyState. In lists mode,
 * position 0 is an "add list" cell and every other position maps to list index position minus one;
 * in widget mode, positions map straight to list indexes. A long press opens an edit dialog whose
 * remove button leads to a delete confirmation. Each change updates both states and then calls the
 * optional OnGroceryListsModified listener, and every change except selection also calls
 * notifyDataSetChanged. Both public state fields must be set before getView or any click handler
 * runs.
 */
package world.easysolution.myluggagechecklist.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import world.easysolution.myluggagechecklist.R;
import world.easysolution.myluggagechecklist.grocerylist.model.Category;
import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;

public class GroceryListsInfoPagerAdapter extends BaseAdapter {
	public Activity activity;
	public State state; // read from this object
	public State modifyState; // record changes to this object
	public static final int LISTS_MODE = 0;
	public static final int WIDGET_MODE = 1;
	/**
	 * Only LISTS_MODE adds the "add list" cell and allows the long-press dialog; WIDGET_MODE shows
	 * the lists alone.
	 */
	private int mode = LISTS_MODE; // by default, lists mode
	
	private OnGroceryListsModified onGroceryListsModified;
	public GroceryListsInfoPagerAdapter(Activity activity) {	
		this.activity = activity;
	}
	
	public GroceryListsInfoPagerAdapter(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}
	
	public void setOnGroceryListsModified(OnGroceryListsModified onGroceryListsModified) {
		this.onGroceryListsModified = onGroceryListsModified;
	}

	@Override
	public int getCount() {
		// With three lists, lists mode reports 4 cells and widget mode reports 3; with no state
		// yet, they report 1 and 0.
		if(mode == LISTS_MODE) // with "add new list" button
			return state == null ? 1: state.groceryLists.size() + 1;
		else // without "add new list" button
			return state == null ? 0: state.groceryLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Cells are built from the position alone, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder 
	{
		TextView listCaption;
		LinearLayout groceryList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// Position 3 in lists mode gives list index 2, because cell 0 holds the add button.
		int i = position;
		if(mode == LISTS_MODE)
			i--; // for the first element is add new list
		// A fresh view is inflated on every call and convertView is not used, so each cell gets
		// new listeners bound to its current index.
		view = activity.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
		holder = new ViewHolder();
		holder.listCaption = (TextView) view.findViewById(R.id.listCaption);
		holder.groceryList = (LinearLayout) view.findViewById(R.id.groceryList);
		
		ImageView btnAddGroceryList = (ImageView)view.findViewById(R.id.btnAddGroceryList);
		// The list area is made INVISIBLE rather than GONE, so the add cell keeps the same size as
		// the list cells.
		if(position == 0 && mode == LISTS_MODE) {
			btnAddGroceryList.setVisibility(View.VISIBLE);
			
			btnAddGroceryList.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					GroceryListInfo list = new GroceryListInfo();
					list.caption = generateNewNameList();
					list.listColor = generateNewColorList();
					// The same GroceryListInfo object goes into both states, so later field edits
					// on it show up in both.
					state.groceryLists.add(list);
					// The new list is appended at the end and becomes the current list.
					state.currentGroceryListIndex = state.groceryLists.size() - 1;					
					modifyState.groceryLists.add(list);
					modifyState.currentGroceryListIndex = modifyState.groceryLists.size() - 1;
					if(onGroceryListsModified != null)
						onGroceryListsModified.addList();
					notifyDataSetChanged();
				}
			});
			holder.groceryList.setVisibility(View.INVISIBLE);			
		} 
		// In lists mode, position 0 skips this block; in widget mode, every position is a list
		// cell.
		if(position != 0 || mode == WIDGET_MODE) {
			btnAddGroceryList.setVisibility(View.GONE);
			holder.groceryList.setVisibility(View.VISIBLE);
			final int listIndex = i;
			holder.listCaption.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					state.currentGroceryListIndex = listIndex;
					// The index in modifyState is looked up through searchRealIndex rather than
					// copied from state.
					modifyState.currentGroceryListIndex = modifyState.searchRealIndex(listIndex);
					if(onGroceryListsModified != null)
						onGroceryListsModified.chooseList(state.groceryLists.get(listIndex).getUID());
				}
			});		
			
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// In widget mode, a long press opens nothing.
					if(mode == LISTS_MODE)
						showListInfoDialog(activity, listIndex);				
					// Returning false leaves the long press unconsumed.
					return false;
				}
			};
			
			holder.listCaption.setOnLongClickListener(longClickListener);
			holder.groceryList.setOnLongClickListener(longClickListener);
			holder.groceryList.setBackgroundColor(state.groceryLists.get(i).listColor);
			holder.listCaption.setText(state.groceryLists.get(i).caption);
		}
		view.setTag(holder);
		return view;
	}
	
	/**
	 * The caption is the default list name followed by the day number and short month name in
	 * parentheses, using the default locale.
	 */
	public String generateNewNameList() {		
		DateFormat df = new SimpleDateFormat("d MMM");
		String date = df.format(Calendar.getInstance().getTime());		
		return activity.getString(R.string.default_list_name) + " (" + date + ")";
	}	
	
	public int generateNewColorList() {
		Random rand = new Random();
		// nextInt(5) + 1 gives 1 to 5, which selects one of the color resources list_color1 to
		// list_color5 by name.
		int colorNum = rand.nextInt(5) + 1;
		int id = activity.getResources().getIdentifier("list_color" + colorNum, "color", activity.getPackageName());
		return activity.getResources().getColor(id);
	}
	
	/**
	 * Sorts in place by name using String.compareTo, which is case-sensitive, so uppercase names
	 * sort before lowercase ones.
	 */
	public static void sortProducts(List<Product> products) {
		Collections.sort(products, new Comparator<Product>() {			
			@Override
			public int compare(Product lhs, Product rhs) {				
				return lhs.name.compareTo(rhs.name);
			}
		});
	}
	
	/**
	 * Sorts categories in place by their category string, with the same case-sensitive ordering.
	 */
	public static void sortCategories(List<Category> categories) {
		Collections.sort(categories, new Comparator<Category>() {			
			@Override
			public int compare(Category lhs, Category rhs) {		
				return lhs.category.compareTo(rhs.category);
			}
		});
	}
		
	/**
	 * The dialog opens only when the list exists and a list with the same UID is found in
	 * modifyState; otherwise the call does nothing.
	 */
	public void showListInfoDialog(final Context context, final int listIndex) {
		final GroceryListInfo info = state.groceryLists.get(listIndex);
		if(info != null) {
			final String caption = info.caption;
			final String UID = state.groceryLists.get(listIndex).getUID();
			final GroceryListInfo modifyStateInfo = modifyState.searchListByUID(UID);
			if(modifyStateInfo != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.default_list_name);
				
				View dialogView = View.inflate(activity, R.layout.dialog_list_info, null);				
				final EditText edListName = (EditText) dialogView.findViewById(R.id.edListName);
				final RadioButton rbColorList1 = (RadioButton) dialogView.findViewById(R.id.rbColorList1);
				final RadioButton rbColorList2 = (RadioButton) dialogView.findViewById(R.id.rbColorList2);
				final RadioButton rbColorList3 = (RadioButton) dialogView.findViewById(R.id.rbColorList3);
				final RadioButton rbColorList4 = (RadioButton) dialogView.findViewById(R.id.rbColorList4);
				final RadioButton rbColorList5 = (RadioButton) dialogView.findViewById(R.id.rbColorList5);
				
				int curColor = info.listColor;
				final int listColor1 = context.getResources().getColor(R.color.list_color1);
				final int listColor2 = context.getResources().getColor(R.color.list_color2);
				final int listColor3 = context.getResources().getColor(R.color.list_color3);
				final int listColor4 = context.getResources().getColor(R.color.list_color4);
				final int listColor5 = context.getResources().getColor(R.color.list_color5);
				// Checks the radio button whose color equals the list's color; if none match, no
				// button starts checked.
				if(curColor == listColor1)
					rbColorList1.setChecked(true);
				else if(curColor == listColor2)
					rbColorList2.setChecked(true);
				else if(curColor == listColor3)
					rbColorList3.setChecked(true);				
				else if(curColor == listColor4)
					rbColorList4.setChecked(true);
				else if(curColor == listColor5)
					rbColorList5.setChecked(true);
				
				edListName.setText(caption);
				builder.setView(dialogView);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// update with a new value
						info.caption = edListName.getText().toString();
						modifyStateInfo.caption = edListName.getText().toString();
						int color;
						// If no radio button is checked, the list keeps its existing color.
						color = info.listColor;
						if(rbColorList1.isChecked())
							color = listColor1;
						else if(rbColorList2.isChecked())
							color = listColor2;
						else if(rbColorList3.isChecked())
							color = listColor3;
						else if(rbColorList4.isChecked())
							color = listColor4;
						else if(rbColorList5.isChecked())
							color = listColor5;
											
						info.listColor = color;
						modifyStateInfo.listColor = color;		
						
						// Both the color and caption stamps are refreshed even if nothing changed,
						// and modifyState takes the same stamp values instead of making its own.
						info.updateTimeStampListColor();
						modifyStateInfo.setTimeStampListColor(info.getTimeStampListColor());
						info.updateTimeStampCaption();
						modifyStateInfo.setTimeStampCaption(info.getTimeStampCaption());
												
						if(onGroceryListsModified != null)
							onGroceryListsModified.renameList();
						notifyDataSetChanged();
						dialog.dismiss();			
					}
				});
				
				// A null listener means Cancel just closes the dialog and changes nothing.
				builder.setNegativeButton(R.string.cancel, null);			
				builder.setCancelable(true);
				
				builder.setNeutralButton(R.string.btn_remove_product, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removal goes through a second confirmation dialog, which receives the
						// same list index.
						showDeleteDialog(context, listIndex);
						dialog.dismiss();			
					}
				});	
				
				builder.create().show();
			}
			
		}
	}
	
	public void showDeleteDialog(final Context context, final int listIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);			
		String text = context.getString(R.string.confirm_delete_list) + "\n";			
		builder.setTitle(context.getString(R.string.dlg_confirm_delete_list_title));
		builder.setMessage(text);
		
		builder.setPositiveButton(R.string.btn_remove_product, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index was captured when the dialog opened; if the lists have shrunk since
				// then, nothing is removed and the grid is only refreshed.
				if(listIndex >= state.groceryLists.size()) {
					notifyDataSetChanged();
					dialog.dismiss();
					return;
				}
				// The UID is read before removing by index from state, because modifyState removes
				// by UID.
				String UID = state.groceryLists.get(listIndex).getUID();
				modifyState.removeListWithUID(UID);
				state.groceryLists.remove(listIndex);
				
				// The lists are never left empty: a new default list is created, added to both
				// states and made current.
				if(state.groceryLists.size() == 0) {
					GroceryListInfo list = new GroceryListInfo();
					list.caption = generateNewNameList();
					list.listColor = generateNewColorList();
					
					state.groceryLists.add(list);		
					state.currentGroceryListIndex = state.groceryLists.size() - 1;	
					
					modifyState.groceryLists.add(list);
					modifyState.currentGroceryListIndex = modifyState.groceryLists.size() - 1;
				} else {
					// Lists before the current one move up by one, and so does its index.
					if(listIndex < state.currentGroceryListIndex)
						state.currentGroceryListIndex--;
					// If deleting index 2 of three while index 2 is current, the current index is
					// not decremented and is now out of range, so it resets to 0 and modifyState
					// uses its first existing list.
					if(state.currentGroceryListIndex >= state.groceryLists.size()) {
						state.currentGroceryListIndex = 0;
						modifyState.currentGroceryListIndex = modifyState.searchFirstExistListIndex();
					}
				}	
				if(onGroceryListsModified != null)
					onGroceryListsModified.removeList();
				notifyDataSetChanged();
				dialog.dismiss();			
			}
		});	
		
		builder.setNegativeButton(R.string.cancel, null);			
		builder.setCancelable(true);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	/**
	 * The callbacks run after both states have been updated; chooseList passes the selected list's
	 * UID.
	 */
	public interface OnGroceryListsModified {
		public void addList();
		public void removeList();
		public void renameList();
		public void chooseList(String UID);
	}
}
