package com.tordelin.fileroutins;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies the app's assets (docx template, vocabulary, ...) into a folder on storage, keeping
 * their relative paths.
 */
public class CopyResourcesTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Top-level asset folders that the framework may add to every app; they are not copied.
     */
    private static final List<String> FRAMEWORK_ASSET_DIRS = Arrays.asList("images", "webkit", "sounds", "geoid_map");

    private Context context;
    private File targetFolder;
    private OnPostExecute onPostExecute;

    public interface OnPostExecute {
        void onPostExecute(boolean success);
    }

    public CopyResourcesTask(Context context, File targetFolder) {
        this.context = context.getApplicationContext();
        this.targetFolder = targetFolder;
    }

    public void setOnPostExecute(OnPostExecute onPostExecute) {
        this.onPostExecute = onPostExecute;
    }

    /**
     * True while any asset file is missing from targetFolder. An unreadable asset list counts as
     * needing a copy.
     */
    public static boolean isNeedCopy(Context context, File targetFolder) {
        try {
            for (String path : listAssetFiles(context.getAssets())) {
                if (!new File(targetFolder, path).exists())
                    return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            AssetManager assets = context.getAssets();
            for (String path : listAssetFiles(assets)) {
                copyAsset(assets, path, new File(targetFolder, path));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (onPostExecute != null)
            onPostExecute.onPostExecute(result != null && result);
    }

    /**
     * Relative paths of every asset file outside the framework's own top-level folders.
     */
    private static List<String> listAssetFiles(AssetManager assets) throws IOException {
        List<String> files = new ArrayList<String>();
        collectFiles(assets, "", files);
        return files;
    }

    /**
     * An entry that opens is a file, one that doesn't is a folder. Android lists a folder's own
     * children and Robolectric every file beneath it by its relative path; both end up the same.
     */
    private static void collectFiles(AssetManager assets, String path, List<String> files) throws IOException {
        String[] children = assets.list(path);
        if (children == null)
            return;
        for (String child : children) {
            String childPath = path.isEmpty() ? child : path + "/" + child;
            if (FRAMEWORK_ASSET_DIRS.contains(childPath.split("/")[0]))
                continue;
            try {
                assets.open(childPath).close();
                files.add(childPath);
            } catch (FileNotFoundException e) {
                collectFiles(assets, childPath, files);
            }
        }
    }

    private static void copyAsset(AssetManager assets, String assetPath, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Cannot create folder " + parent);
        InputStream in = assets.open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
