/*
 * Lets the user pick an in, out or group animation for a clip or a collage item, set its length
 * with a seek bar and preview it. setupAnimList loads the list through the animation helper, puts
 * a 'none' entry first and fills the adapter. A tap goes through onItemSelected to applyAnimInfo,
 * which resolves the target media object and calls setAnimOnObject to set the animation channels,
 * record the choice in the object's VideoOb tag and play the affected time range. animMode (1 in,
 * 2 out, 3 group) decides which tag slot and which channels are touched, so it must be set before
 * the view is created. Switching clips and leaving by back save the selection into the tag, and
 * resetView and refreshSeekBar restore it from there.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimPaintUtils;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.PaintCallback;
import com.tradplus.ads.AnimInfoListener;
import com.tradplus.ads.MediaAnimHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

/**
 * Paint results arrive through onPaintResult, which rebuilds the checked animation with a custom
 * paint and applies it the way a list tap does.
 */
public class AnimNewFragment extends BaseFragment implements PaintCallback {
    /**
     * Slot being edited: 1 in, 2 out, 3 group, matching the titles chosen in onCreateView; set to
     * 0 when back is pressed, which matches none of the mode branches.
     */
    private int animMode = 0;
    private int previousAnimMode = -1;
    private RecyclerView recyclerView;
    private AnimDataAdapter adapter;
    private ExtSeekBar2 seekBar;
    /**
     * Length in seconds of the current target's media, taken from getDuration when a target is
     * loaded.
     */
    private float mediaDuration = 10;
    private final float minDuration = 0.1F;
    /**
     * Seek bar span above minDuration, recomputed as mediaDuration minus minDuration whenever a
     * target is loaded, so a 4 s clip gives 3.9 s.
     */
    private float durationRange = 10;
    /**
     * Animation length in seconds passed to setAnimation and stored in the AnimInfo; defaults to 1
     * s, or the clip length if shorter, or the whole clip in group mode.
     */
    private float animDuration = 1;
    /**
     * Adapter position of the selected item; 0 is the 'none' entry, and setAnimOnObject treats it
     * as clearing the animation.
     */
    private int checkedPosition = 0;
    /**
     * Set on the first selection or seek drag so the step text is saved only once per showing;
     * cleared when the fragment is shown again.
     */
    private boolean isTip = false;

    private EditorHost editor;
    /**
     * Clip edited when no collage item is set; looked up from the current scene's first media when
     * needed and cleared on back.
     */
    private MediaObject mediaObject;
    private boolean isPad = false;
    /**
     * When set, animations target this item's media object and use its start and end times instead
     * of the clip's range.
     */
    private CollageInfo collageInfo;

    /**
     * Asked to reopen paint editing when the checked paint-mode item is tapped again.
     */
    private AnimInfoListener paintCallback;

    private RelativeLayout timeLayout;

    private CustomLoadingView loadingView;
    /**
     * Read from the arguments in onAttach; if either URL is empty the list is not loaded and an
     * error is shown.
     */
    private String typeUrl;
    private String dataUrl;
    private MediaAnimHelper animLoader;
    /**
     * Animation last applied, null meaning none; mirrors the tag slot that matches animMode.
     */
    private AnimInfo currentAnim;

    /**
     * 设置动画信息
     */
    private void saveAnimInfoToTag(MediaObject mo) {
        if (mo == null) return;

        // The tag keeps one AnimInfo per slot; a missing tag is created from the trim bounds so
        // the selection has somewhere to live.
        VideoOb vob = (VideoOb) mo.getTag();
        if (vob == null) {
            vob = new VideoOb(
                    mo.getTrimStart(),
                    mo.getTrimEnd(),
                    mo.getTrimStart(),
                    mo.getTrimEnd(),
                    mo.getTrimStart(),
                    mo.getTrimEnd(),
                    0,
                    null,
                    1
            );
            mo.setTag(vob);
        }

        // Only the slot for the current mode is written; the other slots keep their values.
        if (animMode == 1) {
            vob.setInAnimInfo(currentAnim);
        } else if (animMode == 2) {
            vob.setOutAnimInfo(currentAnim);
        } else if (animMode == 3) {
            vob.setGroupAnimInfo(currentAnim);
        }
    }

    private void applyAnimInfo(AnimInfo animInfo) {
        // Does nothing unless isActive is set.
        if (!isActive) return;
        MediaObject target = null;
        if (collageInfo == null) {
            // On pad at step 1 the clip may not be resolved yet: take the scene's first media,
            // derive the default length and seek bar scale from it, and restore its stored
            // selection.
            if (isPad && editor.getParamHandler().getStep() == 1 && mediaObject == null) {
                mediaObject = editor.getCurrentScene().getAllMedia().get(0);
                if (mediaObject.getDuration() < 1.0F) {
                    animDuration = mediaObject.getDuration();
                } else if (mediaObject.getDuration() >= 1.0F) {
                    animDuration = 1.0F;
                }
                mediaDuration = mediaObject.getDuration();
                durationRange = mediaDuration - minDuration;
                if (animMode == 3)
                    animDuration = mediaDuration;
                seekBar.setProportion(seekBar.getMax() / durationRange);
                seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
                seekBar.setProgress((int) ((animDuration - minDuration) / durationRange * seekBar.getMax()));

                // Posted to the RecyclerView's queue so the restore runs after the current call
                // has returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreAnimState(mediaObject);
                    }
                });
            }
            target = mediaObject;
            if (target == null) return;
            // A true result means nothing was applied (a download started or registration failed),
            // so the seek bar is left as it is.
            if (setAnimOnObject(animInfo, target)) return;
        } else {
            //当前动画要作用的对象
            target = collageInfo.getMediaObject();
            if (setAnimOnObject(animInfo, target)) return;
        }

        updateSeekBarState();
    }

    /**
     * Returns true without touching the object when the item must first download or its
     * registration fails, and false once the animation is set, saved in the tag and previewed.
     * Position 0 or a null info clears the mode's channels instead.
     */
    private boolean setAnimOnObject(AnimInfo newAnimInfo, MediaObject mediaObject) {
        if (checkedPosition == 0 || newAnimInfo == null) {
            currentAnim = null;
            // 无动画置空
            if (animMode == 1) {
                mediaObject.setAnimation(1, 0, animDuration);
            } else if (animMode == 2) {
                mediaObject.setAnimation(2, 0, animDuration);
            } else if (animMode == 3) {
                mediaObject.setAnimation(2, 0, animDuration);
                mediaObject.setAnimation(1, 0, animDuration);
            }
        } else {
            // The chosen length is stored in the info itself; seekToAnimRange reads it back to
            // size the preview.
            newAnimInfo.setAnimDuration(animDuration);
            // An item not yet downloaded starts its download at checkedPosition and stops here.
            if (!newAnimInfo.isDownloaded()) { //下载动画
                adapter.downloadItem(checkedPosition);
                return true;
            }
            // An id of -1 needs registerAnimation to succeed before the anim can be used. On failure the media
            // object is not touched.
            if (newAnimInfo.getAnimId() == -1) {
                // A failed registration returns before currentAnim or the object change.
                if (!animLoader.registerAnimation(newAnimInfo)) {
                    Log.e(fragmentId, "setAnim: registered: " + newAnimInfo);
                    return true;
                }
            }
            currentAnim = newAnimInfo;
            if (animMode == 1) {
                int animId = currentAnim.getAnimId();
                // A custom paint built in onPaintResult carries its own registered id, which
                // replaces the base id.
                AnimInfo animPaint = newAnimInfo.getCustomPaint();
                if (animPaint != null) {
                    animId = animPaint.getAnimId();
                }
                mediaObject.setAnimation(1, animId, animDuration);
            } else if (animMode == 2) {
                int animId = currentAnim.getAnimId();
                AnimInfo animPaint = newAnimInfo.getCustomPaint();
                if (animPaint != null) {
                    animId = animPaint.getAnimId();
                }

                mediaObject.setAnimation(2, animId, animDuration);
            } else if (animMode == 3) {
                int animId = currentAnim.getAnimId();
                AnimInfo animPaint = newAnimInfo.getCustomPaint();
                if (animPaint != null) {
                    animId = animPaint.getAnimId();
                }
                // Group animations run on channel 1 alone, so channel 2 is cleared.
                mediaObject.setAnimation(2, 0, animDuration);
                mediaObject.setAnimation(1, animId, animDuration);
            }

            // Pushes the applied item's ids and paint flags to the adapter.
            adapter.updateAnimParams(currentAnim.getResourceId(), currentAnim.getAnimId(), currentAnim.isKok(), currentAnim.isPaintMode(), currentAnim.getWriteMode());
        }
        VideoOb vob = (VideoOb) mediaObject.getTag();
        if (vob == null) {
            vob = new VideoOb(
                    mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(),
                    0,
                    null,
                    1
            );
            mediaObject.setTag(vob);
        }
        // Group excludes in and out: setting in drops group; setting out drops group and, if one
        // was set, also clears channel 1 where it ran; setting group drops both in and out.
        if (animMode == 1) {
            vob.setGroupAnimInfo(null);
            vob.setInAnimInfo(currentAnim);
        } else if (animMode == 2) {
            if (vob.getGroupAnimInfo() != null) {
                mediaObject.setAnimation(1, 0, animDuration);
            }
            vob.setGroupAnimInfo(null);
            vob.setOutAnimInfo(currentAnim);
        } else if (animMode == 3) {
            vob.setInAnimInfo(null);
            vob.setOutAnimInfo(null);
            vob.setGroupAnimInfo(currentAnim);
        }

        mediaObject.setBlendEnabled(true);
        mediaObject.refresh();
        // Previews the affected range; with no animation it loops the whole clip or item.
        seekToAnimRange(currentAnim);
        return false;
    }

    /**
     * The length can be changed only while an animation is applied.
     */
    private void updateSeekBarState() {
        if (seekBar == null) return;
        seekBar.setEnabled(false);
        if (currentAnim != null) {
            seekBar.setEnabled(true);
        }
    }

    /**
     * Needs rootView inflated, which onCreateView does just before calling it.
     */
    private void initView() {
        recyclerView = $(R.id.rv_anim);
        seekBar = (ExtSeekBar2) $(R.id.sb_anim);
        seekBar.setEnabled(false);
        timeLayout = $(R.id.ll_time);
        timeLayout.setVisibility(View.VISIBLE);
        loadingView = $(R.id.loading);
        // Cancel leaves the editor the same way back does; retry works only once the helper
        // exists.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (animLoader != null) {
                    loadAnimList();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Maps length to progress as (animDuration - 0.1) / durationRange * max; with the start
        // values (1 s, range 10) and a max of 100 this gives (0.9 / 10) * 100 = 9.
        seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
        seekBar.setProgress((int) ((animDuration - minDuration) / durationRange * seekBar.getMax()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Inverse mapping: with max 100 and a 10 s clip (range 9.9), progress 50 gives
                    // 0.5 * 9.9 + 0.1 = 5.05 s. Only user drags change the length, not setProgress
                    // calls.
                    animDuration = progress * 1.0f / seekBar.getMax() * durationRange + minDuration;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first drag per showing records a step labelled with the anim-time text;
                // collage items use saveStep instead.
                if (!isTip) {
                    isTip = true;
                    if (collageInfo == null) {
                        editor.getParamHandler().saveStepText(context.getString(R.string.edit_menu_anim_time));
                    } else
                        editor.getParamHandler().saveStep(context.getString(R.string.edit_menu_anim_time), 5);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reapplies the current animation with the new length when the drag ends.
                applyAnimInfo(currentAnim);
            }
        });
    }

    /**
     * Does nothing before setupAnimList has created the helper.
     */
    private void loadAnimList() {
        if (animLoader != null) {
            animLoader.requestAnims(animMode);
        }
    }

    private AnimInfo getCurrentAnim() {
        return currentAnim;
    }

    /**
     * Creates the helper and adapter, uses a five-column grid on pad or a horizontal centered list
     * otherwise, then requests the list for animMode.
     */
    private void setupAnimList() {
        if (getContext() == null) return;
        animLoader = new MediaAnimHelper(getContext());
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            animLoader.load(typeUrl, dataUrl, new MediaAnimHelper.AnimListCallback() {

                @Override
                public void onAnimsLoaded(ArrayList<AnimInfo> arrayList, int mode) {
                    ArrayList<AnimInfo> animInfos = new ArrayList<>();
                    // The 'none' entry is put at position 0, which is why checkedPosition 0 means
                    // no animation.
                    AnimInfo animInfoNone = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
                    animInfos.add(animInfoNone);
                    if (arrayList != null && arrayList.size() > 0) {
                        animInfos.addAll(arrayList);
                    }
                    adapter.setAnimList(animInfos);
                    // After the list is set, the seek bar and the stored selection are re-derived
                    // for the current target.
                    refreshSeekBar();
                    // A list holding only the 'none' entry counts as a failure and shows the
                    // no-data error.
                    if (animInfos.size() <= 1) {
                        onFailed(context.getString(R.string.data_null));
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailed(String s) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(s);
                }
            });
        }

        adapter = new AnimDataAdapter(getContext(), Glide.with(this));
        if (isPad) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((GenericCallback<AnimInfo>) (integer, animInfo) -> onItemSelected(integer, animInfo));
        loadAnimList();
        updateSeekBarState();
    }

    /**
     * Scrolls to the tapped item, then either reopens paint editing for a repeated tap on a
     * paint-mode item or applies a copy of the tapped info.
     */
    private void onItemSelected(int position, AnimInfo animInfo) {
        recyclerView.smoothScrollToPosition(position);

        if (position < 0) return;

        // A repeated tap on the checked paint-mode item passes the applied info, with its custom
        // paint, to paintCallback instead of reapplying; a repeated tap on any other item falls
        // through and reapplies it.
        if (checkedPosition == position) {
            AnimInfo selected = adapter.getAnimInfo(position);
            if (selected.isPaintMode()) {// 点击当前可修改的画笔动画，需要重新设置修改状态
                if (paintCallback != null) {
                    AnimInfo currentAnim = getCurrentAnim();
                    if (currentAnim != null) {
                        selected = currentAnim;
                    }
                    paintCallback.onAnimInfoChanged(selected);
                }
                return;
            }
        }

        // The first selection per showing records a step with the anim menu text.
        if (!isTip) {
            isTip = true;
            if (collageInfo == null) {
                editor.getParamHandler().saveStepText(context.getString(R.string.edit_menu_anim));
            } else
                editor.getParamHandler().saveStep(context.getString(R.string.edit_menu_anim), 5);
        }
        checkedPosition = position;
        applyAnimInfo(animInfo.copy());
    }

    /**
     * The arguments are read back in onAttach under the same keys.
     */
    public static AnimNewFragment newInstance(String typeUrl, String dataUrl) {
        AnimNewFragment fragment = new AnimNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Plays the part of the timeline the animation covers, in milliseconds. In and group ranges
     * start at the clip or item start and last the animation length; out ranges end 50 ms before
     * the end. For a clip range 0 to 5000 and a 1 s out animation it plays 4000 to 4950; for a
     * collage item ending at 5000 it plays 3950 to 4950.
     */
    private void seekToAnimRange(AnimInfo animInfo) {
        int start = editor.getCurrentPosition();
        int end = start;
        // No animation: pause, then loop the whole clip trimmed by 50 ms at each end, or the whole
        // collage item.
        if (animInfo == null) {
            editor.onVideoPause();
            if (collageInfo == null) {
                int[] mRange = editor.getTimeRange();
                start = mRange[0] + 50;
                end = mRange[1] - 50;
            } else {
                start = collageInfo.getStart();
                end = collageInfo.getEnd();
            }
            editor.setLoopPlay(true);
            editor.playRange(-1, start, end);
            return;
        }
        if (collageInfo == null) { //片段
            int[] mRange = editor.getTimeRange();
            if (animInfo.getAnimType() == 1) { //入
                start = mRange[0];
                end = start + TimeUtils.secondsToMs(animInfo.getAnimDuration());
            } else if (animInfo.getAnimType() == 2) { //出
                end = mRange[1] - 50;
                start = mRange[1] - TimeUtils.secondsToMs(animInfo.getAnimDuration());
            } else if (animInfo.getAnimType() == 3) { //组合
                start = mRange[0];
                end = start + TimeUtils.secondsToMs(animInfo.getAnimDuration());
            }
        } else {
            if (animInfo.getAnimType() == 1) { //入
                start = collageInfo.getStart();
                end = start + TimeUtils.secondsToMs(animInfo.getAnimDuration());
            } else if (animInfo.getAnimType() == 2) { //出
                end = collageInfo.getEnd() - 50;
                start = end - TimeUtils.secondsToMs(animInfo.getAnimDuration());
            } else if (animInfo.getAnimType() == 3) {
                start = collageInfo.getStart();
                end = start + TimeUtils.secondsToMs(animInfo.getAnimDuration());
            }
        }
        editor.playRange(-1, start, end);
    }

    /**
     * 从 TAG 中恢复动画选择状态
     *
     */
    private void restoreAnimState(MediaObject mediaObject) {
        if (mediaObject == null) {
            currentAnim = null;
        } else {
            VideoOb vob = (VideoOb) mediaObject.getTag();
            if (vob == null) {
                currentAnim = null;
            } else {
                if (animMode == 1) {
                    currentAnim = vob.getInAnimInfo();
                } else if (animMode == 2) {
                    currentAnim = vob.getOutAnimInfo();
                } else if (animMode == 3) {
                    currentAnim = vob.getGroupAnimInfo();
                }
            }
        }

        //更新选择项用于 scroll
        if (currentAnim == null) {
            checkedPosition = 0;
            adapter.setChecked(checkedPosition);
            recyclerView.smoothScrollToPosition(adapter.getChecked());
        } else {
            adapter.selectByResourceId(currentAnim.getResourceId());
            adapter.updateAnimParams(currentAnim.getResourceId(), currentAnim.getAnimId(), currentAnim.isKok(), currentAnim.isPaintMode(), currentAnim.getWriteMode());
            recyclerView.smoothScrollToPosition(adapter.getChecked());
            checkedPosition = adapter.getChecked();
            // The stored length replaces the default the caller computed.
            animDuration = currentAnim.getAnimDuration();
            seekBar.setProgress((int) ((animDuration - minDuration) / durationRange * seekBar.getMax()));

        }
        updateSeekBarState();
    }

    /**
     * Clips are handled by resetView; collage items get their length defaults from the item's
     * media, then have their stored selection restored.
     */
    private void refreshSeekBar() {
        if (collageInfo == null) { //片段
            resetView();
        } else {
            final MediaObject mediaObject = collageInfo.getMediaObject();
            if (mediaObject.getDuration() < 1.0F) {
                animDuration = mediaObject.getDuration();
            } else if (mediaObject.getDuration() >= 1.0F) {
                animDuration = 1.0F;
            }
            mediaDuration = mediaObject.getDuration();
            durationRange = mediaDuration - minDuration;
            if (animMode == 3) {
                animDuration = mediaDuration;
            }

            if (seekBar != null) {
                seekBar.setProportion(100 * 1.0F / collageInfo.getMediaObject().getDuration());
            }
            seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
            seekBar.setProgress((int) ((animDuration - minDuration) / durationRange * seekBar.getMax()));
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    restoreAnimState(mediaObject);
                }
            });
        }
    }

    /**
     * Takes effect on the next apply and on the next view creation, where the title is chosen; the
     * old mode goes to previousAnimMode.
     */
    public void setAnimMode(int animMode) {
        previousAnimMode = this.animMode;
        this.animMode = animMode;
    }

    public void setPaintCallback(AnimInfoListener paintCallback) {
        this.paintCallback = paintCallback;
    }

    /**
     * Switches the target from the clip to the item's media and rescales the seek bar if the view
     * already exists.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        if (seekBar != null) {
            seekBar.setProportion(100 * 1.0F / collageInfo.getMediaObject().getDuration());
        }
    }

    /**
     * Saves the clip's selection into its tag, then reloads the clip from the scene's first media
     * when the editor is at step 1 (otherwise stops), recomputes the length defaults and restores
     * the clip's stored selection.
     */
    @Override
    public void resetView() {
        if (collageInfo != null) return;

        saveAnimInfoToTag(mediaObject);

        // 恢复时需要查找到对应的片段
        if (editor != null && editor.getParamHandler().getStep() == 1) {
            mediaObject = null;
            // 片段需要更新
            mediaObject = editor.getCurrentScene().getAllMedia().get(0);
        } else
            mediaObject = null;

        if (mediaObject == null) {
            Log.e(fragmentId, "switchScene: mMediaObject is null");
            return;
        }
        // Default length: a 0.6 s clip gets 0.6 s and a 4 s clip gets 1 s; group mode uses the
        // whole 4 s.
        if (mediaObject.getDuration() < 1.0F) {
            animDuration = mediaObject.getDuration();
        } else if (mediaObject.getDuration() >= 1.0F) {
            animDuration = 1.0F;
        }
        mediaDuration = mediaObject.getDuration();
        durationRange = mediaDuration - minDuration;
        if (animMode == 3) {
            animDuration = mediaDuration;
        }

        if (seekBar != null) {
            seekBar.setProportion(100 * 1.0F / mediaObject.getDuration());
            seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
            seekBar.setProgress((int) ((animDuration - minDuration) / durationRange * seekBar.getMax()));
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                restoreAnimState(mediaObject);
            }
        });
    }

    /**
     * Rebuilds the checked item with the drawn paint registered as a custom animation, or without
     * one when the paint is null, and applies it as applyAnimInfo does; a failed registration
     * changes nothing.
     */
    @Override
    public void onPaintResult(AnimPaint animPaint) {
        AnimInfo animInfo = adapter.getAnimInfo(checkedPosition);
        if (animInfo == null) {
            return;
        }
        animInfo = animInfo.copy();
        if (animPaint != null) {
            AnimInfo customAnimInfo = AnimPaintUtils.createAnimInfo(getContext(), animPaint, animInfo, 102);
            if (!animLoader.registerAnimation(customAnimInfo)) {
                Log.e(fragmentId, "onPaint:registered:" + customAnimInfo);
                return;
            } else {
                animInfo.setCustomPaint(customAnimInfo);
            }
        } else {
            animInfo.setCustomPaint(null);
        }

        MediaObject target = null;
        if (collageInfo == null) {
            // Unlike applyAnimInfo, this lookup of the clip is not limited to pad.
            if (editor.getParamHandler().getStep() == 1 && mediaObject == null) {
                mediaObject = editor.getCurrentScene().getAllMedia().get(0);
                if (mediaObject.getDuration() < 1.0F) {
                    animDuration = mediaObject.getDuration();
                } else if (mediaObject.getDuration() >= 1.0F) {
                    animDuration = 1.0F;
                }
                mediaDuration = mediaObject.getDuration();
                durationRange = mediaDuration - minDuration;
                if (animMode == 3)
                    animDuration = mediaDuration;
                seekBar.setProportion(seekBar.getMax() / durationRange);
                seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
                seekBar.setProgress((int) ((animDuration - minDuration) / durationRange * seekBar.getMax()));
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreAnimState(mediaObject);
                    }
                });
            }
            target = mediaObject;

            if (target == null) {
                LogUtil.i(fragmentId, "onPaint: mMediaObject is null");
                return;
            }

            // True means the item is downloading or could not be registered.
            if (setAnimOnObject(animInfo, target)) {
                LogUtil.i(fragmentId, "onPaint: setAnim 0");
                return;
            }
        } else {
            //当前动画要作用的对象
            target = collageInfo.getMediaObject();
            if (setAnimOnObject(animInfo, target)) {
                LogUtil.i(fragmentId, "onPaint: setAnim 1");
                return;
            }
        }

        updateSeekBarState();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or this cast throws.
        editor = (EditorHost) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }

    }

    /**
     * Also run by the confirm button: saves the selection, clears the targets and asks the editor
     * to leave edit mode.
     */
    @Override
    public int onBackPressed() {
        previousAnimMode = 0;
        animMode = 0;
        saveAnimInfoToTag(collageInfo == null ? mediaObject : collageInfo.getMediaObject());
        mediaObject = null;
        collageInfo = null;
        editor.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad and phone use different layouts; isPad also picks the grid or the horizontal list in
        // setupAnimList.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_new_anim, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_new_anim, container, false);
        }

        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        if (animMode == 1) {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_anim_in);
        } else if (animMode == 2) {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_anim_out);
        } else {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_anim_group);
        }

        // initView must run first, because setupAnimList uses the loading view and the recycler it
        // binds.
        initView();
        setupAnimList();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops pending item downloads and releases the helper.
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelAllDownloads();
        }
        if (animLoader != null) {
            animLoader.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each reshow the step text may be recorded again; an empty list is requested again,
        // otherwise the seek bar and selection are re-derived for the current target.
        if (!hidden) {
            isTip = false;
            if (adapter == null) {
                return;
            } else {
                if (adapter.getItemCount() == 0) {
                    loadAnimList();
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

}
