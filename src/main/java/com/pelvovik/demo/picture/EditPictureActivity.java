/*
 * Lets the user edit one picture given by a path in the launching intent: mirror, flip, rotate,
 * crop to a ratio, change the background colour, and add doodles, subtitles and stickers, then
 * save the result. All edit state lives in one PictureData model, which the crop view and the
 * CoverSubtitleEditor overlay also hold. renderEditedBitmap builds the output in layers: a canvas
 * filled with the background colour, the transformed image, then cached subtitle and sticker
 * layers, and finally a cut of the crop rect. onCreate reads the extras and must call initView
 * before init, because init uses the views. Saving runs on a one-thread executor and reports back
 * on the UI thread; when started from a cover, the saved picture's path is returned to the caller.
 */
package com.pelvovik.demo.picture;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.dalrivio.pro.picture.model.Doodle;
import com.dalrivio.pro.picture.model.ImageElement;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.lite.demo.editpicture.photoview.PhotoView;
import com.pelvovik.demo.recorder.ui.CropView;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.MediaLoadUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.pro.picture.PictureData;
import com.dalrivio.pro.picture.gesture.CoverSubtitleEditor;
import com.alvaza.base.lib.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EditPictureActivity extends BaseActivity implements EditMenuFragment.EditMenuListener {

    private PhotoView showImage;
    private PictureData dataModel;
    private String picturePath;
    private LinearLayout rootLayout;
    /**
     * Loaded in init at no more than 960x960, and the model size is taken from it; onSure replaces
     * it with a full decode just before saving.
     */
    private Bitmap originalBitmap;
    private EditMenuFragment menuFragment;
    /**
     * The subtitle, sticker and transform caches are rebuilt on the next render whenever they are
     * null or recycled; handlers that change an edit clear them.
     */
    private Bitmap subtitleBitmap;
    private CoverSubtitleEditor overlayController;
    private Bitmap stickerBitmap;
    private Bitmap transformedBitmap;
    private ThreadPoolExecutor saveExecutor;
    private TextView exportButton;
    private CropView cropView;
    private String title;
    /**
     * Crop ratio (width/height) from the "ASP" extra; a value of 0 or less means no crop is forced
     * on open or reset.
     */
    private float aspectRatio = 0;
    private boolean fromCover = false;
    /**
     * Prompt state for the cover-ratio toast: -1 is off and 0 is armed by init; onScale and
     * cycleCoverProportion move it through 1 or 2 and back to -1.
     */
    private int coverProportion = -1;
    /**
     * Chooses the tool opened at start in applyFunctionMode: 1 crop, 2 text, 3 sticker, anything
     * else the default menu.
     */
    private int function;

    /**
     * Runs on the UI thread after a save fails, and closes the loading dialog that onSure opened.
     */
    private void onSaveFailed() {
        DialogToastUtils.dismissProgress();
        onToast(getString(R.string.photo_save_fail));
    }

    /**
     * A result Intent is set only when fromCover is true; otherwise the activity just finishes.
     * The string is either a gallery URI or a plain file path wrapped by Uri.parse.
     */
    private void finishWithPicture(Uri uri) {
        DialogToastUtils.dismissProgress();
        if (fromCover) {
            Intent intent = new Intent();
            intent.putExtra("picture_path", uri.toString());
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Runs on the save executor thread. It tries the gallery first, then falls back to a PNG at
     * quality 100 in the download folder. An exception there is swallowed and leaves resultUri
     * null, which reports failure.
     */
    private void saveEditedPicture() {
        Bitmap bitmap = renderEditedBitmap(false);
        Uri resultUri = PictureFileHelper.saveToGallery(EditPictureActivity.this, bitmap);
        if (resultUri == null) {
            // The timestamp keeps repeated exports from reusing one file name.
            String fileName = StoragePaths.getDownloadFile("cover_" + TimeUtils.getTimestamp() + ".png");
            try {
                BitmapUtils.saveBitmapToFile(bitmap, true, 100, fileName);
                resultUri = Uri.parse(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // UI work is posted with runOnUiThread because this method runs on the worker thread.
        if (resultUri == null) {
            runOnUiThread(() -> onSaveFailed());
        } else {
            // Copied to an effectively final local so the lambda can capture it.
            Uri finalResultUri = resultUri;
            runOnUiThread(() -> finishWithPicture(finalResultUri));
        }
    }

    private void onCoverSaveFailed() {
        DialogToastUtils.dismissProgress();
        onToast(getString(R.string.photo_save_fail));
    }

    private void finishWithCover(Uri uri) {
        DialogToastUtils.dismissProgress();
        if (fromCover) {
            Intent intent = new Intent();
            intent.putExtra("picture_path", uri.toString());
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Used by onSure in crop mode (id 1). It follows the same gallery-then-file steps and the same
     * success and failure handling as saveEditedPicture.
     */
    private void saveCoverPicture() {
        Bitmap bitmap = renderEditedBitmap(false);
        Uri resultUri = PictureFileHelper.saveToGallery(EditPictureActivity.this, bitmap);
        if (resultUri == null) {
            String fileName = StoragePaths.getDownloadFile("cover_" + TimeUtils.getTimestamp() + ".png");
            try {
                BitmapUtils.saveBitmapToFile(bitmap, true, 100, fileName);
                resultUri = Uri.parse(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultUri == null) { //异常
            runOnUiThread(() -> onCoverSaveFailed());
        } else {
            Uri finalResultUri = resultUri;
            runOnUiThread(() -> finishWithCover(finalResultUri));
        }
    }

    /**
     * Reloads the original if it is missing and makes a blank ARGB canvas the same size. It fills
     * the canvas with the background colour so any area left bare by rotation or offset shows that
     * colour. Then it draws the transformed image and the overlay layers, and cuts the crop
     * region. It returns null, after a toast, when no original can be loaded.
     */
    private Bitmap renderEditedBitmap(boolean updatePreview) {
        if (originalBitmap == null) {
            originalBitmap = PictureFileHelper.loadBitmap(this, picturePath, 960, 960);
        }
        Bitmap targetBitmap = originalBitmap != null && !originalBitmap.isRecycled()
                ? Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888)
                : null;
        if (targetBitmap == null) {
            onToast(getString(R.string.photo_save_fail));
            return null;
        }
        targetBitmap.eraseColor(dataModel.getBackgroundColor());
        Canvas canvas = new Canvas(targetBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Reused across renders; onRotate, onMirrorH, onMirrorV and onReset set it to null so the
        // transform is rebuilt.
        if (transformedBitmap == null || transformedBitmap.isRecycled()) {
            transformedBitmap = applyTransform(originalBitmap);
        }
        canvas.drawBitmap(transformedBitmap, 0, 0, null);
        // Subtitle and sticker layers are left out while crop (1) or the overlay editor (2) is
        // selected, so the preview shows the bare image under those tools.
        if (menuFragment.getSelectedId() != 2 && menuFragment.getSelectedId() != 1) {
            if (subtitleBitmap == null || subtitleBitmap.isRecycled()) {
                subtitleBitmap = renderSubtitleLayer(targetBitmap.getWidth(), targetBitmap.getHeight());
            }
            if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                stickerBitmap = renderStickerLayer(targetBitmap.getWidth(), targetBitmap.getHeight());
            }
            if (subtitleBitmap != null) {
                canvas.drawBitmap(subtitleBitmap, 0, 0, null);
            }
            if (stickerBitmap != null) {
                canvas.drawBitmap(stickerBitmap, 0, 0, null);
            }
        }
        // The crop rect holds fractions of the full size and is cut from the top-left corner. For
        // example, a 960x720 image with rect width 0.75 and height 1 gives 720x720.
        RectF cropRect = dataModel.getCropRect();
        Bitmap croppedBitmap = Bitmap.createBitmap(targetBitmap, 0, 0,
                (int) (targetBitmap.getWidth() * cropRect.width()),
                (int) (targetBitmap.getHeight() * cropRect.height()));
        // Only refreshPreview passes true; the save paths just take the returned bitmap.
        if (updatePreview) {
            showImage.setImageDrawable(new BitmapDrawable(getResources(), croppedBitmap));
        }
        return croppedBitmap;
    }

    /**
     * Renders on the calling thread, so the loading dialog is shown and closed around a blocking
     * render.
     */
    private void refreshPreview() {
        DialogToastUtils.showLoading(this, getString(R.string.loading));
        renderEditedBitmap(true);
        DialogToastUtils.dismissProgress();
    }

    /**
     * Keeps any existing fragment instance and sets the listener before the commit, so menu
     * callbacks reach this activity.
     */
    private void initMenuFragment() {
        if (menuFragment == null) {
            menuFragment = EditMenuFragment.newInstance();
        }
        menuFragment.setMenuListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.menu_fragment, menuFragment); //添加fragment
        fragmentTransaction.commit(); //提交事务
    }

    /**
     * The extra keys must match those read in onCreate.
     */
    public static Intent createIntent(Context context, String picturePath, float ASP, String title, int function, boolean fromCover) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("from_cover", fromCover);
        intent.putExtra("ASP", ASP);
        intent.putExtra("title", title);
        intent.putExtra("picture_path", picturePath);
        intent.putExtra("function", function);
        return intent;
    }
    /**
     * @param fromCover 是否来自封面
     * @param ASP       裁剪比例
     */
    public static void start(Context context, String picturePath, float ASP, String title, int function, boolean fromCover, int requestCode) {
        // The cast requires context to be an Activity, and the result comes back to it under
        // requestCode.
        Intent intent = createIntent(context, picturePath, ASP, title, function, fromCover);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void expandRect(Rect original, Rect img, int maxWidth, int maxHeight) {
        if (original != null && img != null) {
            int nLeft = original.left;
            int nTop = original.top;
            int nRight = original.right;
            int nBottom = original.bottom;
            if (original.width() <= img.width()) {
                nRight = nLeft + img.width();
            }
            nBottom += maxWidth + Math.max(img.height(), maxHeight);
            original.set(nLeft, nTop, nRight, nBottom);
        }
    }

    /**
     * Returns to plain preview: the image is shown, and the crop view and the crop and doodle
     * menus are hidden.
     */
    private void resetPreview() {
        showImage.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        setViewVisibility(R.id.rl_menu_crop, false);
        setViewVisibility(R.id.rl_menu_doodle, false);
    }

    /**
     * Shared by overlay dismiss/save and by cancel-confirm. It clears the menu selection before
     * re-rendering, so the subtitle and sticker layers are drawn again.
     */
    private void onEditReset() {
        resetPreview();
        menuFragment.resetSelection();
        refreshPreview();
        showImage.setZoomable(true);
    }

    /**
     * originalBitmap must already be loaded here; the crop view receives the bitmap built from it.
     */
    private Bitmap copyOriginalBitmap() {
        return Bitmap.createBitmap(originalBitmap);
    }

    /**
     * Returns null when there are no doodles and no subtitles. Doodles are drawn at model size,
     * which is the capped load size, and then scaled by ratio. For example, with a model width of
     * 960 and a full-size save width of 3840, the ratio is 4.
     */
    private Bitmap renderSubtitleLayer(int targetWidth, int targetHeight) {
        if (dataModel.getDoodlePaths().size() <= 0 && dataModel.getSubtitles().size() <= 0) {
            return null;
        }
        // Adding 0f forces float division; integer division would truncate, for example 720/960 to
        // 0.
        float ratio = targetWidth / (0f + dataModel.getWidth());
        Bitmap subtitleBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas subtitleCanvas = new Canvas(subtitleBitmap);
        subtitleCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Bitmap doodleBitmap = Bitmap.createBitmap(dataModel.getWidth(), dataModel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas doodleCanvas = new Canvas(doodleBitmap);
        ArrayList<Doodle> doodlePaths = dataModel.getDoodlePaths();
        for (int i = 0; i < doodlePaths.size(); i++) {
            Doodle doodlePath = doodlePaths.get(i);
            doodleCanvas.drawPath(doodlePath.getPath(), doodlePath.getPaint());
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        subtitleCanvas.drawBitmap(Bitmap.createBitmap(doodleBitmap, 0, 0, doodleBitmap.getWidth(), doodleBitmap.getHeight(), matrix, false), 0, 0, null);

        Bitmap subtitleLayerBitmap = Bitmap.createBitmap(subtitleBitmap.getWidth(), subtitleBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas subtitleLayerCanvas = new Canvas(subtitleLayerBitmap);
        // Reused for every newline-separated segment and cleared before each one.
        ArrayList<String> lines = new ArrayList<>();
        ArrayList<SubtitleInfo> subtitles = dataModel.getSubtitles();
        for (int i = 0; i < subtitles.size(); i++) {
            String[] lineTexts = subtitles.get(i).getText().split("\n");
            for (String lineText : lineTexts) {
                lines.clear();
                // Segments of 12 or more characters are cut into 12-character chunks plus any
                // remainder. For example, 30 characters give chunks of 12, 12 and 6, and 24 give
                // two chunks with no remainder.
                if (lineText.length() < 12) {
                    lines.add(lineText);
                } else {
                    int linesCount = lineText.length() / 12;
                    for (int j = 0; j < linesCount; j++) {
                        String text = lineText.substring(j * 12, (j + 1) * 12);
                        lines.add(text);
                    }
                    if ((lineText.length() % 12) != 0) {
                        lines.add(lineText.substring(linesCount * 12));
                    }
                }
                // Each segment is measured and placed as its own block at the subtitle's position.
                drawSubtitleLines(subtitleLayerCanvas, subtitles.get(i), lines, targetWidth, targetHeight, ratio);
            }
        }
        subtitleCanvas.drawBitmap(subtitleLayerBitmap, 0, 0, null);
        return subtitleBitmap;
    }

    /**
     * Returns null when there are no stickers. Each sticker is drawn through a new Matrix built
     * from its matrix at the model-to-target ratio, so its position and size scale with the output
     * the same way the doodles do.
     */
    private Bitmap renderStickerLayer(int targetWidth, int targetHeight) {
        if (dataModel.getStickers().size() <= 0) {
            return null;
        }
        Bitmap stickerBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas stickerCanvas = new Canvas(stickerBitmap);
        stickerCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2F);
        ArrayList<ImageElement> stickers = dataModel.getStickers();
        for (int i = 0; i < stickers.size(); i++) {
            ImageElement stickerItem = stickers.get(i);
            float ratio = targetWidth * 1.0f / dataModel.getWidth();
            Matrix subMatrix = new Matrix(stickerItem.getMatrix(ratio));
            stickerCanvas.drawBitmap(stickerItem.getBitmap(), subMatrix, paint);
        }
        return stickerBitmap;
    }

    /**
     * Returns null if either bitmap is missing or recycled. The matrix steps run in order: mirror
     * and flip about the centre, scale about the centre, rotate about the crop centre, then
     * translate by the offsets.
     */
    private Bitmap applyTransform(Bitmap sourceBitmap) {
        if (sourceBitmap == null || sourceBitmap.isRecycled() || originalBitmap == null || originalBitmap.isRecycled()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        boolean isVerticalFlip = dataModel.isFlipV();
        if (dataModel.isMirrorH()) {
            matrix.postScale(-1, 1, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f);
        }
        if (isVerticalFlip) {
            matrix.postScale(1, -1, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f);
        }
        matrix.postScale(dataModel.getScale(), dataModel.getScale(), sourceBitmap.getWidth() / 2F, sourceBitmap.getHeight() / 2F);
        RectF cropRect = dataModel.getCropRect();
        // The pivot is the crop rect centre in pixels. For a 960x720 image with rect (0,0,0.75,1)
        // it is (360,360), so rotation turns the picture inside the crop window.
        matrix.postRotate(dataModel.getRotation(), sourceBitmap.getWidth() * cropRect.centerX(), sourceBitmap.getHeight() * cropRect.centerY());
        // Offsets are fractions of the size, and 0.5 means no shift; onReset sets that value. For
        // example, offsetX 0.6 on a 1000-pixel-wide image moves it 100 pixels right.
        matrix.postTranslate((dataModel.getOffsetX() - 0.5f) * sourceBitmap.getWidth(), (dataModel.getOffsetY() - 0.5f) * sourceBitmap.getHeight());
        canvas.drawBitmap(sourceBitmap, matrix, null);
        return bitmap;
    }

    /**
     * 绘制字幕文本
     */
    private void drawSubtitleLines(Canvas canvas, SubtitleInfo word, ArrayList<String> subtitlesLine, int layerWidth, int layerheight, float ratio) {
        // Measures the chunks into one block, centres the block on the subtitle's fractional x/y,
        // rotates about the block centre, and draws the chunks in evenly spaced rows.
        if (subtitlesLine != null && subtitlesLine.size() > 0) {
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            // Scaled by the same model-to-target ratio as the doodles, so text keeps its size
            // relative to the image at any output resolution.
            paint.setTextSize(word.getTextSize() * ratio);
            paint.setColor(word.getColor());
            Typeface typeface;
            if (word.isBold() && word.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (word.isBold() && !word.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!word.isBold() && word.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            paint.setTypeface(typeface);
            Rect mStickRect = new Rect();
            Rect mTempRect = new Rect();
            mTempRect.set(0, 0, 0, 0);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // FontMetricsInt.top is negative, so the absolute values are added to get the full
            // line height.
            int mskStickTextSpace = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);

            for (int i = 0; i < subtitlesLine.size(); i++) {
                String line = subtitlesLine.get(i);
                paint.getTextBounds(line, 0, line.length(), mStickRect);
                int heightSpace = Math.max(mskStickTextSpace, mStickRect.height());
                // An empty chunk has zero bounds, so it is given the line height and still takes
                // up a row.
                if (mStickRect.height() <= 0) {
                    mStickRect.set(0, 0, 0, heightSpace);
                }
                expandRect(mTempRect, mStickRect, 0, mskStickTextSpace);
            }
            // Moves the block so its centre sits at x*width and y*height. For example, a 200x60
            // block with x 0.5 and y 0.8 on a 1000x1000 layer gets left 400 and top 770.
            mTempRect.offset((int) (word.getX() * layerWidth - mTempRect.width() / 2), (int) (word.getY() * layerheight - mTempRect.height() / 2));
            // save/restore keeps this rotation from reaching the next subtitle drawn on the same
            // canvas.
            canvas.save();
            canvas.rotate(word.getRotation(), mTempRect.centerX(), mTempRect.centerY());
            float subtitlesBottom = (mskStickTextSpace / 2f) - fontMetrics.bottom; //基线偏差值
            // Despite its name, this is the row height: the block height split evenly, for example
            // 60/2 = 30 per row. The first baseline sits half a row down plus the metric shift.
            float lineWidth = (mTempRect.height() / (subtitlesLine.size() + 0F));
            float baseLine = lineWidth / 2f + mTempRect.top + subtitlesBottom;
            for (int j = 0; j < subtitlesLine.size(); j++) {
                String subText = subtitlesLine.get(j);
                canvas.drawText(subText, mTempRect.centerX(), baseLine, paint);
                baseLine = baseLine + lineWidth;
            }
            canvas.restore();
        }
    }

    /**
     * Made lazily with one worker and a queue of one. When the queue is full, DiscardOldestPolicy
     * drops the waiting task in favour of the new one.
     */
    private ThreadPoolExecutor getSaveExecutor() {
        if (saveExecutor == null) {
            saveExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return saveExecutor;
    }

    /**
     * Runs after init through the post call. Functions 2 and 3 both open the overlay menu first,
     * then the text input or the sticker picker, and select item 2.
     */
    private void applyFunctionMode() {
        if (function == 1) { //裁剪
            onCrop();
            menuFragment.selectItem(1);
        } else if (2 == function) { //文本
            onDoodleMenu();
            onText();
            menuFragment.selectItem(2);
        } else if (3 == function) { //贴纸
            onDoodleMenu();
            onSticker();
            menuFragment.selectItem(2);
        } else {
            menuFragment.selectItem(0);
        }
    }

    /**
     * ************************* init *************************
     */
    private void init() {
        dataModel = new PictureData();
        // Loaded capped at 960x960. The model size comes from this bitmap, so doodle and sticker
        // coordinates are all in this space.
        originalBitmap = PictureFileHelper.loadBitmap(this, picturePath, 960, 960);
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            dataModel.setSize(originalBitmap.getWidth(), originalBitmap.getHeight());
        }
        initMenuFragment();
        refreshPreview();
        resetPreview();
        cropView.setDataModel(dataModel);
        // The editor shares dataModel, so its edits appear in later renders of this activity.
        overlayController = new CoverSubtitleEditor(this, rootLayout, dataModel);
        overlayController.setListener(new CoverSubtitleEditor.EditListener() {

            @Override
            public void onDismiss() {
                onEditReset();
            }

            @Override
            public void onSave() {
                onEditReset();
            }
        });
        if (fromCover && aspectRatio > 0) { //默认根据传入的封面比例进行裁剪
            coverProportion = 0;
            menuFragment.setSelectedId(1);
            // For example, a 960x720 image (ratio 1.333) with a cover ratio of 1 gives rect width
            // 0.75, so 720x720. A cover ratio of 16/9 gives height 0.75, so 960x540.
            float ASP = dataModel.getWidth() * 1.0f / dataModel.getHeight();
            RectF rectShow;
            if (ASP > aspectRatio) {
                rectShow = new RectF(0, 0, aspectRatio / ASP, 1f);
            } else {
                rectShow = new RectF(0, 0, 1f, ASP / aspectRatio);
            }
            dataModel.setCropRect(rectShow);
            cropView.resetCrop(3);
        }
        // Posted to the view so the start-up tool opens after init has returned.
        $(R.id.menu_fragment).post(() -> applyFunctionMode());
    }

    /**
     * ************************* initView *************************
     */
    private void initView() {
        // Must run before init, which uses showImage, cropView and rootLayout.
        rootLayout = $(R.id.root);
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        exportButton = $(R.id.btnExport);
        exportButton.setText(getString(R.string.save));
        $(R.id.btnClose).setOnClickListener(this::onCloseClicked);
        exportButton.setOnClickListener(this::onExportClicked);
        showImage = $(R.id.show_image);
        showImage.setMinimumScale(0.5f);
        //点击事件
        showImage.setOnViewTapListener((view, x, y) -> {
        });
        cropView = $(R.id.cv_crop);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Crop view callbacks advance the cover-ratio prompt state.
        cropView.setListener(() -> cycleCoverProportion());
        ColorDragView colorDragView = $(R.id.color_bg);
        colorDragView.setColorChangedListener((color, position) -> onColorChanged(color, position));
    }

    private void onCloseClicked(View view){
        onBackPressed();
    }

    private void onExportClicked(View view){
        onSure();
    }

    private void onSure() {
        // Ignores the tap while a save is queued or running, because submitted tasks outnumber
        // completed ones.
        if (saveExecutor != null && saveExecutor.getTaskCount() > saveExecutor.getCompletedTaskCount()) {
            return;
        }
        // Id 1 (crop) and id 0 both save through the executor, id 2 closes the overlay editor with
        // its edits kept, and other ids do nothing.
        int id = menuFragment.getSelectedId();
        if (id == 1) {
            if (transformedBitmap != null && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }
            DialogToastUtils.showLoading(this, getString(R.string.loading));
            // A full-resolution decode replaces the capped bitmap. The caches below were sized to
            // the old bitmap, so they are recycled and rebuilt at the new size.
            originalBitmap = MediaLoadUtils.decodeBitmap(EditPictureActivity.this, picturePath, null);
            if (subtitleBitmap != null && !subtitleBitmap.isRecycled()) {
                subtitleBitmap.recycle();
                subtitleBitmap = null;
            }
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                stickerBitmap.recycle();
                stickerBitmap = null;
            }
            if (transformedBitmap != null && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }
            getSaveExecutor().execute(() -> saveCoverPicture());
        } else if (id == 2) {//字幕完成
            overlayController.finish(true);
        } else if (id == 0) {
            DialogToastUtils.showLoading(this, getString(R.string.loading));
            originalBitmap = MediaLoadUtils.decodeBitmap(EditPictureActivity.this, picturePath, null);
            if (subtitleBitmap != null && !subtitleBitmap.isRecycled()) {
                subtitleBitmap.recycle();
                subtitleBitmap = null;
            }
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                stickerBitmap.recycle();
                stickerBitmap = null;
            }
            if (transformedBitmap != null && !transformedBitmap.isRecycled()) {
                transformedBitmap.recycle();
                transformedBitmap = null;
            }
            getSaveExecutor().execute(() -> saveEditedPicture());
        }
    }

    /**
     * 切换封面比例提示状态
     */
    private void cycleCoverProportion() {
        if (coverProportion == -1 || coverProportion == 1) {
            return;
        }
        if (coverProportion == 2) {
            coverProportion = -1; //重置
        } else {
            coverProportion = 1;
        }
        onToast(getString(R.string.cover_prompt_proportion));
    }

    /**
     * 背景颜色改变
     *
     * @param color    颜色值
     * @param position 颜色位置
     */
    private void onColorChanged(int color, int position) {
        // The colour takes effect at render time through eraseColor.
        dataModel.setBackgroundColor(color);
        cropView.resetCrop(4);
    }

    /**
     * which follows the order of R.array.crop_scale, and an unmatched index keeps the image's own
     * ratio, which gives a full rect. For example, 720x960 (0.75) with 16:9 gives height
     * 0.75/1.778 = 0.421875, so a 720x405 crop.
     */
    private void onScaleSelected(DialogInterface dialog, int which) {
        float aspectRatio;
        float ASP = dataModel.getWidth() * 1.0f / dataModel.getHeight();
        if (which == 0) { //1:1
            aspectRatio = 1f;
        } else if (which == 1) { //16:9
            aspectRatio = 1.7777778f;
        } else if (which == 2) { //9:16
            aspectRatio = 0.5625f;
        } else if (which == 3) { //4:3
            aspectRatio = 1.3333334f;
        } else if (which == 4) {//3:4
            aspectRatio = 0.75f;
        } else {
            aspectRatio = ASP;
        }
        RectF rectShow;
        if (ASP > aspectRatio) {
            rectShow = new RectF(0, 0, aspectRatio / ASP, 1f);
        } else {
            rectShow = new RectF(0, 0, 1f, ASP / aspectRatio);
        }
        dataModel.setCropRect(rectShow);
        cropView.resetCrop(3);
    }

    /**
     * In crop mode the crop view's pending change is undone before the shared reset.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        if (menuFragment.getSelectedId() == 1) {
            cropView.cancelCrop();
        }
        onEditReset();
        dialog.dismiss();
    }

    /**
     * Finishes without setting a result, so no picture is returned to the caller.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
        dialog.dismiss();
    }

    /**
     * ************************* MenuFragment Listener *************************
     */
    @Override
    public void onText() {
        overlayController.showSubtitleInput();
    }

    /**
     * Hides the background menu, moves the cover prompt from 0 to 2 or from 1 to -1 when opened
     * from a cover, then opens the ratio list, whose picks go to onScaleSelected.
     */
    @Override
    public void onScale() {
        setViewVisibility(R.id.menu_background, false);
        String[] cropScale = getResources().getStringArray(R.array.crop_scale);
        if (fromCover) {
            if (coverProportion != -1 && coverProportion != 2) {
                if (coverProportion == 1) {
                    coverProportion = -1; //重置
                } else {
                    coverProportion = 2;
                }
                onToast(getString(R.string.cover_prompt_proportion));
            }
        }
        DialogToastUtils.showListDialog(this, getString(R.string.compress_size_constrain), cropScale, (dialog, which) -> onScaleSelected(dialog, which));
    }

    /**
     * 还原对话框
     */
    public void showCancelEditDialog() {
        // The cancel button does nothing; confirming runs onCancelConfirmed.
        DialogToastUtils.createConfirmDialog(this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed), getString(R.string.cancel), R.color.sub_menu_bgcolor, (dialog, which) -> {
        }, getString(R.string.sure), R.color.sub_menu_bgcolor, (dialog, which) -> onCancelConfirmed(dialog, which), false, null).show();
    }

    public void showExitDialog() {
        DialogToastUtils.createConfirmDialog(this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed), getString(R.string.cancel), R.color.sub_menu_bgcolor, (dialog, which) -> {
        }, getString(R.string.sure), R.color.sub_menu_bgcolor, (dialog, which) -> onExitConfirmed(dialog, which), false, null).show();
    }

    @Override
    public void onBackground() {
        // Toggles the background colour menu open or closed.
        if($(R.id.menu_background).getVisibility() == View.GONE){
            setViewVisibility(R.id.menu_background, true);
        } else {
            setViewVisibility(R.id.menu_background, false);
        }
    }

    @Override
    public void onRotate() {
        setViewVisibility(R.id.menu_background, false);
        // Each tap subtracts 90 degrees with no wrap, so four taps give -360. Clearing the cache
        // makes the next render rotate again.
        dataModel.setRotation(dataModel.getRotation() - 90);
        transformedBitmap = null;
        cropView.resetCrop(2);
    }

    @Override
    public void onCrop() {
        setViewVisibility(R.id.rl_menu_crop, true);
        showImage.setVisibility(View.GONE);
        showCropView();
    }

    @Override
    public void onMirrorH() {
        setViewVisibility(R.id.menu_background,false);
        dataModel.setMirrorH(!dataModel.isMirrorH());
        transformedBitmap = null;
        // resetCrop is passed a different code per kind of change: 0 reset, 1 mirror or flip, 2
        // rotation, 3 crop ratio, 4 background.
        cropView.resetCrop(1);
    }

    @Override
    public void onMirrorV() {
        setViewVisibility(R.id.menu_background,false);
        dataModel.setFlipV(!dataModel.isFlipV());
        transformedBitmap = null;
        cropView.resetCrop(1);
    }

    /**
     * The crop view gets its bitmap only when it goes from hidden to shown, so repeat calls keep
     * the current one.
     */
    public void showCropView() {
        setViewVisibility(R.id.menu_background,false);
        if (cropView.getVisibility() == View.GONE) {
            cropView.setVisibility(View.VISIBLE);
            Bitmap bmp = copyOriginalBitmap();
            cropView.setBitmap(bmp);
        }
    }

    @Override
    public void onBackPressed() {
        // Ids 0 and 1 ask before exiting, id 2 closes the overlay editor and drops its edits, and
        // any other id asks before undoing all changes.
        int id = menuFragment.getSelectedId();
        if (id == 0) {
            showExitDialog();
        } else if (id == 2) {
            overlayController.finish(false);
        } else if (id == 1) {
            showExitDialog();
        } else {
            showCancelEditDialog();
        }
    }

    @Override
    public void onCancel() {
        // The menu's cancel action goes through the same path as the export button.
        onSure();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
        Intent intent = getIntent();
        picturePath = intent.getStringExtra("picture_path");
        // With no path there is nothing to edit, so the activity finishes before any view or model
        // is set up.
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }
        title = getString(R.string.desc);
        title = intent.getStringExtra("title");
        // Defaults to 0 when the extra is missing, which turns off the forced cover crop.
        aspectRatio = intent.getFloatExtra("ASP", 0);
        fromCover = intent.getBooleanExtra("from_cover", false);
        function = intent.getIntExtra("function", 0);
        initView();
        init();
    }

    @Override
    protected void onDestroy() {
        // Each release is null-checked because onCreate can finish early, before init creates
        // these objects. shutdown stops new saves but lets one already submitted finish.
        super.onDestroy();
        if (overlayController != null) {
            overlayController.release();
        }
        if (dataModel != null) {
            dataModel.clear();
        }
        if (cropView != null) {
            cropView.releaseBitmaps();
        }
        if (saveExecutor != null) {
            saveExecutor.shutdown();
        }
    }

    @Override
    public void onReset() {
        // Restores the default transform; offsets of 0.5 mean no shift in applyTransform. The crop
        // rect is cleared and, for a cover, set again to the required ratio.
        dataModel.setBackgroundColor(Color.BLACK);
        dataModel.setRotation(0);
        dataModel.setScale(1);
        dataModel.setOffsetX(0.5f);
        dataModel.setOffsetY(0.5f);
        dataModel.setFlipV(false);
        dataModel.setMirrorH(false);
        transformedBitmap = null;
        dataModel.setCropRect(null);
        if (fromCover && aspectRatio > 0) { //重置时，需要重新设置裁剪框
            float ASP = dataModel.getWidth() * 1.0f / dataModel.getHeight();
            RectF rectShow;
            if (ASP > aspectRatio) {
                rectShow = new RectF(0, 0, aspectRatio / ASP, 1f);
            } else {
                rectShow = new RectF(0, 0, 1f, ASP / aspectRatio);
            }
            dataModel.setCropRect(rectShow);
        }
        cropView.resetCrop(0);
    }

    @Override
    public void onDoodle() {
        overlayController.showDoodle();
    }

    @Override
    public void onSticker() {
        overlayController.showSticker();
    }

    @Override
    public void onDoodleMenu() {
        // Renders the preview first and resets zoom to 1 so the display rect handed to the overlay
        // editor matches the image on screen. The layer caches are recycled so the next render
        // picks up the new edits.
        refreshPreview();
        showImage.setScale(1, true);
        setViewVisibility(R.id.rl_menu_doodle,true);
        if (subtitleBitmap != null && !subtitleBitmap.isRecycled()) {
            subtitleBitmap.recycle();
            subtitleBitmap = null;
        }
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }
        overlayController.applyArea(showImage.getDisplayRect());
        onDoodle();
    }

}
