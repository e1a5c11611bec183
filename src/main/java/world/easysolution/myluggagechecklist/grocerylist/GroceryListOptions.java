/*
 * Display flags passed to getItems and each row: by default strike-out styling is on and
 * checkboxes, collapsing and keeping struck items in place are off.
 */
package world.easysolution.myluggagechecklist.grocerylist;

public class GroceryListOptions
{
    public boolean showCheckBox;
    public boolean showStrikeOut;
    public boolean strikedItemsNotMove;
    public boolean enableCollapse;

    public GroceryListOptions()
    {
        showCheckBox = false;
        showStrikeOut = true;
        strikedItemsNotMove = false;
        enableCollapse = false;
    }
}
