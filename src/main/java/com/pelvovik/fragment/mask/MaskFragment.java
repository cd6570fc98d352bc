/*
 * Edits the mask of one clip: a picture-in-picture item passed to setCollageInfo, or else the
 * first media of the host's current scene. syncMaskState reads that clip's MaskObject, selects its
 * type in the list and fills the feather, edge and colour controls. refreshMaskView then places a
 * MaskView with a matching MaskRender in the host container. Drags, sliders, colour, invert and
 * type changes all become KeyFrames applied by applyKeyFrame, and playback positions from
 * onGetPosition become interpolated KeyFrames for the overlay. The attaching context must be an
 * EditorHost, and leaving through back or confirm finalises the clip and exits edit mode.
 */
package com.pelvovik.fragment.mask;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.MaskAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.mask.MaskRender;
import com.pelvovik.ui.mask.MaskView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.OverlayEditController;
import com.tradplus.ads.EditAnimationSync;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.utils.UriPathUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MaskFragment extends BaseFragment implements PositionListener {
    private LinearLayout emergenceLayout, sizeLayout, colorLayout, fragmentContainer;
    private TextView applyAllButton, emergenceValue, thicknessValue;
    private RecyclerView maskTypeList;
    private ExtSeekBar2 emergenceSeekBar, thicknessSeekBar;//羽化、边缘大小
    private DragBorderLineView borderLineView;
    private ColorDragView colorView;//边缘色值选择
    private MaskAdapter maskAdapter;
    /**
     * Mask being edited. syncMaskState takes it from the target media, or creates a "none" mask
     * there when the media has none; applyMediaPath creates one if it is still null.
     */
    private MaskObject maskObject;
    private MaskView maskView;
    /**
     * Only one target is ever written: wherever both are checked, collageInfo is tested first, so
     * a set collageInfo wins over singleMedia.
     */
    private CollageInfo collageInfo;
    private MediaObject singleMedia;
    private EditorHost editorHost;
    /**
     * Child panel (shape or text) now shown in fragmentContainer; while it is set, onBackPressed
     * hands the back press to it first.
     */
    private BaseFragment currentFragment;
    /**
     * Created in setupEditing; applyKeyFrame needs it, so no edit may be applied before the view
     * has been created.
     */
    private EditAnimationSync maskUpdater;
    /**
     * Set by bindOverlay and handed to the text panel through its host's getEditor().
     */
    private OverlayEditController sourceProvider;
    /**
     * Set in resetView; when it is null and no collage is set, applyMediaPath returns before
     * touching any media.
     */
    private Scene scene;
    /**
     * Formats slider values with at most one decimal, so 0.5 shows as "0.5" and 1.0 as "1".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.#");
    /**
     * Feather and edge size are kept on a 0..1 scale (slider progress / 100); applyKeyFrame stamps
     * them onto every frame, and syncMaskState overwrites them from the mask or its nearest frame.
     */
    private float feather = 1;
    private float edgeSize = 0;
    private int edgeColor = 0;
    private boolean invert = false;
    /**
     * Set by every edit; onHiddenChanged clears it, and onBackPressed and onPause call
     * commitEditor only while it is false.
     */
    private boolean modified = false;
    /**
     * True when the target media was not shown by a RectF; on leaving, its show points are then
     * written from its four corner getters.
     */
    private boolean showRectPending = false;
    /**
     * Passed to MaskManager.getMaskList so the list matches the pad layout; it is set in
     * setupMaskAdapter from the UI config.
     */
    private boolean padLayout = false;
    private ShapeFragment shapeFragment;
    private TextFragment textFragment;
    private ActivityResultLauncher<SelectMediaContract.SelectParams> mediaPicker;
    /**
     * Slack used by findNearestKeyFrame, so a frame slightly after the requested time can still be
     * chosen.
     */
    private final float timeTolerance = 0.1F;

    @Override
    public void resetView() {
        // Rebinds to the host's current scene, unlike setCollageInfo. An undo step with code 1 is
        // saved only while no single media is held yet.
        super.resetView();
        scene = null;
        showRectPending = false;
        if (editorHost != null) {
            if (singleMedia == null) {
                editorHost.getParamHandler().saveStep(
                        getString(R.string.prompt_adjust_mask),
                        1
                );
            }
            scene = editorHost.getCurrentScene();
            if (scene != null) {
                singleMedia = scene.getAllMedia().get(0);
                // Media not shown by a RectF get their show rect cleared and refreshed, and are
                // marked so that their points are set on exit.
                showRectPending = !singleMedia.isShowByRectF();
                if (showRectPending) {
                    singleMedia.setShowRectF(null);
                    singleMedia.refresh();
                }
                syncMaskState();
            }
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        // Before onAttach the host is null, so no step is saved and updatePipRect returns at once;
        // setupEditing calls updatePipRect again once the view exists.
        if (editorHost != null) {
            editorHost.getParamHandler().saveStep(
                    getString(R.string.prompt_adjust_mask),
                    5
            );
        }
        this.collageInfo = collageInfo;
        // Must be computed before updatePipRect, which only places a default rect while this flag
        // is true.
        showRectPending = !collageInfo.getMediaObject().isShowByRectF();
        updatePipRect(collageInfo);
    }

    public void bindOverlay(OverlayEditController editor, DragBorderLineView dragBorderLineView) {
        // The border view is handed to each MaskRender in refreshMaskView; both references must be
        // bound before editing starts to take effect.
        this.borderLineView = dragBorderLineView;
        this.sourceProvider = editor;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting context does not implement EditorHost;
        // every later host call relies on this field.
        editorHost = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        if (currentFragment != null) {
            int result = currentFragment.onBackPressed();
            if (result == 0) hideChildFragment();
            return -1;
        }
        if (!modified) {
            editorHost.getParamHandler().commitEditor();
        }
        if (collageInfo != null) {
            MediaObject object = collageInfo.getMediaObject();
            // Fixes the media's display to its current corners when it was not originally shown by
            // a RectF.
            if (showRectPending) {
                object.setShowPointFs(
                        object.getLt(),
                        object.getRt(),
                        object.getLb(),
                        object.getRb()
                );
            }
            // Writes the updated collage back into the editor video; a single media only needs the
            // refresh below.
            DataManager.upInsertCollage(editorHost.getEditorVideo(), collageInfo);
        } else if (singleMedia != null) {
            if (showRectPending) {
                singleMedia.setShowPointFs(
                        singleMedia.getLt(),
                        singleMedia.getRt(),
                        singleMedia.getLb(),
                        singleMedia.getRb()
                );
            }
            singleMedia.refresh();
        }
        // Empties the overlay container and drops both targets before exitEdit, so later position
        // callbacks find nothing to draw.
        editorHost.getContainer().removeAllViews();
        if (maskView != null) {
            maskView = null;
        }
        collageInfo = null;
        singleMedia = null;
        editorHost.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Registered here, before the fragment is started, as AndroidX requires for
        // registerForActivityResult.
        registerMediaPicker();
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_mask, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_mask, container, false);
        }
        // Listener is removed again in onDestroy.
        editorHost.registerPositionListener(this);
        $(R.id.btnSure).setOnClickListener(this::onSureClick);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_mask);
        applyAllButton = $(R.id.btnApplyAll);
        applyAllButton.setVisibility(View.VISIBLE);
        applyAllButton.setText(getString(R.string.reverse));
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_mask_intercept, null);
        if (null != drawable) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; a missing drawable leaves the button without an icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        applyAllButton.setCompoundDrawables(drawable, null, null, null);
        // Stays disabled until onMaskTypeSelected enables it for a chosen type.
        applyAllButton.setEnabled(false);
        applyAllButton.setOnClickListener(this::onReverseClick);
        // Also runs the first syncMaskState, which needs the views and adapter built here.
        setupEditing();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHost.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int position) {
        // Positions are in milliseconds. A single media is drawn relative to the host's time range
        // start; a collage only inside its own start and end, both inclusive.
        if (!isActive) return;
        if (collageInfo == null && singleMedia == null) {
            // With no target the overlay is removed, so a stale mask is not shown over the video.
            editorHost.getContainer().removeAllViews();
            return;
        }
        if (maskView == null || maskObject == null) {
            return;
        }
        if (collageInfo == null) {
            int[] timeRange = editorHost.getTimeRange();
            // Example: range starting at 4000 and position 5200 interpolates at 1200.
            int atTime = position - timeRange[0];
            interpolateKeyFrame(atTime, maskObject.getFrameList());
            maskView.setHide(false);
        } else {
            // Example: collage from 1000 to 3000 at position 2500 shows the overlay and
            // interpolates at 1500; at 3100 it is hidden.
            int[] range = {collageInfo.getStart(), collageInfo.getEnd()};
            if (collageInfo.getStart() <= position
                    && collageInfo.getEnd() >= position) {
                maskView.setHide(false);
                interpolateKeyFrame(position - range[0], maskObject.getFrameList());
            } else {
                maskView.setHide(true);
            }
        }
        // A shape mask without a media path has nothing to draw, so it stays hidden whatever the
        // time test decided.
        boolean invalid = "shape".equals(maskObject.getName())
                && TextUtils.isEmpty(maskObject.getMediaPath());
        if (invalid) {
            maskView.setHide(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On being shown again the mask list is reloaded and the controls resynced, and the
            // new session starts unmodified.
            maskAdapter.setItems(MaskManager.getInstance().getMaskList(requireContext(), padLayout));
            syncMaskState();
            modified = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only on pad layouts does pausing finalise like onBackPressed, without exiting edit mode;
        // unlike back, the collage is written only when its show points were pending.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (!modified) {
                editorHost.getParamHandler().commitEditor();
            }
            if (showRectPending) {
                if (collageInfo != null) {
                    MediaObject object = collageInfo.getMediaObject();
                    object.setShowPointFs(
                            object.getLt(),
                            object.getRt(),
                            object.getLb(),
                            object.getRb()
                    );
                    DataManager.upInsertCollage(editorHost.getEditorVideo(), collageInfo);
                } else if (singleMedia != null) {
                    singleMedia.setShowPointFs(
                            singleMedia.getLt(),
                            singleMedia.getRt(),
                            singleMedia.getLb(),
                            singleMedia.getRb()
                    );
                    singleMedia.refresh();
                }
            }
            editorHost.getContainer().removeAllViews();
            if (maskView != null) {
                maskView = null;
            }
            collageInfo = null;
            singleMedia = null;
        }
    }

    private void setupEditing() {
        // Undo steps use code 5 for a collage and 1 for a single media, the same codes used by
        // setCollageInfo and resetView.
        if (collageInfo != null) {
            editorHost.getParamHandler().saveStep(
                    getString(R.string.prompt_adjust_mask),
                    5
            );
        } else if (singleMedia != null) {
            editorHost.getParamHandler().saveStep(
                    getString(R.string.prompt_adjust_mask),
                    1
            );
        }
        maskUpdater = new EditAnimationSync(editorHost);
        // initView must run first: setupMaskAdapter needs maskTypeList, and syncMaskState needs
        // the adapter, seek bars and colour view.
        initView();
        setupMaskAdapter();
        updatePipRect(collageInfo);
        syncMaskState();
    }

    private void registerMediaPicker() {
        mediaPicker = registerForActivityResult(
                new SelectMediaContract(),
                this::onMediaPicked
        );
    }

    private void refreshMaskView() {
        // Reuses one MaskView; the container is emptied each time so it holds only this view, full
        // size.
        FrameLayout container = editorHost.getContainer();
        if (maskView == null) {
            container.removeAllViews();
            maskView = new MaskView(getContext(), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            maskView.setLayoutParams(params);
            // A drag marks the session modified and applies the dragged frame; a touch down pauses
            // playback so the overlay matches a still frame.
            maskView.setListener(new MaskView.OnMaskListener() {
                @Override
                public void onChange(MaskObject.KeyFrame keyFrame) {
                    modified = true;
                    applyKeyFrame(keyFrame);
                }

                @Override
                public void onDown() {
                    editorHost.onVideoPause();
                }
            });
            container.addView(maskView);
        } else {
            container.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            maskView.setLayoutParams(params);
            container.addView(maskView);
        }
        // The render of the checked type is sized to the clip's display rect (0..1 of the
        // container) and to the container in pixels.
        MaskInfo mi = maskAdapter.getItem(maskAdapter.getChecked());
        if (mi != null) {
            MaskRender render = mi.getMaskRender();
            if (render != null) {
                int angle;
                RectF showRectF = new RectF();
                if (collageInfo != null) {
                    MediaObject object = collageInfo.getMediaObject();
                    showRectF.set(object.getShowRectF());
                    // The media's show angle is passed negated to the render.
                    angle = -object.getShowAngle();
                } else {
                    RectF mediaRectF = singleMedia.getShowRectF();
                    // Without a show rect the media's fitted rect is derived. Example: 1920x1080
                    // media in a 1080x1920 container gives rate 1.778 and crop 0.5625, so dd = (1
                    // - 0.316) / 2 = 0.342 and the rect is (0, 0.342, 1, 0.658), full width and
                    // letterboxed.
                    if (mediaRectF == null || mediaRectF.isEmpty()) {
                        float rate = 1F * singleMedia.getWidth() / singleMedia.getHeight();
                        float crop = 1F * container.getWidth() / container.getHeight();
                        if (rate > crop) {
                            float dd = (1 - crop / rate) / 2;
                            mediaRectF = new RectF(0, dd, 1, 1 - dd);
                        } else {
                            float dd = (1 - rate / crop) / 2;
                            mediaRectF = new RectF(dd, 0, 1 - dd, 1);
                        }
                    }
                    showRectF.set(mediaRectF);
                    angle = -singleMedia.getShowAngle();
                }
                render.init(showRectF, new RectF(0, 0, container.getWidth(), container.getHeight()), angle);
                render.setDragBorderLineView(borderLineView);
            }
            // Set even when the render is null, so the view follows the checked type.
            maskView.setMaskRender(render);
        }
    }

    private void setupMaskAdapter() {
        padLayout = false;
        // Phone layouts get a horizontal centring layout manager here; on pad the list keeps the
        // one it already has.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            padLayout = true;
        } else {
            RecyclerView.LayoutManager layoutManage = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            maskTypeList.setLayoutManager(layoutManage);
        }
        maskAdapter = new MaskAdapter(Glide.with(this), context);
        // Each tap reports the position and the item, cast to MaskInfo.
        maskAdapter.setListener((position, item) -> onMaskTypeSelected(position, (MaskInfo) item));
        maskAdapter.setItems(MaskManager.getInstance().getMaskList(requireContext(), padLayout));
        maskTypeList.setAdapter(maskAdapter);
    }

    private void onMediaPicked(List<String> pathList) {
        // Only the first picked path is used; an empty or null result changes nothing.
        if (pathList != null && pathList.size() > 0) {//视频图片
            if (null != maskObject) {
                // Centre and size are reset first, so applyMediaPath scales from a 1x1 mask.
                maskObject.setCenter(0, 0);
                maskObject.setSize(1, 1);
            }
            applyMediaPath(pathList.get(0), false);
            if (null != maskObject) {
                // Name and portrait flag follow the type now checked in the adapter.
                MaskInfo mi = maskAdapter.getItem(maskAdapter.getChecked());
                if (mi != null) {
                    maskObject.setName(mi.getCoreName());
                    maskObject.setPortrait("portrait".equals(mi.getCoreName()));
                }
            }
        }
    }

    private void onMaskTypeSelected(int position, MaskInfo item) {
        // Playback is paused and every option panel hidden before the panels for the new type are
        // shown again.
        editorHost.onVideoPause();
        modified = true;
        emergenceLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        // Position 0 enables invert only; position 5 keeps invert disabled and the feather panel
        // hidden; any other position enables both.
        if (position > 0) {
            if (position == 5) {
                applyAllButton.setEnabled(false);
            } else {
                applyAllButton.setEnabled(true);
                emergenceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            applyAllButton.setEnabled(true);
        }
        String name = item.getCoreName();
        maskObject.setName(name);
        // A registered id of 0 means the type is not loaded yet; MaskManager.init loads it, and
        // the default size is applied only when that call returns true.
        int maskId = MaskManager.getInstance().getRegistered(name);
        if (maskId == 0) {
            Context context = getContext();
            if (context != null && MaskManager.getInstance()
                    .init(context, name, maskObject)) {
                float[] maskSize = getDefaultMaskSize();
                maskObject.setSize(maskSize[0], maskSize[1]);
            }
        } else {
            maskObject.setMaskId(maskId);
            float[] maskSize = getDefaultMaskSize();
            maskObject.setSize(maskSize[0], maskSize[1]);
        }
        // Only these two types expose the edge size and colour panels.
        if ("Rectangle".equals(name) || "Quadrilateral".equals(name)) {
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        }
        // A text mask drops any media path and opens the text panel; any other type first removes
        // the caption objects and rebuilds the text mask with null.
        if ("text".equals(name)) {
            maskObject.setMediaPath(null);
            emergenceLayout.setVisibility(View.GONE);
            showTextFragment();
        } else {
            CaptionExtObject extObject = maskObject.getCaption();
            if (null != extObject) {
                extObject.removeListLiteObject();
                editorHost.getEditor().refresh();
                maskObject.buildTextMask(null);
            }
            if ("shape".equals(name)) {
                // The feather panel stays hidden until a shape media is picked.
                if (maskObject == null || maskObject.getMediaPath() == null) {
                    emergenceLayout.setVisibility(View.GONE);
                }
                showShapeFragment();
            } else if ("portrait".equals(name)) {
                // Portrait masks need a picked media; onMediaPicked applies it when the picker
                // returns.
                mediaPicker.launch(new SelectMediaContract.SelectParams(2, false));
            } else {
                maskObject.setMediaPath(null);
            }
        }
        // The overlay is rebuilt before reading its key frame, so the frame belongs to the new
        // render.
        refreshMaskView();
        MaskObject.KeyFrame currentFrame = maskView.getKeyFrame();
        if (currentFrame != null) {
            if (maskObject != null) {
                // The view's frame takes the size and centre just set on the mask before being
                // applied.
                currentFrame.setSize(maskObject.getSize());
                currentFrame.setCenter(maskObject.getCenter());
            }
            applyKeyFrame(currentFrame);
        } else {
            MaskObject.KeyFrame frame = new MaskObject.KeyFrame();
            // Without a view frame, an empty frame with time -1 still stamps the current edge and
            // feather values.
            frame.setAtTime(-1);
            applyKeyFrame(frame);
        }
        // Redraws the overlay for the current playback position and scrolls the list to the picked
        // item.
        onGetPosition(editorHost.getCurrentPosition());
        maskTypeList.smoothScrollToPosition(position);
    }

    private void onColorChanged(int index, int color) {
        // Records the index ColorDragView passes as edgeColor and reapplies the mask at once.
        edgeColor = index;
        applyCurrentParams();
    }

    private void onSureClick(View view) {
        // Confirm leaves the same way as the back button.
        onBackPressed();
    }

    private void onReverseClick(View view) {
        // Toggles inversion and reapplies; applyKeyFrame stamps the new value onto the frame.
        invert = !invert;
        applyCurrentParams();
    }

    private void hideChildFragment() {
        if (currentFragment != null) {
            // Hides rather than removes, so showChildFragment can show the same panel again;
            // commitAllowingStateLoss avoids an IllegalStateException after state has been saved.
            getChildFragmentManager()
                    .beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        currentFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    private void applyMediaPath(String mediaPath, boolean isRepeat) {
        editorHost.onVideoPause();
        // Chooses the target clip and a seek point 50 ms after its start, the collage start or the
        // time range start.
        int position;
        MediaObject clip = null;
        if (collageInfo != null) {
            clip = collageInfo.getMediaObject();
            position = collageInfo.getStart();
            position += 50;
        } else {
            if (scene == null) {
                position = 0;
            } else {
                clip = scene.getAllMedia().get(0);
                int[] range = editorHost.getTimeRange();
                position = range[0] + 50;
            }
        }
        // With no clip (single media but no scene) nothing is changed.
        if (clip == null) return;
        // Content URIs are turned into file paths before MediaObject reads them.
        if (UriPathUtils.isUri(mediaPath)) {
            mediaPath = UriPathUtils.resolvePath(getContext(), mediaPath);
        }
        if (maskObject == null) {
            maskObject = new MaskObject(mediaPath);
        } else {
            // A mask without a media path is reset to 1x1 before the new media is set.
            if (TextUtils.isEmpty(maskObject.getMediaPath())) {
                maskObject.setSize(1, 1);
            }
            maskObject.setMediaPath(mediaPath);
        }
        // Base size is 1, or the larger side of the current size when a render is active. The
        // shorter side equals that size: 1920x1080 media (rate 1.778) with size 1 gives 1.778x1,
        // and 1080x1920 gives 1x1.778.
        float size = 1;
        try {
            MediaObject object = new MediaObject(mediaPath);
            float rate = 1F * object.getWidth() / object.getHeight();
            if (maskView.getMaskRender() != null) {
                size = maskObject.getSize().max();
            }
            if (rate > 1) {
                maskObject.setSize(size * rate, size);
            } else {
                maskObject.setSize(size, size / rate);
            }
            emergenceLayout.setVisibility(View.VISIBLE);
        } catch (InvalidArgumentException e) {
            maskObject.setMediaPath(null);
            emergenceLayout.setVisibility(View.GONE);
        }
        // The current invert, edge and feather values and the repeat flag are copied onto the mask
        // before it is attached and the clip refreshed.
        maskObject.setInvert(invert)
                .setEdgeColor(edgeColor)
                .setEdgeSize(edgeSize)
                .setFeather(feather)
                .setRepeat(isRepeat);
        clip.setMaskObject(maskObject, false);
        clip.refresh();
        // Seeking into the clip and redrawing shows the new mask at once.
        editorHost.onSeekTo(position, true);
        onGetPosition(editorHost.getCurrentPosition());
    }

    private MaskObject.KeyFrame findNearestKeyFrame(List<MaskObject.KeyFrame> interpolator, float atTime) {
        // Starting with the first frame, a later frame wins if it is not past atTime plus the
        // tolerance and is closer to atTime. Example: frames at 0, 1, 2 and atTime 1.95 give a
        // limit of 2.05, and frame 2 wins with a gap of 0.05. The first frame can win even when it
        // lies after atTime; null or empty lists give null.
        if (interpolator != null && interpolator.size() > 0) {
            MaskObject.KeyFrame current = interpolator.get(0);
            int total = interpolator.size();
            float time = atTime + timeTolerance;
            for (int i = 1; i < total; i++) {
                MaskObject.KeyFrame item = interpolator.get(i);
                if (item.getAtTime() <= time) {
                    if (Math.abs(item.getAtTime() - atTime) < Math.abs(current.getAtTime() - atTime)) {
                        current = item;
                    }
                }
            }
            if (current != null) {
                return current;
            }
        }
        return null;
    }

    public static MaskFragment newInstance() {
        return new MaskFragment();
    }

    /**
     * 播放选中范围
     */
    private void playSelectedRange() {
        if (maskObject != null) {
            // Plays from the current position inside the collage range or the host's time range;
            // the text panel's update() calls it.
            int curPosition = editorHost.getCurrentPosition();
            int startTime = 0;
            int endTime = 0;
            if (collageInfo != null) {
                startTime = collageInfo.getStart();
                endTime = collageInfo.getEnd();
            } else {
                int[] times = editorHost.getTimeRange();
                startTime = times[0];
                endTime = times[1];
            }
            editorHost.playRange(curPosition, startTime, endTime);
        }
    }

    private void applyKeyFrame(MaskObject.KeyFrame keyFrame) {
        // Every applied frame gets the current invert, edge colour, edge size and feather.
        if (keyFrame == null) {
            return;
        }
        keyFrame.setInvert(invert)
                .setEdgeColor(edgeColor)
                .setEdgeSize(edgeSize)
                .setFeather(feather);
        modified = true;
        if (collageInfo != null) {
            // For a collage the updater writes the frame into the collage, and the media is then
            // refreshed.
            maskUpdater.syncCollageFrame(collageInfo, keyFrame, true);
            collageInfo.getMediaObject().refresh();
        } else if (singleMedia != null) {
            MediaObject ro = singleMedia;
            // An empty show rect is filled from the core show rect before the mask's centre and
            // size are copied from the frame.
            if (ro.getShowRectF().isEmpty()) {
                RectF rectF = singleMedia.getCoreShowRectF();
                ro.setShowRectF(rectF);
            }
            ro.getMaskObject().setCenter(keyFrame.getCenter());
            ro.getMaskObject().setSize(keyFrame.getSize());
            maskUpdater.syncMediaFrame(ro, keyFrame, editorHost.getTimeRange(), true);
            // When the scene background uses the same media, the blur background is rebuilt from
            // the scene's ExtSceneParam blur value and the container size.
            if (scene != null && scene.getBackground() != null
                    && scene.getBackground().getMediaPath().equals(ro.getMediaPath())) {//背景同步
                Object tag = scene.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam extSceneParams = (ExtSceneParam) tag;
                    TimeUtils.applyBlurBackground(ro, scene.getBackground(), extSceneParams.getBgBlur(),
                            editorHost.getContainer().getWidth(),
                            editorHost.getContainer().getHeight()
                    );
                }
            }
        }
    }

    private void syncMaskState() {
        // Does nothing until initView has run.
        if (maskTypeList == null) return;
        MaskObject.KeyFrame interpolation = null;
        // With no target, resetView binds the current scene's first media and calls back here;
        // without a scene nothing more happens.
        if (collageInfo == null && singleMedia == null) {
            resetView();
            return;
        }
        if (collageInfo != null) {
            maskObject = collageInfo.getMediaObject().getMaskObject();
        } else {
            maskObject = singleMedia.getMaskObject();
        }
        // A media without a mask gets a "none" mask with the default size, list index 0, opaque
        // black edges and zero feather and edge size.
        if (maskObject == null) {
            maskObject = new MaskObject();
            String name = MaskManager.getInstance().getNoneName();
            int maskId = MaskManager.getInstance().getRegistered(name);
            maskObject.setMaskId(maskId);
            maskObject.setName(name);
            float[] maskSize = getDefaultMaskSize();
            maskObject.setSize(maskSize[0], maskSize[1]);
            maskAdapter.setChecked(0);
            if (collageInfo != null) {
                collageInfo.getMediaObject().setMaskObject(maskObject);
            } else {
                singleMedia.setMaskObject(maskObject);
            }
            edgeColor = 0xff000000;
            feather = 0;
            edgeSize = 0;
        } else {
            // An existing mask is read at the current playback time, relative to the collage start
            // or the time range start.
            int position = editorHost.getCurrentPosition();
            if (collageInfo != null) {
                float atTime = TimeUtils.msToSeconds(position - collageInfo.getStart());
                List<MaskObject.KeyFrame> interpolator = maskObject.getFrameList();
                if (interpolator != null && interpolator.size() > 0) {
                    interpolation = findNearestKeyFrame(interpolator, atTime);
                }
            } else {
                int[] range = editorHost.getTimeRange();
                float atTime = TimeUtils.msToSeconds(position - range[0]);
                List<MaskObject.KeyFrame> interpolator = maskObject.getFrameList();
                if (interpolator != null && interpolator.size() > 0) {
                    interpolation = findNearestKeyFrame(interpolator, atTime);
                }
            }
            String name = maskObject.getName();
            int maskId = MaskManager.getInstance().getRegistered(name);
            // As in onMaskTypeSelected, an id of 0 means the type must still be loaded.
            if (maskId == 0) {
                Context context = getContext();
                if (context != null) {
                    MaskManager.getInstance().init(context, name, maskObject);
                }
            } else {
                maskObject.setMaskId(maskId);
            }
            maskAdapter.selectByCoreName(name);
            // Values of the nearest key frame win over the mask's own, so the controls match what
            // is shown at this time.
            if (interpolation != null) {
                edgeColor = interpolation.getEdgeColor();
                feather = interpolation.getFeather();
                edgeSize = interpolation.getEdgeSize();
            } else {
                edgeColor = maskObject.getEdgeColor();
                feather = maskObject.getFeather();
                edgeSize = maskObject.getEdgeSize();
            }
        }
        int selectedIndex = maskAdapter.getChecked();
        maskTypeList.scrollToPosition(selectedIndex);
        invert = maskObject.isInvert();
        // Sliders run from 0 to 100 for values 0..1; feather 0.5 sets progress 50 and the text
        // "0.5".
        emergenceSeekBar.setProgress((int) (feather / 1f * 100));
        thicknessSeekBar.setProgress((int) (edgeSize / 1f * 100));
        emergenceValue.setText(formatValue(feather));
        thicknessValue.setText(formatValue(edgeSize));
        colorView.setSelectColor(edgeColor);
        // Panels follow the checked type: feather for anything but "none" and text, edge size and
        // colour only for Rectangle and Quadrilateral.
        emergenceLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        MaskInfo mi = maskAdapter.getItem(maskAdapter.getChecked());
        String name = mi.getCoreName();
        if (!"none".equals(name)) {
            emergenceLayout.setVisibility(View.VISIBLE);
        }
        if ("Rectangle".equals(name) || "Quadrilateral".equals(name)) {
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        } else if ("text".equals(name)) {
            emergenceLayout.setVisibility(View.GONE);
        }
        // The overlay is rebuilt for the checked type and drawn at the current position.
        refreshMaskView();
        onGetPosition(editorHost.getCurrentPosition());
    }

    private void showShapeFragment() {
        // The panel is created once and reused; its callbacks are reset each time.
        if (shapeFragment == null) {
            shapeFragment = ShapeFragment.newInstance();
        }
        shapeFragment.setSelectionHost(new SortCategoryCallback() {
            @Override
            public boolean accept(ISortApi sortApi, ICategoryApi categoryApi) {
                // Marks a category as selected when the mask's media path contains the storage
                // path derived from that category's file.
                if (maskObject == null || maskObject.getMediaPath() == null) {
                    return false;
                }
                String coreFilePath = categoryApi.getFile();
                String packageItem = StoragePaths.getMaskPath(coreFilePath);
                if (packageItem != null) {
                    return maskObject.getMediaPath().contains(packageItem);
                }
                return false;
            }

            @Override
            public void onSelect(ISortApi sortApi, ICategoryApi categoryApi) {
                // A category that MaskManager cannot parse raises a toast and leaves the mask
                // unchanged.
                MaskConfig maskConfig =
                        MaskManager.getInstance().parsing(categoryApi);
                if (maskConfig == null) {
                    onToast(getString(R.string.unknown_mistake));
                    return;
                }
                applyMediaPath(maskConfig.getMediaPath(), maskConfig.isRepeat());
            }

            @Override
            public void onConfirm() {
                // Opens the media picker with params (0, false); onMediaPicked handles the result.
                mediaPicker.launch(new SelectMediaContract.SelectParams(
                        0,
                        false
                ));
            }

            @Override
            public void cancel() {
                hideChildFragment();
            }
        });
        showChildFragment(shapeFragment);
    }

    private void updatePipRect(CollageInfo mc) {
        // Places a default rect only while the show rect is pending: the media keeps its aspect
        // ratio and spans 60% of the container on its limiting side. Example: a 1080x1920
        // container (0.5625) and 1920x1080 media (1.778) give h = 0.6 / 1.778 * 0.5625 = 0.19, so
        // the rect is (0.2, 0.405, 0.8, 0.595).
        if (mc == null || editorHost == null) {
            return;
        }
        MediaObject object = mc.getMediaObject();
        if (showRectPending) {
            FrameLayout container = editorHost.getContainer();
            float cw = 1F * container.getWidth() / container.getHeight();
            float vw = 1F * object.getWidth() / object.getHeight();
            if (cw > vw) {
                float w = (vw * 0.6F / cw);
                object.setShowRectF(new RectF((1 - w) / 2, 0.2F, (1 + w) / 2, 0.8F));
            } else {
                float h = 0.6F / vw * cw;
                object.setShowRectF(new RectF(0.2F, (1 - h) / 2, 0.8F, (1 + h) / 2));
            }
        }
        // The picture-in-picture is updated even when no new rect was set.
        editorHost.getEditorVideo().updatePip(object);
    }

    private void showTextFragment() {
        if (textFragment == null) {
            textFragment = TextFragment.newInstance();
        }
        // Without a mask the text panel is not opened.
        if (maskObject != null) {
            textFragment.setHost(new TextFragment.MaskHost() {
                @Override
                public OverlayEditController getEditor() {
                    return sourceProvider;
                }

                @Override
                public void update() {
                    playSelectedRange();
                }

                @Override
                public MaskObject getMask() {
                    return maskObject;
                }

                @Override
                public void cancel() {
                    hideChildFragment();
                }

                @Override
                public VirtualVideo getVirtualVideo() {
                    return editorHost.getEditorVideo();
                }

                @Override
                public int[] getTime() {
                    return editorHost.getTimeRange();
                }

                @Override
                public VirtualVideoView getVirtualView() {
                    return editorHost.getEditor();
                }

                @Override
                public void onVideoPause() {
                    editorHost.onVideoPause();
                }

                @Override
                public void refresh() {
                    // Reattaches the edited mask to the collage media or to the scene's first
                    // media; with neither, nothing happens.
                    MediaObject ro = null;
                    if (collageInfo != null) {
                        ro = collageInfo.getMediaObject();
                    } else if (scene != null) {
                        ro = scene.getAllMedia().get(0);
                    }
                    if (ro != null) {
                        ro.setMaskObject(maskObject, false);
                    }
                }
            });
            showChildFragment(textFragment);
        }
    }

    private void initView() {
        emergenceLayout = $(R.id.ll_emergence);
        sizeLayout = (LinearLayout) $(R.id.ll_size);
        colorLayout = (LinearLayout) $(R.id.ll_color);
        fragmentContainer = (LinearLayout) $(R.id.fragment);
        maskTypeList = $(R.id.mask_type);
        emergenceValue = (TextView) $(R.id.tv_emergence);
        thicknessValue = (TextView) $(R.id.tv_thickness);
        emergenceSeekBar = $(R.id.sbar_emergence);
        emergenceSeekBar.setHidePrompt();
        // Feather is applied while dragging only when lastUpdateTime is more than 100 ms old, and
        // always when the drag ends.
        emergenceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            long lastUpdateTime = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: progress 50 gives feather 0.5.
                    feather = progress / 100f * 1;
                    emergenceValue.setText(formatValue(feather));
                    if (System.currentTimeMillis() - lastUpdateTime > 100) {
                        applyCurrentParams();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyCurrentParams();
            }
        });
        thicknessSeekBar = (ExtSeekBar2) $(R.id.sbar_thickness);
        thicknessSeekBar.setHidePrompt();
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Edge size is applied on every user change, with the same 0..1 mapping as
                    // feather.
                    edgeSize = progress / 100f * 1;
                    thicknessValue.setText(formatValue(edgeSize));
                    applyCurrentParams();
                }
            }
        });
        colorView = $(R.id.color);
        colorView.setShowSelect(true);
        // The colour view reports selections to onColorChanged.
        colorView.setColorChangedListener(this::onColorChanged);
    }

    private void interpolateKeyFrame(int position, List<MaskObject.KeyFrame> keyFrameList) {
        // Position is in milliseconds relative to the clip start and is converted with
        // TimeUtils.msToSeconds. The scan expects frames in time order: current is the last frame
        // at or before the time, next is the first after it.
        if (keyFrameList != null && keyFrameList.size() > 0) {
            MaskObject.KeyFrame current = keyFrameList.get(0);
            MaskObject.KeyFrame next = null;
            for (MaskObject.KeyFrame item : keyFrameList) {
                if (item.getAtTime() <= TimeUtils.msToSeconds(position)) {
                    current = item;
                } else {
                    next = item;
                    break;
                }
            }
            // Past the last frame the last frame is shown unchanged.
            if (next == null) {
                maskView.setKeyframe(current);
                return;
            }
            // Example: current at 1.0 with size 0.4x0.4 and next at 3.0 with 0.8x0.6 give fraction
            // 0.5 at 2.0, so size 0.6x0.5. Before the first frame the fraction is negative and the
            // view is left as it is.
            float fraction = (TimeUtils.msToSeconds(position) - current.getAtTime()) / (next.getAtTime() - current.getAtTime());
            if (fraction < 0 || fraction > 1) return;
            MaskObject.KeyFrame nextFrame = new MaskObject.KeyFrame();
            BaseVirtual.SizeF nextSize = next.getSize();
            BaseVirtual.SizeF currentSize = current.getSize();
            nextFrame.setSize((nextSize.getWidth() - currentSize.getWidth()) * fraction + currentSize.getWidth(),
                    (nextSize.getHeight() - currentSize.getHeight()) * fraction + currentSize.getHeight());
            float currentAngle = current.getAngle();
            nextFrame.setAngle((next.getAngle() - currentAngle) * fraction + currentAngle);
            PointF currentCenter = current.getCenter();
            PointF nextCenter = next.getCenter();
            nextFrame.setCenter((nextCenter.x - currentCenter.x) * fraction + currentCenter.x,
                    (nextCenter.y - currentCenter.y) * fraction + currentCenter.y);
            float currentRadius = current.getCornerRadius();
            nextFrame.setCornerRadius((next.getCornerRadius() - currentRadius) * fraction + currentRadius);
            float currentFeather = current.getFeather();
            nextFrame.setFeather((next.getFeather() - currentFeather) * fraction + currentFeather);
            // Invert comes from the earlier frame and edge colour from the field; size, angle,
            // centre, corner radius, feather and edge size are blended linearly.
            nextFrame.setInvert(current.isInvert());
            float currentEdgeSize = current.getEdgeSize();
            nextFrame.setEdgeSize((next.getEdgeSize() - currentEdgeSize) * fraction + currentEdgeSize);
            nextFrame.setEdgeColor(edgeColor);
            List<PointF> list1 = current.getPointFList();
            List<PointF> list2 = next.getPointFList();
            // The four corner points are blended only when both frames have at least four;
            // otherwise the current frame's list, or else the next frame's, is used unchanged.
            if (list1 != null && list1.size() >= 4
                    && list2 != null && list2.size() >= 4) {
                List<PointF> pList = new ArrayList<>();
                PointF p1 = list1.get(0);
                PointF p2 = list2.get(0);
                pList.add(new PointF((p2.x - p1.x) * fraction + p1.x, (p2.y - p1.y) * fraction + p1.y));
                p1 = list1.get(1);
                p2 = list2.get(1);
                pList.add(new PointF((p2.x - p1.x) * fraction + p1.x, (p2.y - p1.y) * fraction + p1.y));
                p1 = list1.get(2);
                p2 = list2.get(2);
                pList.add(new PointF((p2.x - p1.x) * fraction + p1.x, (p2.y - p1.y) * fraction + p1.y));
                p1 = list1.get(3);
                p2 = list2.get(3);
                pList.add(new PointF((p2.x - p1.x) * fraction + p1.x, (p2.y - p1.y) * fraction + p1.y));
                nextFrame.setPointFList(pList);
            } else if (list1 != null && list1.size() >= 4) {
                nextFrame.setPointFList(list1);
            } else {
                nextFrame.setPointFList(list2);
            }
            maskView.setKeyframe(nextFrame);
        } else {
            // With no frames the overlay takes the mask's own geometry and the current edge and
            // feather values.
            MaskObject.KeyFrame keyFrame = new MaskObject.KeyFrame();
            keyFrame.setSize(maskObject.getSize())
                    .setAngle(maskObject.getAngle())
                    .setCornerRadius(maskObject.getCornerRadius())
                    .setPointFList(maskObject.getPointFList())
                    .setEdgeSize(edgeSize)
                    .setEdgeColor(edgeColor)
                    .setFeather(feather)
                    .setCenter(maskObject.getCenter());
            maskView.setKeyframe(keyFrame);
        }
    }

    private void showChildFragment(BaseFragment fragment) {
        // The shown panel is hidden; a panel already added is shown again, otherwise it is added
        // to the container.
        if (fragment == null) return;
        FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            // Removing first keeps a fragment that is not added from being added twice in this
            // transaction.
            ft.remove(fragment);
            ft.add(R.id.fragment, fragment).show(fragment);
        }
        ft.commitAllowingStateLoss();
        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * Used by the sliders, colour view and invert button to reapply the current edge, feather and
     * invert values without a drag.
     */
    private void applyCurrentParams() {
        modified = true;
        // The blank frame carries the mask's own place, size, angle and corners with the current
        // invert, edge and feather values through applyKeyFrame.
        MaskObject.KeyFrame frame = new MaskObject.KeyFrame();
        frame.setAtTime(-1).setCenter(maskObject.getCenter()).setSize(maskObject.getSize()).setAngle(maskObject.getAngle())
                .setCornerRadius(maskObject.getCornerRadius()).setPointFList(maskObject.getPointFList());
        applyKeyFrame(frame);
    }

    /**
     * @return float[0]=长,float[1]=宽
     */
    private float[] getDefaultMaskSize() {
        // Returns 0.6 of the display rect: the first value is 0.6 times the rect height, the
        // second the rect width in screen pixels times 0.6, divided by the screen height. A target
        // with no media and no collage gets 0.6 by 0.6.
        RectF showRectF;
        if (collageInfo != null) {
            showRectF = collageInfo.getMediaObject().getShowRectF();
        } else if (singleMedia == null) {
            return new float[]{0.6F, 0.6F};
        } else {
            showRectF = singleMedia.getShowRectF();
            // An empty rect is fitted the same way as in refreshMaskView, but against the screen
            // size instead of the container.
            if (showRectF.isEmpty()) {
                float rate = 1F * singleMedia.getWidth() / singleMedia.getHeight();
                float crop = (float) (1D * CommonStyleUtils.screenWidth / CommonStyleUtils.screenHeight);
                if (rate > crop) {
                    float dd = (1 - crop / rate) / 2;
                    showRectF = new RectF(0, dd, 1, 1 - dd);
                } else {
                    float dd = (1 - rate / crop) / 2;
                    showRectF = new RectF(dd, 0, 1 - dd, 1);
                }
            }
        }
        // Example: a 1080x1920 screen and rect (0, 0.342, 1, 0.658) give 0.316 * 0.6 = 0.19 and
        // 1080 * 0.6 / 1920 = 0.3375.
        float width = (float) (showRectF.width() * CommonStyleUtils.screenWidth);
        double height = showRectF.height();
        double screenHeight = CommonStyleUtils.screenHeight;
        return new float[]{(float) ((float) (height * screenHeight) * 0.6F / screenHeight), (float) (width * 0.6F / screenHeight)};
    }

    private String formatValue(float value) {
        return decimalFormat.format(value);
    }
}
