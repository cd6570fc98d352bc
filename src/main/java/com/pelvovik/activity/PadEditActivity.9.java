package com.pelvovik.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.TimelineProvider;
import com.pelvovik.listener.EditDragCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.ToggleListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.face.FaceStickerManager;
import com.tradplus.ads.aq;
import com.tradplus.ads.jr;
import com.tradplus.ads.kn;
import com.tradplus.ads.rp;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.ArrayList;
import java.util.List;

/**
 * Pad edit screen: video preview, thumbnail timeline and data tracks, with tap selection of
 * overlays on the preview.
 */
public class PadEditActivity extends BaseActivity implements View.OnClickListener, EditorHost, ImageActionListener, BoolProvider, ImageItemEditListener, SimpleActionListener, aq, EditDragCallback, TimelineProvider, ToggleListener, PipProvider {

    private FrameLayout playerContainer;
    private VirtualVideoView videoView;
    DataTimeLineView timeLineView;
    DataGroupView dataGroupView;

    private ExtSeekBar2 progressSeekBar;
    private RelativeLayout toolbarLayout;

    private ImageView playButton;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private ImageView fullScreenButton;

    private ImageView lockButton;
    private ImageView frameButton;
    private ImageView previewIcon;

    LinearLayout audioTrackLayout;
    private LinearLayout effectTrackLayout;
    private LinearLayout filterTrackLayout;

    private LinearLayout bottomBar;
    private LinearLayout leftPanel;

    private TextView timeText;
    private PreviewFrameLayout previewFrame;

    private RelativeLayout exportLayout;
    private ImageView fullscreenButton;
    private RelativeLayout noviceLayout;
    private DragLibraryView dragLibraryView;
    private DragBorderLineView dragBorderView;

    private ImageView backButton;
    private ImageView endImage;

    private TextView currentTimeText;
    private LinearLayout bottomLayout;

    private CenterlineView centerLine;
    ThumbNailLineGroup thumbLineGroup;
    ThumbHorizontalScrollView thumbScrollView;
    private TimelineView timelineView;
    AudioView audioView;
    private HorizontalEditMenuView aspectMenu;
    private HorizontalEditMenuView editMenuView;
    private HorizontalEditMenuView bottomMenu;

    private HorizontalEditMenuView editMenuView2;
    private HorizontalEditMenuView bottomMenu2;
    private HorizontalEditMenuView audioMenuView;

    private LinearLayout bottomLeftBar;
    private ImageView prevPositionButton;
    private ImageView nextPositionButton;

    private ImageView fullPlayButton;
    private RelativeLayout coverLayout;
    private RelativeLayout albumLayout;

    private TextView currentTimeText2;
    private TextView currentTimeText3;
    private TextView timeText2;

    private TextView sceneText;
    private TextView exportButton;
    private int menuState;

    private final int firstRequestCode;
    private final int secondRequestCode;
    private final int thirdRequestCode;
    private final int fourthRequestCode;
    private final int fifthRequestCode;
    private final int sixthRequestCode;
    private final int seventhRequestCode;

    List<Scene> sceneList;
    int audioTrackIndex;
    int totalDuration;
    int currentSceneIndex;
    int savedPosition;
    rp editController;
    kn menuProvider;
    EditMenuFragment editMenuFragment;

    Handler uiHandler;
    private SparseArray<PositionListener> positionListeners;
    private boolean isBackPressed;
    private boolean dragMenuShown;
    private float aspectRatio;

    private ViewStub cropStub;

    private boolean fullScreen;

    private void replaceSceneMedia(MediaObject object) {
        // Does nothing when the album gave no usable media or no scene is selected.
        if (object == null || (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size())) {
            return;
        }
        // The first media object is taken as the scene's clip, so the current scene must hold at
        // least one.
        MediaObject oldMedia = (MediaObject) sceneList.get(currentSceneIndex).getAllMedia().get(0);
        int[] pos = getSelectedRange();
        // 移除人脸贴纸
        ArrayList<StickerInfo> faces = editController.A1();
        for (int j = 0; j < faces.size(); j++) {
            StickerInfo sticker = faces.get(j);
            // Only face stickers lying wholly inside the selected range are removed, with both
            // ends inclusive; stickers that overlap the range only partly stay.
            if (sticker.getStart() >= pos[0] && sticker.getEnd() <= pos[1]) {
                editController.k0(sticker);
                FaceStickerManager.getInstance().removeSticker(sticker);
            }
        }
        applyMediaEffect(object, oldMedia);
        Scene scene = sceneList.get(currentSceneIndex);
        ExtSceneParam tagScene = (ExtSceneParam) scene.getTag();
        Scene dest = VirtualVideo.createScene();
        //bg
        ExtSceneParam tag = new ExtSceneParam();
        // Background settings are copied from the old scene when it has them. A scene with no tag
        // gets defaults: blur -1, no path, color 0.
        if (tagScene != null) {
            tag.setBgBlur(tagScene.getBgBlur());
            tag.setBgPath(tagScene.getBgPath());
            tag.setColor(tagScene.getColor());
        } else {
            tag.setBgBlur(-1f);
            tag.setBgPath(null);
            tag.setColor(0);
        }
        dest.setTag(tag);

        // A background built from the old clip's own file is rebuilt from the new clip, so the
        // blurred backdrop follows the replacement. If the new path is rejected, dest keeps no
        // background and bgPath keeps the old value.
        if (scene.getBackground() != null && scene.getBackground().getMediaPath().equals(oldMedia.getMediaPath())) {
            try {
                MediaObject background = new MediaObject(object.getMediaPath());
                tag.setBgPath(background.getMediaPath());
                TimeUtils.applyBlurBackground(object, background, tag.getBgBlur(), playerContainer.getWidth(), playerContainer.getHeight()
                );
                dest.setBackground(background);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(tag.getBgPath())) {
            dest.setBackground(scene.getBackground());
        } else {
            dest.setBackground(scene.getBackgroundColor());
        }
        dest.addMedia(object);

        dest.setTransition(scene.getTransition());
        showEditTip(getString(R.string.edit_menu_replace), 36);
        // Signed change in length, converted from the media's seconds to milliseconds. Replacing a
        // 3 s clip with a 5.5 s one gives 2500; a shorter clip gives a negative value.
        int newd = TimeUtils.secondsToMillis(object.getDuration() - oldMedia.getDuration());
        // The range is read before sceneList.set below, so it still gives the bounds of the clip
        // being replaced; moving it after the swap would shift every later item by the wrong
        // amount.
        int[] posNew = getSceneRange(currentSceneIndex);
        editController.t2(posNew[0], posNew[1], newd, posNew[1], getDuration(), newd);

        sceneList.set(currentSceneIndex, dest);

        addClipToScene((MediaObject) dest.getAllMedia().get(0), 0, null);
        thumbLineGroup.replace(currentSceneIndex, dest);

        setPlaying(true);
        backToMenu();
        setEditorState(1);
    }

    private void onAlbumResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("album_result");
        if (paths != null && paths.size() > 0) {
            MediaObject object = null;
            try {
                // Only the first selected path is used. If it cannot be opened, object stays null
                // and replaceSceneMedia leaves the scene untouched.
                object = new MediaObject(paths.get(0));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            replaceSceneMedia(object);
        }
    }

    final void setEditorState(int state) {
        editController.x2(state);
    }

    /**
     * In state 1 the edit menu follows the flag. States 3, 4 and 5 leave the menus as they are,
     * and any other state turns all edit menus off.
     */
    private void updateMenuForState(boolean seekToSelection) {
        int state = editController.W0();
        if (state == 1) {
            editMenuView.setEnabled(seekToSelection);
        }
        if (state != 1
                && state != 3
                && state != 5
                && state != 4) {
            setEditMenuEnabled(false);
        }
    }

    private void initViews() {
        $(R.id.rb_close).setOnClickListener(this);
        $(R.id.tv_save_and_exit).setOnClickListener(this);
        $(R.id.ll_lock).setVisibility(View.GONE);
        playButton = (ImageView) $(R.id.btn_play);

        fastStartButton = (ImageView) $(R.id.btn_fast_start);
        fastEndButton = (ImageView) $(R.id.btn_fast_end);
        fullScreenButton = (ImageView) $(R.id.btnFullScreen);
        effectTrackLayout = (LinearLayout) $(R.id.ll_video);
        fastEndButton.setVisibility(View.GONE);
        fastStartButton.setVisibility(View.GONE);

        fullScreenButton.getBackground().setAlpha(50);

        playButton.getBackground().setAlpha(50);
        playButton.setOnClickListener(this);
        lockButton = (ImageView) $(R.id.btn_lock);
        frameButton = (ImageView) $(R.id.btn_reset);
        previewIcon = (ImageView) $(R.id.cvToast);
        exportButton = (TextView) $(R.id.btnExport);

        currentTimeText = (TextView) $(R.id.btnTemplate);
        sceneText = (TextView) $(R.id.btn_size);

        exportButton.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        exportButton.setTextColor(getResources().getColor(R.color.pad_bg_color));

        currentTimeText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        currentTimeText.setTextColor(getResources().getColor(R.color.pad_bg_color));
        //关闭模板
        if (!TemplateEntry.enableTemplate) {
            // The template button is hidden when templates are turned off.
            currentTimeText.setVisibility(View.GONE);
        }
        sceneText.setBackground(getResources().getDrawable(R.drawable.pad_bg_edit_export));
        sceneText.setTextColor(getResources().getColor(R.color.pad_bg_color));
        Drawable rightDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_e);
        sceneText.setCompoundDrawables(null, null, rightDrawable, null);
        aspectMenu = (HorizontalEditMenuView) $(R.id.rb_proportion);
        toolbarLayout = (RelativeLayout) $(R.id.rl_fu_screen);
        timeText = (TextView) $(R.id.tv_prompt);
        thumbScrollView = (ThumbHorizontalScrollView) $(R.id.hsv_timeline);
        bottomBar = (LinearLayout) $(R.id.rl_timeline);
        //设置缩略图条
        timelineView = (TimelineView) $(R.id.timeline);
        timelineView.setVisibility(View.GONE);
        centerLine = (CenterlineView) $(R.id.center_line);
        thumbLineGroup = (ThumbNailLineGroup) $(R.id.thumbnail);
        //data 时间轴
        timeLineView = (DataTimeLineView) $(R.id.dataline);
        dataGroupView = (DataGroupView) $(R.id.data_group);
        playerContainer = (FrameLayout) $(R.id.linear_container);
        audioTrackLayout = (LinearLayout) $(R.id.ll_data_group);
        //键帧图片
        editMenuView = (HorizontalEditMenuView) $(R.id.btn_keyframe);
        dataGroupView.setBtnKeyframe(editMenuView);
        //音频视图
        audioView = (AudioView) $(R.id.audio);
        bottomMenu = (HorizontalEditMenuView) $(R.id.btn_copy);
        editMenuView2 = (HorizontalEditMenuView) $(R.id.btn_split);
        bottomMenu2 = (HorizontalEditMenuView) $(R.id.btn_delete);
        audioMenuView = (HorizontalEditMenuView) $(R.id.btn_morph);

        backButton = (ImageView) $(R.id.iv_start);
        endImage = (ImageView) $(R.id.iv_end);
        prevPositionButton = (ImageView) $(R.id.iv_split);
        nextPositionButton = (ImageView) $(R.id.iv_split1);
        bottomLeftBar = (LinearLayout) $(R.id.ll_start);
        bottomLayout = (LinearLayout) $(R.id.ll_end);
        backButton.setOnClickListener(this);
        endImage.setOnClickListener(this);
        prevPositionButton.setOnClickListener(this);
        nextPositionButton.setOnClickListener(this);

        // The morph menu starts disabled.
        audioMenuView.setEnabled(false);

        fullPlayButton = (ImageView) $(R.id.btn_full_play);

        currentTimeText2 = (TextView) $(R.id.tv_current_time);
        currentTimeText3 = (TextView) $(R.id.tv_total_time);

        //横向seekbar
        progressSeekBar = (ExtSeekBar2) $(R.id.sb_time);

        cropStub = (ViewStub) $(R.id.vsCrop);

        coverLayout = (RelativeLayout) $(R.id.rl_cover);
        // Consume clicks so they do not reach the views below the cover
        coverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        timeText2 = (TextView) $(R.id.tv_progress);
        previewFrame = (PreviewFrameLayout) $(R.id.pfl_video);
        videoView = (VirtualVideoView) $(R.id.vvp_video);
        dragLibraryView = (DragLibraryView) $(R.id.dragLv);
        dragLibraryView.setItemOnClickListener(new DragLibraryView.ItemOnClickListener() {
            @Override
            public void onUp(ImageItem imageItem, boolean isPip) {
                // The menu fragment is fetched lazily, on the first drop.
                if (editMenuFragment == null) {
                    editMenuFragment = menuProvider.U1();
                }

                dragLibraryView.setVisibility(View.GONE);
                if (imageItem != null) {
                    albumLayout.setVisibility(View.GONE);
                    MediaObject object = createMediaObject(imageItem);
                    thumbLineGroup.setTips(false);
                    // A picture-in-picture drop is added at the timeline's current scroll
                    // progress, not appended as a scene.
                    if (isPip) {
                        playerContainer.setVisibility(View.VISIBLE);
                        editController.N2(5);
                        if (editMenuFragment == null) {
                            editMenuFragment = menuProvider.U1();
                        }
                        editMenuFragment.onMenuSelected(4); // 切换到画中画菜单
                        resetEditorState();        // 重置编辑器状态
                        showEditMenuTitle(getString(R.string.edit_menu_pip));
                        addPipClip(object, thumbScrollView.getProgress());
                        menuProvider.E2(true);
                    } else {
                        // The first clip needs an empty scene created before it; later clips are
                        // appended as new scenes.
                        if (sceneList.size() < 1) {
                            createEmptyScene();
                            addFirstClip(object);
                        } else {
                            ArrayList<MediaObject> objects = new ArrayList<>();
                            objects.add(object);
                            addMediaScenes(objects, null);
                            editMenuFragment.refreshMenu();
                        }
                    }
                } else {
                    if (sceneList.size() < 1) {
                        thumbLineGroup.setTips(true);
                    }
                }
            }

        });

        // Edit menus start disabled and the frame button hidden.
        setEditMenuEnabled(false);
        // The first-use dialog appears until its OK button stores the flag, so it shows once. The
        // tips row stays hidden while the dialog is up.
        boolean firstEdit = AppPrefs.isPadFirstEdit();
        if (!firstEdit) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vStubFirstLayout);
            viewStub.inflate();
            // Empty handler so taps on the dialog backdrop do not fall through to the editor.
            $(R.id.ll_dialog).setOnClickListener(v -> {
            });
            $(R.id.tv_dialog_ok).setOnClickListener(v -> {
                AppPrefs.setPadFirstEdit(true);
                viewStub.setVisibility(View.GONE);
            });
            $(R.id.llTisps).setVisibility(View.GONE);
        }else{
            $(R.id.llTisps).setVisibility(View.VISIBLE);
        }
        noviceLayout = (RelativeLayout) $(R.id.rlNovice);
        fullscreenButton = (ImageView) $(R.id.ivNovice);
        fullscreenButton.setOnClickListener(this);
        exportLayout = (RelativeLayout) $(R.id.llExport);
        leftPanel = (LinearLayout) $(R.id.tv_video);
        filterTrackLayout = (LinearLayout) $(R.id.tv_gif);
        exportLayout.setOnClickListener(v -> hideTipLayout(v));
        leftPanel.setOnClickListener(this);
        filterTrackLayout.setOnClickListener(this);
    }

    private void seekToPosition(int position) {
        // Clamped to 0..totalDuration: -200 becomes 0, totalDuration + 50 becomes totalDuration.
        int clamped = Math.max(0, Math.min(position, totalDuration));
        setCurrentPosition(clamped);
        // While the drag menu is shown, the thumbnail scroll and the seek bar are left where they
        // are; only the player position moves.
        if (!dragMenuShown) {
            thumbScrollView.appScrollTo(thumbScrollView.getScrollX(clamped), false);
            if (fullScreen) {
                // The seek bar is driven only in full screen, as a fraction of its max, from the
                // position before clamping.
                progressSeekBar.setProgress((int) ((position * 1f / totalDuration) * progressSeekBar.getMax()));
            }
        }
    }

    private boolean selectMosaicAtPoint(float x, float y, boolean isPad) {
        ArrayList<MOInfo> mosaics = editController.n1();
        // Walks from the end of the list so the item added last, drawn on top, is picked first.
        // Only items whose span contains the current position, ends included, can be hit.
        for (int i = mosaics.size() - 1; i >= 0; i--) {
            MOInfo info = mosaics.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF showRectF = info.getShowRectF();
                float[] r = new float[2];
                r[0] = x / previewFrame.getWidth();
                r[1] = y / previewFrame.getHeight();
                if (showRectF.contains(r[0], r[1])) {
                    // On the pad layout the matching menu is opened before the item is selected in
                    // the data group.
                    if (isPad) {
                        onClickMenu($(R.id.rb_mosaic));
                    }
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    onVideoPause();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSelectionOutOfRange() {
        // Has a side effect: selects the scene under the thumbnail index before checking that the
        // index is within sceneList.
        selectSceneAt(thumbLineGroup.getIndex());
        return currentSceneIndex < 0 || currentSceneIndex >= sceneList.size();
    }

    private void refreshDataGroup() {
        dataGroupView.invalidate();
    }

    private void seekAfterSceneChange(boolean shouldResume, int targetPosition) {
        onVideoPause();
        // Preview is reloaded without autoplay when shouldResume is true.
        reloadPreview(!shouldResume, false);
        // Targets past the end of the last scene are pulled back to its end. sceneList must not be
        // empty here, since the range of index size() - 1 is read.
        int[] lastSceneRange = getSceneRange(sceneList.size() - 1);
        int lastSceneEnd = lastSceneRange[1];
        if (targetPosition > lastSceneEnd) {
            targetPosition = lastSceneEnd;
        }
        seekAndRefresh(targetPosition);
    }

    private boolean selectCollageAtPoint(float x, float y, boolean isPad) {
        ArrayList<CollageInfo> collages = editController.O0();
        for (int i = collages.size() - 1; i >= 0; i--) {
            CollageInfo info = collages.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF showRectF = info.getMediaObject().getShowRectF();
                Matrix matrix = new Matrix();
                // Undoes the collage's rotation on the tap point, turning the hit test on a
                // rotated box into a test on an unrotated one.
                matrix.setRotate(-info.getMediaObject().getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] r = new float[2];
                // The tap is scaled to 0..1 of the preview, the space the show rect uses; a tap at
                // x = 540 in a 1080-wide preview maps to 0.5.
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (showRectF.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_pip));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void setEditMenuEnabled(boolean enabled) {
        editMenuView.setEnabled(enabled);
        bottomMenu.setEnabled(enabled);
        editMenuView2.setEnabled(enabled);
        bottomMenu2.setEnabled(enabled);
        // The frame button is shown only while the edit menus are enabled.
        frameButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Tests sticker, caption, word template and extra text layers in that order; the first hit
     * wins, so a sticker takes precedence over text drawn at the same place.
     */
    private boolean selectOverlayAtPoint(float x, float y, boolean isPad) {
        ArrayList<StickerInfo> stickers = editController.H1();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo info = stickers.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF rect = info.getRectOriginal();
                Matrix matrix = new Matrix();
                // The tap is rotated back by the item's angle around the rect center, so a plain
                // axis-aligned contains() test works for a rotated item.
                matrix.setRotate(-info.getRotateAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                matrix.mapPoints(r, new float[]{x, y});
                // Stickers are hit-tested in raw view pixels against their original rect,
                // truncated to whole pixels; captions, templates and the other text items below
                // use fractions of the preview size.
                if (rect.contains((int) r[0], (int) r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_sticker));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        ArrayList<WordInfo> words = editController.R1();
        for (int i = words.size() - 1; i >= 0; i--) {
            WordInfo info = words.get(i);
            // A caption that is currently being edited is never selected by a tap.
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition() && !info.getCaptionObject().isEdit()) {
                //进行旋转
                RectF rect = info.getCaptionObject().getCaptionDisplayRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getRotateAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (rect.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }

        ArrayList<WordTemplateInfo> wordTemplates = editController.Y1();
        for (int i = wordTemplates.size() - 1; i >= 0; i--) {
            WordTemplateInfo info = wordTemplates.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF rect = info.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (rect.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }

        ArrayList<WordInfoExt> exts = editController.U1();
        for (int i = exts.size() - 1; i >= 0; i--) {
            WordInfoExt info = exts.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                //进行旋转
                RectF rect = info.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getAngle(), rect.centerX(), rect.centerY());
                float[] r = new float[2];
                float[] c = new float[]{
                        x / previewFrame.getWidth(),
                        y / previewFrame.getHeight()
                };
                matrix.mapPoints(r, c);
                if (rect.contains(r[0], r[1])) {
                    if (isPad) {
                        onClickMenu($(R.id.rb_texts));
                    }
                    onVideoPause();
                    dataGroupView.start(editController, null);
                    dataGroupView.setSelectId(info.getId());
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshDataGroupOnUi() {
        // Refreshes only in editor state 5, and posts to the UI thread because callers may run
        // elsewhere; on the UI thread it runs at once.
        if (dataGroupView != null && editController.W0() == 5) {
            runOnUiThread(() -> refreshDataGroup());
        }
    }

    /**
     * When show is true, the settings background appears but stays disabled and the export,
     * template and size buttons are hidden. False reverses all of this.
     */
    private void setExportButtonsVisible(boolean show) {
        if (show) {
            $(R.id.setting_bg).setVisibility(View.VISIBLE);
            $(R.id.setting_bg).setEnabled(false);
            $(R.id.btnExport).setVisibility(View.GONE);
            $(R.id.btnTemplate).setVisibility(View.GONE);
            $(R.id.btn_size).setVisibility(View.GONE);
        } else {
            $(R.id.setting_bg).setVisibility(View.GONE);
            $(R.id.setting_bg).setEnabled(true);
            $(R.id.btnExport).setVisibility(View.VISIBLE);
            $(R.id.btnTemplate).setVisibility(View.VISIBLE);
            $(R.id.btn_size).setVisibility(View.VISIBLE);
        }
    }

    private void sendSceneDescription(Scene scene, float ratio) {
        String desc = jr.a(this, editController.v0(), scene, ratio);
        // The description goes to uiHandler as message 25 with the string in obj; Message.obtain
        // reuses a pooled message.
        Message message = Message.obtain();
        message.what = 25;
        message.obj = desc;
        uiHandler.sendMessage(message);
    }
}
