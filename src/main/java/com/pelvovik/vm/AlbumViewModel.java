/*
 * Builds the folder lists for three gallery tabs (camera roll with all media, videos, and photos)
 * on a background pool, and signals observers through updateLiveData. onTabSelected records the
 * tab, and starts a load only when that tab's list is still empty; otherwise it posts an empty
 * string so the UI redraws from the cached list. Each loader walks the media buckets through
 * ImageManager and counts the qualifying items. It adds a DirectoryInfo for each non-empty bucket
 * plus a summary entry with id "0", sorts the list by count, swaps it into a volatile field and
 * posts its hashCode. Setting cancelled stops loaders between buckets and items and prevents new
 * loads.
 */
package com.pelvovik.vm;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.pelvovik.model.DirectoryInfo;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AlbumViewModel extends AndroidViewModel {
    /**
     * Parses each size string as an int and puts larger counts first, so a non-numeric size makes
     * parseInt throw. With buckets of 5 and 12 items, the summary holds "17" and the order is 17,
     * 12, 5. Collections.sort is stable, so a summary tied with a lone bucket stays first.
     */
    private static final Comparator<DirectoryInfo> sizeComparator = (o1, o2) -> {
        int count1 = Integer.parseInt(o1.getSize());
        int count2 = Integer.parseInt(o2.getSize());
        return count1 > count2 ? -1 : count1 == count2 ? 0 : 1;
    };
    public boolean cancelled = false;
    private int selectedTab = 0;
    /**
     * Each loader builds a new list on a worker thread and then replaces the field in one
     * assignment; volatile makes the new list visible to getters called on other threads.
     */
    private volatile ArrayList<DirectoryInfo> cameraRollDirs = new ArrayList<>();
    private volatile ArrayList<DirectoryInfo> videoDirs = new ArrayList<>();
    private volatile ArrayList<DirectoryInfo> photoDirs = new ArrayList<>();

    private MutableLiveData<String> updateLiveData = new MutableLiveData<>();
    /**
     * The indexes match the tab positions 0, 1 and 2 used by onTabSelected and loadTabData.
     */
    public String[] tabTitles = new String[3];

    public AlbumViewModel(@NonNull Application application) {
        super(application);
        Context context = getApplication().getApplicationContext();
        tabTitles[0] = context.getString(R.string.camera_roll);
        tabTitles[1] = context.getString(R.string.allvideo);
        tabTitles[2] = context.getString(R.string.allphoto);
    }

    /**
     * Counts an item only when it is valid and, if it is a video, only when its duration is at
     * least 10. thumb becomes the first counted item of the first bucket with one and is used for
     * the summary. thumbTmp ends as the last counted item of each bucket.
     */
    private void loadCameraRoll(Context context) {
        ArrayList<DirectoryInfo> cameraRollDirs = new ArrayList<>();
        int count = 0;
        ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
        IImageList ilist = ImageManager.makeImageList(context.getContentResolver(), param);
        IImage thumb = null, thumbTmp = null;
        Map<String, String> dirMap = ilist.getBucketIds();
        for (Map.Entry<String, String> dirEntry : dirMap.entrySet()) {
            if (cancelled) break;
            String bucketId = dirEntry.getKey();
            if (null == bucketId) continue;
            // The listing's own param object is reused for every bucket query, with mBucketId
            // overwritten on each pass.
            param.mBucketId = bucketId;
            IImageList tmp = ImageManager.makeImageList(context.getContentResolver(), param);
            if (null == tmp) continue;
            int countTmp = 0, dirCount = tmp.getCount();
            thumbTmp = null;
            for (int j = 0; j < dirCount; j++) {
                if (cancelled) break;
                IImage image = tmp.getImageAt(j);
                if (image.isValid() && (!(image instanceof IVideo) || ((IVideo) image).getDuration() >= 10)) {
                    countTmp++;

                    if (null == thumb) thumb = thumbTmp = image; //没有第一张缩略图则取第一个
                    else thumbTmp = image;
                }
            }

            // Buckets with no counted items get no entry at all.
            if (countTmp > 0) {
                count += countTmp;
                cameraRollDirs.add(new DirectoryInfo(bucketId, dirEntry.getValue(), String.valueOf(countTmp), thumbTmp));
            }

            tmp.close();
        }

        //最后添加
        cameraRollDirs.add(0, new DirectoryInfo("0", context.getString(R.string.camera_roll), String.valueOf(count), thumb));

        ilist.close();
        Collections.sort(cameraRollDirs, sizeComparator);

        this.cameraRollDirs = cameraRollDirs;
        // The hashCode string only serves as a change signal; the data itself is read back through
        // the getters.
        updateLiveData.postValue(cameraRollDirs.hashCode() + "");
    }

    /**
     * Unlike the other two loaders, builds a fresh allPhotos(true) param for each bucket instead
     * of reusing the listing's param, and it checks validity only.
     */
    private void loadAllPhotos(Context context) {
        ArrayList<DirectoryInfo> photoDirs = new ArrayList<>();
        int count = 0;
        ImageManager.ImageListParam param = ImageManager.allPhotos(true, true);
        IImageList ilist = ImageManager.makeImageList(context.getContentResolver(), param);
        IImage thumb = null, thumbTmp = null;
        Map<String, String> dirMap = ilist.getBucketIds();
        for (Map.Entry<String, String> dirEntry : dirMap.entrySet()) {
            if (cancelled) break;
            String bucketId = dirEntry.getKey();
            if (null == bucketId) continue;

            ImageManager.ImageListParam bucketParam = ImageManager.allPhotos(true);
            bucketParam.mBucketId = bucketId;
            IImageList tmp = ImageManager.makeImageList(context.getContentResolver(), bucketParam);
            if (null == tmp) continue;
            int countTmp = 0, dirCount = tmp.getCount();
            thumbTmp = null;
            for (int j = 0; j < dirCount; j++) {
                if (cancelled) break;
                IImage image = tmp.getImageAt(j);
                if (image.isValid()) {
                    countTmp++;

                    if (null == thumb) thumb = thumbTmp = image; //没有第一张缩略图则取第一个
                    else thumbTmp = image;
                }
            }

            if (countTmp > 0) {
                count += countTmp;
                // Bucket entries show the valid item count, as the summary does.
                photoDirs.add(new DirectoryInfo(bucketId, dirEntry.getValue(), String.valueOf(countTmp), thumbTmp));
            }

            tmp.close();
        }

        //最后添加
        photoDirs.add(0, new DirectoryInfo("0", context.getString(R.string.allphoto), String.valueOf(count), thumb));

        ilist.close();
        Collections.sort(photoDirs, sizeComparator);

        this.photoDirs = photoDirs;
        updateLiveData.postValue(photoDirs.hashCode() + "");
    }

    /**
     * Casts every item to IVideo and skips null items. An item counts only when it is valid, has
     * an id above 0, a duration of at least 10 and a data file that exists on disk.
     */
    private void loadAllVideos(Context context) {
        ArrayList<DirectoryInfo> videoDirs = new ArrayList<>();
        int count = 0;
        ImageManager.ImageListParam param = ImageManager.allVideos(true, true);
        IImageList ilist = ImageManager.makeImageList(context.getContentResolver(), param);
        IVideo thumb = null, thumbTmp = null;
        Map<String, String> dirMap = ilist.getBucketIds();
        for (Map.Entry<String, String> dirEntry : dirMap.entrySet()) {
            if (cancelled) break;
            String bucketId = dirEntry.getKey();
            if (null == bucketId) continue;
            param.mBucketId = bucketId;
            IImageList tmp = ImageManager.makeImageList(context.getContentResolver(), param);
            if (null == tmp) continue;
            int countTmp = 0, dirCount = tmp.getCount();
            thumbTmp = null;
            for (int j = 0; j < dirCount; j++) {
                if (cancelled) break;
                IVideo image = (IVideo) tmp.getImageAt(j);
                if (null == image) continue;
                if (image.isValid() && image.getId() > 0 && image.getDuration() >= 10
                        && FileUtils.isExist(image.getDataPath())) {
                    countTmp++;

                    if (null == thumb) thumb = thumbTmp = image; //没有第一张缩略图则取第一个
                    else thumbTmp = image;
                }
            }

            if (countTmp > 0) {
                count += countTmp;
                videoDirs.add(new DirectoryInfo(bucketId, dirEntry.getValue(), String.valueOf(countTmp), thumbTmp));
            }

            tmp.close();
        }

        //最后添加
        videoDirs.add(0, new DirectoryInfo("0", context.getString(R.string.allvideo), String.valueOf(count), thumb));

        ilist.close();
        Collections.sort(videoDirs, sizeComparator);

        this.videoDirs = videoDirs;
        updateLiveData.postValue(videoDirs.hashCode() + "");
    }

    private void loadCameraRollAsync(Context context) {
        // No load is queued once cancelled is set.
        if (null == cameraRollDirs || cancelled) return;

        ThreadPoolUtils.executeEx(() -> {
            loadCameraRoll(context);
        });
    }

    private void loadPhotosAsync(Context context) {
        if (null == photoDirs || cancelled) return;

        ThreadPoolUtils.executeEx(() -> {
            loadAllPhotos(context);
        });
    }

    private void loadVideosAsync(Context context) {
        if (null == videoDirs || cancelled) return;

        ThreadPoolUtils.executeEx(() -> {
            loadAllVideos(context);
        });
    }

    public ArrayList<DirectoryInfo> getCameraRollDirs() {
        return cameraRollDirs;
    }

    public MutableLiveData<String> getUpdateLiveData() {
        return updateLiveData;
    }

    public ArrayList<DirectoryInfo> getPhotoDirs() {
        return photoDirs;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int index) {
        selectedTab = index;
    }

    public ArrayList<DirectoryInfo> getVideoDirs() {
        return videoDirs;
    }

    /**
     * Reselecting the current tab only posts "". Switching to tab 1 while videoDirs is empty
     * starts a video load. A finished load always leaves at least the summary entry, so later
     * visits reuse the list and do not query again. selectedTab is updated before the load starts.
     */
    public void onTabSelected(int position) {
        if (position == selectedTab) {
            getUpdateLiveData().postValue("");
            return;
        }

        selectedTab = position;
        if (position == 0 && getCameraRollDirs().size() <= 0) {
            loadTabData(position);
        } else if (position == 1 && getVideoDirs().size() <= 0) {
            loadTabData(position);
        } else if (position == 2 && getPhotoDirs().size() <= 0) {
            loadTabData(position);
        } else {
            getUpdateLiveData().postValue("");
        }
    }

    /**
     * Positions other than 0, 1 and 2 do nothing. The application context passed to the worker
     * outlives any activity.
     */
    public void loadTabData(int position) {
        if (position == 0) {
            loadCameraRollAsync(getApplication().getApplicationContext());
        } else if (position == 1) {
            loadVideosAsync(getApplication().getApplicationContext());
        } else if (position == 2) {
            loadPhotosAsync(getApplication().getApplicationContext());
        }
    }
}
