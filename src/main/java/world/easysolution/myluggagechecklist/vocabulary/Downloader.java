/*
 * Downloads a preview picture for every product in the built-in vocabulary on an AsyncTask
 * background thread and saves each one into SplashActivity.vocabularyDir. The constructor builds a
 * GoodsVocabulary, which loads the product list. doInBackground walks that list and reports
 * progress in thousandths. The optional listeners, set through the two setters before the task is
 * executed, are then called on the UI thread from onProgressUpdate and onPostExecute. A product
 * whose URL or file fails is logged and skipped, so one bad entry does not stop the rest.
 */
package world.easysolution.myluggagechecklist.vocabulary;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import world.easysolution.myluggagechecklist.SplashActivity;
import world.easysolution.myluggagechecklist.grocerylist.model.Product;

public class Downloader extends AsyncTask<Void, Integer, Void>
{
    /**
     * Called once, after doInBackground has finished; may stay null.
     */
    private OnPostExecute onPostExecute;

    public void setOnPostExecute(OnPostExecute onPostExecute)
    {
        this.onPostExecute = onPostExecute;
    }

    /**
     * Receives each progress value in the 0..999 range; may stay null.
     */
    private OnProgress onProgress;

    public void setOnProgress(OnProgress onProgress)
    {
        this.onProgress = onProgress;
    }

    public interface OnPostExecute
    {
        void onPostExecute();
    }

    public interface OnProgress
    {
        void onProgress(int progress);
    }

    private Context context;

    private GoodsVocabulary goods;

    public Downloader(Context a_context)
    {
        context = a_context;
        // Loading happens here, on the thread that creates the task, not in doInBackground.
        goods = new GoodsVocabulary(context);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // values[0] is the thousandths figure passed to publishProgress.
        if (onProgress != null)
            onProgress.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (onPostExecute != null)
            onPostExecute.onPostExecute();

        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        List<Product> products = goods.getGroceryList();
        for (int i = 0; i < products.size(); i++)
        {
            // Progress is taken before item i is fetched, so it runs from 0 to just under 1000.
            // With 250 products, i = 125 gives 1000*125/250 = 500, and the last item gives 996.
            publishProgress(1000 * i / products.size());
            String source = products.get(i).url;
            // The file name comes from the URL before the size rewrite, so the saved name does not
            // change when productPreviewSize changes.
            String dest = products.get(i).url;

            //Correct picture size - change 30 pixels to SplashActivity.productPreviewSize
            String replace = "30px";
            String replaceWith = SplashActivity.productPreviewSize + "px";
            source = source.replace(replace, replaceWith);
            // Every slash and colon becomes an underscore and ".png" is appended. The whole URL
            // becomes a single flat file name inside vocabularyDir.
            dest = dest.replace("/", "_").replace(":", "_").concat(".png");

            URL url = null;
            try
            {
                url = new URL(source);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                // A malformed URL skips only this product.
                continue;
            }
            try
            {
                InputStream inputStream = url.openStream();
                try
                {
                    OutputStream outputStream;
                    try
                    {
                        outputStream = new FileOutputStream(new File(SplashActivity.vocabularyDir, dest));
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        // Leaving here still runs the outer finally, so the open input stream is
                        // closed before the next product.
                        continue;
                    }
                    try
                    {
                        byte[] buffer = new byte[4096];
                        while (true)
                        {
                            // Copies 4 KB at a time until read returns -1 at end of stream.
                            int count = inputStream.read(buffer, 0, buffer.length);
                            if (count < 0) break;
                            outputStream.write(buffer, 0, count);
                        }
                    }
                    finally
                    {
                        outputStream.close();
                    }
                }
                finally
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                // Any network or write error is logged, and the loop moves on to the next product.
                e.printStackTrace();
            }
        }

        return null;
    }
}
