/*
 * Drives MainActivity under Robolectric with native graphics. Before each test it registers a back
 * camera (id 0, mounted at 90 degrees) and a front camera (id 1, at 270), and it resets the app's
 * statics; after each test it clears the worker flag and Parse's plugins. Each test launches the
 * activity through the package's launcher intent and, where frames are needed, starts the preview
 * surface. It then pushes YUV frames, filled with one byte value, through the shadow camera's
 * preview callback, and polls the draw view's bitmap or the saved file until the result arrives.
 * Helpers touch seekbars, render a seekbar to find its glider, and read a view's background
 * resource id to check button state.
 */
package com.melbeno.nightvision.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.melbeno.nightvision.camera.seekbar.HorizontalSeekbar;
import com.melbeno.nightvision.camera.seekbar.VerticalSeekbar;
import com.melbeno.nightvision.camera.threads.BitmapEditorWorker;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Kept so tests can pause, resume or recreate the activity that launch built.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Registers a camera in the shadow camera's info table under the given id, so the app sees it
	 * when it counts and queries cameras.
	 */
	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	@Before
	public void addBackAndFrontCamera() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// The app keeps these in statics, which outlive a test.
		ReflectionHelpers.setStaticField(MainActivity.class, "cameraId", 0);
		BitmapEditorWorker.cameraId = 0;
		// Cleared so the share and save tests start with no photo recorded.
		MainActivity.lastFileSaved = null;
	}

	@After
	public void stopWorkerAndResetParse() throws Exception {
		// The running flag is static, so it is cleared here to keep it from carrying into the next
		// test.
		BitmapEditorWorker.isRunning = false;
		// Parse keeps its plugins in statics; the next test's application initializes it again.
		Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
		reset.setAccessible(true);
		reset.invoke(null);
	}

	/** Starts MainActivity from the manifest's launcher entry, as a phone does. */
	private MainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the launcher intent checks that the manifest names MainActivity as its
		// launcher; setup then runs create, start, resume and makes the activity visible.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		return controller.get();
	}

	private static CameraPreview preview(MainActivity activity) {
		// The preview is expected as the first child of the main frame layout; the cast fails if
		// another view comes before it.
		return (CameraPreview) ((FrameLayout) activity.findViewById(R.id.mainFrameLayout)).getChildAt(0);
	}

	private static Camera camera(CameraPreview preview) {
		// Reads the preview's private camera field by reflection, because the test needs the exact
		// camera instance the preview opened.
		return ReflectionHelpers.getField(preview, "mCamera");
	}

	/** What a phone's surface does: creates it and has the camera deliver frames to the preview. */
	private static Camera startSurface(CameraPreview preview) {
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		preview.surfaceCreated(holder);
		preview.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
		Camera camera = camera(preview);
		// Installs the preview's own callback on its camera, so invokePreviewCallback on the
		// shadow camera delivers frames to the preview.
		camera.setPreviewCallback(ReflectionHelpers.getField(preview, "previewCallback"));
		return camera;
	}

	/** A YUV frame of the camera's preview size whose bytes all have the value. */
	private static byte[] frame(Camera camera, int value) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame takes 1.5 bytes per pixel: a 2x1 preview, for example, needs 2 * 1 * 3
		// / 2 = 3 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) value);
		return frame;
	}

	private static boolean shows(int topLeftPixel) {
		// Null until a processed frame has been handed to the static draw view.
		Bitmap shown = MainActivity.drawView.bitmapToDraw;
		return shown != null && shown.getPixel(0, 0) == topLeftPixel;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps, roughly ten seconds, and idles the main looper
		// each time so that results posted back from background threads are delivered; the final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void touch(View view, float x, float y) {
		// Only an ACTION_DOWN is sent, with no up event; the seekbar tests below rely on that
		// alone setting the progress.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Whether the seekbar draws its white glider at x, above the track. */
	private static boolean gliderDrawnAt(View seekbar, int x) {
		Bitmap drawn = Bitmap.createBitmap(seekbar.getWidth(), seekbar.getHeight(), Bitmap.Config.ARGB_8888);
		seekbar.draw(new Canvas(drawn));
		// Samples the pixel at x seven pixels above the vertical middle, where only the white
		// glider is expected to show.
		return drawn.getPixel(x, seekbar.getHeight() / 2 - 7) == Color.WHITE;
	}

	private static int backgroundRes(View view) {
		// The shadow remembers which drawable resource built the background, so tests can compare
		// it with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchOpensBackCameraShowsPreviewAndFadesSplash() throws Exception {
		MainActivity activity = launch();

		// The manifest must name DestructionCOApplication as the application class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof DestructionCOApplication);
		// The back camera, id 0, is the one opened first.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertSame(activity.findViewById(R.id.drawView), MainActivity.drawView);
		assertTrue(preview(activity) instanceof CameraPreview);

		View splash = activity.findViewById(R.id.imgSplash);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The splash is not hidden during launch itself; waitFor runs the main looper until it
		// reaches GONE.
		waitFor(() -> splash.getVisibility() == View.GONE);
	}

	@Test
	public void previewFrameReachesDrawViewRotatedAndGreen() throws Exception {
		Camera camera = startSurface(preview(launch()));
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadowOf(camera).invokePreviewCallback(frame(camera, 100));

		// green slider 128 halves red and blue: 100 * 128 / 255 = 50
		waitFor(() -> shows(0xFF326432));
		Bitmap shown = MainActivity.drawView.bitmapToDraw;
		// The frame comes back turned a quarter turn: the bitmap's width is the preview height and
		// its height the preview width.
		assertEquals(size.height, shown.getWidth());
		assertEquals(size.width, shown.getHeight());
	}

	@Test
	public void greenAndBrightnessSlidersFollowTheTouchHeight() throws Exception {
		MainActivity activity = launch();
		Camera camera = startSurface(preview(activity));
		VerticalSeekbar green = activity.findViewById(R.id.seekbarGreen);
		VerticalSeekbar brightness = activity.findViewById(R.id.seekbarBrightness);

		// A touch at the bottom of the green slider and one at the top of the brightness slider
		// set their values from the touch height.
		touch(green, 10, green.getHeight());
		touch(brightness, 10, 0);

		assertEquals(0, green.getProgress());
		assertEquals(128, brightness.getProgress());
		// In hex the expected pixel is 0x80 (128) for red and blue and 0xE4 (228) for green.
		shadowOf(camera).invokePreviewCallback(frame(camera, 100));
		// red and blue 100 * 0 + 128, green 100 + 128
		waitFor(() -> shows(0xFF80E480));
	}

	@Test
	public void zoomSliderSetsZoomOnlyOnCameraThatSupportsIt() throws Exception {
		Camera.Parameters backParams = Camera.open(0).getParameters();
		// Set before launch so the back camera the app opens reports zoom support with a maximum
		// zoom of 30.
		backParams.set("zoom-supported", "true");
		backParams.set("max-zoom", 30);
		MainActivity activity = launch();
		Camera camera = startSurface(preview(activity));
		View llZoom = activity.findViewById(R.id.llZoom);
		HorizontalSeekbar seekbarZoom = activity.findViewById(R.id.seekbarZoom);

		assertEquals(View.VISIBLE, llZoom.getVisibility());
		// The right end of the track maps to the maximum zoom of 30, the left end to 0.
		touch(seekbarZoom, seekbarZoom.getWidth(), 10);
		assertEquals(30, camera.getParameters().getZoom());
		touch(seekbarZoom, 0, 10);
		assertEquals(0, camera.getParameters().getZoom());
		// a value set in code moves the glider too: 15 of 0..30 sits mid-track
		seekbarZoom.setProgress(15);
		assertEquals(15, camera.getParameters().getZoom());
		assertTrue(gliderDrawnAt(seekbarZoom, seekbarZoom.getWidth() / 2));

		// the front camera has no zoom
		activity.findViewById(R.id.btnChangeCamera).performClick();
		// INVISIBLE, not GONE, so the zoom row still takes its space in the layout.
		assertEquals(View.INVISIBLE, llZoom.getVisibility());
	}

	@Test
	public void flashButtonTogglesTorchOnlyOnCameraThatHasOne() {
		// Only the back camera is given a torch mode, so only it should be able to turn the torch
		// on.
		shadowOf(Camera.open(0).getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		MainActivity activity = launch();
		Camera camera = startSurface(preview(activity));
		View btnFlash = activity.findViewById(R.id.btnFlash);

		btnFlash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on, backgroundRes(btnFlash));

		btnFlash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_off, backgroundRes(btnFlash));

		// the front camera has no torch, and its flash button shows again once the activity is recreated
		activity.findViewById(R.id.btnChangeCamera).performClick();
		// The recreated activity keeps the front camera through the app's static camera id, which
		// is why the setup resets that id before every test.
		activity = controller.recreate().get();
		Camera front = startSurface(preview(activity));
		btnFlash = activity.findViewById(R.id.btnFlash);
		btnFlash.performClick();
		// A not-equal check, because the front camera has no torch: the click must not set torch,
		// whatever mode it leaves.
		assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, front.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_off, backgroundRes(btnFlash));
	}

	@Test
	public void takePictureSavesNextFrameAsJpeg() throws Exception {
		MainActivity activity = launch();
		Camera camera = startSurface(preview(activity));
		Camera.Size size = camera.getParameters().getPreviewSize();

		// The click comes before the frame, because the frame delivered after it is the one
		// expected to be saved.
		activity.findViewById(R.id.btnTakePicture).performClick();
		shadowOf(camera).invokePreviewCallback(frame(camera, 100));

		// lastFileSaved is set in BitmapSaver.onPostExecute, which only runs once waitFor idles
		// the main looper.
		waitFor(() -> MainActivity.lastFileSaved != null);
		File saved = new File(MainActivity.lastFileSaved);
		assertEquals("NightVision", saved.getParentFile().getName());
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The saved photo is turned a quarter turn, like the frame shown on screen.
		assertEquals(size.height, photo.getWidth());
		assertEquals(size.width, photo.getHeight());
		// The media scanner and the toast must both have received the same path.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getPath()));
	}

	@Test
	public void shareSendsTextOrAttachesLastPhoto() {
		MainActivity activity = launch();
		View btnShare = activity.findViewById(R.id.btnShare);

		btnShare.performClick();
		// With no saved photo, share falls back to plain text and warns with a toast.
		assertEquals("No recent photos to attach", ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Only the path is set; no file has to exist for the intent to carry it as a file URI.
		MainActivity.lastFileSaved = "/sdcard/Pictures/NightVision/a.jpg";
		btnShare.performClick();
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file:///sdcard/Pictures/NightVision/a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void galleryAsksForAnImage() {
		MainActivity activity = launch();

		activity.findViewById(R.id.btnGallery).performClick();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());
		// The gallery request uses request code 0.
		assertEquals(0, started.requestCode);
	}

	@Test
	public void changeCameraAlternatesAndHidesFlashOnFront() {
		MainActivity activity = launch();
		Camera back = startSurface(preview(activity));
		View btnFlash = activity.findViewById(R.id.btnFlash);
		View btnChangeCamera = activity.findViewById(R.id.btnChangeCamera);
		// Flash is switched on first so that switching back to the back camera can be seen to
		// reset it to flash_off.
		btnFlash.performClick();

		btnChangeCamera.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// The back camera is released when the app switches to the front.
		assertTrue(shadowOf(back).isReleased());
		assertEquals(View.GONE, btnFlash.getVisibility());

		btnChangeCamera.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, btnFlash.getVisibility());
		assertEquals(R.drawable.flash_off, backgroundRes(btnFlash));
	}

	@Test
	public void singleCameraHasNoChangeButton() {
		// Leaves the back camera as the only one registered.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);

		assertEquals(View.GONE, launch().findViewById(R.id.btnChangeCamera).getVisibility());
	}

	@Test
	public void pauseReleasesCameraAndResumeOpensNewPreview() {
		MainActivity activity = launch();
		CameraPreview before = preview(activity);
		Camera camera = camera(before);

		controller.pause();
		// Pausing must release the camera.
		assertTrue(shadowOf(camera).isReleased());

		controller.resume();
		CameraPreview after = preview(activity);
		// Resuming builds a new preview with a freshly opened camera instead of reusing the
		// released one.
		assertNotSame(before, after);
		assertNotSame(camera, camera(after));
		assertFalse(shadowOf(camera(after)).isReleased());
	}

	@Test
	public void backFinishes() {
		MainActivity activity = launch();

		activity.onBackPressed();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void frontCameraFillsBackwardsBlackShowsGreyAndChannelsClamp() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.btnChangeCamera).performClick();
		CameraPreview front = preview(activity);
		// A 2x1 preview keeps the frame at 2 * 1 * 3 / 2 = 3 bytes, so each value in it can be set
		// by hand.
		camera(front).getParameters().setPreviewSize(2, 1);
		Camera camera = startSurface(front);
		// An offset of 255 and a brightness of 100 push channels past 255, which tests the
		// clamping.
		front.setNonGreenColorOffset(255);
		front.setImageBrightness(100);

		shadowOf(camera).invokePreviewCallback(new byte[] {0, (byte) 200, 0});

		// 200 + 100 clamps to 255 and comes first; black shows as 128, + 100
		waitFor(() -> shows(0xFFFFFFFF));
		// After the quarter turn the two-pixel row becomes a column, so the second pixel is read
		// at (0, 1).
		assertEquals(0xFFE4E4E4, MainActivity.drawView.bitmapToDraw.getPixel(0, 1));
	}

	@Test
	public void displayOrientationTurnsWithTheScreenAndMirrorsFront() {
		// With rotation 180 both cameras come out at 270: back 90 - 180 + 360 = 270; front (270 +
		// 180) % 360 = 90, then 360 - 90 = 270.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		MainActivity activity = launch();
		// back: (90 - 180 + 360) % 360
		assertEquals(270, shadowOf(camera(preview(activity))).getDisplayOrientation());

		activity.findViewById(R.id.btnChangeCamera).performClick();
		// front, mirrored: (360 - (270 + 180) % 360) % 360
		assertEquals(270, shadowOf(camera(preview(activity))).getDisplayOrientation());
	}
}
