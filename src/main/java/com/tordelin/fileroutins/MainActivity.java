/*
 * On start, this test activity makes sure the docx template is in app storage, then converts
 * sample images to docx and PDF. When a copy is needed, the conversions wait until
 * CopyResourcesTask reports back. Otherwise they run at once.
 */
package com.tordelin.fileroutins;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends Activity {

    private File externalStorageDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getExternalFilesDir can return null when shared storage is unavailable, hence the
        // fallback to the storage root.
        externalStorageDir = this.getExternalFilesDir(null);
        if(externalStorageDir == null)
            externalStorageDir = Environment.getExternalStorageDirectory();
        if(CopyResourcesTask.isNeedCopy(this, externalStorageDir)) {
            CopyResourcesTask copyResourceTask = new CopyResourcesTask(this, externalStorageDir);
            copyResourceTask.setOnPostExecute(new CopyResourcesTask.OnPostExecute() {
                @Override
                public void onPostExecute(boolean success) {
                    // The success flag is ignored, so the conversions run even after a failed
                    // copy.
                    testApp();
                }
            });
            copyResourceTask.execute();
        } else {
            testApp();
        }

    }

    public void testApp(){
        // The template was copied into the folder chosen in onCreate, the fallback included.
        DocX.convertImageToDocX(externalStorageDir+"/docx_template", "/storage/sdcard0/Samples/465349705.jpg", "/storage/sdcard0/docx.docx");
        DocX.convertImageToDocX(externalStorageDir+"/docx_template", "/storage/sdcard0/Samples/img_1872.jpg", "/storage/sdcard0/docx_big_image.docx");
        // Only this step is wrapped, because convertImageToPDF throws Exception while
        // convertImageToDocX declares no checked exceptions.
        try {
            PDF.convertImageToPDF("/storage/sdcard0/Samples/img_1872.jpg", "/storage/sdcard0/pdf_big_image.pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shown whether or not a conversion logged a failure.
        Toast.makeText(this, "convertation to docx complete!", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

}
