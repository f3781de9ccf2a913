/*
 * A hold-to-talk button. Pressing starts an AMR recording into a new file on external storage and
 * shows a dialog that takes no touches. Moving the finger above the button switches between
 * recording and want-to-cancel. Release either deletes the file or hands its length and path to
 * the listener. mCurState ties the steps together: it leaves STATE_NORMAL only once recording has
 * started, and every ending (cancel, too short, failure, detach) goes through discard or reset,
 * which release the recorder and return to STATE_NORMAL.
 */
package com.belradex.android.lhbabycare.voice.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belradex.android.lhbabycare.R;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话的录音按钮: 按下开始录音, 上滑松开取消, 松开结束并回调
 */
public class AudioRecorderButton extends Button {

	/**
	 * STATE_NORMAL also means no recorder is running; the other two states hold only while one is.
	 */
	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;

	// 上滑超过这个距离(dp)即取消
	private static final int DISTANCE_Y_CANCEL = 50;
	// 短于这个时长(秒)的录音不发送
	private static final float MIN_SECONDS = 0.6f;

	private int mCurState = STATE_NORMAL;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private Dialog mDialog;
	private TextView mDialogLabel;
	private AudioFinishRecorderListener mListener;

	/**
	 * 录音完成的回调
	 */
	public interface AudioFinishRecorderListener {
		void onFinish(float seconds, String filePath);
	}

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.vrec_normal);
	}

	public void setAudioFinishRecorderListener(
			AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Passed on for the button's pressed look. The result is ignored and true is returned, so
		// the rest of the gesture keeps coming here.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move decides the state from the finger's current position, so sliding back down
			// returns to recording.
			if (mCurState != STATE_NORMAL) {
				changeState(wantToCancel(event.getY()) ? STATE_WANT_TO_CANCEL
						: STATE_RECORDING);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mCurState == STATE_NORMAL) {
				// 没有在录音(录音没能开始)
				break;
			}
			// Measured from the down event to this up, not from when the recorder started.
			// Example: down at 1000 ms and up at 1500 ms gives 0.5 s, which is under MIN_SECONDS,
			// so the file is dropped with a toast.
			float seconds = (event.getEventTime() - event.getDownTime()) / 1000f;
			if (mCurState == STATE_WANT_TO_CANCEL || wantToCancel(event.getY())) {
				discard();
			} else if (seconds < MIN_SECONDS) {
				discard();
				Toast.makeText(getContext(), R.string.vrec_too_short,
						Toast.LENGTH_SHORT).show();
			} else if (stopRecorder()) {
				// Kept before reset, which clears mFilePath.
				String filePath = mFilePath;
				reset();
				if (mListener != null) {
					mListener.onFinish(seconds, filePath);
				}
			} else {
				discard();
				Toast.makeText(getContext(), R.string.vrec_failed,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture throws away any recording under way.
			if (mCurState != STATE_NORMAL) {
				discard();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the window mid-recording releases the recorder and deletes its file.
		if (mCurState != STATE_NORMAL) {
			discard();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 在 zane_recorder_audios 下新建文件并开始录音
	 */
	private void startRecording() {
		// Without the microphone permission, it asks for it when the context is an activity and
		// returns in STATE_NORMAL, so this press records nothing.
		if (Build.VERSION.SDK_INT >= 23
				&& getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (getContext() instanceof Activity) {
				((Activity) getContext()).requestPermissions(
						new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			}
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/zane_recorder_audios");
		// A random name per recording, so each recording gets its own file.
		File file = new File(dir, UUID.randomUUID().toString() + ".amr");
		try {
			dir.mkdirs();
			file.createNewFile();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e("AudioRecorderButton", "start", e);
			// Any failure during setup releases a recorder that was already created and removes
			// the empty file, leaving the state at NORMAL.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			file.delete();
			Toast.makeText(getContext(), R.string.vrec_failed,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Set only once recording has started.
		mFilePath = file.getAbsolutePath();
		// The dialog must exist before changeState, which writes to its label.
		showDialog();
		changeState(STATE_RECORDING);
	}

	/**
	 * 停止录音, 录音可用时返回 true
	 */
	private boolean stopRecorder() {
		if (mRecorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			// MediaRecorder.stop throws when no valid audio was captured, such as right after
			// start; the recorder is released either way.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录到的数据不可用
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		return ok;
	}

	/**
	 * 停止录音并删掉文件
	 */
	private void discard() {
		// The result is ignored: the file is deleted whether or not the recording was usable.
		stopRecorder();
		if (mFilePath != null) {
			new File(mFilePath).delete();
		}
		reset();
	}

	private void reset() {
		mFilePath = null;
		if (mDialog != null) {
			mDialog.dismiss();
		}
		changeState(STATE_NORMAL);
	}

	private boolean wantToCancel(float y) {
		// The threshold scales with screen density. Example: at density 2, a finger more than 100
		// px above the button (y < -100) means cancel.
		return y < -DISTANCE_Y_CANCEL * getResources().getDisplayMetrics().density;
	}

	private void changeState(int state) {
		// Does nothing on a repeated state, so each move event doesn't reset the texts.
		if (mCurState == state) {
			return;
		}
		mCurState = state;
		switch (state) {
		case STATE_NORMAL:
			setText(R.string.vrec_normal);
			break;
		case STATE_RECORDING:
			setText(R.string.vrec_recording);
			mDialogLabel.setText(R.string.vrec_dialog_recording);
			break;
		case STATE_WANT_TO_CANCEL:
			setText(R.string.vrec_want_cancel);
			mDialogLabel.setText(R.string.vrec_want_cancel);
			break;
		}
	}

	/**
	 * 录音中的提示框, 不接收触摸, 手指仍由按钮处理
	 */
	private void showDialog() {
		// Built once and reused for later recordings.
		if (mDialog == null) {
			mDialog = new Dialog(getContext());
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.voice_recorder_dialog);
			mDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			// Neither touchable nor focusable, so the finger's events keep reaching the button
			// while the dialog covers it.
			mDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			mDialogLabel = (TextView) mDialog
					.findViewById(R.id.vrec_dialog_label);
		}
		mDialog.show();
	}
}
