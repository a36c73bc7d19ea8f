/*
 * Keeps a reference to a bitmap passed in from outside and paints it stretched over the whole
 * view. Setting a bitmap invalidates the view so onDraw repaints with it, and nothing is painted
 * while it is null.
 */
package com.melbeno.nightvision.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the newest frame of the BitmapEditorWorker, scaled to the view.
 */
public class DrawView extends View {
	protected Bitmap bitmapToDraw;
	private Rect viewRect = new Rect();

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmapToDraw(Bitmap bitmap) {
		bitmapToDraw = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bitmapToDraw != null) {
			// The destination rect is refreshed on every draw so a resized view scales the bitmap
			// to its current size, and the null source rect takes the whole bitmap.
			viewRect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bitmapToDraw, null, viewRect, null);
		}
	}
}
