/*
 * Captures PCM audio on its own thread and pushes each block to a Recorder and an optional
 * AudioDataListener. prepare picks the format and builds AudioRecord objects for the chosen
 * source, startCapture starts them and the thread, and run loops reading blocks, or making silence
 * when there is no device source, handing each block to dispatchData. pauseCapture and
 * resumeCapture keep a clock in pausedOffsetMs and startTime that leaves out paused time and sizes
 * the silent blocks. stopCapture ends the loop and releases the records, while switchSource swaps
 * the device source as the loop keeps running.
 */
package com.alvaza.internal;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.alvaza.base.lib.utils.LogUtil;

public class AudioCaptureThread extends Thread {

    // Playback capture for sources 2 and 3, microphone for source 1
    private AudioRecord primaryRecord = null;
    // Extra microphone record, only used with source 3
    private AudioRecord secondaryRecord = null;


    /**
     * run sends this handler message -100 when a device read throws, so it needs to be set before
     * capture reads from a device.
     */
    private Handler handler;
    private Boolean running = false;
    /**
     * run calls isPaused and isRecording on this without a null check, so setRecorder has to come
     * before startCapture.
     */
    private Recorder recorder;
    /**
     * Result of getMinBufferSize; run uses it both as the length, in shorts, of its reusable
     * arrays and as the read size.
     */
    private int bufferSize = 0;

    private AudioConfig config;
    private AudioDataListener listener;
    private MediaProjection projection;
    private int encoding;
    private int channelMask;
    /**
     * Silent samples emitted while there is no device source; reset at the start of run and by
     * resetCapture.
     */
    private long silenceSamples;
    private int sampleRate;
    private int channelCount;

    private int frameRate;
    /**
     * Sleep between silent blocks: 1000 / 25 = 40 ms with the constructor's frameRate.
     */
    private int frameIntervalMs;

    /**
     * Incremented each time capture falls back to silence, in prepare with source 0 and in
     * resetCapture; prepare zeroes it first.
     */
    private int generation = 0;

    /**
     * Set by run, under the lock of primaryRecord, when its loop starts and when it ends, so
     * startCapture and stopCapture wait only while it has not got there yet.
     */
    private boolean loopStarted;
    private boolean loopEnded;

    /**
     * Selects the read branch in run; false means run generates silence instead of reading an
     * AudioRecord.
     */
    private boolean readFromDevice;
    private double micVolume;
    private double systemVolume;

    /**
     * pcmCount and readCount are the samples passed on so far for the primary and secondary
     * tracks; the silence branches subtract them from an elapsed-time target to size the next
     * block.
     */
    private long pcmCount;
    private long readCount;

    // 0: none, 1: microphone, 2: playback capture, 3: playback capture and microphone
    private int audioSource;

    /**
     * pausedOffsetMs holds capture time gathered before the latest pause and startTime the
     * wall-clock start of the current segment; getElapsedMs adds the two.
     */
    private int pausedOffsetMs;
    private long startTime;
    /**
     * Interleaved samples per second, e.g. 44100 Hz stereo gives 44100 × 2 = 88200.
     */
    private int samplesPerSecond;

    public AudioCaptureThread() {
        micVolume = 1d;
        systemVolume = 1d;
        readFromDevice = false;
        audioSource = 0;
        samplesPerSecond = 0;
        unitSize = 1;
        startTime = 0;
        pausedOffsetMs = 0;
        frameRate = 25;
        frameIntervalMs = 1000 / frameRate;
    }

    /**
     * run tests this flag on each iteration; stopCapture clears it to end the loop.
     */
    private void setRunning(boolean control) {
        synchronized (running) {
            running = control;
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

    public void setMicVolume(double volume) {
        micVolume = volume;
    }

    public void setSystemVolume(double volume) {
        systemVolume = volume;
    }

    public void setListener(AudioDataListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses 8-bit PCM when bitsPerSample is 8 and 16-bit otherwise, mono when channelCount is 1
     * and stereo for any other count. Source 0 builds no AudioRecord and leaves run generating
     * silence; any other source goes through initRecorders.
     */
    public void prepare(AudioConfig config, int audioSource, MediaProjection projection) throws UnsupportedOperationException {
        channelMask = AudioFormat.CHANNEL_IN_STEREO;
        encoding = AudioFormat.ENCODING_PCM_16BIT;
        if (config.getBitsPerSample() == 8) encoding = AudioFormat.ENCODING_PCM_8BIT;
        if (config.getChannelCount() == 1) {
            channelMask = AudioFormat.CHANNEL_IN_MONO;
        }

        generation = 0;
        this.config = config;
        this.projection = projection;

        bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), channelMask, encoding);
        samplesPerSecond = config.getSampleRate() * this.config.getChannelCount();
        sampleRate = (config.getSampleRate());
        channelCount = (config.getChannelCount());
        this.audioSource = audioSource;
        if (audioSource == 0) {
            readFromDevice = false;
            generation++;
        } else {
            initRecorders(audioSource);
            readFromDevice = true;
        }
    }

    /**
     * From API 29, sources 2 and 3 capture playback through the projection and source 3 adds a
     * CAMCORDER microphone record. In every other case, including any API below 23, it uses a
     * CAMCORDER microphone and sets audioSource to 1, so source 2 or 3 below API 29 becomes source
     * 1.
     */
    private void initRecorders(int audioSource) {
        AudioRecord.Builder builder;
        this.audioSource = audioSource;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioFormat.Builder formatBuilder = new AudioFormat.Builder()
                    .setEncoding(encoding)
                    .setSampleRate(config.getSampleRate())
                    .setChannelMask(channelMask);
            builder = new AudioRecord.Builder()
                    .setAudioFormat(formatBuilder.build())
                    .setBufferSizeInBytes(bufferSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (audioSource == 2
                    || audioSource == 3)) {
                AudioPlaybackCaptureConfiguration.Builder captureBuilder = new AudioPlaybackCaptureConfiguration.Builder(projection);
                // Only playback whose usage is USAGE_MEDIA is captured.
                captureBuilder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
                builder.setAudioPlaybackCaptureConfig(captureBuilder.build());
                if (audioSource == 3) {
                    createSecondaryRecord();
                }
            } else {
                this.audioSource = 1;
                builder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            primaryRecord = builder.build();
        } else {
            this.audioSource = 1;
            primaryRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, config.getSampleRate(), channelMask, encoding, bufferSize);
        }
    }

    private void createSecondaryRecord() {
        secondaryRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, sampleRate, channelMask, encoding, bufferSize);

    }

    public void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }


    /**
     * Starts the primary record, which has to exist, and the secondary one when source 3 created
     * it.
     */
    private void startRecorders() {
        primaryRecord.startRecording();
        if (null != secondaryRecord) {
            secondaryRecord.startRecording();

        }

    }

    /**
     * Clears the flag, wakes a paused loop, then waits on primaryRecord until run has exited, so
     * the recorders are not released mid-read.
     */
    public void stopCapture() {
        if (isRunning()) {
            setRunning(false);
            notifyWaiters();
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
        releaseRecorders();
    }

    /**
     * When reading from a device, blocks until run has started.
     */
    public void startCapture() {
        // Records start before the thread so the first read in run finds them recording.
        if (primaryRecord != null) {
            startRecorders();
        }
        setRunning(true);
        // Thread.start throws IllegalThreadStateException on a second call, so one instance can be
        // started only once.
        start();
        // readFromDevice is only true after initRecorders built primaryRecord, so the lock object
        // here is not null.
        if (readFromDevice) {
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
     * Acts only when the recorder is recording and paused. Restarting startTime keeps the paused
     * span out of getElapsedMs, and notifyWaiters wakes run from its wait on this. Returns whether
     * it resumed.
     */
    public boolean resumeCapture() {
        if (recorder != null && recorder.isRecording() && recorder.isPaused()) {
            recorder.resume();
            startTime = System.currentTimeMillis();
            notifyWaiters();
            return true;
        }
        return false;
    }

    /**
     * Source 1 applies micVolume and sources 2 and 3 systemVolume; source 0 or a null recorder
     * changes nothing.
     */
    public void applyVolume() {
        if (recorder != null) {
            if (audioSource == 1) {
                recorder.setVolume(micVolume);
            } else if (audioSource == 2) {
                recorder.setVolume(systemVolume);
            } else if (audioSource == 3) {
                recorder.setVolume(systemVolume);
            }
        }
    }

    @Override
    public void run() {
        // Both device arrays are reused for every read, which is why dispatchData gives the
        // listener copies.
        final short[] audioBuffer = new short[bufferSize];
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        if (primaryRecord != null) {
            // Releases startCapture, which waits on primaryRecord until this flag is set.
            synchronized (primaryRecord) {
                loopStarted = true;
                primaryRecord.notifyAll();
            }
        }
        pausedOffsetMs = 0;
        startTime = System.currentTimeMillis();
        final short[] recordBuffer = new short[bufferSize];
        pcmCount = 0;
        int result = 0;
        readCount = 0;
        short[] primaryData = null;
        short[] secondaryData = null;
        long count = 0;
        silenceSamples = 0;
        while (isRunning()) {
            // Re-checking inside the lock that notifyWaiters also takes means a resume or stop
            // landing between the two checks is not missed; continue then re-tests running.
            if (recorder.isPaused()) {
                try {
                    synchronized (this) {
                        if (isRunning() && recorder.isPaused()) wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            int secondaryCount = 0;
            if (readFromDevice) {
                try {
                    // A result of zero or less on the very first iteration ends the loop; later
                    // failures are only logged, and dispatchData then skips the primary track
                    // because its count is not positive.
                    result = primaryRecord.read(audioBuffer, 0, bufferSize);
                    primaryData = audioBuffer;
                    int seg = getSegmentMs();
                    long expectedSamples = seg > 0 ? (long) (samplesPerSecond * (seg / 1000.0f)) : 0;
                    final int n = Math.max(1, (int) (expectedSamples - pcmCount));
                    if (result <= 0) {
                        Log.e("AudioRecordThread", "AudioRecordThread: " + count + " ,Read PCM data failed! result = " + result);
                        if (count == 0) break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AudioRecordThread", "AudioRecordThread: exception: Read PCM data failed! " + count + "  result = " + result);
                    // After an exception the handler gets message -100 and the iteration carries
                    // on.
                    handler.sendEmptyMessage(-100);

                }
                if (secondaryRecord != null) {
                    try {
                        secondaryCount = secondaryRecord.read(recordBuffer, 0, bufferSize);
                        secondaryData = recordBuffer;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    // No second source: pad the mix track with silence up to the elapsed time
                    int seg = getElapsedMs();
                    long expectedSamples = seg > 0 ? (long) (samplesPerSecond * (seg / 1000.0f)) : 0;
                    // Example: at 88200 samples per second and 500 ms elapsed the target is 44100;
                    // with readCount at 40000 the block is 4100 zeros. When already ahead,
                    // Math.max keeps the block at one sample.
                    secondaryCount = Math.max(1, (int) (expectedSamples - readCount));
                    secondaryData = new short[secondaryCount];
                }
            } else {

                try {
                    // Paces the silent loop at about one block per frameIntervalMs.
                    sleep(frameIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // No device source: emit silence sized to the elapsed time
                int seg = getElapsedMs();
                long expectedSamples = seg > 0 ? (long) (samplesPerSecond * (seg / 1000.0f)) : 0;
                // Both tracks catch up to the same elapsed-time target from their own counters;
                // e.g. 40 ms at 88200 samples per second is about 3528 samples.
                result = Math.max(1, (int) (expectedSamples - pcmCount));
                primaryData = new short[result];
                secondaryCount = Math.max(1, (int) (expectedSamples - readCount));
                secondaryData = new short[secondaryCount];
                silenceSamples += result;
            }

            LogUtil.d("AudioRecordThread", "AudioRecordThread: nAudioFrame: " + count + "   nPCMReadedNum：" + result + " =? " + bufferSize);
            // While the recorder is not recording, blocks are still read and counted but not
            // dispatched, so the counters keep advancing.
            if (recorder.isRecording())
                dispatchData(result, primaryData, secondaryCount, secondaryData);

            pcmCount += result;
            readCount += secondaryCount;
            count++;
        }
        if (primaryRecord != null) {
            // Lets stopCapture, waiting on primaryRecord, go on to release the records once no
            // read is in flight.
            synchronized (primaryRecord) {
                loopEnded = true;
                primaryRecord.notifyAll();
            }
        }
    }

    /**
     * Source 1 sends primary data to onAudioData and sources 2 and 3 to onSystemAudioData; with
     * source 3 the secondary microphone data also goes to onAudioData. The recorder gets the
     * primary block through audioEncodeAndTransmit and the secondary one through
     * audioMixEncodeAndTransmit with micVolume, each only when its count is positive.
     */
    private void dispatchData(int primaryCount, short[] primaryData, int secondaryCount, short[] secondaryData) {
        if (primaryCount > 0) {
            if (listener != null) {
                if (audioSource == 1) {
                    listener.onAudioData(copyBuffer(primaryData), primaryCount);
                } else if (audioSource == 2 || audioSource == 3) {
                    listener.onSystemAudioData(copyBuffer(primaryData), primaryCount);
                }
            }
            recorder.audioEncodeAndTransmit(primaryData, primaryCount);
        }
        if (secondaryCount > 0) {
            if (listener != null && audioSource == 3) {
                listener.onAudioData(copyBuffer(secondaryData), secondaryCount);
            }
            recorder.audioMixEncodeAndTransmit(secondaryData, secondaryCount, 1, micVolume, sampleRate, channelCount);
        }
    }

    /**
     * Copies the whole array, not only the counted samples, so listeners need len to know how much
     * is valid.
     */
    private short[] copyBuffer(short[] head) {
        short[] copyData = new short[head.length];
        System.arraycopy(head, 0, copyData, 0, head.length);
        return copyData;
    }


    private final int unitSize;

    /**
     * Folds the current segment into pausedOffsetMs and restarts startTime; run sees
     * recorder.isPaused and waits on this. Example: 3000 ms recorded, paused for 5000 ms, resumed,
     * then 2000 ms more gives getElapsedMs of 5000.
     */
    public boolean pauseCapture() {
        if (recorder != null && recorder.isRecording() && !recorder.isPaused()) {
            recorder.pause();
            pausedOffsetMs = getElapsedMs();
            startTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public int getElapsedMs() {
        return pausedOffsetMs + getSegmentMs();
    }

    /**
     * Milliseconds since startTime cast to int, so one segment can span about 24.8 days before the
     * value wraps.
     */
    public int getSegmentMs() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    private void notifyWaiters() {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Any change first releases the current records. Source 0 leaves run producing silence; other
     * sources build and start new records and turn run back to device reads. audioSource is then
     * set to the requested value and volume reapplied for non-zero sources; asking for the current
     * source only logs a warning.
     */
    public void switchSource(int audioSource, MediaProjection projection) {
        if (audioSource != this.audioSource) {
            if (audioSource == 0) {
                resetCapture();
            } else {
                resetCapture();
                this.projection = projection;
                initRecorders(audioSource);
                startRecorders();
                readFromDevice = true;
            }
            this.audioSource = audioSource;
            if (audioSource != 0) {
                applyVolume();
            }
        } else {
            Log.w("AudioRecordThread", "swtichAudioRecord:Two audio sources, no changes");
        }
    }

    /**
     * Moves run to the silence branch before releasing, and zeroes silenceSamples.
     */
    private void resetCapture() {
        readFromDevice = false;
        generation++;
        silenceSamples = 0;
        releaseRecorders();
    }

    /**
     * Stops, releases and nulls each record, so a second call does nothing.
     */
    private synchronized void releaseRecorders() {
        if (this.primaryRecord != null) {
            this.primaryRecord.stop();
            this.primaryRecord.release();
            this.primaryRecord = null;
        }
        if (this.secondaryRecord != null) {
            this.secondaryRecord.stop();
            this.secondaryRecord.release();
            this.secondaryRecord = null;
        }
    }

    /**
     * Reads the running flag directly, without the lock isRunning takes.
     */
    public boolean isActive() {
        return running;
    }

    public boolean isPaused() {
        return recorder != null && recorder.isPaused();
    }
}
