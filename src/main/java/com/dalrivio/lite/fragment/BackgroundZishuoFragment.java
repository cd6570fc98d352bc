/*
 * Provides a background picker panel for an editing host. The user picks a local video or photo
 * through an embedded GalleryFragment or the full SelectMediaActivity, or picks a color from a
 * horizontal list, and each choice goes straight to Callback for preview. The panel has two
 * layers: a menu layer with the colors and an add button, and a gallery layer made of
 * fragmentParent and the format radio group. The host activity must implement EditorHost.
 * setCallback should run before the view is used, since it supplies the callback and the initial
 * media, color and value. Cancel and Back use those initial values to step back a layer, close
 * quietly, or ask before discarding changes.
 */
package com.dalrivio.lite.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.zishuo.adapter.ColorAdapter;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.GalleryFragment;
import com.dalrivio.publik.listener.ItemClickListener;
import com.dalrivio.publik.model.MediaItem;
import com.dalrivio.publik.ui.ScrollLayout;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.image.ImageLoader;

import java.util.ArrayList;

public class BackgroundZishuoFragment extends BaseFragment {

    /**
     * Takes no arguments; its state comes from setCallback and setDefaultHeight.
     */
    public static BackgroundZishuoFragment newInstance() {
        BackgroundZishuoFragment fragment = new BackgroundZishuoFragment();
        return fragment;
    }

    private EditorHost editorController;
    /**
     * initialMedia and initialColor hold the values the panel opened with. restoreState compares
     * against them and sends them back on discard.
     */
    private String initialMedia;
    private String initialColor;
    protected ScrollLayout scrollLayout;
    private RadioGroup formatGroup;
    private RadioButton videoButton;
    private RadioButton photoButton;
    private GalleryFragment gallery;
    private Callback callback;
    /**
     * This value is passed back to onColorChanged when the editor is cancelled; new selections
     * send 100 instead.
     */
    private int initialValue = 100;
    // 菜单层
    private LinearLayout menuLayout;
    private Button addLocalButton;

    // 颜色列表
    private RecyclerView colorRecycler;
    private ImageView bgImage;
    private ColorAdapter colorAdapter;
    // 视频选择回调
    private GalleryFragment.GalleryPickCallback videoCallback = new GalleryFragment.GalleryPickCallback() {
        @Override
        public void onItem(MediaItem item) {
            // A null item opens the full picker for one video (photo's for one picture). It is
            // started from this fragment, so the result comes back under request code 400 in
            // onActivityResult.
            if (item == null) {
                startActivityForResult(SelectMediaActivity.createIntent(getContext(), SelectMediaActivity.TYPE_VIDEO, 1), 400);
            } else {
                scrollLayout.setEnableFullParent(false);
                applyMedia(item.image.getDataPath());
            }
        }
    };
    // 图片选择回调
    private GalleryFragment.GalleryPickCallback photoCallback = new GalleryFragment.GalleryPickCallback() {

        @Override
        public void onItem(MediaItem item) {
            if (item == null) {
                // Same as the video case but asks for one photo. Both pickers use request code
                // 400, so onActivityResult handles either.
                startActivityForResult(SelectMediaActivity.createIntent(getContext(), SelectMediaActivity.TYPE_PHOTO, 1), 400);
            } else {
                scrollLayout.setEnableFullParent(false);
                applyMedia(item.image.getDataPath());
            }
        }
    };

    /**
     * null means nothing has been picked of that kind. setCallback seeds selectedMedia with the
     * initial media.
     */
    private String selectedMedia = null;
    private String selectedColor = null;
    private boolean panelVisible = true;
    private int defaultHeight = 500;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement EditorHost.
        editorController = (EditorHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_zishuo_background, container, false);
        initViews();
        Rect bb = new Rect();
        container.getGlobalVisibleRect(bb);
        Rect rect = new Rect();
        View parent = (ViewGroup) container.getParent();
        parent.getGlobalVisibleRect(rect);
        // Converts the pixel height into a fraction of the visible height of the container's
        // parent, for example 500 / 1600 = 0.3125. The container must be non-null and inside a
        // parent.
        scrollLayout.setDefaultHeight(defaultHeight / (rect.height() + 0f));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGallery();
    }

    private void initViews() {
        scrollLayout = (ScrollLayout) findView(R.id.collageScrollLayout);
        formatGroup = (RadioGroup) findView(R.id.rgFormat);
        videoButton = (RadioButton) findView(R.id.rbVideo);
        photoButton = (RadioButton) findView(R.id.rbPhoto);
        menuLayout = (LinearLayout) findView(R.id.ll_menu);
        addLocalButton = (Button) findView(R.id.btn_add_local);
        colorRecycler = (RecyclerView) findView(R.id.rv_color);
        bgImage = (ImageView) findView(R.id.iv_bg);
        // Shows the initial media if setCallback has already supplied it; an empty path hides the
        // image.
        showPreview(initialMedia);
        formatGroup.setVisibility(View.GONE);
        // 隐藏标题菜单
        findView(R.id.recycleParent).setVisibility(View.GONE);
        findView(R.id.tvTitle).setVisibility(View.GONE);
        findView(R.id.mediaTypeLayout).setVisibility(View.VISIBLE);

        findView(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreState();
            }
        });
        findView(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the gallery layer, Sure returns to the menu layer. In the menu layer it
                // confirms through the host.
                if (menuLayout.getVisibility() == View.GONE) {
                    findView(R.id.fragmentParent).setVisibility(View.GONE);
                    menuLayout.setVisibility(View.VISIBLE);
                    scrollLayout.setEnableFullParent(false);
                    formatGroup.setVisibility(View.GONE);
                } else {
                    editorController.onSure();
                }
            }
        });

        addLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.fragmentParent).setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.GONE);
                formatGroup.setVisibility(View.VISIBLE);
                // Only the color highlight is dropped; selectedColor keeps its value.
                colorAdapter.setSelectedPosition(-1); // 取消选中
            }
        });

        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With media picked and no color highlighted, a tap toggles the panel. With a
                // color highlighted, the tap switches back to the media: it resets the value to
                // 100, shows the panel, clears the color and re-sends the media path with no
                // color. With no media picked, it only drops the highlight.
                if (selectedMedia != null) {
                    if (colorAdapter.getSelectedPosition() == -1) {
                        panelVisible = !panelVisible;
                        callback.onVisibilityChanged(panelVisible);
                    } else {
                        panelVisible = true;
                        callback.onColorChanged(100);
                        callback.onVisibilityChanged(panelVisible);
                        colorAdapter.setSelectedPosition(-1); // 取消选中
                        selectedColor=null;
                        callback.onMediaChanged(selectedMedia, null);
                    }
                } else {
                    colorAdapter.setSelectedPosition(-1); // 取消选中
                }
            }
        });

    }

    private void restoreState() {
        // 如果是Gallery层，则跳回menu层
        if (menuLayout.getVisibility() == View.GONE) {
            // Leaving the gallery layer reverts the preview to the initial media and color. It
            // also clears selectedMedia, so the change check below no longer counts that pick.
            findView(R.id.fragmentParent).setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            scrollLayout.setEnableFullParent(false);
            formatGroup.setVisibility(View.GONE);
            if (callback != null) {
                callback.onMediaChanged(initialMedia, initialColor);
                selectedMedia = null;
            }
            return;
        }
        // 判断是否做了改动，有则alert
        if ((selectedMedia == null || selectedMedia.equals(initialMedia)) &&
                (selectedColor == null || selectedColor.equals(initialColor))) {
            callback.onColorChanged(initialValue); // 复原数值
            editorController.cancel();
            return;
        }
        // 弹窗显示是否需要放弃更改
        showDiscardDialog();
    }

    private void initGallery() {
        gallery = GalleryFragment.newInstance();
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gallery != null) {
                    gallery.showVideos();
                }
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gallery != null) {
                    gallery.showPhotos();
                }
            }
        });
        if (gallery == null) {
            gallery = GalleryFragment.newInstance();
        }

        // Starts the gallery in video mode only when the Video radio button is checked.
        gallery.setVideoMode(formatGroup.getCheckedRadioButtonId() == R.id.rbVideo);

        gallery.setToggleListener(new GalleryFragment.ToggleListener() {
            @Override
            public void onToggle() {
                // Lets the gallery expand the scroll layout to fill its parent or shrink it back.
                scrollLayout.setEnableFullParent(!scrollLayout.isFullParent());
            }
        });

        gallery.setMediaPickListener(new GalleryFragment.MediaPickListener() {
            @Override
            public void onVideoPicked(MediaItem item) {
                videoCallback.onItem(item);
            }

            @Override
            public void onPhotoPicked(MediaItem item) {
                photoCallback.onItem(item);
            }

            @Override
            public void onModeChanged(boolean isVideoMode) {
                // Keeps the radio group in step when the gallery switches mode itself.
                formatGroup.check(isVideoMode ? R.id.rbVideo : R.id.rbPhoto);
            }
        });

        // Each onViewCreated puts a new gallery into fragmentParent, replacing any earlier one.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentParent, gallery);
        ft.commit();

        // 颜色列表
        colorAdapter = new ColorAdapter(getContext(), 1);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(mLayoutManager);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int view, Object data) {
                // Position -1 is ignored.
                if (view != -1) {
                    colorAdapter.setSelectedPosition(view);
                    if (callback != null) {
                        // Click color item to change background color
                        if (!TextUtils.isEmpty(selectedColor) && selectedColor.equals((String) data)) {
                            panelVisible = !panelVisible;
                        } else {
                            callback.onColorChanged(100);
                            selectedColor = (String) data;
                            callback.onMediaChanged(null, selectedColor);
                            panelVisible = true;
                        }
                        callback.onVisibilityChanged(panelVisible);
                    }
                }
            }
        });
    }

    /**
     * The preview always updates. The callback and selectedMedia change only when a callback is
     * set.
     */
    private void applyMedia(String filePath) {
        showPreview(filePath);
        if (callback != null) {
            callback.onMediaChanged(filePath, null);
            selectedMedia = filePath;
        }
    }

    private void showDiscardDialog() {
        DialogToastHelper.buildTwoButtonDialog(
                getContext(),
                getString(R.string.veliteuisdk_dialog_tips),
                getString(R.string.veliteuisdk_cancel_all_changed),
                getString(R.string.veliteuisdk_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                getString(R.string.veliteuisdk_sure), new DialogInterface.OnClickListener() {
                    // Discarding restores the initial value, media and color through the callback,
                    // then cancels the editor.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onColorChanged(initialValue); // 复原数值
                        if (callback != null) { // 复原背景色
                            callback.onMediaChanged(initialMedia, initialColor);
                        }
                        editorController.cancel();
                    }
                },
                false, null
        ).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results under request code 400 are used. The extra holds the picked
        // paths, and the first one is applied.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 400) {
                // The extra holds the picked paths; the first is taken. An empty or missing list is
                // ignored.
                ArrayList<String> results = data.getStringArrayListExtra("album_result");
                if (results != null && !results.isEmpty()) {
                    applyMedia(results.get(0));
                }
            }
        }
    }

    /**
     * A null or empty path hides the preview instead of loading it.
     */
    private void showPreview(String path) {
        if (TextUtils.isEmpty(path)) {
            bgImage.setVisibility(View.GONE);
            return;
        }
        bgImage.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(bgImage, path);
    }

    /**
     * Sets selectedMedia to the initial media, so restoreState sees no media change until a new
     * pick. selectedColor is left as it was.
     */
    public void setCallback(Callback callback, String media, String color, int value) {
        this.callback = callback;
        this.initialMedia = media;
        this.initialColor = color;
        this.selectedMedia = media;
        this.initialValue = value;
    }

    @Override
    public int onBackPressed() {
        restoreState();
        return super.onBackPressed();
    }

    /**
     * Only takes effect if called before onCreateView, where the fraction is computed.
     */
    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    /**
     * onMediaChanged gets a path or a color with the other null, except on restore, where both
     * initial values are sent. onColorChanged gets 100 for a new pick and the initial value on
     * restore. onVisibilityChanged reports the panel state.
     */
    public interface Callback {
        void onMediaChanged(String value, String color);

        void onColorChanged(int value);

        void onVisibilityChanged(boolean checked);
    }
}
