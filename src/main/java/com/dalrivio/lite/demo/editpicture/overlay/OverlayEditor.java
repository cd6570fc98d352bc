/*
 * Runs the overlay editing layer of a picture editor: a subtitle view that also draws doodles, a
 * sticker view, and the menus that drive them. The host calls setDisplayRect to size both views
 * and load what the shared PictureEditState already holds. It then uses toggleSubtitle,
 * toggleDoodle and toggleSticker to switch menus and the subtitle view's type, and finally calls
 * exitEditor. Subtitle text is typed into an EditText and mirrored into a preview TextView, while
 * a global layout listener watches for the soft keyboard so the edit frame can be moved and the
 * edit committed when the keyboard closes. On save, subtitles, doodles and stickers are written
 * back to PictureEditState and the EditorListener is told.
 */
package com.dalrivio.lite.demo.editpicture.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.editpicture.PictureEditState;
import com.dalrivio.lite.demo.editpicture.model.StickerInfo2;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.lite.demo.editpicture.view.StickerView;
import com.dalrivio.lite.demo.editpicture.view.SubtitleView;
import com.dalrivio.publik.adapter.ImageAdapter;
import com.dalrivio.publik.remote.EffectSortLoader;
import com.dalrivio.publik.listener.ItemClickListener;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.ui.ColorDragScrollView;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.publik.ui.ColorPicker;
import com.dalrivio.publik.utils.DialogToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 画面叠加编辑器 - 处理贴纸、字幕和手绘
 */
public class OverlayEditor {

    //==================== 视图组件 ====================
    private StickerView stickerView;
    private SubtitleView subtitleView;
    private View rootView;

    //==================== 状态数据 ====================
    private PictureEditState pictureEditor;
    /**
     * Cast to Activity in the constructor to reach the content view, so callers must pass an
     * Activity.
     */
    private Context context;
    private View contentView;
    /**
     * Filled in the constructor and refreshed each time the keyboard opens; its bottom edge is the
     * base used to place the edit frame above the keyboard.
     */
    private Rect visibleRect;

    // 编辑状态标志
    private boolean doodleMode = false;      // 手绘模式
    /**
     * Starts true so the first layout pass that finds the keyboard shown moves the edit frame
     * once; going from false back to true commits the subtitle.
     */
    private boolean keyboardClosed = true;   // 键盘关闭状态

    // 布局监听
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    //==================== 字幕相关 ====================
    private SubtitleInfo currentSubtitle;    // 当前编辑的字幕
    /**
     * A value of -1 means the next confirm adds a new subtitle; any value of 0 or more means
     * confirm overwrites the subtitle at that index in the subtitle view.
     */
    private int editingIndex = -1;           // 正在编辑的字幕索引

    private TextView subtitleText;           // 字幕预览文本
    private EditText subtitleEdit;           // 字幕输入框
    private LinearLayout editFrame;          // 编辑区域

    //==================== 手绘相关 ====================
    private ColorDragScrollView doodleColorPanel;  // 手绘颜色面板
    private ImageView eraserButton;                // 橡皮擦按钮
    private SeekBar alphaSeekBar;                  // 透明度滑块
    private TextView alphaText;                    // 透明度显示
    private SeekBar widthSeekBar;                  // 笔刷宽度滑块

    //==================== 贴纸相关 ====================
    private RecyclerView stickerList;        // 贴纸列表
    private ImageAdapter stickerAdapter;     // 贴纸适配器
    /**
     * Keeps one list instance that is cleared and refilled by the loader callback and then handed
     * to the adapter again.
     */
    private ArrayList<EffectFilterInfo> stickerData = new ArrayList<EffectFilterInfo>();
    private EffectSortLoader stickerLoader;  // 贴纸加载器

    //==================== 其他 ====================
    private RectF clipRect;  // 显示区域
    private EditorListener listener;  // 编辑器回调

    /**
     * 构造函数
     */
    public OverlayEditor(Context context, View rootView, PictureEditState pictureEditor) {
        // The content view and its visible rectangle are read before setupViews, because the
        // subtitle controls and keyboard watching both rely on contentView.
        visibleRect = new Rect();
        this.rootView = rootView;
        this.context = context;
        this.pictureEditor = pictureEditor;

        // 获取内容视图用于监听键盘
        contentView = ((Activity) context).findViewById(android.R.id.content);

        // 获取可见区域
        contentView.getGlobalVisibleRect(visibleRect);

        // 初始化视图
        setupViews();
    }

    /**
     * 设置视图组件
     */
    private void setupViews() {
        // 初始化字幕视图
        subtitleView = findView(R.id.sv_subtitle);

        if (clipRect != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            params.width = (int) clipRect.width();
            params.height = (int) clipRect.height();
            subtitleView.setLayoutParams(params);
        }

        // 设置字幕监听
        subtitleView.setListener(new SubtitleView.SubtitleListener() {
            @Override
            public void onInfoDragged(SubtitleInfo info, int index) {
                currentSubtitle = info;
                editingIndex = index;
                editSubtitle();
            }

            @Override
            public void onDoodleMove() {
            }

            @Override
            public void onDoodleStart() {
                // 隐藏手绘菜单
                if (doodleMode) {
                    // While a doodle stroke is in progress the doodle menu is hidden, and
                    // onDoodleEnd shows it again; outside doodle mode neither callback touches the
                    // menu.
                    findView(R.id.menu_doodle).setVisibility(View.GONE);
                }
            }

            @Override
            public void onDoodleEnd() {
                // 显示手绘菜单
                if (doodleMode) {
                    findView(R.id.menu_doodle).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDoubleClick() {
                // 切换字幕编辑
                toggleSubtitle();
            }
        });

        // 初始化贴纸视图
        stickerView = findView(R.id.sv_sticker);
        // The sticker list is built first, then the subtitle controls, then the doodle controls,
        // since the doodle controls call into subtitleView which must already be found.
        setupStickerList();
        setupSubtitleControls();
        setupDoodleControls();
    }

    /**
     * 设置贴纸列表
     */
    private void setupStickerList() {
        stickerList = findView(R.id.rv_sticker);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(layoutManager);

        stickerAdapter = new ImageAdapter(context);
        stickerAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // The adapter hands back the clicked item as an Object, which is cast to
                // EffectFilterInfo here.
                addSticker(position, (EffectFilterInfo) data);
            }

            public void addSticker(int position, EffectFilterInfo stickerData) {
                stickerAdapter.clearChecked();

                // New stickers are accepted only while the view holds fewer than 9, so the list
                // stops at 9. A null item also leads to the limit toast.
                if (stickerData != null
                        && stickerView.getStickerList().size() < 9) {
                    Bitmap bitmap = null;
                    try {
                        // The asset path is cut from the item's file string at a fixed offset; if
                        // opening or decoding fails the exception is printed, bitmap stays null
                        // and no sticker is added, without the limit toast.
                        InputStream open = context.getAssets().open(stickerData.getFile().substring(9));
                        bitmap = BitmapFactory.decodeStream(open);
                        open.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A new sticker takes the time range of the picture state, so it covers the
                    // same span as the picture being edited.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        StickerInfo2 stickerInfo = new StickerInfo2(bitmap, pictureEditor.getStartTime(), pictureEditor.getEndTime());
                        // 确保在显示区域内
                        RectF bounds = pictureEditor.getBounds();
                        // Each axis is checked on its own: a center on or past an edge moves to
                        // the middle of the bounds, so with left 0 and right 1000 a center X of
                        // 1200 becomes 500 while Y is left alone if it is inside.
                        if (stickerInfo.getCenterX() <= bounds.left || stickerInfo.getCenterX() >= bounds.right) {
                            stickerInfo.setCenterX(bounds.centerX());
                        }
                        if (stickerInfo.getCenterY() <= bounds.top || stickerInfo.getCenterY() >= bounds.bottom) {
                            stickerInfo.setCenterY(bounds.centerY());
                        }
                        stickerView.addSticker(stickerInfo);
                    }
                } else {
                    Toast.makeText(context, "Sticker max 9", Toast.LENGTH_SHORT).show();
                }
            }
        });
        stickerList.setAdapter(stickerAdapter);
        loadStickers();
    }

    /**
     * 设置手绘控件
     */
    private void setupDoodleControls() {
        alphaSeekBar = findView(R.id.sb_alpha);
        alphaText = findView(R.id.tv_alpha);
        widthSeekBar = findView(R.id.sb_width);
        doodleColorPanel = findView(R.id.color_doodle);

        eraserButton = findView(R.id.btn_eraser);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eraser button's selected state is the source of truth; each click flips it
                // and passes the new value to the subtitle view.
                eraserButton.setSelected(!eraserButton.isSelected());
                subtitleView.setEraser(eraserButton.isSelected());
            }
        });

        // 笔刷透明度控制
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned into a 0 to 1 fraction, so 50 out of a max of 100 gives 0.5
                // and the label reads 50%.
                float alpha = progress / (0.0f + alphaSeekBar.getMax());
                alphaText.setText((int) (100 * alpha) + "%");
                // The label follows every change, but the brush only changes for user drags;
                // toggleDoodle pushes the current slider values itself.
                if (fromUser) {
                    subtitleView.setDoodleAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 笔刷宽度控制
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fraction passed to the view divides the width progress by the alpha slider's
                // max, not by the width slider's own max.
                if (fromUser) {
                    float lineWidth = progress / (0.0f + alphaSeekBar.getMax());
                    subtitleView.setDoodleWidth(lineWidth);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 笔刷颜色控制
        doodleColorPanel.setColorChangedListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int color, int position) {
                // Picking a doodle color clears the eraser button's selected state; it makes no
                // setEraser call on the subtitle view.
                subtitleView.setDoodleColor(color);
                eraserButton.setSelected(false);
            }
        });

        // 撤销与还原
        findView(R.id.btn_revoke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo and redo go straight to the subtitle view, which holds the doodle history.
                subtitleView.undo();
            }
        });

        findView(R.id.btn_reduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtitleView.redo();
            }
        });

    }

    /**
     * 设置字幕控件
     */
    private void setupSubtitleControls() {
        subtitleText = findView(R.id.edit_subtitle);
        subtitleEdit = findView(R.id.subtitle_et);
        editFrame = findView(R.id.rl_edit_frame);

        // 字幕预览更新
        subtitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview text copies every keystroke, so confirmSubtitle can read color and
                // typeface from the preview while reading the text from the edit box.
                subtitleText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 取消/确认编辑
        findView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消字幕
                cancelSubtitle();
            }
        });

        findView(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubtitle();
            }
        });
        findView(R.id.subtitle_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubtitle();
            }
        });

        // 清空文本
        findView(R.id.ivClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box also empties the preview through the text watcher.
                subtitleEdit.setText("");
            }
        });

        // 文本样式控制
        findView(R.id.btn_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only the bold flag and keeps italic, always rebuilding from the default
                // family; a null typeface counts as plain, so the first press gives bold.
                Typeface typeface = subtitleText.getTypeface();
                if (typeface == null) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                } else {
                    if (typeface.isBold()) {
                        if (typeface.isItalic()) {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                        } else {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                        }
                    } else {
                        if (typeface.isItalic()) {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                        } else {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        }
                    }
                }
                subtitleText.setTypeface(typeface);
            }
        });

        findView(R.id.btn_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the bold handler: flips only italic and keeps bold, so bold becomes
                // bold italic and italic becomes plain.
                Typeface typeface = subtitleText.getTypeface();
                if (typeface == null) {
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                } else {
                    if (typeface.isBold()) {
                        if (typeface.isItalic()) {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                        } else {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                        }
                    } else {
                        if (typeface.isItalic()) {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                        } else {
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                        }
                    }
                }
                subtitleText.setTypeface(typeface);
            }
        });

        //字幕颜色
        ColorDragView colorDragView = findView(R.id.color);
        colorDragView.setColorChangedListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int color, int position) {
                // Only the preview changes color here; the color is copied to the subtitle on
                // confirm.
                subtitleText.setTextColor(color);
            }
        });
    }

    /**
     * 确认字幕编辑
     */
    private void confirmSubtitle() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.menu_top).setVisibility(View.VISIBLE);
        // Whitespace is trimmed first, so text made only of spaces counts as empty and nothing is
        // added or changed, though the menus still close and the edit state is cleared.
        String text = subtitleEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            // Style comes from the preview: its current text color, plus bold and italic from its
            // typeface when one is set.
            if (editingIndex == -1) {
                SubtitleInfo subtitleInfo = new SubtitleInfo(text);
                subtitleInfo.setColor(subtitleText.getCurrentTextColor());
                Typeface typeface = subtitleText.getTypeface();
                if (typeface != null) {
                    subtitleInfo.setBold(typeface.isBold());
                    subtitleInfo.setItalic(typeface.isItalic());
                }
                // Same rule as for stickers: an X or Y on or outside the bounds moves to the
                // middle of the bounds on that axis.
                RectF bounds = pictureEditor.getBounds();
                if (subtitleInfo.getX() <= bounds.left || subtitleInfo.getX() >= bounds.right) {
                    subtitleInfo.setX(bounds.centerX());
                }
                if (subtitleInfo.getY() <= bounds.top || subtitleInfo.getY() >= bounds.bottom) {
                    subtitleInfo.setY(bounds.centerY());
                }
                subtitleView.addInfo(subtitleInfo);
            } else {
                // The stored subtitle object is changed in place and then written back at its
                // index.
                currentSubtitle.setText(text);
                currentSubtitle.setColor(subtitleText.getCurrentTextColor());
                Typeface typeface = subtitleText.getTypeface();
                if (typeface != null) {
                    currentSubtitle.setBold(typeface.isBold());
                    currentSubtitle.setItalic(typeface.isItalic());
                }
                // currentSubtitle is non-null here only because editSubtitle restored it after
                // watchKeyboard cleared it.
                subtitleView.setSubInfos(currentSubtitle, editingIndex);
            }
        }
        // Clearing runs after the add or update, since it resets editingIndex and currentSubtitle,
        // which the branch above needs.
        clearEditState();
        InputUtls.hideKeyboard(subtitleEdit);
    }

    private void cancelSubtitle() {
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        findView(R.id.menu_top).setVisibility(View.VISIBLE);
        // On cancel, an edited subtitle is written back as it was, since its fields are changed
        // only on confirm.
        if (editingIndex != -1) {
            subtitleView.setSubInfos(currentSubtitle, editingIndex);
        }
        clearEditState();
        InputUtls.hideKeyboard(subtitleEdit);
    }

    /**
     * 切换字幕添加/编辑模式
     */
    public void toggleSubtitle() {
        // Only when the subtitle view reports type 2 does this open the text menu; any other type
        // closes the text menu and turns editing off.
        if (subtitleView.getType() != 2) {
            // 非字幕模式，关闭文字编辑
            findView(R.id.menu_text).setVisibility(View.GONE);
            subtitleView.setEditing(false);
        } else {
            // 添加字幕
            findView(R.id.menu_top).setVisibility(View.INVISIBLE);
            findView(R.id.menu_text).setVisibility(View.VISIBLE);
            // The preview and hint are reset for a fresh subtitle; the keyboard watcher is set up
            // before the input is shown so the opening keyboard is seen.
            subtitleText.setText("字幕");
            watchKeyboard();
            subtitleEdit.setText(null);
            subtitleEdit.setHint("字幕");
            InputUtls.showInput(subtitleEdit);
            subtitleView.setEditing(true);
        }

        // 隐藏其他菜单
        findView(R.id.menu_doodle).setVisibility(View.GONE);
        findView(R.id.menu_sticker).setVisibility(View.GONE);
        // Every path hides the doodle and sticker menus and drops sticker focus, so only one menu
        // is open at a time.
        stickerView.clearStickerFocus();
    }

    /**
     * 切换手绘模式
     */
    public void toggleDoodle() {
        // 隐藏字幕编辑
        findView(R.id.menu_text).setVisibility(View.GONE);

        // 显示/隐藏手绘菜单
        if (findView(R.id.menu_doodle).getVisibility() == View.GONE) {
            // The menu's visibility decides the mode: GONE means open it and enter doodle mode,
            // anything else closes it and leaves doodle mode.
            findView(R.id.menu_doodle).setVisibility(View.VISIBLE);
            doodleMode = true;
        } else {
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            doodleMode = false;
        }

        // 隐藏贴纸菜单
        findView(R.id.menu_sticker).setVisibility(View.GONE);
        stickerView.clearStickerFocus();

        // 应用手绘设置
        subtitleView.setType(1);
        // Type 1 is set and the current color, alpha and width are pushed on every call, whether
        // the menu was opened or closed; alpha and width are slider fractions from 0 to 1.
        subtitleView.setDoodleColor(doodleColorPanel.getColor());
        subtitleView.setDoodleAlpha(alphaSeekBar.getProgress() / (0.0f + alphaSeekBar.getMax()));
        subtitleView.setDoodleWidth(widthSeekBar.getProgress() / (0.0f + widthSeekBar.getMax()));
        eraserButton.setSelected(false);
    }

    /**
     * 切换贴纸菜单显示
     */
    public void toggleSticker() {
        // 隐藏其他菜单
        findView(R.id.menu_text).setVisibility(View.GONE);
        findView(R.id.menu_doodle).setVisibility(View.GONE);

        // 显示/隐藏贴纸菜单
        if (findView(R.id.menu_sticker).getVisibility() == View.GONE) {
            // Opens the sticker menu if it is GONE and hides it otherwise, the same visibility
            // toggle as the doodle menu.
            findView(R.id.menu_sticker).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.menu_sticker).setVisibility(View.GONE);
        }

        // 设置为贴纸模式
        subtitleView.setType(0);
        // The subtitle view is set to type 0 just above, whether the sticker menu was opened or
        // closed.
        stickerView.clearStickerFocus();
    }

    /**
     * 编辑选中的字幕
     */
    private void editSubtitle() {
        if (currentSubtitle != null && editingIndex >= 0) {
            // 显示字幕编辑菜单
            findView(R.id.menu_top).setVisibility(View.INVISIBLE);
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            findView(R.id.menu_text).setVisibility(View.VISIBLE);
            findView(R.id.menu_sticker).setVisibility(View.GONE);

            // 显示字幕预览
            subtitleText.setText(currentSubtitle.getText());
            subtitleText.setTextColor(currentSubtitle.getColor());
            // The two stored flags pick one of four styles on the default family, matching what
            // the bold and italic buttons can produce.
            Typeface typeface;
            if (currentSubtitle.isBold() && currentSubtitle.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (currentSubtitle.isBold() && !currentSubtitle.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!currentSubtitle.isBold() && currentSubtitle.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            subtitleText.setTypeface(typeface);

            // 设置编辑框
            subtitleEdit.setText(currentSubtitle.getText());
            // The cursor goes after the last character so typing continues the existing text.
            subtitleEdit.setSelection(currentSubtitle.getText().length());
            // watchKeyboard resets currentSubtitle and editingIndex through clearEditState, so
            // they are kept here and restored afterwards for the update branch on confirm.
            SubtitleInfo editing = currentSubtitle;
            int index = editingIndex;
            watchKeyboard();
            currentSubtitle = editing;
            editingIndex = index;
            InputUtls.showInput(subtitleEdit);
        }
    }


    /**
     * 设置显示区域
     *
     * @param frame 显示区域
     */
    public void setDisplayRect(RectF frame) {
        subtitleView.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.VISIBLE);

        // 设置视图尺寸
        clipRect = new RectF(frame);
        // Both views get the display frame's size, cast to int, so a width of 720.6 becomes 720.
        RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        subParams.width = (int) clipRect.width();
        subParams.height = (int) clipRect.height();
        subtitleView.setLayoutParams(subParams);

        RelativeLayout.LayoutParams stickerParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        stickerParams.width = (int) clipRect.width();
        stickerParams.height = (int) clipRect.height();
        stickerView.setLayoutParams(stickerParams);

        // 加载已有编辑
        subtitleView.setInfos(pictureEditor);
        // Existing subtitles and doodles are loaded from the state into the subtitle view, and the
        // state's stickers into the sticker view, so editing resumes from what was saved.
        stickerView.setEditor(pictureEditor, pictureEditor.getStickers());
    }

    /**
     * 退出编辑器
     *
     * @param save 是否保存更改
     */
    public void exitEditor(boolean save) {
        // Saving reads subtitles, doodles and stickers from the views into the state before the
        // views are reset and cleared.
        if (save) {
            // 保存并退出
            findView(R.id.menu_doodle).setVisibility(View.GONE);
            findView(R.id.menu_text).setVisibility(View.GONE);

            // 保存编辑结果
            pictureEditor.setSubtitles(subtitleView.getSubtitleInfos());
            pictureEditor.setDoodles(subtitleView.getDoodleInfos());
            pictureEditor.setStickers(stickerView.getStickerList());

            // 清空编辑器
            subtitleView.setVisibility(View.GONE);
            // The views are hidden, emptied and the edit state cleared before onSave is called, so
            // the listener sees the editor already closed.
            subtitleView.reset();
            stickerView.setVisibility(View.GONE);
            stickerView.clearStickers();
            clearEditState();

            if (listener != null) {
                listener.onSave();
            }
        } else {
            // 不保存退出
            if (subtitleView.isChanged() || stickerView.isChanged()) {
                // 有未保存更改，显示确认对话框
                showDiscardDialog();
            } else {
                // 无更改，直接退出
                findView(R.id.menu_doodle).setVisibility(View.GONE);
                // With no changes in either view the editor is torn down the same way as on save,
                // but nothing is written to the state and onExit is called instead of onSave.
                findView(R.id.menu_text).setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                subtitleView.reset();
                stickerView.setVisibility(View.GONE);
                stickerView.clearStickers();
                clearEditState();

                if (listener != null) {
                    listener.onExit();
                }
            }
        }
    }

    private void watchKeyboard() {
        // Clearing first removes any listener left from an earlier edit, so at most one global
        // layout listener is registered at a time.
        clearEditState();
        if (contentView != null && editFrame != null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onKeyboardChanged();
                }
            };
            // The listener is added only when both views exist; it fires on every layout pass of
            // the content tree.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * 清除编辑状态
     */
    private void clearEditState() {
        // Resets the subtitle editing flag, the keyboard flag and the edit target, and unhooks the
        // layout listener if one is set.
        subtitleView.setEditing(false);
        keyboardClosed = true;
        editingIndex = -1;
        currentSubtitle = null;
        if (contentView != null && layoutListener != null) {
            // The reference is set to null after removal so a second call does not try to remove
            // it again.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    /**
     * 键盘状态改变处理
     */
    private void onKeyboardChanged() {
        // A new rectangle is used here so the field keeps the content view's global rect.
        Rect visibleRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleRect);
        int newH = visibleRect.height();
        // The keyboard height is the root view's height minus the visible window height; a root of
        // 2000 px with 1200 px visible gives 800.
        int keyH = contentView.getRootView().getHeight() - newH;

        // A difference over 200 px counts as the keyboard shown, anything else as hidden; the flag
        // makes each state act only once per change.
        if (keyH > 200) {
            // 键盘弹出
            if (keyboardClosed) {
                keyboardClosed = false;
                contentView.getGlobalVisibleRect(this.visibleRect);
                // The edit frame sits 100 dp above the keyboard top: with a bottom of 2000, a
                // keyboard of 800 and 100 dp at 300 px, y is 900.
                int y = this.visibleRect.bottom - keyH - CoreUtils.dip2px(context, 100);
                editFrame.setY(y);
            }
        } else {
            // 键盘收起
            if (!keyboardClosed) {
                keyboardClosed = true;
                // Closing the keyboard commits the text; confirmSubtitle also removes this
                // listener through clearEditState.
                confirmSubtitle();
            }
        }

        // A layout is requested after every check so the moved edit frame is laid out again.
        contentView.requestLayout();
    }

    /**
     * 显示放弃更改对话框
     */
    public void showDiscardDialog() {
        // Built with the tips title, the discard message, and cancel and confirm labels from
        // string resources; the cancel handler has no body of its own.
        DialogToastHelper.buildTwoButtonDialog(context, context.getString(R.string.veliteuisdk_dialog_tips),
                context.getString(R.string.veliteuisdk_cancel_all_changed),
                context.getString(R.string.veliteuisdk_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, context.getString(R.string.veliteuisdk_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 清空编辑器
                        findView(R.id.menu_doodle).setVisibility(View.GONE);
                        // Confirm runs the same teardown as a no-change exit, dropping the views'
                        // changes without writing them to the state, then calls onExit.
                        findView(R.id.menu_text).setVisibility(View.GONE);
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.reset();
                        stickerView.setVisibility(View.GONE);
                        stickerView.clearStickers();
                        clearEditState();


                        if (listener != null) {
                            listener.onExit();
                        }
                        // The dialog is dismissed after onExit, so the listener runs while it is
                        // still showing.
                        dialog.dismiss();
                    }
                }, false, null
        ).show();
    }

    /**
     * 查找视图辅助方法
     */
    private <T extends View> T findView(int id) {
        // The return type is inferred from the assignment, so a view of another type fails with a
        // ClassCastException at the call site.
        return rootView.findViewById(id);
    }

    private void loadStickers() {
        UIConfiguration config = BaseSdkEntry.getSdkService().getUIConfig();
        // Without a UI config or with either URL empty, nothing is loaded and the sticker list
        // stays empty.
        if (config == null || TextUtils.isEmpty(config.soundTypeUrl) || TextUtils.isEmpty(config.stickerUrl)) {
            return;
        }
        stickerLoader = new EffectSortLoader(new EffectSortLoader.SortLoadCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> list) {
                // Loading is two steps: sorts are loaded first, then the items of the last sort in
                // the list are requested.
                if (list != null && list.size() > 0) {
                    // 加载最后一个分类的数据
                    stickerLoader.loadStickers(list.get(list.size() - 1).getId());
                }
            }

            @Override
            public void onSuccess(List list) {

            }

            @Override
            public void onItemsLoaded(List list, String id) {
                if (list != null && list.size() > 0) {
                    // Only a non-empty result replaces the list; an empty or null result keeps
                    // whatever was shown before.
                    stickerData.clear();
                    stickerData.addAll(list);
                    stickerAdapter.setData(stickerData, -1);
                }
            }

            @Override
            public void onFailed() {

            }
        }, config.soundTypeUrl, config.stickerUrl, "stickers");
        // Starts the chain; the callbacks above run when the loader reports back.
        stickerLoader.loadSorts();
    }

    //==================== Getters/Setters ====================

    public void setEditorListener(EditorListener listener) {
        // Only one listener is kept; a new call replaces the old one, and null turns callbacks
        // off.
        this.listener = listener;
    }

    public void resetOverlays() {
        // Releases the subtitle view and clears stickers without touching PictureEditState, the
        // menus or the listener.
        subtitleView.release();
        stickerView.clearStickers();
    }


    /**
     * onSave follows a save in exitEditor; onExit follows a discarded or unchanged exit.
     */
    public interface EditorListener {
        void onSave();

        void onExit();
    }
}
