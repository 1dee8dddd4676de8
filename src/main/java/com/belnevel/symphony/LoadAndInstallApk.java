/*
 * An AsyncTask whose background step fetches the first URL with HttpURLConnection and writes the
 * body to a fixed-name file in the cache directory. Its main-thread step hands that file to the
 * package installer through the app's FileProvider. The file is the only value passed between the
 * two steps, and null stands for any failure. The task must be executed with at least one URL.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK into the cache file of the given name, then opens the system package
 * installer on it. A failed download leaves no file and opens nothing.
 */
class LoadAndInstallApk extends AsyncTask<String, Void, File>
{
    private final Context mContext;
    private final String mCacheFileName;

    LoadAndInstallApk(Context context, String cacheFileName)
    {
        // The application context is kept because the task can outlive the activity that started
        // it.
        mContext = context.getApplicationContext();
        mCacheFileName = cacheFileName;
    }

    @Override
    protected File doInBackground(String... urls)
    {
        // The name is the same on every run, so a new download overwrites the previous file.
        File file = new File(mContext.getCacheDir(), mCacheFileName);
        try
        {
            HttpURLConnection connection = (HttpURLConnection)new URL(urls[0]).openConnection();
            try
            {
                // Any status other than 200, such as 206 or 404, goes to the catch below like a
                // network error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode());
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
                {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1)
                        out.write(buffer, 0, count);
                }
            }
            finally
            {
                connection.disconnect();
            }
            return file;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Removes a partly written file so a failed run leaves no APK behind; on a missing
            // file delete just returns false.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file)
    {
        if (file == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared as the package name plus .fileprovider
        // whose paths cover the cache directory, otherwise getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK is required because
        // the start comes from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
