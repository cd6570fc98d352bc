/*
 * Drives the camera screen's overlay controls: it binds the menu buttons, speed selector, zoom
 * controls, mode switcher and record button, and forwards most user actions to the
 * CameraMenuListener set through setListener. State is shared with the activity through
 * CameraViewModel and StickerViewModel, whose LiveData (mirror flag, selected template, sticker,
 * zoom scale, proportion index) update the flash button, template icon, music row, record duration
 * and zoom display. The host pushes recording state back in through onRecordProgress,
 * setRecordProgress and setMenuHidden, which reshape the layout once clips exist. A main-thread
 * Handler runs the delayed tasks: going back from the zoom main panel to the menu panel and hiding
 * the speed panel, while menuOpenView runs the task that re-enables menu items after the live menu
 * opens.
 */
package com.dalrivio.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.tradplus.ads.CameraSettings;
import com.tradplus.ads.CameraMenuListener;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.fragment.sticker.StickerFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.MusicItem;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.demo.recorder.ui.CustomMenuView;
import com.dalrivio.camera.ui.ExtRadioGroup;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.dalrivio.camera.ui.ZoomView;
import com.dalrivio.camera.ui.ZoomViewBar;
import com.dalrivio.camera.utils.ProportionPopup;
import com.dalrivio.camera.utils.WhiteBalanceMenu;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.ViewAnimUtils;
import com.dalrivio.camera.utils.ImageLoadUtils;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.StickerViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机菜单Fragment
 */

public class CameraMenuFragment extends BaseFragment {

    /**
     * Speed multipliers offered by speedGroup, indexed by the selected position; index 2 (1.0) is
     * normal speed, so onSpeedSelected marks speedMenu selected for any other index and
     * findSpeedIndex falls back to 2.
     */
    private final static double[] zoomSteps = {1 / 3.0, 0.5, 1.0, 2.0, 3.0};
    private TextView zoomValueText;
    private ZoomViewBar zoomViewBar;
    private ViewGroup zoomGroupLayout;
    private RecorderProgressViewNew progressView;
    private ExtRoundRectSimpleDraweeView stickerView;
    private ImageView cancelView, albumView, deleteView, completeView, menuOpenView, albumView2;
    private TextView timeText;
    private CameraMenu settingMenu, speedMenu, countDownMenu, flashMenu, flipMenu, whiteBalanceMenu,
            beautifyMenu, particleMenu, filterMenu, proportionMenu, effectsMenu;
    private MusicPanel menuHelper;
    private ExtRadioGroup speedGroup;
    private RelativeLayout shotLayout;
    private ViewGroup bottomLayout;
    private LinearLayout beautifyLayout, filterLayout, stickerLayout, templetMenuLayout, menuLiveLayout;
    private CustomMenuView menuView;
    private CameraViewModel cameraViewModel;
    private StickerViewModel stickerViewModel;
    /**
     * Current capture mode as one of RecorderProgressViewNew's STATUE_ constants; it is passed to
     * menuView.setMenuItems as the initial selection and updated by setRecordStatus.
     */
    private int recordMode = RecorderProgressViewNew.STATUE_VIDEO;
    private CameraMenuListener listener;
    private ZoomView zoomView;
    /**
     * Currently chosen speed multiplier, only ever assigned from zoomSteps; starting at 1 makes
     * findSpeedIndex return 2, so the selector opens on normal speed.
     */
    private double zoomScale = 1;
    /**
     * Layout variant read from the camera config in onCreateView before initView; values 0 to 5
     * choose which controls initView and updatePhotoButton show, and 3 also adds the MV item to
     * the mode switcher.
     */
    private int uiType = 0;
    private ImageManager.ImageListParam imageListParam;
    private RelativeLayout recPhotoLayout;
    /**
     * Posted on menuOpenView 3000 ms after the live menu opens; hideMenus only re-enables the menu
     * items, leaving the live layout and the toggle's selection as they are.
     */
    private Runnable hideMenuTask = () -> hideMenus();
    /**
     * Message code used with handler; scheduleAutoHide and the zoom bar's seek start remove
     * pending messages of this code so only one timeout is ever queued.
     */
    private final int hideMessageType = 2;
    // 自定义handler
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the delay queued by scheduleAutoHide expires, the UI goes back from the zoom
            // main panel to the menu panel.
            if (msg.what == hideMessageType) {
                showMenuPanel();
            }
        }
    };
    /**
     * Visibility the music row gets when it is not hidden for recording; set in onCreateView from
     * whether the configured sound URL is empty and reused by setMenuHidden when restoring the
     * row.
     */
    private int musicVisibility = View.VISIBLE;

    public CameraMenuFragment() {
    }

    public static CameraMenuFragment newInstance() {
        CameraMenuFragment fragment = new CameraMenuFragment();
        return fragment;
    }

    /**
     * 开始自动隐藏菜单面板计时
     */
    private void scheduleAutoHide() {
        // Removing any pending message first restarts the countdown, so repeated calls give a full
        // 3000 ms from the last call instead of queuing several switches.
        handler.removeMessages(hideMessageType);
        handler.sendEmptyMessageDelayed(hideMessageType, 3000);
    }

    /**
     * 切换到主面板
     */
    private void showMainPanel() {
        // The zoom bar group replaces the compact zoom button, and the menus, cancel button and
        // music row are hidden; scheduleAutoHide then returns to the menu panel after 3000 ms
        // unless a seek is in progress.
        zoomView.setVisibility(View.GONE);
        zoomGroupLayout.setVisibility(View.VISIBLE);
        zoomValueText.setVisibility(View.VISIBLE);
        $(R.id.svMenu).setVisibility(View.GONE);
        $(R.id.ivCancel).setVisibility(View.GONE);
        $(R.id.musicLayout).setVisibility(View.GONE);
        // getTouchView may return null, in which case the touch view's enabled state is left
        // unchanged.
        final View touchView = listener.getTouchView();
        if (touchView != null) {
            touchView.setEnabled(false);
        }
        scheduleAutoHide();
        $(R.id.mainLayout).setVisibility(View.VISIBLE);
    }

    /**
     * 显示菜单面板
     */
    private void showMenuPanel() {
        // Inverse of showMainPanel with the touch view re-enabled, but no timer is scheduled; it
        // is reached from the handler timeout and from a click on mainLayout.
        zoomValueText.setVisibility(View.GONE);
        zoomView.setVisibility(View.VISIBLE);
        zoomGroupLayout.setVisibility(View.GONE);
        $(R.id.svMenu).setVisibility(View.VISIBLE);
        $(R.id.ivCancel).setVisibility(View.VISIBLE);
        $(R.id.musicLayout).setVisibility(View.VISIBLE);
        final View touchView = listener.getTouchView();
        if (touchView != null) {
            touchView.setEnabled(true);
        }
        $(R.id.mainLayout).setVisibility(View.GONE);
    }

    /**
     * 根据配置初始化按键布局
     */
    private void initView() {
        // Relies on menuHelper and uiType, both set in onCreateView just before this call; each
        // listener registered below routes a button to one of the private handlers in this class.
        zoomValueText = $(R.id.tvZoomValue);
        zoomViewBar = $(R.id.zoomViewBar);
        zoomGroupLayout = $(R.id.groupZoomLayout);
        progressView = $(R.id.btnRecorder);
        stickerView = $(R.id.ivRecorderSticker);
        cancelView = $(R.id.ivCancel);
        albumView = $(R.id.ivAlbum);
        albumView2 = $(R.id.ivAlbum2);
        beautifyLayout = $(R.id.linearBeautify);
        deleteView = $(R.id.ivDelete);
        completeView = $(R.id.ivComplete);
        deleteView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);

        timeText = $(R.id.tvTime);
        settingMenu = $(R.id.tvSetting);
        speedMenu = $(R.id.tvSpeed);
        countDownMenu = $(R.id.tvCountDown);
        flashMenu = $(R.id.tvFlashLamp);
        flipMenu = $(R.id.tvFlip);
        whiteBalanceMenu = $(R.id.tvWhiteBalance);
        beautifyMenu = $(R.id.tvBeautify);
        particleMenu = $(R.id.tvParticle);
        effectsMenu = $(R.id.tvEffects);
        filterMenu = $(R.id.tvFilter);
        proportionMenu = $(R.id.tvProportion);
        speedGroup = $(R.id.mixRecorderSpeed);
        menuView = $(R.id.cmv_rec_photo);
        templetMenuLayout = $(R.id.aeTempletMenu);
        templetView = $(R.id.ivRecorderTemplet);
        // Tapping the music entry hides the bottom bar before asking the listener to open the
        // music panel; nothing happens if no listener is set.
        menuHelper.bindViews(mRoot, () -> {
            if (listener != null) {
                setBottomHidden(true);
                listener.showMusicPanel();
            }
        });
        // Cases differ only in whether the proportion button shows and which status the record
        // button starts in: 3 starts in MV, 4 and 5 in template, 0 to 2 in video; any other value
        // leaves the layout's defaults.
        switch (uiType) {
            case 0:
                proportionMenu.setVisibility(View.VISIBLE);
                templetMenuLayout.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                progressView.setStatue(RecorderProgressViewNew.STATUE_VIDEO);
                break;
            case 1:
                proportionMenu.setVisibility(View.GONE);
                templetMenuLayout.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                progressView.setStatue(RecorderProgressViewNew.STATUE_VIDEO);
                break;
            case 2:
                proportionMenu.setVisibility(View.GONE);
                templetMenuLayout.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                progressView.setStatue(RecorderProgressViewNew.STATUE_VIDEO);
                break;
            case 3:
                proportionMenu.setVisibility(View.VISIBLE);
                templetMenuLayout.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                progressView.setStatue(RecorderProgressViewNew.STATUE_MV);
                break;
            case 4:
                proportionMenu.setVisibility(View.GONE);
                templetMenuLayout.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                progressView.setStatue(RecorderProgressViewNew.STATUE_TEMPLATE);
                break;
            case 5:
                proportionMenu.setVisibility(View.GONE);
                templetMenuLayout.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                progressView.setStatue(RecorderProgressViewNew.STATUE_TEMPLATE);
                break;
            default:
                break;
        }

        speedGroup.setIListener(checkedPosition -> onSpeedSelected(checkedPosition));
        // zoomScale is still 1 at this point, so the index is 2 and the normal-speed item is
        // preselected.
        int speedPosition = findSpeedIndex();
        speedGroup.setItems(speedPosition, getResources().getStringArray(R.array.vecamera_record_speed));
        cancelView.setOnClickListener(v -> onCancelClick(v));


        proportionMenu.setOnClickListener(v -> onProportionClick(v));
        settingMenu.setOnClickListener(v -> onSettingClick(v));
        speedMenu.setOnClickListener(v -> onSpeedClick(v));
        countDownMenu.setOnClickListener(v -> onCountDownClick(v));
        flashMenu.setOnClickListener(v -> toggleFlash(v));
        flipMenu.setOnClickListener(v -> onFlipClick(v));
        whiteBalanceMenu.setOnClickListener(v -> onWhiteBalanceClick(v));
        beautifyLayout.setOnClickListener(v -> onBeautifyLayoutClick(v));
        beautifyMenu.setOnClickListener(v -> onBeautifyMenuClick(v));
        particleMenu.setOnClickListener(v -> onParticleClick(v));
        effectsMenu.setOnClickListener(v -> onEffectsClick(v));
        filterMenu.setOnClickListener(v -> onFilterClick(v));

        recPhotoLayout = $(R.id.ll_rec_photo);

        albumView.setOnClickListener(v -> onAlbumClick(v));
        albumView2.setOnClickListener(v -> onAlbum2Click(v));
        deleteView.setOnClickListener(v -> onDeleteClick(v));
        completeView.setOnClickListener(v -> onCompleteClick(v));
        // Returning true from onRecordTouch consumes each touch event, so the record button keeps
        // receiving the whole down, move and up sequence and forwards every event to the listener.
        progressView.setOnTouchListener((v, event) -> onRecordTouch(v, event));
        templetView.setOnClickListener(v -> onTempletClick(v));
        stickerLayout = $(R.id.ll_sticker);
        // The sticker entry shows only when StickerFragment.stickerEnabled is true;
        // updateMediaButtons applies the same flag to the album and media views.
        stickerLayout.setVisibility(StickerFragment.stickerEnabled ? View.VISIBLE : View.GONE);
        stickerLayout.setOnClickListener(v -> onStickerClick(v));
        filterLayout = $(R.id.ll_filter);
        filterLayout.setOnClickListener(v -> onFilterLayoutClick(v));
        updateMediaButtons();
    }

    private boolean onRecordTouch(View v, MotionEvent event) {
        if (listener != null) {
            listener.onShutterTouch(event);
        }
        return true;
    }

    /**
     * 比例选择器
     */
    private void onProportionClick(View v) {
        // Any open panel is closed before the popup appears; the popup starts on the current
        // proportion index and reports a pick through postProportion.
        if (listener != null) {
            listener.hidePanel();
        }
        final ProportionPopup popup = new ProportionPopup();
        popup.showProportionPopup(getActivity(), proportionMenu, cameraViewModel.getSelectedIndex().getValue(), this::postProportion);
    }

    /**
     * 切换速度面板的显示或隐藏。
     */
    private void onSpeedClick(View v) {
        if (listener == null) {
            return;
        }
        // When listener.hidePanel() returns true the speed panel is opened outright; otherwise the
        // click toggles its current visibility.
        if (listener.hidePanel()) {
            setSpeedPanelVisible(true);
        } else {
            boolean flag = $(R.id.ll_speed).getVisibility() == View.VISIBLE;
            setSpeedPanelVisible(!flag);
        }
    }

    private void hideSpeedPanel() {
        // 隐藏面板
        setSpeedPanelVisible(false);
    }

    /**
     * Kept in a field so scheduleSpeedHide and setSpeedPanelVisible can cancel exactly this
     * pending callback.
     */
    private Runnable hideSpeedTask = () -> hideSpeedPanel();

    private void scheduleSpeedHide() {
        // Cancelling first means each speed pick restarts the 3000 ms window before the panel
        // hides.
        handler.removeCallbacks(hideSpeedTask);
        handler.postDelayed(hideSpeedTask, 3000);
    }

    /**
     * 根据传入的录制状态设置相应的录制时长。
     *
     * @param status 录制状态，100 表示 15 秒，其他表示默认录制时长。
     */
    private void applyRecordDuration(int status) {
        // Precedence: a selected template's duration wins, then the fixed 15000 ms for MV status,
        // then CameraConfig's default. Example: with no template and STATUE_MV the limit is 15000
        // ms whatever the config holds.
        AETemplateInfo aeTemplateInfo = cameraViewModel.getSelectedTemplate().getValue();
        if (aeTemplateInfo != null) {
            ((AbstractRecordActivity) requireActivity()).setRecordDuration(aeTemplateInfo.getDurationMs());
        } else {
            if (status == RecorderProgressViewNew.STATUE_MV) {
                ((AbstractRecordActivity) requireActivity()).setRecordDuration(15000);
            } else {
                ((AbstractRecordActivity) requireActivity()).setRecordDuration(CameraConfig.getRecordDuration());
            }
        }
    }

    /**
     * 启用或禁用菜单项。
     *
     * @param enable 是否启用菜单项，true 表示启用，false 表示禁用。
     */
    private void setMenusEnabled(boolean enable) {
        // Applies one flag to all eleven CameraMenu items; onMenuToggleClick passes false while
        // the live menu is expanded and true when it collapses, and hideMenus passes true.
        settingMenu.setMenuEnabled(enable);
        speedMenu.setMenuEnabled(enable);
        filterMenu.setMenuEnabled(enable);
        countDownMenu.setMenuEnabled(enable);
        flashMenu.setMenuEnabled(enable);
        flipMenu.setMenuEnabled(enable);
        whiteBalanceMenu.setMenuEnabled(enable);
        beautifyMenu.setMenuEnabled(enable);
        particleMenu.setMenuEnabled(enable);
        effectsMenu.setMenuEnabled(enable);
        proportionMenu.setMenuEnabled(enable);
    }

    private void updateZoom(@Nullable Float value) {
        // Null values from the scale LiveData are ignored.
        if (value != null) {
            zoomView.setZoomValue(value);
            zoomViewBar.setValue(value);
            // Whole numbers drop the decimal: a value of 2.0 shows as "2x", while 1.5 shows as
            // "1.5x".
            zoomValueText.setText(value % 1 == 0 ? (int) (float) value + "x" : value + "x");
        }
    }

    private int findSpeedIndex() {
        // 查找当前录制速度在速度列表中的索引，找不到时为 2
        for (int i = 0; i < zoomSteps.length; i++) {
            // Exact double comparison works here because zoomScale only ever holds 1 or an element
            // of zoomSteps.
            if (zoomScale == zoomSteps[i]) {
                return i;
            }
        }
        return 2;
    }

    private void onTempletClick(View v) {
        if (listener != null) {
            setBottomHidden(true);
            listener.showTemplatePanel();
        }
    }

    private void onStickerClick(View v) {
        setBottomHidden(true);
        listener.showStickerPanel();
    }

    private void onFilterLayoutClick(View v) {
        setBottomHidden(true);
        listener.showFilterPanel();
    }

    private ExtRoundRectSimpleDraweeView templetView;


    private void onSpeedSelected(int idx) {
        // Any position other than 2 marks the speed button selected; for example position 0 sets
        // zoomScale to 1/3 and passes that to listener.setRecordSpeed.
        speedMenu.setSelected(idx != 2);
        zoomScale = zoomSteps[idx];
        if (listener != null) {
            listener.setRecordSpeed(zoomScale);
        }
        // A pick keeps the speed panel open for another 3000 ms.
        scheduleSpeedHide();
    }

    private void onBeautifyLayoutClick(View v) {
        if (listener != null) {
            setBottomHidden(true);
            listener.showBeautyPanel();
        }
    }

    private void onBeautifyMenuClick(View v) {
        if (listener != null) {
            setBottomHidden(true);
            listener.showBeautyPanel();
        }
    }

    private void onParticleClick(View v) {
        if (listener != null) {
            setBottomHidden(true);
            listener.showParticlePanel();
        }
    }

    private void onEffectsClick(View v) {
        if (listener != null) {
            setBottomHidden(true);
            listener.showEffectsPanel();
        }
    }

    /**
     * Settings open without hiding the bottom bar, unlike the beauty, filter, particle and effects
     * entries.
     */
    private void onSettingClick(View v) {
        if (listener != null) {
            listener.showSettingPanel();
        }
    }

    private void onMenuSelected(int checkMenuType) {
        // checkMenuType is a position in menuView; getTypeAt maps it to the STATUE_ value stored
        // with that item in onCreateView.
        setRecordStatus(menuView.getTypeAt(checkMenuType));
    }

    private void onCancelClick(View v) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onFilterClick(View v) {
        if (listener != null) {
            setBottomHidden(true);
            listener.showFilterPanel();
        }
    }

    /**
     * Both album buttons ask the listener to cancel and finish.
     */
    private void onAlbumClick(View v) {
        if (listener != null) {
            listener.cancelAndFinish();
        }
    }

    private void onAlbum2Click(View v) {
        if (listener != null) {
            listener.cancelAndFinish();
        }
    }

    private void onDeleteClick(View v) {
        if (listener != null) {
            listener.onDelete();
        }
    }

    private void onCompleteClick(View v) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void onTemplateChanged(AETemplateInfo aeTemplateInfo) {
        // No template: restore the default icon and video status and clear the music row. With a
        // template: show its icon, switch the record button to template status and show the
        // template's music labelled with the template name.
        if (aeTemplateInfo == null) {
            Glide.with(this).load(R.drawable.vecamera_menu_template).into(templetView);
            progressView.setStatue(RecorderProgressViewNew.STATUE_VIDEO);
            setMusicItem(null);
        } else {
            ImageLoadUtils.loadUrl(Glide.with(this), templetView, aeTemplateInfo.getIconPath());
            progressView.setStatue(RecorderProgressViewNew.STATUE_TEMPLATE);
            MusicItem musicItem = new MusicItem(aeTemplateInfo.getMusic());
            musicItem.setName(aeTemplateInfo.getName());
            setMusicItem(musicItem);
        }
        // Both branches hide the proportion button and recompute the duration for the currently
        // selected mode, so clearing a template returns the limit to the MV or config value.
        hideProportionMenu();
        applyRecordDuration(menuView.getTypeAt(menuView.getIndex()));
    }

    private void onStickerChanged(AETemplateInfo aeTemplateInfo) {
        if (aeTemplateInfo == null) {
            Glide.with(this).load(R.drawable.vecamera_menu_prop).into(stickerView);
        } else {
            ImageLoadUtils.loadUrl(Glide.with(this), stickerView, aeTemplateInfo.getIconPath());
        }
    }

    /**
     * 切换闪光灯状态的方法
     *
     * @param v 点击触发的视图
     */
    private void toggleFlash(View v) {
        if (listener != null) {
            // The selection flips at once as feedback, and is applied to the recorder 50 ms later
            // from the view's message queue.
            flashMenu.setSelected(!flashMenu.isSelected());
            flashMenu.postDelayed(() -> applyFlashMode(), 50);
        }
    }

    /**
     * 应用闪光灯模式。
     * 根据当前选中状态设置闪光灯模式，并更新 ViewModel 中的镜像状态。
     */
    private void applyFlashMode() {
        // 设置闪光灯模式，当前选中状态将决定是否开启闪光灯
        boolean flashMode = flashMenu.isSelected();
        // Re-posting the mirror flag's current value makes its observers run again, which includes
        // updateFlashState.
        RecorderCore.setFlashMode(flashMode);
        // 更新 ViewModel 中的镜像状态，以保持状态同步
        cameraViewModel.getMirrorEnabled().postValue(cameraViewModel.getMirrorEnabled().getValue());
    }

    private void updateFlashState(boolean mirrorEnabled) {
        if (flashMenu == null) {
            return;
        }
        // With mirroring on, the flash button is disabled and shown off; otherwise it is
        // re-enabled and its selection is read back from RecorderCore, so it follows the mode the
        // recorder actually holds.
        if (mirrorEnabled) {
            flashMenu.setEnabled(false);
            flashMenu.setSelected(false);
        } else {
            flashMenu.setEnabled(true);
            // 直接更新闪光灯状态以反映底层摄像头状态
            flashMenu.setSelected(RecorderCore.getFlashMode());
        }
    }

    private void onFlipClick(View v) {
        if (listener != null) {
            listener.switchCamera();
        }
    }

    private void onCountDownClick(View v) {
        if (listener != null) {
            setBottomHidden(true);
            // The countdown panel receives the record button's total time.
            listener.showDelayPanel(progressView.getTotalTime());
        }
    }

    private void onWhiteBalanceClick(View v) {
        // The speed panel and any listener panel are closed before the white-balance popup opens
        // on the shared CameraViewModel.
        setSpeedPanelVisible(false);
        if (listener != null) {
            listener.hidePanel();
        }
        final WhiteBalanceMenu popup = new WhiteBalanceMenu();
        popup.show(getActivity(), whiteBalanceMenu, cameraViewModel);
    }

    private void hideProportionMenu() {
        proportionMenu.setVisibility(View.GONE);
    }

    private void postProportion(int position) {
        // LiveData.setValue must run on the main thread, unlike the postValue used in
        // applyFlashMode.
        cameraViewModel.getSelectedIndex().setValue(position);
    }

    /**
     * 更新时间显示文本框。
     * 如果秒数大于0，则显示时间，否则隐藏文本框。
     *
     * @param seconds 当前的秒数。
     */
    private void updateTimeText(int seconds) {
        // Zero or negative values hide the timer; resetProgress relies on this by passing 0.
        if (seconds > 0) {
            // 如果时间文本当前不可见，则将其设置为可见
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }
            // 格式化时间显示并设置到时间文本框中
            timeText.setText(CameraUtils.formatTime(seconds, false, false));
        } else {
            // 如果秒数不大于0，隐藏时间文本框
            timeText.setVisibility(View.GONE);
        }
    }

    private void onMainLayoutClick(View view) {
        showMenuPanel();
    }

    public void refreshDuration() {
        // menuView is null until initView runs, so calls before the view exists do nothing.
        if (menuView != null) {
            int menuType = menuView.getTypeAt(menuView.getIndex());
            applyRecordDuration(menuType);
        }
    }

    private void loadLatestThumbnail() {
        Activity activity = requireActivity();
        if (activity == null) {
            return;
        }
        // Takes the first entry of the list chosen by onlyMode in onCreateView (photos, videos or
        // all media) and shows it on both album buttons; when getImageAt(0) returns null the
        // buttons keep their current image.
        final IImage latest = ImageManager.makeImageList(activity.getContentResolver(), imageListParam).getImageAt(0);
        if (latest != null) {
            ImageLoadUtils.loadUrl(Glide.with(this), albumView, latest.getDataPath());
            ImageLoadUtils.loadUrl(Glide.with(this), albumView2, latest.getDataPath());
        }
    }

    public void setMusicItem(MusicItem musicItem) {
        menuHelper.showMusic(musicItem);
    }

    public void resetProgress() {
        if (progressView != null) {
            // -1 is the reset progress value, and updateTimeText(0) hides the timer.
            progressView.setProgress(-1);
            updateTimeText(0);
        }
    }

    public void setListener(CameraMenuListener controller) {
        listener = controller;
    }

    public void setRecordStatus(int status) {
        // The mode is stored, forwarded to the listener and shown on the record button before the
        // per-mode controls change.
        recordMode = status;
        if (listener != null) {
            listener.setRecordMode(status);
        }
        progressView.setStatue(status);
        // Photo mode hides speed and countdown and sets no duration; other modes recompute the
        // duration through applyRecordDuration. The timer text is hidden in both branches.
        if (status == RecorderProgressViewNew.STATUE_PHOTO) {
            speedMenu.setVisibility(View.GONE);
            countDownMenu.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            applyRecordDuration(status);
            speedMenu.setVisibility(View.VISIBLE);
            countDownMenu.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }
    }

    public void setRecordProgress(int progress) {
        // Record button and timer take the same value here; onRecordProgress instead calls
        // progressView.onProgress and also reshapes the buttons.
        progressView.setProgress(progress);
        updateTimeText(progress);
    }

    public void setBottomHidden(boolean hidden) {
        // Hiding the bottom bar also closes the speed panel and cancels its pending auto-hide
        // through setSpeedPanelVisible(false).
        bottomLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);

        if (hidden) {
            setSpeedPanelVisible(false);
        }
    }

    public void updatePhotoButton(boolean show) {
        // Modes 2 and 1 select photo-only or video-only capture in onCreateView, so the mode
        // switcher stays invisible. Otherwise uiType 4 and 5 hide it too, and all other types show
        // it only when show is true and the media list is empty.
        if (listener.getOnlyMode() == 2) {
            menuView.setVisibility(View.INVISIBLE);
        } else if (listener.getOnlyMode() == 1) {
            menuView.setVisibility(View.INVISIBLE);
        } else {
            if (uiType == 3) {
                menuView.setVisibility(show && cameraViewModel.getMediaList().getValue().size() == 0 ? View.VISIBLE : View.INVISIBLE);
            } else if (uiType == 4 || uiType == 5) {
                menuView.setVisibility(View.INVISIBLE);
            } else {
                menuView.setVisibility(show && cameraViewModel.getMediaList().getValue().size() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void updateRecordButtons(boolean show) {
        // deleteView is null before initView, which makes this a no-op until views are bound.
        // Showing delete and complete hides the mode switcher, and the template entry shows only
        // while there are no clips.
        if (deleteView != null) {
            deleteView.setVisibility(show ? View.VISIBLE : View.GONE);
            completeView.setVisibility(show ? View.VISIBLE : View.GONE);
            updatePhotoButton(!show);
            setTempletVisible(listener.getClipCount() == 0);
        }
    }

    public void stopProgress() {
        progressView.stop();
    }

    public void onRecordProgress(int progress) {
        // The timer shows the same progress value the record button receives.
        progressView.onProgress(progress);
        updateTimeText(progress);
        // Once getClipCount() is above zero, delete and complete appear and zoom and settings are hidden.
        int maxDuration = listener.getClipCount();
        updateRecordButtons(maxDuration > 0);
        setZoomViewHidden(maxDuration > 0);
        settingMenu.setVisibility(maxDuration != 0 ? View.GONE : View.VISIBLE);
        // The proportion button is hidden on every progress update, even when no clip exists yet.
        hideProportionMenu();
    }

    public void setTotalTime(int totalTime) {
        if (progressView != null) {
            progressView.setTotalTime(totalTime);
        }

    }

    public void setRecording(boolean isRecording) {
        progressView.setRecording(isRecording);
    }

    public void setProportionVisible(boolean proportionVisible) {
        proportionMenu.setVisibility(proportionVisible ? View.VISIBLE : View.GONE);
    }

    public void setSpeedPanelVisible(boolean visible) {
        // Showing starts a 3000 ms auto-hide; hiding cancels any pending one so a stale callback
        // cannot reopen or re-hide later.
        $(R.id.ll_speed).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            scheduleSpeedHide();
        } else {
            handler.removeCallbacks(hideSpeedTask);
        }
    }

    public void setTempletVisible(boolean show) {
        templetMenuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // With stickers enabled the sticker entry follows the template entry; otherwise the
        // ll_media group does.
        if (StickerFragment.stickerEnabled) {
            stickerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            $(R.id.ll_media).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setMenuHidden(boolean hide) {
        setRecording(hide);
        // INVISIBLE rather than GONE keeps these views' space while recording, so the surrounding
        // layout does not shift.
        List<View> viewsToHide = new ArrayList<>();
        viewsToHide.add(flashMenu);
        viewsToHide.add(settingMenu);
        viewsToHide.add($(R.id.ivLine));
        viewsToHide.add(countDownMenu);
        // The album button is only listed when stickers are enabled, matching updateMediaButtons,
        // which shows it only in that case.
        if (StickerFragment.stickerEnabled) {
            viewsToHide.add(albumView);
        }
        viewsToHide.add(menuLiveLayout);
        viewsToHide.add(menuOpenView);
        for (View view : viewsToHide) {
            view.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
        cancelView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        deleteView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        completeView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        speedGroup.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        // Restoring uses musicVisibility, so a music row hidden for an empty sound URL stays
        // hidden.
        $(R.id.musicLayout).setVisibility(hide ? View.INVISIBLE : musicVisibility);
        // Settings use GONE and stay hidden after recording while any clip exists.
        settingMenu.setVisibility(hide || listener.getClipCount() != 0 ? View.GONE : View.VISIBLE);
        beautifyLayout.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        filterLayout.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        updatePhotoButton(!hide);
        // When clips exist the restore is partly undone: proportion, mode switcher and zoom button
        // stay hidden, overriding the updatePhotoButton(!hide) call just above.
        if (!hide && listener.getClipCount() > 0) {
            setProportionVisible(false);
            updatePhotoButton(false);
            setZoomViewHidden(true);
        }
        // Hidden while recording; afterwards the template entry returns only if no clip has been
        // recorded.
        if (hide) {
            setTempletVisible(false);
        } else {
            setTempletVisible(listener.getClipCount() == 0);
        }
    }

    private void updateMediaButtons() {
        // Exactly one of the ll_media group and the album button is shown, chosen by
        // stickerEnabled.
        if (StickerFragment.stickerEnabled) {
            $(R.id.ll_media).setVisibility(View.GONE);
            $(R.id.ivAlbum).setVisibility(View.VISIBLE);
        } else {
            $(R.id.ll_media).setVisibility(View.VISIBLE);
            $(R.id.ivAlbum).setVisibility(View.GONE);
        }
    }

    public void setZoomViewHidden(boolean hidden) {
        if (zoomView != null) {
            zoomView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setZoomVisibility(int visibility) {
        // Acts only while zoomGroupLayout is not visible, that is while the menu panel rather than
        // the zoom main panel is up, and only touches zoomValueText when its visibility differs.
        if (zoomValueText != null && zoomGroupLayout != null && zoomGroupLayout.getVisibility() != View.VISIBLE) {
            if (zoomValueText.getVisibility() != visibility) {
                zoomValueText.setVisibility(visibility);
            }
        }
    }

    @Override
    public @Nullable
    View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_menu_fragment_layout, container, false);

        // MusicPanel gets the listener at construction, and listener.getOnlyMode() is called directly below,
        // so setListener must run before this view is created.
        menuHelper = new MusicPanel(listener);
        bottomLayout = $(R.id.bottomLayout);
        // Both view models are scoped to the activity, so their state is shared with the activity
        // and with other fragments that request them from it.
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        stickerViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
        // LiveData dispatches only once the view lifecycle is started, so these observers first
        // run after initView below has bound flashMenu, templetView and stickerView.
        cameraViewModel.getMirrorEnabled().observe(getViewLifecycleOwner(), enabled -> updateFlashState(enabled));
        cameraViewModel.getSelectedTemplate().observe(getViewLifecycleOwner(), aeTemplateInfo -> onTemplateChanged(aeTemplateInfo));
        stickerViewModel.getTemplateLive().observe(getViewLifecycleOwner(), aeTemplateInfo -> onStickerChanged(aeTemplateInfo));
        // uiType must be read before initView, whose switch and button setup depend on it.
        uiType = CameraSettings.getInstance().getCameraConfig().cameraUIType;
        initView();
        menuLiveLayout = $(R.id.menu_live_all);
        menuOpenView = $(R.id.menu_iv_open);
        menuOpenView.setOnClickListener(v -> onMenuToggleClick(v));
        // Mode 2 lists photos, hides the switcher and selects photo mode in a posted task that
        // runs after onCreateView returns; mode 1 does the same for video. Otherwise all media are
        // listed and the switcher gets video and photo, with MV first when uiType is 3.
        if (listener.getOnlyMode() == 2) {
            imageListParam = ImageManager.allPhotos(true, true);
            menuView.setVisibility(View.INVISIBLE);
            menuView.postDelayed(() -> switchToPhoto(), 0);
        } else if (listener.getOnlyMode() == 1) {
            imageListParam = ImageManager.allVideos(true, true);
            menuView.setVisibility(View.INVISIBLE);
            menuView.postDelayed(() -> switchToVideo(), 0);
        } else {
            imageListParam = ImageManager.allMedia(true, true);
            ArrayList<CustomMenuView.MenuItem> menuItems = new ArrayList<>();
            if (uiType == 3) {
                menuItems.add(new CustomMenuView.MenuItem(getString(R.string.vecamera_menu_MV_15s), RecorderProgressViewNew.STATUE_MV));
            }
            menuItems.add(new CustomMenuView.MenuItem(getString(R.string.vecamera_menu_videotape), RecorderProgressViewNew.STATUE_VIDEO));
            menuItems.add(new CustomMenuView.MenuItem(getString(R.string.vecamera_menu_photograph), RecorderProgressViewNew.STATUE_PHOTO));
            // recordMode starts as STATUE_VIDEO, so video is the initial selection.
            menuView.setMenuItems(menuItems, recordMode);
            menuView.setListener(v -> onMenuSelected(v));
        }
        // zoomView is bound only here, after initView; showMainPanel and showMenuPanel use it, so
        // neither may run before this line.
        zoomView = $(R.id.tvZoom);
        zoomView.setCallback(new ZoomView.Callback() {
            @Override
            public void onClick() {
                showMainPanel();
            }

            @Override
            public void onSwitch(boolean isWide) {
                // The compact zoom button switches between two fixed scales, 1f when wide and 2f
                // otherwise; the resulting scale update reaches updateZoom.
                if (isWide) {
                    cameraViewModel.setScale(1f);
                } else {
                    cameraViewModel.setScale(2f);
                }
            }
        });
        // Every scale change, whether from the button, the bar or elsewhere, is rendered by
        // updateZoom on the button, bar and text.
        cameraViewModel.getScale().observe(getViewLifecycleOwner(), this::updateZoom);
        zoomViewBar.setOnSeekListener(new ZoomViewBar.OnSeekListener() {
            @Override
            public void onSeek(float value) {
                cameraViewModel.setScale(value);
            }

            @Override
            public void onSeekEnd(float value) {
                cameraViewModel.setScale(value);
                scheduleAutoHide();
            }

            @Override
            public void onSeekStart(float value) {
                // Dragging cancels the pending return to the menu panel; onSeekEnd schedules it
                // again, so the main panel stays up for 3000 ms after the last drag.
                handler.removeMessages(hideMessageType);
            }
        });
        // An empty or null sound URL hides the music row; the value is kept for setMenuHidden.
        musicVisibility = TextUtils.isEmpty(CameraSettings.getInstance().getNetConfig().mSoundUrl) ? View.GONE : View.VISIBLE;
        $(R.id.musicLayout).setVisibility(musicVisibility);
        loadLatestThumbnail();

        shotLayout = $(R.id.rlShot);
        // The margins depend on recPhotoLayout.getHeight() and the listener's bottom space, so the
        // adjustment is posted to run later on the main thread instead of inside this method.
        menuView.post(() -> adjustBottomMargins());
        return mRoot;
    }

    private void adjustBottomMargins() {
        // The casts require both views to sit in RelativeLayout parents.
        RelativeLayout.LayoutParams paRlShot = (RelativeLayout.LayoutParams) shotLayout.getLayoutParams();
        RelativeLayout.LayoutParams paRecPhoto = (RelativeLayout.LayoutParams) recPhotoLayout.getLayoutParams();
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.dp_2);
        // The photo row sits a dp_2 gap above the getBottomSpace() offset. Example: 300 px, height 120
        // px, dp_2 = 4 px gives a bottom margin of 176 px.
        paRecPhoto.bottomMargin = listener.getBottomSpace() - recPhotoLayout.getHeight() - margin;
        recPhotoLayout.setLayoutParams(paRecPhoto);
        // The shot layout is only ever pushed up, never lowered: its margin becomes getBottomSpace() plus dp_12
        // when getBottomSpace() exceeds the current margin.
        if (listener.getBottomSpace() > paRlShot.bottomMargin) {
            margin = mContext.getResources().getDimensionPixelSize(R.dimen.dp_12);
            paRlShot.bottomMargin = listener.getBottomSpace() + margin;
            shotLayout.setLayoutParams(paRlShot);
        }
    }

    private void switchToPhoto() {
        recordMode = RecorderProgressViewNew.STATUE_PHOTO;
        setRecordStatus(RecorderProgressViewNew.STATUE_PHOTO);
    }

    private void switchToVideo() {
        recordMode = RecorderProgressViewNew.STATUE_VIDEO;
        setRecordStatus(RecorderProgressViewNew.STATUE_VIDEO);
    }

    private void onMenuToggleClick(View view) {
        // Any running expand or collapse animation and a pending hideMenuTask are cancelled before
        // the new state applies.
        menuOpenView.clearAnimation();
        menuOpenView.removeCallbacks(hideMenuTask);
        // hasSelected is the new state: a click on an unselected toggle opens the live menu.
        boolean hasSelected = !menuOpenView.isSelected();
        if (hasSelected) {
            menuLiveLayout.setVisibility(View.VISIBLE);
            ViewAnimUtils.expand(menuLiveLayout);
            // While the live menu is open the other menu items are disabled; hideMenuTask
            // re-enables them after 3000 ms, and collapsing re-enables them at once.
            setMenusEnabled(false);
            menuOpenView.postDelayed(hideMenuTask, 3000);
        } else {
            menuOpenView.clearAnimation();
            ViewAnimUtils.collapse(menuLiveLayout);
            setMenusEnabled(true);
        }
        menuOpenView.setSelected(hasSelected);
    }

    private void hideMenus() {
        setMenusEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Clicking the main layout returns to the menu panel at once instead of waiting for the
        // handler timeout.
        $(R.id.mainLayout).setOnClickListener(v -> onMainLayoutClick(v));
    }
}
