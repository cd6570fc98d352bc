/*
 * Previews an AE template filled with media the user picked, and lets the user replace, crop or
 * trim, filter, retitle and re-score that media before export. onCreate splits the incoming media
 * into pendingImages and pendingVideos, turning the last video frame into an image when needed.
 * loadAEFragment then parses the template, and collectLayerMedia turns each editable layer into an
 * AEMediaInfo; when repeat is on, it also fills copies of the fragment with the surplus images.
 * reloadMediaList prepares clips and binds layers on a worker thread, then calls rebuildPreview.
 * rebuildPreview resets virtualVideo and has buildAEVideo lay out fragments, music, backgrounds
 * and blend effects. Results from child screens return through onActivityResult, and currentIndex
 * holds the item the user is working on.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.KeyboardVisibilityHelper;
import com.dalrivio.publik.facedata.FrameEffectManager;
import com.tradplus.ads.MediaEditPopup;
import com.tradplus.ads.mw;
import com.tradplus.ads.pw;
import com.tradplus.ads.CloudEffectDao;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.EditorHost;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEMediaAdapter;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.lite.model.AEText;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.fragment.filter.FilterGroupFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.model.particle.AETextLayerInfo;
import com.dalrivio.publik.model.particle.BackgroundMedia;
import com.dalrivio.camera.model.PreProcessInfo;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.VideoConfigurer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves three roles. It is the popup's menu listener, so onReplace, onFilter, onEdit and onVolume
 * act on the checked item. It is the filter fragment's parameter provider through getMediaParam,
 * apply and changeFilterLookup. It is an EditorHost whose pause, start and seekTo drive videoView.
 */
public class AEPreviewActivity extends LiteBaseActivity implements MediaEditPopup.MenuListener,
        EditorHost, FilterGroupFragment.ParamProvider {

    /**
     * Holds the lowercased tag. Layer names are also lowercased before the contains check, so any
     * casing of the tag matches, and such layers are left out of counting, collecting and binding.
     */
    private static final String fromPicTag = "fromPic".toLowerCase();
    /**
     * Request codes sort child-screen results in onActivityResult. The crop and trim codes share
     * one branch, which sends the returned scene to applyReplacedMedia.
     */
    private final int requestSelect = 10;

    private final int requestTrim = 14;
    private final int requestCrop = 16;
    private final int requestMusic = 20;
    private final int requestText = 21;
    private RecyclerView recyclerView;
    private VirtualVideo virtualVideo;
    /**
     * Set only when the user picks a track, from the music fragment or a music result.
     * buildAEVideo prefers it over the template's own music.
     */
    private Music userMusic;
    /**
     * The track actually added to the timeline. buildAEVideo assigns either the template music or
     * userMusic here, and it stays null when neither exists.
     */
    private Music templateMusic = null;
    private VirtualVideoView videoView;
    /**
     * The adapter position the list last scrolled to. onSeekTo scrolls only when playback reaches
     * a different item.
     */
    private int lastScrollPosition;
    private AEMediaAdapter mediaAdapter;
    private AETemplateInfo templateInfo;
    /**
     * Holds one entry per non-fromPic edit layer: first the base fragment's, then each repeat
     * copy's, in layer order. Adapter positions and the running index in bindEditLayers both
     * depend on that order.
     */
    private List<AEMediaInfo> mediaInfoList;
    private ImageView playStateView;
    private TextView curTimeView;
    private TextView totalTimeView;
    private HighLightSeekBar seekBar;
    private PreviewFrameLayout previewFrame;
    private TextView titleView;
    private TextView musicNameView;
    private ImageView changeMusicView;
    private TextView resetMusicView;
    private int colorNormal;
    private int colorSelected;
    private MediaEditPopup popupHelper;
    private FilterGroupFragment filterFragment;
    private MusicFragment musicFragment;
    /**
     * Read from the intent. When true, surplus images go into fragment copies; when false,
     * fillPendingMedia may move images into video-or-picture slots instead.
     */
    private boolean enableRepeat = false;
    /**
     * Debounce flag for play taps, cleared 500 ms after it is set.
     */
    private boolean clickLocked = false;
    /**
     * The base fragment from loadAEFragment. reloadMediaList pushes it back into templateInfo on
     * each reload.
     */
    private AEFragmentInfo aeFragmentInfo;

    /**
     * User media split by type. collectLayerMedia takes items by running index, so order decides
     * which layer gets which item.
     */
    private ArrayList<MediaObject> pendingImages = new ArrayList<>();
    private ArrayList<MediaObject> pendingVideos = new ArrayList<>();
    /**
     * Copies of the base fragment, placed one after another after it on the timeline. The list is
     * emptied each time loadAEFragment starts.
     */
    private List<AEFragmentInfo> extraFragments = new ArrayList<>();

    /**
     * Keyed by mediaKey. Holds processed images so later rebuilds reuse them, and buildAEVideo
     * skips segment setup for cached non-video media.
     */
    private HashMap<String, MediaObject> mediaObjectCache = new HashMap<>();
    private ExportConfiguration exportConfig;
    /**
     * Shared by the player view and the play icon, so both toggle playback the same way.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        private void resetClickLock() {
            clickLocked = false;
        }

        @Override
        public void onClick(View v) {
            if (!clickLocked) {
                clickLocked = true;
                // The post on videoView clears the lock after 500 ms, so taps in that window are
                // ignored instead of toggling playback twice.
                videoView.postDelayed(() -> resetClickLock(), 500);

                if (videoView.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        }
    };
    private AETextMenuController textManager;
    /**
     * Callbacks from the text menu controller: replace, volume sliders, taps on items in its list,
     * and edit.
     */
    private AETextMenuController.MenuListener layerListener = new AETextMenuController.MenuListener() {
        @Override
        public void onReplaceClick() {
            onAddMediaClick();
        }

        @Override
        public void onOriginalFactorChanged(int progress) {
            // A negative checked position means no item is selected, and the slider change is then
            // dropped.
            int currentItem = mediaAdapter.getChecked();
            if (currentItem >= 0) {
                MediaObject mediaObject = mediaAdapter.getItem(currentItem).getMediaObject();
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // Only video items take the new mix factor; image items are left unchanged.
                    mediaObject.setMixFactor(progress);
                }
            }
        }

        @Override
        public void onMusicFactorChanged(int progress) {
            // templateMusic is null when the template has no music and the user picked none, so
            // the slider then does nothing.
            if (templateMusic != null) {
                templateMusic.setMixFactor(progress);
            }
        }

        @Override
        public void onMediaItemClick(int pos, AEMediaInfo mediaInfo) {
            // The first tap on an item only seeks to it. A second tap on the same item opens
            // inline text editing with the keyboard.
            if (currentIndex != pos) {
                selectMediaInfo(mediaInfo);
                currentIndex = pos;
            } else {
                if (videoView.isPlaying()) {
                    pause();
                }
                currentIndex = pos;
                if (TextUtils.isEmpty(mediaInfo.getThumbPath())) {
                    mediaInfo.getTextLayer().getTtfPath();
                }
                // For text items, collectLayerMedia stored the layer's text content as the file
                // path, so the box opens with the current text.
                subtitleEdit.setText(mediaInfo.getFilePath());
                subtitleEdit.setSelection(subtitleEdit.getText().length());
                InputUtls.showInput(subtitleEdit);

                // Each text change goes through refreshSubtitleLayout, which waits for layout so
                // the line count used to size the box is current.
                subtitleEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        refreshSubtitleLayout();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

            }
        }

        @Override
        public void onEdit() {
            editCurrentMedia();
        }
    };

    /**
     * The context is cast to Activity, so the caller must be one. The three extras keys match what
     * onCreate reads, and onCreate splits mediaList by type.
     */
    public static void launch(Context context, AETemplateInfo itemInfo, ArrayList<MediaObject> mediaList, boolean enableRepeat, int requestCode) {
        Intent intent = new Intent(context, AEPreviewActivity.class);
        intent.putExtra("ae_Info", itemInfo);
        intent.putExtra("ae_Info_media", mediaList);
        intent.putExtra("ae_enabled_repeat", enableRepeat);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Emptying the box also fires any watchers attached to it, so the layout is re-measured.
     */
    private void onClearClick(View v) {
        subtitleEdit.setText("");
    }

    /**
     * Hiding the keyboard triggers onKeyboardHidden in subtitleListener, which is where the text
     * is applied.
     */
    private void onSaveSubtitleClick(View v) {
        InputUtls.hideKeyboard(subtitleEdit);
    }

    /**
     * The edit box grows by one line height per line past the first, capped at two extra lines.
     * With a 34 dp bar and 18 dp lines, 3 or more lines give 34 + 36 = 70 dp. The container moves
     * up by the added height, so with one line y equals subtitleY - subtitleOffset, the same as
     * where onKeyboardShown first placed it.
     */
    private void adjustSubtitleLayout() {
        int ACTBarHeight = CoreUtils.dip2px(this, 34);
        int lineHeight = CoreUtils.dip2px(this, 18);
        // TextView reports zero lines until it has been laid out, which is why this runs from the
        // post in refreshSubtitleLayout.
        int lineCount = subtitleEdit.getLineCount();
        int addHeight = ACTBarHeight;
        if (lineCount > 2) {
            addHeight = lineHeight * 2 + ACTBarHeight;
        } else if (lineCount <= 1) {
            addHeight = ACTBarHeight;
        } else {
            addHeight = lineHeight * (lineCount - 1) + ACTBarHeight;
        }

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) subtitleEdit.getLayoutParams();
        params.height = addHeight;
        subtitleEdit.setLayoutParams(params);

        final float y = subtitleY - params.height - subtitleOffset + ACTBarHeight;
        subtitleContainer.setY(y);
    }

    /**
     * Nulling musicFragment means the next showMusicFragment builds and attaches a new fragment.
     * commitAllowingStateLoss lets removal go ahead even after state has been saved.
     */
    private void hideMusicFragment() {
        $(R.id.ll_music_fragment).setVisibility(View.GONE);
        if (musicFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
            musicFragment.recycle();
            musicFragment = null;
        }
    }

    /**
     * Fast path: with no filters and a clip that is empty or covers the whole media, the label is
     * cleared and the list reloads at once. Otherwise captureSnapshot renders a JPEG label first.
     * For example, a 1920x1080 image with a full 1920x1080 clip takes the fast path, while a
     * 1080x1080 crop of it goes to the snapshot.
     */
    private void applyReplacedMedia(MediaObject object, final AEMediaInfo item) {
        if (object.getFilterList() == null || object.getFilterList().size() == 0) {
            Rect clipRect = object.getClipRect();
            if (clipRect.isEmpty() || (clipRect.width() == object.getWidth() && clipRect.height() == object.getHeight())) {
                item.setLabel(null);
                item.setMediaObject(object);
                mediaAdapter.updateItem(currentIndex, item);
                reloadMediaList(true);
                return;
            }
        }

        // The adapter update and reload wait for the callback, which runs after the background
        // snapshot has set the item's media and label.
        captureSnapshot(object, item, new DoneCallback() {
            @Override
            public void onDone() {
                mediaAdapter.updateItem(currentIndex, item);
                reloadMediaList(true);
            }
        });
    }

    /**
     * Opens the editor for the checked item after seeking to it. Both the image and video editors
     * return with requestCrop, so they share the result branch.
     */
    private void editCurrentMedia() {
        if (videoView.isPlaying()) {
            pause();
        }

        currentIndex = mediaAdapter.getChecked();
        if (currentIndex >= 0) {
            AEMediaInfo item = mediaAdapter.getItem(currentIndex);
            selectMediaInfo(item);
            MediaObject object = item.getMediaObject();
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(object);
            // Images get crop, rotate and mirror with the item's getScaleX value. Videos get the
            // trim screen with getScaleY and getScaleX.
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                AECropRotateMirrorActivity.launch(AEPreviewActivity.this, scene, item.getScaleX(), true, requestCrop);
            } else {
                AETrimMediaActivity.launch(this, scene, item.getScaleY(), item.getScaleX(), requestCrop);
            }
        }
    }

    /**
     * The fragment is built once and reused. Its sure callback only hides the container.
     */
    private void showFilterFragment() {
        if (filterFragment == null) {
            filterFragment = FilterGroupFragment.newInstance(true);
            filterFragment.setSureListener(new FilterGroupFragment.SureListener() {
                @Override
                public void onSure() {
                    $(R.id.fl_filter).setVisibility(View.GONE);
                }
            });
            filterFragment.setBottomMenuHidden(false);
        }
        changeFragment(R.id.fl_filter, filterFragment);
        $(R.id.fl_filter).setVisibility(View.VISIBLE);
    }

    /**
     * Pauses first so preview audio does not play over track browsing. A selection rebuilds only
     * the preview, because the media list has not changed.
     */
    private void showMusicFragment() {
        pause();
        if (musicFragment == null) {
            musicFragment = new MusicFragment();
            musicFragment.setListener(new MusicFragment.MusicSelectListener() {
                @Override
                public void onSoundSelected(AudioMusicInfo info) {
                    // The picked range is converted to seconds for the track. The mix factor comes
                    // from the text manager's music slider, so the user's volume setting carries
                    // over.
                    if (info != null) {
                        userMusic = BaseVirtual.createMusic(info.getPath());
                        userMusic.setTimeRange(TimeUtils.toSeconds(info.getStart()), TimeUtils.toSeconds(info.getEnd()));
                        userMusic.setMixFactor(textManager.getMusicFactor());
                        setMusicLabel(false);

                        musicNameView.setText(info.getName());
                    } else {
                        setMusicLabel(true);
                        userMusic = null;
                    }
                    // rebuildPreview runs for both a pick and a clear; buildAEVideo then chooses
                    // between userMusic and the template music.
                    rebuildPreview();
                    hideMusicFragment();
                }

                @Override
                public void onCancel() {
                    hideMusicFragment();
                }
            });

            changeFragment(R.id.ll_music_fragment, musicFragment);
        }

        $(R.id.ll_music_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Clearing userMusic makes buildAEVideo fall back to the template music. This path does a full
     * reload, which shows the loading dialog.
     */
    private void resetMusic() {
        pause();
        setMusicLabel(true);
        userMusic = null;
        reloadMediaList(true);
    }

    private void showPlayIcon() {
        playStateView.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * Only image source layers are handled. On a cache hit, the cached object takes the source's
     * current filters and goes into the target layer. On a miss, the outcome depends on mw.b(),
     * the network flag, and the process info's filter extra.
     */
    private void prepareLayerMedia(boolean hasNetwork, PreProcessInfo processInfo, AEFragmentInfo.LayerInfo fromLayer, AEFragmentInfo.LayerInfo toLayer) {

        MediaObject fromObject = fromLayer.getMediaObject();

        // mediaKey includes the clip and angles, so a re-cropped or rotated image misses the cache
        // and is processed again.
        if (fromObject != null && fromObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            String mediaKey = mediaKey(fromObject);
            MediaObject cacheObject = mediaObjectCache.get(mediaKey);
            if (cacheObject != null) {
                List<VisualFilterConfig> filterList = fromObject.getFilterList();
                if (filterList != null && filterList.size() > 0) {
                    try {
                        cacheObject.changeFilterList(filterList);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                toLayer.setMediaObject(cacheObject);
            } else {
                if ("Segment".equals(processInfo.getFilterEx())) {
                }
                // When mw.b() is true but there is no network, toLayer is not touched and keeps
                // whatever media it held.
                if (mw.b()) {
                    if (hasNetwork) {
                        // The "Face" case passes the source through unprocessed when its clip
                        // differs from the media size in both width and height, for example a
                        // 500x500 clip of a 1000x800 image.
                        if ("Face".equals(processInfo.getFilterEx()) && fromObject.getClipRectF() != null
                                && fromObject.getClipRectF().width() != fromObject.getWidth() &&
                                fromObject.getClipRectF().height() != fromObject.getHeight()) {
                            toLayer.setMediaObject(fromObject);
                        } else {
                            MediaObject object = mw.c(AEPreviewActivity.this, fromObject, toLayer.getAspectRatio(), processInfo.getFilterEx());
                            // Only a new, distinct object is cached, so a null or pass-through
                            // result is tried again on the next rebuild, and the layer gets a copy
                            // meanwhile.
                            if (object != null && object != fromObject) {
                                mediaObjectCache.put(mediaKey, object);
                                toLayer.setMediaObject(object);
                            } else {
                                toLayer.setMediaObject(fromObject.copy());
                            }
                        }
                    }
                } else {
                    toLayer.setMediaObject(fromObject.copy());
                }
            }
        }
    }

    /**
     * Returns the total timeline length in seconds, or 0 without a template fragment. With a 10 s
     * fragment and two copies, the copies start at 10 and 20 and the result is 30. Music,
     * backgrounds and effects are sized to that total. fixSize is false for the preview and true
     * for export.
     */
    private float buildAEVideo(VirtualVideo video, boolean fixSize) {

        if (templateInfo != null && templateInfo.getAEFragmentInfo() != null) {
            float timelineCur = getFragmentDuration();

            // Without a user pick, the template music is trimmed to at most one fragment length.
            // For example, a 15 s track on a 10 s fragment ends at min(10, 15) = 10, and
            // addBackgroundMusic then repeats it over the whole timeline.
            if (userMusic == null) {
                templateMusic = templateInfo.getMusic();
                if (templateMusic != null) {
                    templateMusic.setTimeRange(templateMusic.getTrimStart(),
                            Math.min(timelineCur, templateMusic.getDuration()));
                    templateMusic.setMixFactor(textManager.getMusicFactor());
                }
            } else {
                userMusic.setMixFactor(textManager.getMusicFactor());
                templateMusic = userMusic;
            }

            // Logs each layer's id, name, media and path for debugging; it changes nothing.
            List<AEFragmentInfo.LayerInfo> layers = aeFragmentInfo.getLayers();
            for (int i = 0; i < layers.size(); i++) {
                AEFragmentInfo.LayerInfo layerInfo = layers.get(i);
                LogUtil.i(TAG, "reload: " + i + "/" + layers.size() + " " + layerInfo.getRefId()
                        + " " + layerInfo.getName() + " " + layerInfo.getMediaObject() + " "
                        + layerInfo.getPath());
            }

            AEFragmentInfo srcAEFragment = templateInfo.getAEFragmentInfo();
            video.addAEFragment(srcAEFragment);
            // Cleared before re-adding so objects from earlier builds do not pile up across
            // rebuilds.
            FrameEffectManager.getInstance().clearObjects();

            List<PreProcessInfo> processInfoList = templateInfo.getProcessInfoList();
            if (processInfoList != null && processInfoList.size() > 0) {
                for (int i = 0; i < templateInfo.getProcessInfoList().size(); i++) {
                    PreProcessInfo processInfo = processInfoList.get(i);
                    // For segment entries, the source layer's media is copied into the target
                    // layer, registered with FrameEffectManager and set to blend. Non-video
                    // sources already in the cache are skipped, because prepareLayerMedia has
                    // handled them.
                    if (processInfo.isSegment()) {
                        AEFragmentInfo.LayerInfo layerFrom = AETemplateUtils.getLayer(templateInfo.getAEFragmentInfo().getLayers(), processInfo.getFileFrom());
                        AEFragmentInfo.LayerInfo layerTo = AETemplateUtils.getLayer(templateInfo.getAEFragmentInfo().getLayers(), processInfo.getFileTo());
                        if (layerFrom == null || layerTo == null) {
                            continue;
                        }
                        MediaObject fromObject = layerFrom.getMediaObject();
                        if (fromObject == null) {
                            continue;
                        }
                        if (fromObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE && this.mediaObjectCache.containsKey(mediaKey(fromObject))) {
                            continue;
                        }
                        layerTo.setMediaObject(fromObject);
                        FrameEffectManager.getInstance().addObject(fromObject, fixSize);

                        fromObject.setBlendEnabled(true);
                    }
                }
            }

            // Copies are placed back to back after the base fragment.
            int extraSize = extraFragments.size();
            for (int t = 0; t < extraSize; t++) {
                AEFragmentInfo fragment = extraFragments.get(t);
                // Copy t starts at fragmentDuration * (t + 1), right after the previous piece.
                video.addAEFragment(fragment, getFragmentDuration() * (t + 1));
                timelineCur += getFragmentDuration();
            }

            // Music is added before backgrounds and effects, and both receive the full
            // timelineCur.
            addBackgroundMusic(video, timelineCur);

            addBackgroundAndEffects(video, timelineCur);

            // Only the preview video sets the view's aspect ratio. Export builds get a different
            // VirtualVideo and leave the view alone.
            if (video == virtualVideo) {
                float sizeRatio = (float) templateInfo.getAEFragmentInfo().getWidth() / (float) templateInfo.getAEFragmentInfo().getHeight();
                videoView.setPreviewAspectRatio(sizeRatio);
            }
            return timelineCur;
        }
        return 0;
    }

    /**
     * Seeks the player in seconds, then updates the labels and list. force decides whether the
     * list may scroll.
     */
    private void seekToTime(int timeMillis, boolean force) {

        float duration = TimeUtils.toSeconds(timeMillis);

        videoView.seekTo(duration, 1);
        onSeekTo(timeMillis, force);
    }

    /**
     * Only fills a missing clip; an existing clip is kept. A 90 or 270 degree angle swaps the
     * sides first, so a 1080x1920 object at 90 degrees is passed to fixClipRect as 1920x1080.
     */
    private void prepareMediaClip(MediaObject object, float duration) {
        if (object.getClipRectF() == null || object.getClipRectF().isEmpty()) {
            int width = object.getWidth();
            int height = object.getHeight();
            if (object.getAngle() == 90 || object.getAngle() == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            Rect rect = new Rect();
            MiscUtils.fixClipRect(duration, width, height, rect);
            // Ensures the tag is a VideoOb built from the media path before the clip is set.
            Object tag = object.getTag();
            if (!(tag instanceof VideoOb)) {
                tag = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(tag);
            }
            object.setClipRect(rect);
        }
    }

    /**
     * Posting defers the resize until the EditText has laid out the new text.
     */
    private void refreshSubtitleLayout() {
        subtitleEdit.post(new Runnable() {
            @Override
            public void run() {
                adjustSubtitleLayout();
            }
        });
    }

    /**
     * The default label highlights the reset button in colorSelected. With false, the button goes
     * back to colorNormal and the caller sets the track name.
     */
    private void setMusicLabel(boolean showDefault) {
        if (showDefault) {
            musicNameView.setText(R.string.veliteuisdk_default_music);
            resetMusicView.setTextColor(colorSelected);
        } else {
            resetMusicView.setTextColor(colorNormal);
        }
    }

    /**
     * Binds each copy's edit layers to mediaInfoList entries, starting after the base fragment's
     * own entries. With 4 base edit layers, copy 1 takes entries 4 to 7. This needs mediaInfoList
     * to have been filled by collectLayerMedia with the copies in the same layer order.
     */
    private void bindEditLayers() {

        int size = extraFragments.size();
        int layerNum = templateInfo.getEditLayerNum();

        for (int i = 0; i < size; i++) {
            AEFragmentInfo fragment = extraFragments.get(i);
            List<AEFragmentInfo.LayerInfo> infos = fragment.getLayers();
            int contentSize = infos.size();
            for (int j = 0; j < contentSize; j++) {
                AEFragmentInfo.LayerInfo info = infos.get(j);
                // Uses the same skip rule as collectLayerMedia, including text layers, so the
                // running index stays in step with the entries added there.
                if (info.getLayerType() == AEFragmentInfo.LayerType.EDIT && !info.getName().toLowerCase().contains(fromPicTag)) {
                    info.setMediaObject(mediaInfoList.get(layerNum).getMediaObject());
                    layerNum++;
                }
            }
        }
    }

    /**
     * popupHelper reports the chosen action back through this activity's MenuListener methods.
     */
    private void showPopup(View anchor, boolean isVideo, boolean replaceOnly) {
        popupHelper.show(this, anchor, isVideo, replaceOnly, this);
    }

    /**
     * Pauses, then builds a cover snapshot on a worker thread before starting export. The dialog
     * asks for the export timeline through onBuildVideo, which reuses buildAEVideo with fixSize
     * true.
     */
    private void exportVideo() {
        if (videoView.isPlaying()) {
            pause();
        }
        // Cancelling rebuilds the preview.
        final ExportDialog exportDialog = new ExportDialog(this, new ExportDialog.ExportListener2() {

            @Override
            public void onBuildVideo(VirtualVideo video) {

                buildAEVideo(video, true);
            }

            @Override
            public void onCancel() {
                rebuildPreview();
            }
        });

        // The export aspect ratio and frame rate come from the template fragment, not from the
        // preview view.
        float asp = (float) templateInfo.getAEFragmentInfo().getWidth() / (float) (templateInfo.getAEFragmentInfo().getHeight());

        VideoConfig config = ExportDialog.createVideoConfig(asp);

        config.setVideoFrameRate(templateInfo.getFrameRate());

        // onBackground renders the cover from a copy of the template fragment. onEnd then passes
        // it to the dialog and starts export with exportListener.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            // A field of the runnable, so onEnd can read what onBackground produced.
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                bitmap = SnapshotCapture.createSnapshot(AEPreviewActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(), new VideoConfigurer() {
                    @Override
                    public void apply(VirtualVideo video) {

                        video.addAEFragment(templateInfo.getAEFragmentInfo().copy());
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportDialog.setCover(bitmap);
                exportDialog.startExport(exportListener, config);
            }
        });
    }

    /**
     * stri is the total timeline length. When copies exist, each background and blend effect is
     * stretched over the whole timeline, and the blends are set to repeat.
     */
    private void addBackgroundAndEffects(VirtualVideo video, float stri) {

        List<BackgroundMedia> bgMedias = templateInfo.getBackground();

        for (BackgroundMedia bgMedia : bgMedias) {
            MediaObject object = bgMedia.toMediaObject();
            if (object != null) {
                // Without copies, backgrounds keep their own timeline ranges.
                if (extraFragments.size() > 0) {
                    object.setTimelineRange(0, stri);
                }
                video.addBackgroundMedia(object);
            }
        }

        List<BlendEffectObject> blends = templateInfo.getBlendEffectObject();

        for (BlendEffectObject blend : blends) {

            if (extraFragments.size() > 0) {
                blend.setRepeat(true);
                blend.setTimelineRange(0, stri);
            }
            video.addMVEffect(blend);
            // Since && binds tighter than ||, the template's software-decode flag forces the
            // software decoder for any video. Otherwise only preview blends whose media path
            // differs are forced.
            if (!blend.isSameMediaPath() && video == virtualVideo || templateInfo.isSwDecode()) {
                blend.setForceSWDecoder(true);
            }
        }

        videoView.setPreviewFrameRate(templateInfo.getFrameRate());
    }

    /**
     * The track repeats across the timeline, so a 10 s trimmed track over a 30 s timeline plays
     * three times.
     */
    private void addBackgroundMusic(VirtualVideo video, float timelineCur) {
        try {
            if (templateMusic != null) {
                // Runs on the same Music instance each build, so repeat and timeline range are set
                // again every time.
                templateMusic.setEnableRepeat(true);
                templateMusic.setTimelineRange(0, timelineCur);
                video.addMusic(templateMusic);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates mediaInfoList, so it must run before loadAEFragment fills it. The preview frame uses
     * the template's AE aspect ratio when positive, otherwise the cover's.
     */
    private void initView() {
        mediaInfoList = new ArrayList<>();

        curTimeView = $(R.id.tvCurTime);
        totalTimeView = $(R.id.tvTotalTime);

        previewFrame = $(R.id.previewFrame);
        if (templateInfo.getAeAsp() > 0) {
            previewFrame.setAspectRatio(templateInfo.getAeAsp());
        } else {
            previewFrame.setAspectRatio(templateInfo.getCoverAsp());
        }
        setupTitleBar(R.string.veliteuisdk_preview_edit_pic);
        titleView = $(R.id.tvTitle);
        titleView.setText(templateInfo.getName());
        videoView = $(R.id.player);
        playStateView = $(R.id.ivPlayerState);

        exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
        seekBar = $(R.id.sbEditor);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.vepub_video_editor_progress));

        // Playback pauses while the user drags and resumes on release if it was playing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The playing state captured at touch start, so onStopTrackingTouch knows whether to
            // resume.
            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. setProgress calls from onSeekTo report fromUser false, so
                // they do not seek back into the player.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = videoView.isPlaying();
                if (isPlaying) {
                    isPlaying = true;
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once more to the final thumb position before resuming.
                seekTo(seekBar.getProgress());
                if (isPlaying) {
                    start();
                }
            }
        });
        musicNameView = $(R.id.tvMusicName);
        changeMusicView = $(R.id.changeMusic);
        changeMusicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicFragment();
            }
        });

        recyclerView = $(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets a Glide request manager tied to this activity for its thumbnails.
        mediaAdapter = new AEMediaAdapter(Glide.with(this));
        mediaAdapter.setOnItemClickListener((pos, object) -> onMediaItemClick(pos, object));
        recyclerView.setAdapter(mediaAdapter);

        popupHelper = new MediaEditPopup();
    }

    /**
     * On a worker thread, rebuilds processedMedia from mediaInfoList, fills missing clips, pushes
     * media and the fragment into templateInfo, rebinds the copies and runs preprocessing.
     * rebuildPreview then runs on the main thread. onPlayerPrepared dismisses the dialog shown
     * here.
     */
    private void reloadMediaList(boolean loading) {

        // loadAEFragment passes false because onCreate already shows the dialog.
        if (loading) {
            DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);
        }

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            @Override
            public void onBackground() {

                // Reused list, cleared each run, so templateInfo receives only the current items.
                processedMedia.clear();
                for (AEMediaInfo item : mediaInfoList) {

                    MediaObject object = item.getMediaObject();

                    if (null != object) {

                        prepareMediaClip(object, item.getScaleX());
                    }

                    // Null objects are still added, so processedMedia lines up position for
                    // position with mediaInfoList.
                    processedMedia.add(object);
                }

                // Pushes the media before bindEditLayers and preprocessMedia, which read the
                // template's layers.
                templateInfo.setMediaObjects(processedMedia);
                templateInfo.setAEFragmentInfo(false, aeFragmentInfo);

                bindEditLayers();
                preprocessMedia();
            }

            @MainThread
            @Override
            public void onEnd() {
                rebuildPreview();
            }
        });
    }

    /**
     * Runs only without repeat. For each video-or-picture slot beyond the available videos, it
     * moves an image into the videos when images outnumber the template's picture count. With
     * picNum 3, 5 images, no videos and layers Pic then VideoOrPic, image 1 moves to videos and 4
     * images remain.
     */
    private void fillPendingMedia(AEFragmentInfo fragment) {
        List<AEFragmentInfo.LayerInfo> infos = fragment.getLayers();
        int infoSize = infos.size();

        int videoIndex = 0;
        int picIndex = 0;
        for (int t = 0; t < infoSize; t++) {
            AEFragmentInfo.LayerInfo info = infos.get(t);
            if (info.getLayerType() == AEFragmentInfo.LayerType.EDIT) {

                String layerName = info.getName();

                // videoIndex counts these slots in order, so slot n takes an image only when fewer
                // than n videos exist.
                if (layerName.startsWith("ReplaceableVideoOrPic")) {
                    videoIndex++;
                    if (pendingVideos.size() < videoIndex) {
                        if (pendingImages.size() > templateInfo.getPicNum()) {
                            if (pendingImages.size() > templateInfo.getPicNum() && picIndex < pendingImages.size()) {
                                MediaObject object = pendingImages.remove(picIndex);
                                pendingVideos.add(object);
                            }
                        }
                    }
                } else {
                    // Picture layers and unnamed edit layers advance picIndex; text layers do not,
                    // since they use no image.
                    if (layerName.startsWith("ReplaceablePic")) {
                        picIndex++;
                    } else if (layerName.startsWith("ReplaceableText")) {
                    } else {
                        picIndex++;
                    }
                }
            }
        }
    }

    /**
     * force keeps the list where the user tapped instead of scrolling to the time.
     */
    private void selectMediaInfo(AEMediaInfo mediaInfo) {
        seekToTime(TimeUtils.toMillis(mediaInfo.getTimeOffset()), true);
    }

    /**
     * @param time 单位毫秒
     */
    private String formatTime(int time) {
        return TimeFormatUtils.format(time, true, true);
    }

    /**
     * Joins path, angle, show angle and the clip's string form, so two crops or rotations of one
     * file get different cache keys.
     */
    private String mediaKey(MediaObject mediaObject) {
        return mediaObject.getMediaPath() + "_" + mediaObject.getAngle()
                + "_" + mediaObject.getShowAngle() + "_" + mediaObject.getClipRect();
    }

    /**
     * Every copy is made from this fragment, so this length also serves as each copy's length.
     */
    private float getFragmentDuration() {
        return templateInfo.getAEFragmentInfo().getDuration();
    }

    /**
     * Counts only ReplaceablePic layers without the fromPic tag. Video-or-picture and other slots
     * do not affect the repeat count.
     */
    private int countPicLayers(AEFragmentInfo fragment) {
        int count = 0;
        for (AEFragmentInfo.LayerInfo info : fragment.getLayers()) {
            if (info.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                String name = info.getName();
                if (!name.toLowerCase().contains(fromPicTag) && name.startsWith("ReplaceablePic")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * @param time 单位毫秒
     */
    private void onSeekTo(int time) {
        onSeekTo(time, false);
    }

    /**
     * Loading is asynchronous, and both callbacks end by building a preview. A thrown
     * InvalidArgumentException only dismisses the loading dialog.
     */
    private void loadAEFragment() {

        try {
            // Cleared first so a repeat load does not keep copies from an earlier fragment.
            extraFragments.clear();
            AEFragmentUtils.load(templateInfo.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadComplete(AEFragmentInfo fragment) {
                    mediaInfoList.clear();
                    if (fragment != null) {
                        fragment.setRenderType(templateInfo.getRenderType());

                        if (!enableRepeat) {
                            fillPendingMedia(fragment);
                        }
                        aeFragmentInfo = fragment;
                        templateInfo.setAEFragmentInfo(false, fragment);


                        // editNum counts the base fragment's collected layers; bindEditLayers uses
                        // it as the offset where copy entries begin.
                        int editNum = AEPreviewActivity.this.collectLayerMedia(0, 0, pendingImages, pendingVideos, fragment, 0);
                        templateInfo.setEditLayerNum(editNum);

                        // Extra template copies are only needed when the images outnumber the
                        // picture layers; videos never add copies. For example, 10 images and 4
                        // picture layers give ceil(2.5) - 1 = 2 copies, and 4 images give 0.
                        int picLayerNum = countPicLayers(fragment);
                        int repeatCount = picLayerNum > 0 ? (int) Math.ceil(pendingImages.size() / ((float) picLayerNum)) - 1 : 0;
                        if (enableRepeat && repeatCount > 0) {

                            float startTime = fragment.getDuration();
                            for (int i = 0; i < repeatCount; i++) {
                                AEFragmentInfo loopFragment = fragment.copy();
                                // Each copy takes images starting at picLayerNum * (i + 1), so copy 1
                                // gets images 4..7 when picLayerNum is 4. The video index restarts at
                                // 0, so copies reuse videos from the start. The start time offsets
                                // each item's time so it points at its absolute place on the
                                // timeline.
                                collectLayerMedia(picLayerNum * (i + 1), 0, pendingImages, pendingVideos, loopFragment, startTime * (i + 1));
                                extraFragments.add(loopFragment);
                            }
                        }

                        // The adapter receives base and copy entries alike, so copy items appear
                        // after the base items.
                        mediaAdapter.update(mediaInfoList);

                        // Only text entries go to the text manager, which indexes its own list.
                        List<AEMediaInfo> textList = new ArrayList<>();
                        for (AEMediaInfo mediaInfo : mediaInfoList) {
                            if (mediaInfo.getMediaType() == AEMediaInfo.MediaType.TEXT) {
                                textList.add(mediaInfo);
                            }
                        }
                        textManager.setMediaList(textList);
                    }
                    // Runs even when fragment is null, so the worker and rebuildPreview still run
                    // and the preview is built.
                    reloadMediaList(false);
                }

                // On failure no layers exist; rebuildPreview builds an empty video into the view.
                @Override
                public void onLoadFailed(int code, String msg) {
                    Log.e(TAG, "onLoadFailed: " + msg);
                    rebuildPreview();
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            DialogUtils.dismissLoading();
        }
    }

    /**
     * The third argument is true only when the template has text layers.
     */
    private void createTextManager() {
        textManager = new AETextMenuController(AEPreviewActivity.this, layerListener,
                templateInfo.getTextNum() != 0);

    }


    /**
     * 返回可编辑图层数量（不含 fromPic 图层）
     */
    private int collectLayerMedia(int picCount, int videoCount, ArrayList<MediaObject> objects, ArrayList<MediaObject> videos, AEFragmentInfo fragment, float editStart) {
        // mediaInfoList is appended to, not cleared here; onLoadComplete clears it once before the
        // base call and all copy calls.
        List<AEFragmentInfo.LayerInfo> infos = fragment.getLayers();

        int layerNum = 0;
        int infoSize = infos.size();
        for (int t = 0; t < infoSize; t++) {
            AEFragmentInfo.LayerInfo info = infos.get(t);
            if (info.getLayerType() == AEFragmentInfo.LayerType.EDIT) {

                String layerName = info.getName();

                if (layerName.toLowerCase().contains(fromPicTag)) {
                    continue;
                }
                layerNum++;

                // Duration comes from the layer's own start and end times; the stored time adds
                // editStart to its start time.
                float editDuration = info.getEndTime() - info.getStartTime();

                // Past the supplied videos, the slot uses the layer's own file when it exists,
                // otherwise a copy of the last video. With no videos at all, it gets null and
                // shows as empty.
                if (layerName.startsWith("ReplaceableVideoOrPic")) {
                    MediaObject object = null;
                    if (videoCount < videos.size()) {
                        object = videos.get(videoCount);
                    } else {

                        // With 2 videos and 4 slots, slots 3 and 4 take this path.
                        if (videos.size() > 0) {
                            String infoPath = info.getPath();
                            boolean exists = FileUtils.isExist(infoPath);
                            if (!exists) {
                                object = videos.get(videos.size() - 1).copy();
                            } else {
                                try {
                                    object = new MediaObject(infoPath);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    mediaInfoList.add(new AEMediaInfo(AEMediaInfo.MediaType.VIDEO, info.getAspectRatio(), editDuration, object, editStart + info.getStartTime()));
                    videoCount++;
                } else if (layerName.startsWith("ReplaceablePic")) {
                    MediaObject object = null;
                    if (picCount < objects.size()) {
                        object = objects.get(picCount);
                    } else {

                        if (objects.size() > 0) {
                            String infoPath = info.getPath();
                            boolean exists = FileUtils.isExist(infoPath);
                            if (!exists) {
                                object = objects.get(objects.size() - 1).copy();
                            } else {
                                try {
                                    object = new MediaObject(infoPath);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    mediaInfoList.add(new AEMediaInfo(AEMediaInfo.MediaType.IMAGE, info.getAspectRatio(), editDuration, object, editStart + info.getStartTime()));

                    picCount++;
                } else if (layerName.startsWith("ReplaceableText")) {

                    // Text layers render their current content with the layer's font to an image
                    // file, which becomes the media. They do not advance either index.
                    AETextLayerInfo textLayerInfo = templateInfo.getTargetAETextLayer(info.getName());

                    String path = AETextActivity.renderText(textLayerInfo, textLayerInfo.getTextContent(), textLayerInfo.getTtfPath());

                    MediaObject object = null;

                    try {
                        object = new MediaObject(this, path);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }

                    AEMediaInfo mediaInfo = new AEMediaInfo(textLayerInfo, AEMediaInfo.MediaType.TEXT, info.getAspectRatio(), editDuration, object, editStart + info.getStartTime());
                    mediaInfo.setFilePath(textLayerInfo.getTextContent());

                    mediaInfoList.add(mediaInfo);

                } else {
                    // Other edit layers take the next image but get no fallback, so they hold null
                    // once images run out.
                    MediaObject object = null;
                    if (picCount < objects.size()) {
                        object = objects.get(picCount);
                    }

                    mediaInfoList.add(new AEMediaInfo(AEMediaInfo.MediaType.IMAGE, info.getAspectRatio(), info.getEndTime() - info.getStartTime(), object, editStart + info.getStartTime()));

                    picCount++;
                }
            }
        }
        // Includes text and unnamed layers, matching the entries added to mediaInfoList.
        return layerNum;
    }


    /**
     * Guarded because onDestroy nulls both fields while background callbacks may still land.
     */
    private void rebuildPreview() {
        if (virtualVideo == null || videoView == null) {
            return;
        }
        // Both are reset before building, so fragments, music and effects from the last build are
        // dropped.
        virtualVideo.reset();
        videoView.reset();
        videoView.setAspectRatioFitMode(AspectRatioFitMode.IGNORE_ASPECTRATIO);
        buildAEVideo(virtualVideo, false);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Playback position updates time labels, seek bar and list. Completion rewinds to 0 and shows
     * the play icon.
     */
    private void bindPlayer(final VirtualVideoView playerView) {
        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float time) {
                onSeekTo(TimeUtils.toMillis(time));
            }

            // The player stops at the end; seeking to 0 and showing the play icon leave it ready
            // to restart.
            @Override
            public void onPlayerCompletion() {
                LogUtil.i(TAG, "onPlayerCompletion:  播放完毕-->" + playerView.getDuration());
                playerView.seekTo(0f);
                onSeekTo(0);
                showPlayIcon();

            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                LogUtil.e(TAG, "onPlayerError: " + what + "..." + extra);
                onSeekTo(0);
                return false;
            }

            // The seek bar works in milliseconds, so its max is the duration in milliseconds. This
            // is also where the loading dialog from onCreate or reloadMediaList closes.
            @Override
            public void onPlayerPrepared() {
                int duration = TimeUtils.toMillis(playerView.getDuration());
                Log.e(TAG, "onPlayerPrepared====: " + playerView.getDuration());
                seekBar.setMax(duration);
                totalTimeView.setText(formatTime(duration));
                onSeekTo(0);
                DialogUtils.dismissLoading();

                fixWatermarkRect(0);
            }
        });
        playerView.setOnClickListener(playClickListener);
        playStateView.setOnClickListener(playClickListener);
    }

    /**
     * Runs on the reloadMediaList worker. It pairs source and target layers by the process list's
     * file names, first in the template fragment and then in each copy.
     */
    @WorkerThread
    private void preprocessMedia() {

        if (templateInfo.getProcessInfoList() == null) {
            return;
        }
        int size = templateInfo.getProcessInfoList().size();
        if (size == 0) {
            return;
        }
        // Network is checked once per pass and shared by all layers. A nonzero result from
        // checkNetworkInfo counts as connected.
        boolean hasNetwork = false;
        if (CoreUtils.checkNetworkInfo(AEPreviewActivity.this) != 0) {
            hasNetwork = true;
        } else {
            hasNetwork = false;
        }

        for (int i = 0; i < size; i++) {
            PreProcessInfo processInfo = templateInfo.getProcessInfoList().get(i);
            AEFragmentInfo.LayerInfo fromLayer = AETemplateUtils.getLayer(templateInfo.getAEFragmentInfo().getLayers(), processInfo.getFileFrom());
            AEFragmentInfo.LayerInfo toLayer = AETemplateUtils.getLayer(templateInfo.getAEFragmentInfo().getLayers(), processInfo.getFileTo());
            if (fromLayer == null || toLayer == null) {
                continue;
            }
            prepareLayerMedia(hasNetwork, processInfo, fromLayer, toLayer);
        }

        // Copies reuse the same process list, so each copy's pairs are found by the same layer
        // names.
        int extraSize = extraFragments.size();
        for (int j = 0; j < extraSize; j++) {
            AEFragmentInfo fragment = extraFragments.get(j);
            for (int i = 0; i < templateInfo.getProcessInfoList().size(); i++) {

                PreProcessInfo processInfo = templateInfo.getProcessInfoList().get(i);
                AEFragmentInfo.LayerInfo fromLayer = AETemplateUtils.getLayer(fragment.getLayers(), processInfo.getFileFrom());
                AEFragmentInfo.LayerInfo toLayer = AETemplateUtils.getLayer(fragment.getLayers(), processInfo.getFileTo());
                if (fromLayer == null || toLayer == null) {
                    continue;
                }
                prepareLayerMedia(hasNetwork, processInfo, fromLayer, toLayer);
            }
        }
    }

    /**
     * Renders a still of the media into a JPEG and stores its path as the item's label. The item's
     * media is set even when rendering fails, and the label then stays as it was. doneCallback
     * runs in onEnd.
     */
    private void captureSnapshot(final MediaObject object, final AEMediaInfo item, final DoneCallback doneCallback) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // An empty clip falls back to half the media size, so a 1000x800 object gives a
                // 500x400 bitmap.
                Rect rect = new Rect(object.getClipRect());
                if (rect.isEmpty()) {
                    rect = new Rect(0, 0, object.getWidth() / 2, object.getHeight() / 2);
                }

                // The bitmap takes the rect's size, so the snapshot fills the cropped area.
                Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);

                VirtualVideo templateVideo = new VirtualVideo();
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(object.copy());
                templateVideo.addScene(scene);
                item.setMediaObject(object);

                // Renders from a copy inside a one-scene video, so the object itself is not added
                // to another video.
                if (templateVideo.getSnapshot(AEPreviewActivity.this, 0.5f, bitmap, true)) {

                    String path = PathManager.tempFilePath("temp", "jpg");
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, false, 80, path);
                        item.setLabel(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The temporary video and bitmap are freed whether or not the snapshot worked.
                templateVideo.release();
                bitmap.recycle();

            }

            @Override
            public void onEnd() {
                doneCallback.onDone();
            }
        });
    }

    /**
     * Every tap seeks to the item. Only a second tap on the current item opens the popup.
     * replaceOnly is true when the item has no media, and isVideo when its media is a video.
     */
    private void onMediaItemClick(int pos, Object v) {
        if (videoView.isPlaying()) {
            pause();
        }
        AEMediaInfo item = mediaAdapter.getItem(pos);
        selectMediaInfo(item);
        // Compared before currentIndex is updated, so this detects a repeat tap.
        if (currentIndex == pos) {
            MediaObject object = item.getMediaObject();
            showPopup((View) v, object != null && object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE, object == null);
        }
        currentIndex = pos;
    }

    /**
     * The picker returns with requestSelect, and onActivityResult then routes the pick to crop or
     * trim.
     */
    public void onAddMediaClick() {
        if (videoView.isPlaying()) {
            pause();
        }

        currentIndex = mediaAdapter.getChecked();
        if (currentIndex >= 0) {
            AEMediaInfo item = mediaAdapter.getItem(currentIndex);
            selectMediaInfo(item);

            // Video slots open the picker with mode 0, others with 2.
            if (item.getMediaType() == AEMediaInfo.MediaType.VIDEO) {
                SelectMediaActivity.launch(AEPreviewActivity.this, true, 0, 1, requestSelect);
            } else {
                SelectMediaActivity.launch(AEPreviewActivity.this, true, 2, 1, requestSelect);
            }
        }
    }

    /**
     * Applies to the item at currentIndex, then runs a full reload so the preview shows the new
     * filter.
     */
    @Override
    public void changeFilterLookup(VisualFilterConfig filterConfig, int pos, String filterName) {
        try {
            mediaAdapter.getItem(currentIndex).getMediaObject().changeFilter(filterConfig);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        reloadMediaList(true);
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return exportConfig;
    }

    @Override
    public void onStorageWithPermissionGranted() {
        exportVideo();
    }

    @Override
    public void onReplace() {
        onAddMediaClick();
    }

    /**
     * Replaces the filter list with one built from the shared mediaParamImp; unlike
     * changeFilterLookup, it does not reload.
     */
    @Override
    public void apply() {
        List<VisualFilterConfig> filterList = TimeUtils.toFilterList(mediaParamImp);
        try {
            mediaAdapter.getItem(currentIndex).getMediaObject().changeFilterList(filterList);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilter() {
        showFilterFragment();

    }

    /**
     * -1 means no item is selected yet; it is set by item clicks and by flows that read the
     * adapter's checked position.
     */
    private int currentIndex = -1;

    /**
     * Pauses first. When storage permission is granted, onStorageWithPermissionGranted starts
     * exportVideo.
     */
    @Override
    protected void onExport() {
        if (videoView.isPlaying()) {
            pause();
        }

        checkStoragePermission(0);
    }

    /**
     * Written only from the reloadMediaList worker.
     */
    private List<MediaObject> processedMedia = new ArrayList<>();

    private IMediaParamImp mediaParamImp = new IMediaParamImp();

    @Override
    public IMediaParamImp getMediaParam() {
        return mediaParamImp;
    }

    /**
     * Passes the checked item to the text manager so its original-sound slider shows that item's
     * value.
     */
    @Override
    public void onVolume() {
        textManager.updateOriginalFactor(mediaAdapter.getItem(mediaAdapter.getChecked()));
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void onEdit() {
        editCurrentMedia();
    }

    /**
     * Only RESULT_OK carries data, and each request code has its own branch. Two other result
     * codes reopen the picker with the same modes onAddMediaClick uses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestText) {
                if (data != null) {
                    AEText aeText = AETextActivity.parseResult(data);
                    // Reloads only when the text manager reports the text was applied.
                    if (textManager.applyTextToMedia(currentIndex, aeText)) {
                        reloadMediaList(true);
                    }
                }
            } else if (requestCode == requestMusic) {
                if (data != null) {
                    AudioMusicInfo info = (AudioMusicInfo) data.getParcelableExtra("musicinfo.....");
                    if (info != null) {
                        userMusic = BaseVirtual.createMusic(info.getPath());
                        userMusic.setTimeRange(TimeUtils.toSeconds(info.getStart()), TimeUtils.toSeconds(info.getEnd()));
                        userMusic.setMixFactor(textManager.getMusicFactor());

                        setMusicLabel(false);
                        musicNameView.setText(info.getName());
                    } else {
                        setMusicLabel(true);
                        userMusic = null;
                    }
                }
                // Rebuilds even when no data came back.
                rebuildPreview();
            } else if (requestCode == requestCrop || requestCode == requestTrim) {
                if (data != null) {
                    Scene scene = data.getParcelableExtra("intent_extra_scene");
                    if (scene != null) {
                        AEMediaInfo item = mediaAdapter.getItem(currentIndex);
                        if (item != null) {
                            // Only the scene's first media is used. applyReplacedMedia then
                            // handles the update and reload, so this branch returns early.
                            MediaObject object = scene.getAllMedia().get(0);
                            applyReplacedMedia(object, item);
                            return;
                        }
                    }
                    // Reached when the scene or item is missing; a reload keeps the preview in
                    // step.
                    reloadMediaList(true);
                }
            } else if (requestCode == requestSelect) {
                if (data != null) {

                    List<String> results = data.getStringArrayListExtra("album_result");
                    if (results.size() > 0) {
                        Scene scene = VirtualVideo.createScene();
                        try {
                            // Only the first picked path is used. A picked image goes on to crop
                            // with requestCrop, a video to trim with requestTrim, both for the
                            // item at currentIndex.
                            MediaObject object = scene.addMedia(results.get(0));
                            AEMediaInfo item = mediaAdapter.getItem(currentIndex);
                            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                                AECropRotateMirrorActivity.launch(AEPreviewActivity.this, scene, item.getScaleX(), true, requestCrop);
                            } else {
                                AETrimMediaActivity.launch(AEPreviewActivity.this, scene, item.getScaleY(), item.getScaleX(), requestTrim);
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == 201 || requestCode == 300) {
                // Forwarded only while the music fragment exists; hideMusicFragment nulls it.
                if (musicFragment != null) {
                    musicFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (resultCode == -20) {
            // Two custom result codes reopen the picker: this one in video mode 0, the next in
            // mode 2.
            SelectMediaActivity.launch(AEPreviewActivity.this, true, 0, 1, requestSelect);
        } else if (resultCode == -23) {
            SelectMediaActivity.launch(AEPreviewActivity.this, true, 2, 1, requestSelect);
        }
    }

    /**
     * Closes the topmost open panel in turn: filter, original-sound, then music. With none open,
     * it shows the quit dialog.
     */
    @Override
    public void onBackPressed() {
        if ($(R.id.fl_filter).getVisibility() == View.VISIBLE) {
            $(R.id.fl_filter).setVisibility(View.GONE);
        } else if ($(R.id.originalLayout).getVisibility() == View.VISIBLE) {
            $(R.id.originalLayout).setVisibility(View.GONE);
        } else if ($(R.id.ll_music_fragment).getVisibility() == View.VISIBLE) {
            hideMusicFragment();
        } else {
            createQuitDialog();
        }
    }

    /**
     * Needs the template extra and finishes without it. Views and player are bound before media is
     * split and loading begins.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TAG = "AEPreviewActivity";
        super.onCreate(savedInstanceState);

        templateInfo = getIntent().getParcelableExtra("ae_Info");
        enableRepeat = getIntent().getBooleanExtra("ae_enabled_repeat", false);
        if (templateInfo == null) {
            finish();
            return;
        }

        CloudEffectDao.getEffects().init(this);
        CloudEffectDao.getFilters().init(this);
        colorSelected = getResources().getColor(R.color.white);
        colorNormal = getResources().getColor(R.color.vepub_fu_menu_text_color);

        setContentView(R.layout.veliteuisdk_activity_ae_preview_layout);
        showWatermark((RelativeLayout) $(R.id.previewFrame));
        $(R.id.titlebar_layout).setBackgroundColor(getResources().getColor(R.color.veliteuisdk_transparent));

        resetMusicView = (TextView) findViewById(R.id.btnResetMusic);
        resetMusicView.setOnClickListener(v -> resetMusic());

        virtualVideo = new VirtualVideo();

        initView();
        bindPlayer(videoView);
        setMusicLabel(true);

        ArrayList<MediaObject> objects = getIntent().getParcelableArrayListExtra("ae_Info_media");
        DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);

        // A template with video slots but no picture slots takes every item as a video, whatever
        // its type.
        if (objects != null) {
            if (templateInfo.getPicNum() == 0 && templateInfo.getVideoNum() > 0) {
                pendingVideos.addAll(objects);
            } else {
                int size = objects.size();
                for (int i = 0; i < size; i++) {
                    MediaObject object = objects.get(i);
                    if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        pendingVideos.add(object);
                    } else {
                        pendingImages.add(object);
                    }
                }
            }
        }
        createTextManager();

        // A template with video slots but only images gets a copy of the last image as its single
        // video.
        if (pendingImages.size() > 0
                && templateInfo.getVideoNum() > 0 && pendingVideos.size() == 0) {
            pendingVideos.add(pendingImages.get(pendingImages.size() - 1).copy());
        }

        // 没有图片但模板需要图片时，截取最后一个视频的画面作为图片
        if (pendingImages.size() == 0 && templateInfo.getPicNum() > 0) {
            if (pendingVideos.size() > 0) {

                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

                    // Sides above 1920 are halved once, so 3840x2160 becomes 1920x1080 and
                    // 2560x1440 becomes 1280x720.
                    final int maxSide = 1920;
                    String tempPath = null;

                    @Override
                    public void onBackground() {
                        MediaObject object = pendingVideos.get(pendingVideos.size() - 1);

                        int width = object.getWidth();
                        int height = object.getHeight();
                        if (width > maxSide || height > maxSide) {

                            width = width / 2;
                            height = height / 2;
                        }

                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        boolean snapShot = BaseVirtual.getSnapShot(object.getMediaPath(), 1.0f, bitmap);

                        if (snapShot) {
                            tempPath = PathManager.tempFilePath("temp", "jpg");
                            try {
                                BitmapUtils.saveBitmapToFile(bitmap, false, 80, tempPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                tempPath = null;
                            }
                        }
                        bitmap.recycle();
                    }

                    @Override
                    public void onEnd() {
                        // Loading waits until the frame image has been added, so collectLayerMedia
                        // sees it.
                        super.onEnd();
                        if (tempPath != null) {

                            try {
                                pendingImages.add(new MediaObject(tempPath));
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                        loadAEFragment();
                    }
                });
            } else {
                loadAEFragment();
            }
        } else {
            loadAEFragment();
        }

        // Subtitle views are looked up here; subtitleOffset sets how far above the keyboard line
        // the edit bar sits.
        subtitleOffset = CoreUtils.dip2px(this, 20);
        subtitleContainer = (LinearLayout) $(R.id.thelocation);
        subtitleClearView = (ImageView) $(R.id.ivClear);
        subtitleEdit = (EditText) $(R.id.subtitle_et);
        subtitleSaveView = (ImageView) $(R.id.subtitle_save);

        subtitleClearView.setOnClickListener((v -> onClearClick(v)));
        subtitleSaveView.setOnClickListener((v -> onSaveSubtitleClick(v)));
        KeyboardVisibilityHelper.attach(this, subtitleListener);
    }

    /**
     * Stops and releases the player, then nulls videoView and virtualVideo so late callbacks into
     * rebuildPreview return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        pw.a();


        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }

        // Clearing the cache lets the processed objects go.
        mediaObjectCache.clear();
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }

        pendingImages.clear();
        pendingVideos.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPlaying()) {
            pause();
        }
    }

    /**
     * pause and start also switch the play icon, so the icon follows every call path.
     */
    @Override
    public void pause() {
        videoView.pause();
        showPlayIcon();
    }

    @Override
    public void seekTo(int timeMillis) {
        seekToTime(timeMillis, false);
    }

    /**
     * Shows the pause drawable while playing.
     */
    @Override
    public void start() {
        videoView.start();
        playStateView.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Updates the time label and seek bar in milliseconds. Unless forced, it scrolls the list to
     * the item covering that time, and only when the position changes.
     */
    private void onSeekTo(int time, boolean force) {
        curTimeView.setText(formatTime(time));
        seekBar.setProgress(time);

        // force is true when the user chose an item, so the list stays where they tapped.
        if (!force) {
            int pos = mediaAdapter.getPositionByTime(time);
            if (pos != lastScrollPosition) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                layoutManager.scrollToPosition(pos);
                lastScrollPosition = pos;
            }
        }
    }

    private int subtitleOffset;
    private LinearLayout subtitleContainer;
    private EditText subtitleEdit;
    private ImageView subtitleClearView;
    private ImageView subtitleSaveView;

    private boolean isSubtitleEditing = false;
    private int subtitleY = 0;

    /**
     * Places and shows the edit bar above the keyboard, then applies the text when the keyboard
     * closes.
     */
    private KeyboardVisibilityHelper.KeyboardListener subtitleListener = new KeyboardVisibilityHelper.KeyboardListener() {
        @Override
        public void onKeyboardHidden() {
            // Ignored unless editing began through onKeyboardShown(). The edited text is stored with
            // the current item's thumbnail path and frame index, and the list reloads only if it was
            // applied.
            if (!isSubtitleEditing) {
                return;
            }
            isSubtitleEditing = false;
            subtitleContainer.setVisibility(View.GONE);
            AEMediaInfo mediaInfo = mediaAdapter.getItem(currentIndex);
            AEText text = new AEText(subtitleEdit.getText().toString(), mediaInfo.getThumbPath(), mediaInfo.getFrameIndex());
            boolean applied = textManager.applyTextToMedia(currentIndex, text);
            if (applied) {
                reloadMediaList(true);
            }
        }

        // Always pauses, even when editing is already under way. Placement happens only once per
        // edit, and adjustSubtitleLayout measures from the stored subtitleY.
        @Override
        public void onKeyboardShown(int subtitleY) {

            pause();

            // Repeated show events during one edit do not move the bar again.
            if (isSubtitleEditing) {
                return;
            }
            isSubtitleEditing = true;
            AEPreviewActivity.this.subtitleY = subtitleY;
            subtitleContainer.setY(subtitleY - subtitleOffset);

            subtitleContainer.setVisibility(View.VISIBLE);
            refreshSubtitleLayout();
        }
    };

    @Override
    public void addEditorListener(EditorHost.EditorListener editorListener) {

    }

    @Override
    public VirtualVideo getVideo() {
        return null;
    }

    @Override
    public void setCurrentTemplate(AETemplateInfo info) {

    }

    @Override
    public void refresh() {
    }

    @Override
    public void applyChanges() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void onText() {
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public VirtualVideoView getEditor() {
        return null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return null;
    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void updateTime(int currentPosition, int duration, int type) {

    }

    @Override
    public void removeEditorListener(EditorHost.EditorListener editorListener) {

    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    /**
     * Called from captureSnapshot's onEnd, after the snapshot work has set the item's media and
     * label.
     */
    interface DoneCallback {
        void onDone();
    }

    @Override
    public void onSure() {
    }

    @Override
    public void setControlsVisible(boolean visible) {
    }

    @Override
    public FrameLayout getPreviewContainer() {
        return null;
    }

    @Override
    public void setVolume(float volume) {

    }
}
