/*
 * Drives on-screen editing of one selected overlay in a video editor preview: plain captions, word
 * templates, extended text, stickers, face stickers, doodles, mosaic or watermark regions,
 * collages and masks. Each select method first clears the earlier selection, sets which controls
 * the EditDragView offers, stores the chosen object in its field and then calls onGetPosition. The
 * host calls onGetPosition for each playback position; it shows or hides the drag view and has
 * EditAnimationSync place it. Drag gestures come back through the listener installed in
 * bindDragView, which normalises the rectangle, snaps it to the centre, writes it into the
 * selected object and records undo steps through the host's param handler. A keyboard panel with
 * an EditText and a subtitle list edits caption text, and a global layout listener detects when
 * the soft keyboard opens or closes.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.SubtitleListAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MaskObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OverlayEditController implements com.pelvovik.listener.PositionListener {

    /**
     * The Activity passed to the constructor, used for string resources, dp conversion and align
     * feedback.
     */
    private final Context context;

    /**
     * Set only when the constructor's hasContainer is false; almost every other method
     * dereferences it without a check.
     */
    private com.pelvovik.listener.EditorHost editorHost;
    private DragBorderLineView borderLineView;
    private com.pelvovik.listener.EditDragCallback positionListener;
    /**
     * Created from editorHost in the constructor on the same condition; every placement done by
     * onGetPosition goes through it.
     */
    private EditAnimationSync overlayHelper;
    public WordInfoExt wordExt;
    /**
     * The caption being typed in the keyboard panel, set by selectWord. wordInfo, by contrast, is
     * the caption being dragged, set by selectWordInfo. The text watcher writes into inputWord,
     * and closing the keyboard drops it.
     */
    private WordInfo inputWord;
    private WordInfo wordInfo;
    private CollageInfo collageInfo;
    private DoodleInfo doodleInfo;
    public StickerInfo stickerInfo;
    public EditDragView dragView;
    public MOInfo moInfo;
    public FaceView faceView;
    private LabelStatusReceiver labelReceiver;
    /**
     * Static, so all instances share it; each constructor overwrites it. refreshSelected uses it
     * as the undo label when a drag stores a keyframe.
     */
    private static String keyframeLabel;
    private MaskObject maskObject;

    /**
     * Filled by loadTemplateStyles. findStyleById falls back to its first entry, so it must be
     * loaded and non-empty before a mosaic is selected.
     */
    private List<WatermarkRegionPlanner.WatermarkRegion> templateStyles;
    /**
     * Reused buffer for the template caption texts that are handed to the subtitle adapter each
     * time the keyboard opens.
     */
    private final ArrayList<String> captionTexts = new ArrayList<>();
    /**
     * Receives the root view's global visible rectangle when the keyboard opens.
     */
    private final Rect displayRect = new Rect();

    /**
     * A group of face stickers set by selectStickers. Face view callbacks index into it only when
     * no single stickerInfo is selected.
     */
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();

    private boolean hidden = false;            // 是否隐藏覆盖层
    /**
     * Set to false around each programmatic setText so that filling the box neither writes back
     * into the caption nor records an undo step.
     */
    private boolean textWatchEnabled = true;  // 控制是否响应文本变化事件
    private View rootView;
    private View panelView;
    private EditText editText;
    private RecyclerView subtitleList;
    private SubtitleListAdapter subtitleAdapter;
    /**
     * Index of the last selected mosaic; releaseMo uses it to fetch the entry again from the param
     * handler.
     */
    private int currentMoIndex = -1;           // 当前MO索引
    /**
     * Reset to false by each selection, so the first edit after a selection saves exactly one undo
     * step and later edits save none.
     */
    private boolean paramRecorded = false;     // 参数是否已记录
    /**
     * The default of 1024 stays in place until selectMo reads the real container width;
     * scaleToContainer multiplies by this value.
     */
    private int containerWidth = 1024;
    private SelectionCallback selectionCallback;
    private KeyboardCallback keyboardCallback;
    private final int textMargin;
    /**
     * Root height minus keyboard height, captured when the keyboard opens; adjustInputHeight
     * places the panel above this line.
     */
    private int visibleHeight;   // 可见高度
    /**
     * True while the keyboard counts as hidden. onKeyboardLayoutChanged flips it so that each show
     * or hide transition is handled once, even though layout callbacks fire many times.
     */
    private boolean layoutStable = true;  // 布局是否稳定
    public WordTemplateInfo wordTemplate;
    /**
     * Kept so that the same listener instance can be removed from the root view's
     * ViewTreeObserver.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int containerHeight = 1024;
    private EditActionCallback editCallback;
    public FilterInfo filterInfo;
    private GestureCallback gestureCallback;

    /**
     * With hasContainer true, editorHost and overlayHelper stay null and no position listener is
     * registered. With panelView null, none of the text-input views are wired, so the
     * keyboard-panel methods need a panel to work.
     */
    public OverlayEditController(Activity activity, com.pelvovik.listener.EditorHost editorHost, View panelView, boolean hasContainer) {
        this.context = activity;
        if (!hasContainer) {
            this.editorHost = editorHost;
            this.overlayHelper = new EditAnimationSync(this.editorHost);
            // 注册全局定位监听器，以便响应视频帧位置变化
            this.editorHost.registerPositionListener(this);
            // Reads the container size at construction time, so the watermark regions are sized to
            // the container as it is now.
            loadTemplateStyles();  // 加载水印模板样式
        }

        keyframeLabel = activity.getString(R.string.edit_menu_keyframe);
        if (panelView != null) {
            // The activity content view; its visible display frame is later compared with the full
            // root height to detect the keyboard.
            this.rootView = activity.findViewById(android.R.id.content);
            this.panelView = panelView;
            this.editText = panelView.findViewById(R.id.et_subtitle);
            panelView.findViewById(R.id.iv_clear).setOnClickListener(this::clearText);
            panelView.findViewById(R.id.input_save).setOnClickListener(this::onInputSaveClick);
            this.subtitleList = panelView.findViewById(R.id.rv_subtitle);
            this.subtitleAdapter = new SubtitleListAdapter();
            subtitleList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            subtitleList.setAdapter(subtitleAdapter);
            subtitleAdapter.setOnItemClickListener(this::onSubtitleSelected);

            // Every keystroke is routed here to whichever text target is selected, checked in
            // order: word template, then typed caption, then mask caption.
            editText.addTextChangedListener(new TextWatcher() {

                // An empty box falls back to the hint text, so the caption is never rendered
                // blank. For example, clearing the box for a template writes its hint into it.
                public void onTextChanged(CharSequence cs, int off, int wbViewHolder, int hbViewHolder) {
                    if (textWatchEnabled) {
                        String text = cs.toString();
                        if (TextUtils.isEmpty(text)) {
                            text = editText.getHint().toString();
                        }
                        if (wordTemplate != null) {  // 更新模板文字
                            wordTemplate.setText(text);
                            // The subtitle list is visible only for templates with several
                            // captions, so the chip for the current caption is updated only then.
                            if (subtitleList.getVisibility() == View.VISIBLE) {  // 更新字幕列表
                                subtitleAdapter.updateCurrentItem(text);
                            }
                            wordTemplate.refreshMeasuring();
                            // Records undo type 3001 only on the first change since selection;
                            // later keystrokes change the caption without new steps.
                            if (!paramRecorded) { // 记录编辑参数用于撤销
                                paramRecorded = true;
                                OverlayEditController.this.editorHost.getParamHandler().saveStepWithType(3001);
                            }
                        } else if (inputWord != null) {  // 更新普通字幕
                            inputWord.setInputText(text);
                            if (!paramRecorded) {   // 记录编辑参数用于撤销
                                paramRecorded = true;
                                OverlayEditController.this.editorHost.getParamHandler().saveStepWithType(15);
                            }
                            // Passing true makes applyWordCaption do a full apply, so the new text
                            // is rebuilt rather than just repositioned.
                            applyWordCaption(inputWord, true);
                        } else if (maskObject != null) { // 更新蒙层字幕
                            maskObject.getCaption().setText(text);
                            maskObject.getCaption().refreshMeasuring();
                        }
                    }
                }

                public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                }

                // 文本变化后调整输入框高度并重新布局
                public void afterTextChanged(Editable edt) {
                    if (textWatchEnabled) {
                        scheduleLayoutAdjust();
                    }
                }
            });
        }
        // 30dp margin used around the input box. It is set last, but the height adjustment is
        // always posted, so it is ready before it is read.
        textMargin = CoreUtils.dip2px(activity, 30);
    }

    /**
     * Selects the doodle at the given index with rotate and delete handles, no edit or align
     * controls, and a fixed aspect ratio. A missing doodle leaves the selection empty.
     */
    private void selectDoodle(int index) {
        clearSelection();
        DoodleInfo info = editorHost.getParamHandler().getDoodle(index);
        if (info == null)
            return;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        paramRecorded = false;
        this.doodleInfo = info;
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * Swaps between the face view and the drag view. True shows faces and hides the drag view;
     * false hides the face view and clears its faces but leaves the drag view as it is. Nothing
     * happens until setFaceView has been called.
     */
    private void setPanelVisible(boolean showPanel) {
        if (faceView != null) {
            if (showPanel) {
                faceView.setVisibility(View.VISIBLE);
                dragView.setVisibility(View.GONE);
            } else {
                faceView.setVisibility(View.GONE);
                faceView.clearFaces();
            }
        }
    }

    /**
     * Enters typing mode for the caption chosen in the param handler. The layout listener is added
     * before the keyboard is shown so that its opening is caught. The text is loaded with the
     * watcher off and the cursor is placed at the end.
     */
    private void selectWord() {
        clearSelection();
        WordInfo info = editorHost.getParamHandler().getSelectedWord();
        if (info == null)
            return;
        this.inputWord = info;
        dragView.setCtrRotation(false);
        dragView.setCtrDelete(false);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(false);
        addLayoutListener();   // 添加布局监听器
        InputUtls.showInput(editText); // 显示键盘
        textWatchEnabled = false;
        editText.setText(inputWord.getInputText());
        editText.setSelection(inputWord.getInputText().length());
        textWatchEnabled = true;
        onGetPosition(editorHost.getCurrentPosition());
        editText.setHint(context.getString(R.string.please_sub_hint));
    }

    public void setEditCallback(EditActionCallback callback) {
        this.editCallback = callback;
    }

    /**
     * Stores the filter only; it neither clears the earlier selection nor touches the drag view.
     * editCallback must be set, or this call throws.
     */
    private void selectFilter(int index) {
        this.filterInfo = editorHost.getParamHandler().getFilter(index);
        this.editCallback.onShowChanged(true);
    }

    // 以下是通过类型选择不同类型的片段
    public void selectByType(int selectPosition, int recordType) {
        removeLayoutListener();
        if (recordType == 7) {
            selectFilter(selectPosition);
        } else if (recordType == 31) {
            selectSticker(selectPosition);
        } else if (recordType == 12) {
            selectDoodle(selectPosition);
        } else if (recordType == 999 || recordType == 9) {
            selectMo(selectPosition);
        } else if (recordType == 30) {
            selectWordInfo(selectPosition);
        } else if (recordType == 3001) {
            selectWordTemplate(selectPosition);
        } else if (recordType == 3002) {
            selectWordExt(selectPosition);
        } else if (recordType == 14) {
            selectWord();
        }
    }

    // 调整输入框的高度和位置
    private void scheduleLayoutAdjust() {
        int textHeight = CoreUtils.dip2px(context, 18);
        editText.post(() -> adjustInputHeight(textHeight));
    }

    // 绑定拖拽视图和边界线视图
    public void bindDragView(EditDragView view, DragBorderLineView lineView, com.pelvovik.listener.EditDragCallback callback) {
        dragView = view;
        borderLineView = lineView;
        positionListener = callback;
        dragView.setListener(new EditDragView.OnDragListener() {

            // Snapping state. A centre within 5dp of the middle snaps, but only while the last
            // frame without a snap is less than 1300ms old. snapRect holds the dragged rectangle
            // as fractions of the container.
            final int snapThreshold = CoreUtils.dpToPixel(5);
            final int holdDelayMs = 1300;
            final RectF snapRect = new RectF();

            long lastHorTapTime = 0;
            long lastVerTapTime = 0;
            boolean wasHorSnapped = false;
            boolean wasVerSnapped = false;

            // Compares the drag centre with half the drag view's size on each axis. Example: drag
            // view width 1080, centre x 537 and a threshold of 15px give a snap. A rectangle 0.4
            // wide is then set to 0.3..0.7 and pushed back to the view in container pixels.
            private void updateAlignGuides() {
                if (borderLineView == null) {
                    return;
                }
                int containerW = editorHost.getContainer().getWidth();
                int containerH = editorHost.getContainer().getHeight();

                PointF center = dragView.getCenter();

                // ---------- 横向吸附（x 轴）----------
                float targetX = dragView.getWidth() / 2;
                boolean horSnapped = Math.abs(center.x - targetX) < snapThreshold;
                if (horSnapped && System.currentTimeMillis() - lastHorTapTime < holdDelayMs) {
                    // 吸附时水平居中
                    float newLeft = (1 - snapRect.width()) / 2f;
                    float newRight = (1 + snapRect.width()) / 2f;
                    snapRect.set(newLeft, snapRect.top, newRight, snapRect.bottom);
                    // 更新视图位置
                    dragView.setMoveShowRect(
                            snapRect.left * containerW,
                            snapRect.top * containerH,
                            snapRect.right * containerW,
                            snapRect.bottom * containerH
                    );
                } else {
                    // Records the last frame that did not snap; the hold window of 1300ms is
                    // measured from this time.
                    lastHorTapTime = System.currentTimeMillis();
                }
                // The guide line shows whenever the centre is inside the threshold, even when the
                // time window has stopped the snap itself.
                borderLineView.drawHorLine(horSnapped);

                // ---------- 纵向吸附（y 轴）----------
                float targetY = dragView.getHeight() / 2;
                boolean verSnapped = Math.abs(center.y - targetY) < snapThreshold;
                if (verSnapped && System.currentTimeMillis() - lastVerTapTime < holdDelayMs) {
                    // 吸附时垂直居中
                    float newTop = (1 - snapRect.height()) / 2f;
                    float newBottom = (1 + snapRect.height()) / 2f;
                    snapRect.set(snapRect.left, newTop, snapRect.right, newBottom);
                    // 更新视图位置
                    dragView.setMoveShowRect(
                            snapRect.left * containerW,
                            snapRect.top * containerH,
                            snapRect.right * containerW,
                            snapRect.bottom * containerH
                    );
                } else {
                    lastVerTapTime = System.currentTimeMillis();
                }
                borderLineView.drawVerLine(verSnapped);

                // ---------- 吸附反馈 ----------
                if ((horSnapped && !wasHorSnapped) || (verSnapped && !wasVerSnapped)) {
                    playAlignFeedback();
                }
                wasHorSnapped = horSnapped;
                wasVerSnapped = verSnapped;
            }

            // Height and width report the container size, not the drag view's, and are the
            // divisors used to normalise rectangles.
            public float getHeight() {
                return editorHost.getContainer().getHeight();
            }

            public float getWidth() {
                return editorHost.getContainer().getWidth();
            }

            // Sets text alignment on the first selected target among caption, extended text and
            // mask. Only the caption is re-applied at once, with a position-only apply.
            public void onAlign(int align) {
                if (wordInfo != null) {
                    wordInfo.getCaptionObject().setTextAlignment(align);
                    applyWordCaption(wordInfo, false);
                } else if (wordExt != null) {
                    wordExt.getCaptionItem().setAlignment(align, align);
                } else if (maskObject != null) {
                    maskObject.getCaption().getCaptionItem().setAlignment(align, align);
                }
            }

            // While the track is touch-locked, every tap is swallowed. A tap inside the track
            // rectangle unlocks it, but only when the track view reports that it is untouchable.
            // Otherwise a tap on the edit control opens editing and any other tap goes to
            // editCallback.
            public void onClick(boolean hasEdit, float x, float y) {
                Log.e("EditDragHandler", "onClick: " + hasEdit + " " + x + "*" + y);
                if (positionListener != null && positionListener.isTrackTouchLocked()) {
                    RectF rectF = positionListener.getTrackRect();
                    TrackView trackView = positionListener.getTrackView();

                    if (rectF != null && rectF.contains(x, y)) {
                        if (trackView != null && trackView.isUnTrackTouch()) {
                            positionListener.setTrackTouchLocked(false);
                            trackView.unableTrackTouch(false);
                        }
                    }
                    return;
                }

                if (hasEdit) {
                    this.onEdit();
                } else {
                    editCallback.onTap(x, y);
                }
            }

            // For multi-caption templates, makes the tapped caption current and updates the hint.
            // When the subtitle list is showing, the list check, the box text and the drag
            // highlight follow it; otherwise the highlight is cleared with -1.
            public void onClickOther(int tappedIndex) {
                if (wordTemplate != null) {
                    wordTemplate.getCaption().setIndex(tappedIndex);
                    String hint = wordTemplate.getHintText();
                    if (hint == null) {
                        editText.setHint(context.getString(R.string.please_sub_hint));
                    } else {
                        editText.setHint(hint);
                    }
                    if (subtitleAdapter != null && subtitleList.getVisibility() == View.VISIBLE) {
                        subtitleAdapter.setChecked(tappedIndex);
                        // 更新列表中的项
                        textWatchEnabled = false;
                        String text = wordTemplate.getCaption().getText();
                        editText.setText(text);
                        if (!TextUtils.isEmpty(text)) {
                            editText.setSelection(text.length());
                        }
                        textWatchEnabled = true;
                        dragView.setOtherIndex(tappedIndex);
                    } else {
                        dragView.setOtherIndex(-1);
                    }
                }
            }

            // Deleting a mask goes to keyboardCallback; deleting anything else goes to
            // editCallback.
            public void onDelete() {
                if (maskObject != null) {
                    keyboardCallback.onDelete();
                } else {
                    editCallback.onDelete();
                }

            }

            // The first non-null target wins. Captions and extended text ask the host for a word
            // editor, stickers for a non-word one, and templates and masks open the keyboard panel
            // here.
            public void onEdit() {
                if (wordInfo != null) {
                    editCallback.onEditRequested(true);
                } else if (stickerInfo != null) {
                    editCallback.onEditRequested(false);
                } else if (wordTemplate != null) {
                    editWordTemplateCaption();
                } else if (wordExt != null) {
                    editCallback.onEditRequested(true);
                } else if (maskObject != null) {
                    editMaskCaption();
                }
            }

            // Set on touch down; onRectChange reports a drag move only once the long-press timeout
            // has passed since then.
            private long touchDownTime;

            // Normalises the new rectangle into snapRect before the snap check, so snapping works
            // on container fractions. The rectangle is then written into the first selected
            // target. It always returns true.
            public boolean onRectChange(RectF rectF, float rotation) {

                if (gestureCallback != null && System.currentTimeMillis() - touchDownTime >= ViewConfiguration.getLongPressTimeout()) {
                    gestureCallback.onDragMove();
                }

                snapRect.set(rectF.left / getWidth(), rectF.top / getHeight(), rectF.right / getWidth(), rectF.bottom / getHeight());
                updateAlignGuides();

                if (wordInfo != null) {
                    // In caption editing mode, the old centre is the midpoint of corner points 0
                    // and 2, and the move is the change of centre divided by the container size.
                    // Scale is the new width over the old width minus one. Example: width 200 to
                    // 220 gives 0.1, which is applied only when its size lies between 0.001 and 3.
                    if (wordInfo.getCaptionObject().isEditing()) { // 文字处于编辑状态 - 旋转操作
                        wordInfo.setRotateAngle(rotation);

                        List<PointF> points = wordInfo.getCaptionObject().getListPoint();
                        Map<Float, RectF> rectFMap = TimeUtils.getRectByPoints(points);
                        if (rectFMap.size() > 0) {
                            for (Map.Entry<Float, RectF> entry : rectFMap.entrySet()) {
                                // 获取当前编辑该字幕的基础值
                                RectF rectOldF = entry.getValue();
                                // 中心旋转基点
                                PointF point0 = points.get(0);
                                PointF point2 = points.get(2);
                                float pointX0 = (point2.x + point0.x) / 2;
                                float pointY0 = (point2.y + point0.y) / 2;
                                // 获取新值比旧值差值
                                float offsetX = rectF.centerX() - pointX0;
                                float offsetY = rectF.centerY() - pointY0;
                                // 改变位置
                                if (offsetX != 0 || offsetY != 0) {
                                    wordInfo.getCaptionObject().offSetCenter(offsetX / this.getWidth(), offsetY / this.getHeight());
                                }

                                float scale = rectF.width() / rectOldF.width() - 1.0F;
                                // 改变大小
                                if (Math.abs(scale) > 1E-3 && Math.abs(scale) < 3) {
                                    wordInfo.getCaptionObject().offSetScale(scale);
                                }
                            }
                        }
                        onGetPosition(editorHost.getCurrentPosition());
                    } else {
                        // Outside editing mode, the snapped normalised rectangle becomes the
                        // caption's show rectangle, and refreshSelected(true) applies it.
                        wordInfo.setRotateAngle(rotation);
                        wordInfo.getCaptionObject().setShowRectF(snapRect);
                        refreshSelected(true);
                    }
                } else if (stickerInfo != null) {  // view类型 = 贴纸
                    // Moving a tracked sticker by hand turns tracking off and drops all its
                    // keyframes before the new position is stored.
                    if (stickerInfo.isEnableTracking()) {
                        stickerInfo.setEnableTracking(false);
                        stickerInfo.clearAllKeyFrame();
                    }
                    // The centre is stored as container fractions, while the original rectangle is
                    // kept in drag-view pixels; refreshSticker later turns it back into fractions.
                    stickerInfo.setCenterxy(new float[]{snapRect.centerX(), snapRect.centerY()});
                    stickerInfo.setRectOriginal(rectF);
                    stickerInfo.setRotateAngle(rotation);
                    refreshSelected(true);
                } else if (moInfo != null) {     // view类型 = mo
                    // A tracked mosaic loses tracking and keyframes and gets a full apply. An
                    // untracked watermark also gets a full apply on every move, while other mosaic
                    // types only use fastRefresh.
                    moInfo.setShowRectF(snapRect);
                    if (moInfo.isEnableTracking()) {
                        moInfo.setEnableTracking(false);
                        moInfo.clearAllKeyFrame();
                        try {
                            moInfo.getObject().apply(true);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (moInfo.getObject().getType() == DewatermarkObject.Type.watermark) {//水印
                            try {
                                moInfo.getObject().apply(true);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            moInfo.getObject().fastRefresh();
                        }
                    }
                    refreshSelected(true);
                } else if (wordTemplate != null) {
                    wordTemplate.setAngle(rotation);
                    wordTemplate.refreshShow(snapRect);
                    List<AnimationObject> animationObjectList = wordTemplate.getCaption().getKeyFrameAnimateList();
                    if (animationObjectList != null && animationObjectList.size() > 0) {
                        refreshSelected(true);
                    } else {
                        wordTemplate.refresh();
                    }
                } else if (wordExt != null) {
                    wordExt.setAngle(rotation);
                    wordExt.refreshShow(snapRect);

                    if (wordExt.isEnableTracking()) {
                        wordExt.setEnableTracking(false);
                        wordExt.clearAllKeyFrame();
                    }
                    List<AnimationObject> animationObjectList = wordExt.getCaption().getKeyFrameAnimateList();
                    if (animationObjectList != null && animationObjectList.size() > 0) {
                        refreshSelected(true);
                    } else {
                        wordExt.refresh(false);
                        if (editCallback != null) {
                            editCallback.onRefresh();
                        }
                    }
                } else if (doodleInfo != null) {  // 涂鸦片段
                    doodleInfo.setShowAngle(rotation);
                    doodleInfo.setShowRectF(snapRect);
                    List list = doodleInfo.getDoodle().getKeyFrameList();
                    if (list != null && list.size() > 0) {
                        refreshSelected(true);
                    } else {
                        refreshDoodle(doodleInfo);
                    }
                } else if (collageInfo != null) {
                    // The collage gets the rotation negated and cut to an int before its rectangle
                    // is set.
                    collageInfo.getMediaObject().setShowAngle((int) -rotation);
                    collageInfo.getMediaObject().setShowRectF(snapRect);
                    refreshCollage(collageInfo);
                } else if (maskObject != null) {
                    maskObject.setAngle(rotation);
                    maskObject.getCaption().setRotateCaption(rotation);
                    maskObject.getCaption().refreshShowRectF(snapRect, true);
                    maskObject.getCaption().refresh(false, false);
                }
                // The timeline track is redrawn after every rectangle change, whichever target was
                // moved.
                if (positionListener != null) {
                    positionListener.refreshTrack();
                }

                return true;
            }


            @Override
            public void onTouchDown() {
                touchDownTime = System.currentTimeMillis();
                if (gestureCallback != null) {
                    gestureCallback.onDragStart();
                }
                editorHost.onVideoPause();
                if (wordInfo != null) {
                    if (wordInfo.getAnimList() != null && wordInfo.getAnimList().size() > 0) {
                        editorHost.onSeekTo((wordInfo.getEnd() + wordInfo.getStart()) / 2, true);
                    }
                } else {
                    // For a mosaic, the first touch after selection also sets paramRecorded, so
                    // text edits after it record no second step.
                    if (moInfo != null && !paramRecorded) {
                        paramRecorded = true;
                        editorHost.getParamHandler().saveStepWithType(9);
                    }
                }
                if (wordInfo != null) {
                    editorHost.getParamHandler().saveStepWithType(30);
                } else if (wordExt != null) {
                    editorHost.getParamHandler().saveStepWithType(3002);
                } else if (stickerInfo != null) {
                    editorHost.getParamHandler().saveStepWithType(31);
                } else if (wordTemplate != null) {
                    editorHost.getParamHandler().saveStepWithType(3001);
                } else if (moInfo != null) {
                    editorHost.getParamHandler().saveStepWithType(9);
                } else if (doodleInfo != null) {
                    editorHost.getParamHandler().saveStepWithType(12);
                }
            }

            @Override
            public void onTouchUp() {
                if (moInfo != null) {
                    moInfo.getObject().quitEditCaptionMode(true);
                } else {
                    if (wordInfo != null) {
                        if (wordInfo.getCaptionObject().isEditing()) {  //文字处于编辑状态
                            return;
                        }
                        try {
                            wordInfo.getCaptionObject().apply();
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    refreshSelected(true);
                }
                if (borderLineView != null) {
                    borderLineView.drawHorLine(false);
                    borderLineView.drawVerLine(false);
                }
                if (positionListener != null) {
                    positionListener.refreshTrack();
                }
                if (gestureCallback != null) {
                    gestureCallback.onDragEnd();
                }


            }

            @Override
            public void unableTrackView(boolean unable) {
                if (positionListener != null) {
                    TrackView trackView = positionListener.getTrackView();
                    if (trackView != null) {
                        trackView.unableTrackTouch(unable);
                    }
                }
            }
        });
    }
    
    // 根据视频帧位置更新编辑状态
    @Override
    public void onGetPosition(int position) {
        if (dragView == null) {
            return;
        }
        // 隐藏状态下不显示拖拽视图
        if (hidden) {
            dragView.setVisibility(View.INVISIBLE);
            setPanelVisible(false);
            return;
        }
        // 蒙层处理 - 当蒙层存在时，始终显示
        if (maskObject != null) {
            dragView.setVisibility(View.VISIBLE);
            overlayHelper.refreshMaskView(dragView, maskObject);
            return;
        }
        if (collageInfo != null) {  // view 类型 = 画中画
            dragView.setVisibility(View.VISIBLE);
            overlayHelper.applyCollageRect(dragView, collageInfo);
            return;
        } else if (doodleInfo != null) {  // view 类型 = 涂鸦
            // Doodle times are converted with TimeUtils.toMs before the comparison, while the
            // other types compare their start and end values directly.
            if (TimeUtils.toMs(doodleInfo.getTimeLineStart()) <= position && TimeUtils.toMs(doodleInfo.getTimeLineEnd()) >= position) {
                // onShowChanged fires only on a real change between INVISIBLE and VISIBLE, not on
                // every frame.
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    editCallback.onShowChanged(true);
                }
                // 应用视图动画
                overlayHelper.refreshDoodleView(position, dragView, doodleInfo);
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                    editCallback.onShowChanged(false);
                }
            }
            return;

        } else if (wordTemplate != null) {   // view 类型 = 文字模板

            if (wordTemplate.getStart() <= position && wordTemplate.getEnd() >= position) {  // 判断当前播放位置是否是字幕范围
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    editCallback.onShowChanged(true);
                }
                overlayHelper.refreshTemplateView(position, dragView, wordTemplate);
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                    editCallback.onShowChanged(false);
                }
            }
            return;
        } else if (wordExt != null) {  // view 类型 = 文字

            if (wordExt.getStart() <= position && wordExt.getEnd() >= position) {  // 判断当前播放位置是否是字幕范围
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    editCallback.onShowChanged(true);
                }
                overlayHelper.refreshWordExtView(position, dragView, wordExt);
                refreshEditor();
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                    editCallback.onShowChanged(false);
                }
            }
            return;
        } else if (inputWord != null) {
            // The typed caption takes its drag rectangle straight from its point list and does not
            // report visibility to editCallback.
            if (inputWord.getStart() <= position && inputWord.getEnd() >= position) {  // 判断当前播放位置是否是字幕范围
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                }

                Map<Float, RectF> rectFMap = TimeUtils.getRectByPoints(inputWord.getCaptionObject().getListPoint());
                if (rectFMap.size() > 0) {
                    for (Map.Entry<Float, RectF> entry : rectFMap.entrySet()) {
                        dragView.setData(entry.getValue(), entry.getKey());
                    }
                }
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                }
            }
            return;
        } else if (moInfo != null) { // view 类型 = 蒙层动画
            if (moInfo.getStart() <= position && moInfo.getEnd() >= position) {
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                }
                // 应用mo动画
                overlayHelper.refreshMOView(position, dragView, moInfo);
                refreshEditor();
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                }
            }
            return;
        } else if (wordInfo == null && stickerInfo == null) {
            dragView.setVisibility(View.INVISIBLE);
            return;
        }
        if (wordInfo != null) {
            if (wordInfo.getStart() <= position && wordInfo.getEnd() >= position) {  // 判断当前播放位置是否是字幕范围
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    editCallback.onShowChanged(true);
                }
                dragView.setAlign(wordInfo.getCaptionObject().getTextAlignment());
                // While a caption is being edited, its point list drives the drag view and the
                // animation helper is skipped.
                if (wordInfo.getCaptionObject().isEditing()) {
                    Map<Float, RectF> rectFMap = TimeUtils.getRectByPoints(wordInfo.getCaptionObject().getListPoint());
                    if (rectFMap.size() > 0) {
                        for (Map.Entry<Float, RectF> entry : rectFMap.entrySet()) {
                            dragView.setData(entry.getValue(), entry.getKey());
                        }
                    }
                    return;
                }
                overlayHelper.refreshWordView(position, dragView, wordInfo);
            } else {
                if (dragView.getVisibility() == View.VISIBLE) {
                    dragView.setVisibility(View.INVISIBLE);
                    editCallback.onShowChanged(false);
                }
            }
        } else if (stickerInfo.getStart() <= position && stickerInfo.getEnd() >= position) {  // 判断当前播放位置是否在贴纸范围
            // Sticker type 1 is drawn in the face view instead of the drag view, so faceView must
            // have been set.
            if (stickerInfo.getStickerType() == 1) {
                if (faceView.getVisibility() == View.GONE) {
                    dragView.setVisibility(View.GONE);
                    setPanelVisible(true);
                }
                overlayHelper.refreshFaceView(position, faceView, stickerInfo);
                refreshEditor();

            } else {
                if (dragView.getVisibility() == View.INVISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                    setPanelVisible(false);
                    editCallback.onShowChanged(true);
                }
                // 应用贴纸动画
                overlayHelper.refreshStickerView(position, dragView, stickerInfo);
                refreshEditor();
            }
        } else {
            setPanelVisible(false);
            dragView.setVisibility(View.INVISIBLE);
            editCallback.onShowChanged(false);
        }
    }

    // 设置片段的选中
    private void selectMo(int index) {
        clearSelection();
        inputWord = null;
        wordInfo = null;
        stickerInfo = null;
        wordTemplate = null;
        wordExt = null;
        doodleInfo = null;
        maskObject = null;
        filterInfo = null;

        dragView.setCtrRotation(true);
        dragView.setCtrDelete(false);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setEnabledAngle(false);
        dragView.setEnabledProportion(true);
        dragView.setShowArea(false);
        containerWidth = editorHost.getContainer().getWidth();
        containerHeight = editorHost.getContainer().getHeight();
        if (moInfo != null) {
            releaseMo();
        }
        paramRecorded = false;
        currentMoIndex = index;
        moInfo = editorHost.getParamHandler().getMosaic(index);
        try {
            // 设置Mo关联的虚拟视频和编辑器
            moInfo.getObject().setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            moInfo = null;
            return;

        }
        // An unknown style id falls back to the first region; applyStyle then either adopts the
        // style's region or keeps the mosaic's existing rectangle.
        WatermarkRegionPlanner.WatermarkRegion style = findStyleById(moInfo.getStyleId());
        applyStyle(style, moInfo);
        moInfo.getObject().quitEditCaptionMode(true);
        editorHost.getEditor().refresh();    // 刷新编辑器显示

    }

    // 设置片段的选中
    private void selectSticker(int index) {
        this.clearSelection();
        StickerInfo info = editorHost.getParamHandler().getSticker(index);
        if (info == null)
            return;
        paramRecorded = false;
        this.stickerInfo = info;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setShowArea(true);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        stickerInfo.applyZOrderOnTop(editorHost.getEditorVideo());
        onGetPosition(editorHost.getCurrentPosition());
    }

    //刷新编辑器
    private void refreshEditor() {
        if (positionListener != null) {
            positionListener.refreshTrack();
        }
    }

    // 触发对齐操作的反馈效果
    private void playAlignFeedback() {
        Context context = this.context;
        if (context == null) {
            return;
        }
        TimeUtils.playFeedback(context);
    }

    // 编辑文字模板
    private void selectWordTemplate(int index) {
        clearSelection();
        WordTemplateInfo info = editorHost.getParamHandler().getWordTemplate(index);
        if (info == null)
            return;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        paramRecorded = false;
        this.wordTemplate = info;
        wordTemplate.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
        this.registerLabelReceiver();
        wordTemplate.applyZOrderOnTop(editorHost.getEditorVideo());
        onGetPosition(editorHost.getCurrentPosition());
        String hint = wordTemplate.getHintText();
        if (hint == null) {
            editText.setHint(context.getString(R.string.please_sub_hint));
        } else {
            editText.setHint(hint);
        }
    }

    /**
     * Binding or positioning errors are only logged and the selection still goes ahead. This is
     * the only select method that enables the align control.
     */
    private void selectWordInfo(int index) {
        clearSelection();
        WordInfo info = editorHost.getParamHandler().findWordAt(index);
        if (info == null)
            return;
        paramRecorded = false;
        this.wordInfo = info;
        try {
            wordInfo.getCaptionObject().setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
            wordInfo.getCaptionObject().applyPosition();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        wordInfo.applyZOrderOnTop(editorHost.getEditorVideo());
        editorHost.getEditor().refresh();

        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(true);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * Same control set as a word template; the label receiver lets size updates from the caption
     * re-place the drag view.
     */
    private void selectWordExt(int index) {
        clearSelection();
        WordInfoExt info = editorHost.getParamHandler().getWordExt(index);
        if (info == null)
            return;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        paramRecorded = false;
        this.wordExt = info;
        wordExt.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
        wordExt.applyZOrderOnTop(editorHost.getEditorVideo());
        this.registerLabelReceiver();
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * Turns container fractions into pixels in place, using the stored container size; for example
     * 0.25 × 1024 = 256.
     */
    private void scaleToContainer(RectF rect) {
        rect.left *= containerWidth;
        rect.top *= containerHeight;
        rect.right *= containerWidth;
        rect.bottom *= containerHeight;
    }

    /**
     * Matches the stored style id against each region type's enum ordinal; with no match it
     * returns the first region.
     */
    private WatermarkRegionPlanner.WatermarkRegion findStyleById(int targetId) {
        for (WatermarkRegionPlanner.WatermarkRegion item : templateStyles) {
            if (item.getType().ordinal() == targetId) {
                return item;
            }
        }
        return templateStyles.get(0);
    }

    /**
     * Global layout callback. With no text target left, it hides the panel; otherwise it checks
     * whether the keyboard has opened or closed.
     */
    private void checkPanelVisibility() {
        if (inputWord == null && wordTemplate == null && maskObject == null) {
            panelView.setVisibility(View.GONE);
        } else {
            OverlayEditController.this.onKeyboardLayoutChanged();
        }
    }

    /**
     * Setting the text to empty triggers the watcher, which then writes the hint text into the
     * selected caption.
     */
    private void clearText(View view) {
        editText.setText("");
    }

    /**
     * Hides the keyboard. A typed caption is dropped and its drag view and face view are hidden; a
     * template only asks the host to refresh.
     */
    private void onInputSaveClick(View view) {
        InputUtls.hideKeyboard(editText);
        if (inputWord != null) {
            inputWord = null;
            dragView.setVisibility(View.INVISIBLE);
            setPanelVisible(false);
            setPanelVisible(false);
        } else if (wordTemplate != null) {
            if (editCallback != null) {
                editCallback.onRefresh();
            }
        }
    }

    /**
     * Picks a template caption from the list, highlights it and loads its text with the watcher
     * off so no undo step is recorded.
     */
    private void onSubtitleSelected(int position, Object item) {
        if (wordTemplate != null) {
            wordTemplate.getCaption().setIndex(position);
            dragView.setOtherIndex(wordTemplate.getCaption().getIndex());
            textWatchEnabled = false;
            String text = wordTemplate.getCaption().getText();
            editText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                editText.setSelection(text.length());
            }
            textWatchEnabled = true;
            String hint = wordTemplate.getHintText();
            if (hint == null) {
                editText.setHint(context.getString(R.string.please_sub_hint));
            } else {
                editText.setHint(hint);
            }
        }

    }

    /**
     * Grows the box one line at a time up to a cap. Example with an 18dp line and a 30dp margin: 1
     * line gives 30dp, 3 lines give 66dp, and 4 or more lines give 84dp. The panel top is then the
     * visible height minus that height and the margin, and 50dp higher when the subtitle list
     * shows.
     */
    private void adjustInputHeight(int lineHeight) {
        int lineCount = editText.getLineCount();
        int targetHeight = textMargin;
        if (lineCount > 4) {
            targetHeight = 3 * lineHeight + textMargin;
        } else if (lineCount > 1) {
            targetHeight = (lineCount - 1) * lineHeight + textMargin;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        params.height = targetHeight;
        editText.setLayoutParams(params);

        int panelY = visibleHeight - targetHeight - textMargin;
        if (subtitleList.getVisibility() == View.VISIBLE) {
            panelY -= CoreUtils.dip2px(context, 50);
        }
        panelView.setY(panelY);
    }

    /**
     * Takes the mosaic out of the editor and recycles it. Its show rectangle is copied first and
     * handed to the entry fetched again at currentMoIndex, which is re-bound to the video.
     */
    private void releaseMo() {
        if (moInfo != null) {
            moInfo.getObject().quitEditCaptionMode(true);
            moInfo.getObject().remove();
            RectF rectF = new RectF(moInfo.getShowRectF());
            moInfo.recycle();    // 释放蒙层信息
            moInfo = null;
            MOInfo info = editorHost.getParamHandler().getMosaic(currentMoIndex);
            if (info != null) {    // 如果获取到新的蒙层信息
                try {
                    info.getObject().setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());    // 设置新的蒙层信息
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                info.setShowRectF(rectF);
                info.getObject().quitEditCaptionMode(true);
                editorHost.getEditor().refresh();    // 刷新编辑器显示
            }
        }
        moInfo = null;
    }

    /**
     * 处理键盘可见性变化，调整输入面板的位置和显示状态。
     * 该方法通过比较窗口可见高度和根视图高度来检测键盘的显示与隐藏，
     * 并根据键盘状态更新输入面板的可见性及位置，同时处理相关的编辑控制逻辑。
     */
    private void onKeyboardLayoutChanged() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.height();
        int rootViewHeight = rootView.getRootView().getHeight();
        int keyboardHeight = rootViewHeight - visibleHeight;
        if (keyboardHeight > 200) {  // 键盘显示
            if (layoutStable) {
                layoutStable = false;
                rootView.getGlobalVisibleRect(displayRect);
                this.visibleHeight = rootViewHeight - keyboardHeight;
                panelView.setVisibility(View.VISIBLE);
                scheduleLayoutAdjust();
                if (wordTemplate != null && wordTemplate.getCaption().getCaptionAll().size() > 1) {
                    subtitleList.setVisibility(View.VISIBLE);
                    dragView.setOtherIndex(wordTemplate.getCaption().getIndex());
                    captionTexts.clear();
                    for (CaptionItem item : wordTemplate.getCaption().getCaptionAll()) {
                        String text = item.getTextContent();
                        if (TextUtils.isEmpty(text)) {
                            text = item.getHintContent();
                        }
                        captionTexts.add(text);
                    }
                    subtitleAdapter.setItems(captionTexts);
                    subtitleAdapter.setChecked(wordTemplate.getCaption().getIndex());
                }
                //  通知键盘可见
                if (keyboardCallback != null) {
                    keyboardCallback.onKeyboardVisible(true);
                }
                rootView.requestLayout();
            }
        } else {
            // On close, a typed caption is dropped and saved as draft type 15, or a template as
            // type 3001. The panel and list are then hidden and layoutStable is set back to true.
            if (!layoutStable) {  // 键盘隐藏
                if (inputWord != null) {
                    inputWord = null;
                    dragView.setVisibility(View.INVISIBLE);
                    setPanelVisible(false);
                    editorHost.getParamHandler().saveDraft(15);
                } else {
                    if (wordTemplate != null) {
                        editorHost.getParamHandler().saveDraft(3001);
                    }
                }
                panelView.setVisibility(View.GONE);
                layoutStable = true;
                subtitleList.setVisibility(View.GONE);
                dragView.setOtherIndex(-1);
                // 通知键盘隐藏
                if (keyboardCallback != null) {
                    keyboardCallback.onKeyboardVisible(false);
                }
                rootView.requestLayout();
            }
        }
    }

    /**
     * Finds the pip by id with a linear scan and maps it to a record type and index. Collages,
     * unknown ids and entries that are not found all give false.
     */
    public boolean selectPipById(int id) {
        ArrayList<IPip> pipList = editorHost.getParamHandler().getPipList();
        IPip select = null;
        int recordType = 0, position = -1;
        for (IPip pip : pipList) {
            if (pip.getId() == id) {
                select = pip;
                break;
            }
        }

        if (select instanceof CollageInfo) { // 画中画
            return false;
        } else if (select instanceof StickerInfo) {
            recordType = 31;
            position = editorHost.getParamHandler().findStickerIndex(id);
        } else if (select instanceof WordInfoExt) {
            recordType = 3002;
            position = editorHost.getParamHandler().findWordExtIndex(id);
        } else if (select instanceof WordTemplateInfo) {
            recordType = 3001;
            position = editorHost.getParamHandler().findWordTemplateIndex(id);
        }
        if (position >= 0) {
            selectByType(position, recordType);
            return true;
        }

        return false;
    }

    // 绑定人脸贴纸视图
    public void setFaceView(FaceView view) {
        this.faceView = view;
        view.setOnTouchListener(new FaceView.OnFaceTouchListener() {
            @Override
            public void onClick(float x, float y) {
                editCallback.onTap(x, y);
            }

            @Override
            public void onFaceRectChange(int index, RectF rect) {
                // Normalises the face rectangle by the container size. A single sticker scales by
                // height ratio with positive angle, a group entry by width ratio with negated
                // angle. Example: face height 300 over original 150 gives a disf of 2.
                int width = editorHost.getContainer().getWidth();
                int height = editorHost.getContainer().getHeight();
                float w = width;
                float h = height;
                RectF showRect = new RectF(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h);
                if (stickerInfo != null) {
                    float disf = rect.height() * 1.0F / stickerInfo.getOriginalRectF().height();
                    stickerInfo.setDisf(disf);
                    stickerInfo.setCenterxy(new float[]{showRect.centerX(), showRect.centerY()});
                    for (CaptionLiteObject object : stickerInfo.getList()) {
                        object.setShowRectF(showRect);
                        object.setAngle((int) stickerInfo.getRotateAngle());
                        editorHost.getEditorVideo().fastCaptionLite(object);
                    }
                    editorHost.getEditor().refresh();
                } else if (stickerList.size() > 0) {
                    StickerInfo info = stickerList.get(index);
                    if (info != null) {
                        info.setDisf(rect.width() * 1.0F / info.getOriginalRectF().width());
                        info.setCenterxy(new float[]{showRect.centerX(), showRect.centerY()});
                        for (CaptionLiteObject object : info.getList()) {
                            object.setShowRectF(showRect);
                            object.setAngle(-(int) info.getRotateAngle());
                            editorHost.getEditorVideo().fastCaptionLite(object);
                        }
                        editorHost.getEditor().refresh();
                    }
                }
            }

            @Override
            public void onDelete(int index) {
                if (stickerInfo != null) {
                    editCallback.onDelete();
                    selectionCallback.onSelected(stickerInfo);
                } else if (stickerList.size() > 0) {
                    StickerInfo info = stickerList.get(index);
                    if (info != null) {
                        editorHost.getParamHandler().removeStickerInfo(info);
                        stickerList.remove(info);
                        info.removeListLiteObject(editorHost.getEditorVideo());
                        editorHost.getEditorVideo().deletePIP(info.getPip(), true);
                        selectionCallback.onSelected(info);
                    }
                    editorHost.getEditor().refresh();
                }
            }
        });
    }

    // 移除布局监听
    private void removeLayoutListener() {
        layoutStable = true;
        // 移除全局布局变化监听器
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    /**
     * Removes any earlier listener first so only one is ever attached. It needs both rootView and
     * panelView, which exist only when a panel was passed to the constructor.
     */
    private void addLayoutListener() {
        removeLayoutListener();
        if (rootView != null && panelView != null) {
            layoutListener = OverlayEditController.this::checkPanelVisibility;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    // 应用水印样式到选中的蒙层
    private void applyStyle(WatermarkRegionPlanner.WatermarkRegion newItem, MOInfo current) {
        RectF selected;
        RectF showRect = current.getShowRectF();
        if (showRect.isEmpty()) {
            selected = new RectF(newItem.getRegion());
            try {
                // 应用水印到MO对象
                current.getObject().setMORectF(newItem.getType(), newItem.getRegion());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // 设置MO类型
                current.getObject().setMOType(newItem.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            selected = new RectF(showRect);
        }
        scaleToContainer(selected);
        onGetPosition(editorHost.getCurrentPosition());
        dragView.setData(selected, 0);
    }

    // 加载模板 - 水印样式列表
    public void loadTemplateStyles() {
        WatermarkRegionPlanner builder = new WatermarkRegionPlanner(editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
        templateStyles = builder.createRegions();
    }

    /**
     * Single face sticker in edit mode. stickerList is cleared so the face callbacks act on
     * stickerInfo. faceView must already be set.
     */
    public void selectStickerEdit(StickerInfo info) {
        clearSelection();
        if (info == null) {
            return;
        }
        stickerList.clear();
        this.stickerInfo = info;
        paramRecorded = false;
        faceView.setEdit(true);
        stickerInfo.applyZOrderOnTop(editorHost.getEditorVideo());
        if (faceView.getVisibility() == View.GONE) {
            setPanelVisible(true);
        }
        overlayHelper.refreshFaceView(editorHost.getCurrentPosition(), faceView, stickerInfo);
    }

    /**
     * Shows a group of face stickers without edit mode. Each one is raised and drawn into the face
     * view, which is made visible on the first pass.
     */
    public void selectStickers(ArrayList<StickerInfo> stickers) {
        clearSelection();
        if (stickers == null || stickers.size() < 1) {
            return;
        }

        stickerList.clear();
        stickerList.addAll(stickers);
        paramRecorded = false;
        faceView.setEdit(false);
        for (StickerInfo current : stickers) {
            current.applyZOrderOnTop(editorHost.getEditorVideo());
            if (faceView.getVisibility() == View.GONE) {
                setPanelVisible(true);
            }
            overlayHelper.refreshFaceView(editorHost.getCurrentPosition(), faceView, current);
        }
    }

    /**
     * Selects a sticker like selectSticker and then runs resetSelected, which records a reset step
     * and re-centres and resizes it.
     */
    public void selectStickerForEdit(StickerInfo info) {
        clearSelection();
        if (info == null)
            return;
        paramRecorded = false;
        this.stickerInfo = info;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setShowArea(true);

        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        stickerInfo.applyZOrderOnTop(editorHost.getEditorVideo());
        onGetPosition(editorHost.getCurrentPosition());
        resetSelected();
    }

    // 设置当前选中的是画中画片段
    public void selectCollage() {
        clearSelection();
        CollageInfo info = editorHost.getParamHandler().getWatermark();
        if (info == null)
            return;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(false);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(false);
        this.collageInfo = info;
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * Same as selectWordExt but takes the object itself rather than an index.
     */
    public void selectWordExtItem(WordInfoExt info) {
        clearSelection();
        if (info == null)
            return;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        paramRecorded = false;
        this.wordExt = info;
        wordExt.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
        wordExt.applyZOrderOnTop(editorHost.getEditorVideo());
        this.registerLabelReceiver();
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * 刷新蒙层字幕的显示
     *
     * @param maskObject 要刷新的蒙层信息
     */
    public void refreshMask(MaskObject maskObject) {
        // The parameter hides the field, so this redraws whichever mask is passed, not only the
        // selected one.
        if (maskObject == null)
            return;
        editorHost.onVideoPause();
        maskObject.getCaption().refresh(false, false);
        onGetPosition(editorHost.getCurrentPosition());
    }

    // 刷新画中画编辑状态
    public void refreshCollage(CollageInfo info) {
        if (info == null)
            return;
        info.getMediaObject().refresh();
        editorHost.getEditor().refresh();
    }

    // 应用字幕到编辑器，编辑状态下不应用
    public void applyWordCaption(WordInfo wordInfo, boolean isLoadInfo) {
        if (wordInfo == null)
            return;
        if (!paramRecorded) {  // 记录编辑参数用于撤销
            paramRecorded = true;
            editorHost.getParamHandler().saveStepWithType(30);
        }
        if (!wordInfo.getCaptionObject().isEditing()) {
            try {
                wordInfo.getCaptionObject().setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            if (isLoadInfo) {
                try {
                    wordInfo.getCaptionObject().apply();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                wordInfo.getCaptionObject().applyPosition(true);
            }
            editorHost.getEditor().refresh();
        }
    }

    /**
     * Pauses playback first so the refreshed extended text is seen on a still frame.
     */
    public void refreshWordExt(WordInfoExt info) {
        if (info == null)
            return;
        editorHost.onVideoPause();
        info.refresh(false);
    }

    public void refreshWordTemplate(WordTemplateInfo info) {
        if (info == null) {
            return;
        }
        editorHost.onVideoPause();
        info.refresh();
    }

    /**
     * Needs setFaceView to have been called.
     */
    public int getFaceIndex() {
        return faceView.getFaceIndex();
    }

    /**
     * With extended text or a template selected, any current receiver is unregistered and replaced
     * by a new one that has no label and is not registered. Otherwise the current receiver is
     * returned, which may be null.
     */
    public BroadcastReceiver getLabelReceiver() {
        if (!((wordExt == null) && (wordTemplate == null))) {
            if (labelReceiver != null) {
                unregisterLabelReceiver();
            }
            labelReceiver = new LabelStatusReceiver();
        }

        return labelReceiver;
    }

    public void setKeyboardCallback(KeyboardCallback callback) {
        this.keyboardCallback = callback;
    }

    public void hideInput() {
        InputUtls.hideKeyboard(editText);
    }

    // 编辑蒙层字幕
    public void editMaskCaption() {
        if (maskObject != null && panelView.getVisibility() != View.VISIBLE) {
            InputUtls.showInput(editText); // 显示键盘
            addLayoutListener();
            textWatchEnabled = false;
            String text = maskObject.getCaption().getText();
            editText.setText(text);      // 设置字幕文本
            if (!TextUtils.isEmpty(text)) {
                editText.setSelection(text.length());    // 将光标移到文本末尾
            }
            textWatchEnabled = true;
        }
    }

    // 设置选择回调
    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    // 设置隐藏状态
    public void setHidden(boolean visible) {
        if (this.hidden != visible) {
            this.hidden = visible;
            onGetPosition(editorHost.getCurrentPosition());    // 强制刷新视图，确保可见性变化立即生效
        }
    }

    // 重置选中片段的状态
    public void resetSelected() {
        if (wordInfo != null) {
            editorHost.getParamHandler().saveStep(context.getString(R.string.reset), 30);
            wordInfo.getCaptionObject().rotateCaption(0);
            wordInfo.setDisf(1.5F);
            PointF point0 = new PointF(0.5F, 0.5F);
            wordInfo.getCaptionObject().setCenter(point0);
            // 同步重置相关动画
            overlayHelper.updateWordKeyFrames(wordInfo, true);
            applyWordCaption(wordInfo, true);
            onGetPosition(editorHost.getCurrentPosition());
            editCallback.onRefresh();
            editorHost.getParamHandler().saveDraft(30);
        } else if (stickerInfo != null) {
            editorHost.getParamHandler().saveStep(context.getString(R.string.reset), 31);
            stickerInfo.setRotateAngle(0);
            stickerInfo.setCenterxy(new float[]{0.5F, 0.5F});
            // Re-centres the sticker at a quarter of the container along its limiting side.
            // Example: container 1080×1920 and sticker ratio 2 take the else branch, giving w 270,
            // h 135 and a rectangle of 405, 892.5, 675, 1027.5.
            RectF rect = stickerInfo.getRectOriginal();
            if (rect != null && rect.width() > 0) {
                FrameLayout container = editorHost.getContainer();
                int containerW = container.getWidth();
                int containerH = container.getHeight();
                float ratio = rect.width() / rect.height();
                if (1.0F * containerW / containerH > ratio) {
                    float h = containerH / 4F;
                    float w = h * ratio;
                    stickerInfo.setRectOriginal(new RectF(containerW / 2F - w / 2,
                            containerH / 2F - h / 2,
                            containerW / 2F + w / 2,
                            containerH / 2F + h / 2));
                } else {
                    float w = containerW / 4F;
                    float h = w / ratio;
                    stickerInfo.setRectOriginal(new RectF(containerW / 2F - w / 2,
                            containerH / 2F - h / 2,
                            containerW / 2F + w / 2,
                            containerH / 2F + h / 2));
                }
            }
            stickerInfo.setDisf(1);
            stickerInfo.setShadowColor(0);
            refreshSelected(true);
            editorHost.getParamHandler().saveDraft(31);
        } else if (wordExt != null) {
            editorHost.getParamHandler().saveStep(context.getString(R.string.reset), 3002);
            wordExt.onReset();
            refreshSelected(true);
            editorHost.getParamHandler().saveDraft(3002);
        } else if (wordTemplate != null) {
            editorHost.getParamHandler().saveStep(context.getString(R.string.reset), 3001);
            wordTemplate.onReset();
            refreshSelected(true);
            editorHost.getParamHandler().saveDraft(3001);
        } else if (doodleInfo != null) {
            editorHost.getParamHandler().saveStep(context.getString(R.string.reset), 12);
            doodleInfo.onReset();
            refreshSelected(true);
            editorHost.getParamHandler().saveDraft(12);
        }
    }

    // 清除所有选中状态
    public void clearSelection() {
        if (moInfo != null) {
            releaseMo();
        }
        if (stickerInfo != null) {
            editorHost.getParamHandler().saveDraft(31);
        } else if (wordInfo != null) {
            editorHost.getParamHandler().saveDraft(30);
        } else if (moInfo != null) {
            editorHost.getParamHandler().saveDraft(9);
        } else if (wordTemplate != null) {
            editorHost.getParamHandler().saveDraft(3001);
        } else if (wordExt != null) {
            editorHost.getParamHandler().saveDraft(3001);
            this.unregisterLabelReceiver();
        } else if (doodleInfo != null) {
            editorHost.getParamHandler().saveDraft(12);
        }
        stickerInfo = null;
        wordInfo = null;
        wordTemplate = null;
        wordExt = null;
        labelReceiver = null;
        doodleInfo = null;
        collageInfo = null;
        maskObject = null;
        if (dragView != null) {
            dragView.setVisibility(View.INVISIBLE);
            dragView.setOtherShow(false);
        }
        setPanelVisible(false);
    }

    // 编辑文字模板字幕
    public void editWordTemplateCaption() {
        if (wordTemplate != null && panelView.getVisibility() != View.VISIBLE) {
            InputUtls.showInput(editText);
            addLayoutListener();
            textWatchEnabled = false;
            String text = wordTemplate.getCaption().getText();
            editText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                editText.setSelection(text.length());    // 将光标移到文本末尾
            }
            textWatchEnabled = true;
        }
    }

    /**
     * 注册标签状态接收器
     * 如果 WordExt 存在且没有自动调整大小，或者 WordTemplate 存在且没有自动调整大小，
     * 或者蒙层带有字幕，则创建一个 LabelStatusReceiver 实例并注册到相应的字幕上，同时设置标签名称。
     */
    public void registerLabelReceiver() {
        if (wordExt != null && wordExt.getCaption().isAutoSize() == false) {
            labelReceiver = new LabelStatusReceiver();
            String label = wordExt.getCaption().registered(labelReceiver);
            labelReceiver.setLabel(label);
        } else if (wordTemplate != null && wordTemplate.getCaption().isAutoSize() == false) {
            labelReceiver = new LabelStatusReceiver();
            String label = wordTemplate.getCaption().registered(labelReceiver);
            labelReceiver.setLabel(label);
        } else if (maskObject != null && maskObject.getCaption() != null) {
            labelReceiver = new LabelStatusReceiver();
            String label = maskObject.getCaption().registered(labelReceiver);
            labelReceiver.setLabel(label);
        }
    }

    // 释放覆盖层资源
    public void releaseOverlay() {
        editorHost.unregisterPositionListener(this);
        // 重置拖动视图
        if (dragView != null)
            dragView.reset();
    }

    /**
     * Receives caption label updates. Only LabelStatusUpdatedIntent instances are acted on: the
     * first selected caption target is resized and the drag view is placed again. label holds the
     * string returned at registration.
     */
    class LabelStatusReceiver extends BroadcastReceiver {
        String label;

        public void setLabel(String label) {
            this.label = label;
        }

        public void onReceive(Context packageName, Intent resid) {
            if (resid instanceof LabelStatusUpdatedIntent) {
                if (wordExt != null) {
                    wordExt.refreshSize();
                } else if (wordTemplate != null) {
                    wordTemplate.refreshSize();
                } else if (maskObject != null) {
                    maskObject.getCaption().refreshSize();
                } else {
                    return;
                }
                onGetPosition(editorHost.getCurrentPosition());
            }
        }

        LabelStatusReceiver() {
        }
    }

    /**
     * 取消注册标签接收器。
     * 从当前选中的 WordExt、WordTemplate 或蒙层字幕上取消注册，并清空接收器。
     */
    public void unregisterLabelReceiver() {
        // The field is cleared even when no caption target is selected.
        if (labelReceiver != null) {
            if (wordExt != null) {
                wordExt.getCaption().unRegistered(labelReceiver);
            } else if (wordTemplate != null) {
                wordTemplate.getCaption().unRegistered(labelReceiver);
            } else if (maskObject != null) {
                maskObject.getCaption().unRegistered(labelReceiver);
            }

        }
        labelReceiver = null;
    }


    /**
     * 刷新贴纸显示。
     * 没有字幕对象时重新导出贴纸，否则把原始区域换算为相对坐标并同步到每个字幕对象。
     */
    private void refreshSticker(StickerInfo current) {
        if (current == null) {
            return;
        }
        editorHost.onVideoPause();
        ArrayList<CaptionLiteObject> captionLiteObjectArrayList = current.getList();
        int w = editorHost.getContainer().getWidth();
        int h = editorHost.getContainer().getHeight();
        if (captionLiteObjectArrayList == null) {
            // 导出贴纸
            new StickerExportHandler(context, current, w, h).export(editorHost.getEditorVideo());
        } else {
            RectF rectF = current.getRectOriginal();
            RectF rect = new RectF(rectF.left / w, rectF.top / h, rectF.right / w, rectF.bottom / h);
            for (CaptionLiteObject captionLiteObject : captionLiteObjectArrayList) {
                captionLiteObject.setShowRectF(new RectF(rect));
                captionLiteObject.setAngle(-(int) current.getRotateAngle());

                editorHost.getEditorVideo().fastCaptionLite(captionLiteObject);
            }
            editorHost.getEditor().refresh();
        }
    }

    // 刷新涂鸦显示
    private void refreshDoodle(DoodleInfo info) {
        if (info == null) {
            return;
        }
        editorHost.onVideoPause();
        info.refresh(false, true);
    }

    /**
     * 刷新MO显示
     * <p>
     * 动画数量与传入列表不一致时重新跟踪
     */
    private void refreshMo(MOInfo current, List<AnimationObject> animationObjects) {
        if (current == null) {
            return;
        }
        editorHost.onVideoPause();
        if (current.getObject().getAnimationList().size() != animationObjects.size()) {
            current.trackerRefresh(editorHost.getEditorVideo());  //如果数量不一致时则需要更新
        }
        editorHost.getEditor().refresh();
    }

    /**
     * Called from face-view deletion with the sticker that was deleted.
     */
    public interface SelectionCallback {
        void onSelected(Object obj);
    }

    /**
     * onDragStart fires on touch down, onDragMove only once the long-press timeout has passed, and
     * onDragEnd on touch up.
     */
    public interface GestureCallback {
        void onDragStart();

        void onDragMove();

        void onDragEnd();
    }

    /**
     * Same selection as selectWordExtItem, but the label receiver is registered before the
     * extended text is raised above other overlays.
     */
    public void setWordExt(WordInfoExt info) {
        this.clearSelection();
        if (info == null)
            return;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        paramRecorded = false;
        this.wordExt = info;
        wordExt.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
        this.registerLabelReceiver();
        wordExt.applyZOrderOnTop(editorHost.getEditorVideo());
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * A mask without a caption is not selected. Errors while binding the caption to the video are
     * only logged.
     */
    public void selectMask(MaskObject info) {
        this.clearSelection();
        if (info == null)
            return;
        if (info.getCaption() == null)
            return;
        dragView.setCtrRotation(true);
        dragView.setCtrDelete(true);
        dragView.setCtrAlign(false);
        dragView.setCtrEdit(true);
        dragView.setControl(false);
        dragView.setEnabledAngle(true);
        dragView.setEnabledProportion(false);
        dragView.setShowArea(true);
        paramRecorded = false;
        this.maskObject = info;
        CaptionExtObject captionObject = info.getCaption();
        try {
            captionObject.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        this.registerLabelReceiver();
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * Only the first non-null target is handled. When isFirst is false, a keyframe step is saved
     * before the keyframes are updated, except for captions, where applyWordCaption records the
     * undo. The change is then applied, the view placed again and the host notified.
     */
    public void refreshSelected(boolean isFirst) {
        if (wordInfo != null) {
            overlayHelper.updateWordKeyFrames(wordInfo, isFirst);
            applyWordCaption(wordInfo, false); // 应用字幕变化
            onGetPosition(editorHost.getCurrentPosition());
            editCallback.onRefresh();
        } else if (stickerInfo != null) {
            if (!isFirst) {
                editorHost.getParamHandler().saveStep(keyframeLabel, 31);
            }
            overlayHelper.updateStickerKeyFrames(stickerInfo, isFirst);
            refreshSticker(stickerInfo); // 应用贴纸变化
            onGetPosition(editorHost.getCurrentPosition());
            editCallback.onRefresh();
        } else if (wordExt != null) {
            if (!isFirst) {
                editorHost.getParamHandler().saveStep(keyframeLabel, 3002);
            }
            overlayHelper.updateWordExtKeyFrames(wordExt, isFirst);
            refreshWordExt(wordExt); // 应用字幕变化
            onGetPosition(editorHost.getCurrentPosition());
            editCallback.onRefresh();
        } else if (wordTemplate != null) {
            if (!isFirst) {
                editorHost.getParamHandler().saveStep(keyframeLabel, 3001);
            }
            overlayHelper.updateTemplateKeyFrames(wordTemplate, isFirst);
            refreshWordTemplate(wordTemplate); // 应用字幕变化
            onGetPosition(editorHost.getCurrentPosition());
            editCallback.onRefresh();
        } else if (doodleInfo != null) {
            if (!isFirst) {
                editorHost.getParamHandler().saveStep(keyframeLabel, 12);
            }
            overlayHelper.updateDoodleKeyFrames(doodleInfo, isFirst);
            refreshDoodle(doodleInfo); // 应用涂鸦变化
            onGetPosition(editorHost.getCurrentPosition());
            editCallback.onRefresh();
        } else if (moInfo != null) {
            if (!isFirst) {
                editorHost.getParamHandler().saveStep(keyframeLabel, 9);
            }
            List<AnimationObject> animationObjectList = moInfo.getObject().getAnimationList(); //获取全局水印的关键帧列表
            overlayHelper.updateMOKeyFrames(moInfo, isFirst);
            refreshMo(moInfo, animationObjectList); // 应用MO变化
            onGetPosition(editorHost.getCurrentPosition());
            editCallback.onRefresh();
        }
    }

    //设置手势
    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    // 编辑操作回调接口
    public interface EditActionCallback {
        void onTap(float x, float y);

        void onRefresh();

        void onEditRequested(boolean isWord);

        void onShowChanged(boolean isVisible);

        void onDelete();
    }

    // 键盘操作回调接口
    public interface KeyboardCallback {
        void onKeyboardVisible(boolean isVisible);

        void onDelete();
    }
}
