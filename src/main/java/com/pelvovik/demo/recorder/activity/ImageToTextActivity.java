/*
 * Lets the user frame a picture named by the intent's path, then runs Chinese text recognition on
 * the framed region and shows the text for copying. onCreate reads the path, binds views, and
 * loads the bitmap into a crop model that it shares with the crop view. It then posts a copy of
 * the bitmap to that view. Rotating and resetting only edit the shared model. Recognizing redraws
 * the source through the model's flips, scale, rotation and offsets, cuts a region the size of the
 * crop rectangle, and hands it to a new recognizer whose callbacks swap the crop screen for the
 * result text.
 */
package com.pelvovik.demo.recorder.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.picture.PictureFileHelper;
import com.dalrivio.pro.picture.PictureData;
import com.pelvovik.demo.recorder.ui.CropView;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.TextProcessor;
import com.tradplus.ads.VisionProcessor;

public class ImageToTextActivity extends BaseActivity {

    /**
     * Holds the image size, crop rectangle, rotation, scale, offsets, flips and background colour.
     * The crop view and applyCropTransform both read it.
     */
    private PictureData cropModel;
    private Bitmap sourceBitmap;
    /**
     * Caches the transformed source between draws. onSure recycles it before each recognition so
     * the next draw picks up the model's current state.
     */
    private Bitmap processedBitmap;

    private String picturePath;
    private CropView cropView;
    private EditText resultText;
    private TextView confirmButton;
    private TextView titleView;

    /**
     * Target width-to-height ratio for the crop rectangle. It takes effect only when lockAspect is
     * true and the ratio is above zero.
     */
    private float aspectRatio = 0f;
    private boolean lockAspect = false;

    private VisionProcessor textRecognizer;

    /**
     * Each tap subtracts 90 degrees without wrapping, so the rotation runs 0, -90, -180, -270,
     * -360.
     */
    private void rotateCounterClockwise() {
        cropModel.setRotation(cropModel.getRotation() - 90f);
        cropView.resetCrop(2);
    }

    /**
     * The extra key must match the one onCreate reads, or the activity finishes at once.
     */
    public static void start(Activity activity, String picturePath, int requestCode) {
        Intent intent = new Intent(activity, ImageToTextActivity.class);
        intent.putExtra("picture_path", picturePath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Stops any earlier recognizer before replacing it, so only the newest listener updates the
     * screen. A new recognizer is built for every recognition.
     */
    private void createTextRecognizer() {
        if (textRecognizer != null) {
            textRecognizer.stop();
        }

        textRecognizer = new TextProcessor(this, new ChineseTextRecognizerOptions.Builder().build(), new TextProcessor.TextResultListener() {
            @Override
            public void onSuccess(Text results) {
                titleView.setText(R.string.vemultitrack_recorder_image2text_result);
                cropView.setVisibility(View.GONE);
                $(R.id.ll_menu).setVisibility(View.GONE);
                $(R.id.view).setVisibility(View.GONE);
                resultText.setText(results.getText());
                confirmButton.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
                DialogToastUtils.dismissProgress();
            }

            @Override
            public void onFailure(Exception exception) {
                DialogToastUtils.dismissProgress();
                onToast(R.string.vemultitrack_recorder_image2text_result_failed);
            }
        });
    }

    private Bitmap copySourceBitmap() {
        return Bitmap.createBitmap(sourceBitmap);
    }

    private void init() {
        cropModel = new PictureData();
        // May return null, in which case the model keeps its default size and later steps return
        // early.
        sourceBitmap = PictureFileHelper.loadBitmap(this, picturePath, 960, 960);

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            cropModel.setSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }

        cropView.setDataModel(cropModel);

        // Fits the widest rectangle of the locked ratio. For a 960x480 image the ratio is 2.0;
        // with aspectRatio 1.0 this gives (0,0,0.5,1), which is half the width at full height.
        if (lockAspect && aspectRatio > 0f) {
            float ratio = cropModel.getWidth() * 1.0f / cropModel.getHeight();
            RectF rectF;
            if (ratio > aspectRatio) {
                rectF = new RectF(0, 0, aspectRatio / ratio, 1);
            } else {
                rectF = new RectF(0, 0, 1, ratio / aspectRatio);
            }
            cropModel.setCropRect(rectF);

            cropView.resetCrop(3);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initView() {
        $(R.id.iv_left).setOnClickListener(view -> onBackClick(view));
        cropView = $(R.id.cv_crop);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        resultText = $(R.id.tv_text);
        confirmButton = $(R.id.tv_sure);
        titleView = $(R.id.tv_title);
        confirmButton.setOnClickListener(v -> onCopyClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_to_text);

        picturePath = getIntent().getStringExtra("picture_path");

        // A null or empty path finishes before any view or model is set, which is why onDestroy
        // checks for null.
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }

        initView();
        init();

        $(R.id.llXuanzhuan).setOnClickListener(v -> rotateCounterClockwise());
        $(R.id.llQuanxuan).setOnClickListener(view -> onResetClick(view));
        $(R.id.llShibie).setOnClickListener(view -> onRecognizeClick(view));

        // Deferred through the view's queue so the bitmap is set after onCreate returns and layout
        // can run.
        cropView.post(() -> {
            updateCropBitmap();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both stay null when the activity finished early for a missing path
        if (cropModel != null) {
            cropModel.release();
        }
        if (cropView != null) {
            cropView.releaseBitmaps();
        }
        if (textRecognizer != null) {
            textRecognizer.stop();
            textRecognizer = null;
        }
    }

    /**
     * Returns a bitmap the size of srcBitmap with the model's edits applied, or null if either
     * bitmap is missing or recycled. The matrix steps run in order: flips, then scale, then
     * rotation, then translation.
     */
    private Bitmap applyCropTransform(Bitmap srcBitmap) {
        if (srcBitmap == null || srcBitmap.isRecycled() || sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Matrix m = new Matrix();

        boolean flipY = cropModel.isFlipY();
        boolean flipX = cropModel.isFlipX();
        if (flipX) {
            m.postScale(-1, 1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        if (flipY) {
            m.postScale(1, -1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        m.postScale(cropModel.getScale(), cropModel.getScale(), srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);

        RectF rect = cropModel.getCropRect();
        // The pivot is the crop rectangle's centre in pixels. For example, rect (0,0,0.5,1) on a
        // 960x720 image pivots at (240,360).
        m.postRotate(cropModel.getRotation(), srcBitmap.getWidth() * rect.centerX(), srcBitmap.getHeight() * rect.centerY());

        // An offset of 0.5 means no shift. For example, offsetX 0.7 on a 960-wide image moves the
        // picture (0.7-0.5)*960 = 192 px right.
        m.postTranslate((cropModel.getOffsetX() - 0.5f) * srcBitmap.getWidth(), (cropModel.getOffsetY() - 0.5f) * srcBitmap.getHeight());

        canvas.drawBitmap(srcBitmap, m, null);

        return bitmap;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onCopyClick(View v) {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Only the edited text is copied; the label is not shown as content.
        ClipData clip = ClipData.newPlainText("Label", resultText.getText().toString()); // 文本型数据
        clipboard.setPrimaryClip(clip);  // 设置文本数据到剪贴版
        onToast(R.string.vemultitrack_recorder_image2text_copy_board);
    }

    private void onSure() {
        if (processedBitmap != null && !processedBitmap.isRecycled()) {
            processedBitmap.recycle();
            processedBitmap = null;
        }

        recognizeText();
    }

    private void onResetClick(View v) {
        resetCrop();
    }

    private void onRecognizeClick(View v) {
        onSure();
    }

    private void updateCropBitmap() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        Bitmap bitmap = copySourceBitmap();
        cropView.setBitmap(bitmap);
    }

    /**
     * Reloads the source if it is null. It draws onto a blank bitmap of the same size filled with
     * the model's background colour, so any area the transformed image leaves uncovered shows that
     * colour.
     */
    private Bitmap cropAndRecognize(boolean recognize) {
        if (sourceBitmap == null) {
            sourceBitmap = PictureFileHelper.loadBitmap(this, picturePath, 960, 960);
        }

        Bitmap bitmap = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (bitmap == null) {
            onToast(getString(R.string.photo_save_fail));
            return null;
        }

        bitmap.eraseColor(cropModel.getBackgroundColor());

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Reuses the cached transform when one exists. onSure clears it first, so a recognition
        // always redraws it.
        if (processedBitmap == null || processedBitmap.isRecycled()) {
            processedBitmap = applyCropTransform(sourceBitmap);
        }
        canvas.drawBitmap(processedBitmap, 0, 0, null);

        RectF rect = cropModel.getCropRect();
        // Takes the crop rectangle's width and height fractions from the top-left corner. For
        // example, a 960x720 bitmap with rect width 0.5 and height 1 gives 480x720. A fraction
        // that truncates to 0 px makes createBitmap throw IllegalArgumentException.
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) (bitmap.getWidth() * rect.width()), (int) (bitmap.getHeight() * rect.height()));

        createTextRecognizer();
        recognizeBitmap(cropBitmap);
        return cropBitmap;
    }

    private void recognizeText() {
        DialogToastUtils.showLoading(this, getString(R.string.vemultitrack_recorder_loading_identify));
        cropAndRecognize(true);
    }

    private void recognizeBitmap(Bitmap cropBitmap) {
        if (cropBitmap == null) {
            return;
        }

        if (null != textRecognizer) {
            textRecognizer.processBitmap(cropBitmap);
        } else {
            Log.e(TAG, "Null imageProcessor, please check adb logs for imageProcessor creation error");
        }
    }

    /**
     * Restores the model's defaults. Offsets of 0.5 mean zero translation in applyCropTransform,
     * and a null crop rectangle is left for the model or view to handle. If aspect locking
     * applies, the locked crop rectangle is then recomputed, as in init.
     */
    public void resetCrop() {
        cropModel.setBackgroundColor(Color.BLACK);
        cropModel.setRotation(0);
        cropModel.setScale(1);
        cropModel.setOffsetX(0.5f);
        cropModel.setOffsetY(0.5f);
        cropModel.setFlipX(false);
        cropModel.setFlipY(false);

        cropModel.setCropRect(null);

        if (lockAspect) {
            if (aspectRatio > 0f) {
                float ratio = cropModel.getWidth() * 1.0f / cropModel.getHeight();
                RectF rectF;
                if (ratio > aspectRatio) {
                    rectF = new RectF(0, 0, aspectRatio / ratio, 1);
                } else {
                    rectF = new RectF(0, 0, 1, ratio / aspectRatio);
                }
                cropModel.setCropRect(rectF);
            }
        }

        cropView.resetCrop(0);
    }
}
