/*
 * Tests how State treats lists flagged deleted: copying without them, turning a position among the
 * remaining lists into a stored position, finding the first list that isn't deleted, flagging a
 * list by uid and looking one up by uid. The state() helper builds the lists from short uid
 * strings.
 */
package world.easysolution.myluggagechecklist.grocerylist.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StateTest {

    /** A state with lists of these uids; a uid starting with "-" is a deleted list. */
    private static State state(int current, String... uids) {
        State state = new State();
        for (String uid : uids) {
            GroceryListInfo list = new GroceryListInfo();
            // Every "-" is dropped from the uid; a leading one only sets the deleted flag.
            list.setUID(uid.replace("-", ""));
            list.deleted = uid.startsWith("-");
            state.groceryLists.add(list);
        }
        state.currentGroceryListIndex = current;
        return state;
    }

    @Test
    public void createStateWithExistListsDropsDeletedAndRemapsTheIndex() {
        State state = state(2, "a", "-b", "c");
        State exist = state.createStateWithExistLists();
        assertEquals(Arrays.asList(state.groceryLists.get(0), state.groceryLists.get(2)), exist.groceryLists);
        // The current index 2 pointed at "c"; once "-b" is dropped, "c" sits at position 1.
        assertEquals(1, exist.currentGroceryListIndex);

        // Index 3 points at "d", which is position 1 among "b" and "d"; index 1 points at the
        // deleted "b" and becomes 0.
        assertEquals(1, state(3, "-a", "b", "-c", "d").createStateWithExistLists().currentGroceryListIndex);
        assertEquals(0, state(1, "a", "-b", "c").createStateWithExistLists().currentGroceryListIndex);
    }

    @Test
    public void searchRealIndexAndFirstExistListIndexSkipDeletedLists() {
        State state = state(0, "-a", "b", "-c", "-d", "e");
        // searchRealIndex(n) gives the stored position of the n-th list that isn't deleted: 0
        // gives "b" at 1, 1 gives "e" at 4, and 2, past the last one, gives 0. With every list
        // deleted, searchFirstExistListIndex also gives 0.
        assertEquals(1, state.searchRealIndex(0));
        assertEquals(4, state.searchRealIndex(1));
        assertEquals(0, state.searchRealIndex(2));
        assertEquals(1, state.searchFirstExistListIndex());
        assertEquals(0, state(0, "-a", "-b").searchFirstExistListIndex());
    }

    @Test
    public void removeListWithUIDFlagsItAndSearchListByUIDFindsIt() {
        State state = state(0, "a", "b", "c");
        // Removing by uid only sets the flag; the list keeps all three entries and their order.
        state.removeListWithUID("b");
        assertEquals(3, state.groceryLists.size());
        assertFalse(state.groceryLists.get(0).deleted);
        assertTrue(state.groceryLists.get(1).deleted);
        assertFalse(state.groceryLists.get(2).deleted);

        assertSame(state.groceryLists.get(2), state.searchListByUID("c"));
        assertNull(state.searchListByUID("z"));
    }
}
