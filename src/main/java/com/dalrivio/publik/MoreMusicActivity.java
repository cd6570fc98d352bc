package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.CloudAuthorizationInfo;

/**
 * The sound and online music picker: the categories of an online list (its type address) as tabs,
 * each with its pieces (from the list address), which download on a tap and play as a preview. The
 * piece used comes back as an {@link AudioMusicInfo} under "musicinfo.....".
 */
public class MoreMusicActivity extends BaseActivity {
    /** Request code of the forms that name none (the music album reads its picks under it). */
    public static final int REQUEST_MUSIC = 1000;

    private static final String EXTRA_TYPE_URL = "more_music_type_url";
    private static final String EXTRA_URL = "more_music_url";
    private static final String EXTRA_MEDIA_TYPE = "more_music_media_type";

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

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
