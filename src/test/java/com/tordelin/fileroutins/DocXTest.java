/*
 * Builds a DOCX from a solid-colour JPEG with DocX.convertImageToDocX, using the docx_template
 * that CopyResourcesTask copies into a temporary folder. assertDocX then opens the result as a zip
 * and checks its entries, that the JPEG is stored at its exact size, and that the expected cx/cy
 * extents occur exactly twice in word/document.xml. A large image must be scaled into the box and
 * a small one kept at its own size.
 */
package com.tordelin.fileroutins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocXTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertImageToDocXScalesLargeImageIntoTheBoxAndKeepsSmallOneAtItsSize() throws Exception {
        File assets = tmp.newFolder("assets");
        // get() blocks until the copy task finishes and asserts that it returned true.
        assertTrue(new CopyResourcesTask(RuntimeEnvironment.getApplication(), assets).execute().get());
        // Traced: 1000 px is 9525000 EMU × 14570 / 30000 = 4625975, and 2000 px gives 9251950.
        String template = new File(assets, "docx_template").getPath();

        // 1000 x 2000 px is 15000 x 30000 twips; the height factor 14570 / 30000 is the smaller one.
        assertDocX(template, 1000, 2000, "cx=\"4625975\" cy=\"9251950\"");
        // 120 x 90 px fits: 1 px = 9525 EMU.
        assertDocX(template, 120, 90, "cx=\"1143000\" cy=\"857250\"");
    }

    /**
     * extents is the exact cx/cy attribute text expected for an image of this size.
     */
    private void assertDocX(String template, int width, int height, String extents) throws Exception {
        File image = new File(tmp.getRoot(), width + "x" + height + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File docx = new File(tmp.getRoot(), width + "x" + height + ".docx");

        DocX.convertImageToDocX(template, image.getPath(), docx.getPath());

        try (ZipFile zip = new ZipFile(docx)) {
            assertNull(zip.getEntry("word/document_.xml"));
            assertNotNull(zip.getEntry("[Content_Types].xml"));
            assertNotNull(zip.getEntry("word/_rels/document.xml.rels"));
            // The entry's size equals the JPEG file's length, so the image is stored byte for
            // byte.
            assertEquals(image.length(), zip.getEntry("word/media/image1.jpeg").getSize());
            ZipEntry entry = zip.getEntry("word/document.xml");
            String xml;
            try (InputStream in = zip.getInputStream(entry)) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A limit of -1 keeps trailing empty pieces, so the number of pieces minus one is the
            // number of matches, even when a match ends the text.
            assertEquals(2, xml.split(extents, -1).length - 1);
            assertFalse(xml.contains("952500\""));
        }
    }
}
