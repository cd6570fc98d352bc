/*
 * Lets the user pick a canvas background either as a color or as an image from a horizontal list,
 * and reports each choice to an OnCanvasListener. The image list comes from a view model shared
 * with the activity; its first two entries are fixed, position 0 meaning no image and position 1
 * opening the media picker, with images from position 2 on. The listener must be set before the
 * view is created, since restoreState reads the current background from it to pick the tab and
 * selection. The straw and swatches buttons drive a separate color select panel whose chosen color
 * goes back through onColorSelected.
 */
package com.pelvovik.demo.text.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.demo.text.bean.BackgroundBean;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;

import java.util.ArrayList;
import java.util.List;

public class CanvasFragment extends BaseFragment {

    private LinearLayout colorPanel;
    private LinearLayout stylePanel;

    private ImageAdapter imageAdapter;


    private OnCanvasListener listener;
    private ColorDragView colorDragView;
    private RecyclerView styleList;
    private TextView colorTab;
    private TextView styleTab;

    private ViewGroup colorSelectPanel;
    private StrawColorView strawColorView;
    private int selectedColor;

    private CheckBox srcBgCheck;

    private CanvasFragmentViewModel viewModel;
    private ImageView strawButton;
    private ImageView swatchesButton;

    /**
     * Index of the highlighted image, -1 for none; set from the saved path or to 2 after a pick.
     */
    private int selectedIndex = -1;
    private ActivityResultLauncher<SelectMediaContract.SelectParams> mediaPicker;

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    public void setListener(OnCanvasListener listener) {
        this.listener = listener;
    }

    /**
     * 是否打开色彩选取板。
     *
     * @param show  是否显示
     * @param color 默认显示颜色数据
     */
    public void showColorPanel(boolean show, int color) {
        // setSelectColor(-2) clears the highlight in the color row, so only the straw color shows
        // as selected.
        if (show) {
            colorSelectPanel.setVisibility(View.VISIBLE);
            strawColorView.setColor(color);
            strawColorView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
        } else {
            colorSelectPanel.setVisibility(View.GONE);
        }
    }


    @Override
    public int onBackPressed() {
        // When a listener exists, back confirms the current choice and -1 tells the caller the
        // press was handled.
        if (listener != null) {
            listener.onClickSure();
            return -1;
        }
        return super.onBackPressed();
    }

    /**
     * true shows the color panel and false the image panel, with the active tab drawn in white;
     * text colors are skipped if the fragment has no context.
     */
    private void switchTab(boolean select) {
        Context context = getContext();
        if (select){
            if (context != null) {
                colorTab.setTextColor(ContextCompat.getColor(context, R.color.white));
                styleTab.setTextColor(ContextCompat.getColor(context, R.color.vecamera_fu_menu_text_color));
            }

            colorPanel.setVisibility(View.VISIBLE);
            stylePanel.setVisibility(View.GONE);
        }else {
            if (context != null) {
                colorTab.setTextColor(ContextCompat.getColor(context, R.color.vecamera_fu_menu_text_color));
                styleTab.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            colorPanel.setVisibility(View.GONE);
            stylePanel.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so a recreated view does not keep the index from an earlier one before
        // restoreState sets it.
        selectedIndex = -1;
        // Scoped to the activity, so the image list and video path are shared with other users of
        // this view model.
        viewModel = new ViewModelProvider(requireActivity()).get(CanvasFragmentViewModel.class);
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_canvas, container, false);

        // The launcher is registered here, during view creation, so it is ready before any item
        // click can call it.
        mediaPicker = registerForActivityResult(new SelectMediaContract(), this::onMediaPicked);

        // restoreState runs initView first, so every view field is bound before the visibility
        // calls below.
        restoreState();
        loadData();
        // Using the source video as background and the straw picker both need a video, so they are
        // hidden when viewModel.videoPath is empty.
        srcBgCheck.setVisibility(TextUtils.isEmpty(viewModel.videoPath)?View.GONE:View.VISIBLE);
        strawButton.setVisibility(TextUtils.isEmpty(viewModel.videoPath)?View.GONE:View.VISIBLE);
        viewModel.getImageList().observe(getViewLifecycleOwner(), this::onImagesChanged);
        return rootView;
    }


    private void onImagesChanged(ArrayList<ImageBean> list) {
        imageAdapter.setImages(list, selectedIndex);
        // Two or fewer entries means only the fixed none and picker items are present, so the user
        // is told there is no data.
        if (list.size() <= 2) {
            onToast(R.string.data_null);
        }
    }

    /**
     * Only the first picked file is used; an empty or null result changes nothing.
     */
    private void onMediaPicked(List<String> fileList) {
        if (fileList != null && fileList.size() > 0) {
            String path = fileList.get(0);
            ImageBean newImageBean = new ImageBean(path, path);
            newImageBean.setLocalPath(path);

            // getValue must already hold a list here, since it is changed in place.
            ArrayList<ImageBean> imageBeans = viewModel.getImageList().getValue();
            // 第三项已是本地图片则替换，否则插入
            if (imageBeans.size() > 2 && imageBeans.get(2).getFileUrl().startsWith("/")){
                imageBeans.set(2,newImageBean);
            }else {
                // Math.min keeps the insert index within bounds when the list has fewer than two
                // entries.
                imageBeans.add(Math.min(2, imageBeans.size()),newImageBean);
            }
            selectedIndex = 2;
            // setValue makes the observer redraw the adapter with selectedIndex 2 before the new
            // image is reported.
            viewModel.getImageList().setValue(imageBeans);
            onImageSelected(path);
        }
    }

    private void loadData() {
        viewModel.loadBackgrounds(requireContext());
    }

    private void restoreState() {
        initView();
        // 如果有已经拥有对象

        if (listener != null) {
            // A background with no path is a color, otherwise an image whose index is looked up in
            // the shared list.
            BackgroundBean background = listener.getBackground();
            if (background != null) {
                String path = background.getPath();
                if (TextUtils.isEmpty(path)) {
                    // 颜色。
                    switchTab(true);
                    colorDragView.setSelectColor(background.getColor());
                } else {
                    switchTab(false);
                    selectedIndex = viewModel.indexOfImage(path);
                    // Posted so the scroll runs after the list has been laid out and the adapter
                    // holds its items.
                    styleList.post(this::scrollToEnd);
               }


            }


        }
    }


    /**
     * Scrolls to the last item, not to selectedIndex.
     */
    private void scrollToEnd() {
        styleList.scrollToPosition(imageAdapter.getItemCount() - 1);
    }

    private void initView() {
        strawButton = $(R.id.color_straw);
        swatchesButton = $(R.id.color_swatches);
        colorSelectPanel = $(R.id.ll_color_select);
        strawColorView = $(R.id.staraw_color);
        strawButton.setOnClickListener(this::onStrawClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawColorView.setOnClickListener(this::onColorViewClick);
        // 图片 还是视频
        srcBgCheck = $(R.id.cbSrcBG);
        srcBgCheck.setOnCheckedChangeListener(this::onSrcBgChecked);


        colorTab = $(R.id.btn_color);
        colorTab.setOnClickListener(this::onColorTabClick);

        styleTab = $(R.id.btn_style);
        styleTab.setOnClickListener(this::onStyleTabClick);

        // 颜色
        colorPanel = $(R.id.ll_color);
        colorDragView = $(R.id.color);
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener(this::onColorChanged);

        stylePanel = $(R.id.ll_style);

        styleList = $(R.id.rv_style);
        styleList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));

        imageAdapter = new ImageAdapter(getContext(), Glide.with(this));
        // The cast picks the GenericCallback overload so the item click arrives as a position and
        // an ImageBean.
        imageAdapter.setOnItemClickListener((GenericCallback<ImageBean>) this::onImageItemClick);
        styleList.setAdapter(imageAdapter);
    }

    private void onColorViewClick(View view) {
        strawColorView.setShowSelect(true);
    }

    private void onSwatchesClick(View view) {

        if (colorSelectPanel.getVisibility() == View.VISIBLE) {
            // When the select panel is open, the straw color is sent; otherwise -2 is sent as the
            // value for no picked color. This and onStrawClick use the listener without a null
            // check, so it must be set.
            selectedColor = strawColorView.getColor();
        } else {
            selectedColor = -2;
        }

        listener.onColorSelected(selectedColor);

        strawButton.setSelected(false);
    }

    private void onStrawClick(View view) {
        strawButton.setSelected(true);
        listener.onStrawOpened();
        colorSelectPanel.setVisibility(View.VISIBLE);
        // The selection frame is hidden while picking with the straw.
        strawColorView.setShowSelect(false);  // 不显示框
    }

    private void onSrcBgChecked(CompoundButton buttonView, boolean isChecked) {

        viewModel.setUseVideoBackground(isChecked);
        // Posting an empty label after the check changes gives observers of the label a signal to
        // refresh.
        viewModel.getLabel().postValue("");
    }

    private void onColorTabClick(View view) {
        switchTab(true);
    }

    private void onStyleTabClick(View view) {
        switchTab(false);
    }

    private void onColorChanged(int color, int position) {
        if (listener != null) {
            // A null path with a color marks a color background; onImageSelected sends a path with
            // color 0 instead.
            listener.onBackgroundChanged(null, color);
        }
    }

    private void onImageSelected(String path) {
        if (listener != null) {
            listener.onBackgroundChanged(path, 0);
        }
    }

    private void onImageItemClick(int position, ImageBean imageBean) {
        // Position 0 clears the image, position 1 opens the picker with SelectParams(2, 1), and
        // later positions select that item's local file.
        if (position == 0) {
            onImageSelected(null);
        } else if (position == 1) {
            mediaPicker.launch(new SelectMediaContract.SelectParams(2, 1));
        } else {
            onImageSelected(imageBean.getLocalPath());
        }

    }

    public interface OnCanvasListener {

        void onStrawOpened();

        void onBackgroundChanged(String path, int backgroundColor);

        BackgroundBean getBackground();

        void onClickSure();

        void onColorSelected(int selectedColor);
    }


}
