/*
 * Runs a picture-editing overlay that combines text subtitles, freehand doodles and stickers over
 * a shared PictureData model. The constructor finds the views, wires all menus and starts a
 * delayed probe for the largest emoji text size the device can render. show3 sizes the subtitle
 * and sticker views to the display rect and loads the model's existing content into them. Subtitle
 * editing keeps the selected subtitle, its index and a keyboard layout listener as shared state
 * until it is committed, cancelled or reset. finishEditing either writes the views' content back
 * into the model or discards it, and reports the outcome through EditCallback.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.StickerDataAdapter;
import com.pelvovik.api.SdkEntry;
import com.dalrivio.pro.picture.PictureData;
import com.pelvovik.demo.picture.model.StickerItem;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.pelvovik.demo.picture.view.StickerView;
import com.pelvovik.demo.picture.view.SubtitleView;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.ColorDragScrollView;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubtitleDoodlePanel {

    // =====================================
    // 常量
    // =====================================

    private static final int MSG_REFRESH = 10;

    // =====================================
    // 基础依赖
    // =====================================

    private final Context context;
    /**
     * Root of the editor layout; every findView lookup searches below this view.
     */
    private final View rootView;
    /**
     * The activity's android.R.id.content view, used both for its visible rect and as the view
     * whose layout changes reveal the soft keyboard.
     */
    private final View contentView;

    /**
     * Source of the display rect, the canvas size and the existing subtitles, doodles and
     * stickers; finishEditing(true) writes the edited results back into it.
     */
    private final PictureData model;

    /**
     * Stays null until setCallback is called; both notifying paths check for null before use.
     */
    private EditCallback callback;

    // =====================================
    // 子控件
    // =====================================

    private SubtitleView subtitleView;

    private StickerView stickerView;

    private CustomLoadingView loadingView;

    // 字幕编辑
    private TextView tvSubtitle;
    private EditText etSubtitle;
    private LinearLayout llEditFrame;

    // 涂鸦控件
    private SeekBar sbAlpha;
    private TextView tvAlpha;
    private SeekBar sbWidth;
    private ImageView ivEraser;
    private ColorDragScrollView drawColorView;

    // =====================================
    // Sticker
    // =====================================

    private SortModelEx sortModel;

    private StickerDataAdapter stickerAdapter;

    /**
     * Backing list handed to the sticker adapter; onDataLoaded replaces its contents instead of
     * swapping in a new list.
     */
    private final ArrayList<StyleInfo> stickerList =
            new ArrayList<>();

    // =====================================
    // 字幕编辑状态
    // =====================================

    private SubtitleInfo selectSubInfo;

    /**
     * Index of the subtitle being edited, or -1 when the text menu will create a new subtitle. The
     * commit paths branch on exactly -1, while editSubtitle refuses any negative value.
     */
    private int editStatus = -1;

    /**
     * Non-null only while the keyboard listener is attached, so detachLayoutListener can tell
     * whether there is anything to remove.
     */
    private ViewTreeObserver.OnGlobalLayoutListener
            onGlobalLayoutListener;

    /**
     * True when the keyboard is not yet seen as shown. onKeyboardLayout clears it on the first
     * keyboard frame so the edit frame is placed once, and commits the text when the keyboard goes
     * away.
     */
    private boolean isOpen = true;

    // =====================================
    // 显示区域
    // =====================================

    private RectF displayRect;

    /**
     * Reused rect holding the content view's global visible bounds; onKeyboardLayout refreshes it
     * before reading its bottom edge.
     */
    private final Rect rect = new Rect();

    /**
     * Set only by showDoodleMenu; while true, touches on the subtitle view hide the doodle menu on
     * down and show it again on up.
     */
    private boolean isDrawMenuShow = false;

    // =====================================
    // Handler
    // =====================================

    private final Handler handler =
            new Handler(this::handleMessage);

    // =====================================
    // Constructor
    // =====================================

    public SubtitleDoodlePanel(
            Context context,
            View root,
            PictureData model) {

        // The context must be an Activity, because the cast below needs it to find the window's
        // content view.
        this.rootView    = root;
        this.context     = context;
        this.model       = model;

        contentView =
                ((Activity) context)
                        .findViewById(android.R.id.content);

        // Captures the content view's on-screen bounds once at construction; onKeyboardLayout
        // refreshes them when the keyboard appears.
        contentView.getGlobalVisibleRect(rect);

        initViews();

        // Drops any pending refresh so only one emoji-size probe is queued, 2000 ms after
        // construction.
        handler.removeMessages(MSG_REFRESH);

        handler.sendEmptyMessageDelayed(
                MSG_REFRESH,
                2000
        );
    }

    // =====================================
    // Public API
    // =====================================

    public void show3(RectF rectF){

        // Both overlay views must sit inside a RelativeLayout, or the layout-param casts below
        // throw ClassCastException.
        subtitleView.setVisibility(View.VISIBLE);

        stickerView.setVisibility(View.VISIBLE);

        // Copies the caller's rect so later changes to rectF do not affect the stored display
        // area.
        displayRect = new RectF(rectF);

        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams)
                        subtitleView.getLayoutParams();

        // Float sizes are truncated, so a 1079.6 x 720.9 rect gives a 1079 x 720 view.
        lp.width  = (int)displayRect.width();
        lp.height = (int)displayRect.height();

        subtitleView.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 =
                (RelativeLayout.LayoutParams)
                        stickerView.getLayoutParams();

        lp2.width  = (int)displayRect.width();
        lp2.height = (int)displayRect.height();

        stickerView.setLayoutParams(lp2);

        // Content is loaded only after both views are resized, so it is laid out against the new
        // display size.
        subtitleView.setInfos(model);

        stickerView.bindData(
                model,
                model.getStickers()
        );
    }

    /**
     * Detaches the keyboard listener first, then releases both views and drops every pending
     * handler message so the delayed emoji probe cannot run afterwards.
     */
    public void release(){

        detachLayoutListener();

        subtitleView.destroy();

        stickerView.recycle();

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replaces any earlier callback; passing null silences onConfirm and onDiscard.
     */
    public void setCallback(EditCallback cb){
        this.callback = cb;
    }

    // =====================================
    // 初始化
    // =====================================

    private void initViews(){

        // initTextDraw also chains into sticker and doodle setup, so every view field is assigned
        // once this call returns.
        initTextDraw();

        // Applies the stored display size to the subtitle view when a display rect is already set.
        if(displayRect != null){

            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams)
                            subtitleView.getLayoutParams();

            lp.width  = (int)displayRect.width();
            lp.height = (int)displayRect.height();

            subtitleView.setLayoutParams(lp);
        }
    }

    /**
     * Sets up the sticker grid and its loading view, then starts loading sticker categories when
     * the UI configuration supplies both URLs.
     */
    private void initStickerView(){

        loadingView = findView(R.id.loading);

        loadingView.setHideCancel(true);

        // Retry from the loading view calls the no-argument getApiSort; it reports false when no
        // sort model exists, which happens when the URLs were missing.
        loadingView.setListener(
                new CustomLoadingView
                        .OnCustomLoadingListener(){

                    @Override
                    public boolean reloadLoading(){

                        if(sortModel != null){

                            sortModel.getApiSort();

                            return true;
                        }

                        return false;
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );

        RecyclerView rvSticker =
                findView(R.id.rv_sticker);

        // Four columns, scrolling vertically, not reversed.
        rvSticker.setLayoutManager(
                new GridLayoutManager(
                        context,
                        4,
                        GridLayoutManager.VERTICAL,
                        false
                )
        );

        stickerAdapter =
                new StickerDataAdapter(
                        context,
                        true,
                        com.bumptech.glide.Glide.with(context)
                );

        // Allows the same sticker cell to be clicked again, so one sticker can be added several
        // times.
        stickerAdapter.setEnableRepeatClick(true);

        stickerAdapter.setOnItemClickListener(
                (GenericCallback<StyleInfo>)
                        (position, item) -> {

                            // The toast also appears for a null item. The limit check keeps the
                            // count at 50 at most.
                            if(item == null ||
                                    stickerView.getStickerList()
                                            .size() >= 50){

                                Toast.makeText(
                                        context,
                                        context.getString(
                                                R.string.sticker_max,
                                                50
                                        ),
                                        Toast.LENGTH_SHORT
                                ).show();

                                return;
                            }

                            // A sticker that is not downloaded yet only starts its download; the
                            // user must click it again once it is ready.
                            if(!item.isdownloaded){

                                stickerAdapter
                                        .startDownloadAt(
                                                position
                                        );

                                return;
                            }

                            // listFiles returns null when the path is not a readable directory,
                            // which the check below treats the same as an empty folder.
                            File[] files =
                                    new File(item.mlocalpath)
                                            .listFiles();

                            if(files == null ||
                                    files.length <= 0){

                                return;
                            }

                            Bitmap bitmap = null;

                            // Uses the first file in the folder that decodes to a bitmap; files
                            // that fail to decode are skipped.
                            for(File file : files){

                                bitmap =
                                        BitmapFactory.decodeFile(
                                                StoragePaths.getPath(file)
                                        );

                                if(bitmap != null){
                                    break;
                                }
                            }

                            if(bitmap == null ||
                                    bitmap.isRecycled()){

                                return;
                            }

                            // The new sticker is created against the model's full width and
                            // height, and its centre is then pulled into the visible show rect.
                            StickerItem item2 =
                                    new StickerItem(
                                            bitmap,
                                            model.getWidth(),
                                            model.getHeight()
                                    );

                            RectF rect =
                                    model.getShowRect();

                            // Each axis is corrected on its own: with a show rect of left 0 and
                            // right 1080, a centre x of 1200 becomes 540 while a centre y already
                            // inside the rect is kept.
                            if(item2.getCenterX()
                                    <= rect.left ||
                                    item2.getCenterX()
                                            >= rect.right){

                                item2.setCenterX(
                                        rect.centerX()
                                );
                            }

                            if(item2.getCenterY()
                                    <= rect.top ||
                                    item2.getCenterY()
                                            >= rect.bottom){

                                item2.setCenterY(
                                        rect.centerY()
                                );
                            }

                            stickerView.addSticker(item2);
                        }
        );

        rvSticker.setAdapter(stickerAdapter);

        SortModelEx.SortDataCallback<StyleInfo>
                listener =
                new SortModelEx.SortDataCallback<StyleInfo>() {

                    @Override
                    public void onSortsLoaded(
                            ArrayList<ISortApi> sortList){

                        // Only the first category is loaded; an empty or null category list leaves
                        // the grid empty and the loading view as it is.
                        if(sortList != null &&
                                sortList.size() > 0){

                            sortModel.getStickerData(
                                    sortList.get(0).getId()
                            );
                        }
                    }

                    @Override
                    public void onDataLoaded(
                            List<StyleInfo> list,
                            String sortName){

                        // An empty or null result leaves the previous stickers and the loading
                        // view untouched.
                        if(list != null &&
                                list.size() > 0){

                            stickerList.clear();

                            stickerList.addAll(list);

                            stickerAdapter
                                    .setData(
                                            stickerList,
                                            -1
                                    );

                            loadingView.setVisibility(
                                    View.GONE
                            );
                        }
                    }

                    @Override
                    public void onFailed(
                            String msg){

                        // A load failure keeps the loading view visible with the message, where
                        // its retry calls reloadLoading above.
                        loadingView.loadError(msg);
                    }
                };

        UIConfiguration uiConfiguration =
                SdkEntry.getSdkService()
                        .getUIConfig();

        // Sticker loading only starts when the configuration exists and both soundTypeUrl and
        // stickerUrl are non-empty. Otherwise the loading view shows the missing-URL error.
        if(uiConfiguration != null &&
                !TextUtils.isEmpty(
                        uiConfiguration.soundTypeUrl
                ) &&
                !TextUtils.isEmpty(
                        uiConfiguration.stickerUrl
                )){

            sortModel =
                    new SortModelEx(
                            context,
                            uiConfiguration.soundTypeUrl,
                            uiConfiguration.stickerUrl,
                            "stickers",
                            listener
                    );

            // Starts the category request; its results arrive through the callbacks in listener,
            // which then request the first category's stickers.
            sortModel.getApiSort(
                    146
            );

        } else {

            loadingView.loadError(
                    context.getString(
                            R.string.url_null
                    ),
                    false
            );
        }
    }

    /**
     * Wires the subtitle view, the text edit menu with bold, italic, colour and clear controls,
     * and then chains into sticker and doodle setup.
     */
    private void initTextDraw(){

        subtitleView =
                findView(R.id.sv_subtitle);

        subtitleView.setListener(
                new SubtitleView.OnSubtitleListener() {

                    @Override
                    public void onDown() {

                        // Hides the doodle menu while a finger is down on the drawing surface, so
                        // it does not cover the stroke.
                        if(isDrawMenuShow){

                            findView(
                                    R.id.menu_doodle
                            ).setVisibility(
                                    View.GONE
                            );
                        }
                    }

                    @Override
                    public void onMove() {

                    }

                    @Override
                    public void onUp() {

                        if(isDrawMenuShow){

                            findView(
                                    R.id.menu_doodle
                            ).setVisibility(
                                    View.VISIBLE
                            );
                        }
                    }

                    @Override
                    public void onAddSubtitle() {
                        // A request to add a subtitle goes through refreshSubtitleMode, which
                        // opens the text menu only when the subtitle view's type is 2.
                        refreshSubtitleMode();
                    }

                    @Override
                    public void onEditSubtitle(
                            SubtitleInfo info,
                            int index){

                        // Stores the tapped subtitle and its index before editSubtitle reads them
                        // to fill the text menu.
                        selectSubInfo = info;

                        editStatus = index;

                        editSubtitle();
                    }
                }
        );

        stickerView =
                findView(R.id.sv_sticker);

        // =========================
        // 字幕编辑
        // =========================

        tvSubtitle =
                findView(R.id.edit_subtitle);

        etSubtitle =
                findView(R.id.subtitle_et);

        llEditFrame =
                findView(R.id.rl_edit_frame);

        etSubtitle.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start,
                            int count,
                            int after) {

                    }

                    @Override
                    public void onTextChanged(
                            CharSequence s,
                            int start,
                            int before,
                            int count) {

                        // Mirrors every edit into the preview TextView, whose colour and typeface
                        // are what the commit paths save with the subtitle.
                        tvSubtitle.setText(s);
                    }

                    @Override
                    public void afterTextChanged(
                            Editable s) {

                    }
                }
        );

        // Cancel closes the text and doodle menus and restores the title bar without saving the
        // typed text.
        findView(R.id.btn_cancel)
                .setOnClickListener(v -> {

                    findView(
                            R.id.menu_text
                    ).setVisibility(
                            View.GONE
                    );

                    findView(
                            R.id.menu_doodle
                    ).setVisibility(
                            View.GONE
                    );

                    findView(
                            R.id.titlebar_layout
                    ).setVisibility(
                            View.VISIBLE
                    );

                    // When an existing subtitle was being edited, it is written back unchanged at
                    // its index before the edit state is cleared.
                    if(editStatus != -1){

                        subtitleView.setSubInfos(
                                selectSubInfo,
                                editStatus
                        );
                    }

                    resetEditState();

                    InputUtls.hideKeyboard(
                            etSubtitle
                    );
                });

        // Saves the typed text: a new subtitle when editStatus is -1, otherwise it updates the
        // selected one in place.
        findView(R.id.btn_sure)
                .setOnClickListener(v -> {

                    findView(
                            R.id.menu_text
                    ).setVisibility(
                            View.GONE
                    );

                    findView(
                            R.id.titlebar_layout
                    ).setVisibility(
                            View.VISIBLE
                    );

                    // Trimmed text that is empty adds or changes nothing, but the edit state is
                    // still reset and the keyboard hidden.
                    String text =
                            etSubtitle.getText()
                                    .toString()
                                    .trim();

                    if(!TextUtils.isEmpty(text)){

                        if(editStatus == -1){

                            // New subtitles take the preview's current colour and style and are
                            // placed at the centre of the model's show rect.
                            SubtitleInfo info =
                                    new SubtitleInfo(text);

                            // getCurrentTextColor returns the colour currently shown, so a colour
                            // picked from the palette is kept.
                            info.setTextColor(
                                    tvSubtitle.getCurrentTextColor()
                            );

                            Typeface typeface =
                                    tvSubtitle.getTypeface();

                            if(typeface != null){

                                info.setBold(
                                        typeface.isBold()
                                );

                                info.setItalic(
                                        typeface.isItalic()
                                );
                            }

                            RectF rectF =
                                    model.getShowRect();

                            info.setPositionX(
                                    rectF.centerX()
                            );

                            info.setPositionY(
                                    rectF.centerY()
                            );

                            subtitleView.addSubtitle(info);

                        } else {

                            // Updates the selected subtitle object itself and then hands it back
                            // with its index so the view redraws it.
                            selectSubInfo.setText(text);

                            selectSubInfo.setTextColor(
                                    tvSubtitle.getCurrentTextColor()
                            );

                            Typeface typeface =
                                    tvSubtitle.getTypeface();

                            if(typeface != null){

                                selectSubInfo.setBold(
                                        typeface.isBold()
                                );

                                selectSubInfo.setItalic(
                                        typeface.isItalic()
                                );
                            }

                            subtitleView.setSubInfos(
                                    selectSubInfo,
                                    editStatus
                            );
                        }
                    }

                    resetEditState();

                    InputUtls.hideKeyboard(
                            etSubtitle
                    );
                });

        // Performs the same save as the confirm button, without touching the doodle menu.
        findView(R.id.subtitle_save)
                .setOnClickListener(v -> {

                    findView(
                            R.id.menu_text
                    ).setVisibility(
                            View.GONE
                    );

                    findView(
                            R.id.titlebar_layout
                    ).setVisibility(
                            View.VISIBLE
                    );

                    String text =
                            etSubtitle.getText()
                                    .toString()
                                    .trim();

                    if(!TextUtils.isEmpty(text)){

                        if(editStatus == -1){

                            SubtitleInfo info =
                                    new SubtitleInfo(text);

                            info.setTextColor(
                                    tvSubtitle.getCurrentTextColor()
                            );

                            Typeface typeface =
                                    tvSubtitle.getTypeface();

                            if(typeface != null){

                                info.setBold(
                                        typeface.isBold()
                                );

                                info.setItalic(
                                        typeface.isItalic()
                                );
                            }

                            RectF rectF =
                                    model.getShowRect();

                            info.setPositionX(
                                    rectF.centerX()
                            );

                            info.setPositionY(
                                    rectF.centerY()
                            );

                            subtitleView.addSubtitle(info);

                        } else {

                            selectSubInfo.setText(text);

                            selectSubInfo.setTextColor(
                                    tvSubtitle.getCurrentTextColor()
                            );

                            Typeface typeface =
                                    tvSubtitle.getTypeface();

                            if(typeface != null){

                                selectSubInfo.setBold(
                                        typeface.isBold()
                                );

                                selectSubInfo.setItalic(
                                        typeface.isItalic()
                                );
                            }

                            subtitleView.setSubInfos(
                                    selectSubInfo,
                                    editStatus
                            );
                        }
                    }

                    resetEditState();

                    InputUtls.hideKeyboard(
                            etSubtitle
                    );
                });

        // Clearing the field also clears the preview through the text watcher.
        findView(R.id.ivClear)
                .setOnClickListener(v ->{

                    etSubtitle.setText("");
                });

        // Toggles bold and keeps italic: none gives bold, bold gives normal, italic gives
        // bold-italic, bold-italic gives italic; a null typeface counts as plain.
        findView(R.id.btn_bold)
                .setOnClickListener(v -> {

                    Typeface current =
                            tvSubtitle.getTypeface();

                    Typeface target;

                    if(current == null){

                        target = Typeface.create(
                                Typeface.DEFAULT,
                                Typeface.BOLD
                        );

                    } else if(current.isBold()){

                        if(current.isItalic()){

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.ITALIC
                            );

                        } else {

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.NORMAL
                            );
                        }

                    } else {

                        if(current.isItalic()){

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.BOLD_ITALIC
                            );

                        } else {

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.BOLD
                            );
                        }
                    }

                    tvSubtitle.setTypeface(target);
                });

        // Toggles italic and keeps bold: none gives italic, italic gives normal, bold gives
        // bold-italic, bold-italic gives bold; a null typeface counts as plain.
        findView(R.id.btn_italic)
                .setOnClickListener(v -> {

                    Typeface current =
                            tvSubtitle.getTypeface();

                    Typeface target;

                    if(current == null){

                        target = Typeface.create(
                                Typeface.DEFAULT,
                                Typeface.ITALIC
                        );

                    } else if(current.isBold()){

                        if(current.isItalic()){

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.BOLD
                            );

                        } else {

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.BOLD_ITALIC
                            );
                        }

                    } else {

                        if(current.isItalic()){

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.NORMAL
                            );

                        } else {

                            target = Typeface.create(
                                    Typeface.DEFAULT,
                                    Typeface.ITALIC
                            );
                        }
                    }

                    tvSubtitle.setTypeface(target);
                });

        ColorDragView colorView =
                findView(R.id.color);

        // Palette colour changes only recolour the preview; the subtitle gets that colour when it
        // is saved.
        colorView.setColorChangedListener(
                (color, position) -> {

                    tvSubtitle.setTextColor(color);
                });

        // Sticker setup runs after subtitleView and stickerView are assigned, because the sticker
        // click handler uses stickerView.
        initStickerView();
        initTextDragView();
    }

    /**
     * Unchecked generic lookup: the caller's variable type picks T, so an id whose view has
     * another type fails with ClassCastException at the assignment.
     */
    private <T extends View> T findView(int id){

        return rootView.findViewById(id);
    }

    // Returns whether the emoji still covers the single pixel at this text size.
    private boolean drawEmoji(
            Bitmap bitmap,
            Canvas canvas,
            Paint paint,
            float textSize){

        // Clears the 1x1 bitmap to fully transparent so a pixel left from an earlier size cannot
        // count as a hit.
        canvas.drawColor(
                android.graphics.Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR
        );

        // The test runs on a Paint created by getMaxTextSize, so size and alignment changes here
        // touch nothing else.
        paint.setTextSize(textSize);

        // With ascent -40 and descent 10, top is 40, bottom is 10, baseLine is 25.5 and the text
        // is drawn at y 15.5.
        float top =
                Math.abs(paint.ascent());

        float bottom =
                Math.abs(paint.descent());

        float baseLine =
                (top + bottom) / 2 + 0.5f;

        paint.setTextAlign(
                Paint.Align.CENTER
        );

        // Centred horizontally on x 0.5, the middle of the single pixel, so only a glyph that
        // covers that pixel leaves it non-zero.
        canvas.drawText(
                "🌍",
                0.5f,
                baseLine - bottom,
                paint
        );

        // A value of 0 is fully transparent black, meaning nothing was drawn over the pixel.
        return bitmap.getPixel(0,0) != 0;
    }

    /**
     * Returning false lets the Handler also run its own handleMessage, which does nothing more
     * here.
     */
    private boolean handleMessage(Message msg) {

        if (msg.what == MSG_REFRESH) {
            refreshEmojiSize();
        }

        return false;
    }

    /**
     * Hands the size search to DraftManager's executor with priority 10, then passes the size
     * found to the subtitle view as the emoji limit.
     */
    private void refreshEmojiSize() {

        DraftManager.getInstance().execute(
                new RunnablePriority(
                        10,
                        () -> {

                            float emojiSize =
                                    getMaxTextSize();

                            subtitleView.setMaxEmoji(
                                    emojiSize
                            );
                        }

                )
        );
    }

    /**
     * Opens the text menu for a new subtitle only when the subtitle view's type is 2; any other
     * type hides the menu and ends editing instead.
     */
    private void refreshTextdraw(){

        if(subtitleView.getType() != 2){

            findView(R.id.menu_text)
                    .setVisibility(View.GONE);

            subtitleView.setEditing(false);

            return;
        }

        // INVISIBLE rather than GONE keeps the title bar's space, so the layout does not shift
        // while the text menu is up.
        findView(R.id.titlebar_layout)
                .setVisibility(View.INVISIBLE);

        findView(R.id.menu_text)
                .setVisibility(View.VISIBLE);

        // The preview shows a fixed placeholder while the field itself is emptied and given the
        // same text as its hint.
        tvSubtitle.setText("字幕");

        showEditFrame();

        etSubtitle.setText(null);

        etSubtitle.setHint("字幕");

        InputUtls.showInput(
                etSubtitle
        );

        subtitleView.setEditing(true);
    }

    /**
     * Wires the doodle controls (colour, eraser, opacity, width, undo and redo) to the subtitle
     * view.
     */
    private void initTextDragView() {

        drawColorView =
                findView(R.id.color_doodle);

        drawColorView.setColorChangedListener(
                (color, position) -> {

                    subtitleView.setDoodleColor(
                            color
                    );

                    // Picking a doodle colour clears the eraser icon's selected state.
                    ivEraser.setSelected(false);
                }
        );

        ivEraser =
                findView(R.id.btn_eraser);

        // Flips the icon's selected state and passes that same state to the view, so the icon and
        // the eraser mode change together.
        ivEraser.setOnClickListener(v -> {

                    ivEraser.setSelected(
                            !ivEraser.isSelected()
                    );

                    subtitleView.setEraser(
                            ivEraser.isSelected()
                    );
                });

        sbAlpha =
                findView(R.id.sb_alpha);

        tvAlpha =
                findView(R.id.tv_alpha);

        sbWidth =
                findView(R.id.sb_width);

        sbAlpha.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar,
                            int progress,
                            boolean fromUser){

                        // Opacity is progress over max: progress 35 with max 100 gives 0.35 and
                        // the label "35%".
                        float alpha =
                                progress /
                                        (sbAlpha.getMax() + 0.0f);

                        final String format =
                                (int)(alpha * 100) + "%";

                        tvAlpha.setText(format);

                        // The label follows every change, but only user drags reach the view;
                        // showDoodleMenu pushes the initial value itself.
                        if(fromUser){

                            subtitleView.setDoodleAlpha(
                                    alpha
                            );
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(
                            SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(
                            SeekBar seekBar) {

                    }
                }
        );

        sbWidth.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar,
                            int progress,
                            boolean fromUser){

                        // Width is handed to the view as a fraction of the bar, computed from the
                        // progress value and a bar maximum.
                        if(fromUser){

                            float width =
                                    progress /
                                            (sbAlpha.getMax() + 0.0f);

                            subtitleView.setDoodleWidth(
                                    width
                            );
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(
                            SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(
                            SeekBar seekBar) {

                    }
                }
        );

        // Revoke and reduction buttons call the subtitle view's revoke and restore.
        findView(R.id.btn_revoke)
                .setOnClickListener(v->
                        subtitleView.revoke()
                );

        findView(R.id.btn_reduction)
                .setOnClickListener(v->
                        subtitleView.restore()
                );
    }

    /**
     * Searches text sizes between 50 and 2000 at a precision of 1 for the largest size at which
     * the test glyph still reaches the probe pixel.
     */
    private float getMaxTextSize() {

        float begin = 50;
        float end = 2000;

        float emojiSize = binarySearchTextSize(
                new Paint(),
                begin,
                end,
                1
        );

        return emojiSize;
    }

    // Doubles the size while the emoji still renders, then bisects down to the given precision.
    private float binarySearchTextSize(
            Paint paint,
            float begin,
            float end,
            float offset) {

        // Result starts at begin, so 50 is returned even when the glyph never reaches the pixel.
        float result = begin;

        // One 1x1 bitmap and canvas are reused for every probe, keeping each test to a single
        // pixel read.
        Bitmap bitmap =
                Bitmap.createBitmap(
                        1,
                        1,
                        Bitmap.Config.ARGB_8888
                );

        Canvas canvas =
                new Canvas(bitmap);

        // Doubling: if 50, 100 and 200 render but 400 does not, end becomes 400; if every doubling
        // up to 1600 renders, 3200 exceeds 2000 and end stays 2000.
        while (begin < end) {

            if (drawEmoji(
                    bitmap,
                    canvas,
                    paint,
                    begin)) {

                result = begin;

                begin *= 2;

            } else {

                end = begin;

                break;
            }
        }

        // Bisecting 200..400 with offset 1 tests 300 (hit, result 300), 350 (miss, end 350), and
        // so on until end and result are at most 1 apart.
        while ((end - result) > offset) {

            begin = (end + result) / 2;

            if (drawEmoji(
                    bitmap,
                    canvas,
                    paint,
                    begin)) {

                result = begin;

            } else {

                end = begin;
            }
        }

        return result;
    }

    /**
     * Leaves editing, marks the keyboard as closed, forgets the selected subtitle and its index
     * and detaches the keyboard listener; every commit, cancel and close path ends here.
     */
    private void resetEditState(){

        subtitleView.setEditing(false);

        isOpen = true;

        editStatus = -1;

        selectSubInfo = null;

        detachLayoutListener();
    }

    /**
     * Toggles the doodle menu, closes the text and sticker menus, switches the subtitle view to
     * type 1 and pushes the current colour, opacity and width to it.
     */
    public void showDoodleMenu() {

        findView(R.id.menu_text)
                .setVisibility(View.GONE);

        if (findView(R.id.menu_doodle)
                .getVisibility() == View.GONE) {

            findView(R.id.menu_doodle)
                    .setVisibility(View.VISIBLE);

            isDrawMenuShow = true;

        } else {

            findView(R.id.menu_doodle)
                    .setVisibility(View.GONE);

            isDrawMenuShow = false;
        }

        findView(R.id.menu_sticker)
                .setVisibility(View.GONE);

        stickerView.cancelSelect();

        subtitleView.setType(
                1
        );

        subtitleView.setDoodleColor(
                drawColorView.getColor()
        );

        // Controls are pushed to the view each time the menu is toggled, so the drawing state
        // matches the bars even after the menu was closed.
        subtitleView.setDoodleAlpha(
                sbAlpha.getProgress() /
                        (sbAlpha.getMax() + 0.0f)
        );

        subtitleView.setDoodleWidth(
                sbWidth.getProgress() /
                        (sbWidth.getMax() + 0.0f)
        );

        ivEraser.setSelected(false);
    }

    /**
     * Toggles the sticker menu, closes the text and doodle menus and switches the subtitle view to
     * type 0 while deselecting any sticker.
     */
    public void showStickerMenu(){

        findView(R.id.menu_text)
                .setVisibility(View.GONE);

        findView(R.id.menu_doodle)
                .setVisibility(View.GONE);

        if(findView(R.id.menu_sticker)
                .getVisibility() == View.GONE){

            findView(R.id.menu_sticker)
                    .setVisibility(View.VISIBLE);

        } else {

            findView(R.id.menu_sticker)
                    .setVisibility(View.GONE);
        }

        subtitleView.setType(
                0
        );

        stickerView.cancelSelect();
    }

    /**
     * Called both from the subtitle view's add request and from outside; the text menu opens only
     * when the subtitle view is in type 2.
     */
    public void refreshSubtitleMode(){

        refreshTextdraw();

        findView(R.id.menu_doodle)
                .setVisibility(View.GONE);

        findView(R.id.menu_sticker)
                .setVisibility(View.GONE);

        stickerView.cancelSelect();
    }

    /**
     * Asks before throwing work away; only the confirm button clears and hides both views, resets
     * editing and reports onDiscard, while the cancel button does nothing.
     */
    public void confirmDiscard(){

        DialogToastUtils.createAlertDialog(
                context,
                context.getString(
                        R.string.dialog_tips
                ),
                context.getString(
                        R.string.cancel_all_changed
                ),
                context.getString(
                        R.string.cancel
                ),
                R.color.sub_menu_bgcolor,
                (dialog, which) -> {

                },
                context.getString(
                        R.string.sure
                ),
                R.color.sub_menu_bgcolor,
                (dialog, which) -> {

                    findView(
                            R.id.menu_doodle
                    ).setVisibility(
                            View.GONE
                    );

                    findView(
                            R.id.menu_text
                    ).setVisibility(
                            View.GONE
                    );

                    subtitleView.setVisibility(
                            View.GONE
                    );

                    // The model is not written here, so the content it held before editing stays
                    // as it was.
                    subtitleView.clear();

                    stickerView.setVisibility(
                            View.GONE
                    );

                    stickerView.recycle();

                    resetEditState();

                    if(callback != null){

                        callback.onDiscard();
                    }

                    dialog.dismiss();
                },
                false,
                null
        ).show();
    }

    /**
     * Fills the text menu from the selected subtitle; without a selected subtitle or with a
     * negative index it does nothing.
     */
    private void editSubtitle(){

        if(selectSubInfo == null || editStatus < 0){

            return;
        }

        findView(R.id.titlebar_layout)
                .setVisibility(View.INVISIBLE);

        findView(R.id.menu_doodle)
                .setVisibility(View.GONE);

        findView(R.id.menu_text)
                .setVisibility(View.VISIBLE);

        findView(R.id.menu_sticker)
                .setVisibility(View.GONE);

        tvSubtitle.setText(
                selectSubInfo.getText()
        );

        tvSubtitle.setTextColor(
                selectSubInfo.getTextColor()
        );

        Typeface font = null;

        // Rebuilds the preview typeface from the stored flags so the bold and italic toggles start
        // from the subtitle's own style.
        if(selectSubInfo.isBold() &&
                selectSubInfo.isItalic()){

            font = Typeface.create(
                    Typeface.DEFAULT,
                    Typeface.BOLD_ITALIC
            );

        } else if(selectSubInfo.isBold()){

            font = Typeface.create(
                    Typeface.DEFAULT,
                    Typeface.BOLD
            );

        } else if(selectSubInfo.isItalic()){

            font = Typeface.create(
                    Typeface.DEFAULT,
                    Typeface.ITALIC
            );

        } else {

            font = Typeface.create(
                    Typeface.DEFAULT,
                    Typeface.NORMAL
            );
        }

        tvSubtitle.setTypeface(font);

        etSubtitle.setText(
                selectSubInfo.getText()
        );

        // Puts the cursor after the last character so typing appends to the existing text.
        etSubtitle.setSelection(
                selectSubInfo.getText().length()
        );

        showEditFrame();

        InputUtls.showInput(
                etSubtitle
        );
    }

    /**
     * Re-arms keyboard tracking: marks the keyboard as closed and replaces any earlier listener
     * with a fresh one on the content view.
     */
    private void showEditFrame() {

        // The selected subtitle and its index stay set while the keyboard listener is re-attached.
        subtitleView.setEditing(false);

        isOpen = true;

        detachLayoutListener();

        if (contentView == null ||
                llEditFrame == null) {

            return;
        }

        onGlobalLayoutListener =
                this::onKeyboardLayout;

        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        onGlobalLayoutListener
                );
    }

    /**
     * Safe to call repeatedly; after the first removal the listener field is null and later calls
     * do nothing.
     */
    private void detachLayoutListener() {

        if (contentView != null &&
                onGlobalLayoutListener != null) {

            contentView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(
                            onGlobalLayoutListener
                    );

            onGlobalLayoutListener = null;
        }
    }

    /**
     * Treats a gap of more than 200 px between the root view and the visible frame as an open
     * keyboard, moves the edit frame above it once, and commits the text when the keyboard closes.
     */
    private void onKeyboardLayout() {

        Rect r = new Rect();

        contentView.getWindowVisibleDisplayFrame(r);

        int usableH = r.height();

        final int heightDiff =
                contentView.getRootView().getHeight()
                        - usableH;

        // With root height 2400 and visible height 1500, heightDiff is 900; with rect.bottom 2400
        // and 100 dp equal to 300 px, the frame moves to y 1200.
        if (heightDiff > 200) {

            // The isOpen flag makes the frame move only on the first layout pass after the
            // keyboard appears, not on every pass while it stays open.
            if (isOpen) {

                isOpen = false;

                contentView.getGlobalVisibleRect(rect);

                final int keyboardH =
                        rect.bottom
                                - heightDiff
                                - CoreUtils.dip2px(context, 100);

                llEditFrame.setY(keyboardH);
            }

        } else if (!isOpen) {

            // A keyboard that closes while the field is being edited saves the text the same way
            // the confirm button does.
            isOpen = true;

            commitEditingText();
        }

        contentView.requestLayout();
    }

    /**
     * Saves the typed text like the confirm button, closes the text menu and resets the edit
     * state, which also detaches the listener that called this.
     */
    private void commitEditingText() {

        findView(R.id.menu_text)
                .setVisibility(View.GONE);

        findView(R.id.titlebar_layout)
                .setVisibility(View.VISIBLE);

        String sub =
                etSubtitle.getText()
                        .toString()
                        .trim();

        if (!TextUtils.isEmpty(sub)) {

            if (editStatus == -1) {

                SubtitleInfo info =
                        new SubtitleInfo(sub);

                info.setTextColor(
                        tvSubtitle.getCurrentTextColor()
                );

                Typeface typeface =
                        tvSubtitle.getTypeface();

                if (typeface != null) {

                    info.setBold(
                            typeface.isBold()
                    );

                    info.setItalic(
                            typeface.isItalic()
                    );
                }

                RectF rectF =
                        model.getShowRect();

                info.setPositionX(rectF.centerX());
                info.setPositionY(rectF.centerY());

                subtitleView.addSubtitle(info);

            } else {

                selectSubInfo.setText(sub);

                selectSubInfo.setTextColor(
                        tvSubtitle.getCurrentTextColor()
                );

                Typeface typeface =
                        tvSubtitle.getTypeface();

                if (typeface != null) {

                    selectSubInfo.setBold(
                            typeface.isBold()
                    );

                    selectSubInfo.setItalic(
                            typeface.isItalic()
                    );
                }

                subtitleView.setSubInfos(
                        selectSubInfo,
                        editStatus
                );
            }
        }

        resetEditState();

        InputUtls.hideKeyboard(etSubtitle);
    }

    /**
     * true saves into the model and closes; false closes directly when nothing changed, or asks
     * through confirmDiscard when the subtitle or sticker view reports changes.
     */
    public void finishEditing(boolean confirm) {

        if (confirm) {

            findView(R.id.menu_doodle)
                    .setVisibility(View.GONE);

            findView(R.id.menu_text)
                    .setVisibility(View.GONE);

            // The model is updated before clear and recycle, because those empty the views the
            // lists are read from.
            model.setSubtitleInfos(subtitleView.getSubtitleInfos());

            model.setDoodleInfos(subtitleView.getDoodleInfos());

            model.setStickers(stickerView.getStickerList());

            subtitleView.setVisibility(View.GONE);

            subtitleView.clear();

            stickerView.setVisibility(View.GONE);

            stickerView.recycle();

            resetEditState();

            if (callback != null) {
                callback.onConfirm();
            }

        } else if (subtitleView.hasChanged() || stickerView.isModified()) {

            confirmDiscard();

        } else {

            findView(R.id.menu_doodle)
                    .setVisibility(View.GONE);

            findView(R.id.menu_text)
                    .setVisibility(View.GONE);

            subtitleView.setVisibility(View.GONE);

            subtitleView.clear();

            stickerView.setVisibility(View.GONE);

            stickerView.recycle();

            resetEditState();

            if (callback != null) {
                callback.onDiscard();
            }
        }
    }

    /**
     * Implemented by the host to learn whether the overlay's edits were kept or thrown away.
     */
    public interface EditCallback {

        void onConfirm();

        void onDiscard();
    }
}
