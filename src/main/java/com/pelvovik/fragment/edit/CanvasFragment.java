/*
 * Edits the canvas behind the current scene in one of three ways: a solid color, a background
 * image from a list of downloaded or local files, or a blurred copy of the scene's own first
 * media. Each choice is also recorded in an ExtSceneParam kept as the scene's tag, and most
 * changes are pushed to the preview with updateScene on the host's editor video. The host activity
 * is cast to EditorHost in onAttach and supplies the scene, editor, scene list and preview
 * container. onCreateView binds views in initView and then wires listeners in setupContent, which
 * starts the style list download; that download's callback syncs the controls with the scene's
 * stored parameters. The straw tool renders a snapshot on a pool thread and hands the bitmap back
 * through the handler to the picker view given by setTextColorPicker.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.listener.ActionListener;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas editing panel: background color, style image and blur of the current scene.
 */

public class CanvasFragment extends BaseFragment{
    /**
     * Set in onAttach; most methods dereference it directly, so they assume the fragment is
     * attached to an activity that implements EditorHost.
     */
    private EditorHost editorHost;
    private LinearLayout colorLayout;//Color Tab
    private RelativeLayout styleLayout, canvasLayout;//Style Tab
    private LinearLayout blurLayout;//Blur Tab
    private TextView titleView;
    private String dataUrl;
    private CustomLoadingView loadingView;

    private HorizontalScrollView colorScrollView;//Color List
    private ColorDragView colorDragView;//Color
    private StrawColorView strawColorView;
    private ImageView  strawButton, swatchesButton;
    private RecyclerView styleRecyclerView;
    private ExtSeekBar2 blurSeekBar;//Blur Level

    private LinearLayout colorSelectLayout;
    /**
     * Once loaded, positions 0 and 1 are the fixed "none" and "pick local" entries, collected
     * local files follow from index 2, and remote styles come last; the adapter's checked index
     * refers to positions in this list.
     */
    private ArrayList<ImageBean> imageBeans=new ArrayList<>();
    private int canvasMode = 0;//Current Tab（0：Color，1：Style，2：Blur）
    private SubtitleColorFragment subtitleColorFragment;
    /**
     * Set by the first adjustment that records a step through saveStep, and reset in
     * onHiddenChanged, so each showing of the panel records at most one such step.
     */
    private boolean promptShown=false;
    private boolean isPad = false;

    private Scene currentScene; //Scene being edited
    private MediaObject sourceMedia; //Source mediaobject, reference for blur filter
    private ExtSceneParam sceneParam; //Custom parameters
    private SortModelEx sortModel;
    /**
     * Built on the first blur drag and reused so later drags only change the filter strength; it
     * is set to null whenever the background becomes a color, is cleared, or the view is reset,
     * which forces a rebuild on the next drag.
     */
    private MediaObject blurredMedia; //Mediaobject with blur filter
    private ImageAdapter imageAdapter;

    private ActionListener canvasCallback;
    private TextColorpickerView textColorPicker;
    /**
     * Color handed to the swatch picker: the straw color when the straw row is visible, otherwise
     * -2.
     */
    private int savedColor=-2;
    private final int MSG_SNAPSHOT=24;
    /**
     * Created with the fragment, so messages run on that thread's looper; generateSnapshot posts
     * MSG_SNAPSHOT from a pool thread and loadStyleList posts 23 to hide the loading view.
     * onDestroy sets it to null, which stops later posts.
     */
    private Handler handler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_SNAPSHOT://Video Preview
                    if(editorHost!=null){
                        Bitmap bitmap= (Bitmap) msg.obj;
                        // Needs textColorPicker from setTextColorPicker; the bitmap is mapped over
                        // the full 0..1 rect at the container's size, and the picker's current
                        // color is applied at once so the canvas previews it.
                        textColorPicker.setVisibility(View.VISIBLE);
                        textColorPicker.setOriginalDrawable(bitmap,0,new RectF(0,0,1,1),
                                editorHost.getContainer().getWidth(),
                                editorHost.getContainer().getHeight());
                        applyCanvasColor(textColorPicker.getColor());
                    }
                    break;
                case 23:
                    if(loadingView!=null){
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Loads the scene and uses its first media as the blur source, so the scene must hold at least
     * one media. If the tag is not an ExtSceneParam, a fresh one is attached, so sceneParam is the
     * same object the scene carries.
     */
    private void loadSceneState(){
        if(editorHost ==null){
            return;
        }
        currentScene = editorHost.getCurrentScene();
        if(currentScene ==null){
            return;
        }
        sourceMedia = currentScene.getAllMedia().get(0);
        Object tag = currentScene.getTag();
        if (tag instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) tag;
        } else {
            sceneParam = new ExtSceneParam();
            currentScene.setTag(sceneParam);
        }
    }

    /**
     * Runs after initView; currentScene is usually still null here, so the scene-dependent sync
     * happens later through loadStyleList's callback and the posted resetView.
     */
    private void setupContent(){
        colorDragView.setColorChangedListener((colorValue, colorIndex) -> onColorChanged(colorIndex,colorValue));
        // Tablets show styles in a five-column vertical grid; phones use a horizontal strip.
        if (isPad){
            styleRecyclerView.setLayoutManager(new GridLayoutManager(context,5, RecyclerView.VERTICAL,false));
        }else{
            styleRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        }

        imageAdapter =new ImageAdapter(getContext(), Glide.with(this));
        imageAdapter.setEnableRepeatClick(true);
        imageAdapter.setDeleteListener(new ImageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Keeps the checked index pointing at the same item: with entry 5 checked,
                // deleting position 3 shifts it to 4, while deleting a later position leaves it
                // unchanged. Deleting the checked entry itself falls back to "none" and resets the
                // scene to a plain white canvas.
                ImageBean bean = imageBeans.remove(position);
                CollectManager.removeCanvas(bean);
                if (position == imageAdapter.getChecked()){
                    imageAdapter.setImages(imageBeans,0);
                    currentScene.setBackground(null);
                    sceneParam.setBgBlur(-1);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(Color.WHITE);
                    editorHost.getEditorVideo().updateScene(currentScene);
                } else {
                    int checked = imageAdapter.getChecked();
                    imageAdapter.setImages(imageBeans, position < checked ? checked - 1 : checked);
                }
            }
        });
        imageAdapter.setOnItemClickListener(new GenericCallback<ImageBean>() {
            // Holds the playing state read before pausing, so the "none" and image branches can
            // resume playback after they change the scene.
            boolean isPlay;
            @Override
            public void onIndexed(int pos, ImageBean item) {
                isPlay = editorHost.getEditor().isPlaying();
                if (currentScene==null){
                    resetView();
                }else{
                    editorHost.onVideoPause();
                }
                if(pos==0){//"None": clear background image and blur, reset color to white
                    currentScene.setBackground(null);
                    sceneParam.setBgBlur(-1);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(Color.WHITE);
                    editorHost.getEditorVideo().updateScene(currentScene);
                    if (isPlay){//Play
                        editorHost.onVideoStart();
                    }
                }else if (pos==1){
                    if (isPad&&canvasCallback!=null){
                        canvasCallback.onLocalStyleClick();
                    }else{
                        SelectMediaActivity.openMediaPicker(getContext(), true, 2, 1, 602);
                    }
                }else{
                    if(isActive){
                        if (!promptShown) {
                            promptShown=true;
                            editorHost.getParamHandler().saveStep(getString(R.string.prompt_adjust_canvas), 1);
                        }
                        // If the entry's file is not on disk yet, this starts its download and
                        // returns early, so the background stays unchanged and playback stays
                        // paused.
                        if (!FileUtils.isExist(item.getLocalPath())) {
                            imageAdapter.downloadImage(pos);
                            return;
                        }
                        try {
                            MediaObject media = new MediaObject(getContext(),item.getLocalPath());
                            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            currentScene.setBackground(media);
                            // An image background clears the blur and resets the stored color to
                            // white, so the parameters describe only one canvas kind at a time.
                            sceneParam.setBgBlur(-1);
                            sceneParam.setColor(Color.WHITE);
                            sceneParam.setBgPath(media.getMediaPath());
                            editorHost.getEditorVideo().updateScene(currentScene);
                            checkCanvasHint();
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        if (isPlay){
                            editorHost.onVideoStart();
                        }
                    }
                    // Scrolls to the tapped style even when the isActive branch was skipped.
                    styleRecyclerView.smoothScrollToPosition(pos);
                }
            }
        });
        styleRecyclerView.setAdapter(imageAdapter);
        loadStyleList();
        if (currentScene!=null){
            // Update once the seek bar is laid out
            blurSeekBar.post(()->syncBlurSeekBar());
            // The value returned by setSelectColor is used as the horizontal scroll offset that
            // brings the stored color's swatch into view.
            colorScrollView.smoothScrollTo(colorDragView.setSelectColor(sceneParam.getColor()),0);
        }

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // isok is false while the blurred media is being built, and time holds the moment the
            // build finished; together they gate strength updates during a drag.
            boolean isok=true;
            private long time=0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentScene==null){
                    resetView();
                }
                if (fromUser) {
                    // Build the blurred background once, afterwards only change the filter strength
                    float blurLevel = progress * 1.0f / 100f;
                    try {
                        if (blurredMedia == null) {
                            isok=false;
                            blurredMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                            currentScene.setBackground(blurredMedia);
                            TimeUtils.applyBlurBackground(sourceMedia,blurredMedia, blurLevel, editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
                            editorHost.getEditorVideo().updateScene(currentScene);
                            time=System.currentTimeMillis();
                            isok=true;
                        } else if(isok && System.currentTimeMillis() - time > 500){
                            blurredMedia.changeFilter(65548, blurLevel);
                            sceneParam.setBgBlur(blurLevel);
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing happens before any blur change. The step is recorded once per showing,
                // and the first-time hint may appear.
                editorHost.onVideoPause();
                if (!promptShown) {
                    promptShown=true;
                    editorHost.getParamHandler().saveStep(getString(R.string.prompt_adjust_canvas), 1);
                }
                checkCanvasHint();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentScene==null){
                    resetView();
                }
                // Divides by getMax, so the level stays in 0..1: progress 75 on a max of 100 gives
                // 0.75.
                float blurLevel = seekBar.getProgress() * 1.0f / seekBar.getMax();
                try {
                    if (blurredMedia == null) {
                        isok=false;
                        blurredMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                        currentScene.setBackground(blurredMedia);
                        sceneParam.setBgBlur(blurLevel);
                        TimeUtils.applyBlurBackground(sourceMedia,blurredMedia, blurLevel, editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
                        editorHost.getEditorVideo().updateScene(currentScene);
                        time=System.currentTimeMillis();
                        isok=true;
                    } else {
                        blurredMedia.changeFilter(65548, blurLevel);
                        sceneParam.setBgBlur(blurLevel);
                        sceneParam.setBgPath(null);
                        sceneParam.setColor(Color.WHITE);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows the tab for canvasMode, which setCanvasMode may have stored before the view
        // existed.
        updateTabVisibility();
        // Posted so it runs after layout; it reloads the scene from the host and syncs all
        // controls.
        blurSeekBar.post(this::resetView);
    }

    /**
     * A swatch pick moves the highlight from the straw color to the swatch row before applying the
     * color.
     */
    private void onColorChanged(int colorIndex, int colorValue){
        strawColorView.setShowSelect(false);
        colorDragView.setShowSelect(true);
        applyCanvasColor(colorValue);
    }
    /**
     * bgBlur is -1 when no blur is set; setProgress clamps values below the minimum, so the bar
     * then shows 0. A level of 0.3 on a max of 100 gives progress 30.
     */
    private void syncBlurSeekBar(){
        blurSeekBar.setProgress((int) (sceneParam.getBgBlur() * blurSeekBar.getMax()));
    }

    /**
     * Starts the snapshot off the main thread, puts the host in straw mode and shows the straw
     * color row; the bitmap arrives later as MSG_SNAPSHOT.
     */
    private void onStrawClick(View view){
        generateSnapshotAsync();
        strawButton.setSelected(true);
        colorDragView.setShowSelect(false);
        editorHost.setStrawMode(true);
        colorSelectLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Enlarges the panel to 360 dp to fit the picker; onColorConfirmed shrinks it back to 170 dp.
     */
    private void onSwatchesClick(View view){
        ViewGroup.LayoutParams params = canvasLayout.getLayoutParams();
        params.height = CoreUtils.dip2px(context, 360);
        canvasLayout.setLayoutParams(params);
        if (colorSelectLayout.getVisibility()==View.VISIBLE){
            savedColor=strawColorView.getColor();
        }else{
            savedColor=-2;
        }
        showSubtitleColorPicker(savedColor);
    }
    /**
     * Re-applies the last straw color when its swatch is tapped.
     */
    private void onStrawColorClick(View view){
        colorDragView.setShowSelect(false);
        strawColorView.setShowSelect(true);
        applyCanvasColor(strawColorView.getColor());
    }
    /**
     * Clears the blur and the background and drops the cached blurred media, so the next drag
     * builds a new one from the source.
     */
    private void onBlurNoneClick(View view){
        blurredMedia = null;
        sceneParam.setBgBlur(-1);
        currentScene.setBackground(null);
        editorHost.getEditorVideo().updateScene(currentScene);
        blurSeekBar.setProgress(0);
    }
    /**
     * Copies the active tab's canvas to every scene in the host's list, attaching an ExtSceneParam
     * tag where one is missing, and finally shows a toast.
     */
    private void onApplyAllClick(View view){
        editorHost.onVideoPause();
        if (currentScene==null){
            resetView();
        }
        List<Scene> sceneList = editorHost.getSceneList();
        ExtSceneParam tempParam;
        int color;
        if (canvasMode==0){
            // Reads the color the current scene actually shows rather than the stored sceneParam
            // value.
            color = currentScene.getBackgroundColor(); //Get Scene background color
            for(Scene scene : sceneList){
                //Save color parameters
                Object tag = scene.getTag();
                if (tag instanceof ExtSceneParam) {
                    tempParam = (ExtSceneParam) tag;
                } else {
                    tempParam = new ExtSceneParam();
                    scene.setTag(tempParam);
                }
                tempParam.setColor(color);
                tempParam.setBgBlur(-1);
                tempParam.setBgPath(null);
                scene.setBackground(color);
                //Update scene
                editorHost.getEditorVideo().updateScene(scene);
            }
        } else if (canvasMode==1) {
            // Style mode gives each scene the current scene's background media object. When no
            // background is set, every scene's background is cleared and its color reset to white.
            MediaObject media = currentScene.getBackground();
            if (media!=null){
                media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                for(Scene scene : sceneList){
                    //Save style parameters
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        tempParam = (ExtSceneParam) tag;
                    } else {
                        tempParam = new ExtSceneParam();
                        scene.setTag(tempParam);
                    }
                    tempParam.setBgPath(media.getMediaPath());
                    tempParam.setBgBlur(-1);
                    tempParam.setColor(Color.WHITE);
                    //Update scene
                    scene.setBackground(media);
                    editorHost.getEditorVideo().updateScene(scene);
                }
            }else{
                for(Scene scene : sceneList){
                    //Save style parameters
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        tempParam = (ExtSceneParam) tag;
                    } else {
                        tempParam = new ExtSceneParam();
                        scene.setTag(tempParam);
                    }
                    scene.setBackground(null);
                    tempParam.setBgBlur(-1);
                    tempParam.setBgPath(null);
                    tempParam.setColor(Color.WHITE);

                    //Update scene
                    editorHost.getEditorVideo().updateScene(scene);
                }
            }

        }  else if (canvasMode==2) {
            // Blur mode builds a separate blurred media for each scene from that scene's own first
            // media at the seek bar's level; a failure on one scene is only logged, and the loop
            // continues.
            float blurLevel = blurSeekBar.getProgress() * 1.0f / blurSeekBar.getMax();
            for(Scene scene : sceneList){
                //Save blur parameters
                Object tag = scene.getTag();
                if (tag instanceof ExtSceneParam){
                    tempParam = (ExtSceneParam)tag;
                }else {//Create one if not present
                    tempParam = new ExtSceneParam();
                    scene.setTag(tempParam);
                }
                //Set blur parameter
                tempParam.setBgBlur(blurLevel);
                tempParam.setBgPath(null);
                tempParam.setColor(Color.WHITE);
                //Update Scene
                try {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    MediaObject media = new MediaObject(getContext(), mediaObject.getMediaPath());
                    TimeUtils.applyBlurBackground(mediaObject,media, tempParam.getBgBlur() , editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
                    scene.setBackground(media);
                    editorHost.getEditorVideo().updateScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        onToast(getString(R.string.set_to_all));
    }

    // Generate a snapshot of the current frame for the color picker
    private void generateSnapshot(){
        // Runs on a pool thread through generateSnapshotAsync. It renders from a temporary
        // VirtualVideo filled with copies of every scene, so the live editor is not touched. The
        // aspect ratio is width over height, e.g. 1920 by 1080 gives about 1.78.
        VirtualVideo virtualVideo =new VirtualVideo();
        List<Scene> sceneList=editorHost.getSceneList();
        float ratio = editorHost.getEditor().getVideoWidth() * 1.0f / editorHost.getEditor().getVideoHeight();
        virtualVideo.setPreviewAspectRatio(ratio);
        for(Scene scene:sceneList){
            Scene copy = scene.copy();
            virtualVideo.addScene(copy);
        }
        DataManager.loadPreview(virtualVideo,editorHost.getParamHandler().copy(context),0,false);

        // Sized to the preview container so picker coordinates match what the user sees.
        Bitmap bitmap = Bitmap.createBitmap(editorHost.getContainer().getWidth(),
                editorHost.getContainer().getHeight(),
                Bitmap.Config.ARGB_8888);
        // Converts the editor position to seconds and clamps it at zero before requesting the
        // frame.
        float time = TimeUtils.ms2s(editorHost.getCurrentPosition());
        time = Math.max(0,time);
        // Reads the field once into a local, since onDestroy may set it to null; after that, no
        // message is sent.
        Handler target = handler;
        if( virtualVideo.getSnapshot(context,time,bitmap,true) && target != null){
            Message msg =target.obtainMessage(MSG_SNAPSHOT, bitmap);
            target.sendMessageDelayed(msg, 200);
        }
        // The temporary video is released whether or not the snapshot succeeded.
        virtualVideo.release();
    }
    /**
     * Same mapping as syncBlurSeekBar; used when refreshCanvasState re-syncs the bar.
     */
    private void restoreBlurSeekBar(){
        blurSeekBar.setProgress((int) (sceneParam.getBgBlur() * blurSeekBar.getMax()));
    }

    /**
     * With an empty data url, only the error is shown; otherwise the request is asynchronous, and
     * the list is rebuilt in onDataLoaded.
     */
    private void loadStyleList(){
        if(TextUtils.isEmpty(dataUrl)){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null),false);
        }else{
            sortModel =new SortModelEx(getContext(),null,dataUrl, null, new SortModelEx.DataCallback() {
                @Override
                public void onDataLoaded(List list, String isNext) {
                    if(imageBeans ==null){
                        imageBeans =new ArrayList<>();
                    }else{
                        imageBeans.clear();
                    }
                    // The two fixed entries are recreated on every load, followed by the collected
                    // local canvases.
                    imageBeans.add(new ImageBean("res://drawable-xxhdpi/" + R.drawable.ic_canvas_none_gray,R.drawable.ic_canvas_none_gray));
                    imageBeans.add(new ImageBean("res://drawable-xxhdpi/" + R.drawable.ic_canvas_local,R.drawable.ic_canvas_local));
                    List<String> localList= CollectManager.loadCanvas();
                    for(String bean:localList){
                        ImageBean item =new ImageBean(bean,bean);
                        item.setLocalPath(bean);
                        imageBeans.add(item);
                    }
                    imageBeans.addAll(list);
                    imageAdapter.setImages(imageBeans,0);
                    // A size of 2 or less means no local or remote items, which is reported as
                    // missing data; a list of just the two fixed entries fails here.
                    if(imageBeans.size()<=2){
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    refreshCanvasState();
                    if(handler ==null){
                        loadingView.setVisibility(View.GONE);
                    }else{
                        // Removing pending 23 messages first keeps the hide to a single message
                        // when data arrives more than once; the view hides 500 ms later.
                        handler.removeMessages(23);
                        handler.sendEmptyMessageDelayed(23,500);
                    }

                }
                @Override
                public void onFailed(String errorMsg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(errorMsg);
                }
            });
            sortModel.getBackgroundData("0");
        }
        // Only the style tab shows the loading view; other tabs hide it immediately, even while
        // the request is pending.
        if(canvasMode!=1){
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the url under "data_url" in the arguments, which onAttach reads back, so it survives
     * fragment re-creation.
     */
    public static CanvasFragment newInstance(String dataUrl) {
        CanvasFragment canvasFragment = new CanvasFragment();
        Bundle args = new Bundle();
        args.putString("data_url",dataUrl);
        canvasFragment.setArguments(args);
        return canvasFragment;
    }

    /**
     * Shows the canvas prompt once, when the clip's show rect is empty.
     */
    private void checkCanvasHint(){
        // Shown at most once: it returns unless the first-canvas flag is still set, and it clears
        // the flag when the toast appears.
        if(!AppPrefs.isFirstCanvasCover()){
            return;
        }
        Scene scene = editorHost.getCurrentScene();
        MediaObject sourceMedia = scene.getAllMedia().get(0);
        RectF showRect = sourceMedia.getShowRectF();
        // The toast appears only when the source media's show rect has zero width.
        if(showRect.width()==0){
            AppPrefs.setFirstCanvasCover(false);
            onToast(getString(R.string.prompt_canvas));
        }
    }

    /**
     * Sets a solid background color on the current scene.
     * @param value background color
     */
    private void applyCanvasColor(int value){
        // Records the step once per showing.
        if (!promptShown) {
            promptShown=true;
            editorHost.getParamHandler().saveStep(getString(R.string.prompt_adjust_canvas), 1);
        }
        if (currentScene==null){
            resetView();
        }
        editorHost.onVideoPause();
        // solid color
        currentScene.setBackground(value);
        // A solid color replaces any image or blur, so the cached blurred media is dropped and the
        // next drag rebuilds it.
        blurredMedia = null;
        //clear blur and style params
        sceneParam.setBgBlur(-1);
        sceneParam.setBgPath(null);
        sceneParam.setColor(value);
        editorHost.getEditorVideo().updateScene(currentScene);
        checkCanvasHint();
    }

    /**
     * The snapshot returns through handler rather than directly, because it is produced off the
     * main thread.
     */
    private void generateSnapshotAsync(){
        ThreadPoolUtils.executeEx(()->generateSnapshot());
    }

    /**
     * Creates the picker and adds it to ll_fragment only once; later calls reuse it and pass the
     * color through applyColor. Either way, the style area is hidden and the picker container is
     * shown.
     */
    private void showSubtitleColorPicker(int color){
        SubtitleColorFragment fragment=subtitleColorFragment;
        if (fragment==null){
            subtitleColorFragment = SubtitleColorFragment.newInstance(color);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_fragment, subtitleColorFragment)
                    .show(subtitleColorFragment)
                    .commitAllowingStateLoss();
            // color picker listener
            subtitleColorFragment.setColorListener(new SubtitleColorFragment.ColorListener() {
                @Override
                public void onColorConfirmed(boolean show, int color) {
                    // The confirmed color is applied, the panel returns to 170 dp, the straw
                    // swatch shows the color as selected, and the containers swap back.
                    applyCanvasColor(color);

                    ViewGroup.LayoutParams params = canvasLayout.getLayoutParams();
                    params.height = CoreUtils.dip2px(context, 170);
                    canvasLayout.setLayoutParams(params);
                    strawColorView.setColor(color);
                    strawColorView.setShowSelect(true);
                    colorDragView.setShowSelect(false);
                    colorSelectLayout.setVisibility(View.VISIBLE);
                    $(R.id.ll_style).setVisibility(View.VISIBLE);
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                }
                @Override
                public void onColorPreview(int color) {
                    // Each preview color is applied to the scene immediately.
                    applyCanvasColor(color);
                }
            });
        }else{
            fragment.applyColor(color);
        }
        $(R.id.ll_style).setVisibility(View.GONE);
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the scene, then aligns the blur bar, color strip and style selection with the stored
     * parameters; without a scene or parameters it returns silently.
     */
    private void refreshCanvasState(){
        loadSceneState();
        if (currentScene==null || sceneParam==null){
            return;
        }
        // Update once the seek bar is laid out
        blurSeekBar.post(()->restoreBlurSeekBar());
        colorScrollView.smoothScrollTo(colorDragView.setSelectColor(sceneParam.getColor()),0);
        // With no stored image path, the "none" entry at index 0 is checked.
        if (imageBeans.size()>0){
            String bgPath = sceneParam.getBgPath();
            if(TextUtils.isEmpty(bgPath)){
                if (imageBeans.size() > 2){
                    //Entries 0 and 1 are "none" and "local"; drop a previously opened local file at position 2.
                    if(imageBeans.get(2).getFileUrl().startsWith("/")){
                        // Drops a file left at index 2 by an earlier local pick when no image is
                        // stored.
                        imageBeans.remove(2);
                        imageAdapter.setImages(imageBeans,0);
                    }
                }
                imageAdapter.setChecked(0);
                styleRecyclerView.smoothScrollToPosition(0);
            }else {
                // Example: with the list [none, local, /old.jpg, /a.jpg, r1] and bgPath /a.jpg,
                // the index is 3; entry 2 starts with "/", so it is removed and the selection
                // becomes 2.
                int selectIndex = imageAdapter.selectByLocalPath(bgPath);
                if (imageBeans.size() > 2){
                    if (selectIndex == 0){
                        imageAdapter.selectByLocalPath(bgPath);
                    }else{//There is a new file
                            if(selectIndex > 2){
                                // If entry two is already a local file, remove the previous one.
                                if(imageBeans.get(2).getFileUrl().startsWith("/")){
                                    // The selected entry moves up by one after the removal.
                                    imageBeans.remove(2);
                                    selectIndex = selectIndex - 1;
                                }
                            }
                    }
                }else{
                    //Add the background file as an entry
                    ImageBean item=new ImageBean(bgPath,bgPath);
                    // When the list holds only the fixed entries, the stored path is appended and
                    // selected; with size 2 it becomes index 2.
                    item.setLocalPath(bgPath);
                    imageBeans.add(item);
                    selectIndex=imageBeans.size()-1;
                }
                imageAdapter.setImages(imageBeans,selectIndex);
                styleRecyclerView.smoothScrollToPosition(selectIndex);
            }
        }
    }

    /**
     * Binds views and click handlers and must run before setupContent. The loading view's cancel
     * closes the panel, and its reload refetches, returning whether a request was started.
     */
    private void initView(){
        canvasLayout = (RelativeLayout) $(R.id.rl_canvas);
        titleView = $(R.id.tvTitle);
        colorLayout = $(R.id.ll_color);
        styleLayout = $(R.id.rl_style);
        blurLayout = $(R.id.ll_blur);

        colorScrollView = $(R.id.hsv_color);
        colorDragView = $(R.id.color);
        strawButton = $(R.id.color_straw);
        swatchesButton = (ImageView) $(R.id.color_swatches);
        colorSelectLayout = $(R.id.ll_color_select);
        strawColorView = $(R.id.staraw_color);
        strawButton.setOnClickListener(this::onStrawClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawColorView.setOnClickListener(this::onStrawColorClick);


        styleRecyclerView = $(R.id.rv_style);
        blurSeekBar = $(R.id.sb_blur);
        $(R.id.btn_blur_none).setOnClickListener(this::onBlurNoneClick);
        colorDragView.setShowSelect(true);
        $(R.id.btnApplyAll).setVisibility(View.VISIBLE);
        $(R.id.btnApplyAll).setOnClickListener(this::onApplyAllClick);
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel!=null){
                    sortModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Tab switch interface update
     */
    private void updateTabVisibility(){
        // A mode outside 0..2 hides all three sections and leaves the title unchanged.
        if(canvasMode == 0){
            colorLayout.setVisibility(View.VISIBLE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_color));
        } else if (canvasMode == 1){
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.VISIBLE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_style));
        } else if (canvasMode == 2){
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.VISIBLE);
            titleView.setText(getText(R.string.edit_menu_canvas_blurry));
        }else{
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Forgets the scene and the cached blur. If the view exists, it pauses and reloads from the
     * host; callers use it whenever they find currentScene null.
     */
    @Override
    public void resetView(){
        blurredMedia = null;
        currentScene =null;
        if(blurSeekBar!=null){
            editorHost.onVideoPause();
            refreshCanvasState();
        }

    }

    /**
     * Applies a local image chosen by the user. A path not yet collected is inserted at index 2,
     * selected and saved to the collection; a collected one is only selected. The media is muted
     * before it becomes the background.
     */
    public void applyLocalImage(String path){
        if (!promptShown) {
            promptShown=true;
            editorHost.getParamHandler().saveStep(getString(R.string.prompt_adjust_canvas), 1);
        }
        ImageBean item = new ImageBean(path,path);
        item.setLocalPath(path);
        if (!CollectManager.isCanvasCollected(item)){
            imageBeans.add(2,item);
            imageAdapter.setImages(imageBeans,2);
            CollectManager.addCanvas(item);
        }else{
            imageAdapter.selectByLocalPath(path);
        }
        if (currentScene==null){
            resetView();
        }
        try {
            MediaObject media = new MediaObject(getContext(), item.getLocalPath());
            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            media.setAudioMute(true);
            currentScene.setBackground(media);
            sceneParam.setBgBlur(-1);
            sceneParam.setBgPath(path);
            sceneParam.setColor(Color.WHITE);
            editorHost.getEditorVideo().updateScene(currentScene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        checkCanvasHint();
    }

    /**
     * Updates the views only when they exist and the fragment is added; otherwise setupContent
     * shows the stored mode later.
     */
    public void setCanvasMode(int mode) {
        this.canvasMode = mode;
        if (titleView!=null&&isAdded()){
            updateTabVisibility();
        }
    }

    public void setCanvasCallback(ActionListener canvasCallback) {
        this.canvasCallback = canvasCallback;
    }

    /**
     * Must be called before the straw is used. Each selected color is applied immediately; onUp
     * leaves straw mode, hides the picker and applies the final color, which the straw swatch then
     * shows as selected.
     */
    public void setTextColorPicker(TextColorpickerView textColorPicker) {
        this.textColorPicker = textColorPicker;
        textColorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                applyCanvasColor(color);
                strawColorView.setColor(color);
                colorDragView.setShowSelect(false);
            }

            @Override
            public void onDown() {

            }

            @Override
            public void onUp() {
                strawButton.setSelected(false);
                CanvasFragment.this.textColorPicker.setVisibility(View.GONE);
                editorHost.setStrawMode(false);
                int color = CanvasFragment.this.textColorPicker.getColor();
                applyCanvasColor(color);
                strawColorView.setShowSelect(true);
                strawColorView.setColor(color);
                colorDragView.setShowSelect(false);
            }
        });
    }

    /**
     * Uses only the first path of "album_result"; results that are not RESULT_OK or that carry no
     * intent are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == Activity.RESULT_OK && null != intent) {
            ArrayList<String> paths = intent.getStringArrayListExtra("album_result");//Image selection result
            if(paths!=null&&paths.size()>0) {
                applyLocalImage(paths.get(0));
            }
        }
    }

    /**
     * The context must implement EditorHost, or the cast throws ClassCastException; the data url
     * is read here from the arguments set by newInstance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHost = (EditorHost) context;
        if(getArguments()!=null){
            dataUrl = getArguments().getString("data_url");
        }
    }

    /**
     * Closes the panel through the host and returns -1.
     */
    @Override
    public int onBackPressed() {//Close canvas panel.
        editorHost.exitEdit(false);
        return -1;
    }

    /**
     * The tablet flag read here decides both the layout and the style list's layout manager.
     * initView must run before setupContent, which uses the bound views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle arg2) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if(isPad){
            rootView = inflater.inflate(R.layout.fragment_edit_pad_canvas, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_edit_canvas, container, false);
        }
        $(R.id.btnSure).setOnClickListener(v->onBackPressed());
        initView();
        setupContent();
        return rootView;
    }

    /**
     * Cancels downloads, then removes pending messages and sets handler to null, so pending
     * snapshot or hide messages are dropped and generateSnapshot stops posting; finally it
     * recycles the model.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(imageAdapter!=null){
            imageAdapter.cancelAllDownloads();
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        if(sortModel!=null){
            sortModel.recycle();
        }
    }

    /**
     * Each time the panel is shown again, promptShown is reset so the next change records a new
     * step; the loading view is visible only in the style tab while the list is empty.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            promptShown = false;
            if (canvasMode==1){
                if(imageBeans!=null&&imageBeans.size()>0){
                    loadingView.setVisibility(View.GONE);
                }else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
