/*
 * Calls createLocalizationStrings and checks that the returned XML equals the file it writes to
 * the app's external files folder. It then parses that file to check the string entries: the
 * category names come first, then one entry per item, named after its category and the item.
 */
package world.easysolution.myluggagechecklist.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The vocabulary export to an Android strings file for translators. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyExportTest {

	@Test
	public void writesAStringForEachCategoryAndEachItem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String xml = new GoodsVocabulary(context).createLocalizationStrings();

		File file = new File(context.getExternalFilesDir(null), "localize_vocabulary.xml");
		assertEquals(xml, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("string");
		// Four categories plus seventeen built-in items; this number has to follow any change to
		// the built-in goods.
		assertEquals(4 + 17, strings.getLength());
		assertEquals("category_clothes", ((Element) strings.item(0)).getAttribute("name"));
		assertEquals("Clothes", strings.item(0).getTextContent());
		assertEquals("category_electronics", ((Element) strings.item(3)).getAttribute("name"));
		// Item keys are lowercased, with spaces and hyphens turned into underscores, as "T-shirts"
		// under Clothes gives clothes_t_shirts.
		assertTrue(xml.contains("<string name=\"clothes_t_shirts\">T-shirts</string>\n"));
		assertTrue(xml.contains("<string name=\"electronics_phone_charger\">Phone charger</string>\n"));
		assertEquals("electronics_camera", ((Element) strings.item(20)).getAttribute("name"));
	}
}
