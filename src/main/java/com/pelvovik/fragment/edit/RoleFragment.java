/*
 * Lets the user choose which clip an effect applies to: the whole main track, or one
 * picture-in-picture collage that spans the current playback position. loadCovers builds a list of
 * thumbnails on a background thread, with the main media first and then the matching collages, and
 * hands it to refreshCovers on completion. refreshCovers fills the adapter, shows the mask and
 * marks the clip the effect already uses. Picking a cover or the role button rewrites the effect's
 * apply range, tag and pip media, then moves the effect within both the editor and the param
 * handler's pip list. setEffectInfo must be called before the view is shown, and the host context
 * must implement EditorHost.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.RoleAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.cache.BitmapCache;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * 编辑页
 */
public class RoleFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; every editor and param-handler access goes through it.
     */
    private EditorHost callback;

    /**
     * Effect being edited; when null the mask stays visible and every click handler does nothing.
     */
    private ExtEffectInfo effectInfo;
    private RoleAdapter adapter;
    private View maskView;
    private TextView roleButton;


    /**
     * The role button shows selected only in the state onRoleButtonClick produces: apply range 0
     * with no pip media. Apply range 1 (main track), a chosen collage or a null effect all leave
     * it unselected.
     */
    private void updateButtonState() {
        EffectInfo info = effectInfo;
        if (info != null && info.getApplyRange() == 0 && info.getPIPMediaobject() == null) {
            roleButton.setSelected(true);
        } else {
            roleButton.setSelected(false);
        }
    }

    /**
     * Adapter position 0 is the main-track cover added first in loadCovers, so collage entries are
     * looked up by cover id from position one.
     */
    private void refreshCovers(ArrayList<CollageInfo> collages, ArrayList<CoverInfo> covers) {
        // Position is in milliseconds, so it is converted to seconds before being compared with
        // the effect's start and end times.
        int currentPosition = callback.getCurrentPosition();
        adapter.setCoverList(covers);
        EffectInfo info = effectInfo;
        if (info == null) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            //不在特效开始结束区间显示蒙层
            if (info.getStartTime() > TimeUtils.msToSeconds(currentPosition)
                    || info.getEndTime() < TimeUtils.msToSeconds(currentPosition)) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }

            //判断角色所用片段并在adapter中选中
            if (info.getApplyRange() == 0) {
                MediaObject media = info.getPIPMediaobject();
                // collages holds every collage, not just those on the current timeline, so a match
                // may lie outside covers; coverPosition then returns -1.
                if (media != null && collages != null && collages.size() >0 ) {
                    for (int i = 0; i < collages.size(); i++) {
                        CollageInfo collage = collages.get(i);
                        EffectsTag tag = ((EffectsTag) info.getTag());
                        // Without a tag the match is by media object id; with a tag, by the stored
                        // pip id, which onCoverSelected writes.
                        if (tag == null) {
                            if (media.getId() == collage.getMediaObject().getId()) {
                                adapter.setChecked(coverPosition(covers, collage));
                                break;
                            }
                        } else {
                            if (tag.getPipId() == collage.getId()) {
                                adapter.setChecked(coverPosition(covers, collage));
                                break;
                            }
                        }
                    }
                }

            } else {
                // Any apply range other than 0 means the main track, which is always cover 0.
                adapter.setChecked(0);
            }
        }
    }

    private int coverPosition(ArrayList<CoverInfo> covers, CollageInfo collage) {
        // Starts at 1 so the main-track cover is never matched; returns -1, the same value
        // onRoleButtonClick passes to setChecked, when the collage has no cover.
        for (int j = 1; j < covers.size(); j++) {
            if (covers.get(j).getId() == collage.getId()) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Runs on the background thread from loadCovers. A thumbnail file already on disk is reused;
     * otherwise the bitmap cache is searched for a frame of this media, and the media path itself
     * is the fallback.
     */
    private String getThumbnailPath(MediaObject media, boolean isPip) {
        String thumbnail = StoragePaths.getThumbnailPath(media.getMediaPath());
        if (StoragePaths.fileExists(thumbnail)) {
            return thumbnail;
        }

        Bitmap bitmap = null;
        int step = 1000;
        int offset = 100;
        // For pips the step is scaled by the small/normal track icon width ratio; e.g. if the
        // small icon is half as wide, step is 500 ms and offset 250, so times 250, 750, 1250… are
        // tried. Non-pip media try 100, 1100, 2100….
        if (isPip) {
            //画中画
            //起始时间取一半步长
            step = (int) (UiSizeConfig.trackIconSmallWidth * 1f / UiSizeConfig.trackIconWidth * TimeUtils.secondsToMs(1f));
            offset = step / 2;
        }
        int duration = TimeUtils.secondsToMs(media.getDurationNoneSpeed());
        String key = null;
        for (int time = offset; time < duration; time += step) {
            // Keys must be built the same way the cached frames were stored, MD5 of path followed
            // by time in ms; the first hit wins.
            key = MD5.getMD5(media.getMediaPath() + time);
            bitmap = BitmapCache.getInstance().get(key);
            //在已有的截图中，取时间能匹配的一张
            if (bitmap != null) {
                break;
            }
        }

        if (bitmap != null) {
            //截图缓存存在
            BitmapUtils2.saveBitmap(bitmap, thumbnail, true);
            return thumbnail;
        } else {
            return media.getMediaPath();
        }
    }

    /**
     * Pip media is cleared first, so if no collage matches the cover id the effect ends up with
     * apply range 0 and no pip media.
     */
    private void onCoverSelected(int position, CoverInfo cover) {
        EffectInfo info = effectInfo;
        if (info == null || cover == null) return;
        info.setPIPMediaobject(null);
        // Id 0 is treated as the whole main track; every other id is looked up among the collages.
        if (cover.getId() == 0) {
            //全局视频轨道
            info.setApplyRange(1);
            movePipToFront();
        } else {
            info.setApplyRange(0);
            //选中指定片段
            ArrayList<CollageInfo> pips = callback.getParamHandler().getCollages();
            if (pips != null && pips.size() > 0) {
                for (CollageInfo pip : pips) {
                    if (pip.getId() == cover.getId()) {
                        EffectsTag tag = (EffectsTag) info.getTag();
                        if (tag == null) {
                            tag = new EffectsTag();
                            info.setTag(tag);
                        }
                        tag.setPipId(pip.getId());
                        info.setPIPMediaobject(pip.getMediaObject());
                        reinsertPip();
                        break;
                    }

                }
            }
            // This runs whether or not a collage matched, so the effect is repositioned even when
            // pip media stays null.
            reinsertPip();
        }

        // Called last so the button reflects the apply range and pip media just written.
        updateButtonState();
    }

    private void onRoleButtonClick(View view) {
        if (effectInfo != null) {
            effectInfo.setApplyRange(0);
            effectInfo.setPIPMediaobject(null);
            EffectsTag tag = (EffectsTag) effectInfo.getTag();
            if (tag != null) {
                tag.setPipId(0);
            }
            // -1 leaves no cover checked, since the role state targets neither the main track nor
            // a collage.
            adapter.setChecked(-1);
            reinsertPip();
            updateButtonState();
        }
    }


    /**
     * The adapter and mask must exist before loadCovers, because refreshCovers uses both;
     * roleButton must be found before updateButtonState.
     */
    private void initView() {
        RecyclerView rvRole = (RecyclerView) findView(R.id.rv_role);
        maskView = findView(R.id.mask);
        rvRole.setLayoutManager(new WrapContentLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        adapter = new RoleAdapter(Glide.with(this));
        adapter.setOnItemClickListener((GenericCallback<CoverInfo>) (position, filterInfo) -> onCoverSelected(position, filterInfo));
        rvRole.setAdapter(adapter);

        roleButton = (TextView) findView(R.id.btn_role);
        roleButton.setOnClickListener(v -> onRoleButtonClick(v));
        updateButtonState();
        loadCovers();

    }

    private void loadCovers() {
        // Read on the UI thread before starting the task, so the background filter and
        // refreshCovers use the same position.
        int currentPosition = callback.getCurrentPosition();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Fields of the task carry results from onBackground to onEnd.
            ArrayList<CollageInfo> collages;
            ArrayList<CoverInfo> covers = new ArrayList<>();

            @Override
            public void onBackground() {
                //全局主轨视频
                MediaObject global = callback.getCurrentScene().getAllMedia().get(0);
                covers.add(new CoverInfo(getThumbnailPath(global, false), getString(R.string.primary_medias)));
                //子轨道片段
                collages = callback.getParamHandler().getCollages();
                if (collages != null && collages.size() > 0) {
                    for (CollageInfo info : collages) {
                        //只显示当前时间线上的轨道片段
                        if (info.getStart() <= currentPosition && info.getEnd() >= currentPosition) {
                            CoverInfo cover = new CoverInfo(getThumbnailPath(info.getMediaObject(), true), getString(R.string.edit_menu_pip));
                            cover.setId(info.getId());
                            covers.add(cover);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // isActive is cleared in onBackPressed, so a load that finishes after leaving the
                // editor does not touch the views.
                if (!isActive) {
                    return;
                }
                refreshCovers(collages, covers);
            }
        });
    }

    public static RoleFragment newInstance() {
        return new RoleFragment();
    }

    //重新插入画中画，同时更新editorVideo和paramHandler
    private void reinsertPip() {
        //删除
        callback.getEditorVideo().deletePIP(effectInfo.getPip(), false);
        callback.getParamHandler().getPipList().remove(effectInfo);
        //插入
        IPip targetPip = callback.getParamHandler().getPipList().getInsertAt(2, true);
        // With no anchor the effect is appended; otherwise it goes at the anchor's index, ahead of
        // it, and the editor gets the same anchor pip.
        if (targetPip == null) {
            callback.getParamHandler().getPipList().add(effectInfo);
        } else {
            int newIndex = callback.getParamHandler().getPipList().indexOf(targetPip);
            callback.getParamHandler().getPipList().add(newIndex, effectInfo);
        }
        callback.getEditorVideo().addPip(effectInfo, targetPip != null ? targetPip.getPip() : null);
    }

    //将画中画移动到最前面，同时更新editorVideo中和paramHandler中的画中画
    private void movePipToFront() {
        //删除
        callback.getEditorVideo().deletePIP(effectInfo.getPip(), false);
        callback.getParamHandler().getPipList().remove(effectInfo);
        //添加到最前面
        IPip first = callback.getParamHandler().getPipList().size() > 0 ? callback.getParamHandler().getPipList().get(0) : null;
        callback.getEditorVideo().addPip(effectInfo, first != null ? first.getPip() : null);
        //更改记录
        callback.getParamHandler().getPipList().add(0, effectInfo);
    }


    public void setEffectInfo(ExtEffectInfo effectInfo) {
        this.effectInfo = effectInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.callback = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Cleared before exiting so a pending loadCovers skips refreshCovers.
        isActive = false;
        callback.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad devices get a separate layout; both must provide the ids used in initView.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_role, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_role, container, false);
        }
        // The confirm button behaves like back: it stops pending refreshes and exits the editor.
        findView(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();
        });
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_role);
        // rootView is assigned first because findView looks views up in it.
        initView();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Collages on the timeline depend on playback position, so the cover list is rebuilt each
        // time the fragment is shown again.
        if (!hidden) {
            loadCovers();
        }
    }
}
