/*
 * Tests of the checklist screen, driven through its fields, buttons and rows with ListRows, that
 * check both the rendered rows and the products reloaded from LocalBase. saved reads the current
 * list's products from storage, and saved(name) returns the first product with that name or fails.
 * The tests cover vocabulary autofill, striking items out and back, editing and removing through a
 * long click, collapsing categories, and opening a list by uid.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static world.easysolution.myluggagechecklist.ListRows.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import world.easysolution.myluggagechecklist.grocerylist.model.GroceryListInfo;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;

/** The checklist screen, driven through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {

	private MainActivity main;
	private View screen;
	private ListView list;

	/**
	 * Tests that need no extras pass a null intent.
	 */
	private void start(Intent intent) {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		screen = main.getWindow().getDecorView();
		list = (ListView) main.findViewById(R.id.lvShoppingList);
		idle();
	}

	private void add(String name) {
		type(screen, R.id.edProductName, name);
		press(screen, R.id.btnAddProduct);
	}

	private static List<Product> saved() {
		State state = new LocalBase().load(RuntimeEnvironment.getApplication());
		return state.groceryLists.get(state.currentGroceryListIndex).products;
	}

	private static Product saved(String name) {
		for (Product product : saved())
			if (product.name.equals(name))
				return product;
		throw new AssertionError("not saved: " + name);
	}

	@Test
	public void typingAVocabularyNameFillsCategoryAndUnitAndAddShowsAndSavesIt() {
		start(null);
		type(screen, R.id.edProductName, "Socks");
		assertEquals("Clothes", text(screen, R.id.edCategoryName));
		// Socks is in the vocabulary, so typing it fills the category Clothes and the unit pairs.
		assertEquals("pairs", text(screen, R.id.edProductUnit));
		type(screen, R.id.edProductQuantity, "3");
		type(screen, R.id.edProductPrice, "2");
		press(screen, R.id.btnAddProduct);
		add("Umbrella");

		assertEquals(List.of("# Clothes", "Socks", "# Other", "Umbrella"), rows(list));
		assertEquals("3 pairs", text(row(list, "Socks"), R.id.tvLine1));
		// The second line is quantity times price: 3 × 2 = 6.
		assertEquals("$ 6", text(row(list, "Socks"), R.id.tvLine2));
		// An unknown name gets the category Other, the unit pcs and a quantity of 1.
		assertEquals("1 pcs", text(row(list, "Umbrella"), R.id.tvQuantityPrice));
		// The extra-info panel is hidden again after adding.
		assertEquals(View.GONE, main.findViewById(R.id.llProductExtraInfo).getVisibility());
		Product socks = saved("Socks");
		assertEquals("Clothes", socks.category);
		assertEquals("pairs", socks.unit);
		assertEquals(3f, socks.quantity, 0f);
		assertEquals(2f, socks.price, 0f);
		assertEquals("Other", saved("Umbrella").category);
		assertEquals("pcs", saved("Umbrella").unit);
	}

	@Test
	public void clickStrikesAnItemOutBelowTheSeparatorAndBack() {
		start(null);
		add("Socks");
		add("Passport");

		click(list, "Socks");
		// Striking Socks leaves Clothes with no unstruck item, so its header goes and Socks moves
		// below the separator.
		assertEquals(List.of("# Documents", "Passport", "---", "Socks (struck)"), rows(list));
		assertTrue(saved("Socks").strikedOut);

		click(list, "Socks (struck)");
		assertEquals(List.of("# Clothes", "Socks", "# Documents", "Passport"), rows(list));
		assertFalse(saved("Socks").strikedOut);
	}

	@Test
	public void longClickOpensAnItemToSaveInPlaceOrRemove() {
		start(null);
		add("Socks");
		add("Passport");
		click(list, "Passport");
		String uid = saved("Passport").uid;

		longClick(list, "Passport (struck)");
		assertEquals(View.VISIBLE, main.findViewById(R.id.llRemoveEdit).getVisibility());
		assertEquals("Passport", text(screen, R.id.edProductName));
		type(screen, R.id.edProductQuantity, "2");
		type(screen, R.id.edProductComment, "valid");
		press(screen, R.id.btnSaveProduct);

		assertEquals("Passport", saved().get(1).name);
		assertEquals(uid, saved().get(1).uid);
		assertEquals(2f, saved().get(1).quantity, 0f);
		assertEquals("valid", saved().get(1).comment);
		// Saving in place keeps the uid, the position and the struck state, and changes only the
		// edited fields.
		assertTrue(saved().get(1).strikedOut);
		assertEquals(List.of("# Clothes", "Socks", "---", "Passport (struck)"), rows(list));

		longClick(list, "Socks");
		press(screen, R.id.btnRemoveProduct);
		// Removal only flags the product deleted: it stays in storage but leaves the list, along
		// with its now-empty header.
		assertTrue(saved("Socks").deleted);
		assertEquals(List.of("---", "Passport (struck)"), rows(list));
	}

	@Test
	public void clickOnAHeaderCollapsesItsCategoryAndBack() {
		start(null);
		add("Socks");
		add("Trousers");
		add("Passport");

		click(list, "# Clothes");
		// A header click hides its category's items but keeps the header itself.
		assertEquals(List.of("# Clothes", "# Documents", "Passport"), rows(list));
		click(list, "# Clothes");
		assertEquals(List.of("# Clothes", "Socks", "Trousers", "# Documents", "Passport"), rows(list));
	}

	@Test
	public void aUidExtraOpensThatList() {
		State state = new State();
		for (String caption : new String[] {"Beach", "Ski"}) {
			// Inside this loop list is a local GroceryListInfo, not the ListView field.
			GroceryListInfo list = new GroceryListInfo();
			list.caption = caption;
			list.products.add(new Product(caption + " item", "Other", "", false, false, 1, "pcs", 0, true, true, ""));
			state.groceryLists.add(list);
		}
		new LocalBase().save(RuntimeEnvironment.getApplication(), state);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The second list's uid makes it the one shown when the activity is created.
		start(intent.putExtra("uid", state.groceryLists.get(1).getUID()));
		assertEquals(List.of("# Other", "Ski item"), rows(list));
	}
}
