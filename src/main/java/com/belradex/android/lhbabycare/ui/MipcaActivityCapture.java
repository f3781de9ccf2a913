/*
 * Runs a QR scanner tied to the activity lifecycle: onResume opens the camera and registers this
 * activity for preview frames, onPause releases it, and the SurfaceHolder callbacks record whether
 * the preview surface exists. The preview needs both the camera and the surface, so whichever of
 * openCamera or surfaceCreated comes second starts it, with mCamera and hasSurface as the shared
 * state. Each frame goes from onPreviewFrame to decode, and the first non-null text ends the
 * activity with that text as its result.
 */
package com.belradex.android.lhbabycare.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.view.MyActionBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码: shows the camera preview and decodes each preview frame (NV21) as a QR code. The first
 * text decoded goes back to the caller with RESULT_OK and the extra "result"; back cancels.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private MyActionBar action_bar;
	private SurfaceView surfaceView;
	private Camera mCamera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; tells openCamera whether it can start
	 * the preview itself or must leave that to surfaceCreated.
	 */
	private boolean hasSurface = false;
	/**
	 * One reader serves every frame; decode resets it after each attempt so nothing carries over
	 * to the next frame.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.screens_capture_title, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();
		// The same hints map goes to every decode, so every frame is decoded with TRY_HARDER,
		// which favours accuracy over speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// surfaceCreated may arrive before or after onResume opens the camera; both orders end in
		// startPreview.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/**
	 * Frames are asked for as soon as the camera is open; the preview itself starts once the
	 * surface exists. No camera, or one that will not open: a message, and the screen closes.
	 */
	private void openCamera() {
		// Keeps a second open from happening while the camera is still held.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open throws RuntimeException when the camera is busy or unavailable, and
			// returns null when there is no back-facing camera; both cases lead to the message
			// below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("MipcaActivityCapture", "Camera.open: " + e.getMessage());
			mCamera = null;
		}
		if (mCamera == null) {
			showMessageShort(R.string.screens_capture_no_camera);
			finish();
			return;
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// This only rotates what is shown on screen; the bytes passed to onPreviewFrame stay
			// in the sensor's orientation.
			mCamera.setDisplayOrientation(90);
		}
		mCamera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("MipcaActivityCapture", "setPreviewDisplay: " + e.getMessage());
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is removed first so that no frame reaches onPreviewFrame once the
			// camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || camera == null) {
			return;
		}
		// The preview size gives the frame's dimensions; NV21 data starts with width*height
		// luminance bytes, and those are all that decode reads.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			// Unregistering at once keeps any further frames from being decoded and setting a
			// second result while the activity finishes.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Reads the luminance plane of an NV21 frame; null when the frame holds no readable QR code.
	 */
	private String decode(byte[] data, int width, int height) {
		try {
			// The crop is the whole frame, from 0,0 to width,height, and is not mirrored; for a
			// 640x480 preview the first 307200 bytes are read as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// a frame smaller than the preview size
			return null;
		} finally {
			// Runs after success and after failure, so the shared reader starts every frame clean.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first create after a destroy starts the preview.
		if (!hasSurface) {
			hasSurface = true;
			if (mCamera != null) {
				startPreview(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is left alone here; onPause releases it, and the next surfaceCreated restarts
		// the preview if the camera is open.
		hasSurface = false;
	}

}
