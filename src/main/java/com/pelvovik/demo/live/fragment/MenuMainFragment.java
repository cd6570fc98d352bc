/*
 * Builds the live-room control menu. bindViews looks up each control, wires its clicks and
 * subscribes to LiveData on a LiveRoomViewModel and a StickerViewModel taken from the activity's
 * ViewModelProvider, so the menu follows state that other screens change. Most clicks are passed
 * to the host through LiveRoomHost. The camera, sound-mute, picture-in-picture, delete and
 * clear-music controls change the view model directly. Recording state reaches the menu through
 * the media-count and play-state observers, which switch the delete, confirm and recording-info
 * views on or off.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.DialogToastUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.fragment.sticker.StickerFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.CameraMenu;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.utils.ImageLoadUtils;
import com.dalrivio.camera.utils.ViewAnimUtils;
import com.dalrivio.camera.viewmodel.StickerViewModel;

public class MenuMainFragment extends BaseFragment {
    private CameraMenu cameraMenu;
    private CameraMenu switchMenu;
    private CameraMenu filterMenu;
    private CameraMenu beautyMenu;
    private CameraMenu pipMenu;
    private CameraMenu segmentMenu;
    private CameraMenu soundMuteMenu;
    private CameraMenu menuBackground;
    private CameraMenu menuSubtitle;
    private CameraMenu hideButton;
    private CameraMenu recorderMenu;
    private LinearLayout liveAllLayout;
    private TextView musicText;
    private View clearSoundView;
    private ImageView recordButton;
    private LinearLayout linearBeautify;
    private LinearLayout llSticker;
    private ExtRoundRectSimpleDraweeView ivSticker;
    private ExtRoundRectSimpleDraweeView ivProp;
    private Button deleteButton;
    private Button sureButton;
    private ViewGroup recordShowLayout;
    private TextView durationText;
    private TextView fpsText;
    private ViewGroup rootMenu;
    private LiveRoomHost listener;
    private LinearLayout llFilter;
    private LiveRoomViewModel liveRoomViewModel;
    private LinearLayout aeTempletMenu;
    private StickerViewModel stickerViewModel;
    private ImageView cancelButton;
    private ImageView openButton;
    /**
     * Kept as one field so that onOpenClick can cancel exactly this instance with removeCallbacks.
     * A new lambda on each click would not match a callback that is already posted.
     */
    private final Runnable hideRunnable = this::hideControlsDelayed;

    public static MenuMainFragment newInstance() {
        return new MenuMainFragment();
    }

    /**
     * Wires the recording controls and is called last from bindViews. recorderMenu starts
     * selected, and onRecorderClick then flips that selection together with recordButton's
     * visibility.
     */
    private void initViews() {
        recorderMenu = $(R.id.menu_recorder);
        deleteButton = $(R.id.btnDelete);
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        recordButton = $(R.id.btnRecord);
        sureButton = $(R.id.btnSure);
        sureButton.setOnClickListener(v -> onSureClick(v));
        recordButton.setOnClickListener(v -> onRecordClick(v));
        recordShowLayout = $(R.id.rlRecordShow);
        fpsText = $(R.id.tvFps);
        durationText = $(R.id.tvRecorderDuration);
        recorderMenu.setSelected(true);
        recorderMenu.setOnClickListener(v -> onRecorderClick(v));
    }

    /**
     * Both view models come from the activity's ViewModelStore, so this fragment gets the same
     * instances as any other code that uses that store. requireActivity throws if the fragment is
     * not attached.
     */
    private void initViewModels() {
        liveRoomViewModel = new ViewModelProvider(requireActivity()).get(LiveRoomViewModel.class);
        stickerViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
        // The status text is a shared channel. onMusicChanged acts only when the value is "music".
        liveRoomViewModel.getStatusText().observe(getViewLifecycleOwner(), s -> onMusicChanged(s));
        liveRoomViewModel.getMediaCount().observe(getViewLifecycleOwner(), count -> updateRecordingUi(count));
        // The play state selects the mode handled in onModeChanged (0, 1, 2).
        liveRoomViewModel.getPlayState().observe(getViewLifecycleOwner(), integer -> onModeChanged(integer));
        liveRoomViewModel.getStickerSelection().observe(getViewLifecycleOwner(), stickerInfo -> onStickerChanged(stickerInfo));
        stickerViewModel.getTemplateLive().observe(getViewLifecycleOwner(), aeTemplateInfo -> onPropChanged(aeTemplateInfo));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_menu;
    }

    @Override
    public void bindViews(View view) {
        // The beautify panel replaces the single beauty menu when enabled
        if (StickerFragment.useBeautifyPanel) {
            $(R.id.linearBeautify).setVisibility(View.VISIBLE);
            $(R.id.aeTempletMenu).setVisibility(View.VISIBLE);
            $(R.id.menu_beauty).setVisibility(View.GONE);
        } else {
            $(R.id.linearBeautify).setVisibility(View.GONE);
            $(R.id.aeTempletMenu).setVisibility(View.GONE);
            $(R.id.menu_beauty).setVisibility(View.VISIBLE);
        }
        // Must run before the pipMenu setup below, because that reads
        // liveRoomViewModel.isLayoutNormal().
        initViewModels();
        rootMenu = $(R.id.rootMenu);
        musicText = $(R.id.tv_music);
        clearSoundView = $(R.id.tvClearSound);
        liveAllLayout = $(R.id.menu_live_all);
        openButton = $(R.id.menu_iv_open);
        openButton.setOnClickListener(v -> onOpenClick(v));
        cancelButton = $(R.id.menu_cancel);
        hideButton = $(R.id.menu_hide);
        hideButton.setOnClickListener(v -> onHideClick(v));
        pipMenu = $(R.id.menu_pip);
        // Picture-in-picture shows as selected whenever the layout is not the normal one.
        // onPipClick and onRecorderClick recompute it the same way.
        pipMenu.setSelected(!liveRoomViewModel.isLayoutNormal());
        pipMenu.setOnClickListener(v -> onPipClick(v));
        segmentMenu = $(R.id.menu_segment);
        segmentMenu.setSelected(true);
        cameraMenu = $(R.id.iv_camera);
        cameraMenu.setOnClickListener(v -> onCameraClick(v));
        soundMuteMenu = $(R.id.menu_sound_mute);
        soundMuteMenu.setOnClickListener(v -> onSoundMuteClick(v));
        switchMenu = $(R.id.menu_switch);
        filterMenu = $(R.id.menu_filter);
        beautyMenu = $(R.id.menu_beauty);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        segmentMenu.setOnClickListener(v -> onSegmentClick(v));
        switchMenu.setOnClickListener(v -> onSwitchClick(v));
        filterMenu.setOnClickListener(v -> onFilterMenuClick(v));
        beautyMenu.setOnClickListener(v -> onBeautyClick(v));
        menuBackground = $(R.id.menu_background);
        menuBackground.setOnClickListener(v -> onBackgroundClick(v));
        menuSubtitle = $(R.id.menu_subtitle);
        menuSubtitle.setOnClickListener(v -> onSubtitleClick(v));
        musicText.setOnClickListener(v -> onMusicClick(v));
        clearSoundView.setOnClickListener(v -> onClearSoundClick(v));
        // Preview-enabled changes go to onMuteChanged, which mirrors them onto segmentMenu only
        // while the camera is not muted.
        liveRoomViewModel.getPreviewEnabled().observe(getViewLifecycleOwner(), enabled -> onMuteChanged(enabled));
        linearBeautify = $(R.id.linearBeautify);
        linearBeautify.setOnClickListener(v -> onBeautifyClick(v));
        llSticker = $(R.id.ll_sticker);
        ivSticker = $(R.id.iv_sticker);
        ivProp = $(R.id.iv_prop);
        llSticker.setOnClickListener(v -> onStickerClick(v));
        llFilter = $(R.id.ll_filter);
        llFilter.setOnClickListener(v -> onFilterClick(v));
        aeTempletMenu = $(R.id.aeTempletMenu);
        aeTempletMenu.setOnClickListener(v -> onTemplateMenuClick(v));
        // initViews runs last and looks up the recorder views. updateRecordingUi and onModeChanged
        // write to those views.
        initViews();
    }

    private void onFilterClick(View v) {
        listener.onFilterClick();
    }

    private void onTemplateMenuClick(View v) {
        listener.onStickerClick();
    }

    /**
     * Returns false before bindViews has assigned rootMenu, and also while the menu is GONE.
     */
    public boolean isRootMenuVisible() {
        return rootMenu != null && rootMenu.getVisibility() != View.GONE;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements LiveRoomHost. Otherwise it stays null.
        if (context instanceof LiveRoomHost) {
            this.listener = (LiveRoomHost) context;
        }
    }

    /**
     * A return of 0 means back was consumed. If the menu is hidden, back only shows it again. If a
     * recording is running, back is passed to listener.onRecordClick(). Otherwise BaseFragment
     * decides.
     */
    @Override
    public int onBackPressed() {
        if (rootMenu.getVisibility() == View.GONE) {
            hideRootMenu(false);
            return 0;
        }
        // While recording, back goes to listener.onRecordClick() instead of closing.
        if (com.alvaza.recorder.api.RecorderCore.isRecording()) {
            listener.onRecordClick();
            return 0;
        }
        return super.onBackPressed();
    }

    /**
     * Hiding also clears the sticker selection through the host and shows a prompt toast. Showing
     * only makes rootMenu visible again, so the selection is not restored.
     */
    public void hideRootMenu(boolean hide) {
        if (hide) {
            rootMenu.setVisibility(View.GONE);
            listener.clearStickerSelection();
            DialogToastUtils.showToast(getContext(), null, getString(R.string.vemultitrack_double_prompt),
                    android.widget.Toast.LENGTH_SHORT);
        } else {
            rootMenu.setVisibility(View.VISIBLE);
        }
    }

    private void onHideClick(View v) {
        hideRootMenu(true);
    }

    /**
     * Toggles the record button's visibility and recorderMenu's selection together. Hiding the
     * button while RecorderCore reports recording also calls listener.onRecordClick(). The
     * picture-in-picture selection is then synced with the layout in both cases.
     */
    private void onRecorderClick(View v) {
        if (recordButton.getVisibility() == View.VISIBLE) {
            recordButton.setVisibility(View.GONE);
            recorderMenu.setSelected(false);
            if (RecorderCore.isRecording()) {
                listener.onRecordClick();
            }
        } else {
            recordButton.setVisibility(View.VISIBLE);
            recorderMenu.setSelected(true);
        }
        pipMenu.setSelected(!liveRoomViewModel.isLayoutNormal());
    }

    /**
     * In mode 2 only the time and fps labels are refreshed. Any other mode re-applies
     * updateRecordingState from the recorder's current status. Mode 0 then hides the beautify,
     * filter, template and sticker entries. Mode 1 shows filter, and beautify only when
     * useBeautifyPanel is set. Other values leave those entries as they are.
     */
    private void onModeChanged(Integer mode) {
        if (mode == 2) {
            durationText.setText(liveRoomViewModel.getTimeText());
            fpsText.setText(liveRoomViewModel.getFpsText());
        } else {
            updateRecordingState(com.alvaza.recorder.api.RecorderCore.isRecording());
        }
        if (mode == 0) {
            linearBeautify.setVisibility(View.GONE);
            llFilter.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.GONE);
            llSticker.setVisibility(View.GONE);
        } else if (mode == 1) {
            linearBeautify.setVisibility(StickerFragment.useBeautifyPanel ? View.VISIBLE : View.GONE);
            llFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the camera is muted, preview changes are ignored and segmentMenu keeps its selection.
     */
    private void onMuteChanged(Boolean enabled) {
        if (!liveRoomViewModel.isMuted()) {
            segmentMenu.setSelected(enabled);
        }
    }

    /**
     * The layout is toggled first and then read back, so the selection shows the new layout. Any
     * sticker selection is cleared.
     */
    private void onPipClick(View v) {
        liveRoomViewModel.toggleLayout();
        pipMenu.setSelected(!liveRoomViewModel.isLayoutNormal());
        listener.clearStickerSelection();
    }

    /**
     * Flips the muted flag. For example, if isMuted() was false, muted becomes true: switch,
     * filter, beauty, pip and segment are disabled and the closed-camera icon is shown. A second
     * click enables them again and shows the open icon. The beauty, filter and switch handlers
     * also check isMuted() themselves.
     */
    private void onCameraClick(View v) {
        boolean muted = !liveRoomViewModel.isMuted();
        liveRoomViewModel.setMuted(muted);
        switchMenu.setEnabled(!muted);
        filterMenu.setEnabled(!muted);
        beautyMenu.setEnabled(!muted);
        pipMenu.setEnabled(!muted);
        segmentMenu.setEnabled(!muted);
        if (muted) {
            cameraMenu.setSrc(R.drawable.ic_live_room_camera_close);
        } else {
            cameraMenu.setSrc(R.drawable.ic_live_room_camera_open);
        }
    }

    private void onDeleteClick(View v) {
        liveRoomViewModel.removeLastMedia();
    }

    /**
     * Driven by the media-count observer. A count above 0 shows delete, confirm and the time/fps
     * panel and hides the sticker and template entries. A count of 0 or less hides them again,
     * shows the sticker entry, and brings back the template entry only when useBeautifyPanel is
     * set.
     */
    private void updateRecordingUi(int count) {
        if (count > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.VISIBLE);
            recordShowLayout.setVisibility(View.VISIBLE);
            durationText.setText(liveRoomViewModel.getTimeText());
            fpsText.setText(liveRoomViewModel.getFpsText());
            llSticker.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            sureButton.setVisibility(View.GONE);
            recordShowLayout.setVisibility(View.GONE);
            llSticker.setVisibility(View.VISIBLE);
            aeTempletMenu.setVisibility(StickerFragment.useBeautifyPanel ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When recording, updateRecordingUi(0) hides delete and confirm and hides recordShowLayout.
     * The layout is then made visible again, so that order must be kept. When not recording, only
     * the button image changes.
     */
    private void updateRecordingState(boolean recording) {
        if (recording) {
            updateRecordingUi(0);
            recordButton.setImageResource(R.drawable.vecamera_record_start);
            recordShowLayout.setVisibility(View.VISIBLE);
        } else {
            recordButton.setImageResource(R.drawable.vecamera_record_stop);
        }
    }

    private void onSureClick(View v) {
        listener.onExportClick();
    }

    private void onRecordClick(View v) {
        listener.onRecordClick();
    }

    private void onBackgroundClick(View v) {
        listener.onMediaClick();
    }

    /**
     * Ignored while the camera is muted. onFilterMenuClick and onSwitchClick follow the same rule.
     */
    private void onBeautyClick(View v) {
        if (!liveRoomViewModel.isMuted()) {
            listener.onBeautyClick();
        }
    }

    private void onFilterMenuClick(View v) {
        if (!liveRoomViewModel.isMuted()) {
            listener.onFilterClick();
        }
    }

    /**
     * The beautify panel forwards to the same host callback as the beauty menu, but without the
     * mute check.
     */
    private void onBeautifyClick(View v) {
        listener.onBeautyClick();
    }

    private void onStickerClick(View v) {
        listener.onTextClick();
    }

    private void onMusicClick(View v) {
        listener.onMusicClick();
    }

    /**
     * With no music set, the label shows the select-music text and background and the clear button
     * is hidden. With music set, the label shows the track name on the left-hand background and
     * the clear button is visible.
     */
    private void onMusicChanged(String status) {
        if (musicText != null && "music".equals(status)) {
            SoundInfo soundInfo = liveRoomViewModel.getProject().getMusicInfo();
            if (soundInfo == null) {
                musicText.setBackgroundResource(R.drawable.vecamera_bg_select_music);
                musicText.setText(R.string.vemultitrack_select_music);
                clearSoundView.setVisibility(View.GONE);
            } else {
                musicText.setBackgroundResource(R.drawable.vecamera_bg_select_music_left);
                clearSoundView.setVisibility(View.VISIBLE);
                musicText.setText(soundInfo.getName());
            }
        }
    }

    /**
     * Does nothing when no music is set. Otherwise it clears the music by passing null for both
     * arguments.
     */
    private void onClearSoundClick(View v) {
        if (liveRoomViewModel.getProject().getMusicInfo() != null) {
            liveRoomViewModel.setBackgroundMusic(null, null);
        }
    }

    private void onSegmentClick(View v) {
        listener.onSegmentClick();
    }

    private void onSubtitleClick(View v) {
        listener.onTextClick();
    }

    /**
     * The new selection is the opposite of the current one and goes to setSoundMute before the
     * menu is updated.
     */
    private void onSoundMuteClick(View v) {
        boolean selected = !soundMuteMenu.isSelected();
        if (selected) {
            liveRoomViewModel.setSoundMute(true);
        } else {
            liveRoomViewModel.setSoundMute(false);
        }
        soundMuteMenu.setSelected(selected);
    }

    private void onSwitchClick(View v) {
        if (!liveRoomViewModel.isMuted()) {
            listener.onSwitchCameraClick();
        }
    }

    private void onCancelClick(View v) {
        listener.onCancel();
    }

    /**
     * Any pending hideRunnable is cancelled first, so repeated taps never stack callbacks. When
     * opening, liveAllLayout expands, the menu labels are hidden, and hideRunnable is scheduled
     * for 3000 ms later to show the labels again. When closing, the layout collapses and the
     * labels return at once.
     */
    private void onOpenClick(View button) {
        button.clearAnimation();
        button.removeCallbacks(hideRunnable);
        boolean selected = !button.isSelected();
        if (selected) {
            liveAllLayout.setVisibility(View.VISIBLE);
            ViewAnimUtils.expand(liveAllLayout);
            setControlsVisible(false);
            button.postDelayed(hideRunnable, 3000L);
        } else {
            button.clearAnimation();
            ViewAnimUtils.collapse(liveAllLayout);
            setControlsVisible(true);
        }
        button.setSelected(selected);
    }

    /**
     * Only shows the labels again. It does not collapse liveAllLayout or change the open button's
     * selection.
     */
    private void hideControlsDelayed() {
        setControlsVisible(true);
    }

    /**
     * Applies the same label visibility to all eleven CameraMenu fields.
     */
    private void setControlsVisible(boolean visible) {
        cameraMenu.setTextVisible(visible);
        switchMenu.setTextVisible(visible);
        filterMenu.setTextVisible(visible);
        beautyMenu.setTextVisible(visible);
        segmentMenu.setTextVisible(visible);
        pipMenu.setTextVisible(visible);
        menuBackground.setTextVisible(visible);
        menuSubtitle.setTextVisible(visible);
        hideButton.setTextVisible(visible);
        recorderMenu.setTextVisible(visible);
        soundMuteMenu.setTextVisible(visible);
    }

    /**
     * A null sticker shows the default sticker drawable. Otherwise the sticker's icon is loaded
     * through ImageLoadUtils.
     */
    private void onStickerChanged(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            Glide.with(this).load(com.dalrivio.camera.R.drawable.vecamera_menu_sticker).into(ivSticker);
        } else {
            ImageLoadUtils.loadUrl(Glide.with(this), ivSticker, stickerInfo.getIcon());
        }
    }

    /**
     * Same pattern as onStickerChanged, using the template's icon path and the default prop
     * drawable.
     */
    private void onPropChanged(AETemplateInfo aeTemplateInfo) {
        if (aeTemplateInfo == null) {
            Glide.with(this).load(com.dalrivio.camera.R.drawable.vecamera_menu_prop).into(ivProp);
        } else {
            ImageLoadUtils.loadUrl(Glide.with(this), ivProp, aeTemplateInfo.getIconPath());
        }
    }
}
