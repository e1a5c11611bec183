package com.tordelin.fileroutins;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import world.easysolution.myluggagechecklist.StartApp;

/**
 * The start of the file routines' own demo, com.tordelin.fileroutins.MainActivity, in
 * Robolectric. The demo reads its sample pictures from /storage/sdcard0/Samples/ and writes its
 * documents to /storage/sdcard0/; this start puts two sample pictures there (a small and a large
 * one) when they are missing, runs the demo until its toast shows, and lists what it wrote.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartFileRoutinesDemo {
	private static final String STORAGE = "/storage/sdcard0/";

	@Test
	public void start() throws Exception {
		writeSample(STORAGE + "Samples/465349705.jpg", 120, 90, Color.BLUE);
		writeSample(STORAGE + "Samples/img_1872.jpg", 1600, 1200, Color.RED);

		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		StartApp.screenshot(demo, "start-demo");
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		for (String name : new String[] {"docx.docx", "docx_big_image.docx", "pdf_big_image.pdf"}) {
			File file = new File(STORAGE + name);
			System.out.println(file + ": " + (file.exists() ? file.length() + " bytes" : "missing"));
			if (file.exists() && name.endsWith(".docx"))
				try (ZipFile zip = new ZipFile(file)) {
					for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
						System.out.println("  " + e.nextElement().getName());
				}
		}
	}

	private static void writeSample(String path, int width, int height, int color) throws Exception {
		File file = new File(path);
		if (file.exists())
			return;
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
