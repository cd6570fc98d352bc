/*
 * Lets the user edit one scene's background in three tabs: a solid colour, an image style, or a
 * blurred copy of the scene's first media. It also overlays a draggable view on a host-supplied
 * container so that media can be moved, scaled and rotated. Each pick is applied to the live scene
 * at once and pushed through host.getEditorVideo().updateScene, while the committed values live in
 * the scene's ExtSceneParam tag. setScene and setContainer must be called before onCreateView,
 * because view creation reads the scene, its first media and the container's size. Confirming
 * reports the active tab's value to the BackgroundCallback and calls host.onSure; cancelling
 * either exits or shows a discard dialog that reverts.
 */
package com.dalrivio.publik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.adapter.ImageAdapter;
import com.dalrivio.publik.data.style.StyleListProvider;
import com.dalrivio.publik.EditorHost;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.model.StyleItem;
import com.dalrivio.publik.ui.ColorDragScrollView;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.AnimRectUtils;

import java.util.ArrayList;
import java.util.List;

public class BackgroundNewFragment extends BaseFragment {
    /**
     * Tab codes are 1 for colour, 2 for style and 3 for blur; 0 means none chosen yet, and
     * onCreateView turns it into 1.
     */
    private int tabMode;
    private EditorHost host;
    private CheckBox applyAllBox;
    /**
     * savedColor -2 and colorIndex -1 mean no palette colour is remembered; lastAction uses the
     * tab codes, with -1 for no action yet; styleIndex is a position in the style adapter.
     */
    private int color, savedColor = -2, colorIndex = -1, lastAction = -1, styleIndex = -1;
    /**
     * scaleFactor holds the pixel width of the reference keyframe rectangle measured in
     * buildAnimatedDragView, and it is the divisor for the size ratio in applyAnimationRect.
     */
    private float blurValue, initialBlurValue, angle, scaleFactor = 0f;
    /**
     * Set by setSolidColor and cleared when the style or blur tab is opened; tryExit reads it to
     * decide whether to ask before leaving.
     */
    private boolean hasChanged;
    /**
     * Last normalized rectangle reported by the drag view; it stays null until the user drags, and
     * confirmChanges and tryExit use that null to detect whether placement was touched.
     */
    private RectF showRect;
    private ExtSceneParam sceneParam;
    private TextView bottomTitle;
    private ColorDragScrollView colorScroll;
    private ExtSeekBar2 blurSeekBar;
    private RecyclerView styleRecycler;
    private ImageAdapter styleAdapter;
    private DragBorderLineView borderLineView;
    private LinearLayout colorPanel, stylePanel, blurPanel;
    private ExtTextView colorTab, styleTab, blurTab;
    /**
     * selectedStylePath is the path committed by confirmChanges; lastStylePath is a snapshot taken
     * when the style tab opens, and applyStyle restores it on discard.
     */
    private String selectedStylePath, lastStylePath;
    private ArrayList<StyleItem> styleItems = new ArrayList<>();
    private StyleListProvider styleListProvider;
    protected FrameLayout container;
    private DragMediaView dragMediaView;
    /**
     * startTime is the scene's start on the host timeline, subtracted from the playhead to find
     * the position inside the scene.
     */
    private int viewWidth, viewHeight, startTime;
    /**
     * blurMediaObject is built on the first applyBlur call and reused after that; showTab(3)
     * clears it so the blur background is rebuilt from the current media.
     */
    private MediaObject mediaObject, blurMediaObject;
    /**
     * frameIndex is the keyframe chosen by buildAnimatedDragView, and applyAnimationRect measures
     * drags against it.
     */
    private int frameIndex = 0, sceneIndex = 0;
    /**
     * originalScene is a copy taken in setScene, and saveCurrentState reverts the background from
     * it.
     */
    private Scene scene, originalScene;
    private BackgroundCallback callback;
    private ImageView editIcon;

    /**
     * The arguments bundle is empty, so scene, container, edit icon and callback must be supplied
     * through the setters.
     */
    public static BackgroundNewFragment newInstance() {
        Bundle args = new Bundle();
        BackgroundNewFragment fragment = new BackgroundNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleListProvider = new StyleListProvider();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost; any other context makes this cast throw
        // ClassCastException.
        host = (EditorHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: bindViews must run before initColorAndBlur, which uses the bound
        // views, and setupDragView reads the container's current size, so the container must
        // already be laid out.
        rootView = inflater.inflate(R.layout.vepub_fragment_background_new, container, false);
        bindViews();
        initColorAndBlur();
        // After confirmChanges, tabMode holds the last action's code, so a reopened fragment shows
        // that tab.
        if (tabMode == 0)
            tabMode = 1;
        showTab(tabMode);
        setupDragView();
        return rootView;
    }

    public void setContainer(FrameLayout containerFrameLayout) {
        this.container = containerFrameLayout;
    }

    public void setEditIcon(ImageView editicon) {
        this.editIcon = editicon;
    }

    /**
     * Nulling the field makes repeated calls do nothing and stops setDragControl from reaching a
     * detached view.
     */
    private void removeDragView() {
        if (container != null && dragMediaView != null) {
            container.removeView(dragMediaView);
            dragMediaView = null;
        }
    }

    public void setBorderLineView(DragBorderLineView lineView) {
        this.borderLineView = lineView;
    }

    /**
     * Picks the keyframe in effect at the playhead: the loop stops at the first frame whose time
     * is later than the target, and the clamp steps back one. For example, with frame times 0, 1
     * and 2 s and a target of 1.5 s, the loop ends at 2 and frameIndex becomes 1; a target before
     * the first frame clamps to 0. The animation list must hold at least one frame.
     */
    private void buildAnimatedDragView(MediaObject mediaObject, int[] viewSize) {
        float targetTime = MiscUtils.ms2s(host.getCurrentPosition() - startTime);
        MediaAnimParam animParam = ((VideoOb) mediaObject.getTag()).getAnimParam();
        int count = animParam.getList().size();
        frameIndex = 0;
        while (frameIndex < count && animParam.getList().get(frameIndex).getAnimationObject().getAtTime() <= targetTime) {
            frameIndex++;
        }
        frameIndex = Math.max(0, Math.min(count - 1, frameIndex - 1));
        MediaAnimParam.IFrame currentFrame = animParam.getList().get(frameIndex);
        float displayAngle = currentFrame.getDstAngle();
        // The first animation group's objects are indexed in step with animParam's frames, so the
        // same frameIndex selects both.
        AnimationGroup animGroup = mediaObject.getAnimGroupList().get(0);
        AnimationObject animObj = animGroup.getAnimationObjectList().get(frameIndex);
        // Keyframe corners are stored normalized from 0 to 1 and are scaled here to container
        // pixels.
        PointF corner1 = new PointF(animObj.getLt().x * viewWidth, animObj.getLt().y * viewHeight);
        PointF corner2 = new PointF(animObj.getRb().x * viewWidth, animObj.getRb().y * viewHeight);
        PointF pivotCenter = new PointF((corner1.x + corner2.x) * 0.5f, (corner1.y + corner2.y) * 0.5f);
        Matrix rotateMatrix = new Matrix();
        // The two corners are rotated by the negative display angle about their midpoint, which
        // gives an unrotated rectangle; DragMediaView receives the angle separately.
        rotateMatrix.setRotate(-displayAngle, pivotCenter.x, pivotCenter.y);
        float[] rotatedCorner1 = new float[2];
        float[] rotatedCorner2 = new float[2];
        float[] points1 = new float[]{corner1.x, corner1.y};
        float[] points2 = new float[]{corner2.x, corner2.y};
        rotateMatrix.mapPoints(rotatedCorner1, points1);
        rotateMatrix.mapPoints(rotatedCorner2, points2);
        Rect displayRect = new Rect((int) rotatedCorner1[0], (int) rotatedCorner1[1], (int) rotatedCorner2[0], (int) rotatedCorner2[1]);

        // The same unrotation is repeated on the frame's own animation object using getAngle
        // instead of getDstAngle. Only the width of this rectangle is kept, as the baseline for
        // later drags.
        AnimationObject srcAnim = currentFrame.getAnimationObject();
        PointF srcCorner1 = new PointF(srcAnim.getLt().x * viewWidth, srcAnim.getLt().y * viewHeight);
        PointF srcCorner2 = new PointF(srcAnim.getRb().x * viewWidth, srcAnim.getRb().y * viewHeight);
        PointF srcCenter = new PointF((srcCorner1.x + srcCorner2.x) * 0.5f, (srcCorner1.y + srcCorner2.y) * 0.5f);
        Matrix srcRotateMatrix = new Matrix();
        srcRotateMatrix.setRotate(-currentFrame.getAngle(), srcCenter.x, srcCenter.y);
        float[] srcRotatedCorner1 = new float[2];
        float[] srcRotatedCorner2 = new float[2];
        float[] srcPoints1 = new float[]{srcCorner1.x, srcCorner1.y};
        float[] srcPoints2 = new float[]{srcCorner2.x, srcCorner2.y};
        srcRotateMatrix.mapPoints(srcRotatedCorner1, srcPoints1);
        srcRotateMatrix.mapPoints(srcRotatedCorner2, srcPoints2);
        Rect srcRect = new Rect((int) srcRotatedCorner1[0], (int) srcRotatedCorner1[1], (int) srcRotatedCorner2[0], (int) srcRotatedCorner2[1]);
        scaleFactor = srcRect.width();

        dragMediaView = new DragMediaView(container.getContext(), displayAngle, viewSize, displayRect, FlipType.FLIP_TYPE_NONE);
    }

    /**
     * Places the drag view for media without keyframes. A rectangle that is empty, or exactly 1
     * wide and 1 high, is replaced by the unit square passed through zoomRectF with 0.8; it is
     * written back to the media so the media and the drag view agree.
     */
    private void buildStaticDragView(MediaObject mediaObject, int[] viewSize) {
        RectF filterRect = AnimRectUtils.getShowRectF(mediaObject, viewWidth, viewHeight);
        if (filterRect.isEmpty() || (filterRect.width() == filterRect.height() && filterRect.width() == 1)) {
            filterRect = new RectF(0, 0, 1, 1);
            filterRect = MiscUtils.zoomRectF(filterRect, 0.8f, 0.8f);
            mediaObject.setShowRectF(filterRect);
            mediaObject.refresh();
        } else {
            // Otherwise the media's own stored show rectangle is preferred when it is non-empty;
            // this local showRect shadows the field.
            RectF showRect = mediaObject.getShowRectF();
            if (showRect != null && !showRect.isEmpty()) {
                filterRect = showRect;
            }
        }
        Rect displayRect = toPixelRect(filterRect, viewWidth, viewHeight);
        // The angle is negated here, and onRectChange negates the drag view's angle back before
        // storing it on the media.
        dragMediaView = new DragMediaView(container.getContext(), -mediaObject.getShowAngle(), viewSize, displayRect, FlipType.FLIP_TYPE_NONE);
    }

    /**
     * Scales a normalized rectangle to pixels, truncating toward zero: (0.1, 0.2, 0.9, 0.8) on a
     * 1000×500 container gives (100, 100, 900, 400).
     */
    private Rect toPixelRect(RectF rect, int width, int height) {
        return new Rect((int) (rect.left * width), (int) (rect.top * height), (int) (rect.right * width), (int) (rect.bottom * height));
    }

    private void setupDragView() {
        viewWidth = container.getWidth();
        viewHeight = container.getHeight();
        int[] viewSize = new int[]{viewWidth, viewHeight};
        // Keyframed media is repositioned by shifting every keyframe; static media is placed with
        // a single rectangle and angle.
        if (mediaObject.getAnimGroupList() != null && mediaObject.getAnimGroupList().size() > 0) {
            buildAnimatedDragView(mediaObject, viewSize);
        } else {
            buildStaticDragView(mediaObject, viewSize);
        }
        dragMediaView.setControl(true);
        dragMediaView.setDelListener(new DragMediaView.OnDelListener() {
            @Override
            public void onDelete(DragMediaView dragMediaView) {
                removeDragView();
            }
        });
        dragMediaView.setTouchListener(new DragMediaView.TouchListener() {
            // These fields throttle the snap vibration; lastX and lastY hold the centre of the
            // last vibration.
            private long lastTime = 0;
            private int lastX = 0, lastY;
            private final int threshold = CoreUtils.dpToPixel(20);

            @Override
            public void onRectChange() {
                // Runs on every drag update. A guide line appears when the view's centre is within
                // 20 dp of the container's centre on that axis; for example, on a 1080 px
                // container with a 50 px threshold, centre.x 530 is 10 px off and shows the
                // vertical line. A vibration fires at most once a second, and only after the
                // centre has moved more than the threshold from the last vibration point.
                RectF srcRectF = dragMediaView.getSrcRectF();
                if (borderLineView != null) {
                    int containerWidth = container.getWidth();
                    Point center = dragMediaView.getCenter();
                    boolean nearCenterX = Math.abs(center.x - containerWidth / 2) < threshold;
                    int edgeX = center.x;
                    borderLineView.showVerticalLine(nearCenterX);

                    int containerHeight = container.getHeight();
                    boolean nearCenterY = Math.abs(center.y - containerHeight / 2) < threshold;
                    int edgeY = center.y;
                    borderLineView.showHorizontalLine(nearCenterY);

                    if ((nearCenterX || nearCenterY) && System.currentTimeMillis() - lastTime > 1000) {
                        if (Math.abs(lastX - center.x) > threshold
                                || Math.abs(lastY - center.y) > threshold) {
                            lastTime = System.currentTimeMillis();
                            lastX = center.x;
                            lastY = center.y;
                            TimeUtils.vibrate((Context) getActivity());
                        }
                    }
                }
                // The normalized rectangle is kept for confirmChanges, which copies it into
                // sceneParam, and for tryExit's comparison.
                showRect = srcRectF;
                int angle = dragMediaView.getRotateAngle();
                // The drag view's angle has the opposite sign to the media's show angle, so the
                // field stores it negated.
                BackgroundNewFragment.this.angle = -angle;
                if (mediaObject.getAnimGroupList() != null && mediaObject.getAnimGroupList().size() > 0) {
                    applyAnimationRect(angle, srcRectF);
                } else {
                    mediaObject.setShowAngle((int) BackgroundNewFragment.this.angle);
                    mediaObject.setShowRectF(srcRectF);
                    mediaObject.refresh();
                }
                // The edit icon is switched to another drawable whenever the rectangle changes.
                editIcon.setImageResource(R.drawable.vepub_btn_edit_play);
            }

            @Override
            public void onTouchUp() {
                // The guide lines are hidden when the finger lifts, whatever the last position
                // was.
                if (borderLineView != null) {
                    borderLineView.showVerticalLine(false);
                    borderLineView.showHorizontalLine(false);
                }
            }
        });
        // The view id is derived from the scene's hash code.
        dragMediaView.setId(scene.hashCode());
        container.addView(dragMediaView);
    }

    /**
     * Turns the drag view's state into a change relative to the reference keyframe: an angle
     * difference, a size ratio and a centre offset in pixels. AnimRectUtils.transformFrame applies
     * that change to a copy of every keyframe's animation object. Because each call starts from
     * the frames' stored objects rather than the last output, repeated drag updates do not
     * compound; the new angles go into each frame's dst angle, and the copies replace the media's
     * animation list.
     */
    private void applyAnimationRect(int angle, RectF srcRectF) {
        MediaAnimParam animParam = ((VideoOb) mediaObject.getTag()).getAnimParam();
        int count = animParam.getList().size();
        List<AnimationObject> animationObjects = new ArrayList<>();
        MediaAnimParam.IFrame refFrame = animParam.getList().get(frameIndex);
        MediaAnimParam.IFrame targetFrame = refFrame;
        AnimationObject refAnim = targetFrame.getAnimationObject().copy();
        Point point1 = new Point((int) (refAnim.getLt().x * viewWidth), (int) (refAnim.getLt().y * viewHeight));
        Point point2 = new Point((int) (refAnim.getRt().x * viewWidth), (int) (refAnim.getRt().y * viewHeight));
        Point point3 = new Point((int) (refAnim.getRb().x * viewWidth), (int) (refAnim.getRb().y * viewHeight));
        Point point4 = new Point((int) (refAnim.getLb().x * viewWidth), (int) (refAnim.getLb().y * viewHeight));

        // The reference rectangle is unrotated about its centre in the same way as in
        // buildAnimatedDragView, so the two measurements compare like with like.
        float rotationAngle = targetFrame.getAngle();
        PointF pivotCenter = new PointF((point1.x + point3.x) * 0.5f, (point1.y + point3.y) * 0.5f);
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-rotationAngle, pivotCenter.x, pivotCenter.y);
        float[] rotatedPoint1 = new float[2];
        float[] rotatedPoint3 = new float[2];
        float[] srcPoints1 = new float[]{point1.x, point1.y};
        float[] srcPoints3 = new float[]{point3.x, point3.y};
        rotateMatrix.mapPoints(rotatedPoint1, srcPoints1);
        rotateMatrix.mapPoints(rotatedPoint3, srcPoints3);
        Rect refRect = new Rect((int) rotatedPoint1[0], (int) rotatedPoint1[1], (int) rotatedPoint3[0], (int) rotatedPoint3[1]);
        // The angle parameter here is the drag view's raw angle, not the negated field.
        float deltaAngle = angle - rotationAngle;
        // The size ratio is new pixel width over the reference width: a rectangle 0.5 wide on a
        // 1000 px container with scaleFactor 400 gives 1.25.
        float sizeScale = srcRectF.width() * viewWidth / scaleFactor;
        // The offsets move the reference rectangle's pixel centre onto the drag rectangle's
        // centre.
        int deltaX = (int) (srcRectF.centerX() * viewWidth - refRect.centerX());
        int deltaY = (int) (srcRectF.centerY() * viewHeight - refRect.centerY());
        for (int i = 0; i < count; i++) {
            MediaAnimParam.IFrame frame = animParam.getList().get(i);
            AnimationObject animObj = frame.getAnimationObject().copy();
            float newAngle = AnimRectUtils.transformFrame(i, animObj, deltaX, deltaY, viewWidth, viewHeight, deltaAngle, frame.getAngle(), sizeScale);
            frame.setDstAngle(newAngle);
            animationObjects.add(animObj);
        }
        mediaObject.setAnimationList(animationObjects);
        mediaObject.refresh();
    }

    /**
     * Resets hasChanged on each view creation and wires the bottom bar and the three tab buttons
     * to their handlers.
     */
    private void bindViews() {
        hasChanged = false;
        bottomTitle = (TextView) findView(R.id.tvBottomTitle);
        bottomTitle.setText(getString(R.string.canvas));
        findView(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        findView(R.id.ivSure).setOnClickListener(this::onSureClick);
        colorTab = (ExtTextView) findView(R.id.btn_color);
        styleTab = (ExtTextView) findView(R.id.btn_style);
        blurTab = (ExtTextView) findView(R.id.btn_blur);
        findView(R.id.btn_color).setOnClickListener(this::onColorClick);
        findView(R.id.btn_style).setOnClickListener(this::onStyleClick);
        findView(R.id.btn_blur).setOnClickListener(this::onBlurClick);
        colorPanel = (LinearLayout) findView(R.id.ll_color);
        stylePanel = (LinearLayout) findView(R.id.ll_style);
        blurPanel = (LinearLayout) findView(R.id.ll_blur);
        applyAllBox = (CheckBox) findView(R.id.cb_All);
        colorScroll = (ColorDragScrollView) findView(R.id.cds_color);
        styleRecycler = (RecyclerView) findView(R.id.rv_style);
        blurSeekBar = (ExtSeekBar2) findView(R.id.sb_blur);
    }

    private void onCancelClick(View view) {
        tryExit();
    }

    private void onSureClick(View view) {
        confirmChanges();
    }

    private void onColorClick(View view) {
        host.pause();
        showTab(1);
    }

    /**
     * Clearing hasChanged after switching means an earlier colour pick alone no longer triggers
     * the discard dialog.
     */
    private void onStyleClick(View view) {
        host.pause();
        showTab(2);
        hasChanged = false;
    }

    private void onBlurClick(View view) {
        host.pause();
        hasChanged = false;
        showTab(3);
    }

    /**
     * A solid colour excludes the other two modes, so the blur marker is set to -1 and the image
     * path is cleared in sceneParam before the scene's background becomes the colour.
     */
    private void setSolidColor(int color) {
        hasChanged = true;
        this.color = color;
        sceneParam.setColor(color);
        sceneParam.setBgBlur(-1);
        sceneParam.setBgPath(null);
        scene.setBackground(color);
        host.getEditorVideo().updateScene(scene);
    }

    /**
     * Makes sure the scene carries an ExtSceneParam tag, creating and attaching one if needed,
     * then seeds the colour, style and blur controls from it. Integer.MIN_VALUE is treated as the
     * scene having no background colour; a colour missing from the palette leaves savedColor
     * unset.
     */
    private void initColorAndBlur() {
        Object sceneTag = scene.getTag();
        if (!(sceneTag instanceof ExtSceneParam)) {
            sceneParam = new ExtSceneParam();
            scene.setTag(sceneParam);
        } else {
            sceneParam = (ExtSceneParam) sceneTag;
        }
        initialBlurValue = blurValue = sceneParam.getBgBlur();
        int backgroundColor = scene.getBackgroundColor();
        if (backgroundColor != Integer.MIN_VALUE) {
            int colorIdx = colorScroll.getColorIndex(backgroundColor);
            this.colorIndex = colorIdx;
            if (colorIdx >= 0) {
                savedColor = backgroundColor;
                colorScroll.setCheckIndex(colorIdx);
            }
        }
        colorScroll.setColorChangedListener(this::onColorChanged);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        styleRecycler.setLayoutManager(layoutManager);
        styleAdapter = new ImageAdapter(getContext());
        styleAdapter.setOnItemClickListener(this::onStyleItemClick);
        styleRecycler.setAdapter(styleAdapter);
        loadStyleItems();
        blurSeekBar.setIsAlwayPrompt(false);
        blurSeekBar.setProgressColor(-1);
        // Progress is mapped to a strength by dividing by 100, so 35 gives 0.35. Only drags by the
        // user apply the blur live, so the setProgress call below updates blurValue without
        // rebuilding the background.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BackgroundNewFragment.this.blurValue = (float) progress / 100.0f;
                if (fromUser) {
                    applyBlur(blurValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider records blur as the last action and commits the strength to
                // sceneParam, with colour marked as unused by -1.
                lastAction = 3;
                blurValue = (float) seekBar.getProgress() / 100.0f;
                sceneParam.setColor(-1);
                sceneParam.setBgBlur(blurValue);
            }
        });
        blurSeekBar.setProgress((int) (blurValue * 100.0f));
    }

    /**
     * A palette pick is remembered by both position and colour so that showTab(1) can restore it
     * later.
     */
    private void onColorChanged(int color, int position) {
        host.pause();
        lastAction = 1;
        this.colorIndex = position;
        savedColor = color;
        setSolidColor(color);
    }

    /**
     * Position 0 clears the image background; position 1 opens the media picker, whose result
     * arrives in onActivityResult; every other position applies the item's own path.
     */
    private void onStyleItemClick(int position, StyleItem item) {
        host.pause();
        lastAction = 2;
        if (position == 0) {
            applyImagePath((String) null);
        } else if (position == 1) {
            SelectMediaActivity.selectMedia(getContext(), true, 2, 1, 878);
        } else {
            applyImagePath(item.getPath());
        }
    }

    private void loadStyleItems() {
        styleItems = styleListProvider.getStyleList();
        styleAdapter.setData(styleItems, 0);
    }

    /**
     * Must be called before the view is created. The scene's first media must be a MediaObject; a
     * copy of the scene is kept for reverting, and the media's default image animation is switched
     * off.
     */
    public void setScene(int sceneIndex, Scene scene, int startTime) {
        this.sceneIndex = sceneIndex;
        this.scene = scene;
        this.startTime = startTime;
        originalScene = this.scene.copy();
        mediaObject = (MediaObject) this.scene.getAllMedia().get(0);
        mediaObject.setClearImageDefaultAnimation(true);
    }

    /**
     * Does the same as setScene for an open fragment and then rebuilds the drag view; a null scene
     * is ignored.
     */
    public void resetScene(int sceneIndex, Scene scene, int startTime) {
        if (scene != null) {
            this.sceneIndex = sceneIndex;
            this.scene = scene;
            this.startTime = startTime;
            originalScene = this.scene.copy();
            mediaObject = (MediaObject) this.scene.getAllMedia().get(0);
            mediaObject.setClearImageDefaultAnimation(true);
            removeDragView();
            setupDragView();
        }
    }

    /**
     * Hides all panels and resets every tab label, then shows the chosen tab and applies that
     * tab's remembered state to the scene right away. The colour tab falls back to palette index
     * 1; the style tab moves a remembered index of 1, the picker entry, to 2; the blur tab drops
     * the cached blur media so applyBlur rebuilds it.
     */
    private void showTab(int mode) {
        tabMode = mode;
        colorPanel.setVisibility(View.GONE);
        stylePanel.setVisibility(View.GONE);
        blurPanel.setVisibility(View.GONE);
        int defaultColor = ContextCompat.getColor(getContext(), R.color.transparent_white);
        colorTab.setTextColor(defaultColor);
        styleTab.setTextColor(defaultColor);
        blurTab.setTextColor(defaultColor);
        int highlightColor = ContextCompat.getColor(getContext(), R.color.vepub_main_orange);
        if (tabMode == 1) {
            colorPanel.setVisibility(View.VISIBLE);
            if (colorIndex < 0)
                colorIndex = 1;
            colorScroll.setCheckIndex(colorIndex);
            setSolidColor(savedColor);
            colorTab.setTextColor(highlightColor);
        } else if (tabMode == 2) {
            if (styleIndex == 1) {
                styleIndex = 2;
            }
            styleAdapter.setChecked(styleIndex);
            stylePanel.setVisibility(View.VISIBLE);
            applyImagePath(selectedStylePath);
            styleTab.setTextColor(highlightColor);
            // This snapshot is the path that applyStyle restores if the user discards.
            lastStylePath = selectedStylePath;
        } else if (tabMode == 3) {
            blurPanel.setVisibility(View.VISIBLE);
            blurMediaObject = null;
            applyBlur(blurValue);
            blurTab.setTextColor(highlightColor);
        }
        host.getEditor().pause();
        if (callback != null) {
            callback.onRefresh();
        }
    }

    /**
     * Discard path for the style tab: puts back the path snapshot, reverts the scene, and reports
     * it with applyAll false.
     */
    private void applyStyle() {
        sceneParam.setBgPath(lastStylePath);
        saveCurrentState();
        if (callback != null) {
            callback.onImageApplied(sceneIndex, scene, lastStylePath, false);
        }
    }

    /**
     * Reports Integer.MIN_VALUE, the same value initColorAndBlur reads as having no background
     * colour.
     */
    private void applyColor() {
        saveCurrentState();
        if (callback != null) {
            callback.onColorApplied(sceneIndex, scene, Integer.MIN_VALUE, false);
        }
    }

    /**
     * Reverts rather than saves: the media's placement is reset from sceneParam, and the
     * background is reset from originalScene, using its media background unless the colour tab is
     * open, otherwise its colour. The fields are then reloaded from sceneParam so that tryExit's
     * comparisons match afterwards.
     */
    private void saveCurrentState() {
        RectF sceneRect = sceneParam.getMediaShowRectF();
        mediaObject.setShowAngle(sceneParam.getAngle());
        mediaObject.setShowRectF(sceneRect);
        mediaObject.refresh();
        MediaObject origBackground = originalScene.getBackground();
        if (origBackground != null && tabMode != 1) {
            scene.setBackground(origBackground);
        } else {
            int bgColor = originalScene.getBackgroundColor();
            scene.setBackground(bgColor);
        }
        host.getEditorVideo().updateScene(scene);
        color = sceneParam.getColor();
        blurValue = sceneParam.getBgBlur();
        angle = sceneParam.getAngle();
    }

    /**
     * setProgress here does not count as a user change, so the slider moves back to the opening
     * strength without applying the blur again.
     */
    private void restoreBlur() {
        saveCurrentState();
        blurSeekBar.setProgress((int) (initialBlurValue * 100.0f));
        if (callback != null) {
            callback.onBlurApplied(sceneIndex, scene, 0.0f, false);
        }
    }

    /**
     * Compares the live state with the committed sceneParam; any pending colour change, image path
     * mismatch, angle, colour or rectangle difference shows the discard dialog instead of leaving.
     * A background with no media path, such as a colour, counts as matching. For example, dragging
     * the media leaves showRect unequal to the stored rectangle, so the dialog appears.
     */
    public void tryExit() {
        MediaObject currentBackground = scene.getBackground();
        String backgroundPath = null;
        if (currentBackground != null) {
            backgroundPath = currentBackground.getMediaPath();
        }
        boolean pathMatches = true;
        if (!TextUtils.isEmpty(backgroundPath)) {
            pathMatches = TextUtils.equals(sceneParam.getBgPath(), backgroundPath);
        }
        if (hasChanged || !pathMatches
                || scene.getBackground() != scene.getBackground()
                || sceneParam.getAngle() != angle
                || sceneParam.getColor() != color
                || (showRect != null && !showRect.equals(sceneParam.getMediaShowRectF()))) {
            showDiscardDialog();
        } else {
            // When the media was never dragged, its placement is reset from sceneParam before
            // leaving.
            if (showRect == null)
                saveCurrentState();
            removeDragView();
            host.cancel();
        }
    }

    /**
     * Commits the drag result into sceneParam and reports the active tab's value together with the
     * apply-to-all checkbox; nothing is reported without a callback. Style positions 0 and 1 are
     * the clear and picker entries, so they report a null path.
     */
    private void confirmChanges() {
        if (callback != null) {
            if (showRect != null) {
                sceneParam.setAngle((int) angle);
                sceneParam.setMediaShowRectF(showRect);
            }
            if (tabMode == 1) {
                callback.onColorApplied(sceneIndex, scene, color, applyAllBox.isChecked());
            } else if (tabMode == 2) {
                int selectedIdx = styleAdapter.getChecked();
                String stylePath = null;
                if (selectedIdx >= 2) {
                    stylePath = styleItems.get(styleAdapter.getChecked()).getPath();
                }
                styleIndex = selectedIdx;
                selectedStylePath = stylePath;
                sceneParam.setBgPath(stylePath);
                callback.onImageApplied(sceneIndex, scene, stylePath, applyAllBox.isChecked());
            } else if (tabMode == 3) {
                callback.onBlurApplied(sceneIndex, scene, blurValue, applyAllBox.isChecked());
            }
        }
        // The other modes' remembered selections are cleared, so after reopening only the kind of
        // background that was last used is restored.
        if (lastAction == 1) {
            initialBlurValue = 0.0f;
            styleIndex = 0;
            selectedStylePath = null;
        } else if (lastAction == 2) {
            colorIndex = -1;
            savedColor = -2;
            initialBlurValue = 0.0f;
        } else if (lastAction == 3) {
            colorIndex = -1;
            styleIndex = 0;
            savedColor = -2;
            selectedStylePath = null;
        }
        // The fragment reopens on the tab of the last action; if that is -1, 0 is stored and
        // onCreateView falls back to the colour tab.
        tabMode = Math.max(lastAction, 0);
        // The overlay is removed before host.onSure so that it does not stay on the host's
        // container.
        removeDragView();
        host.onSure();
    }

    /**
     * Handles the picker result by taking the first returned path. Slot 2 of the style list holds
     * the picked image: an existing entry whose path starts with "/" is replaced, otherwise a new
     * one is inserted, so the list keeps at most one picked entry there. That slot is then checked
     * and applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ArrayList<String> paths = intent.getStringArrayListExtra("album_result");
            if (paths != null && paths.size() > 0) {
                String imagePath = paths.get(0);
                if (styleItems.get(2).getPath().startsWith("/")) {
                    styleItems.set(2, new StyleItem(imagePath, imagePath));
                } else {
                    styleItems.add(2, new StyleItem(imagePath, imagePath));
                }
                styleAdapter.setData(styleItems, 2);
                applyImagePath(paths.get(0));
            }
        }
    }

    /**
     * Cancelling leaves the fragment open unchanged; confirming reverts according to the active
     * tab.
     */
    private void showDiscardDialog() {
        DialogToastHelper.buildTwoButtonDialog(getActivity(),
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                BackgroundNewFragment::onDiscardDialogCancel,
                context.getString(R.string.sure),
                this::onDiscardDialogConfirm,
                false, null).show();
    }

    private static void onDiscardDialogCancel(DialogInterface dialog, int which) {
    }

    /**
     * Reverts with the handler for the active tab, then removes the overlay and leaves without
     * committing.
     */
    private void onDiscardDialogConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (tabMode == 1) {
            applyColor();
        } else if (tabMode == 2) {
            applyStyle();
        } else if (tabMode == 3) {
            restoreBlur();
        }
        removeDragView();
        host.cancel();
    }

    /**
     * Turns on or off whether the overlay shows its controls and accepts editing; it does nothing
     * once the view has been removed.
     */
    public void setDragControl(boolean control) {
        if (dragMediaView != null) {
            dragMediaView.setControl(control);
        }
    }

    /**
     * The first call builds a muted copy of the scene's first media, matching its trim, clip,
     * angle and normalized show angle and expanded to fill the frame, and installs it as the
     * background. Later calls only change the filter strength on that same object. An
     * InvalidArgumentException is printed and the background is left as it was.
     */
    private void applyBlur(float blurValue) {
        try {
            if (blurMediaObject == null) {
                blurMediaObject = new MediaObject(getContext(), mediaObject.getMediaPath());
                blurMediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
                blurMediaObject.setClipRectF(mediaObject.getClipRectF());
                blurMediaObject.setAngle(mediaObject.getAngle());
                int rotation = mediaObject.getShowAngle();
                rotation = TimeUtils.normalizeAngle(rotation);
                blurMediaObject.setShowAngle(rotation);
                // filter type 65548, with the slider value as its strength
                blurMediaObject.changeFilter(65548, blurValue);
                blurMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                blurMediaObject.setAudioMute(true);
                scene.setBackground(blurMediaObject);
                host.getEditorVideo().updateScene(scene);
            } else {
                blurMediaObject.changeFilter(65548, blurValue);
            }
        } catch (InvalidArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Choosing an image excludes colour and blur, so both markers are set to -1. An empty or null
     * path removes the background; otherwise a new media object fills the frame. The scene update
     * is pushed in every case, even when the media object could not be created.
     */
    private void applyImagePath(String imagePath) {
        sceneParam.setColor(-1);
        sceneParam.setBgBlur(-1);
        if (TextUtils.isEmpty(imagePath)) {
            scene.setBackground(null);
            sceneParam.setBgPath(null);
        } else {
            try {
                MediaObject imageMedia = new MediaObject(getContext(), imagePath);
                imageMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                scene.setBackground(imageMedia);
            } catch (InvalidArgumentException ex) {
                ex.printStackTrace();
            }
        }
        host.getEditorVideo().updateScene(scene);
    }

    public void setCallback(BackgroundCallback callback) {
        this.callback = callback;
    }

    /**
     * The applyAll flag carries the checkbox state on confirm; the discard paths always pass
     * false. onRefresh is called after every tab switch.
     */
    public interface BackgroundCallback {
        void onBlurApplied(int sceneIndex, Scene scene, float blurValue, boolean applyAll);
        void onColorApplied(int sceneIndex, Scene scene, int color, boolean applyAll);
        void onImageApplied(int sceneIndex, Scene scene, String imagePath, boolean applyAll);
        void onRefresh();
    }
}
