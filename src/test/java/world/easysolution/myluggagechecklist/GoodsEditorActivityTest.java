/*
 * Drives GoodsEditorActivity through its fields and buttons, then checks both the visible list and
 * what a fresh GoodsVocabulary reads. One test adds a good with a category and comment, edits its
 * quantity through a long click, removes it, and adds the name again to see that nothing of the
 * old entry returns.
 */
package world.easysolution.myluggagechecklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import world.easysolution.myluggagechecklist.grocerylist.model.Product;
import world.easysolution.myluggagechecklist.grocerylist.model.ProductInfo;
import world.easysolution.myluggagechecklist.vocabulary.GoodsVocabulary;
import world.easysolution.myluggagechecklist.vocabulary.Hint;

/** The goods editor: the user's own goods are added, edited and removed, and come up as hints. */
@RunWith(RobolectricTestRunner.class)
public class GoodsEditorActivityTest {

	/**
	 * Builds a new instance on each call, so each check reads what the editor has stored rather
	 * than any object the activity holds.
	 */
	private static GoodsVocabulary vocabulary() {
		return new GoodsVocabulary(RuntimeEnvironment.getApplication());
	}

	private static List<String> hints() {
		List<String> titles = new ArrayList<String>();
		for (Hint hint : vocabulary().getGroceryHints())
			titles.add(hint.getTitle());
		return titles;
	}

	@Test
	public void addsEditsAndRemovesAUserGood() {
		Activity activity = Robolectric.buildActivity(GoodsEditorActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		ListView list = (ListView) activity.findViewById(R.id.lvShoppingList);
		idle();

		type(screen, R.id.edProductName, "Umbrella");
		// Typing a name alone reveals the panel holding category and comment.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llProductExtraInfo).getVisibility());
		type(screen, R.id.edCategoryName, "Rain gear");
		type(screen, R.id.edProductComment, "small");
		press(screen, R.id.btnAddProduct);
		assertEquals(List.of("# Rain gear", "Umbrella"), rows(list));
		Product kept = vocabulary().userGoodsList.get(0);
		assertEquals("Umbrella", kept.name);
		assertEquals("Rain gear", kept.category);
		assertEquals("small", kept.comment);
		assertTrue(hints().contains("Umbrella"));
		// A lowercase query finds the good, so the name lookup ignores case.
		ProductInfo found = vocabulary().searchByName("umbrella");
		assertEquals(ProductInfo.SOURCE_USER_VOCABULARY, found.source);

		longClick(list, "Umbrella");
		assertEquals("Umbrella", text(screen, R.id.edProductName));
		assertEquals("small", text(screen, R.id.edProductComment));
		type(screen, R.id.edProductQuantity, "2");
		press(screen, R.id.btnSaveProduct);
		// Saving an edit replaces the entry instead of adding one, and keeps the category that was
		// not retyped.
		assertEquals(1, vocabulary().userGoodsList.size());
		assertEquals(2f, vocabulary().userGoodsList.get(0).quantity, 0f);
		assertEquals("Rain gear", vocabulary().userGoodsList.get(0).category);

		longClick(list, "Umbrella");
		press(screen, R.id.btnRemoveProduct);
		assertEquals(List.of(), rows(list));
		assertEquals(0, vocabulary().userGoodsList.size());
		// After removal the good is gone from the vocabulary, so the lookup returns null.
		assertNull(vocabulary().searchByName("Umbrella"));

		// The removed good is no longer offered: its name added again makes a new good.
		type(screen, R.id.edProductName, "Umbrella");
		press(screen, R.id.btnAddProduct);
		// With no category typed the good falls under Other; the earlier Rain gear category is not
		// brought back.
		assertEquals(List.of("# Other", "Umbrella"), rows(list));
	}
}
