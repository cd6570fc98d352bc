/*
 * Runs a one-screen picture editor. It loads an image and lets the menu crop, flip, rotate and
 * recolour the background, and add doodles, subtitles and stickers; the result is written to the
 * gallery. One PictureData instance holds every setting: the crop view and the subtitle editor
 * change it, and the render methods read it. The preview and the saved file come from the same
 * render path: a colour fill, a transformed copy of the source, optional doodle/subtitle and
 * sticker layers, then a top-left crop to the model's normalized area. The menu fragment's mode
 * decides what rendering, save and back do.
 */
package com.dalrivio.pro.picture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.pro.R;
import com.dalrivio.pro.picture.gesture.CoverSubtitleEditor;
import com.dalrivio.pro.picture.model.Doodle;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.pro.picture.model.ImageElement;
import com.dalrivio.lite.demo.editpicture.photoview.PhotoView;
import com.dalrivio.pro.picture.view.CropView;
import com.dalrivio.publik.BaseActivity;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.utils.BitmapUtils2;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.MediaSourceUtils;
import com.dalrivio.publik.utils.PathManager;

import java.util.ArrayList;

/**
 * Mode 1 is handled as crop mode (save drops the transformed cache, back checks the crop view for
 * changes). Mode 2 is element mode (save and back end the subtitle editor). Mode 0 is the idle
 * state that saves to the gallery or asks to exit.
 */
public class EditPictureActivity extends BaseActivity implements EditMenuFragment.OnMenuActionListener {

    /**
     * Passed with maxHeight as the bounds for loading the preview source; the gallery save decodes
     * the picture through MediaSourceUtils instead.
     */
    private static int maxWidth = 960;

    private static int maxHeight = 960;
    /**
     * 原始图片路径
     */
    private String picturePath;

    /**
     * Target crop ratio as width over height; only values above 0 apply, and only when fromCover
     * is set.
     */
    private float aspectRatio = 0;
    /**
     * When set, a positive aspectRatio forces an initial crop area, and a successful save returns
     * the gallery URI to the caller.
     */
    private boolean fromCover = false;
    /**
     * Chooses the tool opened by delayedRunner: 1 crop, 2 subtitle text, 3 doodle plus sticker,
     * anything else none.
     */
    private int function;

    private LinearLayout rootLayout;
    private PhotoView photoView;
    private CropView cropView;
    private PictureData editModel;
    private EditMenuFragment menuFragment;
    private TextView exportButton;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * The context must be an Activity, because it is cast to start for a result; moduleCode
     * becomes the request code. The extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String imagePath, float ratioAspect, String toolbarTitle, int function, boolean fromCover, int moduleCode) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("from_cover", fromCover);
        intent.putExtra("ASP", ratioAspect);
        intent.putExtra("title", toolbarTitle);
        intent.putExtra("picture_path", imagePath);
        intent.putExtra("function", function);
        ((Activity) context).startActivityForResult(intent, moduleCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepro_activity_edit_picture);

        Intent intent = getIntent();
        picturePath = intent.getStringExtra("picture_path");
        // With no path there is nothing to edit, so the activity closes before any view or bitmap
        // is set up.
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }
        TextView titleText = $(R.id.tvTitle);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(intent.getStringExtra("title"));
        aspectRatio = intent.getFloatExtra("ASP", 0);
        fromCover = intent.getBooleanExtra("from_cover", false);
        function = intent.getIntExtra("function", 0);

        menuFragment = (EditMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menuFragment);
        initViews();
        loadEditor();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rootLayout = $(R.id.root);
        exportButton = $(R.id.btnExport);
        exportButton.setText(getString(R.string.save));
        $(R.id.btnClose).setOnClickListener(this::onCloseClick);
        exportButton.setOnClickListener(this::onExportClick);

        photoView = $(R.id.show_image);
        // Lets the preview zoom out to half size.
        photoView.setMinimumScale(0.5f);
        photoView.setOnViewTapListener((view, x, y) -> onPhotoTapped(view, x, y));

        cropView = $(R.id.cv_crop);
        // The crop view draws with a software layer rather than hardware acceleration.
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        cropView.setListener(this::onCropRatioChanged);

        ColorDragView colorDragView = $(R.id.color_bg);
        colorDragView.setColorChangedListener((color, relativePos) -> onColorChanged(color, relativePos));
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onExportClick(View view) {
        handleSaveOrBack();
    }

    /**
     * The cover ratio prompt is shown at most once from here and once from onProportion. From
     * state 0 this moves to 1; from 2 it moves to -1. Once the state is -1, nothing but loadEditor
     * changes it again.
     */
    private void onCropRatioChanged() {
        if (proportionState != -1 && proportionState != 1) {
            if (proportionState == 2) {
                proportionState = -1;
            } else {
                proportionState = 1;
            }
            onToast(getString(R.string.cover_prompt_proportion));
        }
    }

    private void onColorChanged(int color, int relativePos) {
        editModel.setColor(color);
        // Each model change tells the crop view to refresh with a code: 0 after reset, 1 after
        // flips, 2 after rotation, 3 after a new area, and 4 after a background colour change.
        cropView.resetCrop(4);
    }

    /**
     * 加载编辑器，并初始化相关参数
     */
    private void loadEditor() {
        // The model size comes from the bounded preview bitmap. Later renders at a different size
        // scale the stickers and doodles by the ratio of the render width to this width.
        editModel = new PictureData();
        sourceBitmap = BitmapUtils2.loadBitmap(this, picturePath, maxWidth, maxHeight);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            editModel.setSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        // showPreview runs before the editor is created, while the menu mode is still the
        // fragment's starting mode.
        showPreview();
        resetViews();
        cropView.setDataModel(editModel);
        // Both dismiss and save return to the idle layout and re-render, so the preview picks up
        // whatever the editor wrote into the model.
        editController = new CoverSubtitleEditor(this, rootLayout, editModel);
        editController.setListener(new CoverSubtitleEditor.EditListener() {
            @Override
            public void onDismiss() {
                restoreEditState();
            }

            @Override
            public void onSave() {
                restoreEditState();
            }
        });
        if (fromCover) {
            if (aspectRatio > 0) {
                proportionState = 0;
                menuFragment.setMode(1);
                // Fits the largest top-left rectangle of the target ratio inside the image.
                // Example: 1600x900 gives 1.778; with a ratio of 1 that is wider, so the area is
                // 0.5625 wide and 1 high. A 9:16 image with a ratio of 1 instead gets width 1 and
                // height 0.5625.
                float imageRatio = editModel.getWidth() * 1.0f / editModel.getHeight();
                RectF rect;
                if (imageRatio > aspectRatio) {
                    rect = new RectF(0, 0, aspectRatio / imageRatio, 1);
                } else {
                    rect = new RectF(0, 0, 1, imageRatio / aspectRatio);
                }
                editModel.setArea(rect);
                cropView.resetCrop(3);
            }
        }
        // Any pending run is removed before posting, so only one delayed tool launch is queued.
        handler.removeCallbacks(delayedRunner);
        handler.postDelayed(delayedRunner, 300);
    }

    /**
     * Opens the tool requested by the function extra 300 ms after loading, then syncs the menu's
     * mode display with it.
     */
    private Runnable delayedRunner = new Runnable() {
        @Override
        public void run() {
            if (function == 1) {
                onCropMenu();
                menuFragment.updateMode(1);

            } else if (function == 2) {
                enterElementMode();
                onText();
                menuFragment.updateMode(2);

            } else if (function == 3) {
                onDoodleMenu();
                onSticker();
                menuFragment.updateMode(2);
            } else {
                menuFragment.updateMode(0);
            }
        }
    };

    /**
     * 显示预览效果
     */
    private void showPreview() {
        // Rendering runs on the calling (UI) thread, so the loading dialog only spans this
        // synchronous call.
        DialogToastHelper.showLoadingDialog(this, getString(R.string.loading));
        Bitmap bitmap = renderEditedBitmap();
        if (bitmap != null) {
            photoView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
        DialogToastHelper.dismissDialog();
    }

    /**
     * Decoded picture that every render starts from: a bounded load for previews, replaced by a
     * MediaSourceUtils decode when saving.
     */
    private Bitmap sourceBitmap;
    /**
     * Cached doodle and subtitle layer. Null means it is rebuilt on the next render outside modes
     * 1 and 2.
     */
    private Bitmap overlayBitmap;
    /**
     * Cached sticker layer, invalidated the same way as overlayBitmap.
     */
    private Bitmap elementBitmap;
    /**
     * Cached copy of the source with flips, rotation, scale and pivot applied. It is dropped when
     * crop mode is saved, so new transforms only show after that.
     */
    private Bitmap filterBitmap;
    private CoverSubtitleEditor editController;

    /**
     * Builds one flattened image at the source size and crops it. Returns null, with a failure
     * toast, when there is no usable source.
     */
    private Bitmap renderEditedBitmap() {
        if (sourceBitmap == null) {
            sourceBitmap = BitmapUtils2.loadBitmap(this, picturePath, maxWidth, maxHeight);
        }
        Bitmap bitmap = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (bitmap == null) {
            onToast(getString(R.string.photo_save_fail));
            return null;
        }

        //这里需要自定义一个Bitmap,然后填充背景颜色,让图片对齐布局
        bitmap.eraseColor(editModel.getColor());
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The transformed source is reused across renders until it is recycled and nulled.
        if (filterBitmap == null || filterBitmap.isRecycled()) {
            filterBitmap = copyWithTransform(sourceBitmap);
        }
        canvas.drawBitmap(filterBitmap, 0, 0, null);
        // In modes 1 and 2 only the background and the transformed source are drawn. The crop view
        // or the live editor shows the rest there.
        if (menuFragment.getMode() != 2 && menuFragment.getMode() != 1) {
            if (overlayBitmap == null || overlayBitmap.isRecycled()) {
                overlayBitmap = renderOverlay(bitmap.getWidth(), bitmap.getHeight());
            }

            if (elementBitmap == null || elementBitmap.isRecycled()) {
                elementBitmap = renderElements(bitmap.getWidth(), bitmap.getHeight());
            }

            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, 0, 0, null);
            }
            if (elementBitmap != null) {
                canvas.drawBitmap(elementBitmap, 0, 0, null);
            }
        }
        // The area is normalized and applied from the top-left. Example: a 960x540 canvas with a
        // 0.5625 x 1 area yields a 540x540 output.
        RectF area = editModel.getArea();
        Bitmap output = Bitmap.createBitmap(bitmap,
                0, 0, (int) (bitmap.getWidth() * area.width()), (int) (bitmap.getHeight() * area.height()));
        // Bitmap.createBitmap may hand back the same object. This check keeps the returned image
        // from being recycled along with the intermediate.
        if (output != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return output;
    }

    /**
     * 重置视图
     */
    private void resetViews() {
        // Idle layout: save button and preview shown, crop view and both tool menus hidden.
        exportButton.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        setViewVisibility(R.id.rl_menu_crop, false);
        setViewVisibility(R.id.rl_menu_element, false);
    }

    @Override
    public void onCancel() {
        // The menu's cancel action goes through the same mode switch as the save button.
        handleSaveOrBack();
    }

    /**
     * 底部菜单：裁剪被点击
     */
    @Override
    public void onCropMenu() {
        exportButton.setVisibility(View.GONE);
        setViewVisibility(R.id.rl_menu_crop, true);
        photoView.setVisibility(View.GONE);
        // The preview is hidden while the crop view shows its own copy of the source.
        showCropView();
    }

    @Override
    public void onDoodleMenu() {
        enterElementMode();
        onDoodle();
    }

    /**
     * Prepares the preview for doodle, text or sticker editing. The caches are recycled after the
     * preview so that layers rebuilt later include the new edits. The editor gets the preview's
     * display rect at scale 1 so its coordinates line up with the shown image.
     */
    private void enterElementMode() {
        exportButton.setVisibility(View.GONE);
        showPreview();
        photoView.setScale(1.0f, true);
        setViewVisibility(R.id.rl_menu_element, true);
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        if (elementBitmap != null && !elementBitmap.isRecycled()) {
            elementBitmap.recycle();
            elementBitmap = null;
        }
        editController.applyArea(photoView.getDisplayRect());
    }

    public void showCropView() {
        setViewVisibility(R.id.menu_background, false);
        // The crop view gets its bitmap only when it is first made visible after being hidden.
        if (cropView.getVisibility() == View.GONE) {
            cropView.setVisibility(View.VISIBLE);
            Bitmap originalBitmap = copyOriginalBitmap();
            cropView.setBitmap(originalBitmap);
        }
    }

    /**
     * 恢复设置
     */
    @Override
    public void onReset() {
        // Restores every transform default, clears the area, then re-applies the cover ratio area
        // in the same way as loadEditor.
        editModel.setColor(Color.BLACK);
        editModel.setRotation(0);
        editModel.setScale(1);
        editModel.setPivotX(0.5f);
        editModel.setPivotY(0.5f);
        editModel.setFlipHorizontal(false);
        editModel.setFlipVertical(false);
        editModel.setArea(null);
        if (fromCover) {
            if (aspectRatio > 0) {
                float imageRatio = editModel.getWidth() * 1.0f / editModel.getHeight();
                RectF rect;
                if (imageRatio > aspectRatio) {
                    rect = new RectF(0, 0, aspectRatio / imageRatio, 1);
                } else {
                    rect = new RectF(0, 0, 1, imageRatio / aspectRatio);
                }
                editModel.setArea(rect);
            }
        }
        ((ColorDragView) $(R.id.color_bg)).setSelectColor(Color.BLACK);
        cropView.resetCrop(0);
    }

    @Override
    public void onMirrorHorizontal() {
        setViewVisibility(R.id.menu_background, false);
        editModel.setFlipHorizontal(!editModel.isFlipHorizontal());
        cropView.resetCrop(1);
    }

    @Override
    public void onMirrorVertical() {
        setViewVisibility(R.id.menu_background, false);
        editModel.setFlipVertical(!editModel.isFlipVertical());
        cropView.resetCrop(1);
    }

    @Override
    public void onRotate() {
        setViewVisibility(R.id.menu_background, false);
        // Turns 90 degrees counter-clockwise on each tap; the value keeps accumulating (-90, -180,
        // -270, -360…) and is not wrapped.
        editModel.setRotation(editModel.getRotation() - 90);
        cropView.resetCrop(2);
    }

    /**
     * Cover prompt state: -1 means done or not applicable; 0 is set in loadEditor for a cover
     * ratio; 1 and 2 mark which of the two prompt paths has already fired.
     */
    private int proportionState = -1;
    /**
     * Area saved when the ratio dialog opens, put back by onCancelConfirmed. It stays null until
     * onProportion first runs, and then cancelling clears the area as onReset does.
     */
    private RectF cropRect = null;

    @Override
    public void onProportion() {
        // Snapshot taken before the dialog so a later cancel can undo a ratio choice.
        cropRect = editModel.getArea();
        setViewVisibility(R.id.menu_background, false);
        String[] scales = getResources().getStringArray(R.array.vepub_crop_scale);
        if (fromCover) {
            // For covers, the first ratio request warns about the fixed proportion: from 0 the
            // state moves to 2, and from 1 to -1.
            if (proportionState != -1 && proportionState != 2) {
                if (proportionState == 1) {
                    proportionState = -1;
                } else {
                    proportionState = 2;
                }
                onToast(getString(R.string.cover_prompt_proportion));
            }
        }
        DialogToastHelper.showListDialog(this, getString(R.string.compress_size_constrain), scales, this::onProportionSelected);
    }

    private void onProportionSelected(DialogInterface dialog, int which) {
        // The item index maps to a width/height ratio, and any index from 5 up keeps the image's
        // own ratio, which gives the full 1x1 area. Example: 1600x900 (1.778) with index 2
        // (0.5625) is wider than the target, so the area is 0.316 wide and 1 high.
        float imageRatio = editModel.getWidth() * 1.0f / editModel.getHeight();
        float wRatio;
        if (which == 0) {
            wRatio = 1f;
        } else if (which == 1) {
            wRatio = 16f / 9f;
        } else if (which == 2) {
            wRatio = 9f / 16f;
        } else if (which == 3) {
            wRatio = 4f / 3f;
        } else if (which == 4) {
            wRatio = 3f / 4f;
        } else {
            wRatio = imageRatio;
        }
        RectF rect;
        if (imageRatio > wRatio) {
            rect = new RectF(0, 0, wRatio / imageRatio, 1);
        } else {
            rect = new RectF(0, 0, 1, imageRatio / wRatio);
        }
        editModel.setArea(rect);
        cropView.resetCrop(3);
    }

    @Override
    public void onBackground() {
        // Toggles the background colour panel.
        if ($(R.id.menu_background).getVisibility() == View.GONE) {
            setViewVisibility(R.id.menu_background, true);
        } else {
            setViewVisibility(R.id.menu_background, false);
        }
    }

    @Override
    public void onDoodle() {
        editController.showDoodle();
    }

    @Override
    public void onText() {
        editController.showSubtitleInput();
    }

    @Override
    public void onSticker() {
        editController.showSticker();
    }

    private void handleSaveOrBack() {
        int mode = menuFragment.getMode();
        if (mode == 1) {
            // Dropping the transformed cache makes the next preview apply the flips, rotation and
            // scale just set in crop mode.
            if (filterBitmap != null && !filterBitmap.isRecycled()) {
                filterBitmap.recycle();
                filterBitmap = null;
            }
            restoreEditState();
        } else if (mode == 2) {
            // true commits the element edits; onBackPressed calls finish(false) instead.
            editController.finish(true);
        } else if (mode == 0) {
            DialogToastHelper.showLoadingDialog(this, getString(R.string.loading));
            // Saving swaps in a new decode of the picture, and all three caches are cleared so
            // each layer is rebuilt at the new bitmap size.
            sourceBitmap = MediaSourceUtils.decodeBitmap(this, picturePath, null);
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            if (elementBitmap != null && !elementBitmap.isRecycled()) {
                elementBitmap.recycle();
                elementBitmap = null;
            }
            if (filterBitmap != null && !filterBitmap.isRecycled()) {
                filterBitmap.recycle();
                filterBitmap = null;
            }
            // Rendering and file writing run on a pool thread; results are posted back to the UI
            // thread.
            ThreadPoolUtils.executeEx(() -> saveToGallery());
        }
    }


    private void saveToGallery() {
        String path = PathManager.newImagePath();
        // Renders on the pool thread with the caches already cleared, so every layer is drawn
        // fresh at the newly decoded size.
        Bitmap dstBitmap = renderEditedBitmap();
        if (BitmapUtils2.saveBitmap(dstBitmap, path)) {
            dstBitmap.recycle();
            ExportConfiguration config = BaseSdkEntry.getSdkService().getExportConfig();
            // Registers the written file with the gallery under the app name and the SDK's
            // configured relative path. The returned URI is what a cover caller receives.
            Uri uri = InsertToGalleryUtils.insertImageToGallery(this, path, getString(R.string.app_name), config.getRelative_path());
            runOnUiThread(() -> {
                onSaveResult(uri);
            });
        } else {
            runOnUiThread(() -> {
                showSaveFailure();
            });
        }
    }

    private void onSaveResult(Uri uri) {
        DialogToastHelper.dismissDialog();
        // A result is only set for cover edits with a URI; in other cases the activity finishes
        // without calling setResult.
        if (fromCover && uri != null) {
            Intent intent = new Intent();
            intent.putExtra("picture_path", uri.toString());
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void showSaveFailure() {
        DialogToastHelper.dismissDialog();
        onToast(getString(R.string.photo_save_fail));
    }

    /**
     * 恢复编辑状态
     */
    private void restoreEditState() {
        // resetMode runs before showPreview because the render reads the menu mode to decide
        // whether to draw the doodle and sticker layers.
        resetViews();
        menuFragment.resetMode();
        showPreview();
        photoView.setZoomable(true);
    }

    private Bitmap copyOriginalBitmap() {
        return Bitmap.createBitmap(sourceBitmap);
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        // Mode 0 asks before leaving, mode 2 discards the live edit, and mode 1 only asks when the
        // crop view reports a change. Any other mode always asks.
        int mode = menuFragment.getMode();
        if (mode == 0) {
            showExitDialog();
        } else if (mode == 2) {
            editController.finish(false);
        } else if (mode == 1) {
            if (cropView.hasChanged()) {
                showCancelDialog();
            } else {
                restoreEditState();
            }
        } else {
            showCancelDialog();
        }
    }

    /**
     * Choosing cancel leaves all edit state as it is.
     */
    private static void onCancelDismissed(DialogInterface dialog, int which) {
    }

    private void showCancelDialog() {
        DialogToastHelper.buildTwoButtonDialog(this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), EditPictureActivity::onCancelDismissed,
                getString(R.string.sure), this::onCancelConfirmed, false, null).show();
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        // Puts back the area saved by onProportion; in crop mode the crop view then restores its
        // own saved state before the idle layout returns.
        editModel.setArea(cropRect);
        cropView.resetCrop(3);
        if (menuFragment.getMode() == 1) {
            cropView.restoreState();
        }
        restoreEditState();
    }

    private static void onExitDismissed(DialogInterface dialog, int which) {
    }

    private void showExitDialog() {
        DialogToastHelper.buildTwoButtonDialog(this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), EditPictureActivity::onExitDismissed,
                getString(R.string.sure), this::onExitConfirmed, false, null).show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed tool launch so it cannot run after the activity is destroyed.
        handler.removeCallbacks(delayedRunner);
        if (editController != null) {
            editController.release();
        }
        if (editModel != null) {
            editModel.release();
        }
        if (cropView != null) {
            cropView.release();
        }
    }

    /**
     * 按翻转、旋转、缩放和偏移绘制原图
     */
    private Bitmap copyWithTransform(Bitmap bitmap) {
        // Returns null when either the given bitmap or the source is missing or recycled; the
        // output has the input's size.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Matrix matrix = new Matrix();
                boolean flipHorizontal = editModel.isFlipHorizontal();
                // Flips are mirrored about the source centre. The post calls apply them before the
                // rotation and scale, which use the input centre.
                if (editModel.isFlipVertical()) {
                    matrix.postScale(1, -1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                }
                if (flipHorizontal) {
                    matrix.postScale(-1, 1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                }
                matrix.postRotate(editModel.getRotation(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                matrix.postScale(editModel.getScale(), editModel.getScale(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                // Pivot values are offsets from centre as fractions of size. Example: pivotX 0.6
                // on a 1000-wide bitmap shifts the image 100 px right.
                matrix.postTranslate((editModel.getPivotX() - 0.5f) * bitmap.getWidth(),
                        (editModel.getPivotY() - 0.5f) * bitmap.getHeight());
                canvas.drawBitmap(bitmap, matrix, null);
                return output;
            }
        }
        return null;
    }

    private static void onPhotoTapped(View view, float x, float y) {
    }

    /**
     * 手动绘制
     */
    private Bitmap renderElements(int width, int height) {
        // Returns null when there are no stickers, so the render skips the layer.
        if (editModel.getStickers().size() <= 0) {
            return null;
        }
        Bitmap bm = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bm);
        bmpCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bmpPaint.setColor(Color.BLACK);
        bmpPaint.setStrokeWidth(2);
        ArrayList<ImageElement> stickers = editModel.getStickers();
        //使用显示尺寸算出绘制的真实位置
        for(int j = 0;j<stickers.size();++j) {
            ImageElement se = stickers.get(j);

            // Maps sticker coordinates from model size to render size. Example: a 1920-wide render
            // with a model width of 960 gives 2.
            float outScale=  width * 1.0f  / editModel.getWidth();
            Matrix matrix = new Matrix(se.getMatrix(outScale));
            bmpCanvas.drawBitmap(se.getBitmap(), matrix, bmpPaint);
        }
        return bm;
    }

    /**
     * 手动绘制
     */
    private Bitmap renderOverlay(int width, int height) {
        // Returns null only when there are neither doodles nor subtitles.
        if (editModel.getDoodles().size() <= 0 && editModel.getSubtitles().size() <= 0) {
            return null;
        }
        // 绘图比例 = 预览图宽度/原图宽度
        float scale =   width  / (0.f + editModel.getWidth());
        Bitmap shapesBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas shapesCanvas = new Canvas(shapesBitmap);
        shapesCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Doodles are drawn at model size, then the whole layer is scaled by the same ratio as the
        // stickers.
        Bitmap alphaBitmap = Bitmap.createBitmap(editModel.getWidth(),
                editModel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas alphaCanvas = new Canvas(alphaBitmap);

        ArrayList<Doodle> doodles = editModel.getDoodles();
        for (int i = 0; i < doodles.size(); ++i) {
            Doodle doodle = doodles.get(i);
            alphaCanvas.drawPath(doodle.getPath(), doodle.getPaint());
        }

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        shapesCanvas.drawBitmap(Bitmap.createBitmap(alphaBitmap, 0, 0,
                alphaBitmap.getWidth(), alphaBitmap.getHeight(), scaleMatrix, false), 0,
                0, null);

        Bitmap subtitleBitmap = Bitmap.createBitmap(shapesBitmap.getWidth(),
                shapesBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas subtitleCanvas = new Canvas(subtitleBitmap);
        ArrayList<String> subtitleContents = new ArrayList<>();
        ArrayList<SubtitleInfo> subtitles = editModel.getSubtitles();

        for (int i = 0; i < subtitles.size(); i++) {
            // Each newline-separated piece is chunked, and all pieces are stacked into one block
            // around the subtitle's centre.
            String[] content = subtitles.get(i).getText().split("\n");
            subtitleContents.clear();
            for (String text : content) {
                // 每行最多12个字符
                if (text.length() < 12) {
                    subtitleContents.add(text);
                } else {
                    // Splits into 12-character chunks. Example: 30 characters give two full chunks
                    // (0-12, 12-24) and a remainder of 6 (24-30); exactly 12 characters give one
                    // chunk and no remainder; an empty line is kept as is.
                    int len = text.length() / 12;
                    for (int k = 0; k < len; k++) {
                        subtitleContents.add(text.substring(
                                k * 12,
                                (k + 1) * 12));
                    }
                    if (text.length() % 12 != 0) {
                        subtitleContents.add(text.substring(len
                                * 12));
                    }
                }
            }
            drawSubtitleLines(subtitleCanvas, subtitles.get(i), subtitleContents, width,
                    height, scale);
        }
        shapesCanvas.drawBitmap(subtitleBitmap, 0,
                0, null);
        return shapesBitmap;
    }

    /**
     * Draws one subtitle's lines as a centred block rotated about its own centre. An empty or null
     * list draws nothing.
     */
    private void drawSubtitleLines(Canvas canvas, SubtitleInfo entity,
                                   ArrayList<String> subtitleContents, int viewWidth, int viewHeight, float scale) {
        if (subtitleContents == null || subtitleContents.size() <= 0) {
            return;
        }

        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // Text size is scaled like the doodles, so subtitles keep their size relative to the
        // image.
        textPaint.setTextSize(entity.getTextSize() * scale);
        textPaint.setColor(entity.getTextColor());

        Typeface typeface = null;
        if (entity.isBold() && entity.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (entity.isBold() && !entity.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!entity.isBold() && entity.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        textPaint.setTypeface(typeface);

        Rect allRect = new Rect();
        Rect currentRect = new Rect();
        allRect.set(0, 0, 0, 0);
        Paint.FontMetricsInt fontMetric = textPaint.getFontMetricsInt();
        // Full line height from the font's top to bottom, used as the minimum height of every
        // line.
        int lineHeight = Math.abs(fontMetric.top) + Math.abs(fontMetric.bottom);
        int lineDividing = 0;

        for (int i = 0; i < subtitleContents.size(); i++) {
            String subtitleContent = subtitleContents.get(i);
            textPaint.getTextBounds(subtitleContent, 0,
                    subtitleContent.length(), currentRect);
            int realHeight = Math.max(lineHeight, currentRect.height());
            // Empty lines have zero-height bounds, so they are given a full line of height to keep
            // their slot in the block.
            if (currentRect.height() <= 0) {
                currentRect.set(0, 0, 0, realHeight);
            }
            expandRect(allRect, currentRect, lineDividing, lineHeight);
        }

        // Centre values are fractions of the view size. Example: centreX 0.5 on a 960-wide view
        // puts the block's middle at x 480.
        allRect.offset(
                (int) (entity.getCenterX() * viewWidth - allRect.width() / 2),
                (int) (entity.getCenterY() * viewHeight - allRect.height() / 2));

        canvas.save();
        canvas.rotate(entity.getRotation(), allRect.centerX(), allRect.centerY());
        // Baseline offset from a line's vertical middle. Lines are spaced evenly by total height
        // over count. Example: 3 lines of 40 px give 120 px and a first baseline at top + 20 +
        // baseY.
        float baseY = lineHeight / 2.0f - fontMetric.bottom;
        float splitHeight = allRect.height()
                / (subtitleContents.size() + 0.f);
        float textY = splitHeight / 2 + allRect.top + baseY;

        for (int i = 0; i < subtitleContents.size(); i++) {
            canvas.drawText(subtitleContents.get(i), allRect.centerX(), textY,
                    textPaint);
            textY += splitHeight;
        }
        canvas.restore();

    }

    /**
     * Grows the block to the widest line so far and adds the divider plus at least one line height
     * to the bottom. Left and top stay fixed; a null rect leaves the block unchanged.
     */
    private void expandRect(Rect baseRect, Rect endRect, int subtitleDividing,
                            int lineHeight) {
        if (baseRect == null || endRect == null) {
            return;
        }
        int left = baseRect.left;
        int top = baseRect.top;
        int right = baseRect.right;
        if (baseRect.width() <= endRect.width()) {
            right = left + endRect.width();
        }

        int height = Math.max(endRect.height(), lineHeight);
        int bottom = baseRect.bottom + subtitleDividing + height;
        baseRect.set(left, top, right, bottom);
    }
}
