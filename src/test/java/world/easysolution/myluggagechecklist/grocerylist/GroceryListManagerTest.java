/*
 * Tests how the list manager turns the current list's products into display rows and computes
 * totals, strike counts and removals. setUp puts a state holding one list of seven products
 * directly on the manager, and rows() flattens getItems into short strings so whole row orders can
 * be compared. The usual order is a header per category with its unstruck products, then a
 * separator and the struck products, with deleted products left out. Values written through
 * Settings change that output, as do the flags on the options object passed to getItems.
 */
package world.easysolution.myluggagechecklist.grocerylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class GroceryListManagerTest {

    private GroceryListManager manager;
    private List<Product> list;
    private GroceryListOptions options;

    @Before
    public void setUp() {
        manager = new GroceryListManager(RuntimeEnvironment.getApplication());
        // The state is assigned straight to the manager's field, so every test works on this
        // in-memory list and its stored positions.
        manager.state = new State();
        manager.state.groceryLists.add(new GroceryListInfo());
        list = manager.state.groceryLists.get(0).products;
        // Stored positions 0 to 6 are Ticket, Socks, Passport (struck), Adapter, Jacket, Shampoo
        // (deleted below) and Charger (struck); the tests index the list by these positions.
        list.add(product("Ticket", "Documents", 1, 5, false));
        list.add(product("Socks", "Clothes", 2, 3, false));
        list.add(product("Passport", "Documents", 1, 10, true));
        list.add(product("Adapter", "Electronics", 1, 20, false));
        list.add(product("Jacket", "Clothes", 1, 50, false));
        list.add(product("Shampoo", "Toiletries", 3, 1.5f, false));
        list.get(5).deleted = true;
        list.add(product("Charger", "Electronics", 2, 4, true));
        options = new GroceryListOptions();
    }

    /** The product's uid is its name, so rows can be told apart. */
    private static Product product(String name, String category, float quantity, float price, boolean struck) {
        // Only name, category, strike, quantity and price vary between rows; the url and comment
        // are empty and the unit is "pcs".
        Product product = new Product(name, category, "", false, struck, quantity, "pcs", price, true, true, "");
        product.uid = name;
        return product;
    }

    /** "# category" for a header, "---" for the separator, the name (with "*" when struck) for a product. */
    private List<String> rows(boolean sort) {
        List<String> rows = new ArrayList<>();
        // Headers, the separator and products come back as one list of IGroceryListItem and are
        // told apart only by their class.
        for (IGroceryListItem item : manager.getItems(sort, options)) {
            if (item instanceof GroceryListHeader)
                rows.add("# " + ((GroceryListHeader) item).getName());
            else if (item instanceof GroceryListSeparator)
                rows.add("---");
            else
                rows.add(((GroceryListItem) item).getUID() + (((GroceryListItem) item).isChecked() ? "*" : ""));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Product product : list)
            names.add(product.name);
        return names;
    }

    @Test
    public void categoriesInFirstSeenOrStoredOrderStruckAfterSeparatorDeletedHiddenWithTotals() {
        // Unsorted, categories follow the first unstruck product seen (Ticket, Socks, Adapter) and
        // struck rows keep stored order; sorted, categories, names and struck rows are each
        // alphabetical.
        assertEquals(Arrays.asList("# Documents", "Ticket", "# Clothes", "Socks", "Jacket", "# Electronics", "Adapter",
                "---", "Passport*", "Charger*"), rows(false));
        assertEquals(Arrays.asList("# Clothes", "Jacket", "Socks", "# Documents", "Ticket", "# Electronics", "Adapter",
                "---", "Charger*", "Passport*"), rows(true));
        // Sorting works on copies: positions still index the stored list.
        assertEquals(Arrays.asList("Ticket", "Socks", "Passport", "Adapter", "Jacket", "Shampoo", "Charger"), names());

        // The list price is quantity times price over every product that isn't deleted, struck or
        // not: 5 + 6 + 10 + 20 + 50 + 8 = 99, without Shampoo's 4.5. The cart price counts only
        // the struck ones: Passport 10 + Charger 8 = 18.
        assertEquals(5 + 2 * 3 + 10 + 20 + 50 + 2 * 4, manager.getListPrice(), 1e-6);
        assertEquals(10 + 2 * 4, manager.getCartPrice(), 1e-6);
        assertEquals(2, manager.getStrikedOutCount());

        // With this flag struck products stay under their category in stored order and no
        // separator row appears.
        options.strikedItemsNotMove = true;
        assertEquals(Arrays.asList("# Documents", "Ticket", "Passport*", "# Clothes", "Socks", "Jacket", "# Electronics",
                "Adapter", "Charger*"), rows(false));
    }

    @Test
    public void collapsedCategoryKeepsOnlyItsHeaderWhenCollapseIsEnabled() {
        // The collapsed flag is stored in settings but changes nothing until the options enable
        // collapsing.
        new Settings(RuntimeEnvironment.getApplication()).setCategoryCollapsed("Clothes", true);
        assertTrue(rows(false).contains("Socks"));

        options.enableCollapse = true;
        assertEquals(Arrays.asList("# Documents", "Ticket", "# Clothes", "# Electronics", "Adapter",
                "---", "Passport*", "Charger*"), rows(false));
        // Collapsing only hides rows: the Clothes products still count toward the 99.
        assertEquals(99, manager.getListPrice(), 1e-6);
    }

    @Test
    public void withoutCategoriesRowsHaveNoHeaders() {
        // Without categories there are no headers, but unstruck and struck products are still
        // split by the separator.
        new Settings(RuntimeEnvironment.getApplication()).setUseCategory(false);

        assertEquals(Arrays.asList("Ticket", "Socks", "Adapter", "Jacket", "---", "Passport*", "Charger*"), rows(false));
        assertEquals(Arrays.asList("Adapter", "Jacket", "Socks", "Ticket", "---", "Charger*", "Passport*"), rows(true));
        assertEquals(99, manager.getListPrice(), 1e-6);
        assertEquals(18, manager.getCartPrice(), 1e-6);

        options.strikedItemsNotMove = true;
        assertEquals(Arrays.asList("Ticket", "Socks", "Passport*", "Adapter", "Jacket", "Charger*"), rows(false));
    }

    @Test
    public void strikeOutByUidTogglesOnlyThatProduct() {
        // The stamp is zeroed first so the later check shows that striking writes a fresh time
        // stamp.
        list.get(1).timeStamp = 0;
        // The return value is the product's new strike state, so a second call on the same uid
        // gives false.
        assertTrue(manager.strikeOutProduct("Socks"));
        assertTrue(list.get(1).strikedOut);
        assertTrue(list.get(1).timeStamp > 0);
        assertFalse(manager.strikeOutProduct("Socks"));
        assertFalse(list.get(1).strikedOut);

        assertFalse(manager.strikeOutProduct("no such uid"));
        // The count is read after a fresh getItems call, as in the first test, and is back to the
        // two products struck in setUp.
        rows(false);
        assertEquals(2, manager.getStrikedOutCount());
    }

    @Test
    public void removeMarksTheStoredPositionDeletedAndIgnoresOnePastTheEnd() {
        // Position 6 is Charger in the stored list; it stays in the list, flagged deleted, and
        // vanishes from the rows.
        manager.remove(6);
        assertTrue(list.get(6).deleted);
        assertEquals(Arrays.asList("# Documents", "Ticket", "# Clothes", "Socks", "Jacket", "# Electronics", "Adapter",
                "---", "Passport*"), rows(false));

        // Index 7 is one past the end: the size stays 7 and only Shampoo and Charger are deleted.
        manager.remove(7);
        assertEquals(7, list.size());
        assertEquals(2, deletedCount());
    }

    @Test
    public void restoreAndRemoveAllStrikedItems() {
        manager.restoreAllStrikedItems();
        assertEquals(Arrays.asList("# Documents", "Ticket", "Passport", "# Clothes", "Socks", "Jacket", "# Electronics",
                "Adapter", "Charger"), rows(false));

        list.get(0).strikedOut = true;
        list.get(4).strikedOut = true;
        // Ticket and Jacket are struck here, so with Shampoo three products end up deleted and
        // nothing is left in the cart. With Ticket gone, Socks is the first product left, so
        // Clothes now leads the rows.
        manager.removeAllStrikedItems();
        assertTrue(list.get(0).deleted && list.get(4).deleted);
        assertEquals(3, deletedCount());
        assertEquals(Arrays.asList("# Clothes", "Socks", "# Documents", "Passport", "# Electronics", "Adapter",
                "Charger"), rows(false));
        assertEquals(0, manager.getCartPrice(), 0);
    }

    private int deletedCount() {
        int count = 0;
        for (Product product : list)
            if (product.deleted)
                count++;
        return count;
    }
}
