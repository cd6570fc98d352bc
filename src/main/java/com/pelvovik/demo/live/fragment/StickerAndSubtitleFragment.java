/*
 * Combined live-room panel for adding and editing stickers and subtitles. A two-page ViewPager2
 * lists sticker styles and subtitle styles. Picking a sticker builds or updates a StickerInfo and
 * exports it onto the host's VirtualVideo. Picking a subtitle creates or updates a WordInfoExt and
 * switches the panel into edit mode, where five radio buttons swap child edit fragments in one
 * container. Every edit listener changes the shared wordInfo and then calls refreshWordInfo, which
 * re-renders it and reselects it in the LiveRoomViewModel. setVideoHost must be called before any
 * style is applied, and the attaching Context must implement OnSureListener.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.SubtitleInputHelper;
import com.pelvovik.fragment.recorder.OnSureListener;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleBubbleFragment;
import com.pelvovik.fragment.subtitle.SubtitleFlowerFragment;
import com.pelvovik.fragment.subtitle.SubtitlePositionFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.StickerExportHandler;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 直播间贴纸和字幕合并编辑页面
 */
public class StickerAndSubtitleFragment extends BaseFragment {

    /**
     * 上层容器提供的预览器和编辑器助手。
     */
    public interface VideoHost {
        /**
         * Supplies the playback position, in seconds, that new subtitles, new stickers and
         * animation edits use as their start time.
         */
        VirtualVideoView getPlayerView();

        /**
         * The video that new subtitles are bound to and that sticker objects are removed from and
         * exported into.
         */
        VirtualVideo getVirtualVideo();

        /**
         * Binds new subtitles and supplies the receiver used when a fixed-size caption is switched
         * to a new bubble.
         */
        SubtitleInputHelper getEditor();

        /**
         * Width and height give the preview size that renderSticker passes to the sticker as its
         * parent size and aspect ratio.
         */
        int getWidth();

        int getHeight();
    }

    // UI 组件
    private RadioGroup menuGroup;
    /**
     * Holds two pages, stickers at index 0 and subtitles at index 1; the selected state of the two
     * tab buttons follows the page index.
     */
    private ViewPager2 viewPager;
    /**
     * The five edit-menu buttons; selectMenu gives exactly one of them selectedIcon as its bottom
     * drawable and unselectedIcon to the other four.
     */
    private RadioButton bubbleButton;
    private RadioButton animButton;
    private RadioButton styleButton;
    private RadioButton positionButton;
    private RadioButton flowerButton;
    /**
     * Bottom indicator drawables; their bounds are set in initMenuButtons because
     * setCompoundDrawables draws a drawable at its own bounds. Both stay null if no Context was
     * available.
     */
    private Drawable selectedIcon;
    private Drawable unselectedIcon;

    // 字幕编辑相关
    private com.pelvovik.fragment.edit.BaseFragment currentFragment;
    /**
     * Edit panels are created lazily on first selection and then reused, so each listener is
     * installed only once and reads the current wordInfo field each time it fires.
     */
    private SubtitleStyleFragment styleFragment;
    private SubtitleFlowerFragment flowerFragment;
    private SubtitleBubbleFragment bubbleFragment;
    private SubtitlePositionFragment positionFragment;
    private SubtitleAnimFragment animFragment;

    // 数据模型
    private WordInfoExt wordInfo;
    /**
     * Sticker being edited; while it is null, the next sticker pick creates a new StickerInfo.
     */
    private StickerInfo stickerInfo;

    // 上层视图与 ViewModel
    private VideoHost videoHost;
    private LiveRoomViewModel viewModel;
    /**
     * The hosting Context cast in onAttach; it is told to finish whenever the confirm button or
     * back is pressed.
     */
    private OnSureListener callback;
    private UIConfiguration uiConfig;

    /**
     * Stays null if bindViews ran without an activity.
     */
    private StickerSubtitlePagerAdapter pagerAdapter;

    /**
     * Keeps at most one target: a non-null subtitle wins and clears the sticker. With a null
     * subtitle the sticker argument is stored as given, so (null, null) clears both. Example: (w,
     * s) leaves wordInfo = w and stickerInfo = null.
     */
    public void setEditTarget(final WordInfoExt wordInfoExt, StickerInfo stickerInfo) {
        if (wordInfoExt == null) {
            this.wordInfo = null;
            this.stickerInfo = stickerInfo;
        } else {
            this.wordInfo = wordInfoExt;
            this.stickerInfo = null;
        }
    }

    /**
     * 注入上层宿主。
     */
    public void setVideoHost(final VideoHost host) {
        this.videoHost = host;
    }


    /**
     * 恢复为菜单状态，返回编辑面板此前是否可见。
     */
    public boolean hideEditPanel() {
        // The container's visibility is read before the layout is reset, so the result reports the
        // state on entry, for example true when an edit panel was open.
        boolean result = $(R.id.fragment).getVisibility() == View.VISIBLE;
        menuGroup.setVisibility(View.VISIBLE);
        $(R.id.hsMenu).setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        $(R.id.fragment).setVisibility(View.GONE);
        // Dropping both targets makes the next pick create a new item instead of restyling the
        // previous one.
        wordInfo = null;
        stickerInfo = null;
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_sticker_subtitle;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the Context does not implement OnSureListener.
        callback = (OnSureListener) context;
    }

    @Override
    public int onBackPressed() {
        // Notifies the host first, then drops both targets so the next pick starts fresh; it
        // returns 0 on every call.
        callback.onSure();
        stickerInfo = null;
        wordInfo = null;
        return 0;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the panel becomes visible: recompute the tabs-versus-edit layout from
        // wordInfo, then forward the change to both pager pages.
        if (!hidden) {
            updateVisibility();
            pagerAdapter.dispatchHiddenChanged(hidden);
        }
    }

    @Override
    public void bindViews(final View view) {
        // The confirm button takes the same path as back, through onBackPressed.
        $(R.id.iv_sure).setOnClickListener(this::onSureClick);
        // uiConfig must be assigned before initPager, because the pager adapter's constructor
        // reads its URLs and version fields.
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        final FragmentActivity host = getActivity();
        // Scoping the ViewModel to the activity shares one LiveRoomViewModel with other fragments
        // of that activity; without an activity it is scoped to this fragment. NewInstanceFactory
        // needs a no-argument constructor.
        final ViewModelStoreOwner owner = host != null ? host : this;
        viewModel = new ViewModelProvider(owner, new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);
        initPager(host);
        initMenuGroup();
        initMenuButtons();
    }

    private void onSureClick(final View view) {
        onBackPressed();
    }

    private void initPager(final FragmentActivity host) {
        // Without an activity, neither the adapter nor viewPager is created.
        if (host != null) {
            pagerAdapter = new StickerSubtitlePagerAdapter(host);
            viewPager = $(R.id.viewPager);
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the item count (2), so both pages stay alive while the
            // user swipes between them.
            viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());

            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Tabs are marked with setSelected rather than a RadioGroup check, so a swipe
                    // updates them the same way a tab tap does.
                    if (position == 0) {
                        menuGroup.findViewById(R.id.btnSticker).setSelected(true);
                        menuGroup.findViewById(R.id.btnSubtitle).setSelected(false);
                    } else {
                        menuGroup.findViewById(R.id.btnSticker).setSelected(false);
                        menuGroup.findViewById(R.id.btnSubtitle).setSelected(true);
                    }
                }
            });
        }
    }

    private void initMenuButtons() {
        Context context = this.getContext();
        // Icons load only while a Context is attached; otherwise they stay null and selectMenu
        // clears the bottom drawables.
        if (context != null) {
            selectedIcon = ContextCompat.getDrawable(context, R.drawable.prompt_line);
            unselectedIcon = ContextCompat.getDrawable(context, R.drawable.prompt_line_none);
            if (selectedIcon != null)
                selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
            if (unselectedIcon != null)
                unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
        }

        bubbleButton = $(R.id.menu_bubble);
        animButton = $(R.id.menu_anim);
        styleButton = $(R.id.menu_style);
        positionButton = $(R.id.menu_position);
        flowerButton = $(R.id.menu_flower_text);

        // Style starts checked, which matches the panel selectMenu falls back to when there is no
        // subtitle.
        styleButton.setChecked(true);

        bubbleButton.setOnClickListener(this::onBubbleMenuClick);
        animButton.setOnClickListener(this::onAnimMenuClick);
        styleButton.setOnClickListener(this::onStyleMenuClick);

        positionButton.setOnClickListener(this::onPositionMenuClick);
        flowerButton.setOnClickListener(this::onFlowerTextMenuClick);
    }


    private void initMenuGroup() {
        menuGroup = $(R.id.rgMenu);

        menuGroup.findViewById(R.id.btnSticker).setOnClickListener(this::onStickerTabClick);
        menuGroup.findViewById(R.id.btnSubtitle).setOnClickListener(this::onSubtitleTabClick);
    }

    private void onStickerTabClick(View view) {
        // Skips the animated scroll when the sticker page is already showing.
        if (viewPager.getCurrentItem() != 0)
            viewPager.setCurrentItem(0, true);
    }

    private void onSubtitleTabClick(View view) {
        // Skips the animated scroll when the subtitle page is already showing.
        if (viewPager.getCurrentItem() != 1)
            viewPager.setCurrentItem(1, true);
    }

    private void onBubbleMenuClick(View view) {
        selectMenu(R.id.menu_bubble);
    }

    private void onAnimMenuClick(View view) {
        selectMenu(R.id.menu_anim);
    }

    private void onStyleMenuClick(View view) {
        selectMenu(R.id.menu_style);
    }

    private void onPositionMenuClick(View view) {
        selectMenu(R.id.menu_position);
    }

    private void onFlowerTextMenuClick(View view) {
        selectMenu(R.id.menu_flower_text);
    }

    /**
     * With no subtitle loaded, any request falls back to the style panel. Example: tapping bubble
     * while wordInfo is null checks the style button and opens the style panel. Each branch checks
     * one button, gives it selectedIcon, gives the other four unselectedIcon, then shows the
     * matching panel.
     */
    private void selectMenu(final int menuId) {
        int id = wordInfo == null ? R.id.menu_style : menuId;
        if (id == R.id.menu_bubble) {
            bubbleButton.setChecked(true);
            bubbleButton.setCompoundDrawables(null, null, null, selectedIcon);
            animButton.setCompoundDrawables(null, null, null, unselectedIcon);
            styleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            positionButton.setCompoundDrawables(null, null, null, unselectedIcon);
            flowerButton.setCompoundDrawables(null, null, null, unselectedIcon);
            showBubblePanel();
        } else if (id == R.id.menu_anim) {
            animButton.setChecked(true);
            animButton.setCompoundDrawables(null, null, null, selectedIcon);
            bubbleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            styleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            positionButton.setCompoundDrawables(null, null, null, unselectedIcon);
            flowerButton.setCompoundDrawables(null, null, null, unselectedIcon);
            showAnimPanel();
        } else if (id == R.id.menu_style) {
            styleButton.setChecked(true);
            styleButton.setCompoundDrawables(null, null, null, selectedIcon);
            bubbleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            animButton.setCompoundDrawables(null, null, null, unselectedIcon);
            positionButton.setCompoundDrawables(null, null, null, unselectedIcon);
            flowerButton.setCompoundDrawables(null, null, null, unselectedIcon);

            showStylePanel();
        } else if (id == R.id.menu_position) {
            positionButton.setChecked(true);
            positionButton.setCompoundDrawables(null, null, null, selectedIcon);
            bubbleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            animButton.setCompoundDrawables(null, null, null, unselectedIcon);
            styleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            flowerButton.setCompoundDrawables(null, null, null, unselectedIcon);
            showPositionPanel();
        } else if (id == R.id.menu_flower_text) {
            flowerButton.setChecked(true);
            flowerButton.setCompoundDrawables(null, null, null, selectedIcon);
            bubbleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            animButton.setCompoundDrawables(null, null, null, unselectedIcon);
            styleButton.setCompoundDrawables(null, null, null, unselectedIcon);
            positionButton.setCompoundDrawables(null, null, null, unselectedIcon);
            showFlowerPanel();
        }
    }

    private void showStylePanel() {
        if (styleFragment == null) {
            // Built once; the anonymous listener reads the wordInfo field at call time, so it
            // keeps working after wordInfo is replaced.
            styleFragment = SubtitleStyleFragment.newInstance(true, true);
            styleFragment.setStyleListener(new SubtitleStyleFragment.StyleChangeListener() {
                @Override
                public void clearState() {

                }

                @Override
                public void setTextAlpha(float v) {
                    // Each setter below changes the CaptionItem, then refreshWordInfo re-renders
                    // it and reselects it in the ViewModel.
                    wordInfo.getCaptionItem().setAlpha(v);
                    refreshWordInfo();
                }

                @Override
                public void setShadow(int color, float value, float offsetx, float offsety, float alpha) {
                    // A color of 0 turns the shadow off. Otherwise color, blur value and offsets
                    // are applied first, then the shadow alpha.
                    if (color == 0) {
                        wordInfo.getCaptionItem().setShadow(false);
                    } else {
                        wordInfo.getCaptionItem().setShadow(color, value, offsetx, offsety);
                        wordInfo.getCaptionItem().setShadowAlpha(alpha);
                    }
                    refreshWordInfo();
                }

                @Override
                public void setBold(boolean args) {
                    wordInfo.getCaptionItem().setBold(args);
                    refreshWordInfo();
                }

                @Override
                public void setLabelColor(int color) {
                    wordInfo.getCaptionItem().setBackgroundColor(color);
                    refreshWordInfo();
                }

                @Override
                public void setSpacing(float spacingWord, float spacingLine) {
                    CaptionItem item = wordInfo.getCaptionItem();
                    item.setLineSpacing(spacingLine);
                    item.setWordKerning(spacingWord);
                    // Spacing calls refreshMeasuring instead of refreshWordInfo, so this change
                    // does not reselect the word in the ViewModel.
                    wordInfo.refreshMeasuring();
                }

                @Override
                public void setStroke(int color, float value) {
                    // A color of 0 turns the outline off. Otherwise the outline is enabled and its
                    // color and width are set.
                    if (color == 0) {
                        wordInfo.getCaptionItem().setOutline(false);
                    } else {
                        wordInfo.getCaptionItem().setOutline(true);
                        wordInfo.getCaptionItem().setOutlineColor(color);
                        wordInfo.getCaptionItem().setOutlineWidth(value);
                    }
                    refreshWordInfo();
                }

                @Override
                public void setUnderline(boolean args) {
                    wordInfo.getCaptionItem().setUnderline(args);
                    refreshWordInfo();
                }

                @Override
                public void setItalic(boolean args) {
                    wordInfo.getCaptionItem().setItalic(args);
                    refreshWordInfo();
                }

                @Override
                public void setAlign(int alignh, int alignv) {
                    wordInfo.getCaptionItem().setAlignment(alignh, alignv);
                    refreshWordInfo();
                }

                @Override
                public void setSwatchColor(int color) {
                }

                @Override
                public void onColor(int textColor) {
                    wordInfo.getCaptionItem().setTextColor(textColor);
                    refreshWordInfo();
                }

                @Override
                public void startColorPick() {
                }

                @Override
                public void applyPreset(PresetStyle style) {
                    // Copies every preset field onto the caption. Stroke value is divided by 5, so
                    // 10 becomes width 2.0. The shadow passes the shadow value as both blur and x
                    // offset, with y offset 0. refreshEffect runs before the word is refreshed.
                    CaptionItem item = wordInfo.getCaptionItem();
                    item.setBold(style.isBold());
                    item.setItalic(style.isItalic());
                    item.setTextColor(style.getTextColor());
                    item.setAlpha(style.getAlpha());
                    item.setBackgroundColor(style.getLabel());
                    if (style.getStrokeColor() == 0) {
                        item.setOutline(false);
                    } else {
                        item.setOutline(true);
                        item.setOutlineColor(style.getStrokeColor());
                        item.setOutlineWidth(style.getStrokeValue() / 5.0f);
                    }
                    if (style.getShadowColor() == 0) {
                        item.setShadow(false);
                    } else {
                        item.setShadow(style.getShadowColor(), style.getShadowValue(), style.getShadowValue(), 0);
                    }
                    item.refreshEffect();
                    refreshWordInfo();
                }
            });
        }
        styleFragment.setWordInfo(wordInfo);
        showEditFragment(styleFragment);
    }

    private void showBubblePanel() {
        if (bubbleFragment == null) {
            // The bubble list is built from the UI config's resource URL, subtitle URL and minimum
            // subtitle version.
            bubbleFragment = SubtitleBubbleFragment.newInstance(
                    uiConfig.mResTypeUrl,
                    uiConfig.subUrl,
                    uiConfig.mMinVerSub);
            bubbleFragment.setBubbleListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onStyleSelected(StyleInfo entity) {
                    applySubtitleBubble(entity);
                }
            });
        }
        // Preselects the current subtitle's category and resource in the list.
        bubbleFragment.setInitialIds(wordInfo.getCategory(), wordInfo.getResourceId());
        showEditFragment(bubbleFragment);
    }

    private void showAnimPanel() {
        if (animFragment == null) {
            animFragment = SubtitleAnimFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl);
            animFragment.setLimitDuration();
            animFragment.setCallback(new SubtitleAnimFragment.AnimCallback() {
                @Override
                public void onVideoPause() {

                }

                @Override
                public Object getData() {
                    // Returns the subtitle if one is set, then the sticker, otherwise null.
                    return wordInfo != null ? wordInfo : stickerInfo != null ? stickerInfo : null;
                }

                @Override
                public void updateAnims(int curAnimType, AnimInfo anim1, AnimInfo anim2, AnimInfo anim3) {
                    // Animations apply only to subtitles; sticker edits are ignored here.
                    if (wordInfo == null) return;
                    // The start time is moved to half a second after the playhead, and the end is
                    // kept. Example: position 3.2 becomes 3.7, then 3700 ms is passed as the new
                    // start.
                    float time = videoHost.getPlayerView().getCurrentPosition() + 0.5f;
                    long stamp = (int) (time * 1000);
                    wordInfo.setTimeline((int) stamp, wordInfo.getEnd());
                    wordInfo.setAnim(anim1, anim2, anim3);
                    refreshWordInfo();
                }

                @Override
                public void onColorSelected(int color) {
                    // Stores the selected color through setKokColor and re-renders.
                    wordInfo.setKokColor(color);
                    refreshWordInfo();
                }
            });
        }
        animFragment.setWordInfo(wordInfo);
        showEditFragment(animFragment);
    }

    private void showFlowerPanel() {
        if (flowerFragment == null) {
            flowerFragment = SubtitleFlowerFragment.newInstance(
                    uiConfig.mResTypeUrl,
                    uiConfig.subUrl);
            flowerFragment.setListener(this::onFlowerSelected);
        }
        // Highlights the subtitle's current flower before the panel is shown.
        flowerFragment.selectFlower(wordInfo.getFlower());
        showEditFragment(flowerFragment);
    }

    private void showPositionPanel() {
        if (positionFragment == null) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setListener(new SubtitlePositionFragment.PositionChangeListener() {
                @Override
                public void onMove(float dx, float dy) {
                    // Shifts the display rectangle by the drag delta. Example: (0.1, 0.1, 0.5,
                    // 0.3) offset by (0.05, 0) becomes (0.15, 0.1, 0.55, 0.3).
                    RectF rect = wordInfo.getShowRectF();
                    rect.offset(dx, dy);
                    wordInfo.refreshShow(rect);
                    refreshWordInfo();
                }

                @Override
                public void onPresetSelected(int styleId) {
                    RectF rect = wordInfo.getShowRectF();
                    // The position panel computes the preset rectangle from the current one.
                    rect = positionFragment.getPresetRect(rect, styleId);
                    wordInfo.refreshShow(rect);
                    refreshWordInfo();
                }
            });
        }
        showEditFragment(positionFragment);
    }

    private void onFlowerSelected(Flower flower) {
        wordInfo.setFlower(flower);
        refreshWordInfo();
    }

    // ==================== 字幕气泡选择 ====================

    private void applySubtitleBubble(StyleInfo info) {
        // When no subtitle exists yet, a new one is created first, bound to the host video and
        // player, given the hint text, and timed from the playhead to the ViewModel's max frames.
        // It is then bound to the editor, measured, and the style panel is opened. After that the
        // bubble is applied and the subtitle is registered and selected.
        SubtitleInputHelper editor = videoHost.getEditor();

        if (wordInfo == null) {
            wordInfo = new WordInfoExt();
            wordInfo.setVirtualVideo(videoHost.getVirtualVideo(), videoHost.getPlayerView());
            wordInfo.initDefault(getString(R.string.sub_hint));
            wordInfo.setTimeline(TimeUtils.secondsToMillis(videoHost.getPlayerView().getCurrentPosition()), viewModel.getMaxFrames());

            editor.bindWordInfo(wordInfo);
            wordInfo.refreshMeasuring();
            // wordInfo is already set here, so selectMenu opens the style panel with a real
            // target.
            selectMenu(R.id.menu_style);
        }

        wordInfo.setBubble(info, true);

        // Auto-size captions are refreshed with true; fixed-size captions are switched over
        // through the editor's receiver.
        if (wordInfo.getCaption().isAutoSize()) {
            wordInfo.refresh(true);
        } else {
            wordInfo.getCaption().cutoverCaption(editor.createReceiver());
        }

        // addWord runs for new and existing subtitles alike, followed by selection.
        viewModel.addWord(wordInfo);
        viewModel.selectWord(wordInfo);

        // A non-null wordInfo now switches the layout into edit mode.
        updateVisibility();
    }

    // ==================== 贴纸样式选择 ====================

    private void applyStickerStyle(final StyleInfo info) {
        // A sticker resource must have config.json in its local folder. Otherwise an error toast
        // is shown and no sticker state changes.
        File stickerConfig = new File(info.mlocalpath, "config.json");
        if (FileUtils.isExist(stickerConfig)) {
            boolean isNew = false;

            if (stickerInfo == null) {
                isNew = true;
                stickerInfo = new StickerInfo();
                // A new sticker runs from the playhead, converted to milliseconds, to the
                // ViewModel's max frames, and gets a freshly generated id.
                stickerInfo.setTimelineRange(TimeUtils.secondsToMillis(videoHost.getPlayerView().getCurrentPosition()), viewModel.getMaxFrames());
                stickerInfo.setId(TimeUtils.generateId());
            }

            stickerInfo.setStyleId(info.pid);
            stickerInfo.setCategory(info.category, info.icon);
            stickerInfo.setResourceId(info.resourceId);

            // 更新原始矩形的宽高比
            if (info.srcWidth > 0 && info.srcHeight > 0) {
                RectF targetRect = stickerInfo.getRectOriginal();
                if (targetRect != null && !targetRect.isEmpty()) {
                    double aspectRatio = info.srcWidth / info.srcHeight;
                    float longEdge = Math.max(targetRect.width(), targetRect.height());
                    PointF center = new PointF(targetRect.centerX(), targetRect.centerY());
                    float newWidth = longEdge, newHeight = longEdge;
                    if (aspectRatio > 1){
                        newHeight /=  aspectRatio;
                    }else{
                        newWidth *= aspectRatio;
                    }

                    targetRect.set(center.x - newWidth / 2, center.y - newHeight / 2, center.x + newWidth / 2, center.y + newHeight / 2);
                }
            }

            // Only new stickers get a disf value: the style's own when isSetSizeW is true,
            // otherwise the default. Existing stickers keep theirs.
            if (isNew) {
                if (info.isSetSizeW()) {
                    stickerInfo.setDisf(info.disf);
                } else {
                    stickerInfo.setDisf(getDefaultDisf());
                }
            }

            // Renders first, then adds the sticker to the ViewModel and selects it.
            renderSticker(stickerInfo);

            viewModel.addSticker(stickerInfo);
            viewModel.selectSticker(stickerInfo);
        } else {
            onToast(getString(R.string.error_format));
        }
    }

    // ==================== UI 更新 ====================

    private void updateVisibility() {
        // Two layouts: without a subtitle the tabs and pager show; with one, the edit menu and
        // edit container show.
        if (wordInfo == null) {
            menuGroup.setVisibility(View.VISIBLE);
            $(R.id.hsMenu).setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            $(R.id.fragment).setVisibility(View.GONE);
        } else {
            menuGroup.setVisibility(View.GONE);
            $(R.id.hsMenu).setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            $(R.id.fragment).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通过FragmentManager来动态显示具体的编辑fragment；
     * show(),hide();
     */
    private void showEditFragment(final com.pelvovik.fragment.edit.BaseFragment fragment) {
        // Transactions commit in call order. The previous panel is hidden, and a panel not yet
        // added is removed, then added and shown in the container; an added panel is only shown.
        // commitAllowingStateLoss lets this run after the state is saved, at the risk of losing
        // the change on restore.
        if (fragment == null) return;

        FragmentManager fg = getChildFragmentManager();
        if (currentFragment != null) {
            fg.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }

        if (!fragment.isAdded()) {
            fg.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fg.beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fg.beginTransaction().show(fragment).commitAllowingStateLoss();
        }

        // Only the container is made visible here; the tabs-versus-menu swap is left to
        // updateVisibility.
        rootView.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    public static StickerAndSubtitleFragment newInstance() {
        return new StickerAndSubtitleFragment();
    }

    private void refreshWordInfo() {
        // Does nothing without a subtitle. It re-renders with refresh(false), then reselects the
        // word so ViewModel observers see the change.
        if (wordInfo != null) {
            wordInfo.refresh(false);
            viewModel.selectWord(wordInfo);
        }
    }

    protected void onToast(final String msg) {
        // Shown with an empty title and 0 as the last argument.
        DialogToastUtils.showToast(getContext(), "", msg, 0);
    }

    private float getDefaultDisf() {
        // Fixed fallback used for new stickers whose style does not set its own size.
        return 0.7473684f;
    }

    /**
     * 渲染贴纸
     *
     * @param sticker 贴纸信息
     */
    private void renderSticker(final StickerInfo sticker) {
        // Does nothing without a sticker or a host.
        if (sticker == null || videoHost == null) return;

        final int width = videoHost.getWidth(), height = videoHost.getHeight();
        // Adding 0.0f forces float division. Example: 1080×1920 gives 0.5625.
        sticker.setPreviewAsp(width / (0.0f + height));
        sticker.setParent(width, height);
        final VirtualVideo virtualVideo = videoHost.getVirtualVideo();

        // The sticker's earlier objects are cleared from the video before the new export is run.
        sticker.removeListLiteObject(virtualVideo);

        final StickerExportHandler handler = new StickerExportHandler(this.getContext(), sticker, width, height);
        handler.export(virtualVideo);
    }

    /**
     * Both pages are built eagerly in the constructor, and createFragment hands back those same
     * instances: sticker at index 0, subtitle at index 1.
     */
    private class StickerSubtitlePagerAdapter extends FragmentStateAdapter {
        private final ArrayList<com.pelvovik.fragment.edit.BaseFragment> fragments = new ArrayList<>();

        public StickerSubtitlePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            // Sticker picks go to applyStickerStyle.
            StickerFragment stickerFragment = StickerFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.stickerUrl, uiConfig.mMinVerSticker);
            stickerFragment.setListener(info -> {
                applyStickerStyle(info);
            });

            SubtitleFragment subtitleFragment = SubtitleFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.mMinVerSub);
            subtitleFragment.setListener(new SubtitleFragment.SubtitleSelectListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onStyleSelected(StyleInfo entity) {
                    // The subtitle list and the bubble panel share applySubtitleBubble, so both
                    // create or restyle a subtitle the same way.
                    applySubtitleBubble(entity);
                }
            });

            fragments.add(stickerFragment);
            fragments.add(subtitleFragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the pre-built instance for the page rather than a new fragment.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * The pages belong to the activity's FragmentManager, not this fragment's child manager,
         * so hidden changes are forwarded to each one by hand.
         */
        public void dispatchHiddenChanged(boolean hidden) {
            for (int i = 0, size = fragments.size(); i < size; i++) {
                com.pelvovik.fragment.edit.BaseFragment fragment = fragments.get(i);
                fragment.onHiddenChanged(hidden);
            }
        }
    }
}
