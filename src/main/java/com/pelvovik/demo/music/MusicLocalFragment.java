/*
 * Lists audio files from the device's MediaStore and lets the user pick one. loadLocalAudio
 * queries on a thread pool, keeps only rows whose resolved file path exists, and in onEnd hands
 * the list to the adapter and updates the empty and loading views. A document-picker result goes
 * through onSafResult, which persists the granted permission and passes either the URI or a
 * resolved file path to the listener as a SoundInfo.
 */
package com.pelvovik.demo.music;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeFormatter;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.utils.UriPathUtils;

import java.util.ArrayList;

public class MusicLocalFragment extends MusicBaseFragment {
  private ActivityResultLauncher<SafParams> pickLauncher;

  /**
   * Only reached from onSafResult, which has already returned when listener is null; an empty
   * resolved path shows an error toast.
   */
  private void handlePickedUri(Uri uri) {
    String musicPath = UriPathUtils.queryFilePath(getContext(), uri, "audio");
    if (!TextUtils.isEmpty(musicPath)) {
      SoundInfo soundInfo = new SoundInfo();
      soundInfo.setPath(musicPath);
      listener.onSoundSelected(soundInfo);
    } else {
      Toast.makeText(
              getContext(),
              getString(
                  R.string.vecamera_error_parsing),
              Toast.LENGTH_SHORT)
          .show();
    }
  }

  private void onSafResult(SafResult result) {
    Context context = getContext();
    if (result == null || listener == null || context == null) {
      return;
    }
    // Only the first returned URI is used.
    Uri folderTreeUri = result.getUris().get(0);
    try {
      // The flags are narrowed to the read and write grants before being persisted.
      context
          .getContentResolver()
          .takePersistableUriPermission(
              folderTreeUri,
              (result.getFlags()
                  & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                      | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));
      String item = UriPathUtils.getLegacyPath(context, folderTreeUri);
      // Without an existing legacy path, the URI is resolved by handlePickedUri instead.
      if (TextUtils.isEmpty(item) || !FileUtils.isExist(item)) {
        handlePickedUri(folderTreeUri);
        return;
      }
      SoundInfo soundInfo = new SoundInfo();
      // With a legacy file present, the URI text, not the file path, becomes the sound path.
      soundInfo.setPath(String.valueOf(folderTreeUri));
      listener.onSoundSelected(soundInfo);
    } catch (Exception e) {
      Log.e(TAG, "initView: " + e.getMessage());

      // A failure while persisting or resolving falls back to handlePickedUri.
      handlePickedUri(folderTreeUri);
    }
  }

  public static MusicLocalFragment newInstance() {
    return new MusicLocalFragment();
  }

  @SuppressLint("WrongConstant")
  @Override
  public void bindViews(View contentView) {
    initRecycler();
    initLoading();
    loadLocalAudio();
    // Activity-result launchers must be registered before the fragment is started.
    pickLauncher = registerForActivityResult(new SAFContract(), this::onSafResult);
  }

  public int getLocalCount() {
    // 0 before initRecycler has created the adapter.
    return adapter != null ? adapter.getItemCount() : 0;
  }

  public void loadLocalAudio() {
    Context context = getContext();
    if (context == null) {
      return;
    }
    final ArrayList<ICategoryApi> items = new ArrayList<>();
    ThreadPoolUtils.execute(
        new ThreadPoolUtils.ThreadPoolRunnable() {
          @Override
          public void onBackground() {
            // From Android Q on, the external volume's content URI is queried; older versions use
            // the fixed external content URI.
            Uri uri =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Audio.Media.getContentUri("external")
                    : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            final String[] projection = {
              MediaStore.Audio.Media._ID,

              MediaStore.Audio.Media.ARTIST,

              MediaStore.Audio.Media.DISPLAY_NAME,

              MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
              MediaStore.Audio.Media.DATE_MODIFIED,
            };
            // Empty selection and args mean no filter: every audio row comes back, sorted by
            // display name descending.
            final String selection = "";
            final String[] selectionArgs = {};
            final String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " DESC";
            // try-with-resources closes the cursor.
            try (Cursor cursor =
                context
                    .getContentResolver()
                    .query(uri, projection, selection, selectionArgs, sortOrder)) {
              int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
              int songColumnIndex =
                  cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
              int durationColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
              int artistColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
              int dateModifiedColumnIndex =
                  cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
              while (cursor.moveToNext()) {

                long id = cursor.getLong(idColumnIndex);

                String name = cursor.getString(songColumnIndex);

                int duration = cursor.getInt(durationColumnIndex);

                String artist = cursor.getString(artistColumnIndex);

                // DATE_MODIFIED is in seconds; times 1000 gives milliseconds, so 1,000 becomes
                // 1,000,000.
                long date = cursor.getLong(dateModifiedColumnIndex) * 1000;

                Uri contentUri =
                    ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                String path = UriPathUtils.getLegacyPath(context, contentUri);
                // Rows without a resolvable existing file are skipped.
                if (!FileUtils.isExist(path)) {
                  continue;
                }
                ICategoryApi itemInfo = new ICategoryApi();
                itemInfo.setLocalPath(path);
                itemInfo.setName(name);
                // The id slot, shown as the author, holds the artist; for "<unknown>" it falls
                // back to the formatted modification date, or to the MediaStore id when the date
                // is 0 or less.
                if ("<unknown>".equals(artist)) {
                  if (date > 0) {
                    itemInfo.setId(TimeFormatter.formatDate(date));
                  } else {
                    itemInfo.setId(String.valueOf(id));
                  }
                } else {
                  itemInfo.setId(artist);
                }
                itemInfo.setDuration(duration);
                // Local rows use the default cover drawable, the adapter's first cover choice.
                itemInfo.setCoverId(R.drawable.ic_music_cover);
                items.add(itemInfo);
              }
            }
          }

          @Override
          public void onEnd() {
            super.onEnd();
            // The list is handed over only after the query finishes; an empty result shows the
            // empty view.
            adapter.setItems(items);
            setEmptyVisible(items.size() <= 0);
            setLoadingVisible(false);
          }
        });
  }
}
