package com.dalrivio.publik;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvaza.listener.ExportListener;
import com.dalrivio.api.manager.ExportConfiguration;

import java.io.File;

/**
 * Base of the tools that export what they edit. Export runs once the storage permission is there
 * (checkStoragePermission, then onStorageWithPermissionGranted); exportListener ends the tool with
 * the exported file under "edit_result". The export configuration's watermark is shown over the
 * preview where the export will put it.
 */
public abstract class BaseExportActivity extends BaseActivity {

    /**
     * The export configuration of the export under way (set when the permission is there).
     */
    protected ExportConfiguration exportOptions;
    /**
     * The file the tool exports into; null lets the export make a new one in the export folder.
     */
    protected String exportPath;
    private int permissionRequestCode = -1;
    private ViewGroup watermarkParent;
    private View watermarkView;

    /**
     * Ends the tool with the exported file (the third argument of onExportEnd) under
     * "edit_result"; a failed export leaves the tool open.
     */
    protected final ExportListener exportListener = new ExportListener() {
        @Override
        public void onExportStart() {
        }

        @Override
        public boolean onExporting(int timeMS, int totalMs) {
            return !isFinishing();
        }

        @Override
        public void onExportEnd(int resultCode, int exception, String msg) {
            if (resultCode >= 0 && !TextUtils.isEmpty(msg)) {
                Intent intent = new Intent();
                intent.putExtra("edit_result", msg);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * @return the configuration the tool exports with
     */
    public abstract ExportConfiguration getExportConfig();

    /**
     * Starts the export; called once the storage permission is there.
     */
    public abstract void onStorageWithPermissionGranted();

    /**
     * Asks for what saving needs (writing to storage before Android 10) under the request code,
     * then exports through onStorageWithPermissionGranted.
     */
    protected void checkStoragePermission(int requestCode) {
        exportOptions = getExportConfig();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onStorageWithPermissionGranted();
        } else {
            permissionRequestCode = requestCode;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != permissionRequestCode) {
            return;
        }
        permissionRequestCode = -1;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onStorageWithPermissionGranted();
        } else {
            onToast(R.string.vemultitrack_dialog_message_permission);
        }
    }

    /**
     * Shows the export configuration's watermark (its text, or else its picture) over the
     * preview in the container; nothing when it has none.
     */
    protected void showWatermark(ViewGroup container) {
        if (container == null) {
            return;
        }
        if (watermarkView != null && watermarkParent != null) {
            watermarkParent.removeView(watermarkView);
        }
        watermarkView = null;
        watermarkParent = container;
        ExportConfiguration config = getExportConfig();
        if (config == null) {
            return;
        }
        if (config.enableTextWatermark && !TextUtils.isEmpty(config.textWatermarkContent)) {
            TextView text = new TextView(this);
            text.setText(config.textWatermarkContent);
            if (config.textWatermarkSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textWatermarkSize);
            }
            text.setTextColor(config.textWatermarkColor != 0 ? config.textWatermarkColor : 0xffffffff);
            if (config.textWatermarkShadowColor != 0) {
                text.setShadowLayer(2f, 1f, 1f, config.textWatermarkShadowColor);
            }
            watermarkView = text;
        } else if (!TextUtils.isEmpty(config.getWatermarkPath()) && new File(config.getWatermarkPath()).exists()) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(config.getWatermarkPath()));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            watermarkView = image;
        }
        if (watermarkView != null) {
            container.addView(watermarkView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fixWatermarkRect();
        }
    }

    /**
     * Places the watermark over the preview as it is laid out now.
     */
    protected void fixWatermarkRect() {
        fixWatermarkRect(0);
    }

    /**
     * Places the watermark over the preview after the delay (ms), once a new aspect ratio has
     * been laid out: by gravity and offsets, or in the configuration's rect (fractions of the
     * preview).
     */
    protected void fixWatermarkRect(int delay) {
        final View view = watermarkView;
        final ViewGroup parent = watermarkParent;
        if (view == null || parent == null) {
            return;
        }
        parent.postDelayed(() -> {
            int width = parent.getWidth();
            int height = parent.getHeight();
            ExportConfiguration config = getExportConfig();
            if (width == 0 || height == 0 || config == null || view.getParent() != parent) {
                return;
            }
            Rect out = new Rect();
            RectF showRect = config.watermarkShowRectF;
            if (!config.isGravityMode && showRect != null && !showRect.isEmpty()) {
                out.set((int) (showRect.left * width), (int) (showRect.top * height),
                        (int) (showRect.right * width), (int) (showRect.bottom * height));
            } else {
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                Gravity.apply(config.mWatermarkGravity, view.getMeasuredWidth(), view.getMeasuredHeight(),
                        new Rect(0, 0, width, height), config.xAdj, config.yAdj, out);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = out.width();
            lp.height = out.height();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(out.left, out.top, 0, 0);
                if (lp instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) lp).gravity = Gravity.LEFT | Gravity.TOP;
                }
                view.setLayoutParams(lp);
            } else {
                view.setLayoutParams(lp);
                view.setX(out.left);
                view.setY(out.top);
            }
        }, delay);
    }
}
