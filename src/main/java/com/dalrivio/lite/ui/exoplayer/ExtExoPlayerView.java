/*
 * Plays a looping video from a url or file path onto this TextureView's surface with MediaPlayer.
 * play records the wish to play in playWhenReady and opens the player once both the url and the
 * surface exist, whichever comes last. Preparation runs asynchronously, and the prepared callback
 * starts playback if the wish still holds. When the surface is destroyed the player is released
 * but the wish is kept, so a new surface reopens the video; onFirstFrame fires when rendering
 * starts.
 */
package com.dalrivio.lite.ui.exoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A template's preview video, played in a loop in the view (a URL or a file). The listener hears
 * when its first picture is up, so the cover over it can go.
 */
public class ExtExoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "ExtExoPlayerView";

    public interface PlayListener {
        void onFirstFrame();
    }

    private MediaPlayer player;
    private Surface surface;
    private String url;
    private PlayListener listener;
    private boolean playWhenReady;
    private boolean prepared;

    public ExtExoPlayerView(Context context) {
        this(context, null);
    }

    public ExtExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setUrl(String url) {
        // A new non-null url stops the current player, which also clears playWhenReady, so play
        // must be called again. The same url or null keeps the current player.
        if (url != null && !url.equals(this.url)) {
            stop();
        }
        this.url = url;
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the video once the view's surface is there.
     */
    public void play() {
        playWhenReady = true;
        if (player == null && surface != null && url != null) {
            open();
        } else if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && prepared && playWhenReady && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Stops and lets the player go; play() opens the video again.
     */
    public void stop() {
        playWhenReady = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void open() {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            // On a bad source the new player is freed and player stays null, so a later play()
            // tries to open the video again.
            Log.e(TAG, "open: " + e.getMessage());
            mp.release();
            return;
        }
        mp.setSurface(surface);
        mp.setLooping(true);
        mp.setOnPreparedListener(p -> {
            // Only the player currently held counts: one released by stop before it finished
            // preparing must not set prepared or start.
            if (player == p) {
                prepared = true;
            }
            if (player == p && playWhenReady) {
                p.start();
            }
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
                listener.onFirstFrame();
            }
            return false;
        });
        prepared = false;
        player = mp;
        mp.prepareAsync();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (playWhenReady && player == null && url != null) {
            open();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // stop clears playWhenReady, so the wish is saved before the call and restored after it;
        // onSurfaceTextureAvailable then reopens the video on the next surface.
        boolean wanted = playWhenReady;
        stop();
        playWhenReady = wanted;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
