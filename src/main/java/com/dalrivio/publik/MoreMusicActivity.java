package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.MusicItem;
import com.dalrivio.camera.utils.MusicInfoUtils;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.CloudAuthorizationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sound and online music picker: the categories of an online list (its type address) as tabs,
 * each with its pieces (from the list address), which download on a tap and play as a preview. The
 * piece used comes back as an {@link AudioMusicInfo} under "musicinfo.....". The local form
 * (startLocalMusic) lists the device's music ({@link #musicSourceType} 0) or its videos, whose sound
 * is used (1), and hands back the tapped one the same way, whole.
 */
public class MoreMusicActivity extends BaseActivity {
    /** Request code of the forms that name none (the music album reads its picks under it). */
    public static final int REQUEST_MUSIC = 1000;

    private static final String EXTRA_TYPE_URL = "more_music_type_url";
    private static final String EXTRA_URL = "more_music_url";
    private static final String EXTRA_MEDIA_TYPE = "more_music_media_type";
    private static final String EXTRA_LOCAL = "more_music_local";

    /** What the local form lists: 0 the device's music, 1 its videos (their sound). */
    public static int musicSourceType = 0;

    /**
     * The local form, listing what {@link #musicSourceType} names.
     *
     * @param autoPlay the rows hand back the piece on a tap, whatever is given here
     */
    public static void startLocalMusic(Activity context, boolean autoPlay, int requestCode) {
        Intent intent = new Intent(context, MoreMusicActivity.class);
        intent.putExtra(EXTRA_LOCAL, musicSourceType);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Online music: its categories from typeUrl, their pieces from url.
     *
     * @param autoPlay the pages preview a piece when it is tapped, whatever is given here
     * @param auth     the pages take no authorization info
     */
    public static void startMoreMusic(Activity context, boolean autoPlay, String typeUrl, String url,
                                      CloudAuthorizationInfo auth) {
        startMoreMusic(context, autoPlay, typeUrl, url, auth, REQUEST_MUSIC);
    }

    public static void startMoreMusic(Activity context, boolean autoPlay, String typeUrl, String url,
                                      CloudAuthorizationInfo auth, int requestCode) {
        Intent intent = intent(context, typeUrl, url);
        intent.putExtra(EXTRA_MEDIA_TYPE, "cloud_music");
        context.startActivityForResult(intent, requestCode);
    }

    public static void startCloudMusic(Activity context, boolean autoPlay, String typeUrl, String url,
                                       CloudAuthorizationInfo auth) {
        startMoreMusic(context, autoPlay, typeUrl, url, auth, REQUEST_MUSIC);
    }

    /**
     * Sounds (effects): the categories from typeUrl, their pieces from url.
     */
    public static void startForResult(Context context, String typeUrl, String url, int requestCode) {
        ((Activity) context).startActivityForResult(intent(context, typeUrl, url), requestCode);
    }

    private static Intent intent(Context context, String typeUrl, String url) {
        Intent intent = new Intent(context, MoreMusicActivity.class);
        intent.putExtra(EXTRA_TYPE_URL, typeUrl);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepub_activity_more_music);
        if (getIntent().hasExtra(EXTRA_LOCAL)) {
            showLocal(getIntent().getIntExtra(EXTRA_LOCAL, 0));
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        String mediaType = getIntent().getStringExtra(EXTRA_MEDIA_TYPE);
        SoundSelectionFragment fragment = SoundSelectionFragment.newInstance(getIntent().getStringExtra(EXTRA_TYPE_URL),
                getIntent().getStringExtra(EXTRA_URL), mediaType == null ? "audio" : mediaType);
        fragment.setSelectionListener(new SoundSelectionFragment.SoundCallback() {
            @Override
            public void onSoundSelected(AudioMusicInfo musicInfo) {
                Intent data = new Intent();
                data.putExtra("musicinfo.....", musicInfo);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_more_music, fragment).commit();
    }

    private void showLocal(final int sourceType) {
        final ListView list = new ListView(this);
        final TextView empty = new TextView(this);
        empty.setText(R.string.no_media);
        empty.setTextColor(0xFFFFFFFF);
        empty.setGravity(android.view.Gravity.CENTER);
        ((android.view.ViewGroup) findViewById(R.id.fl_more_music)).addView(list);
        ((android.view.ViewGroup) findViewById(R.id.fl_more_music)).addView(empty);
        list.setEmptyView(empty);
        ThreadPoolUtils.execute(() -> {
            final List<AudioMusicInfo> items = sourceType == 1 ? queryVideos() : queryMusic();
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                List<String> rows = new ArrayList<>();
                for (AudioMusicInfo info : items) {
                    int seconds = info.getDuration() / 1000;
                    rows.add(String.format(Locale.US, "%s  %02d:%02d", info.getName(), seconds / 60, seconds % 60));
                }
                list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                list.setOnItemClickListener((parent, view, position, id) -> {
                    Intent data = new Intent();
                    data.putExtra("musicinfo.....", items.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                });
            });
        });
    }

    private List<AudioMusicInfo> queryMusic() {
        List<AudioMusicInfo> items = new ArrayList<>();
        for (MusicItem item : MusicInfoUtils.scanLocalMusic(this)) {
            int duration = (int) item.getDuration();
            items.add(new AudioMusicInfo(item.getLocalPath(), item.getName(), 0, duration, duration));
        }
        return items;
    }

    /**
     * The device's videos that are still on it, newest first, each as its whole sound.
     */
    private List<AudioMusicInfo> queryVideos() {
        List<AudioMusicInfo> items = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                int duration = cursor.getInt(2);
                items.add(new AudioMusicInfo(path, cursor.getString(1), 0, duration, duration));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
