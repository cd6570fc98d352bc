package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.AudioMusicInfo;

/**
 * The sound picker: the categories of an online list (its type address) as tabs, each with its
 * pieces (from the list address), which download on a tap and play as a preview. The piece used
 * comes back as an {@link AudioMusicInfo} under "musicinfo.....".
 */
public class MoreMusicActivity extends BaseActivity {
    private static final String EXTRA_TYPE_URL = "more_music_type_url";
    private static final String EXTRA_URL = "more_music_url";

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
        SoundSelectionFragment fragment = SoundSelectionFragment.newInstance(
                getIntent().getStringExtra(EXTRA_TYPE_URL), getIntent().getStringExtra(EXTRA_URL));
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
