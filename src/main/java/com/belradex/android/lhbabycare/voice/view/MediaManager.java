/*
 * Plays voice files through one shared, static MediaPlayer. playSound resets and reuses it for
 * each file, pause and resume track with isPause whether it was paused, and release frees it so
 * the next playSound builds a new one.
 */
package com.belradex.android.lhbabycare.voice.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 语音播放, 同一时间只播放一个文件
 */
public class MediaManager {

	private static MediaPlayer mMediaPlayer;
	private static boolean isPause;

	/**
	 * 播放文件, 上一个还在播放时先停掉
	 */
	public static void playSound(String filePath,
			MediaPlayer.OnCompletionListener onCompletionListener) {
		// Created once, with an error listener that resets the player and reports the error as
		// handled.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					return true;
				}
			});
		} else {
			// Reset returns a reused player to its idle state, which setDataSource requires.
			mMediaPlayer.reset();
		}
		isPause = false;
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e("MediaManager", "play " + filePath, e);
			// After a failed start the player is reset, so the next call can load a new file.
			mMediaPlayer.reset();
		}
	}

	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		// Only resumes playback that pause stopped, not playback that finished or failed.
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPause = false;
	}
}
