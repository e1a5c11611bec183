/*
 * Row type shared by headers, products and separators, each giving a view type and view.
 */
package world.easysolution.myluggagechecklist.grocerylist;

import android.view.LayoutInflater;
import android.view.View;

public interface IGroceryListItem
{
    int getViewType();
    View getView(LayoutInflater inflater, View convertView);
}
