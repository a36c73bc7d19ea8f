/*
 * Shows an ImageView, keeps it fully opaque for two seconds, fades it out in steps and then hides
 * it. onPreExecute makes it visible, doInBackground sleeps and publishes falling alpha values,
 * onProgressUpdate applies each value on the UI thread, and onPostExecute sets the view to GONE.
 */
package com.melbeno.nightvision.camera.threads;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class SplashViewer extends AsyncTask<Void,Integer,Void>
{
    private long timeFullyVisible = 2000;
    private long intervalAlphaDrop = 16;
    private int alphaValue = 255;//alpha drops from 255 to 0
    private ImageView imgView;

    public SplashViewer(ImageView imgView)
    {
        this.imgView = imgView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        imgView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... v)
    {
        try
        {
            Thread.sleep(timeFullyVisible);

            // Steps of 15 from 255 reach exactly 0. That publishes 18 values 16 ms apart, about
            // 290 ms of fade.
            while(alphaValue>=0)//alpha drop
            {
                Thread.sleep(intervalAlphaDrop);
                publishProgress(alphaValue);
                alphaValue-=15;
            }

        }
        catch(InterruptedException e){Log.e("splash",""+e.getMessage());}

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);

        // setAlpha(int) takes 0..255, the same range as the published values.
        imgView.setAlpha(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        imgView.setVisibility(View.GONE);
    }

}
