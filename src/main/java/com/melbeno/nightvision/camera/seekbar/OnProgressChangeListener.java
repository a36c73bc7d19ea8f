/*
 * Callback both seekbars call with themselves and their new progress value.
 */
package com.melbeno.nightvision.camera.seekbar;

import android.view.View;

public interface OnProgressChangeListener {

    public void onEvent(View view, int progress);

}
