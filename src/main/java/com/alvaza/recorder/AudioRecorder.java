/*
 * Captures mono PCM audio from the camcorder source on its own thread and hands each filled buffer
 * to a callback. startRecording opens the AudioRecord and starts the thread. run then reads in a
 * loop while the running flag is set, holding back the first few reads. stopRecording clears the
 * flag, waits for the loop to end, and then stops and releases the AudioRecord. The running flag
 * is read and written only under the AudioRecord's monitor, which also carries the wait and notify
 * handshake between stopRecording and the end of run.
 */
package com.alvaza.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tradplus.ads.FileLogger;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.recorder.modal.AudioParams;

class AudioRecorder extends Thread {
	private boolean running = false;
	private final AudioRecord audioRecord;
	private int minBufferSize = 0;
	private long startTimeMillis = 0;
	private int sampleRate = 44100;
	private long frameCount = 0;
	private long timestamp = 0;
	private long pendingTimestamp = 0;

	/**
	 * isActive gates both delivery and frame counting. onAudioData receives the one reused read
	 * buffer and the number of samples read, so the next read overwrites that array.
	 */
	public interface AudioRecorderCallback {
		boolean isActive();
		void onAudioData(short[] data, int size);
		void onRecordingChanged(boolean recording);
		void onError();
	}

	private AudioRecorderCallback callback;

	public AudioRecorder(AudioParams config, AudioRecorderCallback listener) {
		// Any bit depth other than 8 is recorded as 16-bit PCM.
		int encoding = config.getBitDepth() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		minBufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(),
				AudioFormat.CHANNEL_IN_MONO, encoding);
		audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.CAMCORDER,
				config.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
				encoding, minBufferSize);

		sampleRate = config.getSampleRate();
		callback = listener;
		if (callback == null) {
			throw new NullPointerException("Listener can`t null.");
		}
	}

	public void startRecording() {
		try {
			audioRecord.startRecording();
			startTimeMillis = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setRunning(true);
		start();
	}

	public void stopRecording() {
		// Clears the flag and waits under one lock, so the run loop's final notifyAll comes after
		// the wait has begun; stop and release happen only after the last read.
		synchronized (audioRecord) {
			if (running) {
			running = false;
			try {
				audioRecord.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}}
		}

		callback.onRecordingChanged(false);
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
		}
	}

	private void setRunning(Boolean b) {
		synchronized (audioRecord) {
			running = b;
		}
	}

	public boolean isRunning() {
		synchronized (audioRecord) {
			return running;
		}
	}

	@Override
	public void run() {
		final int AUDIO_RECORD_OFFSET = 3;

		int result = 0;
		short[] audioRecords = new short[minBufferSize];
		synchronized (audioRecord) {
			// Wakes any thread already waiting in stopRecording before the first read.
			audioRecord.notifyAll();
		}
		callback.onRecordingChanged(false);
		frameCount = 0;
		// frames to skip before data is delivered; raised once reads return faster than real time
		int num = AUDIO_RECORD_OFFSET;
		boolean recStarted = false;
		while (isRunning()) {
			try {
				long st;
				long et;
				if (frameCount != 0) {
					st = System.currentTimeMillis();
					result = audioRecord.read(audioRecords, 0,
							audioRecords.length);
					et = System.currentTimeMillis();
				} else {
					st = System.currentTimeMillis();
					result = audioRecord.read(audioRecords, 0,
							audioRecords.length);
					et = System.currentTimeMillis();
					// Stores the sample position of the first read. For example, 200 ms after
					// startRecording at 44100 Hz gives 200 * 44100 / 1000 = 8820.
					timestamp = (int) (System.currentTimeMillis() - startTimeMillis) * sampleRate / 1000;
				}
				// This compares the read's duration with half the audio it returned. For example,
				// 2048 samples at 44100 Hz last 1000 * 2048 / 44100 = 46 ms, so a read taking
				// under 23 ms raises the skip to 5 frames.
				if (et - st < 1000 * result / sampleRate / 2) {
					num = 5;
				}

				// A zero or negative read ends the loop, and onError fires only when no frame had
				// yet been counted.
				if (result <= 0) {
					LogUtil.e("AudioRecorder", frameCount
							+ "Read PCM data failed! result = "
							+ Integer.toString(result));
					setRunning(false);
					callback.onRecordingChanged(false);
					if (frameCount == 0) {
						callback.onError();
					}
				}
			} catch (Exception e) {
				// An exception reports an error but leaves the running flag set, so the loop keeps
				// reading.
				callback.onRecordingChanged(false);
				callback.onError();
				String content = "AudioRecorderRead PCM data failed! result = " + Integer.toString(result);
				FileLogger.log(content);
				EditorLog.logWarning("AudioRecorder", content);
			}

			// Frames are counted only while the callback is active, so inactive reads keep
			// frameCount at 0 and each one takes the first-read branch again. The first delivered
			// frame reports recording as started, once.
			if (callback.isActive()) {
				if (frameCount != 0 && frameCount >= num) {
					if (!recStarted) {
						callback.onRecordingChanged(true);
						recStarted = true;
					}
					callback.onAudioData(audioRecords, result);
				}
				frameCount++;
			}

		}
		synchronized (audioRecord) {
			// Releases stopRecording, which stops and releases the AudioRecord only after this
			// last read.
			audioRecord.notifyAll();
		}
	}
}
