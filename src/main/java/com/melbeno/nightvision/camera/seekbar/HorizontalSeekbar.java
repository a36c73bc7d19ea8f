/*
 * Custom view that draws a horizontal track with a small glider, and maps an integer progress in
 * minValue..maxValue to an x position inset by leftRightOffset on each side. onMeasure caches the
 * measured size, and both onDraw and onTouchEvent read it, so drawing and touch mapping depend on
 * a measure pass having run. Both setProgress and a touch update progress, notify the registered
 * OnProgressChangeListener and request a redraw. onDraw then recomputes the glider position from
 * progress.
 */
package com.melbeno.nightvision.camera.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalSeekbar extends View{

    /**
     * Static and not final, so the value is shared by every instance. The track runs from this
     * inset to canvasWidth minus it, and touch x is clamped to that span.
     */
    private static float leftRightOffset = 20f;
    private static float lineThickness = 6f;
    /**
     * The glider is gliderWidth wide and gliderThickness tall, so it sticks out above and below
     * the thinner track.
     */
    private static float gliderThickness = 18f;
    private static float gliderWidth = 6f;
    private OnProgressChangeListener mListener;
    /**
     * The default range of -10..10 with progress 0 puts the glider at the middle of the track.
     */
    private int progress = 0;
    private int maxValue = 10;
    private int minValue = -10;
    private Paint paint = new Paint();
    /**
     * Overwritten from progress on every draw, so a position set by a touch only lasts until the
     * next onDraw.
     */
    private float xPozGlider = 20f;
    private int canvasWidth;
    private int canvasHeight;

    public HorizontalSeekbar(Context context) {
        super(context);
        initialize();
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each draw places the glider from progress, so setProgress moves it. minValue and
        // maxValue must differ.
        xPozGlider = ((float)(progress - minValue)/(float)(maxValue - minValue))*((float)canvasWidth - 2f * leftRightOffset) + leftRightOffset;

        // With width 240, range -10..10 and progress 5, the glider x above is 15/20 * 200 + 20 =
        // 170. Each rectangle is drawn as a white fill and then a black outline with the one
        // shared Paint, so the style is set again before each pass.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(leftRightOffset,canvasHeight/2 - lineThickness/2,canvasWidth - leftRightOffset, canvasHeight/2 +lineThickness/2,paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(leftRightOffset,canvasHeight/2 - lineThickness/2,canvasWidth - leftRightOffset, canvasHeight/2 +lineThickness/2,paint);

        // The glider is drawn after the track so it covers it. It is centred on xPozGlider and on
        // the view's vertical middle.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(xPozGlider - gliderWidth/2 ,canvasHeight/2 - gliderThickness/2,xPozGlider + gliderWidth/2, canvasHeight/2 + gliderThickness/2,paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(xPozGlider - gliderWidth/2 ,canvasHeight/2 - gliderThickness/2,xPozGlider + gliderWidth/2, canvasHeight/2 +gliderThickness/2,paint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Until the first measure these are 0, and onDraw and onTouchEvent read them from here.
        canvasHeight = getMeasuredHeight();
        canvasWidth = getMeasuredWidth();
    }

    //Custom event listener
    public void setCustomEventListener(OnProgressChangeListener eventListener) {
        mListener = eventListener;
    }

    //Max - min progress.
    public void setMinMaxProgress(int min, int max){
        minValue = min;
        maxValue = max;
        // Re-applying the current progress notifies the listener under the new range. The value
        // itself is not moved into that range.
        setProgress(progress);
        postInvalidate();
    }

    //Get the actual value of progress.
    public int getProgress(){
        return progress;
    }

    //Set the actual value of progress.
    public void setProgress(int progress){
        // Stored as given, with no range check, and the listener fires even when the value is
        // unchanged.
        this.progress = progress;

        if (mListener!=null){
            mListener.onEvent(this, progress);
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and MOVE change progress. Other actions are still consumed, because the method
        // returns true.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            xPozGlider = event.getX();

            //Out of bounds.
            if (xPozGlider < leftRightOffset){
                xPozGlider = leftRightOffset;
            }
            // When the view is wider than twice the inset, clamping keeps the computed progress
            // within minValue..maxValue.
            if (xPozGlider > canvasWidth - leftRightOffset){
                xPozGlider = canvasWidth - leftRightOffset;
            }
            //Compute the value from the glider position.
            progress = (int)(minValue + ((maxValue - minValue)/(canvasWidth -2*leftRightOffset)) * (xPozGlider - leftRightOffset));
            // The value above inverts onDraw's mapping and is truncated toward zero by the int
            // cast. For example, width 240, range -10..10 and x 170 give -10 + (20/200)*150 = 5.
            postInvalidate();

            if (mListener!=null){
                mListener.onEvent(this, progress);
            }
        }

        // Returning true makes this view receive the MOVE events that follow a DOWN.
        return true;
    }
}
