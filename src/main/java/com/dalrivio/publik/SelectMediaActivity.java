/*
 * Runs a media picker whose launch options arrive as intent extras. The static launchers pack the
 * kind of media, a pick limit, a result form and a text-board flag through intent(), and some add
 * AE counts, a scene length or template slots. onCreate copies these extras into fields. The grid
 * fragments report taps through the callback methods, which pass through toggle and pick into
 * checkedAdapter. That strip is the one shared selection state: isFull, accepts, canFinish, the
 * hint and finishWithResult all read it. The folder list loads on a pool thread and posts back
 * through the main-thread handler, and the result is dropped if the tab changed meanwhile.
 */
package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.adapter.DirectoryAdapter;
import com.dalrivio.publik.adapter.GalleryAdapter2;
import com.dalrivio.publik.adapter.GalleryPhotoAdapter;
import com.dalrivio.publik.adapter.MediaCheckedAdapter;
import com.dalrivio.publik.fragment.PhotoSelectFragment;
import com.dalrivio.publik.fragment.Validatable;
import com.dalrivio.publik.fragment.VideoPhotoSelectFragment;
import com.dalrivio.publik.fragment.VideoSelectFragment;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.dalrivio.publik.model.ImageItem2;
import com.dalrivio.publik.model.MediaItem;
import com.pelvovik.contracts.TrimContract;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.ReplaceMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The media picker most jobs start from: a grid of the gallery's videos and pictures (tabs for
 * all, videos and pictures, as the launch allows), a folder list under the title, and the picked
 * media in a strip at the bottom. A media can be picked more than once; a single pick returns at
 * once.
 * <p>
 * The result comes back in one of four forms, as the launch asks: the picked media as
 * MediaObjects under "extra_media_list" (the editors' add flows), their paths under
 * "album_result", MediaObjects under "album_result" (the editors' replace flows), or one path as a
 * string under "extra_media_list" ({@link #launch(Context, boolean, int)}). A text board
 * (ExtPhotoActivity) made from the grid's first tile comes back with
 * "extra_media_objects_ext_isextpic" 1 and its "extra_ext_pic_info".
 */
public class SelectMediaActivity extends BaseActivity implements PhotoSelectFragment.SelectionListener,
        GalleryAdapter2.PhotoSelectionCallback, Validatable, PhotoSelectFragment.SelectionCallback,
        GalleryPhotoAdapter.GalleryCallback {

    /** Videos and pictures. */
    public static final int TYPE_ALL = 0;
    /** Videos only. */
    public static final int TYPE_VIDEO = 1;
    /** Pictures only. */
    public static final int TYPE_PHOTO = 2;

    /** Request code of {@link #open}, which names none. */
    public static final int REQUEST_OPEN = 620;
    /** Request code of the text board the grid's first tile opens. */
    private static final int REQUEST_TEXT_BOARD = 105;
    /** Videos shorter than this (ms) are not offered in the folder counts, as in the grid. */
    private static final int MIN_VIDEO_DURATION = 1500;

    /**
     * Keys of the launch extras that onCreate reads back. intent() writes the first four for every
     * launcher, and only the scene, AE and template-slot launchers add the others.
     */
    private static final String EXTRA_TYPE = "select_media_type";
    private static final String EXTRA_LIMIT = "select_media_limit";
    private static final String EXTRA_RESULT = "select_media_result";
    private static final String EXTRA_TEXT_BOARD = "select_media_text_board";
    private static final String EXTRA_SCENE_DURATION = "select_media_scene_duration";
    private static final String EXTRA_AE_PICTURES = "select_media_ae_pictures";
    private static final String EXTRA_AE_VIDEOS = "select_media_ae_videos";
    private static final String EXTRA_AE_REPEAT = "select_media_ae_repeat";
    private static final String EXTRA_SLOTS = "select_media_slots";
    private static final String EXTRA_PICKED = "select_media_picked";

    /** MediaObjects under "extra_media_list". */
    private static final int RESULT_MEDIA_LIST = 0;
    /** Paths under "album_result". */
    private static final int RESULT_PATHS = 1;
    /** MediaObjects under "album_result". */
    private static final int RESULT_ALBUM_OBJECTS = 2;
    /** One path as a string under "extra_media_list". */
    private static final int RESULT_PATH = 3;

    /**
     * Launch settings, copied from the intent in onCreate. A limit of 0 or less means no cap,
     * because isFull checks limit > 0, and a limit of exactly 1 makes the picker return on the
     * first accepted pick.
     */
    private int mediaType;
    private int limit;
    private int resultForm;
    private boolean textBoard;
    private int sceneDuration;
    private int aePictures;
    private int aeVideos;
    private boolean aeRepeat;
    private ArrayList<ReplaceMedia> slots;
    /**
     * Set by the text board result in onActivityResult, and each new result overwrites them. When
     * extPic is 1, finishWithResult adds both to the result, whatever its form.
     */
    private int extPic;
    private ExtPicInfo extPicInfo;

    /**
     * Each grid is created the first time its tab opens and is then kept. switchTab hides and
     * shows these grids rather than replacing them, so a grid keeps its loaded list across tab
     * changes.
     */
    private VideoPhotoSelectFragment allFragment;
    private VideoSelectFragment videoFragment;
    private PhotoSelectFragment photoFragment;
    private Fragment currentFragment;
    /**
     * Starts at -1, so the first switchTab call from onCreate never matches it and always opens a
     * grid.
     */
    private int currentTab = -1;

    private TextView titleText;
    private TextView hintText;
    private TextView nextButton;
    private View directoryPanel;
    private DirectoryAdapter directoryAdapter;
    private MediaCheckedAdapter checkedAdapter;
    private GalleryImageFetcher imageFetcher;
    /**
     * Cached folder list of the current tab. switchTab empties it, so the next opening of the
     * panel reloads the list for the new tab.
     */
    private final ArrayList<MediaFolder> folders = new ArrayList<>();
    /**
     * The main-thread handler that the folder loader posts back through. onDestroy drops any post
     * still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered in onCreate, because registerForActivityResult has to be called before the
     * activity starts. Its results go to onTrimmed.
     */
    private ActivityResultLauncher<MediaObject> previewLauncher;

    /**
     * A folder of the gallery: its bucket id ("0" for all media), name, item count and cover.
     */
    public static class MediaFolder {
        private final String id;
        private final String name;
        /**
         * The item count, kept as a decimal string. loadFolders parses it back with
         * Integer.parseInt to sort the folders, so it has to stay numeric.
         */
        private final String size;
        private final IImage coverImage;

        public MediaFolder(String id, String name, String size, IImage coverImage) {
            this.id = id;
            this.name = name;
            this.size = size;
            this.coverImage = coverImage;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public IImage getCoverImage() {
            return coverImage;
        }
    }

    // ---- launchers -------------------------------------------------------------------------

    private static Intent intent(Context context, int type, int limit, int result, boolean textBoard) {
        // Every launcher builds its intent here, so these four extras are always present. onCreate
        // falls back to defaults only for extras another caller leaves out.
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_LIMIT, limit);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_TEXT_BOARD, textBoard);
        return intent;
    }

    /**
     * Callers must pass an Activity: the cast throws ClassCastException for any other Context.
     */
    private static void start(Context context, Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The picker for an activity result contract: media of the type, at most limit, their paths
     * under "album_result".
     */
    public static Intent createIntent(Context context, int type, int limit) {
        return intent(context, type, limit, RESULT_PATHS, false);
    }

    /**
     * Shared by the launchers that take an album flag: true gives paths under "album_result",
     * false gives MediaObjects under "extra_media_list".
     */
    private static int albumResult(boolean album) {
        return album ? RESULT_PATHS : RESULT_MEDIA_LIST;
    }

    /**
     * The replace flows always answer under "album_result", as MediaObjects or as paths.
     */
    private static int replaceResult(boolean objects) {
        return objects ? RESULT_ALBUM_OBJECTS : RESULT_PATHS;
    }

    /**
     * Adds media to the editor: videos and pictures, at most limit (0 or less: no limit), with the
     * text board, as MediaObjects under "extra_media_list".
     */
    public static void startForResult(Context context, int limit, int requestCode) {
        // The only launcher that switches the text board on without the caller asking for it.
        start(context, intent(context, TYPE_ALL, limit, RESULT_MEDIA_LIST, true), requestCode);
    }

    /**
     * One video whose sound is used; its path comes back under "album_result".
     */
    public static void startForResult(Context context, int requestCode) {
        // A limit of 1 makes this a single pick: the first accepted video ends the picker through
        // pick's isSingle check.
        start(context, intent(context, TYPE_VIDEO, 1, RESULT_PATHS, false), requestCode);
    }

    /**
     * @param album true: paths under "album_result"; false: MediaObjects under "extra_media_list"
     * @param type  {@link #TYPE_ALL}, {@link #TYPE_VIDEO} or {@link #TYPE_PHOTO}
     * @param limit most media picked; 0 or less: no limit
     */
    public static void startForResult(Context context, boolean album, int type, int limit, int requestCode) {
        start(context, intent(context, type, limit, albumResult(album), false), requestCode);
    }

    /**
     * Replaces one media: a single pick of the type.
     *
     * @param textBoard offers the text board
     * @param objects   MediaObjects (true) or paths (false) under "album_result"
     */
    public static void startForResult(Context context, int type, boolean textBoard, int requestCode, boolean objects) {
        startReplace(context, type, textBoard, requestCode, objects);
    }

    /**
     * Replaces the media of a scene that lasts sceneDuration ms; the picker shows that length.
     */
    public static void startForResult(Context context, int type, boolean textBoard, int sceneDuration, int requestCode,
                                      boolean objects) {
        startReplaceVideo(context, type, textBoard, sceneDuration, requestCode, objects);
    }

    public static void startReplace(Context context, int type, boolean textBoard, int requestCode, boolean objects) {
        // A limit of 1: the first accepted media, or the first trimmed or text-board result,
        // finishes the picker at once.
        start(context, intent(context, type, 1, replaceResult(objects), textBoard), requestCode);
    }

    public static void startReplaceVideo(Context context, int type, boolean textBoard, int sceneDuration, int requestCode,
                                         boolean objects) {
        Intent intent = intent(context, type, 1, replaceResult(objects), textBoard);
        // Read back into sceneDuration. onSelectionChanged shows it in seconds (2500 ms as 2.5f)
        // unless template slots take priority in the hint.
        intent.putExtra(EXTRA_SCENE_DURATION, sceneDuration);
        start(context, intent, requestCode);
    }

    public static void selectMedia(Context context, int type, boolean textBoard, int requestCode, boolean objects) {
        startReplace(context, type, textBoard, requestCode, objects);
    }

    public static void selectVideo(Context context, int type, boolean textBoard, int sceneDuration, int requestCode,
                                   boolean objects) {
        startReplaceVideo(context, type, textBoard, sceneDuration, requestCode, objects);
    }

    /**
     * One video whose sound is taken; its path comes back under "album_result".
     */
    public static void startMediaPicker(Context context, int requestCode) {
        start(context, intent(context, TYPE_VIDEO, 1, RESULT_PATHS, false), requestCode);
    }

    /**
     * One video or picture; its path comes back under "album_result".
     */
    public static void startGallery(Context context, int requestCode) {
        start(context, intent(context, TYPE_ALL, 1, RESULT_PATHS, false), requestCode);
    }

    /**
     * One video or picture; its path comes back under "album_result".
     */
    public static void openForResult(Context context, int requestCode) {
        startGallery(context, requestCode);
    }

    public static void startForVideo(Context context, boolean album, int limit, int requestCode) {
        start(context, intent(context, TYPE_VIDEO, limit, albumResult(album), false), requestCode);
    }

    public static void startForImage(Context context, boolean textBoard, boolean album, int limit, int requestCode) {
        start(context, intent(context, TYPE_PHOTO, limit, albumResult(album), textBoard), requestCode);
    }

    public static void startForAdd(Context context, boolean textBoard, boolean album, int type, int limit, int requestCode) {
        start(context, intent(context, type, limit, albumResult(album), textBoard), requestCode);
    }

    public static void appendMediaFromAlbum(Context context, boolean textBoard, boolean album, int type, int limit,
                                            int requestCode) {
        startForAdd(context, textBoard, album, type, limit, requestCode);
    }

    /**
     * Adds videos and pictures to a list being sorted.
     */
    public static void appendMedia(Context context, boolean album, int limit, int requestCode) {
        start(context, intent(context, TYPE_ALL, limit, albumResult(album), false), requestCode);
    }

    public static void startForReplace(Context context, boolean album, int type, int limit, int requestCode) {
        startForResult(context, album, type, limit, requestCode);
    }

    public static void launch(Context context, boolean album, int type, int limit, int requestCode) {
        startForResult(context, album, type, limit, requestCode);
    }

    public static void selectMedia(Context context, boolean album, int type, int limit, int requestCode) {
        startForResult(context, album, type, limit, requestCode);
    }

    public static void start(Context context, boolean album, int type, int limit, int requestCode) {
        startForResult(context, album, type, limit, requestCode);
    }

    public static void openForResult(Context context, boolean album, int type, int limit, int requestCode) {
        startForResult(context, album, type, limit, requestCode);
    }

    public static void openMediaPicker(Context context, boolean album, int type, int limit, int requestCode) {
        startForResult(context, album, type, limit, requestCode);
    }

    public static void startSelect(Context context, boolean album, int type, int limit, int requestCode) {
        startForResult(context, album, type, limit, requestCode);
    }

    /**
     * One video (isVideo) or picture; its path comes back as a string under "extra_media_list".
     */
    public static void launch(Context context, boolean isVideo, int requestCode) {
        // Result form RESULT_PATH: finishWithResult puts only the first path, as a plain string,
        // or null if nothing was picked.
        start(context, intent(context, isVideo ? TYPE_VIDEO : TYPE_PHOTO, 1, RESULT_PATH, false), requestCode);
    }

    public static void launchForResult(Context context, boolean isVideo, int requestCode) {
        launch(context, isVideo, requestCode);
    }

    /**
     * Request code {@link #REQUEST_OPEN}.
     */
    public static void open(Context context, int type, boolean album, int limit) {
        startForResult(context, album, type, limit, REQUEST_OPEN);
    }

    /**
     * One picture, replacing or adding a watermark; its path comes back under "album_result".
     */
    public static void launchForResult(Context context, int type, boolean textBoard, int requestCode) {
        start(context, intent(context, type, 1, RESULT_PATHS, textBoard), requestCode);
    }

    /**
     * Media for an AE template of pictureCount pictures and videoCount videos. With repeat the
     * template also takes fewer media, repeating them. MediaObjects come back under
     * "extra_media_list".
     */
    public static void startForAE(Context context, int pictureCount, int videoCount, int requestCode, boolean repeat) {
        // With no videos the picker offers pictures only; otherwise it offers both kinds, and
        // accepts() caps each kind separately.
        int type = videoCount <= 0 ? TYPE_PHOTO : TYPE_ALL;
        // The limit is the sum of the two counts: 3 pictures and 2 videos give a limit of 5. A sum
        // of 1 makes the picker single-pick.
        Intent intent = intent(context, type, pictureCount + videoCount, RESULT_MEDIA_LIST, false);
        intent.putExtra(EXTRA_AE_PICTURES, pictureCount);
        intent.putExtra(EXTRA_AE_VIDEOS, videoCount);
        intent.putExtra(EXTRA_AE_REPEAT, repeat);
        start(context, intent, requestCode);
    }

    /**
     * Media for the slots of a template, one each in the slots' order: the picker asks for each
     * slot's length in turn and returns when all are filled.
     *
     * @param picked media already in the first slots (may be null)
     * @param album  true: paths under "album_result"; false: MediaObjects under "extra_media_list"
     */
    public static void launch(Context context, int type, ArrayList<ReplaceMedia> slots, int requestCode,
                              ArrayList<MediaObject> picked, boolean textBoard, boolean album) {
        // The limit equals the number of slots, so isFull stops picking once every slot has a
        // media, and canFinish asks for exactly that count.
        Intent intent = intent(context, type, slots.size(), albumResult(album), textBoard);
        intent.putParcelableArrayListExtra(EXTRA_SLOTS, slots);
        if (picked != null) {
            // onCreate adds these to the strip in order until the limit is reached, so they fill
            // the first slots and the hint moves on to the next open slot.
            intent.putParcelableArrayListExtra(EXTRA_PICKED, picked);
        }
        start(context, intent, requestCode);
    }

    /**
     * Intent of a picker of at most maxCount media, their paths under "album_result" when album.
     */
    public static Intent createIntentWithLimit(Context context, boolean album, int type, int maxCount) {
        return intent(context, type, maxCount, albumResult(album), false);
    }

    /**
     * Intent of a picker whose paths come back under "album_result". showImages and showVideos
     * narrow type; selectedCount media are already picked elsewhere; showCamera offers the text
     * board.
     */
    public static Intent createIntent(Context context, int type, boolean showImages, boolean showVideos, int selectedCount,
                                      boolean showCamera) {
        // Only a flag that is set alone narrows the type. With both flags set, or neither, the
        // caller's type stays.
        if (showImages && !showVideos) {
            type = TYPE_PHOTO;
        } else if (showVideos && !showImages) {
            type = TYPE_VIDEO;
        }
        // The limit is the configured maximum minus the media already picked, but never below 1.
        // With a maximum of 9 and 7 picked the limit is 2; with 9 picked it is 1, which makes the
        // picker single-pick. A maximum of 0 or less means no limit.
        int max = BaseSdkEntry.getSdkService().getUIConfig().mediaCountLimit;
        int limit = max > 0 ? Math.max(1, max - selectedCount) : 0;
        return intent(context, type, limit, RESULT_PATHS, showCamera);
    }

    // ---- screen ----------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the class name that BaseActivity.onCreate set as the page name with the
        // localized title.
        mStrActivityPageName = getString(R.string.select_media_title);
        setContentView(R.layout.vepub_activity_select_media);
        Intent intent = getIntent();
        mediaType = intent.getIntExtra(EXTRA_TYPE, TYPE_ALL);
        // When the extras are absent there is no cap, and the result is MediaObjects under
        // "extra_media_list".
        limit = intent.getIntExtra(EXTRA_LIMIT, 0);
        resultForm = intent.getIntExtra(EXTRA_RESULT, RESULT_MEDIA_LIST);
        textBoard = intent.getBooleanExtra(EXTRA_TEXT_BOARD, false);
        sceneDuration = intent.getIntExtra(EXTRA_SCENE_DURATION, 0);
        aePictures = intent.getIntExtra(EXTRA_AE_PICTURES, 0);
        aeVideos = intent.getIntExtra(EXTRA_AE_VIDEOS, 0);
        aeRepeat = intent.getBooleanExtra(EXTRA_AE_REPEAT, false);
        // Null unless launched with template slots. When set, the hint and canFinish follow the
        // slots instead of the limit.
        slots = intent.getParcelableArrayListExtra(EXTRA_SLOTS);
        previewLauncher = registerForActivityResult(new TrimContract(), this::onTrimmed);

        // Thumbnails cached under "video_thumbnails" and sized to the grid item dimensions. The
        // fetcher goes to the folder list for its covers, and onDestroy cleans up its cache.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.1f);
        imageFetcher = new GalleryImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(this, cacheParams);

        titleText = $(R.id.tvTitle);
        hintText = $(R.id.tv_media_hint);
        nextButton = $(R.id.btn_next);
        directoryPanel = $(R.id.rl_directory);
        $(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        titleText.setOnClickListener(v -> toggleDirectories());
        // A tap on the panel view itself closes the folder list.
        directoryPanel.setOnClickListener(v -> directoryPanel.setVisibility(View.GONE));
        nextButton.setOnClickListener(v -> onNext());

        RecyclerView directoryList = $(R.id.rv_directory);
        directoryList.setLayoutManager(new LinearLayoutManager(this));
        directoryAdapter = new DirectoryAdapter(imageFetcher);
        // The adapter also passes a name, but the folder is taken from the position in the folders
        // list.
        directoryAdapter.setItemClickListener((position, name) -> onFolderSelected(position));
        directoryList.setAdapter(directoryAdapter);

        RecyclerView checkedList = $(R.id.rv_checked);
        checkedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        checkedAdapter = new MediaCheckedAdapter(Glide.with(this));
        checkedAdapter.setActionListener(new MediaCheckedAdapter.MediaActionListener() {
            @Override
            public void onCoverClick(int position) {
            }

            @Override
            public void onDelete(int position) {
                // A row was deleted from the strip, so the count hint and the next button are
                // refreshed.
                onSelectionChanged();
            }

            @Override
            public void onMove() {
            }
        });
        checkedList.setAdapter(checkedAdapter);
        // Pre-picked media go into the strip in order. Once isFull is reached, the rest are
        // skipped.
        ArrayList<MediaObject> picked = intent.getParcelableArrayListExtra(EXTRA_PICKED);
        if (picked != null) {
            for (MediaObject media : picked) {
                if (!isFull()) {
                    checkedAdapter.addItem(media);
                }
            }
        }
        new ItemTouchHelper(new RecycItemTouchHelperCallback(checkedAdapter, true)).attachToRecyclerView(checkedList);

        View allTab = $(R.id.tv_all);
        View videoTab = $(R.id.tv_video);
        View photoTab = $(R.id.tv_photo);
        allTab.setOnClickListener(v -> switchTab(TYPE_ALL));
        videoTab.setOnClickListener(v -> switchTab(TYPE_VIDEO));
        photoTab.setOnClickListener(v -> switchTab(TYPE_PHOTO));
        // The all-media tab shows only for TYPE_ALL. The videos tab shows unless the launch is
        // pictures-only, and the pictures tab unless it is videos-only, so a TYPE_ALL launch shows
        // all three.
        allTab.setVisibility(mediaType == TYPE_ALL ? View.VISIBLE : View.GONE);
        videoTab.setVisibility(mediaType != TYPE_PHOTO ? View.VISIBLE : View.GONE);
        photoTab.setVisibility(mediaType != TYPE_VIDEO ? View.VISIBLE : View.GONE);
        // Opens the grid for the launch type. onSelectionChanged runs last, so the first hint and
        // the next button already count the pre-picked media.
        switchTab(mediaType);
        onSelectionChanged();
    }

    private void switchTab(int tab) {
        // A repeat tap on the open tab keeps its grid and its folder cache.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        directoryPanel.setVisibility(View.GONE);
        $(R.id.tv_all).setSelected(tab == TYPE_ALL);
        $(R.id.tv_video).setSelected(tab == TYPE_VIDEO);
        $(R.id.tv_photo).setSelected(tab == TYPE_PHOTO);
        titleText.setText(tab == TYPE_VIDEO ? R.string.select_media_title_video
                : tab == TYPE_PHOTO ? R.string.select_media_title_photo : R.string.select_media_title_all);
        Fragment fragment;
        if (tab == TYPE_VIDEO) {
            if (videoFragment == null) {
                videoFragment = new VideoSelectFragment();
            }
            fragment = videoFragment;
        } else if (tab == TYPE_PHOTO) {
            if (photoFragment == null) {
                photoFragment = new PhotoSelectFragment();
            }
            fragment = photoFragment;
        } else {
            if (allFragment == null) {
                allFragment = new VideoPhotoSelectFragment();
            }
            fragment = allFragment;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The grid that was open is hidden, not removed. Each fragment is added to fl_media once
        // and only shown after that, so its state survives.
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            fm.beginTransaction().add(R.id.fl_media, fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
        // Folders differ by tab, so the cached list is dropped and reloads the next time the panel
        // opens.
        folders.clear();
    }

    private void toggleDirectories() {
        if (directoryPanel.getVisibility() == View.VISIBLE) {
            directoryPanel.setVisibility(View.GONE);
            return;
        }
        directoryPanel.setVisibility(View.VISIBLE);
        if (folders.isEmpty()) {
            // Captures the tab at the time of the request. If the user switches tabs before the
            // load finishes, the post is ignored and the panel reloads on its next opening.
            final int tab = currentTab;
            ThreadPoolUtils.executeEx(() -> {
                ArrayList<MediaFolder> list = loadFolders(tab);
                handler.post(() -> {
                    if (tab == currentTab && !isFinishing()) {
                        folders.clear();
                        folders.addAll(list);
                        directoryAdapter.setItems(folders, titleText.getText().toString());
                    }
                });
            });
        } else {
            directoryAdapter.setItems(folders, titleText.getText().toString());
        }
    }

    /**
     * The folders holding media of the tab, largest first, after the entry of all media (id "0").
     */
    private ArrayList<MediaFolder> loadFolders(int tab) {
        ArrayList<MediaFolder> list = new ArrayList<>();
        // Queries the same kind of media as the tab's grid. Each bucket is then queried again with
        // the same param object.
        ImageManager.ImageListParam param = tab == TYPE_VIDEO ? ImageManager.allVideos(true, true)
                : tab == TYPE_PHOTO ? ImageManager.allPhotos(true, true) : ImageManager.allMedia(true, true);
        IImageList all = ImageManager.makeImageList(getContentResolver(), param);
        if (all == null) {
            return list;
        }
        int total = 0;
        IImage firstCover = null;
        Map<String, String> buckets = all.getBucketIds();
        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            // The param object is mutated for every bucket, so each query shares every setting
            // except the bucket id.
            param.mBucketId = entry.getKey();
            IImageList items = ImageManager.makeImageList(getContentResolver(), param);
            if (items == null) {
                continue;
            }
            int count = 0;
            IImage cover = null;
            for (int i = 0; i < items.getCount(); i++) {
                IImage image = items.getImageAt(i);
                // Invalid items and videos shorter than 1500 ms are not counted and cannot be
                // covers. A bucket holding only such items is left out.
                if (image == null || !image.isValid()
                        || (image instanceof IVideo && ((IVideo) image).getDuration() < MIN_VIDEO_DURATION)) {
                    continue;
                }
                count++;
                if (cover == null) {
                    cover = image;
                }
            }
            items.close();
            if (count > 0) {
                // total adds only the kept counts, so the all-media entry shows the sum over the
                // listed folders. firstCover comes from the first kept bucket in map order, not
                // from the largest.
                total += count;
                if (firstCover == null) {
                    firstCover = cover;
                }
                list.add(new MediaFolder(entry.getKey(), entry.getValue(), String.valueOf(count), cover));
            }
        }
        all.close();
        // Sorts by count, largest first: 12, 40, 3 become 40, 12, 3. The sort is stable, so ties
        // keep their map order. The all-media entry is inserted afterwards, so it stays at the
        // top.
        Collections.sort(list, (a, b) -> Integer.parseInt(b.getSize()) - Integer.parseInt(a.getSize()));
        int title = tab == TYPE_VIDEO ? R.string.allvideo : tab == TYPE_PHOTO ? R.string.allphoto : R.string.camera_roll;
        // Position 0, and this "0" entry, is what onFolderSelected treats as the whole gallery of
        // the tab.
        list.add(0, new MediaFolder("0", getString(title), String.valueOf(total), firstCover));
        return list;
    }

    private void onFolderSelected(int position) {
        directoryPanel.setVisibility(View.GONE);
        // Ignores a stale position, for example one tapped after a tab switch emptied the list.
        if (position < 0 || position >= folders.size()) {
            return;
        }
        MediaFolder folder = folders.get(position);
        titleText.setText(folder.getName());
        // Position 0 gives a null bucket, which reloads the whole tab instead of filtering it.
        String bucket = position == 0 ? null : folder.getId();
        if (currentFragment == videoFragment) {
            if (bucket == null) {
                videoFragment.loadVideos(false, true, false);
            } else {
                videoFragment.loadBucket(bucket);
            }
        } else if (currentFragment == photoFragment) {
            if (bucket == null) {
                photoFragment.startLoading(false);
            } else {
                photoFragment.startBucketLoad(bucket);
            }
        } else if (allFragment != null) {
            if (bucket == null) {
                allFragment.reloadAll();
            } else {
                allFragment.reloadBucket(bucket);
            }
        }
    }

    // ---- selection -------------------------------------------------------------------------

    private boolean isSingle() {
        return limit == 1;
    }

    private boolean isFull() {
        // With limit 5 and 5 picked, the strip is full. A limit of 0 never fills.
        return limit > 0 && checkedAdapter.getItemCount() >= limit;
    }

    private boolean accepts(IImage image) {
        boolean video = image instanceof IVideo;
        // Checks against the launch type, not the open tab.
        if (mediaType == TYPE_VIDEO && !video || mediaType == TYPE_PHOTO && video) {
            return false;
        }
        if (aePictures > 0 || aeVideos > 0) {
            int videos = checkedAdapter.countVideos();
            int pictures = checkedAdapter.getItemCount() - videos;
            // AE launch: each kind is capped separately. With 3 pictures and 2 videos wanted and 3
            // pictures and 1 video picked, a video is accepted and a picture is refused.
            return video ? videos < aeVideos : pictures < aePictures;
        }
        return true;
    }

    /**
     * Adds the media to the picked strip; a single pick returns at once.
     *
     * @return 0 added, 1 the limit is reached, 2 refused (wrong kind, unreadable)
     */
    private int pick(IImage image) {
        if (image == null) {
            return 2;
        }
        // The limit is checked before the kind, so on a full strip even a wrong kind reports code
        // 1.
        if (isFull()) {
            return 1;
        }
        if (!accepts(image)) {
            return 2;
        }
        MediaObject media;
        try {
            // Building the MediaObject throws InvalidArgumentException for a path it cannot use,
            // and that media is refused with code 2.
            media = new MediaObject(this, image.getDataPath());
        } catch (InvalidArgumentException e) {
            return 2;
        }
        checkedAdapter.addItem(media);
        // A single pick finishes here. The caller's report and hint update still run on the
        // finishing activity.
        if (isSingle()) {
            finishWithResult();
        }
        return 0;
    }

    private void unpick(IImage image) {
        List<MediaObject> items = checkedAdapter.getItems();
        // Searches from the end and removes only the last entry with that path, because the same
        // media can sit in the strip more than once.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(items.get(i).getMediaPath(), image.getDataPath())) {
                items.remove(i);
                checkedAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private int toggle(IImage image, boolean selected) {
        // Deselecting always reports 0, even when the path was not in the strip.
        if (!selected) {
            unpick(image);
            return 0;
        }
        return pick(image);
    }

    @Override
    public int checkSelection(MediaItem item) {
        // Both grids route their taps through toggle and get back pick's code: 0 added, 1 full, 2
        // refused.
        return toggle(item.image, item.selected);
    }

    @Override
    public int validateSelection(ImageItem2 item) {
        return toggle(item.image, item.selected);
    }

    @Override
    public void onSelectionLimit() {
        // The toast includes the limit, through the resource's format argument.
        onToast(getString(R.string.media_un_exceed_num, limit));
    }

    @Override
    public void onMaxReached() {
        onSelectionLimit();
    }

    @Override
    public void onSelectionChanged() {
        int count = checkedAdapter.getItemCount();
        String hint;
        // Hint priority: first the length of the next open slot, then the scene length, then the
        // count against the limit, then the bare count. With slots of 3000 and 5000 ms and one
        // media picked, 5.0f is shown.
        if (slots != null && count < slots.size()) {
            hint = getString(R.string.select_media_scene_duration, slots.get(count).getDuration() / 1000f);
        } else if (sceneDuration > 0) {
            hint = getString(R.string.select_media_scene_duration, sceneDuration / 1000f);
        } else if (limit > 0) {
            hint = getString(R.string.select_media_count_limit, count, limit);
        } else {
            hint = getString(R.string.select_media_count, count);
        }
        hintText.setText(hint);
        nextButton.setEnabled(canFinish());
    }

    @Override
    public void onSelectionUpdated() {
        onSelectionChanged();
    }

    private boolean canFinish() {
        int count = checkedAdapter.getItemCount();
        if (aePictures > 0 || aeVideos > 0) {
            // An AE launch needs exactly the sum of both counts (5 for 3 plus 2). With repeat, any
            // count from 1 upward is enough, and the limit keeps it at most 5.
            return count == aePictures + aeVideos || (aeRepeat && count > 0);
        }
        if (slots != null) {
            // Every slot must be filled; pre-picked media count toward it.
            return count == slots.size();
        }
        return count > 0;
    }

    @Override
    public void onPhotoClicked(MediaItem item) {
        if (item == null) {
            return;
        }
        report(pick(item.image));
    }

    @Override
    public void onItemPicked(ImageItem2 item) {
        if (item == null) {
            return;
        }
        report(pick(item.image));
    }

    private void report(int result) {
        // The hint and button are refreshed after every tap, refused or not.
        if (result == 1) {
            onSelectionLimit();
        } else if (result == 2) {
            onToast(R.string.select_media_unsupported);
        }
        onSelectionChanged();
    }

    @Override
    public void onItemClicked(int position) {
        // Positions go to the grid that is open. Nothing happens here while the pictures grid is
        // open.
        if (currentFragment == videoFragment) {
            videoFragment.toggleSelection(position);
        } else if (currentFragment == allFragment) {
            allFragment.toggleSelection(position);
        }
    }

    @Override
    public void onEdit(int position) {
        if (photoFragment != null) {
            photoFragment.onItemSelected(position);
        }
    }

    @Override
    public boolean isCheckable() {
        return !isSingle();
    }

    @Override
    public boolean isMultiSelect() {
        return !isSingle();
    }

    @Override
    public int getSelectedCount() {
        // Returns -1 once the strip is full, otherwise the picked count. getSelectedPosition
        // returns the same value.
        return isFull() ? -1 : checkedAdapter.getItemCount();
    }

    @Override
    public int getSelectedPosition() {
        return getSelectedCount();
    }

    @Override
    public boolean isSingleMode() {
        return isSingle();
    }

    @Override
    public boolean isPicked() {
        return isSingle();
    }

    @Override
    public boolean isCameraEnabled() {
        return textBoard;
    }

    @Override
    public boolean hasCameraEntry() {
        return textBoard;
    }

    /**
     * @return true when the grids offer no text board tile
     */
    @Override
    public boolean isValid() {
        return !textBoard;
    }

    /**
     * Opens the trim screen on a media; the trimmed media joins the picked strip.
     */
    public ActivityResultLauncher<MediaObject> getPreviewLauncher() {
        return previewLauncher;
    }

    private void onTrimmed(Scene scene) {
        // The trim result is dropped when it is empty or the strip is full. Only the scene's first
        // media is used.
        if (scene == null || scene.getAllMedia().isEmpty() || isFull()) {
            return;
        }
        checkedAdapter.addItem(scene.getAllMedia().get(0));
        onSelectionChanged();
        if (isSingle()) {
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the text board request is handled here. Trim results come in through
        // previewLauncher instead.
        if (requestCode == REQUEST_TEXT_BOARD && resultCode == RESULT_OK && data != null) {
            MediaObject media = data.getParcelableExtra("extra_media_objects");
            if (media == null || isFull()) {
                return;
            }
            extPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
            extPicInfo = data.getParcelableExtra("extra_ext_pic_info");
            if (extPic == 1) {
                // A text board picture is tagged with a VideoOb built from its trim start and end,
                // the value 1 and the board info.
                media.setTag(new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                        media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 1, extPicInfo, 0));
            }
            checkedAdapter.addItem(media);
            onSelectionChanged();
            if (isSingle()) {
                finishWithResult();
            }
        }
    }

    private void onNext() {
        if (canFinish()) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Copies the strip in its current order, so the result lists the media in the order they
        // appear in the strip.
        ArrayList<MediaObject> media = new ArrayList<>(checkedAdapter.getItems());
        Intent intent = new Intent();
        if (resultForm == RESULT_PATHS) {
            ArrayList<String> paths = new ArrayList<>();
            for (MediaObject object : media) {
                paths.add(object.getMediaPath());
            }
            intent.putStringArrayListExtra("album_result", paths);
        } else if (resultForm == RESULT_ALBUM_OBJECTS) {
            intent.putParcelableArrayListExtra("album_result", media);
        } else if (resultForm == RESULT_PATH) {
            // Only the first path is returned, or null when the strip is empty.
            intent.putExtra("extra_media_list", media.isEmpty() ? null : media.get(0).getMediaPath());
        } else {
            intent.putParcelableArrayListExtra("extra_media_list", media);
        }
        if (extPic == 1) {
            intent.putExtra("extra_media_objects_ext_isextpic", 1);
            intent.putExtra("extra_ext_pic_info", extPicInfo);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the folder panel is open, back closes only the panel and the picker stays.
        if (directoryPanel.getVisibility() == View.VISIBLE) {
            directoryPanel.setVisibility(View.GONE);
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes pending folder posts before teardown, so none of them updates the adapter after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (checkedAdapter != null) {
            checkedAdapter.shutdown();
        }
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
        }
        super.onDestroy();
    }
}
