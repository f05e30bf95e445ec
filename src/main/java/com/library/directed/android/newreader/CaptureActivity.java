package com.library.directed.android.newreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.library.directed.android.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * The code reader. It is started with the action com.library.directed.android.newreader.SCAN and
 * the extra SCAN_MODE: "ONE_D_MODE" reads bar codes only, any other value reads every format
 * zxing knows. It shows the camera preview and decodes preview frames until a code is read; the
 * code's text is then left in CaptureActivityHandler.result and its format in format, and the
 * activity finishes with RESULT_OK. Leaving without a code returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";

	public static final String SCAN_MODE = "SCAN_MODE";
	public static final String ONE_D_MODE = "ONE_D_MODE";

	/** Format of the last code read, for example "QR_CODE" or "CODE_39"; null until one is read. */
	public static String format;

	private CaptureActivityHandler handler;
	private Camera camera;
	private boolean hasSurface;
	private Map<DecodeHintType, Object> decodeHints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// A new scan starts with no result, so a cancelled scan cannot hand back an older one.
		CaptureActivityHandler.result = null;
		format = null;
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView statusView = (TextView) findViewById(R.id.status_view);
		statusView.setText(R.string.msg_default_status);

		decodeHints = decodeHintsFor(getIntent().getStringExtra(SCAN_MODE));

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The surface survives a pause, so surfaceCreated is not called again.
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		closeCamera();
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	/** ONE_D_MODE limits the reader to bar codes; otherwise every format is tried. */
	private static Map<DecodeHintType, Object> decodeHintsFor(String scanMode) {
		if (!ONE_D_MODE.equals(scanMode)) {
			return null;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.UPC_A,
				BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
				BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
				BarcodeFormat.CODABAR));
		return hints;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int pixelFormat, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				// The device has no back-facing camera.
				displayFrameworkBugMessageAndExit();
				return;
			}
			boolean portrait = getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_PORTRAIT;
			camera.setDisplayOrientation(portrait ? 90 : 0);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			handler = new CaptureActivityHandler(this, camera, decodeHints, portrait);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is in use or cannot be reached.
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * A code was read: its text and format are left in the static fields the starting screen
	 * reads, and the scan ends with RESULT_OK.
	 */
	void handleDecode(Result rawResult) {
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
		CaptureActivityHandler.result = resultHandler.getDisplayContents().toString();
		format = rawResult.getBarcodeFormat().toString();
		setResult(RESULT_OK);
		finish();
	}

	private void displayFrameworkBugMessageAndExit() {
		closeCamera();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}
}
