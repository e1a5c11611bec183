/*
 * Tests LocalBase, which saves and loads the whole State and merges two States. The round-trip
 * tests go through the app's preferences and a state file, and also through a file large enough to
 * span several blocks with Cyrillic names. Another test checks that nothing stored gives one fresh
 * list. The combineStates tests check how lists and products are matched by uid and resolved by
 * time stamps. The helpers set every stamp to 1000, so each merge case raises one side's stamp to
 * pick the winner, and assertSameState compares every list and product field in order.
 */
package world.easysolution.myluggagechecklist.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class LocalBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalBase localBase = new LocalBase();

    private static GroceryListInfo list(String uid, String caption, int color, String... productUids) {
        GroceryListInfo list = new GroceryListInfo();
        list.setUID(uid);
        list.caption = caption;
        list.listColor = color;
        // A stamp of 1000 is the baseline; the merge tests give one side a higher stamp to make
        // its value win.
        list.setTimeStampCaption(1000);
        list.setTimeStampListColor(1000);
        for (String productUid : productUids)
            list.products.add(product(productUid, productUid, 1000));
        return list;
    }

    private static Product product(String uid, String name, long timeStamp) {
        Product product = new Product(name, "Clothes", "", false, false, 1, "pcs", 0, true, true, "");
        product.uid = uid;
        product.timeStamp = timeStamp;
        return product;
    }

    private static State sampleState() {
        State state = new State();
        // The deleted "list-0" sits before the current "trip" list. Trip has an alarm, distinct
        // stamps, a product with every field set and a deleted product, so a round trip must keep
        // deleted entries and every compared field.
        GroceryListInfo trip = list("list-1", "Trip", 0xFF112233);
        trip.setAlarmId(-42);
        trip.alarmTime = 1700000000123L;
        trip.setTimeStampCaption(1111);
        trip.setTimeStampListColor(2222);
        Product socks = new Product("Socks", "Clothes", "socks.jpg", true, true, 2.5f, "pairs", 3.75f, true, true, "wool");
        socks.timeStamp = 1234567890123L;
        trip.products.add(socks);
        Product hat = new Product("Hat", "Clothes", "", false, false, 1, "pcs", 0, true, true, "");
        hat.deleted = true;
        trip.products.add(hat);
        state.groceryLists.add(list("list-0", "Old", 0xFF000000));
        state.groceryLists.get(0).deleted = true;
        state.groceryLists.add(trip);
        state.currentGroceryListIndex = 1;
        return state;
    }

    private static void assertSameState(State expected, State actual) {
        assertEquals(expected.currentGroceryListIndex, actual.currentGroceryListIndex);
        assertEquals(expected.groceryLists.size(), actual.groceryLists.size());
        for (int i = 0; i < expected.groceryLists.size(); i++) {
            GroceryListInfo e = expected.groceryLists.get(i), a = actual.groceryLists.get(i);
            assertEquals(e.caption, a.caption);
            assertEquals(e.listColor, a.listColor);
            assertEquals(e.getUID(), a.getUID());
            assertEquals(e.getAlarmId(), a.getAlarmId());
            assertEquals(e.alarmTime, a.alarmTime);
            assertEquals(e.deleted, a.deleted);
            assertEquals(e.getTimeStampCaption(), a.getTimeStampCaption());
            assertEquals(e.getTimeStampListColor(), a.getTimeStampListColor());
            assertEquals(e.products.size(), a.products.size());
            for (int j = 0; j < e.products.size(); j++) {
                Product ep = e.products.get(j), ap = a.products.get(j);
                // Putting one product's fields in a single list gives one assertion per product,
                // and the failure message shows both full rows.
                assertEquals(Arrays.asList(ep.name, ep.category, ep.url, ep.important, ep.strikedOut, ep.quantity,
                        ep.price, ep.unit, ep.comment, ep.uid, ep.timeStamp, ep.deleted),
                        Arrays.asList(ap.name, ap.category, ap.url, ap.important, ap.strikedOut, ap.quantity,
                        ap.price, ap.unit, ap.comment, ap.uid, ap.timeStamp, ap.deleted));
            }
        }
    }

    @Test
    public void saveThenLoadRoundTripsThroughPrefsAndTheStateFile() {
        State state = sampleState();
        // One save feeds both loads below: the preference-backed load and a load from the file
        // named after the state uid in the app's files folder.
        localBase.save(context, state);

        assertSameState(state, localBase.load(context));
        String file = context.getFilesDir() + "/" + new Settings(context).getStateUID() + ".txt";
        assertSameState(state, localBase.load(context, file));
    }

    @Test
    public void fileRoundTripsAStateLargerThanOneBlockWithCyrillicNames() {
        // The one-byte shift of the caption puts a two-byte letter across a 1024-byte block border
        // in one of the two runs.
        for (String caption : new String[] {"Поездка", "Поездка!"}) {
            State state = sampleState();
            state.groceryLists.get(1).caption = caption;
            for (int i = 0; i < 20; i++)
                state.groceryLists.get(1).products.add(product("uid-" + i, "Носки".repeat(20) + i, 1000 + i));
            File file = new File(tmp.getRoot(), "state.txt");
            localBase.save(context, state, file.getPath());
            assertTrue(file.length() > 3 * 1024);

            assertSameState(state, localBase.load(context, file.getPath()));
        }
    }

    @Test
    public void missingFileOrEmptyPrefsGiveOneNewList() {
        // The file path doesn't exist, and the fresh test application has nothing saved in its
        // preferences; both loads must give the same default.
        for (State state : new State[] {localBase.load(context, tmp.getRoot() + "/missing.txt"), localBase.load(context)}) {
            assertEquals(1, state.groceryLists.size());
            assertEquals(0, state.currentGroceryListIndex);
            GroceryListInfo list = state.groceryLists.get(0);
            // Only the start of the default caption is fixed; the rest isn't checked.
            assertTrue(list.caption.startsWith("My list ("));
            assertFalse(list.getUID().isEmpty());
            assertFalse(list.deleted);
            assertTrue(list.products.isEmpty());
        }
    }

    private static List<String> names(GroceryListInfo list) {
        List<String> names = new ArrayList<>();
        for (Product product : list.products)
            names.add(product.name);
        return names;
    }

    @Test
    public void combineStatesTakesNewerChangesAndKeepsOneSidedListsAndProducts() {
        State curr = new State();
        GroceryListInfo currTrip = list("trip", "Old caption", 1, "only-curr");
        currTrip.setTimeStampListColor(3000);
        currTrip.setAlarmId(7);
        currTrip.alarmTime = 9000;
        // Curr's trip ends up with products p1 (stamp 100), p2 (stamp 500) and only-curr. Its
        // color stamp is 3000 against the update's 1000, and its caption stamp stays at 1000
        // against the update's 2000.
        currTrip.products.add(0, product("p1", "Socks", 100));
        currTrip.products.add(1, product("p2", "Hat", 500));
        curr.groceryLists.add(currTrip);
        curr.groceryLists.add(list("curr-only", "Home", 3));
        GroceryListInfo currDeleted = list("gone", "Gone", 4);
        currDeleted.deleted = true;
        curr.groceryLists.add(currDeleted);

        State update = new State();
        GroceryListInfo updateTrip = list("trip", "New caption", 2, "only-update");
        updateTrip.setTimeStampCaption(2000);
        updateTrip.products.add(product("p2", "Cap", 400));
        updateTrip.products.add(product("p1", "Wool socks", 200));
        update.groceryLists.add(updateTrip);
        update.groceryLists.add(list("update-only", "Work", 5));
        GroceryListInfo updateDeletedOnly = list("deleted-elsewhere", "X", 6);
        updateDeletedOnly.deleted = true;
        update.groceryLists.add(updateDeletedOnly);

        // Each field and product is taken from whichever side has the newer stamp: the caption
        // from the update (2000 > 1000), the color from curr (3000 > 1000). For products, p1 comes
        // from the update (200 > 100) and p2 from curr (500 > 400). Curr's order is kept and the
        // update's extra product goes last.
        State merged = localBase.combineStates(curr, update);

        // There are four lists because a list deleted only in the update is never added. Curr's
        // own deleted list stays in place with its flag, and the update's new list goes at the
        // end.
        assertEquals(4, merged.groceryLists.size());
        GroceryListInfo trip = merged.groceryLists.get(0);
        assertEquals("trip", trip.getUID());
        assertEquals("New caption", trip.caption);
        assertEquals(1, trip.listColor);
        assertEquals(Arrays.asList("Wool socks", "Hat", "only-curr", "only-update"), names(trip));
        // The alarm is this device's own.
        assertEquals(7, trip.getAlarmId());
        assertEquals(9000, trip.alarmTime);
        assertSame(curr.groceryLists.get(1), merged.groceryLists.get(1));
        assertTrue(merged.groceryLists.get(2).deleted);
        assertEquals("update-only", merged.groceryLists.get(3).getUID());
        assertEquals(0, merged.currentGroceryListIndex);

        // With no update, the same State object comes back, not a copy.
        assertSame(curr, localBase.combineStates(curr, null));
    }

    @Test
    public void combineStatesDropsListsDeletedInTheUpdateAndFixesTheIndex() {
        State curr = new State();
        curr.groceryLists.add(list("a", "A", 1));
        curr.groceryLists.get(0).deleted = true;
        curr.groceryLists.add(list("b", "B", 1));
        curr.groceryLists.add(list("c", "C", 1));
        curr.currentGroceryListIndex = 2;
        State update = new State();
        update.groceryLists.add(list("c", "C", 1));
        update.groceryLists.get(0).deleted = true;

        // "c" is deleted in the update, so it is dropped, while "a", deleted only in curr, stays.
        // The current index 2 no longer exists and becomes 1, the last position left.
        State merged = localBase.combineStates(curr, update);

        assertEquals(2, merged.groceryLists.size());
        assertNotEquals("c", merged.groceryLists.get(1).getUID());
        assertEquals(1, merged.currentGroceryListIndex);
    }
}
