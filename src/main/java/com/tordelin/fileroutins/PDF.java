/*
 * Converts an image file into a one-page A4 portrait PDF with PDFjet. The image type comes from
 * the file extension, and the pixel size comes from the file header. calculateImageScale turns
 * that size into a shrink factor. The image is then placed at a fixed offset, scaled and drawn.
 */
package com.tordelin.fileroutins;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.pdfjet.A4;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.Page;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Class that converts image files to PDF documents (without using of docx4j library)
 *
 */
public class PDF {

    public static void convertImageToPDF(String imageFilePath, String targetFilePath) throws Exception {

        // image types: 0 - JPG, 1 - PNG, 2 - BMP

        int imageType = ImageType.JPG;
        // With no dot, lastIndexOf gives -1 and the whole path is compared. Matching ignores
        // case, and anything unmatched stays JPG (0).
        int dot = imageFilePath.lastIndexOf(".");
        String extension = imageFilePath.substring(dot+1).toLowerCase();

        if(extension.equals("jpg")) {
            imageType = ImageType.JPG;
        } else if(extension.equals("jpeg")) {
            imageType = ImageType.JPG;
        } else if(extension.equals("png")) {
            imageType = ImageType.PNG;
        } else if(extension.equals("bmp")) {
            imageType = ImageType.BMP;
        }

        // Only the header is read here, and the scale is known before the file is opened again for
        // PDFjet.
        Point bitmapSize = readBitmapSize(imageFilePath);
        double pdfScale = calculateImageScale(bitmapSize);

        // Both streams close when the block ends, after pdf.flush has written the document.
        try (FileOutputStream fos = new FileOutputStream(targetFilePath);
             InputStream imageStream = new FileInputStream(imageFilePath)) {
            com.pdfjet.PDF pdf = new com.pdfjet.PDF(fos);

            Image image = new Image(pdf, imageStream, imageType);

            Page page = new Page(pdf, A4.PORTRAIT);

            // 1701 twips is 85.05 pt, rounded to 85, and 1134 twips is 56.7 pt, rounded to 57.
            // These set the image's offset on the page.
            long marginLeft = Math.round(Units.convert(Units.DXA, Units.PT, 1701)); //mm twips
            long marginTop = Math.round(Units.convert(Units.DXA, Units.PT, 1134)); //mm twips
            image.setPosition(marginLeft, marginTop);

            // pdfScale never exceeds 1, so an image is only ever shrunk.
            image.scaleBy(pdfScale);
            image.drawOn(page);
            pdf.flush();
        }
    }

    /**
     * Uses the same 9354 x 14570 twip box as DocX, but the image size is first enlarged by 96/72.
     */
    public static double calculateImageScale(Point imageSize) {
//        4 - dxa
//        5 - EMU
//        6 - px

        int marginRight = 850; //mm twips

        int marginBottom = 1134; //mm twips

        int maxImageBoxTwipsWidth = 10204 - marginRight;
        int maxImageBoxTwipsHeight = 15704 - marginBottom;

        long maxImageBoxWidth = maxImageBoxTwipsWidth;
        long maxImageBoxHeight = maxImageBoxTwipsHeight;

        long originalTwipsWidth = Math.round(Units.convert(Units.PX, Units.DXA, imageSize.x));
        long originalTwipsHeight = Math.round(Units.convert(Units.PX, Units.DXA, imageSize.y));

        // rescaleToDPI multiplies by 96/72 = 4/3. Example: 1000x750 px is 15000x11250 twips, which
        // becomes 20000x15000.
        originalTwipsWidth = Math.round(Units.rescaleToDPI(originalTwipsWidth, 96));
        originalTwipsHeight = Math.round(Units.rescaleToDPI(originalTwipsHeight, 96));

        double pdfImageBoxScale = 1;
        double pdfImageBoxScaleWidth = 1;
        double pdfImageBoxScaleHeight = 1;

        if(originalTwipsWidth > maxImageBoxWidth) pdfImageBoxScaleWidth = (maxImageBoxWidth * 1.0) / originalTwipsWidth;
        if(originalTwipsHeight > maxImageBoxHeight) pdfImageBoxScaleHeight = (maxImageBoxHeight * 1.0) / originalTwipsHeight;

        // Continuing the example, the width factor is 9354/20000 = 0.4677 and the height factor is
        // 14570/15000 ≈ 0.9713. The smaller one, 0.4677, is returned so that both sides fit.
        pdfImageBoxScale = Math.min(pdfImageBoxScaleWidth, pdfImageBoxScaleHeight);

        return pdfImageBoxScale;
    }

    public static Point readBitmapSize(String bitmapImagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // On a decode failure the -1 dimensions give negative twips, which leaves the scale at 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapImagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }
}
