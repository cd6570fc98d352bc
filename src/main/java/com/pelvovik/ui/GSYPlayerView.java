/*
 * Customises the library's standard video player. The static block sets the library's player
 * factory to use Exo2PlayerManager from the time this class loads. The class supplies its own
 * layout, looks up a thumbnail image and a control layout after base initialisation, and keeps a
 * cover URL so that fullscreen copies can show the same cover. Several overrides adjust the
 * visibility of base-class views, and customDetail switches to a looping mode with the control
 * layout hidden.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class GSYPlayerView extends StandardGSYVideoPlayer {

    static {
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
    }

    private RelativeLayout controlLayout;
    private ImageView thumbImage;
    private String coverUrl;

    @Override
    protected void Y(View surfaceContainer, int currentEffectsLevel) {
        if (surfaceContainer == M0 && currentEffectsLevel != VISIBLE) {
            return;
        }
        super.Y(surfaceContainer, currentEffectsLevel);
    }

    @Override
    protected void H() {
        super.H();
        Y(A0, GONE);
    }

    public GSYPlayerView(Context context) {
        this(context, null);
    }

    public GSYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gsy_player_view;
    }

    @Override
    protected void k(Context context) {
        // The views are looked up after the base setup and must exist in the layout from
        // getLayoutId, because customDetail and loadCoverImage use them directly. M0 is made
        // visible when j is -1, 0 or 7.
        super.k(context);
        thumbImage = findViewById(R.id.thumbImage);
        controlLayout = findViewById(R.id.rl_control);
        if (M0 != null && (j == -1 || j == 0 || j == 7)) {
            M0.setVisibility(View.VISIBLE);
        }
    }

    public void customDetail() {
        Y(J0, GONE);
        Y(F0, GONE);
        Y(E0, GONE);
        controlLayout.setVisibility(GONE);
        d1 = false;
        D = false;
        setThumbPlay(true);
        setIsTouchWiget(false);
        setDismissControlTime(1000);
        setLooping(true);
    }

    @Override
    protected void s0(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.s0(from, to);
        // Both players are cast, so both sides must be GSYPlayerView or a ClassCastException
        // follows. Z0 is copied from the source to the target after the base copy.
        GSYPlayerView view = (GSYPlayerView) from;
        ((GSYPlayerView) to).Z0 = view.Z0;

    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // M0 is hidden on a new surface only when GSYVideoType.getRenderType() is nonzero, but it is
        // hidden on every surface update.
        if (GSYVideoType.getRenderType() != 0) {
            if (M0 != null && M0.getVisibility() == View.VISIBLE) {
                M0.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (M0 != null && M0.getVisibility() == View.VISIBLE) {
            M0.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GSYPlayerView vp = (GSYPlayerView) super.showSmallVideo(size, actionBar, statusBar);
        vp.A0.setVisibility(GONE);
        vp.A0 = null;
        return vp;
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar,
                                                    boolean statusBar) {
        GSYBaseVideoPlayer gsyVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        GSYPlayerView gsyPlayerView = (GSYPlayerView) gsyVideoPlayer;
        // coverUrl belongs to each instance, so the new fullscreen player starts without one. The
        // cover is reloaded into it only when this player has a non-empty URL.
        if (!TextUtils.isEmpty(coverUrl)) {
            gsyPlayerView.loadCoverImage(coverUrl);
        }
        return gsyVideoPlayer;
    }

    public void loadCoverImage(String url) {
        // The URL is stored before loading so startWindowFullscreen can pass it on. Glide fills
        // thumbImage, which must already have been found in k.
        coverUrl = url;
        Glide.with(G)
                .load(coverUrl)
                .into(thumbImage);
    }

}
