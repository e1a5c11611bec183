package com.tordelin.fileroutins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file (a docx is a zip of its template folder).
 */
public class Zip {

    /**
     * Entry names are relative to sourceFolder, without a leading slash ("word/document.xml").
     * A file is skipped when its relative path with a leading "/" is in excludes.
     *
     * @return true when the zip was written, false on an IOException (printed)
     */
    public static boolean zipFileAtPath(String sourceFolder, List<String> excludes, String zipFilePath) {
        File source = new File(sourceFolder);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFilePath));
            addFolder(out, source, "", excludes);
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String relativePath, List<String> excludes) throws IOException {
        File[] files = folder.listFiles();
        if (files == null)
            throw new IOException("Cannot list folder " + folder);
        for (File file : files) {
            String entryName = relativePath + file.getName();
            if (file.isDirectory()) {
                addFolder(out, file, entryName + "/", excludes);
            } else if (excludes == null || !excludes.contains("/" + entryName)) {
                addFile(out, file, entryName);
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String entryName) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
