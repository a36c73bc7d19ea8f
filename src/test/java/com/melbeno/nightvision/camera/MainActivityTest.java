package com.melbeno.nightvision.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;

	/** Adds a back camera (id 0) and, with two, a front camera (id 1), then launches as a phone does. */
	private MainActivity launch(int cameras) {
		for (int id = 0; id < cameras; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		return controller.get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@After
	public void resetParse() throws Exception {
		// Parse keeps its plugins in statics; the next test's application initializes it again.
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}

	@Test
	public void launchOpensBackCameraShowsPreviewAndFadesSplash() throws Exception {
		MainActivity activity = launch(2);

		assertTrue(RuntimeEnvironment.getApplication() instanceof DestructionCOApplication);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertSame(activity.findViewById(R.id.drawView), MainActivity.drawView);
		FrameLayout frame = activity.findViewById(R.id.mainFrameLayout);
		assertTrue(frame.getChildAt(0) instanceof CameraPreview);

		View splash = activity.findViewById(R.id.imgSplash);
		assertEquals(View.VISIBLE, splash.getVisibility());
		waitFor(() -> splash.getVisibility() == View.GONE);
	}
}
