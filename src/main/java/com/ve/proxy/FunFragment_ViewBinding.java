/*
 * Connects a FunFragment to the views inside its root view. It looks up the title TextView and 26
 * clickable views by resource id. Each clickable view gets a debouncing click listener that passes
 * the clicked view to one of four fragment methods, onFun1 to onFun4. The constructor must run
 * after the layout exists, because every lookup is required and fails if its id is absent. unbind
 * reverses this work by detaching every listener and dropping every reference, and it may run only
 * once.
 */
package com.ve.proxy;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ve.demo.R;

/**
 * Holds the fragment and each bound view so that unbind can later detach exactly the listeners the
 * constructor attached; the view fields serve only that purpose.
 */
public class FunFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind reads a null value here as proof that the
     * bindings were already cleared.
     */
    private FunFragment target;
    /**
     * Fields are grouped by handler. effectView through trimView forward to onFun1; spliceView
     * through gifView to onFun2; audioView, compressView, reverseView and toningView to onFun3;
     * mvView through musicAEView to onFun4.
     */
    private View effectView;
    private View menuCropView;
    private View speedView;
    private View voiceFxView;
    private View spliteView;
    private View captionView;
    private View joinView;
    private View graffitiView;
    private View exportAudioView;
    private View trimView;

    private View spliceView;
    private View mosaicView;
    private View collageView;
    private View coverView;
    private View filterView;
    private View stickerView;
    private View gifView;
    private View audioView;
    private View compressView;
    private View reverseView;

    private View toningView;
    private View mvView;
    private View mattingView;
    private View arEffectView;
    private View beautyView;
    private View musicAEView;

    /**
     * All lookups run against source, the fragment's inflated root view. target is final so the
     * anonymous listeners can capture it, which means every listener keeps the fragment reachable
     * until unbind removes it.
     */
    public FunFragment_ViewBinding(final FunFragment target, View source) {
        this.target = target;

        // Only the title is written into the fragment itself. The lookup checks the cast, so a
        // view of another type under tvTitle fails here rather than at first use.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);

        // Each lookup passes a description naming the handler. If the id is missing from the
        // layout, the lookup throws and this text appears in the message, so a renamed id surfaces
        // as soon as the views are bound.
        effectView = Utils.findRequiredView(source, R.id.effect, "method 'onFun1'");
        // The debouncing listener drops a repeated click that arrives before the previous one has
        // been dispatched, so a quick double tap does not call the handler twice.
        effectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The view itself is passed on, so one handler can serve several buttons by
                // checking v.getId().
                target.onFun1(v);
            }
        });
        menuCropView = Utils.findRequiredView(source, R.id.menu_crop, "method 'onFun1'");
        menuCropView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        speedView = Utils.findRequiredView(source, R.id.speed, "method 'onFun1'");
        speedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        voiceFxView = Utils.findRequiredView(source, R.id.voiceFx, "method 'onFun1'");
        voiceFxView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        spliteView = Utils.findRequiredView(source, R.id.splite, "method 'onFun1'");
        spliteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        captionView = Utils.findRequiredView(source, R.id.caption, "method 'onFun1'");
        captionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        joinView = Utils.findRequiredView(source, R.id.join, "method 'onFun1'");
        joinView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        graffitiView = Utils.findRequiredView(source, R.id.graffiti, "method 'onFun1'");
        graffitiView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        exportAudioView = Utils.findRequiredView(source, R.id.exportAudio, "method 'onFun1'");
        exportAudioView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        trimView = Utils.findRequiredView(source, R.id.trim, "method 'onFun1'");
        trimView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun1(v);
            }
        });
        // From here, the seven views up to btnGIF share onFun2 instead of onFun1; only the
        // fragment method being invoked differs from the blocks above.
        spliceView = Utils.findRequiredView(source, R.id.splice, "method 'onFun2'");
        spliceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun2(v);
            }
        });
        mosaicView = Utils.findRequiredView(source, R.id.mosaic, "method 'onFun2'");
        mosaicView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun2(v);
            }
        });
        collageView = Utils.findRequiredView(source, R.id.collage, "method 'onFun2'");
        collageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun2(v);
            }
        });
        coverView = Utils.findRequiredView(source, R.id.cover, "method 'onFun2'");
        coverView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun2(v);
            }
        });
        filterView = Utils.findRequiredView(source, R.id.filter, "method 'onFun2'");
        filterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun2(v);
            }
        });
        stickerView = Utils.findRequiredView(source, R.id.sticker, "method 'onFun2'");
        stickerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun2(v);
            }
        });
        // The id here is btnGIF, not gif, so a handler that switches on ids must compare against
        // R.id.btnGIF.
        gifView = Utils.findRequiredView(source, R.id.btnGIF, "method 'onFun2'");
        gifView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun2(v);
            }
        });
        // audio, compress, reverse and toning form the onFun3 group.
        audioView = Utils.findRequiredView(source, R.id.audio, "method 'onFun3'");
        audioView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun3(v);
            }
        });
        compressView = Utils.findRequiredView(source, R.id.compress, "method 'onFun3'");
        compressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun3(v);
            }
        });
        reverseView = Utils.findRequiredView(source, R.id.reverse, "method 'onFun3'");
        reverseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun3(v);
            }
        });
        toningView = Utils.findRequiredView(source, R.id.toning, "method 'onFun3'");
        toningView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun3(v);
            }
        });
        // The last five ids, all with a btn prefix, go to onFun4.
        mvView = Utils.findRequiredView(source, R.id.btnMv, "method 'onFun4'");
        mvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun4(v);
            }
        });
        mattingView = Utils.findRequiredView(source, R.id.btnMatting, "method 'onFun4'");
        mattingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun4(v);
            }
        });
        arEffectView = Utils.findRequiredView(source, R.id.btnArEffect, "method 'onFun4'");
        arEffectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun4(v);
            }
        });
        beautyView = Utils.findRequiredView(source, R.id.btnBeauty, "method 'onFun4'");
        beautyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun4(v);
            }
        });
        musicAEView = Utils.findRequiredView(source, R.id.btnMusicAE, "method 'onFun4'");
        musicAEView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFun4(v);
            }
        });
    }

    /**
     * Must follow the constructor and may run only once; afterwards, the fragment no longer holds
     * its title view and no bound view calls back into it.
     */
    @Override
    public void unbind() {
        FunFragment target = this.target;
        // A null target means unbind already ran, so a second call throws IllegalStateException
        // instead of dereferencing views that are already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The local copy keeps the fragment reachable for the remaining steps, while the nulled
        // field marks this binding as spent.
        this.target = null;

        // Nulling the fragment's field lets the title view be collected even if the fragment
        // instance outlives its view.
        target.mTvTitle = null;

        // Removing each listener breaks the link from the view to the anonymous listener that
        // holds the fragment, and nulling the field frees the view from this binding. Every view
        // set in the constructor needs such a pair here; otherwise its listener keeps calling the
        // fragment after unbind.
        effectView.setOnClickListener(null);
        effectView = null;
        menuCropView.setOnClickListener(null);
        menuCropView = null;
        speedView.setOnClickListener(null);
        speedView = null;
        voiceFxView.setOnClickListener(null);
        voiceFxView = null;
        spliteView.setOnClickListener(null);
        spliteView = null;
        captionView.setOnClickListener(null);
        captionView = null;
        joinView.setOnClickListener(null);
        joinView = null;
        graffitiView.setOnClickListener(null);
        graffitiView = null;
        exportAudioView.setOnClickListener(null);
        exportAudioView = null;
        trimView.setOnClickListener(null);
        trimView = null;
        spliceView.setOnClickListener(null);
        spliceView = null;
        mosaicView.setOnClickListener(null);
        mosaicView = null;
        collageView.setOnClickListener(null);
        collageView = null;
        coverView.setOnClickListener(null);
        coverView = null;
        filterView.setOnClickListener(null);
        filterView = null;
        stickerView.setOnClickListener(null);
        stickerView = null;
        gifView.setOnClickListener(null);
        gifView = null;
        audioView.setOnClickListener(null);
        audioView = null;
        compressView.setOnClickListener(null);
        compressView = null;
        reverseView.setOnClickListener(null);
        reverseView = null;
        toningView.setOnClickListener(null);
        toningView = null;
        mvView.setOnClickListener(null);
        mvView = null;
        mattingView.setOnClickListener(null);
        mattingView = null;
        arEffectView.setOnClickListener(null);
        arEffectView = null;
        beautyView.setOnClickListener(null);
        beautyView = null;
        musicAEView.setOnClickListener(null);
        musicAEView = null;
    }
}
