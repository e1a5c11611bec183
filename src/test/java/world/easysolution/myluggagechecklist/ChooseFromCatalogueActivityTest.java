/*
 * Tests the catalogue picker by clicking its rows through ListRows and reading back what it stored
 * through LocalBase. open builds a resumed activity and drains the main looper so the list is
 * filled. picks loads the stored catalogue choice, whose first list must carry the caption
 * catalogue, and returns its product names.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static world.easysolution.myluggagechecklist.ListRows.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.State;
import world.easysolution.myluggagechecklist.io.LocalBase;

/** The catalogue: clicked vocabulary rows are the picks that Add saves; Cancel saves none. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp") // tall enough to lay out every row
public class ChooseFromCatalogueActivityTest {

	private static Activity open() {
		Activity activity = Robolectric.buildActivity(ChooseFromCatalogueActivity.class).setup().get();
		idle();
		return activity;
	}

	private static List<String> picks() {
		State state = new LocalBase().loadCatalogueChoosedItems(RuntimeEnvironment.getApplication());
		assertEquals("catalogue", state.groceryLists.get(0).caption);
		List<String> names = new ArrayList<String>();
		for (Product product : state.groceryLists.get(0).products)
			names.add(product.name);
		return names;
	}

	@Test
	public void addSavesTheClickedRowsAndCancelSavesNone() {
		Activity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.lvShoppingList);
		View screen = activity.getWindow().getDecorView();
		assertEquals(List.of("# Clothes", "T-shirts", "Socks", "Trousers", "Jacket", "Pyjamas"), rows(list).subList(0, 6));
		click(list, "Socks");
		click(list, "Passport");
		click(list, "Tickets");
		// A second click on Tickets unpicks it, so it is absent from the stored picks.
		click(list, "Tickets");
		// Picked rows keep their place.
		assertEquals("Socks", rows(list).get(2));
		press(screen, R.id.btnAdd);
		assertTrue(activity.isFinishing());
		assertEquals(List.of("Socks", "Passport"), picks());

		activity = open();
		list = (ListView) activity.findViewById(R.id.lvShoppingList);
		click(list, "Jacket");
		press(activity.getWindow().getDecorView(), R.id.btnCancel);
		assertTrue(activity.isFinishing());
		// After this open ends in Cancel the stored choice reads back empty, so the first pass's
		// picks are not kept.
		assertEquals(List.of(), picks());
	}
}
