package com.melbeno.nightvision.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.melbeno.nightvision.camera.threads.BitmapEditorWorker;

import java.io.IOException;
import java.util.List;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Context ctx;
	private BitmapEditorWorker bitmapEditor;
	private static final String tag = "NightVision";
	private int widthScreen, heightScreen;
	protected int widthPreview, heightPreview;
	private Camera.Parameters cameraParams;

	// editor controls
	private double nonGreenColorOffset = 1.0, greenColorOffset = 1.0;
	private int imageBrightness;
	// flash
	private boolean isFlashOn = false;
	protected boolean saveCurrentFrame = false;
	protected Bitmap finalBitmap;

	/**
	 * Caches the screen size from the default display; cameraId is accepted but not read here.
	 */
	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, android.hardware.Camera camera, int cameraId) {
		super(context);
		this.ctx = context;
		mCamera = camera;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// deprecated setting, but required on Android versions prior to 3.0
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		widthScreen = display.getWidth();
		heightScreen = display.getHeight();
	}

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();

			cameraParams = mCamera.getParameters();

			List<String> supportedLevels = cameraParams.getSupportedWhiteBalance();
			if (supportedLevels != null && supportedLevels.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
				cameraParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

			List<String> supportedSceneModes = cameraParams.getSupportedSceneModes();
			if (supportedSceneModes != null && supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_NIGHT))
				cameraParams.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);

			// prefer continuous focus modes, fall back to auto focus
			List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
			// The SDK checks guard the constants, which exist only from API 14 (continuous
			// picture) and API 9 (continuous video); each mode is set only when the device lists
			// it, so setParameters gets no unsupported value.
			if (supportedFocusModes != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			else if (supportedFocusModes != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			else if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			for (Camera.Size s : cameraParams.getSupportedPreviewSizes()) {
				Log.e(tag, s.width + " " + s.height);
			}
			// All choices are applied in one setParameters call; the preview size is read after it
			// so the worker is built with the size actually in effect.
			mCamera.setParameters(cameraParams);
			Camera.Size size = cameraParams.getPreviewSize();
			widthPreview = size.width;
			heightPreview = size.height;

			bitmapEditor = new BitmapEditorWorker(ctx, widthPreview, heightPreview);
			bitmapEditor.start();
		} catch (IOException e) {
			Log.d("CameraView", "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		BitmapEditorWorker.isRunning = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Without a surface there is nothing to draw into, so the callback and preview are left
		// untouched.
		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// start preview with the frame callback
		mCamera.setPreviewCallback(previewCallback);
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();

		} catch (Exception e) {
			Log.d("CameraView", "Error starting camera preview: " + e.getMessage());
		}
	}

	public void saveNextFrame() {
		// Only raises the worker's flag; the frame that follows is the one affected.
		bitmapEditor.saveCurrentFrame = true;
	}

	public void onPause() {
		// The callback is cleared before release so no frame is delivered to a released camera.
		mCamera.setPreviewCallback(null);
		BitmapEditorWorker.isRunning = false;
		mCamera.release();
		mCamera = null;
	}

	public void onResume() {
		// Camera.open() without an id opens the first back-facing camera.
		mCamera = getCameraInstance();
		mCamera.setPreviewCallback(previewCallback);

		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Log.e(tag, "PreviewDisplay Error => " + e.getMessage());
		}
		mCamera.startPreview();
	}

	/** A safe way to get an instance of the Camera object. */
	public Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			Log.e(tag, "ErrorCameraInit: " + e.getMessage());
		}
		return c; // returns null if camera is unavailable
	}

	// camera data callback
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			try {
				// Waits in 1 ms steps while the worker is still busy with the previous frame, so
				// offsets and buffer are not swapped under it; the camera callback thread is held
				// meanwhile.
				while (bitmapEditor.workingOnData) {
					Thread.sleep(1);
				}

				bitmapEditor.nonGreenColorOffset = nonGreenColorOffset;
				bitmapEditor.greenColorOffset = greenColorOffset;
				bitmapEditor.imageBrightness = imageBrightness;
				// The buffer is stored before dataAvailable is raised, so the flag never announces
				// a frame before its data is in place.
				bitmapEditor.data = data;
				bitmapEditor.dataAvailable = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	// ////////////
	// UI CONTROLS

	// highlight/dimm other colors than green, 0 to 1
	public void setNonGreenColorOffset(int progress) {
		// Maps progress 0..255 to 0.0..1.0; 128 gives about 0.502.
		this.nonGreenColorOffset = progress / 255.0;
	}

	// highlight/dimm green color, 0 to 1
	public void setGreenColorOffset(int progress) {
		this.greenColorOffset = progress / 255.0;
	}

	// overall brightness
	public void setImageBrightness(int progress) {
		// Stored unscaled; MainActivity masks it to 0..255.
		this.imageBrightness = progress;
	}

	public void setZoomLevel(int zoomLevel) {
		// Needs cameraParams from surfaceCreated; zoomLevel must stay within 0..getMaxZoom().
		cameraParams.setZoom(zoomLevel);
		mCamera.setParameters(cameraParams);
	}

	/**
	 * isFlashOn records the requested mode, not a state read back from the camera. A camera that
	 * lists no torch mode is left as it is, so setParameters gets no unsupported value.
	 */
	public void toggleFlash() {
		List<String> supportedFlashModes = cameraParams.getSupportedFlashModes();
		if (supportedFlashModes == null || !supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
			return;
		if (!isFlashOn) {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			isFlashOn = true;
		} else {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			isFlashOn = false;
		}
		mCamera.setParameters(cameraParams);
	}

	public boolean isFlashOn() {
		return isFlashOn;
	}
}
