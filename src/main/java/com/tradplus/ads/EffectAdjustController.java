/*
 * Connects an adjustment panel to one effect and routes each menu change to the right target. That
 * target is a keyframe picked near the playhead, a newly added keyframe, or the effect as a whole.
 * The constructor picks the starting keyframe, and showAdjustPanel installs the listener that does
 * the routing; both read the playhead through the editor host. The listener shares currentKeyFrame
 * and modified with the rest of the class, and confirming saves one undo step only if something
 * changed. The static helpers write menu values into speed or uniform parameters, reset them, and
 * copy neighbour values into the end keyframes.
 */
package com.tradplus.ads;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

public class EffectAdjustController {
    public interface SureCallback {
        void onSure();
    }

    private Context context;
    private EffectInfo effect;
    private EditorHost editorListener;
    private AdjustFragment adjustFragment;
    private DataGroupView dataGroupView;

    /**
     * Distance in seconds within which a keyframe time counts as being at the playhead offset.
     */
    private final float tolerance = 0.1f;

    //只调整拾取的关键帧
    private EffectKeyFrame currentKeyFrame;
    /**
     * Set by any menu change or reset; onSure saves an undo step only when it is true.
     */
    private boolean modified = false;

    public EffectAdjustController(Context context, EffectInfo effect , AdjustFragment adjustFragment, EditorHost editorListener, DataGroupView dataGroupView) {
        this.effect = effect;
        this.adjustFragment = adjustFragment;
        this.editorListener = editorListener;
        this.context = context;
        this.dataGroupView = dataGroupView;
        // Null unless a keyframe lies within tolerance of the playhead when the controller is
        // built.
        this.currentKeyFrame = findKeyFrameNearPlayhead() ;
    }

    /**
     * 显示调节面板
     * */
    public void showAdjustPanel(SureCallback callback) {
        adjustFragment.setOnAdjustListener(new AdjustFragment.OnAdjustListener() {
            @Override
            public void onSure() {
                if (modified) {
                    editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_effect), 6);
                }
                callback.onSure();
            }

            @Override
            public ArrayList<AdjustMenu> getMenus() {
                ArrayList<AdjustMenu> menus = new ArrayList<>();
                // Menus come from the selected keyframe first. Otherwise they come from the
                // nearest keyframe when the effect has more than one, or else from the effect
                // itself, so an effect with exactly one keyframe shows effect-level menus.
                if (currentKeyFrame!=null) {
                    //有选中关键帧，优先更新选中的关键帧
                    menus.addAll(EffectManager.getAdjustMenuList(context, currentKeyFrame));
                } else if (effect != null) {
                    if (effect.getKeyFrames().size()>1) {
                        EffectKeyFrame closetKeyFrame = findNearestKeyFrame();
                        if (closetKeyFrame!=null) {
                            menus.addAll(EffectManager.getAdjustMenuList(context, closetKeyFrame));
                            return menus;
                        }
                    }
                    menus.addAll(EffectManager.getAdjustMenuList(context, effect));
                }
                return menus;
            }

            @Override
            public void onMenuChanged(AdjustMenu menu, boolean addNew) {
                modified = true;
                editorListener.onVideoPause();
                // Playhead position relative to the effect start, in seconds; e.g. a playhead at
                // 3.5 s with a start of 2.0 s gives 1.5.
                float playheadOffset = TimeUtils.msToSeconds(editorListener.getCurrentPosition()) - effect.getStartTime();
                // The selection is kept only while the playhead stays near it. A keyframe at 1.5
                // with an offset of 1.7 differs by 0.2, which is over 0.1, so it is dropped and
                // the change goes to the branches below.
                if (currentKeyFrame!=null && Math.abs(playheadOffset - currentKeyFrame.getAtTime())>tolerance) {
                    //关键帧与时间相差大于误差值时，更新全段效果
                    currentKeyFrame = null;
                }
                if (currentKeyFrame!=null) {
                    //选中关键帧
                    if ("0".equals(menu.getMark())) {
                        currentKeyFrame.setSpeed(menu.getValue());
                        currentKeyFrame.setDuration(effect.getDuration());
                    } else {
                        applyMenuToParams(menu, currentKeyFrame.getUniformParamList());
                    }
                    // Clamped again after every edit so a changed neighbour is copied into the end
                    // keyframes.
                    clampKeyFrames(effect.getKeyFrames(), effect.getEndTime() - effect.getStartTime());
                    editorListener.getEditorVideo().updatePip(effect);
                    return;
                }

                List<EffectKeyFrame> keyFrames = effect.getKeyFrames();
                // When keyframes exist but none is selected, only a change with addNew does
                // anything; other changes just set modified and pause playback.
                if (keyFrames!=null && keyFrames.size()>0) {
                    //关键帧模式
                    if (addNew) {
                        // Saved before the keyframe is added, so the step holds the state without
                        // it.
                        editorListener.getParamHandler().saveStep(context.getString(R.string.edit_menu_keyframe), 6);
                        currentKeyFrame = new EffectKeyFrame(playheadOffset);
                        currentKeyFrame.setParam(effect);
                        if ("0".equals(menu.getMark())) {
                            currentKeyFrame.setSpeed(menu.getValue());
                            currentKeyFrame.setDuration(effect.getDuration());
                        }
                        applyMenuToParams(menu, currentKeyFrame.getUniformParamList());
                        keyFrames.add(currentKeyFrame);
                        // Sorted before clamping, which treats index 0 and the last index as the
                        // end frames.
                        KeyFrameSortHelper.sort(keyFrames);
                        clampKeyFrames(keyFrames, effect.getEndTime() - effect.getStartTime());
                        effect.setKeyFrames(keyFrames);
                        dataGroupView.invalidate();
                        editorListener.getEditorVideo().updatePip(effect);
                    }
                } else {
                    // With no keyframes, the value goes straight into the effect's own speed or
                    // parameters.
                    applyMenu(menu, effect);
                    editorListener.getEditorVideo().updatePip(effect);
                }
            }

            @Override
            public void onReset() {
                modified = true;
                // Reset affects only the selected keyframe when there is one, and the whole effect
                // otherwise.
                if (currentKeyFrame!=null) {
                    currentKeyFrame.setSpeed(1.0f);
                    for (UniformParam param : currentKeyFrame.getUniformParamList()) {
                        param.onReset();
                    }
                } else {
                    resetEffect(effect);
                }
                editorListener.getEditorVideo().updatePip(effect);
            }
        });
    }

    /**
     * The scan starts from the first keyframe. A later frame replaces it only if its time is at
     * most offset plus tolerance and it is strictly closer, so ties keep the earlier frame. The
     * winner is returned only if it lies within tolerance. E.g. frames at 0, 1.0 and 2.0 with
     * offset 1.05: the bound is 1.15, the 1.0 frame is 0.05 away and wins, the 2.0 frame is
     * skipped, and 0.05 is under 0.1, so the 1.0 frame is returned.
     */
    public EffectKeyFrame findKeyFrameNearPlayhead() {
        List<EffectKeyFrame> keyFrames = effect.getKeyFrames();
        if (keyFrames==null || keyFrames.size()==0) return null;
        float playheadOffset = TimeUtils.msToSeconds(editorListener.getCurrentPosition()) - effect.getStartTime();

        EffectKeyFrame closest = keyFrames.get(0);
        int size = keyFrames.size();
        float tr = playheadOffset + tolerance;
        for (int i = 1; i < size; i++) {
            EffectKeyFrame keyFrame = keyFrames.get(i);
            //最接近的第一帧
            if (keyFrame.getAtTime() <= tr && Math.abs(keyFrame.getAtTime() - playheadOffset) < Math.abs(closest.getAtTime() - playheadOffset)) {
                closest = keyFrame;
            }
        }
        if (closest!=null) {
            float delay = Math.abs(playheadOffset - closest.getAtTime());
            if (delay<tolerance) {
                return closest;
            }
        }
        return null;
    }

    /**
     * Same scan as findKeyFrameNearPlayhead without the final tolerance check. Frames after offset
     * plus tolerance are skipped, except the first one. E.g. with frames at 0 and 3.0 and an
     * offset of 2.0, the 3.0 frame is skipped and frame 0 is returned even though it is farther.
     */
    public EffectKeyFrame findNearestKeyFrame() {
        List<EffectKeyFrame> keyFrames = effect.getKeyFrames();
        if (keyFrames==null || keyFrames.size()==0) return null;
        float playheadOffset = TimeUtils.msToSeconds(editorListener.getCurrentPosition()) - effect.getStartTime();

        EffectKeyFrame closest = keyFrames.get(0);
        int size = keyFrames.size();
        float tr = playheadOffset + tolerance;
        for (int i = 1; i < size; i++) {
            EffectKeyFrame keyFrame = keyFrames.get(i);
            //最接近的第一帧
            if (keyFrame.getAtTime() <= tr && Math.abs(keyFrame.getAtTime() - playheadOffset) < Math.abs(closest.getAtTime() - playheadOffset)) {
                closest = keyFrame;
            }
        }
        return closest;
    }

    /**
     * Passing null clears the selection, so later changes go to the effect or to a new keyframe.
     */
    public void setCurrentKeyFrame(EffectKeyFrame keyFrame) {
        if (currentKeyFrame!=keyFrame) {
            currentKeyFrame = keyFrame;
        }
    }

    /**
     * Only parameters with one or two frames are considered. A one-frame parameter matches when
     * its mark equals the menu mark. A two-frame parameter matches a menu mark equal to its mark
     * plus "1" for frame 0, or plus "2" for frame 1. A match on a single frame or on frame 0 stops
     * the loop; a match on frame 1 lets it continue.
     */
    private static void applyMenuToParams(AdjustMenu menu, ArrayList<UniformParam> params) {
        for (UniformParam param : params) {
            ArrayList<UniformParam.Frame> frameArray = param.getFrameArray();
            if (frameArray.size() == 1) {//单帧
                if (menu.getMark().equals(param.getMark())) {
                    UniformParam.Frame frame = frameArray.get(0);
                    frame.value = menu.getValue();
                    break;
                }
            } else if (frameArray.size() == 2) {//多帧
                // For this parameter the menu value multiplies the frame's default value; e.g. a
                // default of 720 and a value of 0.5 give 360.
                if ("fullBlendTexSize".equals(param.getParamName())) {
                    // fullBlend屏幕特效E
                    if (menu.getMark().equals(param.getMark()+"1")) {
                        float width = param.getFrameArray().get(0).getDefaultValue();
                        UniformParam.Frame frame = frameArray.get(0);
                        frame.value = width * menu.getValue();
                        break;
                    } else if (menu.getMark().equals(param.getMark()+"2")) {
                        float width = param.getFrameArray().get(1).getDefaultValue();
                        UniformParam.Frame frame = frameArray.get(1);
                        frame.value = width * menu.getValue();
                    }
                } else if (menu.getMark().equals(param.getMark()+"1")) {//多参数
                    UniformParam.Frame frame = frameArray.get(0);
                    frame.value = menu.getValue();
                    break;
                } else if (menu.getMark().equals(param.getMark()+"2")) {
                    UniformParam.Frame frame = frameArray.get(1);
                    frame.value = menu.getValue();
                }
            }
        }
    }

    /**
     * 调整效果
     * */
    public static void applyMenu(AdjustMenu menu, EffectInfo effect) {
        // Mark "0" sets the effect speed; any other mark goes to the uniform parameters.
        if ("0".equals(menu.getMark())) {
            effect.setSpeed(menu.getValue());
        } else {
            ArrayList<UniformParam> paramList = effect.getUniformParamList();
            applyMenuToParams(menu, paramList);
        }
    }

    /**
     * 重置所有调节，还原到默认参数值
     * */
    public static void resetEffect(EffectInfo effect) {
        effect.setSpeed(1.0f);//恢复原始速度
        for (UniformParam param : effect.getUniformParamList()) {
            param.onReset();
        }
    }

    /**
     * 首尾两帧参数与所在时间轴的值保持一致,避免跳变
     * */
    public static void clampKeyFrames(List<EffectKeyFrame> frameArray , float duration) {
        if (frameArray==null || frameArray.size()<=0) return;
        int size = frameArray.size();
        // With one or two frames, the end frames would only be reset from each other.
        if (size<3) return;

        EffectKeyFrame frame = frameArray.get(0);
        if (frame.getAtTime()==0) {
            frame.resetValue(frameArray.get(1).copy());
        }

        frame = frameArray.get(size-1);
        if (frame.getAtTime()>=duration) {
            frame.resetValue(frameArray.get(size-2).copy());
        }
    }
}
