/*
 * Runs the editor's bottom toolbar as a stack of button layouts. updateMenuVisibility shows at
 * most one of them, chosen by menuMode, and subMenuMode (1 to 4) decides which cancel control is
 * visible. Ids passed to dispatchMenuClick go through a fixed chain of handlers; each one forwards
 * to EditorActionListener or opens a deeper menu through showMenu, and the cancel controls and
 * onBackPressed climb back through onCancelThree and switchToLevelThree. Enabled states and labels
 * come from the EditorHost cast in onAttach: its step value, the editor's first media and the
 * scene list. Phones and pads inflate different layouts and fill different view fields, and
 * onGetPosition gates the level buttons by playhead time.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorActionListener;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.dialog.ProportionDialog;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.TokenManager;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.WebmUtils;
import com.tradplus.ads.MediaSourceResolver;
import com.alvaza.Music;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

/**
 * 编辑页底部菜单Fragment
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PositionListener {

    /**
     * 菜单间的距离
     */
    private int spacing = 20;

    /**
     * 菜单宽度
     */
    private int itemWidth = 0;

    /**
     * Phone cancel controls for levels 2, 3 and 4. initView fills either these three or the
     * cancelTab fields, depending on isPad, so the other set stays null.
     */
    private ImageView cancelImage2;
    private ImageView cancelImage3;
    private ImageView cancelImage4;

    /**
     * Pad counterparts of the cancelImage fields, bound to the same view ids. getSelectedTab reads
     * them directly, so it can only be called with a pad layout.
     */
    private HorizontalEditMenuView cancelTab2;
    private HorizontalEditMenuView cancelTab3;
    private HorizontalEditMenuView cancelTab4;

    /**
     * Second-level layouts, one per top menu. updateMenuVisibility hides every one of them and
     * then shows the one that matches menuMode.
     */
    private LinearLayout editMenu;//菜单布局1
    private LinearLayout audioMenu;//菜单布局2
    private LinearLayout textMenu;//菜单布局3
    private LinearLayout pipMenu;//菜单布局4
    private LinearLayout effectMenu;//菜单布局5
    private LinearLayout filterMenu;//菜单布局6
    private LinearLayout beautyMenu;
    private LinearLayout backgroundMenu;
    private LinearLayout proportionMenu;
    private LinearLayout watermarkMenu;

    //三级页面,调整、删除、复制、切割
    private LinearLayout speedMenu3;
    /**
     * Third-level layouts for a selected item or tool. As with the second level, at most one is
     * visible at a time, and animateMenuOut finds it by checking visibility.
     */
    private LinearLayout animMenu3;
    private LinearLayout segmentMenu3;//抠像
    private LinearLayout editMenu3;
    private LinearLayout textMenu3;
    private LinearLayout stickerMenu3;
    private LinearLayout audioMenu3;
    private LinearLayout deleteCopyMenu3;
    private LinearLayout pipMenu3;
    private LinearLayout filterMenu3;
    private LinearLayout volumeMenu3;
    private LinearLayout watermarkMenu3;
    private LinearLayout effectMenu3;
    private LinearLayout textTemplateMenu3;
    private LinearLayout particleMenu3;
    private LinearLayout morphMenu3;

    /**
     * Each control below has an EditMenuView field for phones and a HorizontalEditMenuView field
     * for pads. initView fills only the field of the matching type, so the other stays null, and
     * callers branch on isPad or on null checks.
     */
    private EditMenuView addButtonView;
    private HorizontalEditMenuView addHorizontalButton;
    private EditMenuView volumeMuteView;
    private HorizontalEditMenuView volumeMuteHorizontal;
    /**
     * Number shown beside the mute button. updateVolumeIcon writes the raw mix factor into it.
     */
    private ExtTextView volumeLabel;
    private EditMenuView textBindingView;
    private HorizontalEditMenuView textBindingHorizontal;
    private EditMenuView templateBindingView;
    private HorizontalEditMenuView templateBindingHorizontal;
    private EditMenuView pipBindingView;
    private HorizontalEditMenuView pipBindingHorizontal;
    private EditMenuView morphStatueView;
    private HorizontalEditMenuView morphStatueHorizontal;
    private EditMenuView morphAddView;
    private HorizontalEditMenuView morphAddHorizontal;
    private EditMenuView subtleLeftView;
    private HorizontalEditMenuView subtleLeftHorizontal;
    private EditMenuView subtleRightView;
    private HorizontalEditMenuView subtleRightHorizontal;
    /**
     * These two are filled by setupPhoneMenus or setupPadMenus, not by initView. setMattingLabel
     * writes to whichever one is non-null.
     */
    private EditMenuView mattingView;
    private HorizontalEditMenuView mattingHorizontal;

    /**
     * Kept so that a tap on the free-ratio button while the dialog is showing does not open a
     * second dialog, and so that onBackPressed can dismiss it.
     */
    private ProportionDialog proportionDialog;

    /**
     * 当前菜单
     * <br/>1 视频菜单
     * <br/>2 音频菜单
     * <br/>3、10 文字菜单
     * <br/>4 画中画菜单
     * <br/>5、12 特效菜单
     * <br/>6 滤镜菜单
     * <br/>7、66 背景菜单
     * <br/>8 比例菜单
     * <br/>9 水印菜单
     * <br/>51 变速
     * <br/>52 动画
     * <br/>53 编辑
     * <br/>54 文字编辑
     * <br/>55 贴纸编辑
     * <br/>56 音频编辑
     * <br/>57 画面特效编辑
     * <br/>58 水印（操作）菜单
     * <br/>59 涂鸦（操作）菜单
     * <br/>60 画中画编辑
     * <br/>61 滤镜编辑
     * <br/>62 音量
     * <br/>64 水印编辑
     * <br/>65 字幕模板
     * <br/>67 抠像
     * <br/>68 美颜
     * <br/>69 粒子编辑
     * <br/>70 美像
     */
    private int menuMode = 0;
    /**
     * Menu depth. At 1 the back key calls onCancel; 2, 3 and 4 choose which cancel control
     * showMenu makes visible. The handlers increment it before they open a deeper menu, and the
     * cancel paths set it back to 3, 2 or 1.
     */
    private int subMenuMode = 1;

    /**
     * Screen width in pixels, read once in onCreateView. computeButtonLayout spreads each row
     * across this width minus a 30 dp left padding.
     */
    private int screenWidth;

    /**
     * Read from the UI config in onCreateView. In books mode, layoutVideoButtons uses it to choose
     * between the first-button offset and the normal spacing for the speed button.
     */
    private boolean isDeluxe = true;

    /**
     * Read from the UI config in onCreateView. It picks the layout file, the view field types and
     * the pad highlight behaviour. computeButtonLayout uses the static isPad(Context) screen-size
     * test instead, so the two checks are separate.
     */
    private boolean isPad = false;

    /**
     * Id of the last button given to dispatchMenuClick. On a pad, a different id triggers
     * onMenuItemChanged before the handlers run.
     */
    private int lastMenuId = 0;
    /**
     * Picture-in-picture item from the last non-null setCollageInfo call. The pip edit button,
     * matting at step 5, updateMattingLabel and resetPipBackgrounds read it. Other methods ask
     * editListener.getCurrentCollage() each time instead.
     */
    private CollageInfo collageInfo;

    /**
     * Receives every button action. dispatchMenuClick and onClick return at once while it is null,
     * but several other public methods call it without a check.
     */
    private EditorActionListener editListener;
    /**
     * Hosting activity, cast in onAttach. It supplies the param handler's step, the editor's media
     * list and the scene list that button states are derived from.
     */
    private EditorHost editHost;

    /**
     * Menu remembered when onMenuSelected(1) opens the video menu over another menu; 0 means none
     * is saved. popLevel restores and clears it. switchToLevelThree uses it to return tool menus
     * to the video menu rather than to the pip item menu (60).
     */
    private int savedMenuMode = 0;


    /**
     * Handles the five tools of the edit tool menu (mode 53). It returns false for any other id so
     * that dispatchMenuClick moves on to the next handler.
     */
    private boolean onEditToolClick(int id) {
        if (id == R.id.btn_edit_rotate) {//旋转
            editListener.onRotate();
        } else if (id == R.id.btn_edit_mirror_h) {//水平翻转
            editListener.onMirrorHorizontal();
        } else if (id == R.id.btn_edit_mirror_v) {//垂直翻转
            editListener.onMirrorVertical();
        } else if (id == R.id.btn_edit_crop) {//裁剪
            editListener.onCrop();
        } else if (id == R.id.btn_edit_add_text) {//文字
            editListener.onEditText();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears the highlight on both pip entry buttons. Its only caller, handlePipClick, runs it
     * only when isPad is true, which matches the HorizontalEditMenuView casts.
     */
    private void resetPipButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_new_pip)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_recorder)).setBackground(false);
    }


    /**
     * Three animation buttons: "in" gets the first-button offset, and "out" and "group" get the
     * spacing. On a phone, count 3 uses the 70 dp end gaps of computeButtonLayout.
     */
    private void layoutAnimButtons() {
        int[] layout = computeButtonLayout(3);
        setButtonMargin(R.id.btn_anim_in, layout[1]);
        setButtonMargin(R.id.btn_anim_out, layout[0]);
        setButtonMargin(R.id.btn_anim_group, layout[0]);
    }

    /**
     * Clears the highlights of the effect menus. Pad handlers call it before highlighting the
     * tapped button, and resetBackgroundsForMode calls it for modes 5, 12, 57 and 69.
     */
    private void resetEffectButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_effects_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effect_adjust)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_particle)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_shelter_from)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effects)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effect_edit)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effect_level)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effect_role)).setBackground(false);
    }

    /**
     * Lays out the shared track menu used for modes 58 and 59. count starts at 4, gains one with
     * edit and loses one for each of split, level and track that is hidden. For example, (true,
     * true, true, true) gives 5 and (false, true, false, false) gives 2. Add, copy and delete
     * always get margins; hidden buttons are set GONE so they take no room.
     */
    private void layoutTrackButtons(boolean _showEdit, boolean _showVideo, boolean _showLevel, boolean _showCopyDel) {
        int count = 4;
        if (_showEdit) {
            count += 1;
        }
        if (!_showLevel) {
            count -= 1;
        }
        if (!_showVideo) {
            count -= 1;
        }
        if (!_showCopyDel) {
            count -= 1;
        }
        int[] layout = computeButtonLayout(count);
        // When edit is requested, only its margin is set here; its visibility is left to the
        // caller, which is why updateMenuVisibility sets btn_edit3 right after this call.
        if (_showEdit) {
            setButtonMargin(R.id.btn_add3, layout[1]);
            setButtonMargin(R.id.btn_edit3, layout[0]);
            setButtonMargin(R.id.btn_copy3, layout[0]);
        } else {
            setButtonMargin(R.id.btn_add3, layout[1]);
            $(R.id.btn_edit3).setVisibility(View.GONE);
            setButtonMargin(R.id.btn_copy3, layout[0]);
        }
        if (_showVideo) {
            $(R.id.btn_split3).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_split3, layout[0]);
        } else {
            $(R.id.btn_split3).setVisibility(View.GONE);
        }
        if (_showLevel) {
            $(R.id.btn_level3).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_level3, layout[0]);
        } else {
            $(R.id.btn_level3).setVisibility(View.GONE);
        }
        // Delete is not behind any flag, so it always gets the spacing.
        setButtonMargin(R.id.btn_delete3, layout[0]);
        if (_showCopyDel) {
            $(R.id.btn_track).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_track, layout[0]);
        } else {
            $(R.id.btn_track).setVisibility(View.GONE);
        }
    }

    /**
     * On a pad the whole effect group loses its highlight first, and then only the tapped button
     * is highlighted. Level, copy, split, delete and the "edits" button act without a highlight.
     * The add button and the effects button both call onEffects.
     */
    private boolean handleEffectMenuClick(int id) {
        if (isPad) {
            resetEffectButtons();
        }
        if (id == R.id.btn_particle) {//粒子
            editListener.onParticle();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_effects) {//画面特效
            editListener.onEffects();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_shelter_from) { //遮罩
            editListener.onShelter();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_edit) {
            editListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_level) {
            editListener.onLevel();
        } else if (id == R.id.btn_effect_copy) {
            editListener.onCopy();
        } else if (id == R.id.btn_effect_split) {
            editListener.onSplit();
        } else if (id == R.id.btn_effects_add) {
            editListener.onEffects();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_role) {
            editListener.onBinding();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_adjust) {//画面调节
            editListener.onEffectAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_delete) {
            editListener.onDelete();
        } else if (id == R.id.btn_effect_edits) {
            editListener.onEdit();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Row of the edit tool menu (mode 53): rotate gets the first-button offset and the four others
     * get the spacing computed for five buttons.
     */
    private void layoutEditButtons() {
        int[] layout = computeButtonLayout(5);
        setButtonMargin(R.id.btn_edit_rotate, layout[1]);
        setButtonMargin(R.id.btn_edit_mirror_v, layout[0]);
        setButtonMargin(R.id.btn_edit_mirror_h, layout[0]);
        setButtonMargin(R.id.btn_edit_crop, layout[0]);
        setButtonMargin(R.id.btn_edit_add_text, layout[0]);
    }

    /**
     * Refreshes the morph menu from the current item through updateMorphState. The first guards
     * test fields set by initView and onAttach, so calls made before the view is built do nothing.
     */
    private void updateMorphButtonState() {
        if (volumeMuteView == null && volumeMuteHorizontal == null) return;
        if (volumeLabel == null) return;
        if (editHost == null) return;
        // For getStep() value 1, the state comes from the first editor media's VideoOb tag; for 5, from
        // the current collage. Missing data counts as not imported. Any other value leaves the
        // buttons as they are.
        int step = editHost.getParamHandler().getStep();
        if (step == 1) {
            // Assumes the editor holds at least one media object; get(0) on an empty list throws
            // IndexOutOfBoundsException.
            VideoOb videoOb = (VideoOb) editHost.getEditor().getAllMedia().get(0).getTag();
            if (videoOb == null) {
                updateMorphState(false);
            } else {
                updateMorphState(videoOb.isImportMorph());
            }
        } else if (step == 5) {
            CollageInfo collageInfo = editListener.getCurrentCollage();
            if (collageInfo != null) {
                updateMorphState(collageInfo.isImportMorph());
            } else {
                updateMorphState(false);
            }
        }
    }

    /**
     * type 2 shows only the "edits" button among those toggled here and hides the rest; any other
     * type reverses that. btn_effect_delete is never toggled. onMenuModeChanged passes 2 for item
     * type 31 and 6 otherwise, and setupPhoneMenus starts with 6.
     */
    private void setEffectMenuMode(int type) {
        if (type == 2) {
            $(R.id.btn_effect_edits).setVisibility(View.VISIBLE);
            $(R.id.btn_effects_add).setVisibility(View.GONE);
            $(R.id.btn_effect_adjust).setVisibility(View.GONE);
            $(R.id.btn_effect_role).setVisibility(View.GONE);
            $(R.id.btn_effect_edit).setVisibility(View.GONE);
            $(R.id.btn_effect_level).setVisibility(View.GONE);
            $(R.id.btn_effect_copy).setVisibility(View.GONE);
            $(R.id.btn_effect_split).setVisibility(View.GONE);
        } else {
            $(R.id.btn_effect_edits).setVisibility(View.GONE);
            $(R.id.btn_effects_add).setVisibility(View.VISIBLE);
            $(R.id.btn_effect_adjust).setVisibility(View.VISIBLE);
            $(R.id.btn_effect_role).setVisibility(View.VISIBLE);
            $(R.id.btn_effect_edit).setVisibility(View.VISIBLE);
            $(R.id.btn_effect_level).setVisibility(View.VISIBLE);
            $(R.id.btn_effect_copy).setVisibility(View.VISIBLE);
            $(R.id.btn_effect_split).setVisibility(View.VISIBLE);
        }
        // type is also used as the button count. So 2 uses the two-button end gaps of
        // computeButtonLayout, and 6 uses the spread branch for four or more buttons.
        int[] layout = computeButtonLayout(type);
        setButtonMargin(R.id.btn_effects_add, layout[1]);
        // Add and "edits" both get the first-button offset because only one of them is visible in
        // either mode.
        setButtonMargin(R.id.btn_effect_edits, layout[1]);
        setButtonMargin(R.id.btn_effect_adjust, layout[0]);
        setButtonMargin(R.id.btn_effect_role, layout[0]);
        setButtonMargin(R.id.btn_effect_edit, layout[0]);
        setButtonMargin(R.id.btn_effect_level, layout[0]);
        setButtonMargin(R.id.btn_effect_copy, layout[0]);
        setButtonMargin(R.id.btn_effect_split, layout[0]);
        setButtonMargin(R.id.btn_effect_delete, layout[0]);
    }

    /**
     * Handles the two buttons of the second-level filter menu (mode 6). On pads the pair's
     * highlight is cleared first, then the tapped one is highlighted.
     */
    private boolean handleFilterClick(int id) {
        if (isPad) {
            resetNewFilterButtons();
        }
        if (id == R.id.btn_new_filter) {
            editListener.onFilterAdd();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_new_adjust) {
            editListener.onAdjustAdd();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Filter item menu (mode 61). The filter-add and adjust-add buttons both get the first-button
     * offset because setFilterToggle shows only one of them on phones.
     */
    private void layoutFilterButtons() {
        int[] layout = computeButtonLayout(6);
        setButtonMargin(R.id.btn_new_filter_add, layout[1]);
        setButtonMargin(R.id.btn_new_adjust_add, layout[1]);
        setButtonMargin(R.id.btn_filter3, layout[0]);
        setButtonMargin(R.id.btn_adjust3, layout[0]);
        setButtonMargin(R.id.btn_filter3_level, layout[0]);
        setButtonMargin(R.id.btn_filter3_copy, layout[0]);
        setButtonMargin(R.id.btn_filter3_split, layout[0]);
        setButtonMargin(R.id.btn_filter3_delete, layout[0]);
    }

    /**
     * _count is how many morph buttons are visible. updateMorphState passes 3 when the fine-tune
     * arrows show, 1 for the delete button alone and 2 for manual plus add.
     */
    private void layoutMorphButtons(int _count) {
        int[] layout = computeButtonLayout(_count);
        setButtonMargin(R.id.btn_morph_statue, layout[1]);
        setButtonMargin(R.id.btn_morph_add, layout[0]);
        setButtonMargin(R.id.btn_subtle_left, layout[0]);
        setButtonMargin(R.id.btn_subtle_right, layout[0]);
    }


    /**
     * Deselects all seventeen ratio buttons, so that a caller can then select exactly one.
     */
    private void clearProportionSelection() {
        $(R.id.btn_free).setSelected(false);
        $(R.id.btn_original).setSelected(false);
        $(R.id.btn_9_16).setSelected(false);
        $(R.id.btn_3_4).setSelected(false);
        $(R.id.btn_1_1).setSelected(false);
        $(R.id.btn_4_3).setSelected(false);
        $(R.id.btn_16_9).setSelected(false);
        $(R.id.btn_6_7).setSelected(false);
        $(R.id.btn_4_5).setSelected(false);
        $(R.id.btn_185_1).setSelected(false);
        $(R.id.btn_235_1).setSelected(false);
        $(R.id.btn_2_1).setSelected(false);
        $(R.id.btn_2_3).setSelected(false);
        $(R.id.btn_3_2).setSelected(false);
        $(R.id.btn_3_5).setSelected(false);
        $(R.id.btn_5_7).setSelected(false);
        $(R.id.btn_5_8).setSelected(false);
    }

    /**
     * Passes count 5, which takes the spread branch of computeButtonLayout. The gap is therefore
     * derived from five buttons, even though 28 buttons get margins here.
     */
    private void layoutPipButtons() {
        int[] layout = computeButtonLayout(5);
        setButtonMargin(R.id.btn_new_pip_add, layout[1]);
        setButtonMargin(R.id.btn_pip_split, layout[0]);
        setButtonMargin(R.id.btn_pip_speed, layout[0]);
        setButtonMargin(R.id.btn_pip_keying, layout[0]);
        setButtonMargin(R.id.btn_pip_mixed, layout[0]);
        setButtonMargin(R.id.btn_pip_binding, layout[0]);
        setButtonMargin(R.id.btn_pip_panorama, layout[0]);
        setButtonMargin(R.id.btn_pip_volume, layout[0]);
        setButtonMargin(R.id.btn_pip_shake, layout[0]);
        setButtonMargin(R.id.btn_pip_picture_duration, layout[0]);
        setButtonMargin(R.id.btn_pip_morph, layout[0]);
        setButtonMargin(R.id.btn_pip_mask, layout[0]);
        setButtonMargin(R.id.btn_pip_equalizer, layout[0]);
        setButtonMargin(R.id.btn_pip_delete, layout[0]);
        setButtonMargin(R.id.btn_pip_anim, layout[0]);
        setButtonMargin(R.id.btn_pip_level, layout[0]);
        setButtonMargin(R.id.btn_pip_edit, layout[0]);
        setButtonMargin(R.id.btn_pip_switch, layout[0]);
        setButtonMargin(R.id.btn_pip_replace, layout[0]);
        setButtonMargin(R.id.btn_pip_audio_separate, layout[0]);
        setButtonMargin(R.id.btn_pip_filter, layout[0]);
        setButtonMargin(R.id.btn_pip_adjust, layout[0]);
        setButtonMargin(R.id.btn_pip_alpha, layout[0]);
        setButtonMargin(R.id.btn_pip_beauty, layout[0]);
        setButtonMargin(R.id.btn_pip_copy, layout[0]);
        setButtonMargin(R.id.btn_pip_upside_down, layout[0]);
        setButtonMargin(R.id.btn_pip_noise, layout[0]);
        setButtonMargin(R.id.btn_pip_freeze, layout[0]);
    }

    /**
     * The statue button flips its selection and sends the state from before the tap: a selected
     * button sends onMorph(2), an unselected one onMorph(1). updateMorphButtonState then rereads
     * the item, which can change the label to delete and re-lay the row.
     */
    private boolean handleMorphClick(int id) {
        if (id == R.id.btn_morph_statue) {
            boolean bSelected;
            if (isPad) {
                bSelected = morphStatueHorizontal.isSelected();
                morphStatueHorizontal.setSelected(!bSelected);
            } else {
                bSelected = morphStatueView.isSelected();
                morphStatueView.setSelected(!bSelected);
            }
            // Example: on a phone whose statue button is unselected, a tap selects it and sends 1;
            // the next tap deselects it and sends 2.
            editListener.onMorph(bSelected ? 2 : 1);
            updateMorphButtonState();
        } else if (id == R.id.btn_morph_add) {
            editListener.onMorph(0);
        } else if (id == R.id.btn_subtle_left) {
            // Each tap nudges the offset by 0.01 in either direction. These buttons are shown only
            // when updateMorphState sees getStep() return 5.
            editListener.onMorphOffset(-0.01f);
        } else if (id == R.id.btn_subtle_right) {
            editListener.onMorphOffset(0.01f);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Particle item menu (mode 69): delete gets the first-button offset and level gets the spacing
     * computed for two buttons.
     */
    private void layoutParticleButtons() {
        int[] layout = computeButtonLayout(2);
        setButtonMargin(R.id.btn_particle_delete3, layout[1]);
        setButtonMargin(R.id.btn_particle_level, layout[0]);
    }

    /**
     * Speed tool menu (mode 51): conventional and curve speed, laid out as a pair.
     */
    private void layoutSpeedButtons() {
        int[] layout = computeButtonLayout(2);
        setButtonMargin(R.id.btn_speed_conventional, layout[1]);
        setButtonMargin(R.id.btn_speed_curve, layout[0]);
    }

    /**
     * Handles the two buttons of the second-level pip menu (mode 4): add a pip and record. On pads
     * both highlights are cleared first and the tapped button is highlighted.
     */
    private boolean handlePipClick(int id) {
        if (isPad) {
            resetPipButtons();
        }
        if (id == R.id.btn_new_pip) {
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
            editListener.onAddPip();
        } else if (id == R.id.btn_pip_recorder) {//视频录制
            editListener.onPipRecord();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;

    }


    /**
     * Sticker item menu (mode 55). Count 5 takes the spread branch even though ten buttons get
     * margins.
     */
    private void layoutStickerButtons() {
        int[] layout = computeButtonLayout(5);
        setButtonMargin(R.id.btn_sticker_add, layout[1]);
        setButtonMargin(R.id.btn_sticker_edit, layout[0]);
        setButtonMargin(R.id.btn_sticker_copy, layout[0]);
        setButtonMargin(R.id.btn_sticker_alpha, layout[0]);
        setButtonMargin(R.id.btn_sticker_delete, layout[0]);
        setButtonMargin(R.id.btn_sticker_split, layout[0]);
        setButtonMargin(R.id.btn_sticker_level, layout[0]);
        setButtonMargin(R.id.btn_sticker_volume, layout[0]);
        setButtonMargin(R.id.btn_sticker_mirror, layout[0]);
        setButtonMargin(R.id.btn_sticker_track, layout[0]);
    }

    /**
     * Handles the pip item menu (mode 60). On a pad, every click that reaches this handler first
     * clears the pip highlights and calls onPadMenuClick, even when the id is not a pip button and
     * false is returned. Speed, volume, animation, edit, keying, morph and (on phones) beauty open
     * a third-level menu: they set menuMode, raise subMenuMode and call showMenu.
     */
    private boolean handlePipMenuClick(int id) {
        if (isPad) {
            resetPipBackgrounds();
            editListener.onPadMenuClick();
        }
        if (id == R.id.btn_pip_keying) {//抠像
            menuMode = 67;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_new_pip_add) {
            editListener.onAddPip();
        } else if (id == R.id.btn_pip_split) {
            editListener.onSplit();
        } else if (id == R.id.btn_pip_speed) {//速度
            menuMode = 51;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_pip_volume) {//音量
            menuMode = 62;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
            // Volume menu opens first, then the icon and number are refreshed from the current
            // collage's mix factor.
            updateVolumeIcon();
        } else if (id == R.id.btn_pip_picture_duration) {//图片时长
            editListener.onPictureDuration();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_mixed) {//混合
            editListener.onMixed();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_binding) {//绑定时间轴
            editListener.onBinding();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
            // The binding state is read after onBinding, so the label reflects the state just set.
            // This needs a current collage from the listener.
            setPipBindingLabel(editListener.getCurrentCollage().isBindScene());
        } else if (id == R.id.btn_pip_shake) {
            editListener.onShake();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_panorama) {
            editListener.onPanorama();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_morph) {
            // updateMorphButtonState runs before showMenu, so the morph layout already has its
            // labels and visibility when it appears. After that, the phone statue button is
            // deselected and onMorph(2) is sent.
            menuMode = 70;
            this.subMenuMode++;
            updateMorphButtonState();
            showMenu(menuMode, subMenuMode);
            if (!isPad) {
                morphStatueView.setSelected(false);
            }
            editListener.onMorph(2);
        } else if (id == R.id.btn_pip_blurry) {
            editListener.onBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_mask) {// 蒙版
            editListener.onMask();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_equalizer) {//均衡
            editListener.onEqualizer();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_delete) {
            editListener.onDelete();
        } else if (id == R.id.btn_pip_anim) {//动画
            menuMode = 52;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_pip_level) {
            editListener.onLevel();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_edit) {//编辑
            // Uses the stored collageInfo, so setCollageInfo must have been given a non-null item.
            // forPip true lets the add-text tool depend on that media being an image.
            updateEditButtons(collageInfo.getMediaObject(), true);
            menuMode = 53;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_pip_switch) {
            editListener.onPipSwitch();
        } else if (id == R.id.btn_pip_replace) {
            editListener.onReplace();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_audio_separate) {//画中画音频分离
            editListener.onAudioSeparate();
        } else if (id == R.id.btn_pip_filter) {
            editListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_adjust) {
            editListener.onAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_alpha) {
            editListener.onAlpha();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_beauty) {
            // Pads apply beauty straight away with onBeauty(true); phones open the beauty submenu
            // (68) instead, where handleBeautyClick chooses between the two beauty variants.
            if (isPad) {
                editListener.onBeauty(true);
                if (isPad) {
                    ((HorizontalEditMenuView) $(id)).setBackground(true);
                }
            } else {
                menuMode = 68;
                subMenuMode++;
                showMenu(menuMode, subMenuMode);
            }

        } else if (id == R.id.btn_pip_copy) {
            editListener.onCopy();
        } else if (id == R.id.btn_pip_upside_down) {
            editListener.onUpsideDown();
        } else if (id == R.id.btn_pip_noise) {
            editListener.onNoise();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_freeze) {
            editListener.onFreeze();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Text template item menu (mode 65): the add button gets the first-button offset and seven
     * others get the spacing for six buttons.
     */
    private void layoutTextTemplateButtons() {
        int[] layout = computeButtonLayout(6);
        setButtonMargin(R.id.btn_subtitle_template_add, layout[1]);
        setButtonMargin(R.id.btn_text_template_replace, layout[0]);
        setButtonMargin(R.id.btn_text_template_text_to_speech, layout[0]);
        setButtonMargin(R.id.btn_text_template_split, layout[0]);
        setButtonMargin(R.id.btn_template_level, layout[0]);
        setButtonMargin(R.id.btn_text_template_binding, layout[0]);
        setButtonMargin(R.id.btn_text_template_copy, layout[0]);
        setButtonMargin(R.id.btn_text_template_delete, layout[0]);
    }

    private boolean handleProportionClick(int id) {
        // Each ratio is width over height; for example, 9:16 is 0.5625, and 0 stands for the
        // original ratio. All selections are cleared for a ratio button so exactly one button ends
        // up selected.
        float mProportion = 0;
        //比例
        if (id == R.id.btn_free) {
            // Free clears every selection before the dialog opens. A cancelled dialog therefore
            // leaves no ratio selected, while onSure reselects through selectProportion.
            clearProportionSelection();
            // A new dialog is built only when none is showing, so repeated taps do not stack
            // dialogs.
            if (proportionDialog == null || !proportionDialog.isShowing()) {
                proportionDialog = new ProportionDialog.Builder(getContext()).setListener(new ProportionDialog.OnClickListener() {
                    @Override
                    public void onCancel() {
                        proportionDialog.dismiss();
                    }

                    @Override
                    public void onSure(float v) {
                        proportionDialog.dismiss();
                        // The chosen ratio is applied first, and then selectProportion marks the
                        // matching preset button, or free if no preset matches.
                        editListener.onProportion(v);
                        selectProportion(v);
                    }
                }).create();
                proportionDialog.show();
            }
            // Returns early: the ratio is applied later by onSure, not by the shared tail below.
            return true;
        } else if (id == R.id.btn_original) {
            mProportion = 0;
            $(id).setSelected(true);
        } else if (id == R.id.btn_9_16) {
            mProportion = 9f / 16f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_3_4) {
            mProportion = 3f / 4f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_1_1) {
            mProportion = 1f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_4_3) {
            mProportion = 4f / 3f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_16_9) {
            mProportion = 16f / 9f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_6_7) {
            mProportion = 6f / 7f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_4_5) {
            mProportion = 4f / 5f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_185_1) {
            mProportion = 1.85f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_235_1) {
            mProportion = 2.35f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_2_1) {
            mProportion = 2f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_2_3) {
            mProportion = 2f / 3f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_3_2) {
            mProportion = 3f / 2f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_3_5) {
            mProportion = 3f / 5f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_5_7) {
            mProportion = 5f / 7f;
            $(id).setSelected(true);
        } else if (id == R.id.btn_5_8) {
            mProportion = 5f / 8f;
            $(id).setSelected(true);
        } else {
            return false;
        }
        clearProportionSelection();
        $(id).setSelected(true);
        // Example: btn_4_5 sends 0.8 and btn_185_1 sends 1.85.
        editListener.onProportion(mProportion);
        return true;
    }

    /**
     * Volume tool menu (mode 62): the volume row gets the first-button offset, and mute and voice
     * change get the spacing for three buttons.
     */
    private void layoutVolumeButtons() {
        int[] layout = computeButtonLayout(3);
        setButtonMargin(R.id.rl_volume, layout[1]);
        setButtonMargin(R.id.btn_volume_mute, layout[0]);
        setButtonMargin(R.id.btn_volume_voice, layout[0]);
    }

    /**
     * Handles the keying menu (mode 67): the matting button picks video or image matting from the
     * media type, and cutout calls onCutout with a pad highlight.
     */
    private boolean handleMattingClick(int id) {
        if (id == R.id.btn_matting) {
            // getStep() value 1 uses the first editor media. Value 5 uses the stored collageInfo, and
            // nothing happens without one. Any other value calls neither matting action.
            int step = editHost.getParamHandler().getStep();
            if (step == 1) {
                MediaObject mediaOb = editHost.getEditor().getAllMedia().get(0);
                if (mediaOb.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    editListener.onVideoMatting();
                } else {
                    editListener.onImageMatting();
                }
            } else if (step == 5) {
                if (collageInfo != null) {
                    if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        editListener.onVideoMatting();
                    } else {
                        editListener.onImageMatting();
                    }
                }
            }
            // Runs after the matting call so the label follows the segment state now reported for
            // the media.
            updateMattingLabel();
        } else if (id == R.id.btn_cutout) {
            editListener.onCutout();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 显示指定模式的菜单
     */
    private void updateMenuVisibility() {
        // Hides all 26 layouts first, so at most one is visible when this method returns.
        editMenu.setVisibility(View.GONE);
        audioMenu.setVisibility(View.GONE);
        textMenu.setVisibility(View.GONE);
        pipMenu.setVisibility(View.GONE);
        effectMenu.setVisibility(View.GONE);
        filterMenu.setVisibility(View.GONE);
        beautyMenu.setVisibility(View.GONE);
        backgroundMenu.setVisibility(View.GONE);
        proportionMenu.setVisibility(View.GONE);
        watermarkMenu.setVisibility(View.GONE);
        speedMenu3.setVisibility(View.GONE);
        animMenu3.setVisibility(View.GONE);
        segmentMenu3.setVisibility(View.GONE);
        editMenu3.setVisibility(View.GONE);
        textMenu3.setVisibility(View.GONE);
        stickerMenu3.setVisibility(View.GONE);
        audioMenu3.setVisibility(View.GONE);
        deleteCopyMenu3.setVisibility(View.GONE);
        pipMenu3.setVisibility(View.GONE);
        filterMenu3.setVisibility(View.GONE);
        volumeMenu3.setVisibility(View.GONE);
        watermarkMenu3.setVisibility(View.GONE);
        effectMenu3.setVisibility(View.GONE);
        textTemplateMenu3.setVisibility(View.GONE);
        particleMenu3.setVisibility(View.GONE);
        morphMenu3.setVisibility(View.GONE);
        // Modes 1 and 2 do not use the host. Every other mode reads editHost's param handler
        // first, so editHost must be attached. Modes not listed, such as 0 and 11, leave every
        // layout hidden.
        if (menuMode == 1) {//视频菜单
            // Enabled states are refreshed from the first editor media before the video menu
            // becomes visible.
            updateVideoButtonStates();
            editMenu.setVisibility(View.VISIBLE);
        } else if (menuMode == 2) {//音频菜单
            audioMenu.setVisibility(View.VISIBLE);
        } else {
            EditDataHandler paramHandler = editHost.getParamHandler();
            if (menuMode == 3) {//文字菜单
                // Subtitle and lyrics recognition buttons are re-evaluated every time the text
                // menu shows.
                updateIdentifyButtons();
                textMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 4) {//画中画
                pipMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 5 || menuMode == 12) {//画面特效
                effectMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 6) {//滤镜
                filterMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 68) {//美颜
                beautyMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 7) {//画布
                backgroundMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 8) {//比例
                proportionMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 9) {//水印
                watermarkMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 10) {//文字二级
                textMenu.setVisibility(View.VISIBLE);
            } else if (menuMode == 51) {//变速
                speedMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 52) {//动画
                animMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 67) {//抠像
                // Label is recomputed before the keying layout shows.
                updateMattingLabel();
                segmentMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 53) {//编辑
                editMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 54) {//文字编辑
                textMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 65) {//文字模板
                textTemplateMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 69) {//粒子
                particleMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 70) {//美像
                morphMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 55) {//贴纸编辑
                stickerMenu3.setVisibility(View.VISIBLE);
                // Sticker volume is enabled only when the first entry of the sticker's list, cast
                // to CaptionLiteObject, has a non-empty audio list. A current object that is not a
                // StickerInfo leaves the button as it was.
                Object obj = editListener.getCurrent();
                if (obj instanceof StickerInfo) {
                    StickerInfo stickerInfo = (StickerInfo) obj;
                    if (stickerInfo.getList().size() > 0) {
                        CaptionLiteObject captionLiteObject = (CaptionLiteObject) stickerInfo.getList().get(0);
                        List<Music> musicList = captionLiteObject.getAudioList();
                        if (musicList != null && musicList.size() > 0) {
                            $(R.id.btn_sticker_volume).setEnabled(true);
                        } else {
                            $(R.id.btn_sticker_volume).setEnabled(false);
                        }
                    } else {
                        $(R.id.btn_sticker_volume).setEnabled(false);
                    }
                }
            } else if (menuMode == 56) {//音频编辑
                audioMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 57) {//画面特效编辑
                effectMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 58 || menuMode == 59) {//水印、涂鸦菜单等功能
                // Watermark (58) and doodle (59) items share one layout. Which of its buttons show
                // depends on the device and on getStep() returning 12.
                deleteCopyMenu3.setVisibility(View.VISIBLE);
                // On a pad, split follows menuMode == 58 through setSplitVisible, and getStep() 12
                // hides edit; margins are not changed.
                if (isPad) {
                    if (paramHandler.getStep() == 12) {
                        setSplitVisible(false, menuMode == 58);
                        $(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        setSplitVisible(true, menuMode == 58);
                        $(R.id.btn_edit3).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (paramHandler.getStep() == 12) {
                        // On a phone with getStep() at 12: edit is hidden, split is shown, level
                        // appears only for 59 and track only for 58. For 59, count = 4 - 1 = 3.
                        layoutTrackButtons(false, true, menuMode == 59, menuMode == 58);
                        $(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        // Phone, step other than 12: edit shows, split and track show only for 58,
                        // and level shows for both. For 58 the count is 4 + 1 = 5; for 59 it is 4
                        // + 1 − 1 − 1 = 3.
                        layoutTrackButtons(true, menuMode == 58, menuMode == 59 || menuMode == 58, menuMode == 58);
                        Object obj = editListener.getCurrent();
                        // Edit stays hidden for an MOInfo whose name contains the osd string
                        // resource; any other current object shows it.
                        if (obj instanceof MOInfo && ((MOInfo) obj).getName().contains(getResources().getString(R.string.osd_rb_osd))) {
                            $(R.id.btn_edit3).setVisibility(View.GONE);
                        } else {
                            $(R.id.btn_edit3).setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (menuMode == 60) {//画中画编辑
                pipMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 61) {//滤镜编辑
                filterMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 62) {//音量
                volumeMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 64) {//水印编辑
                watermarkMenu3.setVisibility(View.VISIBLE);
            } else if (menuMode == 66) {//背景
                backgroundMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Watermark item menu (mode 64): four buttons, starting with btn_water at the first-button
     * offset.
     */
    private void layoutWatermarkButtons() {
        int[] layout = computeButtonLayout(4);
        setButtonMargin(R.id.btn_water, layout[1]);
        setButtonMargin(R.id.btn_watermark_replace, layout[0]);
        setButtonMargin(R.id.btn_watermark_position, layout[0]);
        setButtonMargin(R.id.btn_watermark_delete, layout[0]);
    }

    /**
     * Keying menu (mode 67): matting gets the first-button offset and cutout gets the two-button
     * spacing.
     */
    private void layoutMattingButtons() {
        int[] layout = computeButtonLayout(2);
        setButtonMargin(R.id.btn_matting, layout[1]);
        setButtonMargin(R.id.btn_cutout, layout[0]);
    }

    /**
     * Speed tool menu (mode 51). On pads both speed highlights are cleared and the tapped one is
     * highlighted.
     */
    private boolean handleSpeedClick(int id) {
        if (isPad) {
            resetSpeedButtons();
        }
        if (id == R.id.btn_speed_conventional) {
            editListener.onSpeed();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_speed_curve) {
            editListener.onCurveSpeed();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Second-level audio menu. Count 4 takes the spread branch, although seven buttons get
     * margins.
     */
    private void layoutMusicButtons() {
        int[] layout = computeButtonLayout(4);
        setButtonMargin(R.id.btn_music_many, layout[1]);
        setButtonMargin(R.id.btn_sound_effects, layout[0]);
        setButtonMargin(R.id.btn_kadian, layout[0]);
        setButtonMargin(R.id.btn_audio, layout[0]);
        setButtonMargin(R.id.btn_voice_volume, layout[0]);
        setButtonMargin(R.id.btn_extract_music, layout[0]);
        setButtonMargin(R.id.btn_sound_changer, layout[0]);
    }

    /**
     * Also clears the text-menu highlights, so resetBackgroundsForMode resets both groups for
     * modes 54 and 55.
     */
    private void resetStickerButtons() {
        resetTextButtons();
        ((HorizontalEditMenuView) $(R.id.btn_sticker_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker_edit)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker_anim)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker_level)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker_volume)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker_track)).setBackground(false);
    }


    /**
     * Canvas menu: color gets the first-button offset, and style and blur get the spacing for
     * three buttons.
     */
    private void layoutCanvasButtons() {
        int[] layout = computeButtonLayout(3);
        setButtonMargin(R.id.btn_canvas_color, layout[1]);
        setButtonMargin(R.id.btn_canvas_style, layout[0]);
        setButtonMargin(R.id.btn_canvas_blurry, layout[0]);
    }

    /**
     * Sticker item menu (mode 55). On pads, resetStickerButtons clears both the sticker and the
     * text highlights first. Split, copy, alpha, delete and mirror act without a highlight.
     */
    private boolean handleStickerClick(int id) {
        if (isPad) {
            resetStickerButtons();
        }
        if (id == R.id.btn_sticker_split) {
            editListener.onSplit();
        } else if (id == R.id.btn_sticker_copy) {
            editListener.onCopy();
        } else if (id == R.id.btn_sticker_alpha) {
            editListener.onAlpha();
        } else if (id == R.id.btn_sticker_delete) {
            editListener.onDelete();
        } else if (id == R.id.btn_sticker_track) {
            editListener.onTrack();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_add) {
            editListener.onAddSticker();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_edit) {
            editListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_anim) {
            editListener.onStickerAnim();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_level) {
            editListener.onLevel();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_mirror) {
            editListener.onMirrorHorizontal();
        } else if (id == R.id.btn_sticker_volume) {
            editListener.onVolume();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Beauty menu (mode 68): two buttons laid out as a pair.
     */
    private void layoutBeautyButtons() {
        int[] layout = computeButtonLayout(2);
        setButtonMargin(R.id.btn_new_senses, layout[1]);
        setButtonMargin(R.id.btn_new_beauty, layout[0]);
    }


    /**
     * Clears eleven text-menu highlights. On pads, the text, text item, doodle, sticker and
     * template handlers all run it first, so any click that reaches the first of them clears these
     * highlights.
     */
    private void resetTextButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_new_text_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_subtitle_template)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_to_speech)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_unified_setting)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_batch_edit)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_text)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_graffiti)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_doodle)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_subtitle_file)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_track)).setBackground(false);
    }


    /**
     * Count is 25 in books mode and 26 otherwise; in books mode hideTransitionForBooks hides the
     * transition button. Split always gets the first-button offset.
     */
    private void layoutVideoButtons() {
        int[] layout = computeButtonLayout(SdkEntry.getSdkService().getUIConfig().isBooks() ? 25 : 26);
        setButtonMargin(R.id.btn_split, layout[1]);
        setButtonMargin(R.id.btn_transition, layout[0]);
        // Books mode without deluxe gives speed the first-button offset instead of the spacing.
        if (SdkEntry.getSdkService().getUIConfig().isBooks() && !isDeluxe) {
            setButtonMargin(R.id.btn_speed, layout[1]);
        } else {
            setButtonMargin(R.id.btn_speed, layout[0]);
        }
        setButtonMargin(R.id.btn_keying, layout[0]);
        setButtonMargin(R.id.btn_volume, layout[0]);
        setButtonMargin(R.id.btn_shake, layout[0]);
        setButtonMargin(R.id.btn_picture_duration, layout[0]);
        setButtonMargin(R.id.btn_blurry, layout[0]);
        setButtonMargin(R.id.btn_anim, layout[0]);
        setButtonMargin(R.id.btn_morph, layout[0]);
        setButtonMargin(R.id.btn_delete, layout[0]);
        setButtonMargin(R.id.btn_panorama, layout[0]);
        setButtonMargin(R.id.btn_edit, layout[0]);
        setButtonMargin(R.id.btn_switch_pip, layout[0]);
        setButtonMargin(R.id.btn_replace, layout[0]);
        setButtonMargin(R.id.btn_audio_separate, layout[0]);
        setButtonMargin(R.id.btn_filter, layout[0]);
        setButtonMargin(R.id.btn_adjust, layout[0]);
        setButtonMargin(R.id.btn_equalizer, layout[0]);
        setButtonMargin(R.id.btn_background, layout[0]);
        setButtonMargin(R.id.btn_alpha, layout[0]);
        setButtonMargin(R.id.btn_noise, layout[0]);
        setButtonMargin(R.id.btn_mask, layout[0]);
        setButtonMargin(R.id.btn_beauty, layout[0]);
        setButtonMargin(R.id.btn_voice_change, layout[0]);
        setButtonMargin(R.id.btn_copy, layout[0]);
        setButtonMargin(R.id.btn_upside_down, layout[0]);
        setButtonMargin(R.id.btn_freeze, layout[0]);
        setButtonMargin(R.id.btn_text, layout[0]);
    }

    /**
     * Second-level text menu (mode 3): new text, sticker and subtitle template are highlighted on
     * pads, while the two recognition buttons are not.
     */
    private boolean handleTextMenuClick(int id) {
        if (isPad) {
            resetTextButtons();
        }
        if (id == R.id.btn_new_text) {
            editListener.onAddText();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_identify_subtitles) {
            editListener.onIdentifySubtitles();
        } else if (id == R.id.btn_identify_lyrics) {
            editListener.onIdentifyLyrics();
        } else if (id == R.id.btn_sticker) {
            editListener.onAddSticker();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_subtitle_template) {
            editListener.onSubtitleTemplate();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Second-level effect menu (modes 5 and 12): effects, particle and shelter, laid out for three
     * buttons.
     */
    private void layoutEffectButtons() {
        int[] layout = computeButtonLayout(3);
        setButtonMargin(R.id.btn_effects, layout[1]);
        setButtonMargin(R.id.btn_particle, layout[0]);
        setButtonMargin(R.id.btn_shelter_from, layout[0]);
    }

    /**
     * Clears the text highlights through resetTextButtons, plus the three template buttons that
     * take a highlight.
     */
    private void resetTextTemplateButtons() {
        resetTextButtons();
        ((HorizontalEditMenuView) $(R.id.btn_subtitle_template_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_template_replace)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_template_text_to_speech)).setBackground(false);
    }

    /**
     * Sets the icon and text of the shared track menu's add button after onMenuOpen. type is the
     * menu mode (9 or 12) and _type the item type; 999 selects the watermark-delete variant. For
     * _type 9 the current object is cast to MOInfo without a check. Pads pick mosaic by comparing
     * the name with the mosaic string, phones by isMask().
     */
    private void updateAddButtonIcon(int type, int _type) {
        Object obj = editListener.getCurrent();
        if (isPad) {
            if (type == 9) {
                if (_type == 999) {
                    addHorizontalButton.setDrawables(R.drawable.ic_watermark_delete);
                    addHorizontalButton.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (_type == 9) {
                    if (((MOInfo) obj).getName().equals(getResources().getString(R.string.edit_menu_mosaic_add))) {
                        addHorizontalButton.setDrawables(R.drawable.ic_mosaic);
                        addHorizontalButton.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        addHorizontalButton.setDrawables(R.drawable.ic_blurry);
                        addHorizontalButton.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }

            } else if (type == 12) {
                // A current object that is neither GraffitiInfo nor DoodleInfo leaves the button
                // unchanged; any other type or _type value also changes nothing.
                if (obj instanceof GraffitiInfo) {
                    addHorizontalButton.setDrawables(R.drawable.ic_graffiti);
                    addHorizontalButton.setText(getResources().getString(R.string.edit_menu_add_doodle));
                } else if (obj instanceof DoodleInfo) {
                    addHorizontalButton.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    addHorizontalButton.setText(getResources().getString(R.string.vemultitrack_doodle_add));
                }
            }
        } else {
            if (type == 9) {
                if (_type == 999) {
                    addButtonView.setDrawables(R.drawable.ic_watermark_delete);
                    addButtonView.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (_type == 9) {
                    if (((MOInfo) obj).isMask()) {
                        addButtonView.setDrawables(R.drawable.ic_mosaic);
                        addButtonView.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        addButtonView.setDrawables(R.drawable.ic_blurry);
                        addButtonView.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }

            } else if (type == 12) {
                if (obj instanceof GraffitiInfo) {
                    addButtonView.setDrawables(R.drawable.ic_graffiti);
                    addButtonView.setText(getResources().getString(R.string.edit_menu_add_doodle));
                } else if (obj instanceof DoodleInfo) {
                    addButtonView.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    addButtonView.setText(getResources().getString(R.string.vemultitrack_doodle_add));
                }
            }
        }
    }

    /**
     * Second-level filter menu (mode 6): filter and adjust laid out as a pair.
     */
    private void layoutFilterMenuButtons() {
        int[] layout = computeButtonLayout(2);
        setButtonMargin(R.id.btn_new_filter, layout[1]);
        setButtonMargin(R.id.btn_new_adjust, layout[0]);
    }


    /**
     * Text template item menu (mode 65). Add, replace and text-to-speech are highlighted on pads;
     * split, level, binding, copy and delete act without a highlight.
     */
    private boolean handleTextTemplateClick(int id) {
        if (isPad) {
            resetTextTemplateButtons();
        }
        if (id == R.id.btn_subtitle_template_add) {
            editListener.onSubtitleTemplate();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_text_template_replace) {
            editListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_text_template_text_to_speech) {
            editListener.onTemplateTextToSpeech();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_text_template_split) {
            editListener.onSplit();
        } else if (id == R.id.btn_template_level) {
            editListener.onLevel();
        } else if (id == R.id.btn_text_template_binding) {
            editListener.onBinding();
        } else if (id == R.id.btn_text_template_copy) {
            editListener.onCopy();
        } else if (id == R.id.btn_text_template_delete) {
            editListener.onDelete();
        } else {
            return false;
        }

        return true;
    }


    /**
     * Enabled while start ≤ _time ≤ end, with both ends inclusive. For example, with start 1000
     * and end 3000, time 3000 enables the button and 3001 disables it. The values are compared in
     * whatever unit getStart, getEnd and the position callback share.
     */
    private void updateLevelEnabled(View _btnLevel, IPip _pip, int _time) {
        _btnLevel.setEnabled(_pip.getStart() <= _time && _pip.getEnd() >= _time);
    }

    /**
     * Second-level pip menu (mode 4): new pip and recorder laid out as a pair.
     */
    private void layoutPipMenuButtons() {
        int[] layout = computeButtonLayout(2);
        setButtonMargin(R.id.btn_new_pip, layout[1]);
        setButtonMargin(R.id.btn_pip_recorder, layout[0]);
    }


    /**
     * Derives the video menu's enabled states from the first editor media and its VideoOb tag. The
     * list must not be empty, because get(0) throws otherwise.
     */
    private void updateVideoButtonStates() {
        List<MediaObject> videos = editHost.getEditor().getAllMedia();

        if (videos.get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            $(R.id.btn_speed).setEnabled(false);
            $(R.id.btn_volume).setEnabled(false);
            $(R.id.btn_shake).setEnabled(false);
            $(R.id.btn_voice_change).setEnabled(false);
            $(R.id.btn_upside_down).setEnabled(false);
            $(R.id.btn_freeze).setEnabled(false);
            $(R.id.btn_noise).setEnabled(false);
            // A motion image also loses split. A still image leaves split in whatever state it had
            // before.
            if (videos.get(0).isMotionImage()) {
                $(R.id.btn_split).setEnabled(false);
            }
            $(R.id.btn_picture_duration).setEnabled(true);
            $(R.id.btn_equalizer).setEnabled(false);
            $(R.id.btn_audio_separate).setEnabled(false);
        } else {
            $(R.id.btn_split).setEnabled(true);
            // For video, speed, reverse and freeze are disabled whenever WebmUtils.isWebm returns true for the
            // media's MIME type.
            $(R.id.btn_speed).setEnabled(!WebmUtils.isWebm(videos.get(0).getMime()));
            $(R.id.btn_volume).setEnabled(true);
            $(R.id.btn_shake).setEnabled(true);
            $(R.id.btn_voice_change).setEnabled(true);
            $(R.id.btn_upside_down).setEnabled(!WebmUtils.isWebm(videos.get(0).getMime()));
            $(R.id.btn_freeze).setEnabled(!WebmUtils.isWebm(videos.get(0).getMime()));
            $(R.id.btn_noise).setEnabled(true);
            $(R.id.btn_picture_duration).setEnabled(false);
            $(R.id.btn_equalizer).setEnabled(true);
            // Audio separation is offered only for a video that has an audio track.
            $(R.id.btn_audio_separate).setEnabled(videos.get(0).isHasAudio());
        }
        // isExtPic == 1 enables the text button and disables replace, filter, adjust and beauty.
        // Without a tag, the text button is disabled and those four keep their previous state.
        VideoOb ob = (VideoOb) videos.get(0).getTag();
        $(R.id.btn_text).setEnabled(ob != null && ob.isExtPic == 1);
        if (ob != null) {
            $(R.id.btn_replace).setEnabled(ob.isExtPic != 1);
            $(R.id.btn_filter).setEnabled(ob.isExtPic != 1);
            $(R.id.btn_adjust).setEnabled(ob.isExtPic != 1);
            $(R.id.btn_beauty).setEnabled(ob.isExtPic != 1);
            String text;
            // Once audio is separated, the button offers restore and volume is disabled,
            // overriding the enable set above.
            if (ob.isAudioSeparate()) {
                text = getString(R.string.edit_menu_audio_restore);
                $(R.id.btn_volume).setEnabled(false);
            } else {
                text = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_audio_separate)).setText(text);
            } else {
                ((EditMenuView) $(R.id.btn_audio_separate)).setText(text);
            }
        }


        // Recomputed here as well as in updateTransitionVisibility, so the button follows the
        // scene count each time the video menu shows.
        $(R.id.btn_transition).setVisibility(editHost.getSceneList().size() < 2 || SdkEntry.getSdkService().getUIConfig().isBooks() ? View.GONE : View.VISIBLE);
    }

    /**
     * Text item menu (mode 54). Split, copy, style, color, flower, binding, align, delete,
     * animation and level act without a pad highlight.
     */
    private boolean handleTextClick(int id) {
        if (isPad) {
            resetTextButtons();
        }
        if (id == R.id.btn_text_split) {//文字-切割
            editListener.onSplit();
        } else if (id == R.id.btn_text_copy) {//文字-克隆
            editListener.onCopy();
        } else if (id == R.id.btn_new_text_add) {//文字-添加文字
            editListener.onAddText();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_text_batch_edit) {//文字-批量编辑
            editListener.onTextBatchEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_text_unified_setting) {//文字-统一设置
            View view = $(id);
            // The button's x position in its parent, truncated to int, goes to the listener.
            editListener.onTextUnifiedSetting((int) view.getX());
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_text_style) {//文字-样式
            editListener.onTextStyle();
        } else if (id == R.id.btn_text_to_speech) {//文字-文字转语音
            editListener.onTextToSpeech();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_text_color) {//文字-全局换色
            editListener.onTextColor();
        } else if (id == R.id.btn_text_flower) {//文字-花字
            editListener.onTextFlower();
        } else if (id == R.id.btn_text_binding) {//文字-绑定时间
            editListener.onBinding();
        } else if (id == R.id.btn_text_align) {//文字-对齐
            editListener.onTextAlign();
        } else if (id == R.id.btn_text_delete) {//文字-删除
            editListener.onDelete();
        } else if (id == R.id.btn_text_anim) {//文字-动画
            editListener.onTextAnim(true);
        } else if (id == R.id.btn_text_level) {//文字-层级
            editListener.onLevel();
        } else if (id == R.id.btn_text_track) {
            editListener.onTrack();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;

    }

    /**
     * The template button is made visible before the layout, because the count of seven includes
     * it alongside new text, recognition, sticker, graffiti, doodle and subtitle file.
     */
    private void layoutTextMenuButtons() {
        View templateButton = $(R.id.btn_subtitle_template);
        templateButton.setVisibility(View.VISIBLE);
        int[] layout = computeButtonLayout(7);
        setButtonMargin(R.id.btn_new_text, layout[1]);
        setButtonMargin(R.id.btn_subtitle_template, layout[0]);
        setButtonMargin(R.id.btn_identify_subtitles, layout[0]);
        setButtonMargin(R.id.btn_sticker, layout[0]);
        setButtonMargin(R.id.btn_graffiti, layout[0]);
        setButtonMargin(R.id.btn_doodle, layout[0]);
        setButtonMargin(R.id.btn_subtitle_file, layout[0]);
    }

    /**
     * Second-level watermark menu (mode 9): add, mosaic and watermark, laid out for three buttons.
     */
    private void layoutWatermarkMenuButtons() {
        int[] layout = computeButtonLayout(3);
        setButtonMargin(R.id.btn_add_watermark, layout[1]);
        setButtonMargin(R.id.btn_mosaic, layout[0]);
        setButtonMargin(R.id.btn_watermark, layout[0]);
    }

    /**
     * Runs first in dispatchMenuClick, so on a pad every click resets the volume menu first: the
     * label and icon are re-enabled and the row background is restored.
     */
    private boolean handleVolumeClick(int id) {
        if (isPad) {
            resetVolumeButtons();
        }
        if (id == R.id.rl_volume) {
            // Dims the label and icon and swaps the row background to mark the volume row as
            // active; resetVolumeButtons undoes this.
            if (isPad) {
                $(R.id.tv_volume).setEnabled(false);
                $(R.id.btn_volume_volume).setEnabled(false);
                $(id).setBackgroundResource(R.drawable.pad_menu_btn_bg);
            }
            editListener.onVolume();
        } else if (id == R.id.btn_volume_mute) {
            editListener.onVolumeMute();
            // Mute changes the mix factor through the listener; the icon and number are reread
            // right after.
            updateVolumeIcon();
        } else if (id == R.id.btn_volume_voice) {
            editListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 从四级菜单返回三级菜单
     */
    private void switchToLevelThree() {
        // On a pad, highlights are cleared and the outgoing layout is animated while it is still
        // visible, before updateMenuVisibility swaps the layouts.
        subMenuMode = 3;
        if (isPad) {
            resetBackgroundsForMode();
            cancelTab3.setVisibility(View.VISIBLE);
            cancelTab4.setVisibility(View.GONE);
            animateMenuOut();
        } else {
            cancelImage3.setVisibility(View.VISIBLE);
            cancelImage4.setVisibility(View.GONE);
        }
        // Tool menus opened from a video or pip item return to their parent: the video menu (1)
        // when savedMenuMode is set, otherwise the pip item menu (60). Any other mode is kept as
        // it is.
        if (menuMode == 51
                || menuMode == 52
                || menuMode == 53
                || menuMode == 62
                || menuMode == 66
                || menuMode == 68
                || menuMode == 67
                || menuMode == 70) {
            if (savedMenuMode > 0) {
                menuMode = 1;
            } else {
                menuMode = 60;
            }
        }
        updateMenuVisibility();
    }

    /**
     * Watermark menus (modes 9 and 64). Replace, water, position and delete act without a
     * highlight; add, mosaic and watermark are highlighted on pads.
     */
    private boolean handleWatermarkClick(int id) {
        if (isPad) {
            resetWatermarkButtons();
        }
        if (id == R.id.btn_watermark_replace) {
            editListener.onWatermarkReplace();
        } else if (id == R.id.btn_water) {
            editListener.onWater();
        } else if (id == R.id.btn_watermark_position) {
            editListener.onWatermarkPosition();
        } else if (id == R.id.btn_add_watermark) {
            editListener.onAddWatermark();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_watermark_delete) {
            editListener.onDelete();
        } else if (id == R.id.btn_mosaic) {
            editListener.onMosaic();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_watermark) {
            editListener.onWatermark();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears the highlights of the filter item menu (61): the filter and adjust tools and both add
     * buttons.
     */
    private void resetFilterButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_filter3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_adjust3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_filter_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_adjust_add)).setBackground(false);
    }

    /**
     * Binds fields from the inflated layout, choosing phone or pad field types by isPad. It must
     * run after inflation and before setupPhoneMenus, setupPadMenus and showMenu, which use these
     * fields.
     */
    private void initView() {
        if (isPad) {
            cancelTab2 = $(R.id.rb_cancel_2);
            cancelTab2.setTextSize(12f);
            cancelTab3 = $(R.id.rb_cancel_3);
            cancelTab3.setTextSize(12f);
            cancelTab4 = $(R.id.rb_cancel_4);
            cancelTab4.setTextSize(12f);
            cancelTab2.setOnClickListener(this);
            cancelTab3.setOnClickListener(this);
            cancelTab4.setOnClickListener(this);
        } else {
            cancelImage2 = $(R.id.rb_cancel_2);
            cancelImage3 = $(R.id.rb_cancel_3);
            cancelImage4 = $(R.id.rb_cancel_4);
            cancelImage2.setOnClickListener(this);
            cancelImage3.setOnClickListener(this);
            cancelImage4.setOnClickListener(this);
        }
        editMenu = $(R.id.ll_menu_edit);
        audioMenu = $(R.id.ll_menu_audio);
        textMenu = $(R.id.ll_menu_text);
        pipMenu = $(R.id.ll_menu_pip);
        effectMenu = $(R.id.ll_menu_effect);
        filterMenu = $(R.id.ll_menu_filter);
        beautyMenu = $(R.id.ll_menu_beauty);
        backgroundMenu = $(R.id.ll_menu_background);
        proportionMenu = $(R.id.ll_menu_proportion);
        watermarkMenu = $(R.id.ll_menu_watermark);
        speedMenu3 = $(R.id.ll_menu3_speed);
        animMenu3 = $(R.id.ll_menu3_anim);
        segmentMenu3 = $(R.id.ll_menu3_segment);
        editMenu3 = $(R.id.ll_menu3_edit);
        textMenu3 = $(R.id.ll_menu3_text);
        stickerMenu3 = $(R.id.ll_menu3_sticker);
        audioMenu3 = $(R.id.ll_menu3_audio);
        deleteCopyMenu3 = $(R.id.ll_menu3_del_copy);
        pipMenu3 = $(R.id.ll_menu3_pip);
        filterMenu3 = $(R.id.ll_menu3_filter);
        volumeMenu3 = $(R.id.ll_menu3_volume);
        watermarkMenu3 = $(R.id.ll_menu3_watermark);
        effectMenu3 = $(R.id.ll_menu3_effect);
        textTemplateMenu3 = $(R.id.ll_menu3_text_template);
        particleMenu3 = $(R.id.ll_menu3_particle);
        morphMenu3 = $(R.id.ll_menu3_morph);
        if (isPad) {
            volumeMuteHorizontal = $(R.id.btn_volume_mute);
            textBindingHorizontal = $(R.id.btn_text_binding);
            templateBindingHorizontal = $(R.id.btn_text_template_binding);
            pipBindingHorizontal = $(R.id.btn_pip_binding);
            morphStatueHorizontal = $(R.id.btn_morph_statue);
            morphAddHorizontal = $(R.id.btn_morph_add);
            subtleLeftHorizontal = $(R.id.btn_subtle_left);
            subtleRightHorizontal = $(R.id.btn_subtle_right);
        } else {
            volumeMuteView = $(R.id.btn_volume_mute);
            textBindingView = $(R.id.btn_text_binding);
            templateBindingView = $(R.id.btn_text_template_binding);
            pipBindingView = $(R.id.btn_pip_binding);
            morphStatueView = $(R.id.btn_morph_statue);
            morphAddView = $(R.id.btn_morph_add);
            subtleLeftView = $(R.id.btn_subtle_left);
            subtleRightView = $(R.id.btn_subtle_right);
        }
        volumeLabel = $(R.id.tv_volume);
        if (isPad) {
            addHorizontalButton = $(R.id.btn_add3);
        } else {
            addButtonView = $(R.id.btn_add3);
        }
    }


    /**
     * Masks the screen-size bits of the configuration. Large and extra-large screens count as
     * pads, because their constants compare at or above SCREENLAYOUT_SIZE_LARGE, while small,
     * normal and undefined do not.
     */
    public static boolean isPad(Context context) {
        int mask = Configuration.SCREENLAYOUT_SIZE_MASK;
        int result = context.getResources().getConfiguration().screenLayout & mask;
        return result >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Sets only the left margin and zeroes the other three. The view's params must be
     * LinearLayout.LayoutParams or the cast throws. Setting them back with setLayoutParams
     * requests a new layout pass.
     */
    private void setButtonMargin(int id, int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) $(id).getLayoutParams();
        layoutParams.setMargins(margin, 0, 0, 0);
        $(id).setLayoutParams(layoutParams);
    }


    /**
     * Clears the highlights of the three animation buttons (mode 52).
     */
    private void resetAnimButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_anim_in)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_anim_out)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_anim_group)).setBackground(false);
    }

    /**
     * Last step of dispatchMenuClick, so it returns nothing; an id that matches none of its
     * buttons is simply ignored. It covers the filter item menu (61).
     */
    private void handleFilterAdjustClick(int id) {
        if (isPad) {
            resetFilterButtons();
        }
        if (id == R.id.btn_new_filter_add) {
            editListener.onFilterAdd();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_new_adjust_add) {
            editListener.onAdjustAdd();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_filter3) {//滤镜
            editListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_adjust3) {//画面调节
            editListener.onAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_filter3_level) {//层级
            // Level calls onLevel without a highlight.
            editListener.onLevel();
            if (isPad) {
            }
        } else if (id == R.id.btn_filter3_delete) {//删除
            editListener.onDelete();
        } else if (id == R.id.btn_filter3_copy) {//复制
            editListener.onCopy();
        } else if (id == R.id.btn_filter3_split) {//切割
            editListener.onSplit();
        }
    }

    /**
     * 两个float相等
     */
    private boolean isSameRatio(float rat1, float rat2) {
        // Compares through TimeUtils.floatEquals instead of ==; selectProportion uses it for every
        // preset ratio.
        return TimeUtils.floatEquals(rat1, rat2);
    }

    /**
     * Animation menu (mode 52). Each of the three buttons calls its own listener method and, on
     * pads, is highlighted alone.
     */
    private boolean handleAnimClick(int id) {
        if (isPad) {
            resetAnimButtons();
        }
        if (id == R.id.btn_anim_in) {
            editListener.onAnimIn();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_anim_out) {
            editListener.onAnimOut();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_anim_group) {
            editListener.onAnimGroup();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Writes to the phone view if it is set, otherwise to the pad view. Before setupPhoneMenus or
     * setupPadMenus have run, neither is set and nothing happens.
     */
    private void setMattingLabel(int resId) {
        if (mattingView != null) {
            mattingView.setText(getString(resId));
        } else if (mattingHorizontal != null) {
            mattingHorizontal.setText(getString(resId));
        }
    }

    /**
     * Covers both the second-level audio menu (music, sound effects, beat points, extract music
     * and others) and the audio item menu (56). btn_voice_volume calls onVolume without a
     * highlight, unlike btn_audio_volume.
     */
    private boolean handleAudioClick(int id) {
        if (isPad) {
            resetAudioButtons();
        }
        if (id == R.id.btn_voice_volume) {//音量
            editListener.onVolume();
        } else if (id == R.id.btn_audio_volume) {//音量
            editListener.onVolume();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_split) {//切割
            editListener.onSplit();
        } else if (id == R.id.btn_audio_dilute) {//渐变
            editListener.onAudioFade();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_planted_point) {//卡点
            editListener.onBeatPoint();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_delete) {//删除
            editListener.onDelete();
        } else if (id == R.id.btn_audio_copy) {//复制
            editListener.onCopy();
        } else if (id == R.id.btn_audio_equalizer) {//均衡
            // Here the highlight is set before the listener call; elsewhere it follows the call.
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
            editListener.onEqualizer();
        } else if (id == R.id.btn_audio_change) {//变声
            editListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_noise) {//降噪
            editListener.onNoise();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_speed) {//变速
            editListener.onSpeed();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_audio) {
            editListener.onAudio();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_sound_changer) {
            editListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_extract_music) {//提取音乐
            editListener.onExtractMusic();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_kadian) {
            editListener.onBeatPoint();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_music_many) {
            editListener.onMusic();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_sound_effects) {
            editListener.onSoundEffects();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * 计算按钮位置；返回 {间距, 第一个按钮的左边距}
     */
    private int[] computeButtonLayout(int count) {
        int paddingLeft;
        int margin;
        int start;
        // This branch uses the screen-size test, not the isPad field. On this branch the spacing
        // field is overwritten with 8 dp on every call, replacing the 4 dp set in onCreateView.
        if (isPad(context)) {
            spacing = CoreUtils.dip2px(getContext(), 8f);
            paddingLeft = CoreUtils.dip2px(getContext(), 30f);
            int maxWidth = (screenWidth - paddingLeft);
            // A single button is centred in the area right of paddingLeft.
            if (count == 1) {
                margin = (maxWidth - itemWidth) / 2;
                start = paddingLeft + margin;
            } else if (count == 2) {
                // Two buttons keep a 150 dp gap at each end. For example, with screenWidth 2000,
                // paddingLeft 60, itemWidth 104 and end 300: margin = 1940 − 208 − 600 = 1132 and
                // start = 360, so the second button ends at 360 + 104 + 1132 + 104 = 1700, which
                // is 300 from the right edge.
                int end = CoreUtils.dip2px(getContext(), 150f);
                margin = maxWidth - itemWidth * count - count * end;
                start = paddingLeft + end;
            } else if (count == 3) {
                // Three buttons keep 120 dp at each end, and the remaining width is split over the
                // two inner gaps.
                int end = CoreUtils.dip2px(getContext(), 120f);
                margin = (maxWidth - itemWidth * count - (end * 2)) / (count - 1);
                start = paddingLeft + end;
            } else {
                // Four or more buttons: equal gaps of (maxWidth − count × itemWidth) / (count +
                // 1), never below spacing. computeSpacing then derives the gap between buttons
                // from that first offset. Negative results from narrow screens are replaced by
                // spacing through Math.max.
                int tempSpacing = (maxWidth - itemWidth * count) / (count + 1);
                tempSpacing = Math.max(spacing, tempSpacing);
                start = paddingLeft + tempSpacing;
                margin = computeSpacing(count, itemWidth, start, tempSpacing);
            }
        } else {
            paddingLeft = CoreUtils.dip2px(getContext(), 30f);
            int maxWidth = (screenWidth - paddingLeft);
            if (count > 1) {
                if (count <= 2) {
                    // For example, with screenWidth 1080, paddingLeft 90, itemWidth 156 and end
                    // 270: margin = (990 − 312 − 540) / 1 = 138 and start = 360.
                    int end = CoreUtils.dip2px(getContext(), 90f);
                    margin = (maxWidth - itemWidth * count - end * 2) / (count - 1);
                    start = paddingLeft + end;
                } else if (count <= 3) {
                    // Same numbers with end 210 and three buttons: margin = (990 − 468 − 420) / 2
                    // = 51 and start = 300.
                    int end = CoreUtils.dip2px(getContext(), 70f);
                    margin = (maxWidth - itemWidth * count - end * 2) / (count - 1);
                    start = paddingLeft + end;
                } else {
                    // For example, with maxWidth 990, itemWidth 156 and count 4: (990 − 624) / 5 =
                    // 73, which is kept when spacing is smaller.
                    int tempSpacing = (maxWidth - itemWidth * count) / (count + 1);
                    tempSpacing = Math.max(spacing, tempSpacing);
                    start = paddingLeft + tempSpacing;
                    margin = computeSpacing(count, itemWidth, start, tempSpacing);
                }

            } else {
                // count 1, and also 0 or less, centres one button: with maxWidth 990 and itemWidth
                // 156, margin = 417 and start = 507.
                margin = (maxWidth - itemWidth) / 2;
                start = paddingLeft + margin;
            }
        }
        // Index 0 is the gap used between buttons and index 1 the first button's left margin;
        // every layout method reads them in that order.
        return new int[]{margin, start};
    }


    /**
     * 列表中item间距计算
     *
     * @param totalNum     ITEM总数
     * @param itemWidth    ITEM宽度
     * @param surplusWidth 第一个ITEM的左边距
     * @param spacing      间距
     */
    private int computeSpacing(int totalNum, int itemWidth, int surplusWidth, int spacing) {
        // Delegates the arithmetic to TimeUtils.computeItemSpacing with the count, width, first
        // offset and minimum gap.
        return TimeUtils.computeItemSpacing(totalNum, itemWidth, surplusWidth, spacing);
    }

    /**
     * Particle item menu (69). Delete is highlighted on pads but level is not, and neither clears
     * the other first.
     */
    private boolean handleParticleClick(int id) {
        if (id == R.id.btn_particle_delete3) {
            editListener.onDelete();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
            return true;
        } else if (id == R.id.btn_particle_level) {
            editListener.onLevel();
            return true;
        }
        return false;
    }

    /**
     * Canvas menu. On pads the three highlights are cleared first and the tapped button is
     * highlighted.
     */
    private boolean handleCanvasClick(int id) {
        if (isPad) {
            resetCanvasButtons();
        }
        if (id == R.id.btn_canvas_color) {
            editListener.onCanvasColor();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_canvas_style) {
            editListener.onCanvasStyle();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_canvas_blurry) {
            editListener.onCanvasBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Plays the slide-out on the third-level layout that is currently visible, so callers must run
     * it before updateMenuVisibility changes visibility. Since at most one layout is visible, at
     * most one animates; the rl_cancel strip slides with it for every layout except the edit tool
     * layout.
     */
    private void animateMenuOut() {
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left);
        if (speedMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            speedMenu3.startAnimation(slideOut);
        }
        if (beautyMenu.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            beautyMenu.startAnimation(slideOut);
        } else if (animMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            animMenu3.startAnimation(slideOut);
        } else if (segmentMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            segmentMenu3.startAnimation(slideOut);
        } else if (editMenu3.getVisibility() == View.VISIBLE) {
            editMenu3.startAnimation(slideOut);
        } else if (textMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            textMenu3.startAnimation(slideOut);
        } else if (stickerMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            stickerMenu3.startAnimation(slideOut);
        } else if (audioMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            audioMenu3.startAnimation(slideOut);
        } else if (deleteCopyMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            deleteCopyMenu3.startAnimation(slideOut);
        } else if (pipMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            pipMenu3.startAnimation(slideOut);
        } else if (filterMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            filterMenu3.startAnimation(slideOut);
        } else if (volumeMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            volumeMenu3.startAnimation(slideOut);
        } else if (watermarkMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            watermarkMenu3.startAnimation(slideOut);
        } else if (effectMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            effectMenu3.startAnimation(slideOut);
        } else if (textTemplateMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            textTemplateMenu3.startAnimation(slideOut);
        } else if (particleMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            particleMenu3.startAnimation(slideOut);
        } else if (morphMenu3.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(slideOut);
            morphMenu3.startAnimation(slideOut);
        }
    }

    /**
     * Beauty menu (68): btn_new_senses sends onBeauty(false) and btn_new_beauty sends
     * onBeauty(true).
     */
    private boolean handleBeautyClick(int id) {
        if (isPad) {
            resetBeautyButtons();
        }
        if (id == R.id.btn_new_senses) {
            editListener.onBeauty(false);
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_new_beauty) {
            editListener.onBeauty(true);
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Shows btn_split3 exactly when showSplit is true.
     */
    private void setSplitVisible(boolean showTrack, boolean showSplit) {
        if (showSplit) {
            $(R.id.btn_split3).setVisibility(View.VISIBLE);
        } else {
            $(R.id.btn_split3).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the left margins of every phone row once, after initView. A row keeps its margins until
     * a method such as updateMorphState or setSingleMenuMode lays it out again. The track row uses
     * the current menuMode, and the effect row starts in its full mode (6).
     */
    private void setupPhoneMenus() {
        mattingView = $(R.id.btn_matting);
        layoutVideoButtons();
        layoutMusicButtons();
        layoutTextMenuButtons();
        layoutPipMenuButtons();
        layoutWatermarkMenuButtons();
        layoutEffectButtons();
        layoutFilterMenuButtons();
        layoutBeautyButtons();
        layoutCanvasButtons();
        layoutSpeedButtons();
        layoutAnimButtons();
        layoutMattingButtons();
        layoutEditButtons();
        layoutTextButtons(true);
        layoutStickerButtons();
        layoutAudioButtons(false);
        layoutTrackButtons(true, menuMode == 58, menuMode == 59, menuMode == 58);
        layoutPipButtons();
        layoutFilterButtons();
        layoutParticleButtons();
        layoutVolumeButtons();
        layoutMorphButtons(2);
        layoutWatermarkButtons();
        setEffectMenuMode(6);
        layoutTextTemplateButtons();
    }

    /**
     * Clears the highlights of the track menu's edit, add and track buttons.
     */
    private void resetTrackButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_edit3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_add3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_track)).setBackground(false);
    }

    /**
     * Buttons of the shared watermark/doodle track menu (58, 59). Only track and edit are
     * highlighted on pads.
     */
    private boolean handleTrackClick(int id) {
        if (isPad) {
            resetTrackButtons();
        }
        if (id == R.id.btn_copy3) {    //克隆
            editListener.onCopy();
        } else if (id == R.id.btn_split3) {
            editListener.onSplit();
        } else if (id == R.id.btn_delete3) {    //删除
            editListener.onDelete();
        } else if (id == R.id.btn_level3) {
            editListener.onLevel();
        } else if (id == R.id.btn_add3) {   //增加
            editListener.onAdd();
        } else if (id == R.id.btn_track) {
            editListener.onTrack();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_edit3) {  //编辑
            editListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Pads set no margins here. This only binds the matting view and sets the starting visibility:
     * template shown, split only for mode 58, text binding unchanged and beat points hidden.
     */
    private void setupPadMenus() {
        mattingHorizontal = $(R.id.btn_matting);
        showSubtitleTemplate();
        setSplitVisible(true, menuMode == 58);
        setTextBindingVisible(true);
        setPlantedPointVisible(false);
    }


    /**
     * Runs in onCreateView before initView, so the transition button is already hidden in books
     * mode when the first layout runs.
     */
    private void hideTransitionForBooks() {
        if (SdkEntry.getSdkService().getUIConfig().isBooks()) {//不显示过渡
            setViewVisibility(R.id.btn_transition, false);
        }
    }

    private void showSubtitleTemplate() {
        $(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);
    }

    /**
     * Graffiti, doodle and subtitle file from the text menu. On pads the text highlights are
     * cleared first and the tapped button is highlighted.
     */
    private boolean handleDoodleClick(int id) {
        if (isPad) {
            resetTextButtons();
        }

        if (id == R.id.btn_graffiti) {
            editListener.onGraffiti();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_doodle) {
            editListener.onDoodle();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_subtitle_file) {
            editListener.onSubtitleFile();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 右侧页面划入动画
     */
    private void animateSubMenuIn() {
        // Runs on every pad showMenu, even when the mode is unchanged, and slides in the whole
        // rl_menu container.
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_from_right);
        View menuView = rootView.findViewById(R.id.rl_menu);
        menuView.startAnimation(slideOut);
    }

    /**
     * Scrolls the level-two strip by the full screen width in pixels. onMenuSelected uses it for
     * menu 10 on phones.
     */
    private void scrollLevelTwoToEnd() {
        $(R.id.hsv_level_two).scrollTo(CoreUtils.getMetrics().widthPixels, 0);
    }

    private void updateMattingLabel() {
        // The "un" label shows only for video media where MediaSourceResolver.resolve(...).getSegment() returns 1.
        // Images, a missing collage with value 5, and any other getStep() value are handled separately
        // below.
        int step = editHost.getParamHandler().getStep();
        if (step == 1) {
            MediaObject mediaOb = editHost.getEditor().getAllMedia().get(0);
            if (mediaOb.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                if (MediaSourceResolver.resolve(mediaOb).getSegment() == 1) {
                    setMattingLabel(R.string.vemultitrack_edit_menu_segment_person_un);
                } else {
                    setMattingLabel(R.string.edit_menu_intelligent_matting);
                }
            } else {
                setMattingLabel(R.string.edit_menu_intelligent_matting);
            }
        } else if (step == 5) {
            if (collageInfo != null) {
                if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    if (MediaSourceResolver.resolve(collageInfo.getMediaObject()).getSegment() == 1) {
                        setMattingLabel(R.string.vemultitrack_edit_menu_segment_person_un);
                    } else {
                        setMattingLabel(R.string.edit_menu_intelligent_matting);
                    }
                } else {
                    setMattingLabel(R.string.edit_menu_intelligent_matting);
                }
            }
        } else {
            setMattingLabel(R.string.edit_menu_intelligent_matting);
        }
    }


    /**
     * Scrolls the level-two strip back to its start. onMenuSelected uses it for menu 3 on phones.
     */
    private void scrollLevelTwoToStart() {
        $(R.id.hsv_level_two).scrollTo(0, 0);
    }

    /**
     * Second in dispatchMenuClick, so on a pad every click that is not a volume button clears the
     * video highlights and calls onPadMenuClick, whether or not the id is a video button. Clearing
     * the highlights also reruns updateVideoButtonStates.
     */
    private boolean handleVideoClick(int id) {
        if (isPad) {
            resetEditMenuBackgrounds();
            editListener.onPadMenuClick();
        }
        if (id == R.id.btn_split) {//分割
            editListener.onSplit();
        } else if (id == R.id.btn_transition) {//过渡
            editListener.onTransition();
        } else if (id == R.id.btn_shake) {//防抖
            editListener.onShake();
        } else if (id == R.id.btn_speed) {//速度
            menuMode = 51;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_volume) {//音量
            menuMode = 62;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
            updateVolumeIcon();
        } else if (id == R.id.btn_anim) {//动画
            menuMode = 52;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_morph) {
            menuMode = 70;
            this.subMenuMode++;
            updateMorphButtonState();
            showMenu(menuMode, subMenuMode);
            if (!isPad) {
                morphStatueView.setSelected(false);
            }
            // Same entry sequence as the pip morph button: refresh labels, show menu 70, deselect
            // the phone statue button, then send onMorph(2).
            editListener.onMorph(2);
        } else if (id == R.id.btn_delete) {//删除
            editListener.onDelete();
        } else if (id == R.id.btn_panorama) {//全景
            editListener.onPanorama();
        } else if (id == R.id.btn_keying) {//抠像
            menuMode = 67;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_picture_duration) {//图片时长
            editListener.onPictureDuration();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_edit) {//编辑
            // forPip false keeps the add-text tool disabled for main-track media, whatever its
            // type.
            updateEditButtons(editHost.getEditor().getAllMedia().get(0), false);
            menuMode = 53;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_switch_pip) {//画中画转轨
            editListener.onSwitchToPip();
        } else if (id == R.id.btn_blurry) {//模糊
            editListener.onBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_replace) {//替换视频
            editListener.onReplace();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_audio_separate) {//音频分离
            editListener.onAudioSeparate();
        } else if (id == R.id.btn_filter) {//滤镜
            editListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_adjust) {//画面调节
            editListener.onAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_equalizer) {//均衡器
            editListener.onEqualizer();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_background) {
            // Background uses mode 66, which shows the same canvas layout as mode 7 but returns to
            // the video menu on cancel.
            menuMode = 66;
            subMenuMode++;
            showMenu(menuMode, subMenuMode);
        } else if (id == R.id.btn_mask) {//蒙版
            editListener.onMask();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_alpha) {//透明度
            editListener.onAlpha();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_noise) {//降噪
            editListener.onNoise();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_beauty) {
            // Pads apply beauty at once; phones open the beauty submenu (68).
            if (isPad) {
                editListener.onBeauty(true);
                if (isPad) {
                    ((HorizontalEditMenuView) $(id)).setBackground(true);
                }
            } else {
                menuMode = 68;
                subMenuMode++;
                showMenu(menuMode, subMenuMode);
            }

        } else if (id == R.id.btn_voice_change) {
            editListener.onVoiceChange();
            if (isPad) {
                ((HorizontalEditMenuView) $(id)).setBackground(true);
            }
        } else if (id == R.id.btn_copy) {//克隆
            editListener.onCopy();
        } else if (id == R.id.btn_text) {//文字
            editListener.onVideoText();
        } else if (id == R.id.btn_upside_down) {//倒放
            editListener.onUpsideDown();
        } else if (id == R.id.btn_freeze) {//定格
            editListener.onFreeze();
        } else {
            return false;

        }
        return true;
    }

    /**
     * 设置菜单级别
     */
    public void setSubMenuMode(int _subMenuMode) {
        // Changes only the field; nothing is redrawn until showMenu or refreshMenu runs.
        subMenuMode = _subMenuMode;
    }

    /**
     * 音频三级菜单布局
     */
    public void layoutAudioButtons(boolean hasPlantedPoint) {
        // Count is 10 with the beat-point button and 9 without. The button still gets a margin
        // while hidden, which a GONE view does not use.
        int count;
        if (hasPlantedPoint) {//卡点
            count = 10;
            $(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
        } else {
            $(R.id.btn_audio_planted_point).setVisibility(View.GONE);
            count = 9;
        }
        int[] layout = computeButtonLayout(count);
        setButtonMargin(R.id.btn_audio_volume, layout[1]);
        setButtonMargin(R.id.btn_audio_dilute, layout[0]);
        setButtonMargin(R.id.btn_audio_split, layout[0]);
        setButtonMargin(R.id.btn_audio_planted_point, layout[0]);//卡点
        setButtonMargin(R.id.btn_audio_delete, layout[0]);
        setButtonMargin(R.id.btn_audio_equalizer, layout[0]);
        setButtonMargin(R.id.btn_audio_noise, layout[0]);
        setButtonMargin(R.id.btn_audio_change, layout[0]);
        setButtonMargin(R.id.btn_audio_speed, layout[0]);
        setButtonMargin(R.id.btn_audio_copy, layout[0]);
    }

    /**
     * Sets or clears the pad highlight of the effects button from outside the fragment.
     */
    public void setEffectsBackground(boolean visible) {
        ((HorizontalEditMenuView) $(R.id.btn_effects)).setBackground(visible);
    }

    /**
     * 设置菜单状态
     */
    public void setMenuMode(int _menuMode) {
        // Changes only the field, like setSubMenuMode; call showMenu or refreshMenu to apply it.
        menuMode = _menuMode;
    }

    /**
     * 设置菜单点击事件的回调接口
     */
    public void setEditActionListener(EditorActionListener _editListener) {
        this.editListener = _editListener;
    }


    /**
     * Clears the highlights of the second-level filter menu's two buttons; handleFilterClick also
     * runs it on pads before highlighting.
     */
    public void resetNewFilterButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_new_filter)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_adjust)).setBackground(false);
    }

    /**
     * true shows the unbind label and false the bind label, on whichever view initView bound for
     * the device.
     */
    public void setPipBindingLabel(boolean isBind) {
        if (isPad) {
            if (isBind) {
                pipBindingHorizontal.setText(getString(R.string.edit_menu_binding_un));
            } else {
                pipBindingHorizontal.setText(getString(R.string.edit_menu_binding));
            }
        } else {
            if (isBind) {
                pipBindingView.setText(getString(R.string.edit_menu_binding_un));
            } else {
                pipBindingView.setText(getString(R.string.edit_menu_binding));
            }
        }
    }

    /**
     * Opening the video menu (id 1) from another menu makes it a third level over that menu. The
     * previous menu is first brought to its second-level mode and remembered in savedMenuMode,
     * unless one is already saved. Any other id, or id 1 from modes 0 and 1, opens at level 2.
     */
    public void onMenuSelected(int id) {
        if (id == 1 && menuMode != 0 && menuMode != 1) {
            if (subMenuMode == 4) {
                menuMode = 4;
            } else if (subMenuMode == 3) {
                onCancelThree();
            }
            if (savedMenuMode == 0) {
                savedMenuMode = menuMode;
            }
            // Example: from the pip item menu (60, level 3), id 1 calls onCancelThree, which maps
            // 60 to 4 and the level to 2; savedMenuMode becomes 4 and the video menu opens at
            // level 3.
            showMenu(id, 3);
        } else {
            showMenu(id, 2);
        }
        // Posted to the root view with a 100 ms delay, so the scroll runs after this call has
        // returned and its visibility changes have been queued.
        if (!isPad) {
            if (id == 10) {
                rootView.postDelayed(() -> scrollLevelTwoToEnd(), 100);
            } else if (id == 3) {
                rootView.postDelayed(() -> scrollLevelTwoToStart(), 100);
            }
        }
    }

    /**
     * 设置菜单项的显示与隐藏
     */
    public void showMenu(int menu, int level) {
        // Mode and level are stored before the null check, so a call made before onCreateView only
        // records them; onCreateView's own showMenu applies them later.
        menuMode = menu;
        if (isPad) {
            animateSubMenuIn();
        }
        subMenuMode = level;
        if (editMenu == null) {
            Log.e(fragmentId, "mLlMenuEdit=====null: ");
            return;
        }
        updateMenuVisibility();
        if (isPad) {
            // Exactly one cancel control is made visible: 3 and 4 show their own control, and any
            // other level shows the level-two control.
            if (level == 3) {
                cancelTab2.setVisibility(View.GONE);
                cancelTab3.setVisibility(View.VISIBLE);
                cancelTab4.setVisibility(View.GONE);
            } else if (level == 4) {
                cancelTab2.setVisibility(View.GONE);
                cancelTab3.setVisibility(View.GONE);
                cancelTab4.setVisibility(View.VISIBLE);
            } else {
                cancelTab2.setVisibility(View.VISIBLE);
                cancelTab3.setVisibility(View.GONE);
                cancelTab4.setVisibility(View.GONE);
            }
        } else {
            if (level == 3) {
                cancelImage2.setVisibility(View.GONE);
                cancelImage3.setVisibility(View.VISIBLE);
                cancelImage4.setVisibility(View.GONE);
            } else if (level == 4) {
                cancelImage2.setVisibility(View.GONE);
                cancelImage3.setVisibility(View.GONE);
                cancelImage4.setVisibility(View.VISIBLE);
            } else {
                cancelImage2.setVisibility(View.VISIBLE);
                cancelImage3.setVisibility(View.GONE);
                cancelImage4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据媒体信息更新编辑菜单按钮的启用状态
     */
    public void updateEditButtons(MediaObject mediaObject, boolean forPip) {

        // Rotate is enabled only when the media reports isShowByRectF.
        $(R.id.btn_edit_rotate).setEnabled(mediaObject.isShowByRectF());

        // Add-text is enabled only for pip images; main-track media always get it disabled.
        if (forPip) {
            $(R.id.btn_edit_add_text).setEnabled(mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
        } else {
            $(R.id.btn_edit_add_text).setEnabled(false);
        }
    }

    /**
     * 按类型切换到对应的菜单
     */
    public void onLegacyMenuSelected(int id) {
        // Maps an item type to a menu id for onMenuSelected: 6 → 5, 12 → 10, 16 → 12, 9 → 9, 3,
        // 30, 3001 and 3002 → 3, 31 → 11, 5 → 4, 4 → 2 and 7 → 6. Any other id does nothing.
        if (id == 6) {
            onMenuSelected(5);
        } else if (id == 12) {
            onMenuSelected(10);
        } else if (id == 16) {
            onMenuSelected(12);
        } else if (id == 9) {
            onMenuSelected(9);
        } else if (id == 3 || id == 30 || id == 3001 || id == 3002) {
            onMenuSelected(3);
        } else if (id == 31) {
            onMenuSelected(11);
        } else if (id == 5) {
            onMenuSelected(4);
        } else if (id == 4) {
            onMenuSelected(2);
        } else if (id == 7) {
            onMenuSelected(6);
        }

    }

    /**
     * Opens the level-three menu for a selected item. Modes 6, 12, 16 and 9 are checked first;
     * after them, item types 30 or 3002, 3001 and 31 win over the mode. For example, mode 3 with
     * type 3001 opens the template menu (65), and mode 4 with type 34 opens the audio item menu
     * with the noise button shown.
     */
    public void onMenuOpen(int mode, int type) {
        if (mode == 6) {
            if (type == 16) {
                showMenu(69, 3);
            } else {
                showMenu(57, 3);
            }
        } else if (mode == 12) {
            showMenu(59, 3);
            // The add button is relabelled after the menu is shown, from the current item.
            updateAddButtonIcon(mode, type);
        } else if (mode == 16) {
            showMenu(69, 3);
        } else if (mode == 9) {
            showMenu(58, 3);
            updateAddButtonIcon(mode, type);
        } else if (type == 30 || type == 3002) {
            showMenu(54, 3);
        } else if (type == 3001) {
            showMenu(65, 3);
        } else if (type == 31) {
            showMenu(55, 3);
        } else if (mode == 5) {
            showMenu(60, 3);
        } else if (mode == 4) {
            showMenu(56, 3);
            setAudioNoiseVisible(type == 34);
        } else if (mode == 7) {
            showMenu(61, 3);
            setFilterToggle(type == 7);
        }
    }

    /**
     * true shows the unbind label and false the bind label on the text item menu's binding button.
     */
    public void setTextBindingLabel(boolean isBind) {
        if (isPad) {
            if (isBind) {
                textBindingHorizontal.setText(getString(R.string.edit_menu_binding_un));
            } else {
                textBindingHorizontal.setText(getString(R.string.edit_menu_binding));
            }
        } else {
            if (isBind) {
                textBindingView.setText(getString(R.string.edit_menu_binding_un));
            } else {
                textBindingView.setText(getString(R.string.edit_menu_binding));
            }
        }
    }

    /**
     * Highlights or clears the new-pip button and always clears the recorder button;
     * resetBackgroundsForMode uses it with false for mode 4.
     */
    public void setNewPipBackground(boolean visible) {
        ((HorizontalEditMenuView) $(R.id.btn_new_pip)).setBackground(visible);
        ((HorizontalEditMenuView) $(R.id.btn_pip_recorder)).setBackground(false);
    }

    /**
     * Same label rule as setTextBindingLabel, for the template item menu's binding button.
     */
    public void setTemplateBindingLabel(boolean isBind) {
        if (isPad) {
            if (isBind) {
                templateBindingHorizontal.setText(getString(R.string.edit_menu_binding_un));
            } else {
                templateBindingHorizontal.setText(getString(R.string.edit_menu_binding));
            }
        } else {
            if (isBind) {
                templateBindingView.setText(getString(R.string.edit_menu_binding_un));
            } else {
                templateBindingView.setText(getString(R.string.edit_menu_binding));
            }
        }
    }

    /**
     * 更新过渡按钮的显示状态
     */
    public void updateTransitionVisibility() {
        // Same rule as in updateVideoButtonStates: fewer than two scenes, or books mode, hides
        // transitions.
        $(R.id.btn_transition).setVisibility(editHost.getSceneList().size() < 2 || SdkEntry.getSdkService().getUIConfig().isBooks() ? View.GONE : View.VISIBLE);
    }

    /**
     * Besides clearing pip highlights, this resets enabled states from the stored collageInfo:
     * images disable noise; video disables picture duration and enables noise; with no collage,
     * picture duration is disabled.
     */
    public void resetPipBackgrounds() {
        if (collageInfo != null) {
            if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_picture_duration)).setBackground(false);
                $(R.id.btn_pip_noise).setEnabled(false);
            } else {
                $(R.id.btn_pip_picture_duration).setEnabled(false);
                $(R.id.btn_pip_noise).setEnabled(true);
                ((HorizontalEditMenuView) $(R.id.btn_pip_noise)).setBackground(false);
            }
        } else {
            $(R.id.btn_pip_picture_duration).setEnabled(false);
        }
        ((HorizontalEditMenuView) $(R.id.btn_pip_replace)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_binding)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_mixed)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_panorama)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_mask)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_level)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_beauty)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_alpha)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_filter)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_adjust)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_blurry)).setBackground(false);
    }

    /**
     * Only pads use highlights, so on phones this does nothing.
     */
    public void resetTextUnifiedBackground() {
        if (isPad) {
            ((HorizontalEditMenuView) $(R.id.btn_text_unified_setting)).setBackground(false);
        }
    }

    /**
     * Uses count 12 in both cases. Without batch edit that button is hidden and unified setting
     * follows the first button with the normal spacing.
     */
    public void layoutTextButtons(boolean supportBatchEdit) {
        int[] layout = computeButtonLayout(12);
        if (supportBatchEdit) {
            setButtonMargin(R.id.btn_new_text_add, layout[1]);
            setButtonMargin(R.id.btn_text_batch_edit, layout[0]);
            setButtonMargin(R.id.btn_text_unified_setting, layout[0]);
        } else {
            setButtonMargin(R.id.btn_new_text_add, layout[1]);
            $(R.id.btn_text_batch_edit).setVisibility(View.GONE);
            setButtonMargin(R.id.btn_text_unified_setting, layout[0]);
        }
        setButtonMargin(R.id.btn_text_style, layout[0]);
        setButtonMargin(R.id.btn_text_copy, layout[0]);
        setButtonMargin(R.id.btn_text_split, layout[0]);
        setButtonMargin(R.id.btn_text_color, layout[0]);
        setButtonMargin(R.id.btn_text_to_speech, layout[0]);
        setButtonMargin(R.id.btn_text_flower, layout[0]);
        setButtonMargin(R.id.btn_text_binding, layout[0]);
        setButtonMargin(R.id.btn_text_track, layout[0]);
        setButtonMargin(R.id.btn_text_align, layout[0]);
        setButtonMargin(R.id.btn_text_delete, layout[0]);
        setButtonMargin(R.id.btn_text_anim, layout[0]);
    }

    /**
     * 更新音量图标显示
     */
    public void updateVolumeIcon() {
        // Returns early until initView and onAttach have run. On a phone only volumeMuteView is
        // set; on a pad only volumeMuteHorizontal.
        if (volumeMuteView == null && volumeMuteHorizontal == null) {
            return;
        }
        if (volumeLabel == null) {
            return;
        }
        if (editHost == null) {
            return;
        }
        EditDataHandler paramHandler = editHost.getParamHandler();
        int step = paramHandler.getStep();
        // 100 is used when there is no source: getStep() is neither 1 nor 5, or there is no current
        // collage. Zero or below shows the mute icon. The label shows the raw number, for example
        // "0" or "100".
        int volume = 100;
        if (step == 1) {
            volume = editHost.getEditor().getAllMedia().get(0).getMixFactor();
        } else if (step == 5) {
            CollageInfo collageInfo = editListener.getCurrentCollage();
            if (collageInfo != null) {
                volume = collageInfo.getMediaObject().getMixFactor();
            }
        }
        if (volumeMuteView != null) {
            if (volume <= 0) {
                volumeMuteView.setDrawables(R.drawable.ic_volume_mute);
            } else {
                volumeMuteView.setDrawables(R.drawable.ic_volume_n);
            }
        }
        if (volumeMuteHorizontal != null) {
            if (volume <= 0) {
                volumeMuteHorizontal.setDrawables(R.drawable.ic_volume_mute);
            } else {
                volumeMuteHorizontal.setDrawables(R.drawable.ic_volume_n);
            }
        }

        // The label shows the value with no unit, such as "100" when no source was found.
        volumeLabel.setText(String.valueOf(volume));
    }

    /**
     * 选择比例
     */
    public void selectProportion(float proportion) {
        // Marks the preset matching a ratio chosen elsewhere, for example from the dialog. 0.5625
        // selects 9:16, 0 selects original, and 1.2 matches no preset and selects free. The
        // original ratio is checked only after all presets.
        clearProportionSelection();
        if (isSameRatio(proportion, 9f / 16f)) {
            $(R.id.btn_9_16).setSelected(true);
        } else if (isSameRatio(proportion, 3f / 4f)) {
            $(R.id.btn_3_4).setSelected(true);
        } else if (isSameRatio(proportion, 1f)) {
            $(R.id.btn_1_1).setSelected(true);
        } else if (isSameRatio(proportion, 4f / 3f)) {
            $(R.id.btn_4_3).setSelected(true);
        } else if (isSameRatio(proportion, 16f / 9f)) {
            $(R.id.btn_16_9).setSelected(true);
        } else if (isSameRatio(proportion, 6f / 7f)) {
            $(R.id.btn_6_7).setSelected(true);
        } else if (isSameRatio(proportion, 4f / 5f)) {
            $(R.id.btn_4_5).setSelected(true);
        } else if (isSameRatio(proportion, 1.85f)) {
            $(R.id.btn_185_1).setSelected(true);
        } else if (isSameRatio(proportion, 2.35f)) {
            $(R.id.btn_235_1).setSelected(true);
        } else if (isSameRatio(proportion, 2f)) {
            $(R.id.btn_2_1).setSelected(true);
        } else if (isSameRatio(proportion, 2f / 3f)) {
            $(R.id.btn_2_3).setSelected(true);
        } else if (isSameRatio(proportion, 3f / 2f)) {
            $(R.id.btn_3_2).setSelected(true);
        } else if (isSameRatio(proportion, 3f / 5f)) {
            $(R.id.btn_3_5).setSelected(true);
        } else if (isSameRatio(proportion, 5f / 7f)) {
            $(R.id.btn_5_7).setSelected(true);
        } else if (isSameRatio(proportion, 5f / 8f)) {
            $(R.id.btn_5_8).setSelected(true);
        } else if (isSameRatio(proportion, 0)) {
            $(R.id.btn_original).setSelected(true);
        } else {
            $(R.id.btn_free).setSelected(true);
        }
    }

    /**
     * Clears both speed highlights; handleSpeedClick and resetBackgroundsForMode (mode 51) call
     * it.
     */
    public void resetSpeedButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_speed_conventional)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_speed_curve)).setBackground(false);
    }

    /**
     * Clears the pad highlights of the group that belongs to the current menuMode, so callers must
     * run it before menuMode changes. Modes 54 and 55 both use the sticker reset, which includes
     * the text group. Unlisted modes such as 53, 58, 59, 66, 67 and 70 clear nothing.
     */
    public void resetBackgroundsForMode() {
        if (menuMode == 1) {
            resetEditMenuBackgrounds();
        } else if (menuMode == 2) {
            resetAudioButtons();
        } else if (menuMode == 3) {
            resetTextButtons();
        } else if (menuMode == 4) {
            setNewPipBackground(false);
        } else if (menuMode == 5 || menuMode == 12) {
            resetEffectButtons();
        } else if (menuMode == 6) {
            resetNewFilterButtons();
        } else if (menuMode == 7) {
            resetCanvasButtons();
        } else if (menuMode == 9) {
            resetWatermarkButtons();
        } else if (menuMode == 10) {
            resetTextButtons();
        } else if (menuMode == 51) {
            resetSpeedButtons();
        } else if (menuMode == 68) {
            resetBeautyButtons();
        } else if (menuMode == 52) {
            resetAnimButtons();
        } else if (menuMode == 54) {
            resetStickerButtons();
        } else if (menuMode == 55) {
            resetStickerButtons();
        } else if (menuMode == 56) {
            resetAudioButtons();
        } else if (menuMode == 57 || menuMode == 69) {
            resetEffectButtons();
        } else if (menuMode == 60) {
            resetPipBackgrounds();
        } else if (menuMode == 61) {
            resetFilterButtons();
        } else if (menuMode == 62) {
            resetVolumeButtons();
        } else if (menuMode == 65) {
            resetTextTemplateButtons();
        }
    }

    /**
     * onMenuOpen shows the noise button only for audio item type 34.
     */
    public void setAudioNoiseVisible(boolean visible) {
        $(R.id.btn_audio_noise).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void resetView() {
        // Video buttons and volume are refreshed only when getStep() returns 1.
        super.resetView();
        // Requires an attached host; only the video step refreshes state here.
        EditDataHandler paramHandler = editHost.getParamHandler();
        if (paramHandler.getStep() == 1) {
            updateVideoButtonStates();
            updateVolumeIcon();
        }
    }

    /**
     * 设置主菜单的全部显示与隐藏
     */
    public void setSingleMenuMode(boolean enabled) {
        // true leaves delete as the only visible button among those toggled below and, on phones,
        // centres it with a one-button layout. false shows them all again and redoes the phone
        // layout, or on pads zeroes delete's margin and clears the highlights.
        if (enabled) {
            if (!isPad) {
                int[] layout = computeButtonLayout(1);
                setButtonMargin(R.id.btn_delete, layout[1]);
            }
        } else {
            if (!isPad) {
                layoutVideoButtons();
            } else {
                setButtonMargin(R.id.btn_delete, 0);
            }
        }
        $(R.id.btn_split).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_transition).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_speed).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_panorama).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_keying).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_volume).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_shake).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_anim).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_morph).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_edit).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_switch_pip).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_replace).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_audio_separate).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_filter).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_background).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_mask).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_alpha).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_noise).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_beauty).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_voice_change).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_copy).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_upside_down).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_freeze).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_text).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_picture_duration).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_blurry).setVisibility(enabled ? View.GONE : View.VISIBLE);
        $(R.id.btn_equalizer).setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (isPad && !enabled) {
            resetEditMenuBackgrounds();
        }
    }

    /**
     * Undoes the active-row look set in handleVolumeClick and clears the mute and voice
     * highlights.
     */
    public void resetVolumeButtons() {
        $(R.id.tv_volume).setEnabled(true);
        $(R.id.btn_volume_volume).setEnabled(true);
        $(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn);
        ((HorizontalEditMenuView) $(R.id.btn_volume_mute)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_volume_voice)).setBackground(false);
    }

    /**
     * true shows btn_filter3 and hides btn_adjust3; false does the reverse. onMenuOpen passes type
     * == 7. On phones the matching add button follows the same rule.
     */
    public void setFilterToggle(boolean adjust) {
        $(R.id.btn_filter3).setVisibility(adjust ? View.VISIBLE : View.GONE);
        $(R.id.btn_adjust3).setVisibility(adjust ? View.GONE : View.VISIBLE);
        if (!isPad) {
            $(R.id.btn_new_filter_add).setVisibility(adjust ? View.VISIBLE : View.GONE);
            $(R.id.btn_new_adjust_add).setVisibility(adjust ? View.GONE : View.VISIBLE);
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        // null is ignored, so the previous item and button states are kept.
        if (collageInfo == null) {
            return;
        }
        this.collageInfo = collageInfo;
        MediaObject mediaOb = collageInfo.getMediaObject();
        if (mediaOb.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            $(R.id.btn_pip_speed).setEnabled(false);
            $(R.id.btn_pip_volume).setEnabled(false);
            $(R.id.btn_pip_shake).setEnabled(false);
            $(R.id.btn_pip_freeze).setEnabled(false);
            $(R.id.btn_pip_upside_down).setEnabled(false);
            $(R.id.btn_pip_noise).setEnabled(false);
            $(R.id.btn_pip_picture_duration).setEnabled(true);
            $(R.id.btn_pip_equalizer).setEnabled(false);
            $(R.id.btn_pip_audio_separate).setEnabled(false);
        } else {
            // For video, speed, freeze and reverse are disabled whenever WebmUtils.isWebm returns true for the
            // MIME type.
            $(R.id.btn_pip_speed).setEnabled(!WebmUtils.isWebm(mediaOb.getMime()));
            $(R.id.btn_pip_volume).setEnabled(true);
            $(R.id.btn_pip_shake).setEnabled(true);
            $(R.id.btn_pip_freeze).setEnabled(!WebmUtils.isWebm(mediaOb.getMime()));
            $(R.id.btn_pip_upside_down).setEnabled(!WebmUtils.isWebm(mediaOb.getMime()));
            $(R.id.btn_pip_noise).setEnabled(true);
            $(R.id.btn_pip_picture_duration).setEnabled(false);
            $(R.id.btn_pip_equalizer).setEnabled(true);
            $(R.id.btn_pip_audio_separate).setEnabled(mediaOb.isHasAudio());
        }

        // As in updateVideoButtonStates, isExtPic == 1 disables replace, filter, adjust and
        // beauty, and a separated audio track turns the button into restore and disables volume.
        VideoOb ob = (VideoOb) mediaOb.getTag();
        if (ob != null) {
            $(R.id.btn_pip_replace).setEnabled(ob.isExtPic != 1);
            $(R.id.btn_pip_filter).setEnabled(ob.isExtPic != 1);
            $(R.id.btn_pip_adjust).setEnabled(ob.isExtPic != 1);
            $(R.id.btn_pip_beauty).setEnabled(ob.isExtPic != 1);
            String text;
            if (ob.isAudioSeparate()) {
                text = getString(R.string.edit_menu_audio_restore);
                $(R.id.btn_pip_volume).setEnabled(false);
            } else {
                text = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_audio_separate)).setText(text);
            } else {
                ((EditMenuView) $(R.id.btn_pip_audio_separate)).setText(text);
            }
        }

        // The binding label is set from the new item on every call, whatever its media type.
        setPipBindingLabel(collageInfo.isBindScene());
    }

    /**
     * When isImportMost is true, the add button is hidden and the statue button turns into delete.
     * The fine-tune arrows appear only when getStep() returns 5.
     */
    public void updateMorphState(boolean isImportMost) {
        if (isPad) {
            if (isImportMost) {
                morphAddHorizontal.setVisibility(View.GONE);
                morphStatueHorizontal.setText(getString(R.string.edit_menu_morph_delete));
                morphStatueHorizontal.setDrawables(R.drawable.ic_delete);
                if (editHost.getParamHandler().getStep() == 5) {
                    subtleLeftHorizontal.setVisibility(View.VISIBLE);
                    subtleRightHorizontal.setVisibility(View.VISIBLE);
                } else {
                    subtleLeftHorizontal.setVisibility(View.GONE);
                    subtleRightHorizontal.setVisibility(View.GONE);
                }
            } else {
                morphAddHorizontal.setVisibility(View.VISIBLE);
                morphStatueHorizontal.setText(getString(R.string.edit_menu_morph_manual));
                morphStatueHorizontal.setDrawables(R.drawable.ic_morph);
                subtleLeftHorizontal.setVisibility(View.GONE);
                subtleRightHorizontal.setVisibility(View.GONE);
            }
        } else {
            if (isImportMost) {
                morphAddView.setVisibility(View.GONE);
                // The statue button is deselected before it turns into delete, so the next tap in
                // handleMorphClick starts from unselected and sends onMorph(1).
                morphStatueView.setSelected(false);
                morphStatueView.setText(getString(R.string.edit_menu_morph_delete));
                morphStatueView.setDrawables(R.drawable.ic_delete);
                if (editHost.getParamHandler().getStep() == 5) {
                    subtleLeftView.setVisibility(View.VISIBLE);
                    subtleRightView.setVisibility(View.VISIBLE);
                    // Statue, left and right are visible, so the row is laid out for three;
                    // without the arrows it is laid out for the delete button alone.
                    layoutMorphButtons(3);
                } else {
                    subtleLeftView.setVisibility(View.GONE);
                    subtleRightView.setVisibility(View.GONE);
                    layoutMorphButtons(1);
                }
            } else {
                layoutMorphButtons(2);
                morphAddView.setVisibility(View.VISIBLE);
                morphStatueView.setText(getString(R.string.edit_menu_morph_manual));
                morphStatueView.setDrawables(R.drawable.ic_morph);
                subtleLeftView.setVisibility(View.GONE);
                subtleRightView.setVisibility(View.GONE);
                // On phones, the statue button is deselected when the current media has
                // isShowByRectF. It is also deselected when getStep() is 5 and there is no current
                // collage.
                int step = editHost.getParamHandler().getStep();
                if (step == 1) {
                    MediaObject mediaObject = editHost.getEditor().getAllMedia().get(0);
                    if (mediaObject.isShowByRectF()) {
                        morphStatueView.setSelected(false);
                    }
                } else if (step == 5) {
                    CollageInfo collageInfo = editListener.getCurrentCollage();
                    if (collageInfo != null) {
                        if (collageInfo.getMediaObject().isShowByRectF()) {
                            morphStatueView.setSelected(false);
                        }
                    } else {
                        morphStatueView.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Clears the highlights of the three second-level watermark buttons.
     */
    public void resetWatermarkButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_watermark)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_mosaic)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_add_watermark)).setBackground(false);
    }

    /**
     * Item type 31 switches the effect item menu to its reduced "edits" form; any other type
     * restores the full form.
     */
    public void onMenuModeChanged(int type) {
        if (type == 31) {
            setEffectMenuMode(2);
        } else {
            setEffectMenuMode(6);
        }
    }

    /**
     * Called each time the text menu shows; any other menuMode leaves both buttons as they are.
     */
    public void updateIdentifyButtons() {
        EditDataHandler paramHandler = editHost.getParamHandler();
        // Acts only while menuMode is 3. Both buttons are disabled unless TokenManager.hasToken() is true and isPipMode()
        // is false; then each follows isNotEditMode() and canShowEditor() respectively.
        if (menuMode == 3) {
            if (TokenManager.hasToken() && !paramHandler.isPipMode()) {
                $(R.id.btn_identify_subtitles).setEnabled(paramHandler.isNotEditMode());
                $(R.id.btn_identify_lyrics).setEnabled(paramHandler.canShowEditor());
            } else {
                $(R.id.btn_identify_subtitles).setEnabled(false);
                $(R.id.btn_identify_lyrics).setEnabled(false);
            }
        }
    }

    /**
     * Leaves a third-level menu for its parent second-level menu. At menuMode 2 or below there is
     * no third level, so neither mode nor level changes.
     */
    public void onCancelThree() {
        Log.e(fragmentId, "onCancelThree: " + subMenuMode + " " + menuMode);
        if (menuMode <= 2) {
            return;
        }
        subMenuMode = 2;
        if (isPad) {
            // Highlights are cleared while menuMode still names the menu being left, and the
            // slide-out runs before the layouts are swapped.
            resetBackgroundsForMode();
            animateMenuOut();
            cancelTab2.setVisibility(View.VISIBLE);
            cancelTab3.setVisibility(View.GONE);
        } else {
            cancelImage2.setVisibility(View.VISIBLE);
            cancelImage3.setVisibility(View.GONE);
        }
        // For example, particle (69) returns to effects (12), doodle (59) to the text second level
        // (10), and both watermark item menus (58, 64) to 9. Unlisted modes keep their value but
        // the level still drops to 2.
        if (menuMode == 51
                || menuMode == 52
                || menuMode == 67
                || menuMode == 53
                || menuMode == 62
                || menuMode == 66
                || menuMode == 68) {
            menuMode = 1;
        } else if (menuMode == 56) {
            menuMode = 2;
        } else if (menuMode == 54 || menuMode == 55 || menuMode == 65) {
            menuMode = 3;
        } else if (menuMode == 57) {
            menuMode = 5;
        } else if (menuMode == 58) {
            menuMode = 9;
        } else if (menuMode == 59) {
            menuMode = 10;
        } else if (menuMode == 60) {
            menuMode = 4;
        } else if (menuMode == 61) {
            menuMode = 6;
        } else if (menuMode == 64) {
            menuMode = 9;
        } else if (menuMode == 69) {
            menuMode = 12;
        } else if (menuMode == 70) {
            menuMode = 1;
        }
        updateMenuVisibility();
    }

    public void onSeekFraction(float percent) {
        // Does nothing while no listener is set.
        if (editListener != null) {
            editListener.onSeekFraction(percent);
        }
    }


    /**
     * Reapplies layout visibility for the current menuMode without changing levels or cancel
     * controls.
     */
    public void refreshMenu() {
        updateMenuVisibility();
    }

    /**
     * Clears the highlights of both audio menus: the item menu buttons and the second-level music
     * buttons.
     */
    public void resetAudioButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_audio_copy)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_speed)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_noise)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_change)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_delete)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_split)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_planted_point)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_dilute)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_volume)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sound_changer)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_extract_music)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_kadian)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_music_many)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_voice_volume)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sound_effects)).setBackground(false);
    }


    /**
     * Reports which cancel tab is visible: 2, 3 or 4, or 0 when none is. It uses the pad fields,
     * which are null on phones.
     */
    public int getSelectedTab() {
        if (cancelTab2.getVisibility() == View.VISIBLE) {
            return 2;
        } else if (cancelTab3.getVisibility() == View.VISIBLE) {
            return 3;
        } else if (cancelTab4.getVisibility() == View.VISIBLE) {
            return 4;
        } else {
            return 0;
        }
    }


    /**
     * Entry point for menu button ids. Clicks are ignored while no listener is set. On a pad, a
     * change of id first calls onMenuItemChanged.
     */
    public void dispatchMenuClick(int id) {
        if (editListener == null) {
            return;
        }
        if (isPad && lastMenuId != id) {
            editListener.onMenuItemChanged();
        }
        lastMenuId = id;
        // Order matters. The first handler that returns true ends the dispatch, and on pads most
        // handlers clear their own group's highlights before matching, so every handler that is
        // passed over resets its group. An id listed in two handlers is handled only by the
        // earlier one.
        if (handleVolumeClick(id)) return;
        if (handleVideoClick(id)) return;
        if (handleAudioClick(id)) return;
        if (handleTextMenuClick(id)) return;
        if (handlePipClick(id)) return;
        if (handleWatermarkClick(id)) return;
        if (handleEffectMenuClick(id)) return;
        if (handleTrackClick(id)) return;
        if (handleDoodleClick(id)) return;
        if (handleFilterClick(id)) return;
        if (handleBeautyClick(id)) return;
        if (handleProportionClick(id)) return;
        if (handleCanvasClick(id)) return;
        if (handleSpeedClick(id)) return;
        if (handleMattingClick(id)) return;
        if (handleAnimClick(id)) return;
        if (onEditToolClick(id)) return;
        if (handleTextClick(id)) return;
        if (handleStickerClick(id)) return;
        if (handlePipMenuClick(id)) return;
        if (handleTextTemplateClick(id)) return;
        if (handleParticleClick(id)) return;
        if (handleMorphClick(id)) return;
        // Final fallback with no return value; ids it does not know are dropped.
        handleFilterAdjustClick(id);
    }

    /**
     * 获取保存的菜单，0代表没有
     */
    public int getLevel() {
        // Returns the menu saved by onMenuSelected(1), or 0 when none is saved.
        return savedMenuMode;
    }

    /**
     * Clears the three canvas highlights; handleCanvasClick and resetBackgroundsForMode (mode 7)
     * call it.
     */
    public void resetCanvasButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_canvas_color)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_canvas_style)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_canvas_blurry)).setBackground(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement EditorHost, or the cast throws ClassCastException.
        editHost = (EditorHost) context;

    }


    @Override
    public int onBackPressed() {
        // Dismiss proportion dialog if open
        if (proportionDialog != null && proportionDialog.isShowing()) {
            proportionDialog.dismiss();
            // Cleared so the next free-ratio tap builds a fresh dialog.
            proportionDialog = null;
            return -1;
        }

        // Otherwise back acts like the cancel control for the current level, and level 1 hands
        // control back to the listener. Every path returns -1.
        if (subMenuMode == 1) {
            editListener.onCancel();
        } else if (subMenuMode == 2) {
            if (isPad) {
                onClick(cancelTab2);
            } else {
                onClick(cancelImage2);
            }
        } else if (subMenuMode == 3) {
            if (isPad) {
                onClick(cancelTab3);
            } else {
                onClick(cancelImage3);
            }
        } else if (subMenuMode == 4) {
            if (isPad) {
                onClick(cancelTab4);
            } else {
                onClick(cancelImage4);
            }
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        if (editListener == null) {
            return;
        }
        int id = view.getId();
        // The level-two cancel returns to the top level: mode, saved menu and level are all
        // cleared before onCancel.
        if (id == R.id.rb_cancel_2) {
            if (isPad) {
                resetBackgroundsForMode();
                cancelTab2.setVisibility(View.GONE);
            } else {
                cancelImage2.setVisibility(View.GONE);
            }
            menuMode = 0;
            savedMenuMode = 0;
            subMenuMode = 1;
            editListener.onCancel();
        } else if (id == R.id.rb_cancel_3) {
            // The menu steps back before the listener is told, so the listener sees the parent
            // mode.
            onCancelThree();
            editListener.onCancelLevelThree();
        } else if (id == R.id.rb_cancel_4) {
            switchToLevelThree();
            editListener.onCancelLevelFour();
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both flags must be read before inflation, because they pick the layout and the view
        // field types.
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_menu_edit, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_menu_edit, container, false);
        }
        // Item width, spacing and screen width are set before setupPhoneMenus, because
        // computeButtonLayout reads them.
        itemWidth = CoreUtils.dip2px(getContext(), 52f);
        spacing = CoreUtils.dip2px(getContext(), 4f);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        hideTransitionForBooks();
        initView();
        if (!isPad) {
            setupPhoneMenus();
        } else {
            setupPadMenus();
        }
        // Applies whatever mode and level are stored, including values set through setMenuMode
        // before the view existed.
        showMenu(menuMode, subMenuMode);
        if (editHost != null) {
            // Registers for playhead updates, which drive onGetPosition; onDestroy unregisters.
            editHost.registerPositionListener(this);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editHost != null) {
            editHost.unregisterPositionListener(this);
        }
    }


    @Override
    public void onGetPosition(int _time) {
        // Keeps the current item's level button enabled only while the playhead is inside that
        // item. The button depends on getStep(): 5 uses the picture-in-picture one, 3 text or sticker,
        // 3001 template, 6 effect or particle, 7 filter, 12 doodle or graffiti, and 16 particle.
        // Other values change nothing.
        if (editHost == null) {
            return;
        }
        EditDataHandler paramHandler = editHost.getParamHandler();
        int step = paramHandler.getStep();
        if (step == 5) {
            CollageInfo collageInfo = editListener.getCurrentCollage();
            if (collageInfo != null) {
                // Uses the listener's current collage, not the stored collageInfo.
                updateLevelEnabled($(R.id.btn_pip_level), collageInfo, _time);
            }
        } else if (step == 3) {
            Object m = editListener.getCurrent();
            if (m instanceof WordInfoExt) {
                updateLevelEnabled($(R.id.btn_text_level), (WordInfoExt) m, _time);
            } else if (m instanceof StickerInfo) {
                updateLevelEnabled($(R.id.btn_sticker_level), (StickerInfo) m, _time);
            }
        } else if (step == 3001) {
            Object m = editListener.getCurrent();
            if (m instanceof WordTemplateInfo) {
                updateLevelEnabled($(R.id.btn_template_level), (WordTemplateInfo) m, _time);
            }
        } else if (step == 6) {
            Object m = editListener.getCurrent();
            if (m instanceof ExtEffectInfo) {
                updateLevelEnabled($(R.id.btn_effect_level), (ExtEffectInfo) m, _time);
            } else if (m instanceof ParticleInfo) {
                updateLevelEnabled($(R.id.btn_particle_level), (ParticleInfo) m, _time);
            }
        } else if (step == 7) {
            Object m = editListener.getCurrent();
            if (m instanceof ExtEffectInfo) {
                updateLevelEnabled($(R.id.btn_filter3_level), (ExtEffectInfo) m, _time);
            }
        } else if (step == 12) {
            Object m = editListener.getCurrent();
            if (m instanceof DoodleInfo) {
                updateLevelEnabled($(R.id.btn_level3), (DoodleInfo) m, _time);
            } else if (m instanceof GraffitiInfo) {
                updateLevelEnabled($(R.id.btn_level3), (GraffitiInfo) m, _time);
            }
        } else if (step == 16) {
            Object m = editListener.getCurrent();
            if (m instanceof ParticleInfo) {//粒子
                updateLevelEnabled($(R.id.btn_particle_level), (ParticleInfo) m, _time);
            }
        }
    }

    public void showTrackMenu() {
        // Count here is 4 − 1 (no level) − 1 (no track) = 2 outside mode 58, and 3 in mode 58,
        // where the track button shows.
        layoutTrackButtons(false, true, false, menuMode == 58);
        $(R.id.btn_edit3).setVisibility(View.GONE);
    }

    /**
     * Clears the two beauty highlights; handleBeautyClick and resetBackgroundsForMode (mode 68)
     * call it.
     */
    public void resetBeautyButtons() {
        ((HorizontalEditMenuView) $(R.id.btn_new_senses)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_beauty)).setBackground(false);
    }

    /**
     * Changes only visibility; layoutAudioButtons also sets it and recomputes margins.
     */
    public void setPlantedPointVisible(boolean visible) {
        if (visible) {
            $(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
        } else {
            $(R.id.btn_audio_planted_point).setVisibility(View.GONE);
        }
    }

    public void setTextBindingVisible(boolean visible) {
        // Only hides; passing true leaves the button as it is.
        if (!visible) {
            $(R.id.btn_text_binding).setVisibility(View.GONE);
        }
    }

    /**
     * Sets or clears the graffiti button's highlight from outside the fragment.
     */
    public void setGraffitiBackground(boolean visible) {
        ((HorizontalEditMenuView) $(R.id.btn_graffiti)).setBackground(visible);
    }

    public boolean hasLevel() {
        // True while a menu is saved under the video menu.
        return savedMenuMode > 0;
    }

    /**
     * Clears every video menu highlight and then reruns updateVideoButtonStates, so it also needs
     * an attached host and a non-empty editor.
     */
    public void resetEditMenuBackgrounds() {
        ((HorizontalEditMenuView) $(R.id.btn_freeze)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_upside_down)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_copy)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_voice_change)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_beauty)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_noise)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_alpha)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_mask)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_background)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_adjust)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_filter)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_replace)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_separate)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_switch_pip)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_edit)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_picture_duration)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_blurry)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_keying)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_delete)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_panorama)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_anim)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_blurry)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_volume)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_shake)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_speed)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_transition)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_split)).setBackground(false);
        updateVideoButtonStates();
    }

    /**
     * Restores the menu saved under the video menu, lowers a level above 2 by one and redraws. It
     * returns a menu code: for menus 2 to 6, 9 and 10 it is the id that onLegacyMenuSelected maps
     * back to the same menu, 7 gives 8, 8 gives 2 and 11 gives 3. For example, a saved 4 at level
     * 3 becomes menu 4 at level 2 and returns 5. With nothing saved, it goes to the top without
     * redrawing and returns 0.
     */
    public int popLevel() {
        int result = 0;
        if (savedMenuMode > 0) {
            menuMode = savedMenuMode;
            savedMenuMode = 0;
            if (subMenuMode > 2) {
                subMenuMode--;
            }
            if (menuMode == 2) {
                result = 4;
            } else if (menuMode == 3) {
                result = 3;
            } else if (menuMode == 4) {
                result = 5;
            } else if (menuMode == 5) {
                result = 6;
            } else if (menuMode == 6) {
                result = 7;
            } else if (menuMode == 7) {
                result = 8;
            } else if (menuMode == 8) {
                result = 2;
            } else if (menuMode == 9) {
                result = 9;
            } else if (menuMode == 10) {
                result = 12;
            } else if (menuMode == 11) {
                result = 3;
            }
            showMenu(menuMode, subMenuMode);
        } else {
            menuMode = 0;
            subMenuMode = 1;
        }
        return result;
    }
}
