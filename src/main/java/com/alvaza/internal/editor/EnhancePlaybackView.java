/*
 * Plays a queue of media items through an EnhanceVideoEditor drawn on a GL surface, and turns
 * start, pause and seek requests made before the editor is ready into pending flags. Items and
 * audio come in through addDataSource and updateAudioObject. The first start, pause or seek calls
 * prepareEditor, which builds a fresh editor asynchronously, and its prepared callback onStart
 * replays the pending seek, start or pause. After that, updateTimeline swaps items in the live
 * editor, progressRunnable reports the position while playing, and reset or destroy tears the
 * editor down. Most state changes hold the view's own lock, which the editor callbacks also take.
 */
package com.alvaza.internal.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.view.GL2ViewBase;

import java.util.ArrayList;
import java.util.Iterator;

public class EnhancePlaybackView extends GL2ViewBase implements
        DrawHook {

    /**
     * Null until prepareEditor builds one, and null again after reset; each build creates a new
     * instance.
     */
    private EnhanceVideoEditor editor;
    /**
     * Set when start is asked for before the editor is ready; onStart then starts playback.
     */
    private boolean pendingStart;
    /**
     * Set by pause before the editor is ready; onStart then rewinds to 0 and pauses, unless a
     * pending seek was stored.
     */
    private boolean pendingPause;
    /**
     * Position to seek to once prepared; -1 means none.
     */
    private int pendingSeek = -1;
    private int seekMode = 0;
    /**
     * True only between onStart and the next reset, while editor is non-null and playable.
     */
    private boolean started;
    private boolean autoRepeat;
    private boolean requestAudioFocus;
    /**
     * Passed to buildAsync; stays 0 unless setFixedAspectRatio changes it.
     */
    private float aspectRatio = 0;
    /**
     * Largest frame size handed to the editor and renderer; setMaximumWH clamps it to the screen's
     * longer side.
     */
    private int maximumWH = 720;
    private int swDecoderSize = 400 * 1024;
    /**
     * True while an asynchronous build is in flight, from buildAsync until onStart or an error, so
     * prepareEditor does not build again.
     */
    private boolean prepared;
    /**
     * Items queued by addDataSource; created lazily and dropped by clearObjects.
     */
    private EnhanceVideoEditor.MediaList objects;
    private EnhanceVideoEditor.CustomMessageListener infoListener;
    private EnhanceVideoEditor.SeekListener seekCompleteListener;
    private EnhanceVideoEditor.ExtraDrawListener extraDrawListener;
    protected int videoWidth;
    protected int videoHeight;
    private boolean looping;
    /**
     * 0 or less means defaultFrameRate is used.
     */
    private int previewFrameRate = 0;
    /**
     * Audio kept across rebuilds so each new editor receives it again.
     */
    private ArrayList<AudioObject> audioObjects = new ArrayList<AudioObject>();

    private boolean calcSquare = true;
    private boolean featureFlag;

    /**
     * Fallback preview frame rate: 30 when the platform check passes, else 20.
     */
    static int defaultFrameRate() {
        return EditorUtils.isLollipopOrLater() ? 30 : 20;
    }

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marshmallow and later use the class-typed getSystemService lookup; older versions use
        // the string key.
        audioManager = (AudioManager) (EditorUtils.isMarshmallowOrLater() ? context
                .getSystemService(AudioManager.class) : context
                .getSystemService(Context.AUDIO_SERVICE));
    }


    /**
     * Tears down the current editor under the view's lock. full also clears the pending start,
     * pause and seek; finish also drops the progress task and listeners and runs the native op, so
     * the view reports nothing more. While this runs, the resetting flag makes prepareEditor
     * return early. Audio focus is given up in every case.
     */
    private void reset(boolean finish, boolean full) {
        synchronized (this) {
            resetting = true;
            errorOccurred = false;
            if (full) {
                pendingPause = false;
                pendingStart = false;
                pendingSeek = -1;
            }
            if (editor != null) {
                if (editor.isPlaying()) {
                    editor.stop();
                }
                editor.reset();
                editor.release();
                editor = null;
                removeCallbacks(progressRunnable);
                started = false;
                prepared = false;

            }

            if (finish) {
                progressRunnable = null;
                playbackListener = null;
                infoListener = null;
                EnhanceVideoEditor.applyNativeOp(5);
            }
            setKeepScreenOn(false);
            resetting = false;

            abandonAudioFocus();
        }
    }

    /**
     * Swaps items in the live editor and returns its result, or false if no editor is ready. A
     * transition or an ungrouped visual is bound into objects with group, which is kept only when
     * it is top-level; for a transition with no group, its to-group is used and neighbors is
     * forced on. previous then defaults to the queued item with the same group id. Playback is
     * paused around updateDataSource and resumed afterwards, even if it throws.
     */
    private synchronized boolean updateTimeline(M previous, M current,
                                                VisualM group, boolean neighbors, boolean last) {
        if (!started || editor == null)
            return false;

        boolean hasVisual = false;
        if (current != null
                && (current instanceof TransitionM || (current instanceof VisualM && ((VisualM) current)
                .getGroup() == null))) {
            if (group != null) {
                if (group.getGroup() != null)
                    group = null;
                else
                    group.clearSortWeight();
            }
            if (group == null && current instanceof TransitionM) {
                group = ((TransitionM) current).getToGroup();
                neighbors = true;
            }
            objects.bind(current, group, neighbors);
            hasVisual = true;
            if (previous == null)
                previous = objects.findByGroup(current.getGroupId());
        }

        // previous is passed on when something was bound, when either side is null, or when the
        // group ids differ; otherwise it becomes null. For example, updateVisual(v, last) passes
        // previous = v and current = null, so v is kept.
        if (hasVisual || previous == null || current == null
                || current.getGroupId() != previous.getGroupId()) {
        } else {
            previous = null;
        }
        boolean result = false;
        boolean running = editor.isPlaying();
        try {
            if (running)
                editor.pause();
            result = editor.updateDataSource(previous, current, group, neighbors,
                    last);
        } finally {
            // A bound item that replaces a queued item of another group has that old item removed
            // from objects afterwards; with equal ids the old item stays.
            if (hasVisual && previous != null
                    && previous.getGroupId() != current.getGroupId()) {
                objects.remove(previous);
            }
            if (running)
                editor.start();
        }

        return result;
    }

    /**
     * Builds a fresh editor from the queued items; an empty queue reports error -275 through the
     * playback listener instead. reset(false, false) drops any old editor but keeps the pending
     * start, pause and seek, so onStart can replay them.
     */
    private synchronized void prepareEditor() {
        if (prepared || resetting || objects == null)
            return;
        if (objects.size() <= 0) {
            prepared = false;
            errorOccurred = true;
            removeCallbacks(progressRunnable);

            if (playbackListener != null)
                playbackListener.onError(this, -275, 0);
            return;
        }
        if (infoListener != null)
            infoListener.onCustomMessage(null, 2, 0, null);
        reset(false, false);

        editor = new EnhanceVideoEditor();
        editor.setPreparedListener(startListener);
        editor.setVideoSizeListener(videoSizeListener);
        editor.setCompletionListener(completeListener);
        editor.setErrorListener(errorListener);
        editor.setCustomMessageListener(infoListener);
        editor.setSeekListener(seekCompleteListener);
        editor.setExtraDrawListener(extraDrawListener);
        editor.setFeatureFlag(featureFlag);
        editor.setRepeatEnabled(looping);

        // Items are sorted first, so the editor gets them in sorted order rather than the order
        // addDataSource saw.
        EnhanceVideoEditor.sortMediaList(objects);
        for (int i = 0; i < objects.size(); i++)
            editor.addDataSource((M) objects.get(i));

        for (AudioObject audio : audioObjects) {
            editor.addAudioSource(audio, false);
        }

        editor.setRenderer(renderer);
        editor.setMaxSize(maximumWH);

        int previewFrameRate = getPreviewFrameRate();
        editor.setSWDecoderSize(swDecoderSize);
        // The build finishes later: startListener then calls onStart, or errorListener reports a
        // failure.
        editor.buildAsync(autoRepeat, aspectRatio, previewFrameRate, fastSeek,
                isCalcSquare());

        // started stays false until onStart, and prepared blocks another build in the meantime.
        prepared = true;
        started = false;
    }

    /**
     * Releases focus only when focus requests are enabled.
     */
    private void abandonAudioFocus() {
        if (requestAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * init true also drops the listeners and runs the native op; pending requests are cleared
     * either way.
     */
    private void release(boolean init) {
        reset(init, true);
    }

    /**
     * Only an Activity context can route the hardware volume keys; other contexts are skipped.
     */
    private void setVolumeStream(int stream) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.setVolumeControlStream(stream);
        }
    }


    /**
     * With no ready editor, records the start and triggers a build, and onStart calls start again
     * once prepared. flag false also takes audio focus, keeps the screen on, restarts progress
     * polling after progressDelayTime ms and routes the volume keys to the music stream.
     * Exceptions are printed and swallowed, so callers see no failure.
     */
    private void play(boolean flag) {
        try {
            if (!started || editor == null) {
                pendingStart = true;
                prepareEditor();
                return;
            }
            if (!flag) {
                obtainAudioFocus();
                setKeepScreenOn(true);
                removeCallbacks(progressRunnable);
                postDelayed(progressRunnable, progressDelayTime);
                setVolumeStream(AudioManager.STREAM_MUSIC);
            }
            if (!isPlaying())
                editor.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected PlaybackListener playbackListener;
    /**
     * Set by any error; it suppresses the final progress report in onComplete until the next
     * reset.
     */
    protected boolean errorOccurred;

    public static interface PlaybackListener {
        void onStart(EnhancePlaybackView view);

        void onProgress(EnhancePlaybackView view, int progress);

        void onStop(EnhancePlaybackView view);

        boolean onError(EnhancePlaybackView view, int what, int extra);
    }

    private SurfaceRenderer renderer;
    private SurfaceRenderer.RenderListener renderListener;

    /**
     * A listener on the renderer's frames (the recording of the playback). A renderer that is
     * already drawing reports itself configured once more on its thread, so the listener can take
     * up its GL context.
     */
    public void setRenderListener(final SurfaceRenderer.RenderListener listener) {
        renderListener = listener;
        final SurfaceRenderer r = renderer;
        if (r != null) {
            r.setRenderListener(listener);
            if (listener != null && isReady()) {
                runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRendererConfigured(r);
                    }
                });
            }
        }
    }

    private EnhanceVideoEditor.PreparedListener startListener = new EnhanceVideoEditor.PreparedListener() {

        @Override
        public void onPrepared(EnhanceVideoEditor mp) {
            EnhancePlaybackView.this.onStart(mp);
        }
    };

    private EnhanceVideoEditor.VideoSizeListener videoSizeListener = new EnhanceVideoEditor.VideoSizeListener() {

        @Override
        public void onVideoSize(EnhanceVideoEditor mp, int width, int height) {
            // Renderer scale is width over height; for example, 1920 by 1080 gives about 1.78.
            videoWidth = width;
            videoHeight = height;
            if (renderer != null) {
                renderer.setScale((float) videoWidth / videoHeight);
            }
        }
    };

    private EnhanceVideoEditor.CompletionListener completeListener = new EnhanceVideoEditor.CompletionListener() {

        @Override
        public void onComplete(EnhanceVideoEditor mp) {
            EnhancePlaybackView.this.onComplete(mp);
        }
    };
    private EnhanceVideoEditor.ErrorListener errorListener = new EnhanceVideoEditor.ErrorListener() {

        @Override
        public boolean onError(EnhanceVideoEditor mp, int what, int extra) {
            // Stops polling and lets the playback listener decide the return value, which is false
            // when no listener is set.
            prepared = false;
            errorOccurred = true;
            removeCallbacks(progressRunnable);
            if (playbackListener != null) {
                return playbackListener.onError(EnhancePlaybackView.this, what,
                        extra);
            }
            return false;
        }

    };

    /**
     * Runs when a build finishes. A pending seek wins: it is applied and any pending pause is
     * dropped; with nothing pending, the editor is rewound to 0. A pending start then starts
     * playback, and a pending pause rewinds and pauses. Listeners run last, after the editor is in
     * its final state.
     */
    protected void onStart(EnhanceVideoEditor mp) {
        synchronized (this) {
            started = true;
            prepared = false;
            if (pendingSeek >= 0) {
                seekTo(pendingSeek, seekMode);
                pendingSeek = -1;
                seekMode = 0;
                pendingPause = false;
            } else if (!(pendingPause || pendingStart)) {
                seekTo(0, 0);
            }
            if (pendingStart) {
                pendingStart = false;
                // started was set above, so start now plays instead of queueing another build.
                start();
            }
            if (pendingPause) {
                seekTo(0, 0);
                pause();
            }

            if (playbackListener != null) {
                playbackListener.onStart(this);
            }
            if (preparedAction != null) {
                preparedAction.run();
            }
        }
    }

    private Runnable preparedAction;

    /**
     * Runs each time a new editor is prepared (its picture is ready), whatever listener is set.
     */
    public void setPreparedAction(Runnable action) {
        preparedAction = action;
    }

    protected void onComplete(EnhanceVideoEditor mp) {
        if (playbackListener != null) {
            // The last progress report equals the duration so the listener sees the end, unless an
            // error occurred.
            if (!errorOccurred)
                playbackListener.onProgress(this, getDuration());
            playbackListener.onStop(this);
        }

        removeCallbacks(progressRunnable);
        // Gives the volume keys back to the default stream.
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }


    public void setLooping(boolean value) {
        looping = value;
    }


    public boolean isCalcSquare() {
        return calcSquare;
    }


    private SurfaceRenderer.MessageCallback messageCallback = new SurfaceRenderer.MessageCallback() {

        @Override
        public void onMessage(SurfaceRenderer renderer, int type, int code,
                              Object param) {
            // Renderer message types 1 and 2 become custom messages 3 and 4 for the info listener;
            // other types are dropped.
            if (infoListener != null) {
                switch (type) {
                    case 1:
                        infoListener.onCustomMessage(editor,
                                3, code, param);
                        break;
                    case 2:
                        infoListener.onCustomMessage(editor,
                                4, code, param);
                        break;
                }
            }
        }

    };

    @Override
    protected void initGl(boolean supportsEs2, int version, boolean isGLES30) {
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        // Asks for an ES 3 context when the device supports it, otherwise for ES 2.
        setEGLContextClientVersion(isGLES30 ? 3 : 2);
        initView(supportsEs2, version, isGLES30);

        renderer = new SurfaceRenderer(this);
        renderer.setMessageCallback(messageCallback);
        renderer.setRenderListener(renderListener);
        setRenderer(renderer);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playbackListener != null) {
                playbackListener.onProgress(EnhancePlaybackView.this,
                        getCurrentPosition());
                if (isPlaying())
                    postDelayed(this, progressDelayTime);

            }
        }
    };

    /**
     * Returns false when focus requests are disabled or denied; the caller in play ignores the
     * result.
     */
    private boolean obtainAudioFocus() {
        return requestAudioFocus
                && audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    break;
                }
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                    // temporary focus gain, ignored
                    break;
                }
                case AudioManager.AUDIOFOCUS_NONE:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    // temporary focus loss, do pause
                    if (isPlaying()) {
                        pause();
                    }
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS: {
                    // focus lost for good: pause and give up the focus
                    if (isPlaying()) {
                        pause();
                    }
                    abandonAudioFocus();
                    break;
                }
            }
        }
    };
    private AudioManager audioManager;
    private int progressDelayTime = 16;
    private boolean fastSeek;

    private boolean resetting;


    /**
     * With clear, removes every AudioObject from the queued items and the audio list; matches are
     * gathered first, and objects is changed only after the iteration ends. The new audio is kept
     * for later builds and, if an editor exists, added to it now. Returns false when there is no
     * editor.
     */
    public synchronized boolean updateAudioObject(AudioObject audio, boolean clear) {
        if (clear && objects != null) {
            ArrayList<M> filtered = new ArrayList<>();
            for (Iterator<?> iterator = objects.iterator(); iterator.hasNext(); ) {
                M object = (M) iterator.next();
                if (object instanceof AudioObject) {
                    filtered.add(object);
                }
            }
            for (M object : filtered) {
                objects.remove(object);
            }
        }
        if (clear) {
            audioObjects.clear();
        }
        if (audio != null) {
            audioObjects.add(audio);
        }
        if (editor != null) {
            return editor.addAudioSource(audio, clear);
        }
        return false;
    }

    @Override
    public synchronized boolean addDataSource(M object) {
        if (!started && object != null) {
            if (objects == null)
                objects = new EnhanceVideoEditor.MediaList();
            return objects.add(object);
        }
        return false;
    }

    public boolean updateTransition(TransitionM transition, VisualM group,
                                    boolean neighborhood, boolean last) {
        return updateTimeline(null, transition, group, neighborhood, last);
    }

    public boolean updateTransition(TransitionM transition, boolean last) {
        return updateTransition(transition, null, false, last);
    }

    public boolean updateVisual(VisualM visual, VisualM group,
                                boolean neighborhood, boolean last) {
        return updateTimeline(null, visual, group, neighborhood, last);
    }

    public boolean updateVisual(VisualM visual, boolean last) {
        return updateTimeline(visual, null, null, false, last);
    }

    /**
     * Before the editor is ready, triggers a build and sets pendingPause so onStart pauses at 0.
     * Otherwise it pauses, stops progress polling and clears any pending pause; with no editor it
     * does nothing.
     */
    public void pause() {
        boolean flag = false;
        if (!started) {
            prepareEditor();
            flag = true;
        } else if (editor == null)
            return;
        else {
            editor.pause();
            removeCallbacks(progressRunnable);

            flag = false;
            setKeepScreenOn(false);
        }

        pendingPause = flag;
    }


    //预览播放
    public void start() {
        play(false);
    }


    /**
     * Playback stops first, then the queue and editor are released, then the renderer;
     * release(true) finally drops the listeners and runs the native op.
     */
    public void destroy() {
        stopPlayback();
        clearObjects();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        release(true);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    /**
     * 0 until the editor is ready.
     */
    public int getCurrentPosition() {
        if (started && editor != null)
            return editor.getCurrentPosition();
        return 0;
    }

    /**
     * Read from any existing editor, even one still building.
     */
    public int getDuration() {
        if (editor != null)
            return editor.getDuration();
        return 0;
    }

    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    public int getProgressDelayTime() {
        return progressDelayTime;
    }

    public int getMaximumWH() {
        return maximumWH;
    }

    /**
     * 0 or less falls back to defaultFrameRate; for example, 0 gives 30 when the platform check
     * holds.
     */
    public int getPreviewFrameRate() {
        int value = previewFrameRate;
        if (value <= 0)
            value = defaultFrameRate();
        return value;
    }

    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return editor;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Unlike isPlaying, also requires onStart to have run.
     */
    public boolean isActive() {
        boolean ret = false;
        if (started && editor != null)
            ret = editor.isPlaying();
        return ret;
    }

    public boolean isPlaying() {
        if (editor != null)
            return editor.isPlaying();
        return false;
    }

    public boolean isReady() {
        return started && editor != null;
    }

    /**
     * Passes the transition as previous with no current, so nothing is bound and updateDataSource
     * receives it only as previous.
     */
    public boolean refreshTransition(TransitionM transition, boolean last) {
        return updateTimeline(transition, null, null, false, last);
    }

    /**
     * Returns -4 when the editor is not ready, otherwise the id from addFilter.
     */
    public int addShaderParams(ShaderParams params) {
        int id = -4;
        if (isReady()) {
            id = editor.addFilter(params);
        }
        return id;
    }


    public EnhancePlaybackView setPreviewFrameRate(int fps) {
        previewFrameRate = fps;
        return this;
    }

    /**
     * Before the editor is ready, the position and mode are stored and applied by onStart; a later
     * call overwrites an earlier one.
     */
    public void seekTo(int position, int mode) {
        if (!started) {
            prepareEditor();
            pendingSeek = position;
            seekMode = mode;
            return;
        }
        if (editor != null)
            editor.seekTo(position, mode);
    }

    /**
     * release(false) drops the editor and clears pending requests but keeps the listeners, so the
     * view can be filled and played again.
     */
    public void clearObjects() {
        if (objects != null) {
            objects.release();
            objects.clear();
            objects = null;
        }
        audioObjects.clear();
        removeCallbacks(progressRunnable);
        release(false);
    }

    /**
     * Stored for the next build, and applied at once to a ready editor.
     */
    public void setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
        if (started && editor != null)
            editor.setAutoRepeat(repeat);
    }


    /**
     * Drawable backgrounds are ignored.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
        if (renderer != null)
            renderer.setGapColor(color);
    }


    @Override
    public void setFeatureFlag(boolean enable) {
        featureFlag = enable;
        if (editor != null) {
            editor.setFeatureFlag(enable);
        }
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    @Override
    public void setExtraDrawListener(
            EnhanceVideoEditor.ExtraDrawListener extraDrawListener) {
        this.extraDrawListener = extraDrawListener;
    }

    public void setFixedAspectRatio(float value) {
        aspectRatio = value;
    }


    public void setLayoutMode(int mode) {
        if (renderer != null) {
            renderer.setFitMode(mode);
        }
    }


    /**
     * Clamped to the screen's longer side; for example, 4096 on a 1080 by 2400 screen gives 2400.
     * The renderer takes the value now, and an editor gets it on its next build.
     */
    public void setMaximumWH(int max) {
        int value = max;
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        int maxSize = Math.max(display.widthPixels, display.heightPixels);
        if (value > maxSize)
            value = maxSize;
        maximumWH = value;

        if (renderer != null)
            renderer.setMaxSize(value);
    }

    public void setOnInfoListener(EnhanceVideoEditor.CustomMessageListener inInfoListener) {
        infoListener = inInfoListener;
    }


    public void setOnPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }


    public void setOnSeekCompleteListener(
            EnhanceVideoEditor.SeekListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public void setRequestAudioFocus(boolean isFocus) {
        requestAudioFocus = isFocus;
    }


    /**
     * The default is 400 * 1024 = 409600; a new value is forwarded to any current editor.
     */
    public void setSWDecoderSize(int size) {
        int value = size;
        swDecoderSize = value;

        if (editor != null)
            editor.setSWDecoderSize(value);
    }


    public void setViewBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (renderer != null)
            renderer.setBorderColor(color);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (editor != null) {
            editor.isPlaying();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (editor != null) {
            if (editor.isPlaying())
                editor.pause();
        }
        if (renderer != null)
            renderer.setPaused(true);
        super.surfaceDestroyed(holder);
    }

    /**
     * Stops only a ready editor, but always ends polling and keep-screen-on and restores the
     * volume stream.
     */
    public void stopPlayback() {

        if (started && editor != null)
            editor.stop();

        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * Plays group alone, with customDraw drawn over it: the items queued before are replaced.
     */
    public synchronized void play(MGroup group, CustomDrawM customDraw, boolean autoRepeat, boolean start) {
        // clearObjects drops any editor, which resets started, so the addDataSource calls that
        // follow are accepted; start then triggers a build.
        clearObjects();
        addDataSource(group);
        if (customDraw != null) {
            addDataSource(customDraw);
        }
        setAutoRepeat(autoRepeat);
        if (start) {
            start();
        }
    }

    /**
     * Plays group with no overlay and no repeat.
     */
    public void preview(MGroup group, boolean start) {
        play(group, null, false, start);
    }
}
