/*
 * Edits the first scene in the editor in two ways: its transparency through a seek bar, and its
 * image through a horizontal list of styles. onAttach takes the EditorHost and the style data URL.
 * onCreateView then sets up the views, the seek bar and the list; the list loads its styles
 * through SortModelEx and shows a loading view until they arrive or fail. Item 0 opens a media
 * picker, and a path returned to onActivityResult becomes the scene background. Other items either
 * replace scene 0 with a scene built from the stored image or start downloading it. Both confirm
 * and back leave editing through the host.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class BackgroundFragment extends BaseFragment {

    /**
     * The host activity, cast in onAttach. It is used for scene access, pausing playback,
     * reloading and leaving editing, so it must be set before any view code runs.
     */
    private EditorHost listener;
    private String dataUrl;
    /**
     * A cached copy of the host's current scene. It is refreshed before each style click and
     * before the first custom background, and it is filled on the first user drag of the seek bar
     * if still null.
     */
    private Scene scene;

    private CustomLoadingView loadingView;
    private SortModelEx backgroundModel;

    private RecyclerView styleList;
    private ImageAdapter adapter;
    private TextView tvTitle;
    private ExtSeekBar2 sbTransparency;
    /**
     * The adapter's contents. Index 0 is the local-pick entry and the loaded styles follow it;
     * setCustomBackground puts a picked image at index 2.
     */
    private ArrayList<ImageBean> imageBeans = new ArrayList<>();

    /**
     * Message 23 hides the loading view. It is sent with a delay after styles load. onDestroy sets
     * the handler to null, so a load that finishes later hides the view directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 23) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }
            return false;
        }
    });

    private void initView() {
        tvTitle = $(R.id.tvTitle);
        styleList = $(R.id.rv_style);
        loadingView = $(R.id.loading);
        sbTransparency = $(R.id.sb_transparency);
        // Cancel leaves editing. Retry asks for page "0" again and reports success only if a model
        // already exists.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                BackgroundFragment.this.onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (backgroundModel != null) {
                    backgroundModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }
        });
        sbTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the scene, so applyTransparency's own setProgress
                // does not write back. Progress maps linearly to alpha: with a max of 100,
                // progress 40 gives 0.4.
                if (fromUser) {
                    float alpha = 1.0f * progress;
                    alpha /= sbTransparency.getMax();
                    if (scene == null)
                        scene = listener.getCurrentScene();
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    // If the first media carries a VideoOb that is not visible, the alpha goes to
                    // the VideoOb; otherwise it goes to the media. The starting value below is
                    // read by the same rule.
                    if (videoOb != null && !videoOb.isVisible()) {
                        videoOb.setAlpha(alpha);
                    } else {
                        mediaObject.setAlpha(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The starting position is read from the host's current scene, not from the cached scene
        // field.
        MediaObject mediaObject = listener.getCurrentScene().getAllMedia().get(0);
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        float alpha = videoOb != null && !videoOb.isVisible()
                ? videoOb.getAlpha() : mediaObject.getAlpha();
        // Deferred with post, so the progress is applied after onCreateView has returned.
        sbTransparency.post(() -> {
            applyTransparency(alpha);
        });
    }


    /**
     * Without a host, the cached scene is left as it was.
     */
    private void refreshScene() {
        if (listener == null) {
            return;
        }

        scene = listener.getCurrentScene();
    }


    private void initStyleList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        styleList.setLayoutManager(linearLayoutManager);

        adapter = new ImageAdapter(getContext(), Glide.with(this));
        adapter.setEnableRepeatClick(true);
        adapter.setOnItemClickListener(new GenericCallback<ImageBean>() {
            @Override
            public void onIndexed(int position, ImageBean data) {
                // Playback is paused and the scene refreshed before either branch runs. Index 0
                // opens SelectMediaActivity. onActivityResult takes the first path of an
                // "album_result" list and applies it with setCustomBackground.
                listener.onVideoPause();
                refreshScene();
                if (position == 0) {
                    SelectMediaActivity.startSelect(getContext(), true, 2,
                            1, 602);
                } else {
                    // While the fragment is inactive, taps on style items are ignored.
                    if (!isActive)
                        return;

                    // A style already on disk becomes a new scene holding just that image. The
                    // image is fitted by expanding while keeping its aspect ratio and spans the
                    // timeline from 0 to the host's duration. The new scene replaces scene 0 and
                    // the host reloads. A style not yet on disk is downloaded by the adapter
                    // instead, and that tap leaves the scene unchanged.
                    if (FileUtils.isExist(data.getLocalPath())) {
                        Scene scene = VirtualVideo.createScene();
                        try {
                            MediaObject mediaObject = new MediaObject(getContext(), data.getLocalPath());
                            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            mediaObject.setTimelineRange(0.0f, listener.getDuration());
                            scene.addMedia(mediaObject);
                            listener.getSceneList().set(0, scene);
                            listener.reload(false);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        adapter.downloadImage(position);
                    }

                }

            }
        });

        styleList.setAdapter(adapter);
        loadBackgrounds();

        tvTitle.setText(getText(R.string.edit_menu_canvas_style));
    }


    /**
     * 根据透明度设置进度条
     */
    private void applyTransparency(float alpha) {
        // The reverse of the seek bar mapping: alpha 0.5 with a max of 100 gives progress 50. The
        // int cast drops any fraction.
        sbTransparency.setProgress((int) (alpha * sbTransparency.getMax()));
    }


    /**
     * 加载背景图
     */
    private void loadBackgrounds() {
        // Without a URL no request is made and the loading view shows a URL error.
        if (!TextUtils.isEmpty(dataUrl)) {
            backgroundModel = new SortModelEx(getContext(), null, dataUrl, null, new SortModelEx.DataCallback() {
                @Override
                public void onDataLoaded(List sortModelList, String names) {
                    // Each load rebuilds the whole list: the local-pick entry built from
                    // bg_style_local first, then every loaded item.
                    if (imageBeans == null) {
                        imageBeans = new ArrayList<>();
                    } else imageBeans.clear();
                    int image = R.drawable.bg_style_local;
                    imageBeans.add(new ImageBean("res://drawable-xhdpi/" + image, image));
                    imageBeans.addAll(sortModelList);
                    adapter.setImages(imageBeans, -1);
                    // Two or fewer entries, meaning the local entry plus at most one style, count
                    // as no data and show the error. Otherwise message 23 hides the loading view
                    // 500 ms later; if the handler was already cleared, the view is hidden at
                    // once.
                    if (imageBeans.size() <= 2) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        if (handler == null)
                            loadingView.setVisibility(View.GONE);
                        else {
                            handler.removeMessages(23);
                            handler.sendEmptyMessageDelayed(23, 500);
                        }
                    }
                }

                @Override
                public void onFailed(String text) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(text);
                }
            });
            // Loading starts from page "0", the same page that retry asks for.
            backgroundModel.getBackgroundData("0");
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * 新建背景fragment
     */
    public static BackgroundFragment newInstance(String dataUrl) {

        // The URL is stored in the arguments under "data_url", and onAttach reads it back from
        // there.
        BackgroundFragment fragment = new BackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with at least one path is applied, and only its first path is
        // used.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra("album_result");
            if (imagePaths != null && imagePaths.size() > 0) {
                setCustomBackground(imagePaths.get(0));
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement EditorHost.
        listener = (EditorHost) context;
        if (getArguments() != null) {
            dataUrl = getArguments().getString("data_url");
        }
    }


    @Override
    public int onBackPressed() {
        // Both the back key and the confirm button end here. The host is asked to exit editing
        // with false, and -1 is returned to the caller.
        listener.exitEdit(false);
        return -1;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_background, container, false);
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());
        // initView must run before initStyleList. It reads the current scene from the host, so
        // listener must already be set by onAttach.
        initView();
        initStyleList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending downloads are cancelled and delayed messages removed. The handler is then set to
        // null, which routes any later onDataLoaded call to hide the loading view directly.
        if (adapter != null) {
            adapter.cancelAllDownloads();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (backgroundModel != null) {
            backgroundModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the loading view stays visible only while no entries
        // are loaded.
        if (!hidden) {
            if (imageBeans != null && imageBeans.size() > 0) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCustomBackground(String path) {
        // If scene is still null, resetView is called and the scene is refreshed before the
        // background is applied to it.
        if (scene == null) {
            resetView();
            refreshScene();
        }
        // The chosen file becomes the scene background, muted and fitted by expanding while
        // keeping its aspect ratio, and the editor's video is updated with the scene. An invalid
        // path is only printed and changes nothing.
        try {
            MediaObject mediaObject = new MediaObject(getContext(), path);
            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            mediaObject.setAudioMute(true);
            scene.setBackground(mediaObject);
            listener.getEditorVideo().updateScene(scene);
            ImageBean imageBean = new ImageBean(path, path);
            imageBean.setLocalPath(path);
            // If the entry at index 2 has a file URL starting with "/", it is replaced. Otherwise
            // the new entry is inserted at index 2 and the later styles shift one place to the
            // right.
            if (imageBeans.get(2).getFileUrl().startsWith("/")) {
                imageBeans.set(2, imageBean);
            } else {
                imageBeans.add(2, imageBean);
            }
            adapter.setImages(imageBeans, 1);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
