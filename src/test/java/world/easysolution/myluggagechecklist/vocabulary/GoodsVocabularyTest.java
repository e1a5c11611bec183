/*
 * Tests GoodsVocabulary's user goods next to its built-in ones. It covers saving the user list and
 * reading it back through a second instance, name search that tries user goods before built-in
 * ones, and the sorted hint list that merges both. Each check of a saved list builds a fresh
 * vocabulary from the same Robolectric application context, so only what saveUserGoods stored can
 * reach it.
 */
package world.easysolution.myluggagechecklist.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.ProductInfo;

@RunWith(RobolectricTestRunner.class)
public class GoodsVocabularyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a product whose picture name is the lowercased name plus ".jpg", so a hint can be
     * traced back to it by URL; the other arguments are fixed.
     */
    private static Product good(String name, String category, String comment) {
        return new Product(name, category, name.toLowerCase() + ".jpg", false, false, 1, "pcs", 0, true, true, comment);
    }

    /**
     * Collects the fields that must survive a save, so a reload can be checked with plain list
     * equality.
     */
    private static List<Object> fields(Product p) {
        return Arrays.asList(p.name, p.category, p.unit, p.url, p.quantity, p.price, p.quantityDefined,
                p.priceDefined, p.important, p.comment, p.deleted);
    }

    @Test
    public void saveUserGoodsThenANewVocabularyLoadsThemBack() {
        GoodsVocabulary vocabulary = new GoodsVocabulary(context);
        // The round trip below proves something only if nothing is stored before it.
        assertTrue(vocabulary.userGoodsList.isEmpty());
        Product passport = new Product("Passport copy", "Documents", "", true, false, 2.5f, "pack", 3.75f, false, true,
                "in the bag");
        Product deleted = good("Old boots", "Clothes", "x");
        deleted.deleted = true;
        vocabulary.userGoodsList.addAll(Arrays.asList(passport, good("Scarf", "Clothes", ""),
                good("Gloves", "Clothes", "wool"), good("Hat", "Clothes", ""), deleted));
        // Gloves (index 2) gets a price while priceDefined is off; the later comparison shows both
        // values come back as they were set.
        vocabulary.userGoodsList.get(2).priceDefined = false;
        vocabulary.userGoodsList.get(2).price = 12.5f;
        vocabulary.saveUserGoods();

        List<Product> loaded = new GoodsVocabulary(context).userGoodsList;

        // Categories come back sorted, products in their order within each; the deleted one is gone.
        List<Product> expected = new ArrayList<>(vocabulary.userGoodsList.subList(1, 4));
        // Expected order: Scarf, Gloves and Hat under Clothes, then Passport copy under Documents;
        // Old boots is missing because it is marked deleted.
        expected.add(passport);
        assertEquals(expected.size(), loaded.size());
        for (int i = 0; i < expected.size(); i++)
            assertEquals(fields(expected.get(i)), fields(loaded.get(i)));
    }

    @Test
    public void aLineBreakInACommentKeepsTheFollowingGoods() {
        GoodsVocabulary vocabulary = new GoodsVocabulary(context);
        vocabulary.userGoodsList.addAll(Arrays.asList(good("Gloves", "Clothes", "wool\nred"), good("Hat", "Clothes", "")));
        vocabulary.saveUserGoods();

        List<Product> loaded = new GoodsVocabulary(context).userGoodsList;
        assertEquals(2, loaded.size());
        // The newline is read back as a space, and the Hat after it still loads as a whole
        // product.
        assertEquals("wool red", loaded.get(0).comment);
        assertEquals(fields(vocabulary.userGoodsList.get(1)), fields(loaded.get(1)));
    }

    @Test
    public void searchByNameChecksUserGoodsFirstIgnoringCaseAndBuiltInOnesExactly() {
        GoodsVocabulary vocabulary = new GoodsVocabulary(context);
        Product socks = good("Socks", "Clothes", "");
        vocabulary.userGoodsList.add(socks);

        ProductInfo user = vocabulary.searchByName("sOCKS");
        // assertSame shows the user's own Product object is returned, matched although the case of
        // the query differs.
        assertSame(socks, user.product);
        assertEquals(ProductInfo.SOURCE_USER_VOCABULARY, user.source);

        ProductInfo builtIn = vocabulary.searchByName("Passport");
        assertEquals("Documents", builtIn.product.category);
        assertEquals(ProductInfo.SOURCE_APP_VOCABULARY, builtIn.source);
        // Built-in names match only with exact case: "Passport" is found but "passport" is not.
        assertNull(vocabulary.searchByName("passport"));
        assertNull(vocabulary.searchByName("Umbrella"));
    }

    @Test
    public void groceryHintsAreSortedAndAUserGoodHidesTheBuiltInOneOfTheSameName() {
        GoodsVocabulary vocabulary = new GoodsVocabulary(context);
        // Counts the built-in hints first, so the expected length below is relative to them.
        int builtIn = vocabulary.getGroceryHints().length;
        vocabulary.userGoodsList.add(good("Socks", "Clothes", ""));
        vocabulary.userGoodsList.add(good("Ear plugs", "Toiletries", ""));

        Hint[] hints = vocabulary.getGroceryHints();

        // Two user goods add a single hint: Socks takes the place of the built-in hint of that
        // name and Ear plugs adds one.
        assertEquals(builtIn + 1, hints.length);
        // Strictly increasing titles also rule out any duplicate title.
        for (int i = 1; i < hints.length; i++)
            assertTrue(hints[i - 1].getTitle().compareTo(hints[i].getTitle()) < 0);
        String socksUrl = null;
        for (Hint hint : hints)
            if (hint.getTitle().equals("Socks"))
                socksUrl = hint.getUrl();
        // The Socks hint carries the user product's picture name, so the remaining entry is the
        // user's.
        assertEquals("socks.jpg", socksUrl);
    }
}
