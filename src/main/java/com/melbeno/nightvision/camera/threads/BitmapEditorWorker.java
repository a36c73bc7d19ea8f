/*
 * Background loop that turns a frame byte buffer into a green-tinted ARGB bitmap, rotated by 90
 * degrees, and hands it to the UI thread. The loop waits for dataAvailable and then reads data. It
 * converts one byte into each pixel of pixels_preview, builds finalBitmap and publishes.
 * onProgressUpdate shows that bitmap through MainActivity.drawView and, when saveCurrentFrame is
 * set, starts a BitmapSaver. workingOnData marks the byte conversion, and clearing the static
 * isRunning ends the loop.
 */
package com.melbeno.nightvision.camera.threads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.melbeno.nightvision.camera.MainActivity;

public class BitmapEditorWorker extends AsyncTask<Void,Void,Void>
{
    public Context ctx;
    private Bitmap editedBitmap;
    private Bitmap finalBitmap;
    /**
     * Static, so it is shared by every instance. The constructor sets it, and clearing it ends
     * both the wait and the outer loop.
     */
    public static volatile boolean isRunning = false;
    private int pixel;
    private int nongreen;
    private int green;
    private int widthPreview;
    private int heightPreview;
    private int[] pixels_preview;
    /**
     * An id of 0 fills pixels from the first index forward; any other id fills from the last index
     * backward.
     */
    public static int cameraId;
    private int iterator;
    private int iteratorLimit;
    /**
     * Multipliers for the red/blue and green channels, applied to each byte before imageBrightness
     * is added.
     */
    public double nonGreenColorOffset;
    public double greenColorOffset;
    public int imageBrightness;
    private Matrix matrix;
    public boolean saveCurrentFrame = false;
    /**
     * Polled from the worker thread, hence volatile. The loop reads data as soon as it sees this
     * true, so data must already hold the frame by then.
     */
    public volatile boolean dataAvailable = false;
    public byte[] data;
    /**
     * True while the byte loop reads data. It is cleared before the bitmap work and again in
     * finally, so an exception also leaves it false.
     */
    public volatile boolean workingOnData = false;

    public BitmapEditorWorker(Context ctx, int width, int height)
    {
        this.ctx = ctx;
        widthPreview= width;
        heightPreview = height;
        // One output pixel per input byte; bytes beyond width*height are never read.
        iteratorLimit = width*height;
        pixels_preview = new int[iteratorLimit];
        editedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        matrix = new Matrix();
        // finalBitmap is copied through this rotation, so it has width and height swapped relative
        // to the preview.
        matrix.postRotate(90);
        isRunning = true;
    }
    /**
     * Start in Parallel
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start()
    {
        // doInBackground loops until isRunning is cleared. On the default serial executor it would
        // hold up other AsyncTasks started with execute().
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            execute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        while(isRunning){

            // Checks every 1 ms until a frame is flagged or the worker is stopped.
            while(!dataAvailable && isRunning) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Log.e("BitmapEditor","error="+e.getMessage());
                }
            }

            try{

                workingOnData = true;

                //Front camera fills the buffer backwards
                iterator = (cameraId == 0 ) ? 0 : iteratorLimit-1;

                    // Example: byte 100 with offsets 0.5 and 1.5 and brightness 20 gives red and
                    // blue 70 and green 170.
                    for (byte temp : data) {
                        //Limit byte to 0-255
                        pixel = temp & 0xff;

                        if (pixel == 0) {
                            //Black pixel becomes mid gray
                            pixel = 128;
                        }
                        nongreen = (int) (pixel * nonGreenColorOffset) + imageBrightness;
                        green = (int) (pixel * greenColorOffset) + imageBrightness;

                        // Only the upper bound is clamped; any sum above 255 becomes 255.
                        nongreen = (nongreen < 255) ? nongreen : 255;
                        green = (green < 255) ? green : 255;

                        // Alpha is fully opaque, red and blue share nongreen, and green takes its
                        // own channel.
                        pixels_preview[iterator] =  0xFF000000 |(nongreen<<16) | (green<<8) | nongreen;

                        iterator = (cameraId == 0) ? iterator+1 : iterator-1 ;

                        // Stops when the index runs off either end of the pixel array, so a longer
                        // data array is cut off.
                        if (iterator == iteratorLimit || iterator<0)
                            break;
                    }
                workingOnData = false;
                // setPixels takes widthPreview values per row. createBitmap then applies the
                // rotation matrix with filtering.
                editedBitmap.setPixels(pixels_preview, 0, widthPreview, 0, 0, widthPreview, heightPreview);
                finalBitmap = Bitmap.createBitmap(editedBitmap,0,0,widthPreview,heightPreview,matrix,true);
                // onProgressUpdate later reads finalBitmap on the UI thread, by which time the
                // next pass may have replaced it.
                publishProgress();
            }
            catch(Exception e){Log.e("Error",""+e.getMessage());}
            finally {
                workingOnData = false;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {

        super.onProgressUpdate(progress);

        // Every published frame is shown, so MainActivity.drawView must exist by the time the
        // first one arrives.
        MainActivity.drawView.setBitmapToDraw(finalBitmap);

        // A one-shot flag, cleared before saving so that only this frame is written.
        if(saveCurrentFrame)
        {
            saveCurrentFrame = false;
            BitmapSaver bitmapSaver = new BitmapSaver(ctx,finalBitmap);
            bitmapSaver.start();
        }
    }
}
