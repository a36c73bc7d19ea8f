/*
 * Runs a camera screen: opens a camera, puts a CameraPreview into the main frame layout, and
 * routes seekbar and button events to that preview. Each onResume calls Load, which opens the
 * camera for the static cameraId, sets its display orientation, then builds the preview and binds
 * all controls. onPause removes the preview and lets CameraPreview.onPause release the camera.
 * changeCamera flips cameraId, clears the static BitmapEditorWorker.isRunning flag, releases the
 * camera itself and calls Load again.
 */
package com.melbeno.nightvision.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melbeno.nightvision.camera.seekbar.HorizontalSeekbar;
import com.melbeno.nightvision.camera.seekbar.OnProgressChangeListener;
import com.melbeno.nightvision.camera.seekbar.VerticalSeekbar;
import com.melbeno.nightvision.camera.threads.BitmapEditorWorker;
import com.melbeno.nightvision.camera.threads.SplashViewer;

public class MainActivity extends Activity {

	private static final String tag = "NightVision";

	/**
	 * Static, so it outlives one activity instance; changeCamera keeps it at 0 or 1, and
	 * getCameraInstance and setCameraDisplayOrientation read it directly.
	 */
	private static int cameraId = 0;

	private FrameLayout mainFrameLayout;
	private CameraPreview cameraView;
	private Camera camera;
	// view layout
	public static DrawView drawView;
	private HorizontalSeekbar seekbarZoom;
	private VerticalSeekbar seekbarGreen, seekbarBrightness;
	private Button btnTakePicture, btnChangeCamera, btnGallery, btnShare, btnFlash;
	private LinearLayout llZoom;
	private Context ctx;
	/**
	 * Null means no file to attach; a non-null value is used as a file path by the share button.
	 */
	public static String lastFileSaved = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		setContentView(R.layout.nightvision);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		new SplashViewer((ImageView) findViewById(R.id.imgSplash)).start();
        PickerFragmentDLService.start(this, true, false, null, true, false, false);
	}

	@Override
	public void onBackPressed() {
        PickerFragmentDLService.exit(this);
		super.onBackPressed();
	}

	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views and camera are rebuilt on every resume, because onPause dropped the preview and
		// released its camera.
		Load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cameraView stays null when Load could not open a camera, so there is nothing to remove
		// or release.
		if (cameraView != null) {
			mainFrameLayout.removeView(cameraView);
			cameraView.onPause();
			cameraView = null;
		}
	}

	public void changeCamera() {
		// Toggles between the two ids, e.g. (1 + 1) % 2 = 0. The preview callback is cleared
		// before release so the released camera delivers no more frames to it.
		cameraId = (cameraId + 1) % 2;
		BitmapEditorWorker.cameraId = cameraId;
		mainFrameLayout.removeView(cameraView);
		cameraView = null;
		BitmapEditorWorker.isRunning = false;
		camera.setPreviewCallback(null);
		camera.release();
		Load();
	}

	/**
	 * Runs on every Load, so listeners are bound again each time; a NullPointerException is only
	 * logged and skips the rest of the setup.
	 */
	private void initViewsOnCreate() {
		try {
			drawView = (DrawView) findViewById(R.id.drawView);
			mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
			initilizeCamera();

			// greenish colors
			seekbarGreen = (VerticalSeekbar) findViewById(R.id.seekbarGreen);
			// Range 0–255 maps through setNonGreenColorOffset to 0.0–1.0; for example, 128 gives
			// 128 / 255.0 ≈ 0.502.
			seekbarGreen.setMinMaxProgress(0, 255);
			seekbarGreen.setCustomEventListener(seekbarListener);
			seekbarGreen.setProgress(128);
			// brightness
			seekbarBrightness = (VerticalSeekbar) findViewById(R.id.seekbarBrightness);
			seekbarBrightness.setMinMaxProgress(0, 128);
			seekbarBrightness.setCustomEventListener(seekbarListener);
			seekbarBrightness.setProgress(0);

			// zoom
			llZoom = (LinearLayout) findViewById(R.id.llZoom);
			seekbarZoom = (HorizontalSeekbar) findViewById(R.id.seekbarZoom);

			// The zoom row is shown only for cameras that report zoom support, and the seekbar's
			// maximum is the camera's own getMaxZoom.
			if (camera != null && camera.getParameters().isZoomSupported()) {
				llZoom.setVisibility(View.VISIBLE);
				seekbarZoom.setMinMaxProgress(0, camera.getParameters().getMaxZoom());
				seekbarZoom.setCustomEventListener(seekbarListener);
			} else {
				llZoom.setVisibility(View.INVISIBLE);
			}

			btnChangeCamera = (Button) findViewById(R.id.btnChangeCamera);
			btnChangeCamera.setOnClickListener(buttonListener);
			if (Camera.getNumberOfCameras() == 1) {
				// nothing to switch to on single camera devices
				btnChangeCamera.setVisibility(Button.GONE);
			}

			btnFlash = (Button) findViewById(R.id.btnFlash);
			btnFlash.setOnClickListener(buttonListener);

			btnTakePicture = (Button) findViewById(R.id.btnTakePicture);
			btnTakePicture.setOnClickListener(buttonListener);

			btnGallery = (Button) findViewById(R.id.btnGallery);
			btnGallery.setOnClickListener(buttonListener);

			btnShare = (Button) findViewById(R.id.btnShare);
			btnShare.setOnClickListener(buttonListener);
		} catch (NullPointerException ex) {
			Log.e("NullEx", "" + ex.getMessage());
		}
	}

	private void initilizeCamera() {
		// Create the Preview view and set it as the content of this activity.
		cameraView = new CameraPreview(this, camera, cameraId);
		// Index 0 puts the preview first among the frame layout's children, so the views added
		// after it draw on top.
		mainFrameLayout.addView(cameraView, 0);
	}

	private OnProgressChangeListener seekbarListener = new OnProgressChangeListener() {
		@Override
		public void onEvent(View view, int progress) {
			switch (view.getId()) {
			case R.id.seekbarGreen:
				cameraView.setNonGreenColorOffset(progress);
				break;
			case R.id.seekbarZoom:
				cameraView.setZoomLevel(progress);
				break;
			case R.id.seekbarBrightness:
				// The mask leaves the 0–128 range of this seekbar unchanged; for example, 128 &
				// 255 = 128.
				cameraView.setImageBrightness(progress & 255);
				break;
			}
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnShare:
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this out");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Night vision");
				// The chooser is always shown; the photo is attached as a file URI only when a
				// path was recorded.
				if (lastFileSaved != null) {
					Toast.makeText(ctx, "Attaching recent photo: " + lastFileSaved, Toast.LENGTH_LONG).show();
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + lastFileSaved));
				} else {
					Toast.makeText(ctx, "No recent photos to attach", Toast.LENGTH_LONG).show();
				}
				startActivity(Intent.createChooser(sendIntent, "Share last saved image:"));
				break;
			case R.id.btnGallery:
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, 0);
				break;
			case R.id.btnFlash:
				// The icon follows the preview's recorded mode, which toggleFlash leaves unchanged
				// when the camera has no torch.
				cameraView.toggleFlash();
				if (cameraView.isFlashOn())
					btnFlash.setBackgroundResource(R.drawable.flash_on);
				else
					btnFlash.setBackgroundResource(R.drawable.flash_off);
				break;
			case R.id.btnTakePicture:
				cameraView.saveNextFrame();
				break;
			case R.id.btnChangeCamera:
				changeCamera();
				// the flash button is hidden while the second camera is active
				if (cameraId == 1) {
					btnFlash.setVisibility(Button.GONE);
				} else {
					btnFlash.setVisibility(Button.VISIBLE);
					btnFlash.setBackgroundResource(R.drawable.flash_off);
				}
				break;
			default:
				break;
			}
		}
	};

	public void Load() {
		// Create an instance of Camera
		camera = getCameraInstance();
		// With no camera nothing is built, so cameraView stays null and no controls get listeners.
		if (camera != null) {
			setCameraDisplayOrientation(this, cameraId, camera);
			initViewsOnCreate();
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Before Gingerbread, Camera.open() takes no id, so cameraId is ignored there.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				c = Camera.open(cameraId); // attempt to get a Camera instance
			else
				c = Camera.open();
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			Log.e(tag, "ErrorCameraInit: " + e.getMessage());
		}
		return c; // returns null if camera is unavailable
	}

	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		// Uses the static field, not the parameter, to treat id 1 as front-facing. Front:
		// orientation 270 at 0° gives 270, mirrored to (360 − 270) % 360 = 90. Back: orientation
		// 90 at 90° gives (90 − 90 + 360) % 360 = 0.
		if (MainActivity.cameraId == 1) {
			// front-facing
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else {
			// back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	@Override
	protected void onDestroy() {
		// Clears the same static worker flag that CameraPreview clears when its surface is
		// destroyed.
		BitmapEditorWorker.isRunning = false;
		super.onDestroy();
	}
}
