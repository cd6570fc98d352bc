/*
 * Runs a single-picture editor that loads a size-bounded preview of the path passed in the intent
 * and lets the user crop, flip, rotate, constrain the aspect, pick a background color, adjust
 * color, apply a lookup filter and add doodles, subtitles and stickers, then exports the composed
 * image to the gallery. Each edit lives in one PictureEditState; the crop view and the two editor
 * controllers are handed that same object, and the color picker and menu callbacks write to it
 * directly. renderPreview rebuilds the image from that state in a fixed order: geometric
 * transform, color adjustments, overlay layers, then a cut to the state's bounds. Intermediate
 * bitmaps are cached in fields and recycled whenever an action makes them stale, so the next
 * render recomputes them. Every sub-menu ends through resetEditState, and export re-renders from a
 * fresh decode on a one-thread executor.
 */
package com.dalrivio.lite.demo.editpicture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alvaza.base.gallery.PhotoProcessing;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.pelvovik.model.doodle.DoodleInfo;
import com.dalrivio.lite.demo.editpicture.model.StickerInfo2;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.lite.demo.editpicture.overlay.AdjustController;
import com.dalrivio.lite.demo.editpicture.overlay.OverlayEditor;
import com.dalrivio.lite.demo.editpicture.photoview.OnViewTapListener;
import com.dalrivio.lite.demo.editpicture.photoview.PhotoView;
import com.dalrivio.lite.demo.editpicture.view.CropView;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.dalrivio.publik.fragment.FilterFragmentLookupBase;
import com.dalrivio.publik.fragment.caption.LookupChangeListener;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.publik.ui.ColorPicker;
import com.pelvovik.utils.BitmapUtils2;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.MediaSourceUtils;
import com.dalrivio.publik.utils.PathManager;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 编辑图片
 */
@Deprecated
public class EditPictureActivity extends BaseActivity implements EditMenuFragment.MenuListener, LookupChangeListener {
    /**
     * Path of the picture to edit, read from the "picture_path" extra; the export path decodes
     * this file again.
     */
    private String picturePath;
    /**
     * The one edit model shared by this activity, the crop view and both editor controllers; every
     * render reads geometry, colors, filter and overlays from it.
     */
    private PictureEditState editState;
    private CropView cropView;
    private LinearLayout rootLayout;
    private ExtButton leftButton;
    private ExtButton rightButton;
    private TextView titleView;
    /**
     * Cache of sourceBitmap after applyTransform; renderPreview rebuilds it only when it is null
     * or recycled, so anything that changes geometry must recycle or null it first.
     */
    private Bitmap transformedBitmap;
    /**
     * Cache of transformedBitmap after applyAdjustments; outside the adjust menu it is drawn as is
     * while both caches are live, and inside the adjust menu it is rebuilt on every render.
     */
    private Bitmap adjustedBitmap;
    private PhotoView photoView;
    private Bitmap sourceBitmap;
    private OverlayEditor doodleController;
    private AdjustController adjustController;
    private EditMenuFragment menuFragment;
    /**
     * Holds the layer built by drawTextLayer (doodle paths plus subtitles), or null when there are
     * none.
     */
    private Bitmap doodleLayer;
    /**
     * Holds the layer built by drawDoodleLayer (stickers), or null when there are none.
     */
    private Bitmap textLayer;
    private FilterFragmentLookupBase filterFragment;

    /**
     * Upper bounds passed to BitmapUtils2.loadBitmap, so on-screen editing works on a reduced copy
     * while export decodes the file again.
     */
    private static int previewMaxWidth = 540;
    private static int previewMaxHeight = 960;

    private ThreadPoolExecutor executor;

    /**
     * The context is cast to Activity to call startActivityForResult, so passing any other Context
     * throws ClassCastException.
     */
    public static void start(Context context, String picturePath, int requestCode) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("picture_path", picturePath);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the soft keyboard pans the window rather than resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.veliteuisdk_activity_edit_picture);
        picturePath = getIntent().getStringExtra("picture_path");
        // A missing or empty path closes the screen at once; returning skips initViews and
        // initEditor, which is why onDestroy checks its fields for null.
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }
        initViews();
        initEditor();
    }

    private void initViews() {
        rootLayout = $(R.id.root);
        titleView = $(R.id.tvTitle);
        leftButton = $(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left toolbar button goes through onBackPressed, which routes to cancel(), so
                // it backs out of the current sub-menu rather than always closing.
                onBackPressed();

            }
        });
        leftButton.setPadding(25, 0, 0, 0);
        rightButton = $(R.id.btnRight);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExportClick();
            }
        });
        photoView = $(R.id.show_image);
        // Allows zooming out to half size in the preview.
        photoView.setMinimumScale(0.5f);
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Taps only matter while the adjust menu is selected, where they show or hide the
                // adjust controls.
                if (menuFragment.getSelectedId() == R.id.rb_menu_adjust) {
                    adjustController.toggleControls();
                }
            }
        });
        cropView = $(R.id.cv_crop);
        ColorDragView colorDragView = $(R.id.color_bg);
        colorDragView.setColorChangedListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int color, int position) {
                // The chosen color becomes the fill that renderPreview paints behind the
                // transformed image, visible wherever rotation, zoom or panning leaves the canvas
                // uncovered.
                editState.setShadowColor(color);
                // Each crop action passes its own code to resetState: 0 from reset, 1 from both
                // mirrors, 2 from rotate, 3 from the aspect dialog and 4 from this color change.
                cropView.resetState(4);
            }
        });
    }

    private void initEditor() {
        editState = new PictureEditState();
        // The preview is decoded no larger than previewMaxWidth by previewMaxHeight, and its width
        // and height are then stored with setTimeRange; scale(), drawTextLayer and drawDoodleLayer
        // read those two numbers back through getStartTime and getEndTime.
        sourceBitmap = BitmapUtils2.loadBitmap(this, picturePath, previewMaxWidth, previewMaxHeight);
        editState.setTimeRange(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The menu fragment must exist before refreshPreview because renderPreview reads
        // menuFragment.getSelectedId on every pass.
        initMenu();
        refreshPreview();
        resetToolbar();
        cropView.setDataModel(editState);
        doodleController = new OverlayEditor(this, rootLayout, editState);
        // Saving or leaving the overlay editor both return to the main toolbar and refresh, which
        // redraws the overlay layers.
        doodleController.setEditorListener(new OverlayEditor.EditorListener() {
            @Override
            public void onExit() {
                resetEditState();
            }

            @Override
            public void onSave() {
                resetEditState();
            }
        });
        adjustController = new AdjustController(this, rootLayout, editState);
        // Every adjust change re-renders at once; in the adjust menu renderPreview reapplies the
        // color matrices to the cached transformed bitmap each time.
        adjustController.setAdjustListener(new AdjustController.AdjustListener() {
            @Override
            public void onChanged() {
                refreshPreview();
            }

            @Override
            public void onCancel() {
                resetEditState();
            }
        });
    }

    private void initMenu() {
        // The fragment is created only once, but the listener is set and the fragment re-attached
        // on each call.
        if (menuFragment == null) {
            menuFragment = EditMenuFragment.newInstance();
        }
        menuFragment.setMenuListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_fragment, menuFragment);
        transaction.commit();
    }

    /**
     * Shows a loading dialog, renders on the calling thread and dismisses the dialog; the preview
     * is shown as a side effect of renderPreview(true).
     */
    private void refreshPreview() {
        DialogToastHelper.showLoadingDialog(this, getString(R.string.veliteuisdk_loading));
        renderPreview(true);
        DialogToastHelper.dismissDialog();
    }

    /**
     * Builds the composed image: the background color fill, then the transformed and
     * color-adjusted picture, then the overlay layers, then a cut to the state's bounds; with
     * isPreview set it also shows the result in photoView.
     */
    private Bitmap renderPreview(boolean isPreview) {
        if (sourceBitmap == null) {
            sourceBitmap = BitmapUtils2.loadBitmap(this, picturePath, previewMaxWidth, previewMaxHeight);
        }
        // A fresh ARGB_8888 canvas the size of sourceBitmap, filled with the background color so
        // transparent areas left by applyTransform show that color.
        Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        targetBitmap.eraseColor(editState.getShadowColor());
        Canvas canvas = new Canvas(targetBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The cached adjusted bitmap is reused only outside the adjust menu and only while both
        // caches are live; nulling transformedBitmap therefore forces the rebuild branch even when
        // adjustedBitmap survives.
        if (menuFragment.getSelectedId() != R.id.rb_menu_adjust && adjustedBitmap != null && !adjustedBitmap.isRecycled() && transformedBitmap != null && !transformedBitmap.isRecycled()) {
            canvas.drawBitmap(adjustedBitmap, 0, 0, null);
        } else {
            if (transformedBitmap == null || transformedBitmap.isRecycled()) {
                transformedBitmap = applyTransform(sourceBitmap);
            }
            // The previous adjusted bitmap is recycled before it is replaced, so each render holds
            // only one.
            if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                adjustedBitmap.recycle();
                adjustedBitmap = null;
            }
            adjustedBitmap = applyAdjustments(transformedBitmap);
            canvas.drawBitmap(adjustedBitmap, 0, 0, null);
        }
        // Overlay layers are left out while the crop or doodle menu is selected, so those editors
        // work on the bare picture.
        if (menuFragment.getSelectedId() != R.id.rb_menu_crop && menuFragment.getSelectedId() != R.id.rb_menu_doodle) {
            // Layers are built lazily and cached; when there is nothing to draw the builders
            // return null, so the build is tried again on the next render.
            if (null == doodleLayer || doodleLayer.isRecycled()) {
                doodleLayer = drawTextLayer(targetBitmap.getWidth(), targetBitmap.getHeight());
            }
            if (null == textLayer || textLayer.isRecycled()) {
                textLayer = drawDoodleLayer(targetBitmap.getWidth(), targetBitmap.getHeight());
            }
            if (null != doodleLayer) {
                canvas.drawBitmap(doodleLayer, 0, 0, null);
            }
            if (null != textLayer) {
                canvas.drawBitmap(textLayer, 0, 0, null);
            }
        }
        RectF currentRectF = editState.getBounds();
        // Bounds are fractions of the full image taken from the top-left corner; a 540x960 canvas
        // with bounds 1 wide and 0.5625 high yields a 540x540 result.
        Bitmap resultBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, (int) (targetBitmap.getWidth() * currentRectF.width()), (int) (targetBitmap.getHeight() * currentRectF.height()));
        if (isPreview) {
            photoView.setImageDrawable(new BitmapDrawable(getResources(), resultBitmap));
        }
        return resultBitmap;
    }

    /**
     * Restores the main toolbar (title, cancel icon, export text) and hides the crop view and
     * every sub-menu panel.
     */
    private void resetToolbar() {
        titleView.setText(R.string.veliteuisdk_edit_picture);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veliteuisdk_public_menu_cancel, 0, 0, 0);
        rightButton.setText(R.string.veliteuisdk_export);
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.veliteuisdk_main_orange));
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        photoView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        setViewVisibility(R.id.rl_menu_crop, false);
        setViewVisibility(R.id.rl_menu_doodle, false);
        setViewVisibility(R.id.rl_menu_adjust, false);
    }

    @Override
    public void cancel() {
        // A selected id of -1 means no sub-menu is open, so cancelling asks whether to leave the
        // whole screen.
        int menuId = menuFragment.getSelectedId();
        if (menuId == -1) {
            confirmExit();
        } else if (menuId == R.id.rb_menu_doodle) {
            doodleController.exitEditor(false);
        } else if (menuId == R.id.rb_menu_adjust) {
            adjustController.exitEditor(false);
        } else if (menuId == R.id.rb_menu_crop) {
            // Crop asks for confirmation only when the crop view reports a change; otherwise it
            // returns straight to the main toolbar.
            if (cropView.hasChanged()) {
                confirmCancelEdit();
            } else {
                resetEditState();
            }
        } else {
            confirmCancelEdit();
        }
    }

    @Override
    public void showCropMenu() {
        titleView.setText(getString(R.string.veliteuisdk_picture_crop));
        rightButton.setText(null);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veliteuisdk_public_menu_sure, 0, 0, 0);
        setViewVisibility(R.id.rl_menu_crop, true);
        photoView.setVisibility(View.GONE);
        // The photo view is hidden and crop() swaps in the crop view with a color-adjusted copy of
        // the source.
        crop();
    }

    @Override
    public void showDoodleMenu() {
        // The preview is refreshed and reset to scale 1 before photoView.getDisplayRect is handed
        // to the overlay editor, so overlay positions map onto the unzoomed image.
        refreshPreview();
        photoView.setScale(1f, true);
        titleView.setText(getString(R.string.veliteuisdk_picture_doodle));
        rightButton.setText(null);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veliteuisdk_public_menu_sure, 0, 0, 0);
        setViewVisibility(R.id.rl_menu_doodle, true);
        // Both cached overlay layers are recycled so the next render after editing rebuilds them
        // from the updated state.
        if (doodleLayer != null && !doodleLayer.isRecycled()) {
            doodleLayer.recycle();
            doodleLayer = null;
        }
        if (textLayer != null && !textLayer.isRecycled()) {
            textLayer.recycle();
            textLayer = null;
        }
        doodleController.setDisplayRect(photoView.getDisplayRect());
        doodle();
    }

    @Override
    public void showAdjustMenu() {
        photoView.setScale(1f, true);
        // Zoom is turned off while adjusting; resetEditState turns it back on.
        photoView.setZoomable(false);
        titleView.setText(getString(R.string.veliteuisdk_picture_adjust));
        rightButton.setText(null);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veliteuisdk_public_menu_sure, 0, 0, 0);
        setViewVisibility(R.id.rl_menu_adjust, true);
        adjustController.attach(editState);
        toning();
    }

    @Override
    public void crop() {
        setViewVisibility(R.id.menu_background, false);
        // Only the first call after the crop view was hidden renders and sets its bitmap; repeated
        // calls leave the crop view as it is.
        if (cropView.getVisibility() == View.GONE) {
            cropView.setVisibility(View.VISIBLE);
            Bitmap b = renderAdjustedBitmap();
            cropView.setBitmap(b);
        }
    }

    @Override
    public void reset() {
        // Returns every geometric setting to neutral: black background, no rotation, zoom 1,
        // centred pivot, no flips and no bounds.
        editState.setShadowColor(Color.BLACK);
        editState.setRotation(0);
        editState.setZoom(1f);
        editState.setPivotX(0.5f);
        editState.setPivotY(0.5f);
        editState.setFlipHorizontal(false);
        editState.setFlipVertical(false);
        editState.setBounds((RectF) null);
        cropView.resetState(0);
    }

    @Override
    public void mirrorHorizontal() {
        setViewVisibility(R.id.menu_background, false);
        editState.setFlipHorizontal(!editState.isFlipHorizontal());
        cropView.resetState(1);
    }

    @Override
    public void mirrorVertical() {
        setViewVisibility(R.id.menu_background, false);
        editState.setFlipVertical(!editState.isFlipVertical());
        cropView.resetState(1);
    }

    @Override
    public void rotate() {
        setViewVisibility(R.id.menu_background, false);
        // Each tap subtracts 90 degrees with no wrap-around, so four taps give -360, the same
        // orientation as 0; negative angles in Matrix.postRotate turn the image counterclockwise.
        editState.setRotation(editState.getRotation() - 90);
        cropView.resetState(2);
    }

    @Override
    public void scale() {
        setViewVisibility(R.id.menu_background, false);
        // The dialog lists the entries of R.array.vepub_crop_scale, and the branches below map
        // choice indexes 0 to 5 to bounds.
        String[] scales = getResources().getStringArray(R.array.vepub_crop_scale);
        DialogToastHelper.showListDialog(this, getString(R.string.veliteuisdk_compress_size_constrain), scales, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getStartTime and getEndTime hold the values stored by setTimeRange in
                // initEditor; the branch sets whichever side must shrink to fit the ratio while
                // the other stays at 1.
                boolean isHorizontalWidth = editState.getStartTime() > editState.getEndTime();
                RectF rect = null;
                if (which == 0) {
                    if (isHorizontalWidth) {
                        // Index 0: the kept side is the ratio of the two stored values, so with
                        // 960 and 540 the width fraction is 540 / 960 = 0.5625.
                        rect = new RectF(0, 0, (1.0f * editState.getEndTime()) / editState.getStartTime(), 1);
                    } else {
                        rect = new RectF(0, 0, 1f, (1.0f * editState.getStartTime()) / editState.getEndTime());
                    }
                } else if (which == 1) {
                    if (isHorizontalWidth) {
                        // Index 1: with start 960 and end 540 the width fraction is 16*540 /
                        // (9*960) = 1.0; with start 540 and end 960 the else branch gives a height
                        // fraction of 9*540 / (16*960) ≈ 0.316.
                        rect = new RectF(0, 0, (16.f * editState.getEndTime()) / (9 * editState.getStartTime()), 1);
                    } else {
                        rect = new RectF(0, 0, 1f, (9.f * editState.getStartTime()) / (16 * editState.getEndTime()));
                    }
                } else if (which == 2) {
                    if (isHorizontalWidth) {
                        rect = new RectF(0, 0, (9.f * editState.getEndTime()) / (16 * editState.getStartTime()), 1);
                    } else {
                        rect = new RectF(0, 0, 1f, (16.f * editState.getStartTime()) / (9 * editState.getEndTime()));
                    }
                } else if (which == 3) {
                    if (isHorizontalWidth) {
                        rect = new RectF(0, 0, (4.f * editState.getEndTime()) / (3 * editState.getStartTime()), 1);
                    } else {
                        rect = new RectF(0, 0, 1f, (3.f * editState.getStartTime()) / (4 * editState.getEndTime()));
                    }
                } else if (which == 4) {
                    if (isHorizontalWidth) {
                        rect = new RectF(0, 0, (3.f * editState.getEndTime()) / (4 * editState.getStartTime()), 1);
                    } else {
                        rect = new RectF(0, 0, 1f, (4.f * editState.getStartTime()) / (3 * editState.getEndTime()));
                    }
                } else if (which == 5) {
                    // Index 5 keeps the full image; any other index leaves rect null.
                    rect = new RectF(0, 0, 1f, 1f);
                }
                editState.setBounds(rect);
                cropView.resetState(3);
            }
        });
    }

    @Override
    public void background() {
        // Toggles the background color panel; the other crop actions always close it.
        if ($(R.id.menu_background).getVisibility() == View.GONE) {
            setViewVisibility(R.id.menu_background, true);
        } else {
            setViewVisibility(R.id.menu_background, false);
        }
    }

    @Override
    public void doodle() {
        titleView.setText(getString(R.string.veliteuisdk_picture_doodle));
        doodleController.toggleDoodle();
    }

    @Override
    public void text() {
        titleView.setText(getString(R.string.veliteuisdk_picture_text));
        doodleController.toggleSubtitle();
    }

    @Override
    public void sticker() {
        titleView.setText(getString(R.string.veliteuisdk_sticker));
        doodleController.toggleSticker();
    }

    @Override
    public void toning() {
        titleView.setText(getString(R.string.veliteuisdk_toning));
        adjustController.showToningPanel();
    }

    @Override
    public void shadow() {
        titleView.setText(getString(R.string.veliteuisdk_picture_shadow));
        adjustController.showShadowPanel();
    }

    @Override
    public void tilt() {
        titleView.setText(getString(R.string.veliteuisdk_picture_tilt));
        adjustController.showTiltPanel();
    }

    /**
     * Besides the filter panel, the lookup list fragment is attached so picking an entry reaches
     * changeFilterLookup.
     */
    @Override
    public void filter() {
        titleView.setText(getString(R.string.veliteuisdk_picture_filter));
        adjustController.showFilterPanel();
        showFilterFragment();
    }

    @Override
    public void colorGamut() {
        titleView.setText(getString(R.string.veliteuisdk_picture_color_gamut));
        adjustController.showColorGamutPanel();
    }

    /**
     * The right button confirms the current sub-menu, or exports when none is open.
     */
    private void onExportClick() {
        int menuId = menuFragment.getSelectedId();
        if (menuId == R.id.rb_menu_crop) {
            // Recycling the transformed cache makes the next render reapply the crop changes to
            // the geometry.
            if (null != transformedBitmap && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }
            resetEditState();
        } else if (menuId == R.id.rb_menu_doodle) {
            doodleController.exitEditor(true);
        } else if (menuId == R.id.rb_menu_adjust) {
            adjustController.exitEditor(true);
        } else if (menuId == -1) {
            DialogToastHelper.showLoadingDialog(this, getString(R.string.veliteuisdk_loading));
            // The file is decoded again through MediaSourceUtils instead of the size-bounded
            // loadBitmap, and every cache is dropped so renderPreview(false) rebuilds each layer
            // at the new size.
            sourceBitmap = MediaSourceUtils.decodeBitmap(this, picturePath, null);
            if (null != doodleLayer && !doodleLayer.isRecycled()) {
                doodleLayer.recycle();
                doodleLayer = null;
            }
            if (null != textLayer && !textLayer.isRecycled()) {
                textLayer.recycle();
                textLayer = null;
            }
            if (null != transformedBitmap && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }
            // Rendering and saving run off the UI thread; the loading dialog stays up until the
            // result is posted back with runOnUiThread.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String photoPath = PathManager.newImagePath();
                    final boolean saveSuccess = BitmapUtils2.saveBitmap(renderPreview(false), photoPath);
                    if (saveSuccess) {
                        ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();
                        // The saved file is copied into the gallery under the export
                        // configuration's relative path, and the returned gallery path is shown as
                        // a toast before the screen closes.
                        final String galleryPath = InsertToGalleryUtils.insertImage2Gallery(EditPictureActivity.this, photoPath, getString(R.string.app_name), config.getRelative_path());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogToastHelper.dismissDialog();
                                onToast(galleryPath);
                                finish();
                            }
                        });
                    } else {
                        // On a failed save the dialog closes and the screen stays open.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogToastHelper.dismissDialog();
                                onToast(getString(R.string.photo_save_fail));
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Created lazily: one worker, a queue of one, and DiscardOldestPolicy, so a third submission
     * while one task runs and one waits drops the waiting task.
     */
    private ThreadPoolExecutor getExecutor() {
        if (null == executor) {
            executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }

    /**
     * The menu is reset before refreshing so the render sees the main menu, which lets overlay
     * layers be drawn again.
     */
    private void resetEditState() {
        resetToolbar();
        menuFragment.resetMenu();
        refreshPreview();
        photoView.setZoomable(true);
    }

    /**
     * Renders the color adjustments onto a copy of the untransformed source for the crop view,
     * mirroring applyAdjustments without the geometric transform or the draw filter.
     */
    private Bitmap renderAdjustedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap);
        Bitmap retBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(retBitmap);
        ColorMatrix hueMatrix = new ColorMatrix();
        // 色调
        hueMatrix.setRotate(0, 360f * editState.getScaleY());
        hueMatrix.setRotate(1, 360f * editState.getScaleY());
        hueMatrix.setRotate(2, 360f * editState.getScaleY());
        ColorMatrix brightnessMatrix = new ColorMatrix();
        // 亮度
        brightnessMatrix.setScale(editState.getScaleX(), editState.getScaleX(), editState.getScaleX(), 1);
        // 饱和度
        ColorMatrix saturationMatrix = new ColorMatrix();
        // The state's alpha is used as the saturation factor, where 1 keeps colors and 0 gives
        // grayscale.
        float saturation = editState.getAlpha();
        saturationMatrix.setSaturation(saturation);
        ColorMatrix imageMatrix = new ColorMatrix();
        // Saturation is applied first and brightness second.
        imageMatrix.postConcat(saturationMatrix);
        imageMatrix.postConcat(brightnessMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        // A non-empty text value in the state is the lookup image path, and getScale is the filter
        // strength passed to PhotoProcessing.
        if (!TextUtils.isEmpty(editState.getText())) {
            String lookupPath = editState.getText();
            Bitmap lookupBitmap = MediaSourceUtils.decodeBitmap(this, lookupPath, null);
            Bitmap bitmap1 = PhotoProcessing.filterPhotoLookup(retBitmap, lookupBitmap, editState.getScale());
            if (null != bitmap1) {
                retBitmap = Bitmap.createBitmap(bitmap1);
            }
        }
        return retBitmap;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; leaving happens only through confirmExit's
        // positive button.
        cancel();
    }

    /**
     * The negative button does nothing; the positive button reverts the current sub-menu and
     * returns to the main toolbar.
     */
    public void confirmCancelEdit() {
        DialogToastHelper.buildTwoButtonDialog(this, getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.veliteuisdk_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (menuFragment.getSelectedId() == R.id.rb_menu_crop) {
                            // In crop the crop view restores the model it changed.
                            cropView.revertModel();
                        } else if (menuFragment.getSelectedId() == R.id.rb_menu_adjust) {
                            // In adjust the cached adjusted bitmap is dropped so the next render
                            // rebuilds it from the transformed image.
                            if (adjustedBitmap != null && !adjustedBitmap.isRecycled()) {
                                adjustedBitmap.recycle();
                                adjustedBitmap = null;
                            }
                        }
                        resetEditState();
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    /**
     * Asks before closing the editor; only the positive button finishes the activity.
     */
    public void confirmExit() {
        DialogToastHelper.buildTwoButtonDialog(this, getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.veliteuisdk_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the activity may finish in onCreate before the editor is set up
        if (doodleController != null) {
            doodleController.resetOverlays();
        }
        if (editState != null) {
            editState.release();
        }
        if (cropView != null) {
            cropView.release();
        }
    }

    private void showFilterFragment() {
        UIConfiguration uiConfiguration = BaseSdkEntry.getSdkService().getUIConfig();
        // With no filter URL configured, no fragment is shown.
        if (!TextUtils.isEmpty(uiConfiguration.filterUrl)) {
            // The fragment is built and given its URLs once, then refreshed and re-attached on
            // every call.
            if (filterFragment == null) {
                filterFragment = FilterFragmentLookup.newInstance(uiConfiguration.filterUrl, false);
                filterFragment.setUrls(uiConfiguration.mResTypeUrl, uiConfiguration.filterUrl);
            }
            filterFragment.refresh();
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.fragment_filter, filterFragment);
            transaction.commit();
        }
    }

    @Override
    public void changeFilterLookup(VisualFilterConfig info, int pos, String title) {
        String lookupPath = info.getFilterFilePath();
        // Position 0 clears the lookup path so applyAdjustments skips the lookup; any other
        // position stores the file path and the filter's default strength.
        if (pos == 0) {
            editState.setText((String) null);
        } else {
            editState.setText(lookupPath);
            editState.setScale(info.getDefaultValue());
        }
        refreshPreview();
    }

    /**
     * Draws the bitmap onto a same-size transparent canvas, flipping about the center, then
     * rotating and zooming about the center, then shifting by the pivot offset; corners that leave
     * the canvas are cut and uncovered areas stay transparent.
     */
    private Bitmap applyTransform(Bitmap bitmap) {
        Bitmap retBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        boolean flipHorizontal = editState.isFlipHorizontal();
        boolean flipVertical = editState.isFlipVertical();
        if (flipVertical) {
            // Flips scale by -1 about the center of sourceBitmap, which is the bitmap passed in
            // both calls.
            matrix.postScale(1, -1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        if (flipHorizontal) {
            matrix.postScale(-1, 1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        matrix.postRotate(editState.getRotation(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postScale(editState.getZoom(), editState.getZoom(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        // The pivot is an offset from 0.5 in image fractions: pivotX 0.6 on a 540-pixel width
        // shifts the image 0.1 * 540 = 54 pixels to the right.
        matrix.postTranslate((editState.getPivotX() - 0.5f) * bitmap.getWidth(), (editState.getPivotY() - 0.5f) * bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, null);
        return retBitmap;
    }

    /**
     * Produces a same-size copy with saturation and brightness applied through one color filter,
     * then optionally runs the lookup filter on the result.
     */
    private Bitmap applyAdjustments(Bitmap bitmap) {

        Bitmap retBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(retBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        ColorMatrix hueMatrix = new ColorMatrix();
        // 色调
        hueMatrix.setRotate(0, 360f * editState.getScaleY());
        hueMatrix.setRotate(1, 360f * editState.getScaleY());
        hueMatrix.setRotate(2, 360f * editState.getScaleY());
        ColorMatrix brightnessMatrix = new ColorMatrix();
        // 亮度
        brightnessMatrix.setScale(editState.getScaleX(), editState.getScaleX(), editState.getScaleX(), 1);
        // 饱和度
        ColorMatrix saturationMatrix = new ColorMatrix();
        float saturation = editState.getAlpha();
        saturationMatrix.setSaturation(saturation);
        ColorMatrix imageMatrix = new ColorMatrix();
        imageMatrix.postConcat(saturationMatrix);
        imageMatrix.postConcat(brightnessMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        if (!TextUtils.isEmpty(editState.getText())) {
            String lookupPath = editState.getText();
            Bitmap lookupBitmap = MediaSourceUtils.decodeBitmap(this, lookupPath, null);
            // When the lookup filter returns null, the color-matrix result is returned without the
            // lookup.
            Bitmap bitmap1 = PhotoProcessing.filterPhotoLookup(retBitmap, lookupBitmap, editState.getScale());
            if (null != bitmap1) {
                retBitmap = Bitmap.createBitmap(bitmap1);
            }
        }
        return retBitmap;
    }

    /**
     * Draws the stickers onto a transparent canvas-sized bitmap, or returns null when there are
     * none.
     */
    private Bitmap drawDoodleLayer(int canvasWidth, int canvasHeight) {
        ArrayList<StickerInfo2> models = editState.getStickers();
        if (models.size() <= 0) {
            return null;
        }
        Bitmap srcBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(srcBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        for (int i = 0; i < models.size(); i++) {
            StickerInfo2 model = models.get(i);
            // Sticker matrices are stored against the first value stored by setTimeRange; the
            // ratio of the canvas width to that value maps them onto this canvas.
            float scale = canvasWidth * 1f / editState.getStartTime();
            // The matrix from the model is copied so drawing leaves the model's own matrix
            // untouched.
            Matrix matrix = new Matrix(model.getMatrix(scale));
            canvas.drawBitmap(model.getBitmap(), matrix, paint);
        }
        return srcBitmap;
    }

    /**
     * Draws doodle paths and subtitles into one canvas-sized layer, or returns null when there are
     * neither.
     */
    private Bitmap drawTextLayer(int canvasWidth, int canvasHeight) {
        ArrayList<DoodleInfo> doodles = editState.getDoodles();
        ArrayList<SubtitleInfo> subtitles = editState.getSubtitles();
        if (doodles.size() <= 0 && subtitles.size() <= 0) {
            return null;
        }
        float scale = canvasWidth / (0.0f + editState.getStartTime());
        Bitmap resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas mainCanvas = new Canvas(resultBitmap);
        mainCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Doodle paths are first drawn at the size stored by setTimeRange, then scaled by the same
        // width ratio onto the result canvas.
        Bitmap inputBitmap = Bitmap.createBitmap(editState.getStartTime(), editState.getEndTime(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(inputBitmap);
        for (int i = 0; i < doodles.size(); i++) {
            DoodleInfo doodle = doodles.get(i);
            canvas.drawPath(doodle.getPath(), doodle.getPaint());
        }
        Matrix mMatrix = new Matrix();
        mMatrix.postScale(scale, scale);
        Bitmap outBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), mMatrix, false);
        mainCanvas.drawBitmap(outBitmap, 0, 0, null);
        // 绘制字幕
        Bitmap textLayerBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(textLayerBitmap);
        // single line words
        ArrayList<String> sourceWords = new ArrayList<>();
        for (int i = 0; i < subtitles.size(); i++) {
            String text = subtitles.get(i).getText();
            // Each newline-separated line is split into 12-character pieces and drawn as its own
            // block around the subtitle's center: a 30-character line gives pieces of 12, 12 and
            // 6, and a line of exactly 12 gives one piece.
            String[] texts = text.split("\n");
            for (int j = 0; j < texts.length; j++) {
                String temp = texts[j];
                // The list is reused for each line, so it is cleared before being filled.
                sourceWords.clear();
                if (temp.length() < 12) {
                    sourceWords.add(temp);
                } else {
                    int count = temp.length() / 12;
                    for (int k = 0; k < count; k++) {
                        sourceWords.add(temp.substring(k * 12, (k + 1) * 12));
                    }
                    if (temp.length() % 12 != 0) {
                        sourceWords.add(temp.substring(count * 12));
                    }
                }
                drawSubtitleLine(textCanvas, subtitles.get(i), sourceWords, canvasWidth, canvasHeight, scale);
            }
        }
        mainCanvas.drawBitmap(textLayerBitmap, 0, 0, null);
        return resultBitmap;
    }

    /**
     * Draws a block of lines centred at the subtitle's fractional center, rotated about the
     * block's center, each line horizontally centred and given an equal share of the block's
     * height.
     */
    private void drawSubtitleLine(Canvas canvas, SubtitleInfo info, ArrayList<String> words, int canvasWidth, int canvasHeight, float scale) {
        if (null == words || words.size() <= 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // Text size is stored in the coordinates of the first value stored by setTimeRange and
        // scaled by the same width ratio as the doodles.
        paint.setTextSize(info.getTextSize() * scale);
        paint.setColor(info.getColor());
        if (info.isBold() && info.isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        } else if (info.isBold() && !info.isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else if (!info.isBold() && info.isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }
        Rect textRect = new Rect();
        Rect totalRect = new Rect();
        totalRect.set(0, 0, 0, 0);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // One line's height from font top to bottom, used as the minimum height of every line.
        int lineDefaultHeight = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
        int count = words.size();
        for (int i = 0; i < count; i++) {
            String text = words.get(i);
            paint.getTextBounds(text, 0, text.length(), textRect);
            int height = Math.max(lineDefaultHeight, textRect.height());
            // An empty piece measures zero height, so it is given a zero-width rect of the default
            // height and still takes up a line.
            if (textRect.height() <= 0) {
                textRect.set(0, 0, 0, height);
            }
            expandRect(totalRect, textRect, 0, lineDefaultHeight);
        }
        // The center values are fractions of the canvas: centerX 0.5 on a 540-wide canvas centres
        // the block at x = 270.
        totalRect.offset((int) (info.getCenterX() * canvasWidth - totalRect.width() / 2),
                (int) (info.getCenterY() * canvasHeight - totalRect.height() / 2));

        canvas.save();
        canvas.rotate(info.getRotation(), totalRect.centerX(), totalRect.centerY());
        // Offset from a slot's middle to the baseline, so each line sits vertically centred in its
        // slot.
        float baseY = lineDefaultHeight / 2f - fontMetricsInt.bottom;
        float stepY = totalRect.height() / (count + 0F);
        // With three lines in a 120-pixel-high block, stepY is 40 and the first baseline is at top
        // + 20 + baseY.
        float startY = stepY / 2 + totalRect.top + baseY;
        for (int j = 0; j < count; j++) {
            canvas.drawText(words.get(j), totalRect.centerX(), startY, paint);
            startY += stepY;
        }
        canvas.restore();
    }

    /**
     * Grows totalRect downward by one line of at least lineMinHeight plus lineSpace and widens it
     * to the widest line so far, keeping its left and top.
     */
    private void expandRect(Rect totalRect, Rect offsetRect, int lineSpace, int lineMinHeight) {
        if (totalRect == null || offsetRect == null) {
            return;
        }
        int left = totalRect.left;
        int top = totalRect.top;
        int right = totalRect.right;
        int bottom = totalRect.bottom;
        bottom += lineSpace + Math.max(offsetRect.height(), lineMinHeight);
        // Lines of widths 100 then 60 with a minimum height of 36 give a rect 100 wide and 72
        // high.
        right = totalRect.width() <= offsetRect.width() ? left + offsetRect.width() : right;
        totalRect.set(left, top, right, bottom);
    }
}
