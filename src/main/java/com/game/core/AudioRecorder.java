/*
 * Records 16-bit mono PCM from the microphone into a file, with a software gain and a live level
 * reading. init sets the rate and the path. start opens AudioRecord and the file, then spawns a
 * thread that reads, scales, measures and writes samples while mRecording stays true. stop clears
 * the flag, waits for that thread and releases the recorder. The file holds raw little-endian
 * samples with no header.
 */
package com.game.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.FileOutputStream;
import java.io.IOException;

//游戏语音录制：16位单声道 PCM 写入 Lua 给出的文件
public class AudioRecorder {
	private static final String TAG = "AudioRecorder";
	private static AudioRecorder instance;

	private Activity mActivity;
	private int mSampleRate;
	private String mFilePath;
	private int mGain = 100;//音量（百分比增益）
	private volatile int mVolume;//当前输入音量 0-100
	private volatile boolean mRecording;
	private AudioRecord mRecord;
	private Thread mThread;

	public static AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	public void setCurrentActivity(Activity activity) {
		mActivity = activity;
	}

	public boolean init(int sampleRate, String filePath) {
		// Rate and path cannot change while a recording is running.
		if (mRecording || sampleRate <= 0 || filePath == null || filePath.isEmpty()) {
			return false;
		}
		mSampleRate = sampleRate;
		mFilePath = filePath;
		return true;
	}

	public boolean start() {
		// Fails if RECORD_AUDIO is not granted, no activity was set, or init has not supplied a
		// path.
		if (mRecording || mFilePath == null || mActivity == null || ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		final int size = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final FileOutputStream out;
		try {
			mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			mRecord.startRecording();
			out = new FileOutputStream(mFilePath);
		} catch (Exception e) {
			Log.e(TAG, "start failed: " + e);
			// Releases a recorder that was created before the failure.
			release();
			return false;
		}
		mRecording = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// getMinBufferSize counts bytes and each sample takes two, so 1280 bytes gives 640
				// samples; at least 160 samples are read at a time.
				short[] buffer = new short[Math.max(size / 2, 160)];
				byte[] bytes = new byte[buffer.length * 2];
				try {
					while (mRecording) {
						int n = mRecord.read(buffer, 0, buffer.length);
						if (n <= 0) {
							continue;
						}
						long sum = 0;
						for (int i = 0; i < n; i++) {
							// Gain is a percentage and the result is clamped to the 16-bit range:
							// a sample of 30000 at gain 150 gives 45000, stored as 32767.
							int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] * mGain / 100));
							sum += (long) v * v;
							// The low byte comes first, so the file is little-endian.
							bytes[2 * i] = (byte) v;
							bytes[2 * i + 1] = (byte) (v >> 8);
						}
						// The level is the RMS of the scaled block as a percentage of full scale;
						// a block with every sample at 16384 gives about 50.
						mVolume = (int) (Math.sqrt(sum / (double) n) * 100 / Short.MAX_VALUE);
						out.write(bytes, 0, n * 2);
					}
				} catch (IOException e) {
					Log.e(TAG, "write failed: " + e);
					mRecording = false;
					// On a write error the thread stops itself and releases the recorder, so a
					// later stop() returns early because the flag is already false.
					release();
				} finally {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		});
		mThread.start();
		return true;
	}

	public void stop() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		try {
			// Joining makes sure the thread has stopped reading and has closed the file before the
			// recorder is released.
			mThread.join();
		} catch (InterruptedException e) {
		}
		release();
		mVolume = 0;
	}

	private void release() {
		if (mRecord != null) {
			mRecord.release();
			mRecord = null;
		}
	}

	public void setVolume(int volume) {
		// Negative values become 0, which mutes the input; there is no upper limit.
		mGain = Math.max(0, volume);
	}

	public int getVolume() {
		return mVolume;
	}

	public boolean isRecording() {
		return mRecording;
	}
}
