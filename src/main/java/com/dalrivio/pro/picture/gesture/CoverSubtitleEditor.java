/*
 * Drives the cover editor's three overlay modes (subtitle text, doodle and sticker) inside a given
 * root view. It does this by switching which menu is visible and which type the SubtitleView is
 * set to. applyArea sizes the subtitle and sticker views to the work area and loads the
 * PictureData into them; finish(true) writes subtitles, doodles and stickers back into that
 * PictureData, and any finish tears the views down. While text is being entered, a global layout
 * listener measures the keyboard, lifts the edit frame above it and confirms the subtitle once the
 * keyboard closes. Expected order: construct, applyArea, the show methods, finish, then release.
 */
package com.dalrivio.pro.picture.gesture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.InputUtls;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.pro.R;
import com.dalrivio.pro.picture.PictureData;
import com.dalrivio.pro.picture.model.ImageElement;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.pro.picture.view.StickerView;
import com.dalrivio.pro.picture.view.SubtitleView;
import com.dalrivio.publik.adapter.CoverStickerDataAdapter;
import com.dalrivio.publik.remote.EffectSortLoader;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.ColorDragScrollView;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.publik.utils.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：几个事件冲突的处理，要处入不同的状态 1.字幕 2.涂鸦 3.贴纸
 */
public class CoverSubtitleEditor {

    /**
     * Must be an Activity: it is cast to look up the content view and the window flags.
     */
    private Context context;
    private View root;
    /**
     * 贴纸控件
     */
    private StickerView stickerView;

    /** 贴纸列表 */
    private RecyclerView stickerList;
    private CoverStickerDataAdapter stickerAdapter;
    private ArrayList<StyleInfo> stickerStyles = new ArrayList<>();
    private SubtitleInfo editingSubtitle;
    private View menuText;
    private View menuDoodle;
    private View menuSticker;
    /**
     * -1 means no existing subtitle is being edited. removeKeyboardListener resets it, and so does
     * addKeyboardListener, which calls removeKeyboardListener.
     */
    private int editingIndex = -1;
    /**
     * True while the doodle menu is open; only then do doodle strokes hide and restore that menu.
     */
    private boolean doodleMode = false;
    private PictureData pictureData;
    /**
     * 画布区域
     */
    private RectF area;
    /**
     * 字幕/涂鸦控件
     */
    private SubtitleView subtitleView;
    /**
     * 不透明度
     */
    private SeekBar alphaSeekBar;
    private TextView alphaText;
    /**
     * 橡皮擦
     */
    private ImageView eraserButton;
    /**
     * 画笔宽度
     */
    private SeekBar widthSeekBar;
    /**
     * 画笔颜色
     */
    private ColorDragScrollView doodleColorView;
    /**
     * 字幕文本控件
     */
    private TextView subtitlePreview;
    private EditText subtitleInput;
    private EffectSortLoader stickerLoader;
    private Rect visibleFrame = new Rect();
    private EditListener listener;
    private LinearLayout editFrame;
    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Tracks the italic toggle on its own, so toggleItalic never reads whether the preview's
     * current typeface is italic.
     */
    private boolean italicToggled = false;
    /**
     * Height in pixels that the visible frame must lose before the keyboard counts as shown.
     */
    private final int keyboardThreshold = 300;
    private int inputHeight;
    /**
     * Runs 100 ms after construction, once the content view is laid out, to capture the input
     * height, the fullscreen flag and the root height that checkKeyboard relies on.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            inputHeight = context.getResources().getDimensionPixelSize(R.dimen.vepub_cover_sub_input_height);
            contentView.getGlobalVisibleRect(globalRect);
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            fullscreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            rootHeight = contentView.getRootView().getHeight();
            contentView.getWindowVisibleDisplayFrame(visibleFrame);
        }
    };
    /**
     * Starts true so that the first measured keyboard counts as a hidden-to-shown change.
     */
    private boolean keyboardHidden = true;
    private Rect globalRect = new Rect();
    private boolean fullscreen = true;
    /**
     * Stays 0 until layoutRunnable runs. Until then checkKeyboard computes a negative keyboard
     * height and treats the keyboard as hidden.
     */
    private int rootHeight = 0;

    public CoverSubtitleEditor(Context context, View root, PictureData pictureData) {
        this.root = root;
        this.context = context;
        this.pictureData = pictureData;
        this.contentView = (((Activity) context).findViewById(android.R.id.content));
        // Removing first leaves at most one measurement pending.
        this.contentView.removeCallbacks(layoutRunnable);
        this.contentView.postDelayed(layoutRunnable, 100);
        menuText = findView(R.id.menu_text);
        menuDoodle = findView(R.id.menu_doodle);
        menuSticker = findView(R.id.menu_sticker);
        initSubtitleView();
    }

    private void initSubtitleView() {
        subtitleView = findView(R.id.sv_subtitle);
        if (area != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            params.width = (int) area.width();
            params.height = (int) area.height();
            subtitleView.setLayoutParams(params);
        }
        subtitleView.setListener(new SubtitleView.SubtitleListener() {
            @Override
            public void onDoodleStart() {
                // Hides the doodle menu while a stroke is drawn; onDoodleEnd shows it again.
                if (doodleMode) {
                    menuDoodle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDoodleMove() {
            }

            @Override
            public void onDoodleEnd() {
                if (doodleMode) {
                    menuDoodle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDoubleTap() {
                showSubtitleInput();
            }

            @Override
            public void onEditSubtitle(SubtitleInfo sub, int index) {
                // The index is stored before editSubtitle, which returns early unless both the
                // subtitle and an index of at least 0 are present.
                editingSubtitle = sub;
                editingIndex = index;
                editSubtitle();
            }
        });
        stickerView = findView(R.id.sv_sticker);
        initStickerList();
        initSubtitleInput();
        initDoodleControls();
    }

    private void initStickerList() {
        stickerList = findView(R.id.rv_sticker);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(manager);
        stickerAdapter = new CoverStickerDataAdapter(context, true);
        // Each tap in the list is routed to loadSticker, with the item cast to StyleInfo.
        stickerAdapter.setListener((pos, data) -> loadSticker(pos, (StyleInfo) data));
        stickerList.setAdapter(stickerAdapter);
        loadStickerStyles();
    }

    private void loadSticker(int pos, StyleInfo data) {
        // Null data also shows the limit toast. The limit check keeps the count at 50 at
        // most.
        if (data == null || stickerView.getStickerList().size() >= 50) {
            Toast.makeText(context, context.getString(R.string.sticker_max, 50), Toast.LENGTH_SHORT).show();
            return;
        }
        // Taps are ignored unless the sticker menu is open.
        if (menuSticker.getVisibility() != View.VISIBLE) {
            return;
        }
        // Styles that are not downloaded are ignored. The loop tries files in listFiles order and
        // stops at the first one that decodes to a bitmap.
        if (data.isdownloaded) {
            File[] files = new File(data.mlocalpath).listFiles();
            if (files != null && files.length > 0) {
                Bitmap bitmap = null;
                for (File file : files) {
                    if (bitmap != null) {
                        break;
                    }
                    bitmap = BitmapFactory.decodeFile(PathManager.canonicalPath(file));
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    ImageElement item = new ImageElement(bitmap, pictureData.getWidth(), pictureData.getHeight());
                    RectF mvWorkArea = pictureData.getArea();
                    // A centre on or outside an edge of the work area is moved to the area's
                    // centre. Example: area (0.1,0.1,0.9,0.9) and centerX 0.95 give centerX 0.5.
                    if (item.getCenterX() <= mvWorkArea.left || item.getCenterX() >= mvWorkArea.right) {
                        item.setCenterX(mvWorkArea.centerX());
                    }
                    if (item.getCenterY() <= mvWorkArea.top || item.getCenterY() >= mvWorkArea.bottom) {
                        item.setCenterY(mvWorkArea.centerY());
                    }
                    stickerView.addSticker(item);
                }
            }
        }
    }

    private void initDoodleControls() {
        alphaSeekBar = findView(R.id.sb_alpha);
        alphaText = findView(R.id.tv_alpha);
        widthSeekBar = findView(R.id.sb_width);
        doodleColorView = findView(R.id.color_doodle);
        eraserButton = findView(R.id.btn_eraser);
        eraserButton.setOnClickListener(this::toggleEraser);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Progress as a fraction of the maximum, for example 64 of 128 gives 0.5 and shows
                // "50%". The label always updates, but only user drags change the doodle alpha.
                float progress = value / (0.0f + alphaSeekBar.getMax());
                alphaText.setText((int) (progress * 100) + "%");
                if (fromUser) {
                    subtitleView.setDoodleAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only user drags change the pen width.
                if (fromUser) {
                    float progress = value / (0.0f + alphaSeekBar.getMax());
                    subtitleView.setDoodleWidth(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        doodleColorView.setColorChangedListener((color, index) -> onDoodleColorChanged(color, index));
        findView(R.id.btn_revoke).setOnClickListener(this::onRevoke);
        findView(R.id.btn_reduction).setOnClickListener(this::onReduction);
    }

    private void toggleEraser(View v) {
        // Flips the button's selected state and passes the new state to the view.
        eraserButton.setSelected(!eraserButton.isSelected());
        subtitleView.setEraser(eraserButton.isSelected());
    }

    private void onDoodleColorChanged(int color, int position) {
        subtitleView.setDoodleColor(color);
        // Picking a colour deselects the eraser button.
        eraserButton.setSelected(false);
    }

    private void onRevoke(View v) {
        subtitleView.undo();
    }

    private void onReduction(View v) {
        subtitleView.redo();
    }

    private void initSubtitleInput() {
        subtitlePreview = findView(R.id.edit_subtitle);
        subtitleInput = findView(R.id.subtitle_et);
        editFrame = findView(R.id.rl_edit_frame);
        subtitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors every edit of the input into the preview, so clearing the input also
                // clears the preview.
                subtitlePreview.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findView(R.id.btn_cancel).setOnClickListener(this::cancelSubtitleView);
        // Confirm and save both run confirmSubtitle.
        findView(R.id.btn_sure).setOnClickListener(this::sureSubtitle);
        findView(R.id.subtitle_save).setOnClickListener(this::saveSubtitle);
        findView(R.id.ivClear).setOnClickListener(this::clearSubtitle);
        findView(R.id.btn_bold).setOnClickListener(this::toggleBold);
        findView(R.id.btn_italic).setOnClickListener(this::toggleItalic);
        ((ColorDragView) findView(R.id.color)).setColorChangedListener((color, index) -> setSubtitleColor(color, index));
    }

    private void cancelSubtitleView(View v) {
        cancelSubtitle();
    }

    private void sureSubtitle(View v) {
        confirmSubtitle();
    }

    private void saveSubtitle(View v) {
        confirmSubtitle();
    }

    private void clearSubtitle(View v) {
        subtitleInput.setText("");
    }

    private void toggleBold(View v) {
        // A null typeface turns bold on without recolouring the button. Otherwise bold is toggled
        // and italic kept, for example italic becomes BOLD_ITALIC; the button turns white when
        // bold is turned off and takes the seekbar colour when it is turned on.
        Typeface tf = subtitlePreview.getTypeface();
        if (tf == null) {
            tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (tf.isBold()) {
            ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
            if (tf.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
        } else {
            ((TextView) v).setTextColor(context.getResources().getColor(R.color.vepub_linear_seekbar_color));
            if (tf.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            }
        }
        subtitlePreview.setTypeface(tf);
    }

    private void toggleItalic(View v) {
        Typeface tf = subtitlePreview.getTypeface();
        // With no typeface, italic is set and the flag flipped. In every other branch the flag
        // alone decides whether italic is removed or added, and bold is kept when the preview is
        // bold.
        if (tf == null) {
            ((TextView) v).setTextColor(context.getResources().getColor(R.color.vepub_linear_seekbar_color));
            tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            italicToggled = !italicToggled;
        } else if (tf.isBold()) {
            if (italicToggled) {
                ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                ((TextView) v).setTextColor(context.getResources().getColor(R.color.vepub_linear_seekbar_color));
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            }
            italicToggled = !italicToggled;
        } else {
            if (italicToggled) {
                ((TextView) v).setTextColor(context.getResources().getColor(R.color.white));
                tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            } else {
                ((TextView) v).setTextColor(context.getResources().getColor(R.color.vepub_linear_seekbar_color));
                tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            }
            italicToggled = !italicToggled;
        }
        // Only the style is applied, on the default family.
        subtitlePreview.setTypeface(null, tf.getStyle());
    }

    private void setSubtitleColor(int color, int position) {
        // Only the preview is coloured; confirmSubtitle copies the preview's colour into the
        // subtitle.
        subtitlePreview.setTextColor(color);
    }

    private void confirmSubtitle() {
        menuText.setVisibility(View.GONE);
        findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
        // After trimming, empty text adds or changes nothing, but the menus and keyboard are still
        // closed.
        String text = subtitleInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (editingIndex == -1) {
                SubtitleInfo info = new SubtitleInfo(text);
                info.setTextColor(subtitlePreview.getCurrentTextColor());
                Typeface tf = subtitlePreview.getTypeface();
                if (tf != null) {
                    info.setBold(tf.isBold());
                    info.setItalic(tf.isItalic());
                }
                RectF mvWorkArea = pictureData.getArea();
                // An editingSubtitle still set while editingIndex is -1 gives the new subtitle its
                // position. editSubtitle reaches this branch, because its addKeyboardListener call
                // resets editingIndex to -1. A subtitle typed fresh from showSubtitleInput is
                // instead recentred into the work area, using the same edge rule as stickers.
                if (editingSubtitle != null) {
                    info.setCenterX(editingSubtitle.getCenterX());
                    info.setCenterY(editingSubtitle.getCenterY());
                } else {
                    if (info.getCenterX() <= mvWorkArea.left || info.getCenterX() >= mvWorkArea.right) {
                        info.setCenterX(mvWorkArea.centerX());
                    }
                    if (info.getCenterY() <= mvWorkArea.top || info.getCenterY() >= mvWorkArea.bottom) {
                        info.setCenterY(mvWorkArea.centerY());
                    }
                }
                subtitleView.addSubtitleInfo(info);
            } else {
                // Updates the edited subtitle in place with the preview's text, colour and style,
                // then hands it back at its index.
                editingSubtitle.setText(text);
                editingSubtitle.setTextColor(subtitlePreview.getCurrentTextColor());
                Typeface tf = subtitlePreview.getTypeface();
                if (tf != null) {
                    editingSubtitle.setBold(tf.isBold());
                    editingSubtitle.setItalic(tf.isItalic());
                }
                subtitleView.setSubInfos(editingSubtitle, editingIndex);
            }
        }
        // Must come after the branch above, because it resets editingIndex and the editing flag.
        removeKeyboardListener();
        InputUtls.hideKeyboard(subtitleInput);
    }

    private void cancelSubtitle() {
        menuText.setVisibility(View.GONE);
        menuDoodle.setVisibility(View.GONE);
        findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
        // When an index is still set, the unchanged editingSubtitle is handed back to the view at
        // that index; typing so far only changed the preview and the input.
        if (editingIndex != -1) {
            subtitleView.setSubInfos(editingSubtitle, editingIndex);
        }
        removeKeyboardListener();
        InputUtls.hideKeyboard(subtitleInput);
    }

    public void showSubtitleInput() {
        // Unless the view is in type 2, the text menu is hidden and editing is ended before the
        // input opens.
        if (subtitleView.getType() != 2) {
            menuText.setVisibility(View.GONE);
            subtitleView.setEditing(false);
        }
        // Clearing this makes the next confirm place a new subtitle inside the work area.
        editingSubtitle = null;
        findView(R.id.titlebar_layout).setVisibility(View.INVISIBLE);
        menuText.setVisibility(View.VISIBLE);
        subtitlePreview.setText("字幕");
        addKeyboardListener();
        subtitleInput.setText(null);
        subtitleInput.setHint("字幕");
        subtitleInput.setHintTextColor(Color.GRAY);
        InputUtls.showInput(subtitleInput);
        // Must follow addKeyboardListener, whose reset sets editing to false.
        subtitleView.setEditing(true);
        menuDoodle.setVisibility(View.GONE);
        menuSticker.setVisibility(View.GONE);
        stickerView.unselect();
    }

    public void showDoodle() {
        menuText.setVisibility(View.GONE);
        menuSticker.setVisibility(View.GONE);
        // Toggles the doodle menu, with doodleMode following its visibility. The current colour,
        // alpha and width controls are then pushed into the view, for example alpha progress 50 of
        // 100 gives 0.5.
        if (menuDoodle.getVisibility() != View.VISIBLE) {
            menuDoodle.setVisibility(View.VISIBLE);
            doodleMode = true;
        } else {
            doodleMode = false;
        }
        stickerView.unselect();
        subtitleView.setType(1);
        subtitleView.setDoodleColor(doodleColorView.getColor());
        subtitleView.setDoodleAlpha(alphaSeekBar.getProgress() / (0.0f + alphaSeekBar.getMax()));
        subtitleView.setDoodleWidth(widthSeekBar.getProgress() / (0.0f + widthSeekBar.getMax()));
        eraserButton.setSelected(false);
    }

    public void showSticker() {
        menuText.setVisibility(View.GONE);
        menuDoodle.setVisibility(View.GONE);
        // Unlike showDoodle, this only opens the sticker menu and never closes it.
        if (menuSticker.getVisibility() != View.VISIBLE) {
            menuSticker.setVisibility(View.VISIBLE);
        }
        subtitleView.setType(0);
        stickerView.unselect();
    }

    private void editSubtitle() {
        if (editingSubtitle != null && editingIndex >= 0) {
            findView(R.id.titlebar_layout).setVisibility(View.INVISIBLE);
            menuDoodle.setVisibility(View.GONE);
            menuText.setVisibility(View.VISIBLE);
            menuSticker.setVisibility(View.GONE);
            subtitlePreview.setText(editingSubtitle.getText());
            subtitlePreview.setTextColor(editingSubtitle.getTextColor());
            Typeface tf;
            // Rebuilds the typeface from the subtitle's bold and italic flags, covering all four
            // combinations.
            if (editingSubtitle.isBold() && editingSubtitle.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (editingSubtitle.isBold() && !editingSubtitle.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!editingSubtitle.isBold() && editingSubtitle.isItalic()) {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            subtitlePreview.setTypeface(tf);
            subtitleInput.setText(editingSubtitle.getText());
            // Puts the cursor at the end of the existing text.
            subtitleInput.setSelection(editingSubtitle.getText().length());
            addKeyboardListener();
            InputUtls.showInput(subtitleInput);
        }
    }

    public void applyArea(RectF mvWorkArea) {
        subtitleView.setVisibility(View.VISIBLE);
        this.stickerView.setVisibility(View.VISIBLE);
        // Keeps its own copy of the rect, so later changes to the caller's rect do not move the
        // overlays.
        this.area = new RectF(mvWorkArea);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        // Float sizes are cut to whole pixels, for example 720.6 becomes 720.
        params.width = (int) area.width();
        params.height = (int) area.height();
        subtitleView.setLayoutParams(params);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.stickerView.getLayoutParams();
        layoutParams.width = (int) area.width();
        layoutParams.height = (int) area.height();
        stickerView.setLayoutParams(layoutParams);
        subtitleView.setInfos(pictureData);
        // The sticker view receives the copies returned by getStickers, not the model's own list.
        this.stickerView.setPicture(pictureData, pictureData.getStickers());
    }

    public void finish(boolean save) {
        if (save) {
            menuDoodle.setVisibility(View.GONE);
            menuText.setVisibility(View.GONE);
            // The view lists are read back before the views are cleared and released; the
            // PictureData setters store copies.
            pictureData.setSubtitles(subtitleView.getSubtitleInfos());
            pictureData.setDoodles(subtitleView.getDoodleInfos());
            pictureData.setStickers(stickerView.getStickerList());
            subtitleView.setVisibility(View.GONE);
            subtitleView.clear();
            stickerView.setVisibility(View.GONE);
            stickerView.releaseStickers();
            removeKeyboardListener();
            if (listener != null) {
                listener.onSave();
            }
        } else {
            // When there are no changes this branch does the same teardown as discardEdit; either
            // way nothing is written back and onDismiss is called.
            if (subtitleView.isChanged() || stickerView.isActive()) {
                discardEdit();
                return;
            }
            menuDoodle.setVisibility(View.GONE);
            menuText.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            subtitleView.clear();
            stickerView.setVisibility(View.GONE);
            stickerView.releaseStickers();
            removeKeyboardListener();
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    private void addKeyboardListener() {
        // Removing first keeps at most one layout listener attached.
        removeKeyboardListener();
        if (contentView != null && editFrame != null) {
            layoutListener = () -> onLayoutChanged();
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void onLayoutChanged() {
        checkKeyboard();
    }

    private void removeKeyboardListener() {
        subtitleView.setEditing(false);
        keyboardHidden = true;
        editingIndex = -1;
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    private void checkKeyboard() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        // Keyboard height is the root height minus the visible height when fullscreen, otherwise
        // minus the visible bottom. Example: root 2400 and visible bottom 1500 give 900, which is
        // above 300, so the keyboard counts as shown; with inputHeight 120 the edit frame moves to
        // y 1380.
        int keyboard = rootHeight - (fullscreen ? visibleFrame.height() : visibleFrame.bottom);
        if (keyboard > keyboardThreshold) {
            // The frame moves only on the change from hidden to shown, not on every layout pass.
            if (keyboardHidden) {
                keyboardHidden = false;
                contentView.getGlobalVisibleRect(globalRect);
                int y = rootHeight - keyboard - inputHeight;
                editFrame.setY(y);
                contentView.requestLayout();
            }
        } else if (!keyboardHidden) {
            // Closing the keyboard confirms the subtitle. The flag is set first so later layout
            // passes do nothing; confirmSubtitle also removes this listener.
            keyboardHidden = true;
            confirmSubtitle();
            contentView.requestLayout();
        }
    }

    /**
     * Tears down both overlay views without writing anything back to PictureData, then calls
     * onDismiss.
     */
    private void discardEdit() {
        menuDoodle.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        subtitleView.clear();
        stickerView.setVisibility(View.GONE);
        stickerView.releaseStickers();
        removeKeyboardListener();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
     * caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return root.findViewById(id);
    }

    /**
     * Loading is skipped unless the config has both soundTypeUrl and stickerUrl. Only the last sort
     * category is loaded.
     */
    private void loadStickerStyles() {
        UIConfiguration appConfig = BaseSdkEntry.getSdkService().getUIConfig();
        if (appConfig == null || TextUtils.isEmpty(appConfig.soundTypeUrl) || TextUtils.isEmpty(appConfig.stickerUrl)) {
            return;
        }
        // stickerLoader is assigned before loadSorts, so the callback can use the field. Failures
        // are ignored and the list keeps its previous styles.
        stickerLoader = new EffectSortLoader(new EffectSortLoader.SortLoadCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> data) {
                if (data != null && data.size() > 0) {
                    // Only the items of the last sort are requested.
                    stickerLoader.loadStickers(data.get(data.size() - 1).getId());
                }
            }

            @Override
            public void onSuccess(List data) {
            }

            @Override
            public void onItemsLoaded(List data, String themeid) {
                // An empty or null result keeps the current styles; otherwise they are replaced
                // and the adapter is refreshed with no selection (-1).
                if (data != null && data.size() > 0) {
                    stickerStyles.clear();
                    stickerStyles.addAll(data);
                    stickerAdapter.setStyles(stickerStyles, -1);
                }
            }
        }, appConfig.soundTypeUrl, appConfig.stickerUrl, "stickers");
        stickerLoader.loadSorts();
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Cancels the measurement if it has not run yet.
        contentView.removeCallbacks(layoutRunnable);
        stickerAdapter.recycle();
        stickerAdapter.setListener(null);
        subtitleView.release();
        stickerView.releaseStickers();
    }

    /**
     * onSave follows the write-back in finish(true); onDismiss follows every teardown without
     * saving.
     */
    public interface EditListener {
        void onDismiss();
        void onSave();
    }
}
