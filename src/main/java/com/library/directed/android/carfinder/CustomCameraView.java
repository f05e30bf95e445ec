/*
 * A SurfaceView that runs a live camera preview tied to its surface's lifecycle. The callback
 * opens the camera when the surface is created. When the surface changes, it sets JPEG output with
 * a rotation of 90 and starts the preview. When the surface is destroyed, it stops the preview and
 * releases the camera.
 */
package com.library.directed.android.carfinder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CustomCameraView extends SurfaceView {
	/**
	 * Set in surfaceCreated. surfaceChanged and destroyCameraObject expect it to be open already.
	 */
	Camera camera;
	SurfaceHolder previewHolder;

	public CustomCameraView(Context context) {
		super(context);
		previewHolder = getHolder();
		// Older Android versions need the push-buffer type for a camera preview surface.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewHolder.addCallback(surfaceHolderListener);
	}

	SurfaceHolder.Callback surfaceHolderListener = new SurfaceHolder.Callback() {


		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			camera = Camera.open();
			try {
				camera.setPreviewDisplay(previewHolder);
			} catch (IOException e) {

			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.set("rotation", 90);
			camera.setParameters(parameters);
			camera.startPreview();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			
			destroyCameraObject();

		}
	};

	/**
	 * This method is public too. Once it runs, the camera object is released and the preview
	 * cannot restart without a new open.
	 */
	public void destroyCameraObject(){
	
		camera.stopPreview();
		camera.release();
		
	}
}
