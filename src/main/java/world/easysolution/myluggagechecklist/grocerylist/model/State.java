/*
 * Holds all grocery lists and the index of the current one; deleted lists stay in the list with
 * their flag set.
 */
package world.easysolution.myluggagechecklist.grocerylist.model;

import java.util.ArrayList;
import java.util.List;

public class State
{
    public List<GroceryListInfo> groceryLists;
    public int currentGroceryListIndex;

    public State()
    {
        groceryLists = new ArrayList<GroceryListInfo>();
        currentGroceryListIndex = 0;
    }

    /**
     * Builds a state over the same list objects minus the deleted ones and remaps the current
     * index; e.g. [A, B deleted, C] with index 2 gives [A, C] with index 1. If the current list is
     * deleted, the index stays 0.
     */
    public State createStateWithExistLists()
    {
        State state = new State();
        for (int i = 0; i < groceryLists.size(); i++)
        {
            if (groceryLists.get(i).deleted)
                continue;

            state.groceryLists.add(groceryLists.get(i));
            if (i == currentGroceryListIndex)
                state.currentGroceryListIndex = state.groceryLists.size() - 1;
        }

        return state;
    }

    public void removeListWithUID(String UID)
    {
        for (int i = 0; i < groceryLists.size(); i++)
        {
            if (UID.equals(groceryLists.get(i).getUID()))
            {
                groceryLists.get(i).deleted = true;
                break;
            }
        }
    }
    
    public GroceryListInfo searchListByUID(String UID)
    {
        for (int i = 0; i < groceryLists.size(); i++)
        {
            if (groceryLists.get(i).getUID().equals(UID))
                return groceryLists.get(i);
        }

        return null;
    }

    public int searchFirstExistListIndex()
    {
        for (int i = 0; i < groceryLists.size(); i++)
        {
            if (groceryLists.get(i).deleted)
                continue;

            return i;
        }

        return 0;
    }

    /**
     * Maps a position among non-deleted lists to the raw index; e.g. with [A, B deleted, C], index
     * 1 returns 2. Out-of-range input returns 0.
     */
    public int searchRealIndex(int index)
    {
        int currentIdx = index;

        for (int i = 0; i < groceryLists.size(); i++)
        {
            if (groceryLists.get(i).deleted)
                continue;

            currentIdx--;

            if (currentIdx < 0)
                return i;
        }

        return 0;
    }
}
