/*
 * Lists the device's videos from MediaStore in a grid where one item can be selected, and passes
 * the chosen video's file path and name to the listener as a SoundInfo. The query runs through
 * ThreadPoolUtils: onBackground fills the runnable's own list and onEnd gives it to the adapter
 * and updates the empty and loading views. Both the next button and the preview label read the
 * adapter's selected position and re-check that the file still exists before acting. The preview
 * label's color follows the selection.
 */
package com.pelvovik.demo.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeFormatter;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.UriPathUtils;

import java.util.ArrayList;

/**
 *                音乐视频
 */

public class MusicVideoFragment extends MusicBaseFragment {

    /**
     * Tells the base fragment to lay items out as a grid.
     */
    @Override
    public boolean isGridMode() {
        return true;
    }

    @Override
    public void bindViews(View rootView) {
        // The recycler and loading view are set up before loading, because onEnd writes to the
        // adapter and hides the loading view.
        initRecycler();
        initLoading();
        loadVideos();

        $(R.id.rlSelected).setVisibility(View.VISIBLE);
        $(R.id.btnNext).setOnClickListener(this::onNextClick);

        maskView = $(R.id.mask);
        previewText = $(R.id.tv_priview);

        // Each selection change re-colors the preview label.
        adapter.setOnSelectionChangedListener(this::updatePreviewColor);
        previewText.setOnClickListener(this::onPreviewClick);
    }

    /**
     * 加载视频
     */
    private void loadVideos() {
        final Context context = getContext();
        // Without a context nothing is queried.
        if (context == null)
            return;

        com.alvaza.base.lib.utils.ThreadPoolUtils.execute(new com.alvaza.base.lib.utils.ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled in onBackground and read in onEnd, where it is handed to the adapter.
            final ArrayList<ICategoryApi> videoApis = new ArrayList<>();

            @Override
            public void onBackground() {
                Uri videoCollection;
                // Below Android Q the legacy external URI is used; from Q on, the collection for
                // VOLUME_EXTERNAL.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                }

                final String[] projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE};
                final String selection = "";
                final String[] selectionArgs = new String[]{};
                // Rows arrive by display name, descending.
                final String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " DESC";

                // try-with-resources closes the cursor, including on early return.
                try (Cursor cursor = context.getContentResolver().query(
                        videoCollection,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                )) {
                    // A null cursor leaves the list empty.
                    if (cursor == null) {
                        return;
                    }
                    // Cache column indices.
                    final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    final int nameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    final int durationColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    final int dateModifiedColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

                    while (cursor.moveToNext()) {
                        // Here we'll use the column indices that we found above.
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        // Holds the modification time: DATE_MODIFIED seconds times 1000 give
                        // milliseconds, e.g. 1700000000 becomes 1700000000000.
                        long size = cursor.getLong(dateModifiedColumn) * 1000;

                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                        // Rows whose resolved file path does not exist are skipped; the same path
                        // serves as cover and local path.
                        String path = UriPathUtils.getLegacyPath(context, contentUri);
                        if (FileUtils.isExist(path)) {
                            ICategoryApi api = new ICategoryApi();
                            api.setCover(path);
                            api.setLocalPath(path);
                            api.setName(name);
                            // The id is the formatted modification time, or the raw row id when
                            // that time is not positive.
                            if (size <= 0) {
                                api.setId(String.valueOf(id));
                            } else {
                                api.setId(TimeFormatter.formatTime(size));
                            }
                            api.setDuration(duration);
                            videoApis.add(api);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                adapter.setItems(videoApis);

                // The empty view shows when no video survived the existence check.
                setEmptyVisible(videoApis.size() <= 0);
                setLoadingVisible(false);
            }
        });

    }

    /**
     * 点击确定
     *
     * @param view
     */
    private void onNextClick(View view) {
        // A value of -1 means nothing is selected.
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition > -1) {
            ICategoryApi item = adapter.getItem(selectedPosition);
            // Existence is checked again because the file may have gone since the list was loaded.
            if (item != null && FileUtils.isExist(item.getLocalPath())) {
                SoundInfo info = new SoundInfo();
                info.setPath(item.getLocalPath());
                info.setName(item.getName());
                if (listener != null) {
                    listener.onSoundSelected(info);
                }
            }
        }
    }

    /**
     * 根据选中状态更新预览文字颜色
     *
     * @param position
     * @param item
     */
    private void updatePreviewColor(int position, Object item) {
        // Highlight color while something is selected, white otherwise; position and item are not
        // read.
        if (adapter.getSelectedPosition() > -1) {
            previewText.setTextColor(getResources().getColor(R.color.vemultitrack_recorder_new_ffd500));
        } else {
            previewText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 预览视频
     */
    private void onPreviewClick(View view) {
        int position = adapter.getSelectedPosition();
        if (position > -1) {
            ICategoryApi iCategoryApi = adapter.getItem(position);
            if (iCategoryApi != null && FileUtils.isExist(iCategoryApi.getLocalPath())) {
                VideoPreviewActivity.start(rootView.getContext(), iCategoryApi.getLocalPath());
            }
        }
    }

    public static MusicVideoFragment newInstance() {
        return new MusicVideoFragment();
    }

    private View maskView;
    /**
     * The preview label, colored by selection and opening VideoPreviewActivity on click.
     */
    private TextView previewText;
}
