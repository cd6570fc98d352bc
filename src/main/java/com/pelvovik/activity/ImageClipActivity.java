/*
 * Lets the user drag a crop rectangle over an image and saves that region as a new PNG, handing
 * its path back as the activity result. onCreate inflates the layout, looks up the views, wires
 * the listeners, then reads the intent extras and decodes the bitmap. Sizing is posted so it runs
 * once clipLayout has been measured; it fits the image view inside that area and records
 * displayWidth. Export maps the cut rectangle from on-screen pixels back to bitmap pixels on a
 * background task, then sets the result and finishes. When the "bili" extra is 1 the ratio bar is
 * hidden and the crop box is locked to the width/height extras.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.CutView;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

/**
 * 图像剪裁Activity。
 */
public class ImageClipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "imgPath" extra; the decode code treats it either as a URI string or as a
     * plain file path.
     */
    private String imagePath;

    /**
     * Taken from the "width" extra (0 if absent, per Bundle.getInt); only used to lock the crop
     * ratio when biliType is 1.
     */
    private int sourceWidth;

    private int sourceHeight;

    /**
     * 1 selects fixed-ratio mode; any other value, including the default 0, shows the ratio bar.
     */
    private int biliType;

    private ImageView closeImage;

    private RelativeLayout clipLayout;

    private ImageView clipImage;

    /**
     * Source image; may be swapped for a downscaled copy in initView, and stays null if every
     * decode fails.
     */
    private Bitmap bitmap;

    private CutView cutView;

    private TextView exportButton;

    private RelativeLayout titleLayout;

    private RelativeLayout biliLayout;

    private LinearLayout freeOption;

    private ImageView freeIcon;

    private LinearLayout option11;

    private ImageView ratio11Icon;

    private LinearLayout option169;

    private ImageView ratio169Icon;

    private LinearLayout option916;

    private ImageView ratio916Icon;

    private LinearLayout option43;

    private ImageView ratio43Icon;

    private LinearLayout option34;

    private ImageView ratio34Icon;

    private LinearLayout option32;

    private ImageView ratio32Icon;

    private LinearLayout option23;

    private ImageView ratio23Icon;

    /**
     * Stays 0 until updateImageSize runs; onSure divides by it to map crop coordinates back to
     * bitmap pixels.
     */
    private int displayWidth;  // display image width

    /**
     * Only imgPath is set here, so width, height and bili read as 0 and the screen opens in
     * free-ratio mode with the ratio bar shown.
     */
    public static Intent createIntent(Context context, String imgPath) {
        Intent intent = new Intent(context, ImageClipActivity.class);
        intent.putExtra("imgPath", imgPath);
        return intent;
    }

    /**
     * Fits the bitmap inside clipLayout keeping its aspect. For a 600x1200 bitmap in an 800x1200
     * area, 1200*800=960000 > 600*1200=720000, so the height fills: 600x1200. For a 1000x500
     * bitmap, 500*800 < 1000*1200, so the width fills: 800x400.
     */
    private void updateImageSize() {
        int cw = clipLayout.getWidth();
        int ch = clipLayout.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clipImage.getLayoutParams();
        // Cross-multiplying compares the two aspect ratios without floating-point division.
        if (bitmap.getHeight() * cw > bitmap.getWidth() * ch) { // 基于高
            params.width = bitmap.getWidth() * ch / bitmap.getHeight();
            params.height = ch;
        } else {
            params.width = cw;
            params.height = cw * bitmap.getHeight() / bitmap.getWidth();
        }
        displayWidth = params.width;
        clipImage.setLayoutParams(params);
        clipImage.setImageBitmap(bitmap);
        // Queued behind the layout change requested above, so the ratio is applied after the new
        // image size is in place.
        cutView.post(new Runnable() {
            @Override
            public void run() {
                // 根据比例初始化cutview
                if (biliType == 1)
                    cutView.setIsTogether((float) sourceWidth / (float) sourceHeight);
            }
        });
    }

    private void onSure() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            String retPath;

            @Override
            public void onBackground() {
                if (bitmap == null)
                    return;
                // The rectangle is in clipImage's on-screen pixels, which is why it is scaled by
                // bitmap width over displayWidth.
                float[] cutArr = cutView.getCutArr();  //[0]left [1]top [2]right [3]bottom
                // One factor serves both axes because updateImageSize kept the aspect. Example:
                // bitmap 1920 wide shown 960 wide gives scale 2, so a left edge at 100 becomes
                // x=200.
                float scale = bitmap.getWidth() / (float) displayWidth; // 裁剪图片的宽高切割实际比例
                int x = (int) (cutArr[0] * scale);
                int y = (int) (cutArr[1] * scale);
                int cw = (int) ((cutArr[2] - cutArr[0]) * scale);
                int ch = (int) ((cutArr[3] - cutArr[1]) * scale);
                // Math.min trims the size so float truncation cannot push the region past the
                // bitmap's right or bottom edge.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, Math.min(bitmap.getWidth() - x, cw), Math.min(bitmap.getHeight() - y, ch), null, false);
                final String outPath = StoragePaths.getStickerFilePath("clip", "png");
                // retPath is assigned inline; if bitmap was null it stays null and onEnd reports
                // RESULT_CANCELED.
                BitmapUtils2.saveBitmap(newBitmap, retPath = outPath, true);
            }


            @Override
            public void onEnd() {
                super.onEnd();
                Intent intent = new Intent();
                intent.putExtra("imgPath", retPath);

                setResult(retPath != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();

            }
        });


    }

    /**
     * Must run after init, since the fields are null until their views are looked up.
     */
    public void bindClickListeners() {
        closeImage.setOnClickListener(this);
        exportButton.setOnClickListener(this);

        freeOption.setOnClickListener(this);
        option11.setOnClickListener(this);
        option169.setOnClickListener(this);
        option916.setOnClickListener(this);
        option43.setOnClickListener(this);
        option34.setOnClickListener(this);
        option32.setOnClickListener(this);
        option23.setOnClickListener(this);
    }

    public void init() {
        closeImage = findViewById(R.id.img_close);
        clipLayout = findViewById(R.id.rl_clip);
        clipImage = findViewById(R.id.img_clip);

        cutView = findViewById(R.id.cut_view);
        exportButton = findViewById(R.id.btnExport);

        titleLayout = findViewById(R.id.rl_title);
        biliLayout = findViewById(R.id.rl_bili);

        freeOption = findViewById(R.id.ll_ziyou);
        freeIcon = findViewById(R.id.img_ziyou);

        option11 = findViewById(R.id.ll_1_1);
        ratio11Icon = findViewById(R.id.img_1_1);

        option169 = findViewById(R.id.ll_16_9);
        ratio169Icon = findViewById(R.id.img_16_9);

        option916 = findViewById(R.id.ll_9_16);
        ratio916Icon = findViewById(R.id.img_9_16);

        option43 = findViewById(R.id.ll_4_3);
        ratio43Icon = findViewById(R.id.img_4_3);

        option34 = findViewById(R.id.ll_3_4);
        ratio34Icon = findViewById(R.id.img_3_4);

        option32 = findViewById(R.id.ll_3_2);
        ratio32Icon = findViewById(R.id.img_3_2);

        option23 = findViewById(R.id.ll_2_3);
        ratio23Icon = findViewById(R.id.img_2_3);
    }

    /**
     * Uses biliLayout and clipLayout, so it has to follow init.
     */
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setTranslucentStatus(this, true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePath = bundle.getString("imgPath");
            sourceWidth = bundle.getInt("width");
            sourceHeight = bundle.getInt("height");
            biliType = bundle.getInt("bili");

            // The two modes try the decoders in opposite order: fixed-ratio mode tries the URI
            // first and falls back to the file path; free mode tries the file path first.
            if (biliType == 1) {  // 固定比例
                biliLayout.setVisibility(View.GONE);
                bitmap = BitmapUtils2.decodeBitmapFromUri(this, Uri.parse(imagePath));
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeFile(imagePath);
            } else {
                biliLayout.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null)
                    bitmap = BitmapUtils2.decodeBitmapFromUri(this, Uri.parse(imagePath));
            }

            // Leaves the image unsized and displayWidth at 0.
            if (bitmap == null)
                return;

            // opengl Texture bitmap内存优化, 大小限制 opengl (1920*1920).
            if ((bitmap.getWidth() > 1920 || bitmap.getHeight() > 1920)) {
                // If the downscale throws, the assignment is skipped and the oversized bitmap is
                // kept.
                try {
                    bitmap = MiscUtils.getBitmapByMedia(new MediaObject(imagePath), 1920);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            updateImageSizeLater();
        }
    }


    /**
     * 清空比例状态图标
     */
    public void resetProportionIcons() {
        freeIcon.setBackgroundResource(R.drawable.ic_proportion_free_n);
        ratio11Icon.setBackgroundResource(R.drawable.ic_proportion_1_1_n);
        ratio169Icon.setBackgroundResource(R.drawable.ic_proportion_16_9_n);
        ratio916Icon.setBackgroundResource(R.drawable.ic_proportion_9_16_n);
        ratio43Icon.setBackgroundResource(R.drawable.ic_proportion_4_3_n);
        ratio34Icon.setBackgroundResource(R.drawable.ic_proportion_3_4_n);
        ratio32Icon.setBackgroundResource(R.drawable.ic_proportion_3_2_n);
        ratio23Icon.setBackgroundResource(R.drawable.ic_proportion_2_3_n);
    }

    /**
     * 稍后刷新图片
     */
    public void updateImageSizeLater() {
        // Posting waits for clipLayout to be laid out; called earlier, getWidth and getHeight
        // would return 0.
        clipLayout.post(() -> updateImageSize());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            finish();

        } else if (id == R.id.btnExport) {
            // The export button is disabled at once so repeated taps cannot start a second save;
            // it is not re-enabled because onEnd finishes the activity.
            $(R.id.btnExport).setEnabled(false);
            onSure();

        } else if (id == R.id.ll_ziyou) {
            resetProportionIcons();
            freeIcon.setBackgroundResource(R.drawable.ic_proportion_free_selected);
            // Each ratio branch first resets the cut view's parameters and then applies its own
            // setting, so a previous ratio does not carry over.
            cutView.initParams();
            cutView.setScale(1);// 宽自由缩放

        } else if (id == R.id.ll_1_1) {
            resetProportionIcons();
            ratio11Icon.setBackgroundResource(R.drawable.ic_proportion_1_1_selected);
            cutView.initParams();
            // Ratios are passed as width over height, e.g. 16/9 ≈ 1.78 and 9/16 = 0.5625.
            cutView.setIsTogether((float) 1 / 1);

        } else if (id == R.id.ll_16_9) {
            resetProportionIcons();
            ratio169Icon.setBackgroundResource(R.drawable.ic_proportion_16_9_selected);
            cutView.initParams();
            cutView.setIsTogether((float) 16 / 9);

        } else if (id == R.id.ll_9_16) {
            resetProportionIcons();
            ratio916Icon.setBackgroundResource(R.drawable.ic_proportion_9_16_selected);
            cutView.initParams();
            cutView.setIsTogether((float) 9 / 16);

        } else if (id == R.id.ll_4_3) {
            resetProportionIcons();
            ratio43Icon.setBackgroundResource(R.drawable.ic_proportion_4_3_selected);
            cutView.initParams();
            cutView.setIsTogether((float) 4 / 3);

        } else if (id == R.id.ll_3_4) {
            resetProportionIcons();
            ratio34Icon.setBackgroundResource(R.drawable.ic_proportion_3_4_selected);
            cutView.initParams();
            cutView.setIsTogether((float) 3 / 4);

        } else if (id == R.id.ll_3_2) {
            resetProportionIcons();
            ratio32Icon.setBackgroundResource(R.drawable.ic_proportion_3_2_selected);
            cutView.initParams();
            cutView.setIsTogether((float) 3 / 2);

        } else if (id == R.id.ll_2_3) {
            resetProportionIcons();
            ratio23Icon.setBackgroundResource(R.drawable.ic_proportion_2_3_selected);
            cutView.initParams();
            cutView.setIsTogether((float) 2 / 3);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, or every findViewById returns null.
        setContentView(R.layout.vemultitrack_activity_image_clip);
        init();
        bindClickListeners();
        initView();
    }

}
