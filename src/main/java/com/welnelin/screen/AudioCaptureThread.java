/*
 * Captures audio on its own thread and hands the PCM data to a Recorder. prepare picks the format
 * and builds an AudioRecord for the chosen source: none, the camcorder microphone, or, on Android
 * 10 and later, playback capture of media audio, optionally with a second microphone record.
 * startCapture starts the records and the loop, and stopCapture ends the loop before it releases
 * them. With no source, the loop sends zeroed buffers sized from the Recorder's push time, so the
 * audio stream keeps pace with the video. The loop waits while the Recorder is paused until wake
 * is called, and start and stop wait for the loop through the loopStarted and loopEnded flags
 * under primaryRecord's monitor.
 */
package com.welnelin.screen;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.welnelin.utils.AudioConfig;
import com.alvaza.base.lib.utils.LogUtil;

class AudioCaptureThread extends Thread {

    /**
     * primaryRecord is the main input, and for source 3 micRecord holds the microphone alongside
     * it. Both are null until they are created and become null again after releaseRecords.
     */
    private AudioRecord primaryRecord = null;
    private AudioRecord micRecord = null;
    /**
     * Loop condition for run; stopCapture clears it.
     */
    private Boolean running = false;
    /**
     * Set from AudioRecord.getMinBufferSize in prepare. It is also used as the length of the short
     * arrays that run reads into.
     */
    private int bufferSize = 0;
    private Handler handler = null;
    /**
     * True when primaryRecord exists and should be read. False sends run down the silence path.
     */
    private boolean capturing = false;
    private int sampleRate;
    private int channelCount;
    /**
     * Channels times sample rate, e.g. 1 × 44100 = 44100. It turns the push time in milliseconds
     * into a sample count.
     */
    private int samplesPerSecond = 0;
    private AudioConfig config;
    private int audioSource = 0;
    /**
     * Passed unchanged to audioMixEncodeAndTransmit with the secondary buffer, as mixGain is.
     */
    private final int reserved = 1;
    private final float mixGain = 1.0f;
    private MediaProjection projection;
    private Recorder recorder;
    //音频的采样格式、声道配置
    private int encoding;
    private int channelMask;
    private int frameRate = 25;
    /**
     * Sleep for each silent iteration: 1000 / 25 = 40 ms.
     */
    private int frameIntervalMs = 1000 / frameRate;
    private int idlePushTime = 0;
    private int pushTime = 0;

    /**
     * Samples handed over so far for the main and secondary streams. They are compared against the
     * push-time target to size the silent buffers, and run sets them to zero when it begins.
     */
    private long mainSamples;
    private long secondarySamples;
    private long pushedSamples;

    private int restartCount = 0;

    /**
     * Set by run, under the lock of primaryRecord, when its loop starts and when it ends, so
     * startCapture and stopCapture wait only while it has not got there yet.
     */
    private boolean loopStarted;
    private boolean loopEnded;

    private void setRunning(boolean isRunning) {
        synchronized (running) {
            running = isRunning;
        }
    }

    private boolean isRunning() {
        synchronized (running) {
            return running;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Builds the second record on the camcorder source, using the format from config and the
     * sampleRate and bufferSize that prepare already set. It is only reached for source 3.
     */
    private void createMicRecord(AudioConfig config) {
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        if (config.getBitDepth() == 8) {
            encoding = AudioFormat.ENCODING_PCM_8BIT;
        }
        int channel = AudioFormat.CHANNEL_IN_STEREO;
        if (config.getChannels() == 1) {
            channel = AudioFormat.CHANNEL_IN_MONO;
        }
        micRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, sampleRate, channel, encoding, bufferSize);
    }

    /**
     * Must run before startCapture, because it sets the format, bufferSize and samplesPerSecond
     * that createPrimaryRecord and run use. Source 0 builds no record and leaves the loop on the
     * silence path; any other value builds primaryRecord, and errors from building it reach the
     * caller.
     */
    public void prepare(AudioConfig config, int audioSource, MediaProjection projection) throws UnsupportedOperationException {
        encoding = AudioFormat.ENCODING_PCM_16BIT;
        channelMask = AudioFormat.CHANNEL_IN_STEREO;
        if (config.getBitDepth() == 8) {
            encoding = AudioFormat.ENCODING_PCM_8BIT;
        }
        if (config.getChannels() == 1) {
            channelMask = AudioFormat.CHANNEL_IN_MONO;
        }

        restartCount = 0;
        this.config = config;
        this.projection = projection;
        // Size in bytes that the platform reports for this rate, channel mask and encoding.
        bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), channelMask, encoding);
        samplesPerSecond = config.getChannels() * this.config.getSampleRate();
        this.sampleRate = config.getSampleRate();
        this.channelCount = config.getChannels();
        this.audioSource = audioSource;

        if (audioSource == 0) {
            capturing = false;
            restartCount++;
        } else {
            createPrimaryRecord(audioSource);
            capturing = true;
        }
    }

    /**
     * Returns to the silence state and releases both records; pushedSamples restarts at 0.
     */
    private void resetRecords() {
        capturing = false;
        restartCount++;
        pushedSamples = 0;
        releaseRecords();
    }

    /**
     * Replaces the capture source while the thread runs. Source 0 only releases the records, so
     * run switches to silence. Any other value releases the old records, builds and starts new
     * ones, and then sets capturing. Passing the current source changes nothing and logs a
     * warning.
     */
    public void switchSource(int audioSource) {
        if (audioSource != this.audioSource) {
            if (audioSource == 0) {
                resetRecords();
            } else {
                resetRecords();
                createPrimaryRecord(audioSource);
                startRecords();
                capturing = true;
            }
            this.audioSource = audioSource;
        } else {
            Log.w("AudioRecordThread", "swtichAudioRecord:Two audio sources, no changes");
        }
    }


    /**
     * Stops, releases and nulls each record that exists, so a second call does nothing.
     */
    private synchronized void releaseRecords() {
        if (primaryRecord != null) {
            primaryRecord.stop();
            primaryRecord.release();
            primaryRecord = null;
        }

        if (micRecord != null) {
            micRecord.stop();
            micRecord.release();
            micRecord = null;
        }
    }

    /**
     * On Android 6 and later the record is built through AudioRecord.Builder. On Android 10 and
     * later, sources 2 and 3 capture media playback through the projection, and source 3 also
     * creates micRecord. Every other case records from the camcorder microphone. The method also
     * stores source in audioSource.
     */
    private void createPrimaryRecord(int source) {
        audioSource = source;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioRecord.Builder builder = new AudioRecord.Builder();
            AudioFormat format = new AudioFormat.Builder()
                    .setEncoding(encoding)
                    .setSampleRate(config.getSampleRate())
                    .setChannelMask(channelMask)
                    .build();
            builder.setAudioFormat(format);
            builder.setBufferSizeInBytes(bufferSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (source == 2
                    || source == 3)) {
                AudioPlaybackCaptureConfiguration.Builder pBuilder = new AudioPlaybackCaptureConfiguration.Builder(projection);
                // USAGE_MEDIA limits the capture to playback that is marked as media.
                pBuilder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
                builder.setAudioPlaybackCaptureConfig(pBuilder.build());
                if (source == 3) {
                    createMicRecord(config);
                }
            } else {
                builder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            primaryRecord = builder.build();
        } else {
            primaryRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, config.getSampleRate(), channelMask, encoding, bufferSize);
        }
    }

    public void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    /**
     * primaryRecord must exist. Callers reach this only when capturing, or right after
     * createPrimaryRecord.
     */
    private void startRecords() {
        primaryRecord.startRecording();
        if (micRecord != null) {
            micRecord.startRecording();
        }
    }

    /**
     * Records must be started before the thread runs. The caller then blocks on primaryRecord
     * until run() has started, so it returns only after the loop is under way.
     */
    public void startCapture() {
        if (capturing) {
            startRecords();
        }
        setRunning(true);
        // Thread.start may be called only once, so each instance supports a single startCapture.
        start();
        // With source 0 there is no record to wait on, so the method returns as soon as the thread
        // has started.
        if (capturing) {
            synchronized (primaryRecord) {
                try {
                    while (!loopStarted) primaryRecord.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * wake() releases a paused loop so it can see running == false. The caller then waits until
     * run() has exited before releasing the records.
     */
    public void stopCapture() {
        // If startCapture never ran, or stop has already run, only the release below takes place.
        if (isRunning()) {
            setRunning(false);
            wake();
            // With no primaryRecord there is no monitor to wait on, so the release follows at
            // once.
            if (primaryRecord != null) {
                synchronized (primaryRecord) {
                    try {
                        while (!loopEnded) primaryRecord.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        releaseRecords();
    }

    @Override
    public void run() {
        LogUtil.i("AudioRecordThread", "AudioRecordThread: 录音中>" + AudioCaptureThread.this + " 0");
        short[] buffer = new short[bufferSize];

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Wakes startCapture, which waits on this same monitor for loopStarted.
        if (capturing) {
            synchronized (primaryRecord) {
                loopStarted = true;
                primaryRecord.notifyAll();
            }
        }
        short[] mic = new short[bufferSize];
        mainSamples = 0;
        secondarySamples = 0;
        pushedSamples = 0;
        short[] pcm = null;
        short[] buf = null;
        long total = 0;
        int pcmLength = 0;
        int bufLength = 0;
        while (isRunning()) {
            // While the Recorder is paused nothing is read. The thread waits on its own monitor
            // until wake, and checks again under the lock so that a wake arriving before the lock
            // does not leave it waiting. The continue then re-checks both running and the pause
            // state.
            if (recorder.isPaused()) {
                try {
                    synchronized (this) {
                        if (isRunning() && recorder.isPaused()) this.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (capturing) {
                try {
                    // A result of zero or less is an error code rather than a count.
                    pcmLength = primaryRecord.read(buffer, 0, bufferSize);
                    pcm = buffer;
                    int push = recorder.getRecordPushTime();
                    pushTime = push;
                    // Target count of main samples for the elapsed push time, e.g. 44100 samples/s
                    // × 500 ms = 22050.
                    long samples = pushTime > 0 ? (long) (samplesPerSecond * (pushTime / 1000f)) : 0;
                    long allow = Math.max(1, (int) (samples - mainSamples));
                    // A failure on the very first read ends the loop. Later failures are only
                    // logged, and the main buffer is not encoded in that iteration.
                    if (pcmLength <= 0) {
                        Log.e("AudioRecordThread", "AudioRecordThread: " + total + " ,Read PCM data failed! result = " + pcmLength);
                        if (total == 0) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //读取异常，通知录音终止
                    Log.e("AudioRecordThread", "AudioRecordThread: exception: Read PCM data failed! " + total + "  result = " + pcmLength);
                    // Message -100 makes ScreenRecorder stop the recording and drop its reference
                    // to this thread. The loop itself keeps running.
                    handler.sendEmptyMessage(-100);
                }
                if (micRecord != null) {
                    //如果有麦克风声音 需要录
                    try {
                        bufLength = micRecord.read(mic, 0, bufferSize);
                        buf = mic;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a microphone, the secondary stream gets zeroed samples covering the
                    // gap between the push-time target and secondarySamples, with a minimum of one
                    // sample.
                    int push = recorder.getRecordPushTime();
                    long samples = push > 0 ? (long) (samplesPerSecond * (push / 1000f)) : 0;
                    bufLength = Math.max(1, (int) (samples - secondarySamples));
                    buf = new short[bufLength];
                }
            } else {
                try {
                    // Silent path: wait one 40 ms interval, then send zeros for the push time that
                    // has passed since the last send. E.g. a push time of 1000 ms at 44100
                    // samples/s with mainSamples at 40000 gives 4100 zero samples; with a push
                    // time of 0 the size is clamped to 1.
                    sleep(frameIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int push = recorder.getRecordPushTime();
                long samples = push > 0 ? (long) (samplesPerSecond * (push / 1000f)) : 0;
                pcmLength = Math.max(1, (int) (samples - mainSamples));
                //需要生成一段时间的空白音频了
                pcm = new short[pcmLength];
                bufLength = Math.max(1, (int) (samples - secondarySamples));
                buf = new short[bufLength];
                pushedSamples += pcmLength;
                idlePushTime = push;
            }
            // Buffers are encoded only while the Recorder is recording, but the counters below
            // advance either way.
            if (recorder.isRecording()) {
                if (pcmLength > 0) {
                    recorder.audioEncodeAndTransmit(pcm, pcmLength);
                }
                if (bufLength > 0) {
                    recorder.audioMixEncodeAndTransmit(buf, bufLength, reserved, mixGain, sampleRate, channelCount);
                }
            }
            mainSamples += pcmLength;
            secondarySamples += bufLength;
            total++;
        }
        // Releases stopCapture, which waits for loopEnded before releasing the records. This point
        // is also reached when the first read fails.
        if (primaryRecord != null) {
            synchronized (primaryRecord) {
                loopEnded = true;
                primaryRecord.notifyAll();
            }
        }
    }

    /**
     * Called by stopCapture and by ScreenRecorder.resume to end the pause wait in run.
     */
    public void wake() {
        notifyWaiters();
    }

    private void notifyWaiters() {
        synchronized (this) {
            this.notifyAll();
        }
    }
}
