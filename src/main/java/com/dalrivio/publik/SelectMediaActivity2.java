/*
 * Lets the user pick one photo or video from the device's media folders and returns its path to
 * the calling activity. `launch` starts the screen for a result with a boolean mode extra.
 * `onCreate` builds two grids that share one `GalleryImageFetcher`: folders in two columns and
 * media in four. It then asks the `ListPresenter` to load data, which is shown through the
 * `GroupListView` callbacks `showLoading` and `showGroups`. Tapping a folder swaps to the media
 * grid, Back swaps back, and tapping an item finishes with its path, directly for JPEG/PNG or
 * after `MediaImporter` for anything else.
 */
package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.publik.adapter.DirAdapter;
import com.dalrivio.publik.adapter.GalleryAdapter;
import com.dalrivio.publik.base.BaseMvpActivity;
import com.dalrivio.publik.model.DirInfo;
import com.dalrivio.publik.model.MediaItem;
import com.dalrivio.publik.listener.ItemClickListener;
import com.dalrivio.publik.presenter.BasePresenter;
import com.dalrivio.publik.presenter.ListPresenter;
import com.dalrivio.publik.remote.MediaImporter;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.view.GroupListView;

import java.util.ArrayList;
import java.util.List;

public class SelectMediaActivity2 extends BaseMvpActivity implements GroupListView {
    private RecyclerView dirRecycler;
    private RecyclerView mediaRecycler;
    private DirAdapter dirAdapter;
    private GalleryAdapter galleryAdapter;
    private GalleryImageFetcher imageFetcher;
    private TextView hintView;
    private TextView titleView;
    /**
     * Read from the "media_type" extra, defaulting to true (video) when absent; it picks the
     * title, the gallery adapter mode, the presenter query and the empty-folder hint.
     */
    private boolean isVideoMode;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    // Método de construcción del presentador
    public ListPresenter<GroupListView> buildPresenter() {
        return new ListPresenter<>(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_select_media_layout2;
    }

    /**
     * The context is cast to `Activity`, so it must be one or a `ClassCastException` follows; the
     * chosen path comes back to the caller's result handler under `reqCode`.
     */
    public static void launch(Context context, boolean isVideo, int reqCode) {
        Intent intent = new Intent(context, SelectMediaActivity2.class);
        intent.putExtra("media_type", isVideo);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    /**
     * Returns a single path as a String under the "extra_media_list" key, then closes the screen.
     */
    private void finishWithResult(String mediaPath) {
        Intent intent = new Intent();
        intent.putExtra("extra_media_list", mediaPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Navigation has two levels: a visible media grid means a folder is open, so Back returns to
     * the folder grid with an animation. Only from the folder level does the default handling
     * finish the activity, with no result set.
     */
    @Override
    public void onBackPressed() {
        if (mediaRecycler.getVisibility() == View.VISIBLE) {
            mediaRecycler.setVisibility(View.GONE);
            dirRecycler.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.onback_last_menu);
            dirRecycler.startAnimation(animation);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Must run first in `onCreate` because both adapters receive `imageFetcher` when they are
     * constructed.
     */
    private void initImageFetcher() {
        // Establecer parámetros de caché de imagen
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
                "video_thumbnails");
        // Establecer la memoria máxima utilizada por la caché
        // por ciento
        cacheParams.setMemCacheSizePercent(0.15f);

        // Thumbnails are decoded at the grid item's dimension size.
        imageFetcher = new GalleryImageFetcher(this,
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));

        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(this, cacheParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageFetcher();
        isVideoMode = getIntent().getBooleanExtra("media_type", true);
        hintView = findViewWithId(R.id.tv_media_hint);
        titleView = findViewWithId(R.id.tvTitle);
        titleView.setText(isVideoMode ? R.string.select_media_title_video : R.string.select_media_title_photo);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dirRecycler = findViewWithId(R.id.recyclerViewDir);
        dirAdapter = new DirAdapter(this, true, imageFetcher);
        dirAdapter.setItemClickListener(new ItemClickListener<DirInfo>() {
            @Override
            public void onItemClick(int position, DirInfo dirInfo) {
                openDir(position, dirInfo);
            }

            // A null `dirInfo` still switches to the media grid but leaves whatever items the
            // gallery adapter held before.
            public void openDir(int position, DirInfo dirInfo) {
                dirRecycler.setVisibility(View.GONE);
                mediaRecycler.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(SelectMediaActivity2.this, R.anim.center_show);
                mediaRecycler.startAnimation(animation);
                if (dirInfo != null) {
                    galleryAdapter.setItems(dirInfo.getItems());
                }
            }
        });
        setupRecycler(dirRecycler, dirAdapter, new GridLayoutManager(this, 2));

        mediaRecycler = findViewWithId(R.id.recyclerViewMedia);
        galleryAdapter = new GalleryAdapter(this, isVideoMode, imageFetcher);
        galleryAdapter.setItemClickListener(new ItemClickListener<MediaItem>() {
            @Override
            public void onItemClick(int position, MediaItem item) {
                openMedia(position, item);
            }

            public void openMedia(int position, MediaItem item) {
                String imagePath = item.image.getDataPath();
                // Lower-casing lets a type such as "image/JPEG" match the substring checks below;
                // "image/jpeg" matches on "jpeg".
                String mime = item.image.getMimeType().toLowerCase();
                // Only MIME types containing "jpg", "jpeg" or "png" are returned directly, after
                // conversion to a local path. Everything else goes through MediaImporter.
                if (mime.contains("jpg") || mime.contains("jpeg") || mime.contains("png")) {
                    try {
                        // If `MediaObject` rejects the local path, `imagePath` keeps the raw data
                        // path and is still returned.
                        MediaObject object = new MediaObject(TimeUtils.toLocalPath(SelectMediaActivity2.this, imagePath));
                        imagePath = object.getMediaPath();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    finishWithResult(imagePath);
                } else {
                    // The item goes to the importer as a one-element list, so `onImported` reads
                    // only the first result. If the import fails, or `MediaObject` throws, nothing
                    // is returned and the screen stays open.
                    List<MediaObject> mediaObjects = new ArrayList<>();
                    try {
                        mediaObjects.add(new MediaObject(imagePath));
                        MediaImporter importer = new MediaImporter(SelectMediaActivity2.this);
                        importer.importMedia(mediaObjects, new MediaImporter.ImportCallback() {
                            @Override
                            public void onImported(List<MediaObject> result) {
                                finishWithResult(result.get(0).getMediaPath());
                            }

                            @Override
                            public void onImportFailed() {
                            }
                        });
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        setupRecycler(mediaRecycler, galleryAdapter, new GridLayoutManager(this, 4));
        // Thumbnail loading pauses while the user drags and resumes when scrolling stops;
        // SCROLL_STATE_SETTLING changes nothing, so a fling keeps the pause until idle.
        mediaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    imageFetcher.setPauseWork(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    imageFetcher.setPauseWork(false);
                }
            }
        });
        ((ListPresenter) presenter).loadData(isVideoMode);
    }

    /**
     * Shared setup for both grids; nested scrolling is turned off on each.
     */
    private void setupRecycler(RecyclerView recyclerView, RecyclerView.Adapter adapter,
                               GridLayoutManager manager) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the early-exit flag set in `onPause` so thumbnails load again once the screen is
        // visible.
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pause left by a drag that had not reached idle, then tells fetch work to stop
        // early while the screen is hidden.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        galleryAdapter = null;
        mediaRecycler = null;
        // The null check keeps a second cleanup from failing, since the field is cleared
        // afterwards.
        if (null != imageFetcher) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }

    @Override
    public void showGroups(List<DirInfo> dirInfoList) {
        DialogToastHelper.dismissDialog();
        mediaRecycler.setVisibility(View.GONE);
        if (dirInfoList != null && dirInfoList.size() > 0) {
            dirRecycler.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            dirAdapter.setDirs(dirInfoList);
        } else {
            dirRecycler.setVisibility(View.GONE);
            hintView.setText(isVideoMode ? R.string.video_not_found : R.string.photo_not_found);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        DialogToastHelper.showLoadingDialogRes(this, R.string.isloading);
    }
}
