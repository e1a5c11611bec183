/*
 * Builds a .docx from one image by filling in an unpacked template folder. The image is copied
 * into the template's media folder, its pixel size is read from the copy, and the drawing size in
 * the document XML is rewritten to fit a fixed box. The folder is then zipped into the output
 * file. The template folder is changed in place, so calls that share a folder share its files.
 * Errors are logged and the steps that follow still run.
 */
package com.tordelin.fileroutins;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that converts image files to Docx documents (without using of docx4j library)
 *
 */
public class DocX {

    public static void convertImageToDocX(String templateFolderPath, String imageFilePath, String outputFilePath) {

        // The image is always stored as image1.jpeg, whatever its format, and replaces the image
        // left by any earlier call.
        String imageTarget = templateFolderPath + "/word/media/image1.jpeg";

        copyFile(imageFilePath, imageTarget);

        // Measured on the copy, so the size matches the image that is packed.
        Point bitmapSize = readBitmapSize(imageTarget);

        try {
            // Reads document_.xml and writes document.xml, so the placeholder template stays
            // intact for the next image. An IOException here is only printed, and the zip still
            // runs.
            replaceTextInFile(templateFolderPath + "/word/document_.xml", templateFolderPath + "/word/document.xml", bitmapSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // packing to docx
        List<String> files = new ArrayList<>();
        files.add("/word/document_.xml");
        Zip.zipFileAtPath(templateFolderPath, files, outputFilePath);

    }

    public static void replaceTextInFile(String inFileName, String outFileName, Point imageSize) throws IOException {
        byte[] buff;
        try (InputStream in = new FileInputStream(inFileName)) {
            int size = in.available();
            buff = new byte[size];
            in.read(buff);
        }

        // Decoded here, and re-encoded on write, with the platform default charset.
        String outString = new String(buff);

        Log.d("size", "width = " + imageSize.x);
        Log.d("size", "height = " + imageSize.y);

//        4 - dxa
//        5 - EMU
//        6 - px

        int marginRight = 850; //mm twips

        int marginBottom = 1134; //mm twips

        // The box is 10204 - 850 = 9354 twips wide and 15704 - 1134 = 14570 twips high.
        int maxImageBoxTwipsWidth = 10204 - marginRight;
        int maxImageBoxTwipsHeight = 15704 - marginBottom;

        long maxImageBoxWidth = maxImageBoxTwipsWidth;
        long maxImageBoxHeight = maxImageBoxTwipsHeight;


        long originalTwipsWidth = Math.round(Units.convert(Units.PX, Units.DXA, imageSize.x));
        long originalTwipsHeight = Math.round(Units.convert(Units.PX, Units.DXA, imageSize.y));

        double docxImageBoxScale = 1;
        double docxImageBoxScaleWidth = 1;
        double docxImageBoxScaleHeight = 1;

        if(originalTwipsWidth > maxImageBoxWidth) docxImageBoxScaleWidth = (maxImageBoxWidth * 1.0) / originalTwipsWidth;
        if(originalTwipsHeight > maxImageBoxHeight) docxImageBoxScaleHeight = (maxImageBoxHeight * 1.0) / originalTwipsHeight;

        // Each axis only shrinks, and min takes the tighter one so the aspect ratio holds.
        // Example: 1000x750 px is 15000x11250 twips, which gives a width factor of 9354/15000 =
        // 0.6236 and a height factor of 1, so the scale is 0.6236.
        docxImageBoxScale = Math.min(docxImageBoxScaleWidth, docxImageBoxScaleHeight);

        long originalEmuWidth = Math.round(Units.convert(Units.PX, Units.EMU, imageSize.x));
        long originalEmuHeight = Math.round(Units.convert(Units.PX, Units.EMU, imageSize.y));

        // Only the exact attribute text is replaced, so a template without it keeps its size. For
        // example, 1000 px is 9525000 EMU, and times 0.6236 that gives 5939790.
        outString = outString.replace("cx=\"952500\"", "cx=\"" + Math.round(originalEmuWidth * docxImageBoxScale) + "\"");
        outString = outString.replace("cy=\"952500\"", "cy=\"" + Math.round(originalEmuHeight * docxImageBoxScale) + "\"");

        try (OutputStream out = new FileOutputStream(outFileName)) {
            out.write(outString.getBytes());
        }
    }

    public static Point readBitmapSize(String bitmapImagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed and no pixels are allocated. outWidth and outHeight are -1
        // when the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapImagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    public static void copyFile(String sourceFile, String targetFile) {
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(targetFile)) {
            byte[] bytes = new byte[1024];
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + sourceFile);
            Log.e("tag", "Exception in copyFile() " + e.toString());

        }
    }
}
