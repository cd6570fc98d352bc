/*
 * Sets the opacity of the item being edited from a seek bar: a sticker when the host's step is 3,
 * a collage when it is 5, and otherwise the first media of the current scene. The host activity,
 * taken from the attach context, supplies the step, scene and editors, so onAttach must run before
 * the view is built. initView loads the current alpha into the bar, and each user drag writes
 * progress divided by max back, syncing keyframes through the preview helper. For step 3 or 5, the
 * sticker or collage must be set before the view is created, because initView reads it without a
 * null check.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.tradplus.ads.EditAnimationSync;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

/**
 * 透明度
 */
public class AlphaFragment extends BaseFragment {

    private EditorHost editorListener;
    private Scene scene;

    private ExtSeekBar2 alphaSeekBar;

    private CollageInfo collageInfo;

    private StickerInfo stickerInfo;

    /**
     * Makes saveStep run only once per showing of the panel; it is cleared by resetView and
     * whenever the fragment becomes visible again.
     */
    private boolean promptShown = false;
    private EditAnimationSync previewHelper;

    /**
     * Time of the last caption refresh, set by applyCaptions and read to throttle refreshes during
     * a drag.
     */
    private long lastUpdateTime;

    private final int updateMessageId = 10;


    /**
     * Runs on the main looper so the delayed caption refresh happens on the UI thread; it only
     * reacts to updateMessageId.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == updateMessageId) {
                applyCaptions();
            }
        }
    };

    private void initView() {
        alphaSeekBar = $(R.id.sb_alpha);

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the bar to a 0..1 alpha, so with a max of 100 a progress of 40 gives
                    // 0.4.
                    float value = (float) progress * 1f / alphaSeekBar.getMax();

                    if (editorListener.getParamHandler().getStep() == 3) {
                        if (stickerInfo != null) {
                            stickerInfo.setAlpha(value);
                            if (previewHelper != null) {
                                previewHelper.updateStickerKeyFrames(stickerInfo, true);
                            }
                            // Refreshes captions at most about once per 50 ms; a faster change
                            // replaces any pending message, so only the last change in a burst
                            // triggers the delayed refresh.
                            if (System.currentTimeMillis() - lastUpdateTime > 50) {
                                applyCaptions();
                            } else {
                                handler.removeMessages(updateMessageId);
                                handler.sendEmptyMessageDelayed(updateMessageId, 50);
                            }
                        }
                    } else if (editorListener.getParamHandler().getStep() == 5) {
                        if (collageInfo != null) {
                            // A visible collage takes the alpha on its media object and is
                            // redrawn; a hidden one only stores the value on the collage info.
                            if (collageInfo.isVisible()) {
                                MediaObject source = collageInfo.getMediaObject();
                                source.setAlpha(value);
                                if (previewHelper != null) {
                                    previewHelper.syncCollageKeyFrame(collageInfo, true);
                                    source.refresh();
                                }
                            } else {
                                collageInfo.setAlpha(value);
                            }
                        }
                    } else {
                        // The scene is looked up lazily and kept until resetView clears it.
                        if (scene == null) {
                            scene = editorListener.getCurrentScene();
                        }
                        MediaObject source = scene.getAllMedia().get(0);
                        VideoOb videoOb = (VideoOb) source.getTag();
                        // Media with no VideoOb tag, or a visible one, gets the alpha directly;
                        // for a hidden video the value is only stored on the VideoOb.
                        if (videoOb == null || videoOb.isVisible()) {
                            source.setAlpha(value);
                            if (previewHelper != null) {
                                previewHelper.syncMediaKeyFrame(source, editorListener.getTimeRange(), true);
                                source.refresh();
                            }
                        } else {
                            videoOb.setAlpha(value);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses playback before any change, then records one undo step for this showing,
                // tagged 3 or 5 for sticker or collage, or 1 for scene media.
                editorListener.onVideoPause();
                if (!promptShown) {
                    promptShown = true;
                    if (editorListener.getParamHandler().getStep() == 3) {
                        if (stickerInfo != null) {
                            editorListener.getParamHandler().saveStep(getString(R.string.prompt_adjust_alpha), 3);
                        }
                    } else if (editorListener.getParamHandler().getStep() == 5) {
                        if (collageInfo != null) {
                            editorListener.getParamHandler().saveStep(getString(R.string.prompt_adjust_alpha), 5);
                        }
                    } else {
                        editorListener.getParamHandler().saveStep(getString(R.string.prompt_adjust_alpha), 1);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        float alpha;
        if (editorListener.getParamHandler().getStep() == 3) {
            alpha = stickerInfo.getAlpha();
        } else if (editorListener.getParamHandler().getStep() == 5) {
            if (collageInfo.isVisible()) {
                alpha = collageInfo.getMediaObject().getAlpha();
            } else {
                alpha = collageInfo.getAlpha();
            }
        } else {
            MediaObject mediaObject = editorListener.getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb != null && !videoOb.isVisible()) {
                alpha = videoOb.getAlpha();
            } else {
                alpha = mediaObject.getAlpha();
            }
        }
        // Posting defers setProgress until the bar's message queue runs, which is after
        // onCreateView has returned the inflated view.
        alphaSeekBar.post(() -> setSeekProgress(alpha));
    }

    private void setSeekProgress(float value) {
        // The cast truncates, so 0.555 with a max of 100 gives progress 55.
        alphaSeekBar.setProgress((int) (value * alphaSeekBar.getMax()));
    }


    public static AlphaFragment newInstance() {
        AlphaFragment alphaFragment = new AlphaFragment();
        return alphaFragment;
    }

    /**
     * Stamps the time before working so the throttle measures from this refresh, then pushes every
     * caption of the sticker to the video editor and refreshes the editor once.
     */
    private void applyCaptions() {
        lastUpdateTime = System.currentTimeMillis();
        //更新所有文字粒子
        if (stickerInfo != null) {
            List<CaptionLiteObject> objectList = stickerInfo.getList();
            if (objectList != null) {
                for (CaptionLiteObject o : objectList) {
                    editorListener.getEditorVideo().fastCaptionLite(o);
                }
                editorListener.getEditor().refresh();
            }
        }
    }

    /**
     * Re-reads the alpha from the scene's first media, or from a hidden VideoOb, only once the
     * view exists; it never reads sticker or collage values.
     */
    @Override
    public void resetView() {
        scene = null;
        if (alphaSeekBar != null) {
            promptShown = false;
            scene = editorListener.getCurrentScene();
            MediaObject source = scene.getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) source.getTag();
            float alpha;
            if (videoOb == null || videoOb.isVisible()) {
                alpha = source.getAlpha();
            } else {
                alpha = videoOb.getAlpha();
            }
            setSeekProgress(alpha);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach context must implement EditorHost, or this cast throws a ClassCastException.
        editorListener = (EditorHost) context;
        previewHelper = new EditAnimationSync(editorListener);
    }

    @Override
    public int onBackPressed() {
        editorListener.exitEdit(false);
        // Leaves the edit through the host and returns NO_ID as the result.
        return View.NO_ID;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on whether the SDK's UI config reports a pad.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_alpha, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_alpha, container, false);
        }
        // The confirm button leaves the edit in the same way as the back key.
        $(R.id.btnSure).setOnClickListener(v -> editorListener.exitEdit(false));
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.subtitle_alpha);
        initView();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            promptShown = false;
        }
    }

    /**
     * Updates the bar right away only if the view already exists; otherwise initView reads the
     * collage when it builds the view.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;

        if (alphaSeekBar != null) {
            float alpha;
            if (this.collageInfo.isVisible()) {
                alpha = this.collageInfo.getMediaObject().getAlpha();
            } else {
                alpha = this.collageInfo.getAlpha();
            }

            setSeekProgress(alpha);
        }
    }

    /**
     * Before the view exists only the sticker is stored; initView later reads its alpha.
     */
    public void setStickerInfo(StickerInfo stickerInfo) {
        this.stickerInfo = stickerInfo;
        if (alphaSeekBar != null) {
            float alpha = stickerInfo.getAlpha();
            setSeekProgress(alpha);
        }
    }
}
