package com.library.directed.android.newreader;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.library.directed.android.R;

import java.util.Map;

/**
 * Drives the scan: asks the camera for one preview frame at a time, decodes it on a background
 * thread and, on the main thread, either asks for the next frame or hands the code read to
 * CaptureActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

	/** Text of the last code read; null until a code is read. */
	public static String result;

	private final CaptureActivity activity;
	private final Camera camera;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean running;

	CaptureActivityHandler(CaptureActivity activity, Camera camera,
			Map<DecodeHintType, Object> hints, boolean rotate) {
		this.activity = activity;
		this.camera = camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints,
				size.width, size.height, rotate);
		running = true;
		requestFrame();
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera frameCamera) {
			if (running && data != null) {
				decodeHandler.obtainMessage(R.id.decode, data).sendToTarget();
			}
		}
	};

	private void requestFrame() {
		camera.setOneShotPreviewCallback(previewCallback);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
		case R.id.decode_succeeded:
			running = false;
			activity.handleDecode((Result) message.obj);
			break;
		case R.id.decode_failed:
			// Nothing was found in this frame; try the next one.
			requestFrame();
			break;
		default:
			break;
		}
	}

	/** Stops asking for frames and ends the decode thread. */
	void quitSynchronously() {
		running = false;
		camera.setOneShotPreviewCallback(null);
		decodeHandler.obtainMessage(R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// leave the thread to end on its own
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/** Decodes preview frames on the decode thread. */
	private static final class DecodeHandler extends Handler {

		private final CaptureActivityHandler target;
		private final MultiFormatReader reader;
		private final int width;
		private final int height;
		private final boolean rotate;

		DecodeHandler(Looper looper, CaptureActivityHandler target,
				Map<DecodeHintType, Object> hints, int width, int height, boolean rotate) {
			super(looper);
			this.target = target;
			this.width = width;
			this.height = height;
			this.rotate = rotate;
			reader = new MultiFormatReader();
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.decode) {
				decode((byte[]) message.obj);
			} else if (message.what == R.id.quit) {
				Looper.myLooper().quit();
			}
		}

		/**
		 * The frame is in the camera's default NV21 format, whose first width * height bytes are
		 * the luminance plane read here.
		 */
		private void decode(byte[] data) {
			byte[] luminance = data;
			int frameWidth = width;
			int frameHeight = height;
			if (rotate) {
				// The sensor delivers landscape frames; on a portrait screen they are turned a
				// quarter clockwise so the code lies as the user sees it.
				luminance = new byte[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						luminance[x * height + height - y - 1] = data[x + y * width];
					}
				}
				frameWidth = height;
				frameHeight = width;
			}
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance,
					frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false);
			Result rawResult = null;
			try {
				rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				reader.reset();
			}
			if (rawResult != null) {
				Message.obtain(target, R.id.decode_succeeded, rawResult).sendToTarget();
			} else {
				Message.obtain(target, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
