/*
 * Saves a bitmap off the main thread. start runs doInBackground on a worker thread, which writes
 * the bitmap as a JPEG at quality 90 into a NightVision folder under the shared Pictures directory
 * and returns the file's path, or null after an I/O error. onPostExecute then runs on the main
 * thread: it records the path in MainActivity.lastFileSaved, asks the media scanner to index the
 * file and shows a toast with the path.
 */
package com.melbeno.nightvision.camera.threads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.melbeno.nightvision.camera.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as a JPEG into Pictures/NightVision, then makes it the last saved photo.
 */
public class BitmapSaver extends AsyncTask<Void,Void,String>
{
    private Context ctx;
    private Bitmap bitmap;

    public BitmapSaver(Context ctx, Bitmap bitmap)
    {
        this.ctx = ctx;
        this.bitmap = bitmap;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start()
    {
        // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
        // executor lets a save run beside other tasks; older versions only have execute.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            execute();
    }

    @Override
    protected String doInBackground(Void... v)
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NightVision");
        // The result of mkdirs is ignored; if the folder is missing, createTempFile throws an
        // IOException and the task returns null.
        dir.mkdirs();
        try
        {
            // createTempFile picks a name that no file in the folder has yet.
            File file = File.createTempFile("NightVision_", ".jpg", dir);
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finally
            {
                // Closing in finally releases the stream even when compress throws.
                out.close();
            }
            return file.getAbsolutePath();
        }
        catch(IOException e){Log.e("BitmapSaver",""+e.getMessage());}

        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);

        // A failed write leaves the last saved photo as it was.
        if(path == null)
            return;

        MainActivity.lastFileSaved = path;
        MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
        Toast.makeText(ctx, "Photo saved: " + path, Toast.LENGTH_SHORT).show();
    }
}
