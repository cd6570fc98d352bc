/*
 * Text-card editor. The user types into an ExtEditPic and picks a font, text color, background
 * color and alignment. On confirm, the view's drawing cache is saved as a temp PNG, wrapped in a
 * MediaObject and returned with RESULT_OK, together with an ExtPicInfo holding the text, colors,
 * font and picker positions. When an ExtPicInfo is passed in, its settings are restored 100 ms
 * after setup. onCreate calls initListener, initView and init in that order: the font listener
 * must exist before initView gives it to FontPicker, and init needs editPic for the keyboard and
 * layout hooks.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtPicInfo;
import com.dalrivio.publik.ui.ColorPicker;
import com.dalrivio.publik.ui.ExtColorPicker;
import com.pelvovik.ui.ExtEditPic;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.StoragePaths;
import com.dalrivio.publik.FontPicker;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExtPhotoActivity extends BaseActivity {
    private GridView ttfGrid;
    private ExtEditPic editPic;
    private ExtColorPicker textColorPicker, bgColorPicker;
    private FontPicker fontPicker;
    private RadioGroup textSideGroup;

    /**
     * These three picker positions are saved into ExtPicInfo on confirm and restored into the
     * pickers when editing an existing card.
     */
    private int ttfPosition;
    private int txColorPosition;
    private int bgPosition;
    /**
     * Receives action_ttf local broadcasts; it is registered in init and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver ttfReceiver;
    private IntentFilter filter;
    private ExtPicInfo picInfo;
    private FontPicker.OnFontSelectListener ttfSelectListener;

    private DisplayMetrics metrics;

    /**
     * Alignment codes passed to setTextSide and stored in ExtPicInfo; checkTextSide maps them back
     * to radio buttons.
     */
    private final int sideMid = 0;
    private final int sideLeft = 1;
    private final int sideRight = 2;

    // 保存绘图到文件
    private void saveDrawingToFile(String file) {

        // With the drawing cache on, getDrawingCache renders the view's text and background into a
        // bitmap; afterwards the cache is turned off and the bitmap recycled.
        editPic.setDrawingCacheEnabled(true);
        Bitmap bitmap = editPic.getDrawingCache();
        FileOutputStream fos = null;
        File videofile = new File(file);
        if (videofile.exists()) {
            try {
                videofile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Writes a full-quality PNG. On any failure, including compress returning false, the
            // stream is closed and the file deleted, so callers detect failure by the file being
            // absent.
            fos = new FileOutputStream(videofile);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
                throw new IOException("compress failed");
            fos.flush();
            fos.close();
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                fos = null;
            }
            videofile.delete();
        }
        editPic.setDrawingCacheEnabled(false);
        bitmap.recycle();
    }

    // 应用字体(直接设置字体，设置为空，则是默认字体)
    private void applyTtfFont(String fontPath) {
        // The path is stored before the typeface is built, so if createFromFile throws, the catch
        // resets both the typeface and the stored path; an empty or null path is stored and leaves
        // the current typeface unchanged.
        try {
            editPic.setTTF(fontPath);
            if (!TextUtils.isEmpty(fontPath))
                editPic.setTypeface(Typeface.createFromFile(fontPath));
        } catch (Exception e) {
            editPic.setTypeface(null);
            editPic.setTTF("");// 防止异常时，设置了字体
        }
    }

    private void init() {
        ttfReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the font path and its grid position; a missing position
                // falls back to 0.
                String path = intent.getStringExtra("ttf_item");
                ttfPosition = intent.getIntExtra("ttf_item_position", 0);
                applyTtfFont(path);
            }
        };
        filter = new IntentFilter();
        filter.addAction("action_ttf");
        LocalBroadcastManager.getInstance(this).registerReceiver(ttfReceiver, filter);

        metrics = CoreUtils.getMetrics(this);
        showKeyboardDelayed();

        // Watches the content view's layout so that the soft keyboard showing or hiding can be
        // seen as a change in visible height.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
    }

    private void initListener() {
        ttfSelectListener = new FontPicker.OnFontSelectListener() {

            @Override
            public void onFontSelected(String fontPath, int fontPosition) {
                ttfPosition = fontPosition;
                // The default entry is recognised by its label string; it clears the stored path
                // and switches to the normal default typeface instead of loading a file.
                if (fontPath.equals(getString(R.string.default_ttf))) {
                    editPic.setTTF("");
                    editPic.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                } else {
                    applyTtfFont(fontPath);
                }
            }
        };
    }

    private void initView() {
        editPic = findViewById(R.id.etEditPic);
        textSideGroup = findViewById(R.id.rgTextSide);
        textColorPicker = findViewById(R.id.txColorPicker);
        bgColorPicker = findViewById(R.id.bgColorPicker);
        ttfGrid = findViewById(R.id.gvTTF);

        ExtButton btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_menu_cancel, 0, 0, 0);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ExtButton btnRight = findViewById(R.id.btnRight);
        btnRight.setText("");
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.public_menu_sure, 0);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSure();
            }
        });

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        RadioGroup mainGroup = findViewById(R.id.rgMainType);
        mainGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab hides the keyboard and shows exactly one of the three panels: font
                // grid, text color or background color.
                hideKeyboard();
                if (checkedId == R.id.rbTTF) {
                    ttfGrid.setVisibility(View.VISIBLE);
                    textColorPicker.setVisibility(View.GONE);
                    bgColorPicker.setVisibility(View.GONE);

                } else if (checkedId == R.id.rbTextColor) {
                    textColorPicker.setVisibility(View.VISIBLE);
                    bgColorPicker.setVisibility(View.GONE);
                    ttfGrid.setVisibility(View.GONE);

                } else if (checkedId == R.id.rbBackgroundColor) {
                    bgColorPicker.setVisibility(View.VISIBLE);
                    textColorPicker.setVisibility(View.GONE);
                    ttfGrid.setVisibility(View.GONE);
                }
            }
        });

        bgColorPicker.setColorListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int color, int position) {
                editPic.setBgColor(color);
                bgPosition = position;
            }
        });
        // Preselects background color position 23 for a new card; the delayed restore block below
        // overrides it when editing.
        bgColorPicker.setCheckId(23);

        textColorPicker.setColorListener(new ColorPicker.ColorChangeListener() {

            @Override
            public void getColor(int color, int position) { // 颜色改变
                editPic.setTextColor(color);
                txColorPosition = position;
            }
        });

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        // The font URL is passed only when the SDK returns a UI configuration; otherwise null is
        // passed.
        fontPicker = new FontPicker(ttfGrid, ttfSelectListener, false, uiConfiguration != null ? uiConfiguration.fontUrl : null);
        textSideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideKeyboard();
                if (checkedId == R.id.rbLeftSide) {
                    // Gravity and the stored side code are set together so that the saved card
                    // keeps its alignment; checkTextSide uses the same codes.
                    editPic.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    editPic.setTextSide(sideLeft);

                } else if (checkedId == R.id.rbMidSide) {
                    editPic.setGravity(Gravity.CENTER);
                    editPic.setTextSide(sideMid);

                } else if (checkedId == R.id.rbRightSide) {
                    editPic.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    editPic.setTextSide(sideRight);

                }
            }
        });
        PreviewFrameLayout theFrame = findViewById(R.id.rlPreviewLevel1);
        theFrame.setAspectRatio(AppPrefs.scale);
        editPic.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, final int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is split into lines. Every line but the last goes to
                // editPic.add, and the longest line, the last one included, drives the font size.
                // For example, "ab\ncdef" adds ["ab"] and sizes for "cdef".
                String str = s.toString().trim();
                String[] strs = str.split("\n");
                ArrayList<String> array = new ArrayList<>();
                String maxString = "";
                for (int i = 0; i < strs.length; i++) {
                    String text = strs[i];
                    if (i < strs.length - 1) // 最后一行不加入，防止无限增行
                        array.add(text);
                    if (maxString.length() < text.length())
                        maxString = text;
                }
                editPic.add(array);
                // The size is fitted to the view's width and one sixth of its height, matching the
                // six-line cap in the key listener below.
                int fontSize = computeTextSize(maxString, new Paint(), editPic.getWidth(), editPic.getHeight() / 6);
                editPic.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
        });

        editPic.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes Enter once the text has six or more lines, so no further line break is
                // inserted; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_ENTER && editPic.getLineCount() >= 6;
            }
        });

        editPic.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only when editing an existing card. Positions go into both the fields and
                // the pickers, so a later save writes the same values back; the cursor moves to
                // the end after another 100 ms.
                if (null != picInfo) {
                    editPic.setText(picInfo.getText());
                    editPic.setBgColor(picInfo.getBgColor());
                    applyTtfFont(picInfo.getTtf());
                    editPic.setTextColor(picInfo.getTxColor());
                    editPic.setTextSide(picInfo.getTxSide());
                    checkTextSide(picInfo.getTxSide());
                    ttfPosition = picInfo.getTtfposition();
                    bgPosition = picInfo.getBgPosition();
                    txColorPosition = picInfo.getTxColorPosition();
                    fontPicker.selectFont(ttfPosition);
                    textColorPicker.setCheckId(txColorPosition);
                    bgColorPicker.setCheckId(bgPosition);
                    editPic.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(picInfo.getText())) {
                                editPic.setSelection(picInfo.getText().length());
                            }
                        }
                    }, 100);
                }
            }
        }, 100);
    }

    /**
     * 保存
     */
    private void onSure() {
        // The cursor is hidden before the view is drawn to the bitmap, and is shown again only if
        // saving fails.
        editPic.setCursorVisible(false);

        String tempFile = StoragePaths.getTempFilePath("Temp_bmp_", "png");
        saveDrawingToFile(tempFile);

        MediaObject pObject = null;
        try {
            // If construction fails, pObject stays null and no result is returned.
            pObject = new MediaObject(tempFile);
            pObject.setClearImageDefaultAnimation(true);
            pObject.setBackgroundVisiable(false);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Failure is either MediaObject construction throwing or the file being absent, because
        // saveDrawingToFile deletes it on write errors.
        if (null == pObject || !new File(tempFile).exists()) {
            editPic.setCursorVisible(true);
            return;
        }
        Editable editable = editPic.getText();
        String text = editable != null ? editable.toString() : null;
        // An existing picInfo is updated in place; for a new card, one is built from the current
        // view state.
        if (null != picInfo) {
            picInfo.setText(text);
            picInfo.setBgColor(editPic.getBgColor());
            picInfo.setTxColor(editPic.getTextColor());
            picInfo.setTtf(editPic.getTTF());
            picInfo.setTxSide(editPic.getTextSide());
            picInfo.setTtfposition(ttfPosition);
            picInfo.setBgPosition(bgPosition);
            picInfo.setTxColorPosition(txColorPosition);
        } else {
            picInfo = new ExtPicInfo(editPic.getBgColor(), editPic.getTextColor(), text, editPic.getTTF(),
                    editPic.getTextSide(), ttfPosition, bgPosition, txColorPosition);
        }
        ArrayList<MediaObject> objects = new ArrayList<>();
        objects.add(pObject);

        // The same object is sent both as a one-item list and on its own, along with flag 1 under
        // the isextpic key and the card settings so startForEdit can reopen it later.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_media_list", objects);
        intent.putExtra("extra_media_objects", pObject);
        intent.putExtra("extra_media_objects_ext_isextpic", 1);
        intent.putExtra("extra_ext_pic_info", picInfo);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private int computeTextSize(String text, Paint p, int width, int height) {
        // Starts at 100 px and steps down by 2 until both the measured width and the height
        // (absolute leading + ascent + descent) fit the bounds. For example, if 100 and 98 fit but
        // are too wide or tall, 96 is tried next; returned sizes are always even.
        int txtSize = 100;
        p.setAntiAlias(true); // 去锯齿
        p.setTextSize(txtSize);
        while (true) {

            p.setTextSize(txtSize);
            float textWidth = p.measureText(text);
            Paint.FontMetrics metrics = p.getFontMetrics();
            float textHeight = Math.abs(metrics.leading) + Math.abs(metrics.ascent) + Math.abs(metrics.descent);
            if (textWidth > width || textHeight > height) {
                txtSize -= 2;
                continue;
            }
            break;
        }
        return txtSize;
    }

    private void checkTextSide(int side) {
        // Checking a button that is not already selected fires the group listener, which
        // re-applies gravity and side and hides the keyboard.
        if (side == sideLeft) {
            textSideGroup.check(R.id.rbLeftSide);
        } else if (side == sideRight) {
            textSideGroup.check(R.id.rbRightSide);
        } else if (side == sideMid) {
            textSideGroup.check(R.id.rbMidSide);
        }
    }

    private View contentView;
    private int lastKeyboardHeight = 0;
    private Rect visibleRect = null;

    private int getVisibleHeight() {
        Rect rect = new Rect();
        // Height of the window area not covered by system windows such as the soft keyboard.
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public static void startForEdit(Context context, ExtPicInfo picInfo, int reqCode) {
        // Marks the launch as an edit and passes the card to restore; context must be an Activity.
        Intent intent = new Intent(context, ExtPhotoActivity.class);
        intent.putExtra("extra_ext_pic_info", picInfo);
        intent.putExtra("extra_media_objects_ext_isedit", true);
        ((Activity) context).startActivityForResult(intent, reqCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void hideKeyboard() {
        InputUtls.hideKeyboard(editPic);
    }

    // 显示键盘
    private void showKeyboardDelayed() {
        // Two chained 200 ms delays, about 400 ms in all, before the input method is shown.
        editPic.postDelayed(new Runnable() {
            @Override
            public void run() {
                editPic.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputUtls.showInput(editPic);
                    }
                }, 200);
            }
        }, 200);
    }

    public static void start(Context context, int reqCode) {
        // Launches a blank card with no ExtPicInfo, so onSure builds a new one; no transition
        // override is applied here.
        Intent intent = new Intent(context, ExtPhotoActivity.class);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    private void onLayoutChanged() {
        // lastKeyboardHeight holds the last visible height, so work runs only when the visible
        // area changes. When more than a quarter of the root height is hidden, the main frame and
        // both color pickers are sized to the hidden height. For example, root 2000 and visible
        // 1200 give hidden 800, which exceeds 500, so the panels become 800 px tall.
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastKeyboardHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int hiddenHeight = rootViewHeight - visibleHeight;
            if (hiddenHeight > rootViewHeight / 4) {
                rootViewHeight = contentView.getRootView().getHeight();
                View mainFrame = findViewById(R.id.theFrame);
                mainFrame.getLocalVisibleRect(visibleRect);
                mainFrame
                        .setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, rootViewHeight - visibleHeight));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(metrics.widthPixels, rootViewHeight - visibleHeight);
                textColorPicker.setLayoutParams(lp);
                bgColorPicker.setLayoutParams(lp);
            }
            contentView.requestLayout();
            lastKeyboardHeight = visibleHeight;
        }
    }

    @Override
    public void clickView(View v) {
        // Routes clicks by view id: the sure id saves and the cancel id goes back.
        int vid = v.getId();
        if (vid == R.id.public_menu_sure) {
            onSure();
        } else if (vid == R.id.public_menu_cancel) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after default back handling calls finish, replacing the 0, 0 transition that
        // BaseActivity.finish set with a fade.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before initView, which copies it into the title view.
        title = getString(R.string.blackboard_text);
        visibleRect = new Rect();
        setContentView(R.layout.activity_edit_pic);

        Intent intent = getIntent();
        // Null for a new card opened with start; present when opened through startForEdit.
        picInfo = intent.getParcelableExtra("extra_ext_pic_info");
        initListener();
        initView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from init and releases the font picker.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ttfReceiver);
        fontPicker.destroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen leaves the foreground.
        hideKeyboard();
    }
}
