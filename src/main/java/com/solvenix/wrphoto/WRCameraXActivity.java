/*
 * Selfie camera activity built on CameraX. onCreate wires the buttons and colours the status bar,
 * then startCamera picks the lens, creates the orientation listener and checks the camera
 * permission. Binding runs once the camera provider is ready and attaches a preview and an image
 * capture use case to this activity's lifecycle. A shutter tap captures a frame, which
 * processImage rotates, re-encodes as JPEG and stores base64 in a static field read through
 * getCapturedImage. Each result intent carries the camera id and a semicolon-joined step log;
 * failures finish with result code 2 and an ErrorMessage extra.
 */
package com.solvenix.wrphoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.solvenix.wrcore.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;

/**
 * Camera activity used to take selfies.
 */
public class WRCameraXActivity extends AppCompatActivity {
	/**
	 * Set when the shutter is pressed and cleared by both finish methods; onBackPressed uses it to
	 * choose RESULT_OK over RESULT_CANCELED.
	 */
	private boolean capturing = false;    //set to true if we are capturing in which case we'll send it forward.
	private PreviewView previewView;
	private ImageButton flashOnButton;
	private ImageButton flashOffButton;
	/**
	 * Created in startCamera, enabled in onStart and disabled in onStop; it keeps the capture
	 * target rotation matched to the device.
	 */
	private OrientationEventListener orientationListener;
	/**
	 * Null until the first binding succeeds; takePhoto and the orientation listener skip their
	 * work while it is null.
	 */
	private ImageCapture imageCapture;
	/**
	 * Result of the last bindToLifecycle; toggleFlash does nothing while it is null.
	 */
	private Camera camera;
	private MediaActionSound sound;
	/**
	 * Holds a CameraSelector lens constant; getCameraId reports front as 1 and anything else as 0.
	 */
	private int lensFacing;
	private FlashMode flashMode;
	/**
	 * Step trace sent back in the LogMessage extra of every intent built by createResultIntent.
	 */
	private final StringBuilder log = new StringBuilder();

	/**
	 * NOT_SUPPORTED hides both flash buttons; ON and OFF each show only the button for the current
	 * state.
	 */
	enum FlashMode {
		NOT_SUPPORTED,
		ON,
		OFF
	}
	/**
	 * Static, so the encoded photo outlives this activity and can be read after it finishes;
	 * nothing in this class resets it to empty, so it keeps the latest capture.
	 */
	static private String capturedImage = "";  //holding place for the image

	/**
	 * The separator goes only between entries: appending "a" and then "b" gives "a;b".
	 */
	private void appendLog(String msg) {
		if (log.length() != 0) {
			log.append(";");
		}
		log.append(msg);
	}

	private void startCameraBinding() {
		appendLog("binding use cases");
		ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
		// The listener runs bindUseCases on the main executor once the provider future completes,
		// which is the thread bindToLifecycle is called from.
		cameraProviderFuture.addListener(() -> bindUseCases(cameraProviderFuture), ContextCompat.getMainExecutor(this));
	}

	private Intent createResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("CameraId", getCameraId());
		intent.putExtra("LogMessage", log.toString());
		return intent;
	}

	private void finishWithResult() {
		appendLog("Creating finish intent");
		setResult(RESULT_OK, createResultIntent());
		capturing = false;
		finish();
	}


	private void  finishWithError(String errorMessage) {
		appendLog("Create error intent");
		Intent intent = createResultIntent();
		intent.putExtra("ErrorMessage", errorMessage);
		// Code 2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so a failed capture can
		// be told apart from a normal one or a cancel.
		setResult(2, intent);
		capturing = false;
		finish();
	}

	private int getCameraId() {
		return lensFacing == CameraSelector.LENS_FACING_FRONT ? 1 : 0;
	}

	static String getCapturedImage() {
		return capturedImage;
	}

	/**
	 * Any exception from fetching the provider or binding ends the activity through
	 * finishWithError rather than leaving a preview with no camera behind it.
	 */
	private void bindUseCases(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
		try {
			ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "Building preview");
			appendLog("building preview");
			Preview preview = new Preview.Builder()
					.build();

			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "Setting selected camera");
			appendLog("selected camera " + lensFacing);
			CameraSelector cameraSelector = new CameraSelector.Builder()
					.requireLensFacing(lensFacing)
					.build();

			//this preview view is defined in XML
			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "Attaching viewfinder to preview");
			appendLog("attaching viewfinder");
			preview.setSurfaceProvider(previewView.getSurfaceProvider());

			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "Building ImageCapture");

			// The requested size defaults to 600 wide by 800 tall when the caller sends no extras;
			// Size takes width first, so the order is swapped relative to how the extras are read.
			final int targetHeight = getIntent().getIntExtra("TargetHeight", 800);
			final int targetWidth = getIntent().getIntExtra("TargetWidth", 600);
			appendLog("building capture use case with height " + targetHeight + " width " + targetWidth);
			imageCapture = new ImageCapture.Builder()
					.setTargetResolution(new Size(targetWidth, targetHeight))
					.build();

			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "unBindAll");
			appendLog("unbind all");
			// Earlier use cases are unbound before rebinding, which lets toggleCamera call this
			// again with the other lens.
			cameraProvider.unbindAll();
			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "Binding all use cases");
			appendLog("binding all use cases");
			camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview);
		} catch (Exception exception) {
			appendLog("Unable to bind " + exception.getMessage());
			Log.e("WRCameraXActivity", "Exception happened", exception);
			finishWithError("Unable to bind " + exception.getMessage());
		}
	}

	private void onShutterClick(View view) {
		takePhoto();
	}

	private void onSwitchCameraClick(View view) {
		toggleCamera();
	}

	private void onFlashOffClick(View view) {
		toggleFlash();
	}

	private void onFlashOnClick(View view) {
		toggleFlash();
	}

	/**
	 * Decodes the captured bytes and rotates the bitmap by the degrees CameraX reported; for
	 * example, a 640x480 frame with rotation 90 becomes 480x640. It then re-encodes the result as
	 * JPEG at the Quality extra (default 100) and stores it as base64 without line breaks. Any
	 * exception, including a failed decode, routes to finishWithError instead of finishWithResult.
	 */
	private void processImage(byte[] captured, float rotation) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap rotatedImage = BitmapFactory.decodeByteArray(captured, 0, captured.length);
			rotatedImage = Bitmap.createBitmap(rotatedImage, 0, 0, rotatedImage.getWidth(), rotatedImage.getHeight(), matrix, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = getIntent().getIntExtra("Quality", 100);
			rotatedImage.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			//Convert final image into base64
			String image = new String(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
			appendLog("image length is " + image.length());
			setCapturedImage(image);
		} catch (Exception e) {
			appendLog("processImage:" + e.getMessage());
			finishWithError("processImage:" + e.getMessage());
			// Returning here keeps finishWithResult from also running after an error result has
			// been set.
			return;
		}

		//passing photo to parent.
		finishWithResult();
	}

	static void setCapturedImage(String image) {
		capturedImage = image;
	}

	private void startCamera() {
		Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "startCamera");
		appendLog("startCamera");
		// DefaultCamera 0 picks the back lens with flash off; any other value, including the
		// default 1, picks the front lens and hides the flash controls.
		final int defaultCamera = getIntent().getIntExtra("DefaultCamera", 1);  //front is default
		appendLog("Setting default camera to " + (defaultCamera == 0 ? "back" : "front"));
		if (defaultCamera == 0) { //back
			lensFacing = CameraSelector.LENS_FACING_BACK;
			setFlashMode(FlashMode.OFF);
		} else {
			lensFacing = CameraSelector.LENS_FACING_FRONT;
			setFlashMode(FlashMode.NOT_SUPPORTED);
		}

		appendLog("Creating orientation listener");
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				int rotation;
				// Device degrees are bucketed into quarter turns and mapped inversely: 90 gives
				// ROTATION_270 and 270 gives ROTATION_90. Anything below 45 or at 315 and above
				// gives ROTATION_0, as does ORIENTATION_UNKNOWN (-1).
				if (orientation >= 45 && orientation < 135) {
					rotation = Surface.ROTATION_270;
				} else if (orientation >= 135 && orientation < 225) {
					rotation = Surface.ROTATION_180;
				} else if (orientation >= 225 && orientation < 315) {
					rotation = Surface.ROTATION_90;
				} else {
					rotation = Surface.ROTATION_0;
				}

				if (imageCapture != null) {
					imageCapture.setTargetRotation(rotation);
				}
			}
		};
		// Without the CAMERA permission, binding waits for onRequestPermissionsResult with request
		// code 101.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "Asking for permission");
			appendLog("Asking for permission");
			ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 101);
		} else {
			Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "Permission already granted, bind use cases");
			startCameraBinding();
		}
	}

	private void takePhoto() {
		Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "takePhoto");
		appendLog("takePhoto");
		// A tap before binding has finished is ignored.
		if (imageCapture == null) {
			return;
		}
		// Marked before the capture, so a back press during processing still reports RESULT_OK.
		capturing = true;
		if (sound == null) {
			sound = new MediaActionSound();
		}
		sound.play(MediaActionSound.SHUTTER_CLICK);
		imageCapture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
			@Override
			public void onCaptureSuccess(ImageProxy image) {
				String info = "Height: " + image.getHeight() + " Width: " + image.getWidth() + " Format: " + image.getFormat();
				appendLog("onCaptureSuccess " + info);
				Logger2.instance.println(Log.DEBUG, "WRCameraXActivity", "onCaptureSuccess " + info);
				// Only plane 0 is copied; rewinding and sizing the array by capacity copies the
				// whole buffer regardless of its current position.
				ByteBuffer buffer = image.getPlanes()[0].getBuffer();
				buffer.rewind();
				byte[] captured = new byte[buffer.capacity()];
				buffer.get(captured);
				//you need to take the rotation info out prior to closing
				float rotation = image.getImageInfo().getRotationDegrees();
				image.close();    //don't forget to close the imageProxy prior to processing
				processImage(captured, rotation);
			}

			@Override
			public void onError(ImageCaptureException exception) {
				appendLog("Error taking photo " + exception.getMessage());
				Log.e("WRCameraXActivity", "onError" + exception.getMessage());
				finishWithError("Error taking photo " + exception.getMessage());
			}
		});
	}

	/**
	 * Switching lens resets the flash: the back lens starts OFF and the front lens hides the flash
	 * buttons. A rebind then applies the new lens.
	 */
	private void toggleCamera() {
		if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
			lensFacing = CameraSelector.LENS_FACING_BACK;
			appendLog("toggleCamera to BACK");
			setFlashMode(FlashMode.OFF);
		} else if (lensFacing == CameraSelector.LENS_FACING_BACK) {
			lensFacing = CameraSelector.LENS_FACING_FRONT;
			appendLog("toggleCamera to FRONT");
			setFlashMode(FlashMode.NOT_SUPPORTED);    //front camera will not turn on flash
		}
		startCameraBinding();
	}

	/**
	 * Flips between ON and OFF and leaves NOT_SUPPORTED as it is; the torch is set to match
	 * flashMode only when the bound camera reports a flash unit.
	 */
	private void toggleFlash() {
		if (camera == null) {
			return;
		}
		if (flashMode == FlashMode.ON) {
			appendLog("toggleFlash to OFF");
			setFlashMode(FlashMode.OFF);
		} else if (flashMode == FlashMode.OFF) {
			appendLog("toggleFlash to ON");
			setFlashMode(FlashMode.ON);
		}
		CameraControl control = camera.getCameraControl();
		CameraInfo info = camera.getCameraInfo();
		if (info.hasFlashUnit()) {
			control.enableTorch(flashMode == FlashMode.ON);
		}
	}

	/**
	 * Both flash buttons call toggleFlash, so the visible one simply shows the current state. Both
	 * buttons must already be assigned, which onCreate does before startCamera.
	 */
	private void setFlashMode(FlashMode mode) {
		flashMode = mode;
		if (flashMode == FlashMode.NOT_SUPPORTED) {
			flashOnButton.setVisibility(View.GONE);
			flashOffButton.setVisibility(View.GONE);
		} else if (flashMode == FlashMode.ON) {
			flashOnButton.setVisibility(View.VISIBLE);
			flashOffButton.setVisibility(View.GONE);
		} else if (flashMode == FlashMode.OFF) {
			flashOnButton.setVisibility(View.GONE);
			flashOffButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// While a capture is under way, back returns RESULT_OK whether or not the image has been
		// stored yet and only logs which case it was; otherwise it returns RESULT_CANCELED. The
		// result is set before super.onBackPressed finishes the activity.
		if (capturing) {
			if (capturedImage != null && capturedImage.length() != 0) {
				appendLog("onBackPressed");
				Logger2.instance.println(Log.INFO, "WRCameraXActivity", "onBackPressed: photoTaken");
			} else {
				Logger2.instance.println(Log.INFO, "WRCameraXActivity", "onBackPressed: photoTaken but its empty");
				appendLog("onBackPressed photoTaken but its empty");
			}
			setResult(RESULT_OK, createResultIntent());
		} else {
			Logger2.instance.println(Log.INFO, "WRCameraXActivity", "onBackPressed: user cancelled");
			appendLog("onBackPressed user cancelled");
			setResult(RESULT_CANCELED, createResultIntent());
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setting the XML that defines the look for the shutter
		setContentView(R.layout.camera_activity);

		// the take photo button
		final ImageButton shutterButton = findViewById(R.id.shutterButton);
		shutterButton.setOnClickListener(this::onShutterClick);

		// a button to switch between the cameras
		final ImageButton switchCameraButton = findViewById(R.id.switchCameraButton);
		switchCameraButton.setOnClickListener(this::onSwitchCameraClick);

		// a button to toggle the flash
		flashOffButton = findViewById(R.id.flashOffButton);
		flashOffButton.setOnClickListener(this::onFlashOffClick);
		// Both flash buttons must be assigned before startCamera runs, because setFlashMode there
		// changes their visibility.
		flashOnButton = findViewById(R.id.flashOnButton);
		flashOnButton.setOnClickListener(this::onFlashOnClick);

		// setup the viewfinder in XML
		previewView = findViewById(R.id.previewView);

		// turning the status bar to the correct color
		final int color = Color.parseColor(getIntent().getStringExtra("StatusBarColor"));
		// The colour string comes from the StatusBarColor extra in a format Color.parseColor
		// accepts, for example "#FF0000".
		final Window window = getWindow();
		window.setStatusBarColor(color);

		//remove title bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		startCamera();  //start camera binds all the use cases to the view!
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101) { //we set the code to be 101 for permission
			// an interrupted request delivers empty results and counts as a denial
			if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
				appendLog("Permission denied");
				// A denial finishes without setting a result, so the caller receives the default
				// RESULT_CANCELED.
				finish();
			} else {
				appendLog("Permission granted");
				startCameraBinding();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener receives updates only between onStart and onStop, which pairs this with the
		// disable below.
		if (orientationListener != null) {
			orientationListener.enable();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sound is created on the first shutter press, so it may still be null here.
		if (sound != null) {
			sound.release();
		}
	}
}
