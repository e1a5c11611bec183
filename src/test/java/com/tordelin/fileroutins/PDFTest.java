/*
 * Robolectric tests, run with native graphics so Bitmap encoding is real, that check
 * PDF.convertImageToPDF and PDF.calculateImageScale. The first test writes a solid red JPEG and
 * converts it. It then reads the PDF back as Latin-1 text to check the header, trailer, single
 * page, A4 media box and image dictionary, and inflates a Flate stream to find the image's
 * placement matrix. The second test pins the scale rule with sizes that reach each of its cases.
 */
package com.tordelin.fileroutins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Inflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertImageToPDFWritesOneA4PageWithTheScaledImage() throws Exception {
        File jpeg = tmp.newFile("photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File pdf = new File(tmp.getRoot(), "out.pdf");

        PDF.convertImageToPDF(jpeg.getPath(), pdf.getPath());

        // ISO-8859-1 maps each byte to one char and back, so binary streams survive the trip to
        // text and the getBytes call below.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.trim().endsWith("%%EOF"));
        // Splitting on the key with its newline counts only page objects, not the /Type /Pages
        // node; the -1 limit keeps trailing empty parts, so parts minus one equals the number of
        // matches.
        assertEquals(1, text.split("/Type /Page\n", -1).length - 1);
        assertTrue(text.contains("/Count 1\n"));
        assertTrue(text.contains("/MediaBox [0.0 0.0 595 842]"));
        assertTrue(text.contains("/Subtype /Image\n/Filter /DCTDecode\n/Width 1600\n/Height 1200\n"));
        // The page content draws the image shrunk by calculateImageScale (0.2923125) at the left margin.
        int start = text.indexOf("stream\n", text.indexOf("/FlateDecode")) + "stream\n".length();
        // Inflates the first stream after /FlateDecode, taking its bytes back out of the Latin-1
        // text.
        Inflater inflater = new Inflater();
        inflater.setInput(text.substring(start).getBytes(StandardCharsets.ISO_8859_1));
        byte[] content = new byte[1000];
        int length = inflater.inflate(content);
        // 1600 px is 32000 twips against the 9354-twip box width, giving 9354/32000 = 0.2923125,
        // which is below the height factor 14570/24000; the matrix is then 1600 × 0.2923125 =
        // 467.7 by 1200 × 0.2923125 = 350.775.
        assertTrue(new String(content, 0, length, StandardCharsets.ISO_8859_1).contains("467.7 0 0 350.775 85 "));
    }

    @Test
    public void calculateImageScaleNeverEnlargesAndTheSmallerSideFactorWins() {
        // Sizes in twips are px * 15 * 96 / 72; the box is 9354 x 14570 twips.
        assertEquals(1.0, PDF.calculateImageScale(new Point(100, 100)), 0);
        // 467 × 20 = 9340 and 728 × 20 = 14560 twips both fit the box, so the image keeps its
        // size.
        assertEquals(1.0, PDF.calculateImageScale(new Point(467, 728)), 0);
        assertEquals(9354 / 14000.0, PDF.calculateImageScale(new Point(700, 100)), 1e-9);
        assertEquals(14570 / 30000.0, PDF.calculateImageScale(new Point(100, 1500)), 1e-9);
        // Both sides overflow here: the width factor 9354/14000 ≈ 0.668 and the height factor
        // 14570/30000 ≈ 0.486, and the smaller one wins.
        assertEquals(14570 / 30000.0, PDF.calculateImageScale(new Point(700, 1500)), 1e-9);
        // At 1400 px the width factor 9354/28000 ≈ 0.334 undercuts the height's 0.486.
        assertEquals(9354 / 28000.0, PDF.calculateImageScale(new Point(1400, 1500)), 1e-9);
    }
}
