/*
 * Vertical seekbar view in which progress maps to a y position, with maxValue at the top and
 * minValue at the bottom, inset by topBottomOffset at both ends. onMeasure caches the measured
 * size, and both drawing and touch mapping read it. setProgress and touches update progress,
 * notify the listener and request a redraw, after which onDraw places the glider from progress.
 */
package com.melbeno.nightvision.camera.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSeekbar extends View {

    private static float topBottomOffset = 20f;
    private static float lineThickness = 6f;
    private static float gliderThickness = 18f;
    /**
     * Here the glider is gliderThickness wide across the track and gliderHeight tall along it.
     */
    private static float gliderHeight = 6f;
    private OnProgressChangeListener mListener;
    private int progress = 0;
    private int maxValue = 10;
    private int minValue = -10;
    private Paint paint = new Paint();
    private float yPozGlider = 20f;
    private int canvasWidth;
    private int canvasHeight;

    public VerticalSeekbar(Context context) {
        super(context);
        initialize();
    }

    public VerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VerticalSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mapping is inverted so that larger values sit higher, and minValue must differ from
        // maxValue. For example, height 240, range -10..10 and progress 5 give (10-5)/20 * 200 +
        // 20 = 70.
        yPozGlider = ((float)(maxValue - progress)/(float)(maxValue - minValue))*((float)canvasHeight - 2f * topBottomOffset) + topBottomOffset;

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The track is centred horizontally and drawn as a white fill and then a black outline,
        // with the shared Paint's style reset before each pass.
        canvas.drawRect(canvasWidth/2 - lineThickness/2,topBottomOffset,canvasWidth/2 + lineThickness/2, canvasHeight - topBottomOffset,paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(canvasWidth/2 - lineThickness/2,topBottomOffset,canvasWidth/2 + lineThickness/2, canvasHeight - topBottomOffset,paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Drawn after the track so it covers it, centred on yPozGlider.
        canvas.drawRect(canvasWidth/2 - gliderThickness/2 ,yPozGlider - gliderHeight/2,canvasWidth/2 + gliderThickness/2, yPozGlider + gliderHeight/2,paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(canvasWidth/2 - gliderThickness/2 ,yPozGlider - gliderHeight/2,canvasWidth/2 + gliderThickness/2, yPozGlider +gliderHeight/2,paint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // These stay 0 until the first measure, and both onDraw and onTouchEvent rely on them.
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
        // Re-applies progress under the new range, which notifies the listener without clamping
        // the value.
        setProgress(progress);
        postInvalidate();
    }

    //Get the actual value of progress.
    public int getProgress(){
        return progress;
    }

    //Set the actual value of progress.
    public void setProgress(int progress){
        // No range check; the listener is called even when the value is unchanged.
        this.progress = progress;

        if (mListener!=null){
            mListener.onEvent(this, progress);
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and MOVE update progress, while every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            yPozGlider = event.getY();

            //Out of bounds.
            if (yPozGlider < topBottomOffset){
                yPozGlider = topBottomOffset;
            }
            // When the view is taller than twice the inset, this clamping keeps the resulting
            // progress within minValue..maxValue.
            if (yPozGlider > canvasHeight - topBottomOffset){
                yPozGlider = canvasHeight - topBottomOffset;
            }

            //Compute the value from the glider position.
            progress = (int)(maxValue + ((-maxValue + minValue)/(canvasHeight -2*topBottomOffset)) * (yPozGlider - topBottomOffset));
            // The value above inverts onDraw's mapping and is truncated toward zero. For example,
            // height 240, range -10..10 and a touch at y 120 give 10 + (-20/200)*100 = 0.
            postInvalidate();

            if (mListener!=null){
                mListener.onEvent(this, progress);
            }
        }

        // Returning true keeps MOVE events coming to this view after DOWN.
        return true;
    }
}
