/*
 * Every pick, whether from a category page or from the device, ends in onMusicPicked, which builds
 * one SoundInfo, fits its trim range to the file's duration and hands it on. Category tabs load
 * asynchronously through SortModelEx. When they arrive, each category becomes a CloudSoundFragment
 * page in a ViewPager2, and a horizontal SortAdapter strip stays on the same positions as the
 * pages. Device picks go out through the activity and return through onActivityResult. The
 * listener must be set before a pick or cancel for it to be used instead of the host.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.CloudAuthorizationInfo;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.MusicCallback;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.Music;

import java.io.File;
import java.util.ArrayList;

/**
 * The music panel: the server's music by category (when the host's configuration names where the
 * categories and songs are asked), a song from the device (request 100) or the sound of a video
 * (request 101). The host hands the pick's result back through {@link #onActivityResult}; the
 * chosen music goes to the {@link MusicListener}, from the start of the timeline; the editor, which
 * opens the panel without one (EditMenuHandler), takes it into its project's music.
 */
public class MusicFragment extends BaseFragment {
    public static final int REQUEST_LOCAL_MUSIC = 100;
    public static final int REQUEST_VIDEO_MUSIC = 101;

    private static final String KEY_TYPE_URL = "sound_type_url";
    private static final String KEY_URL = "sound_url";
    private static final String KEY_AUTH = "cloud_auth";

    /**
     * Read from the arguments in onCreate. Both URLs must be non-empty for categories to load, and
     * a null cloudAuth hides the author line.
     */
    private String soundTypeUrl;
    private String soundUrl;
    private CloudAuthorizationInfo cloudAuth;
    /**
     * When non-null, it receives both picks and cancels and the host is left alone; when it and
     * host are both null, a pick is dropped.
     */
    private MusicListener listener;
    /**
     * Set only when the attached context implements EditorHost, and null otherwise.
     */
    private EditorHost host;
    private SortModelEx sortLoader;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    /**
     * sorts and pages share indexes: page i searches category i, and the tab strip and the pager
     * use the same positions.
     */
    private final ArrayList<ISortApi> sorts = new ArrayList<>();
    private final ArrayList<CloudSoundFragment> pages = new ArrayList<>();

    /**
     * Only these values go into the arguments; the listener is a plain field, so a fragment
     * recreated by the system has none until setMusicListener runs again.
     */
    public static MusicFragment newInstance(String soundTypeUrl, String soundUrl, CloudAuthorizationInfo cloudAuth) {
        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, soundTypeUrl);
        bundle.putString(KEY_URL, soundUrl);
        bundle.putParcelable(KEY_AUTH, cloudAuth);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setMusicListener(MusicListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EditorHost) {
            host = (EditorHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            soundTypeUrl = bundle.getString(KEY_TYPE_URL);
            soundUrl = bundle.getString(KEY_URL);
            cloudAuth = bundle.getParcelable(KEY_AUTH);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_music, container, false);
        // Cancel goes through onBackPressed, so it follows the same listener-then-host order as
        // the back key.
        $(R.id.tvCancel).setOnClickListener(v -> onBackPressed());
        $(R.id.btnLocalMusic).setOnClickListener(v -> pick("audio/*", REQUEST_LOCAL_MUSIC));
        $(R.id.btnVideoMusic).setOnClickListener(v -> pick("video/*", REQUEST_VIDEO_MUSIC));
        initAuthor();
        RecyclerView sortList = $(R.id.rv_sort_sound);
        sortList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        // viewPager is assigned a few lines below; the lambda reads it only on a tap, by which
        // time it is set. A tap scrolls the pager, and onPageSelected then checks the tab, so taps
        // and swipes both keep the strip in step.
        sortAdapter.setOnItemClickListener((index, value) -> viewPager.setCurrentItem(index, true));
        sortList.setAdapter(sortAdapter);
        viewPager = $(R.id.viewpager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setChecked(position);
            }
        });
        // Runs last so that sortAdapter and viewPager already exist when the callback builds the
        // pages.
        loadSorts();
        return rootView;
    }

    /**
     * The licensed music's owner, whose home page a tap opens.
     */
    private void initAuthor() {
        TextView author = $(R.id.tvAuthor);
        if (cloudAuth == null || TextUtils.isEmpty(cloudAuth.getArtist())) {
            author.setVisibility(View.GONE);
            return;
        }
        String text = getString(R.string.music_author, cloudAuth.getArtist());
        if (!TextUtils.isEmpty(cloudAuth.getHomeTitle())) {
            text += " · " + cloudAuth.getHomeTitle();
        }
        author.setText(text);
        author.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(cloudAuth.getHomeUrl())) {
            author.setOnClickListener(v -> {
                // ACTION_VIEW throws when no app can open the URL; the exception is only logged,
                // so the tap does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cloudAuth.getHomeUrl())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void loadSorts() {
        // With either URL empty there are no tabs or pages, but the device buttons still work.
        if (TextUtils.isEmpty(soundTypeUrl) || TextUtils.isEmpty(soundUrl)) {
            return;
        }
        sortLoader = new SortModelEx(getContext(), soundTypeUrl, soundUrl, "audio", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> list) {
                // The isAdded check drops a reply that arrives after the fragment has left,
                // because building pages needs an attached fragment. An empty or null list leaves
                // any earlier tabs as they were.
                if (list == null || list.isEmpty() || !isAdded()) {
                    return;
                }
                sorts.clear();
                sorts.addAll(list);
                buildPages();
            }

            @Override
            public void onFailed(String message) {
            }
        });
        sortLoader.getApiSort();
    }

    private void buildPages() {
        // Cleared first so that a repeated load replaces the pages rather than appending to them.
        pages.clear();
        for (ISortApi sort : sorts) {
            CloudSoundFragment page = CloudSoundFragment.newInstance(false);
            page.setTitle(sort.getName());
            // Each page searches its category's id against soundUrl, with the same "audio" type
            // the loader uses.
            page.setSearchParams(sort.getId(), soundUrl, "audio");
            page.setSelectListener(new MusicCallback() {
                @Override
                public void onSelected(AudioMusicInfo info) {
                    if (info != null) {
                        // The page's own trim range is passed on; a null pick is ignored.
                        onMusicPicked(info.getPath(), info.getName(), info.getStart(), info.getEnd());
                    }
                }

                @Override
                public void onCancel() {
                    onBackPressed();
                }
            });
            pages.add(page);
        }
        sortAdapter.setItems(sorts, 0);
        // A limit equal to the page count keeps every category page alive once built. Math.max
        // keeps the value at least 1, because ViewPager2 rejects 0.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size()));
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance instead of creating one, so the title, search and
                // listener set in buildPages stay on it.
                return pages.get(position);
            }

            @Override
            public int getItemCount() {
                return pages.size();
            }
        });
    }

    /**
     * Asks the system for a song or a video; the result comes back to the host's activity.
     */
    private void pick(String mime, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mime);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Activity activity = getActivity();
        // Null once the fragment is detached; the tap then does nothing.
        if (activity != null) {
            // Started on the activity rather than through the fragment, so the request code
            // reaches the activity's onActivityResult unchanged.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A song (100) or video (101) picked on the device: its sound is the music.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no URI, is ignored.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_LOCAL_MUSIC || requestCode == REQUEST_VIDEO_MUSIC) {
            Uri uri = data.getData();
            // A file URI gives its path directly, while any other scheme, such as content, goes
            // through resolveMediaPath. An empty result drops the pick silently.
            String path = "file".equals(uri.getScheme()) ? uri.getPath()
                    : TimeUtils.resolveMediaPath(getContext(), uri.toString());
            if (!TextUtils.isEmpty(path)) {
                String name = new File(path).getName();
                // Strips the last extension: "song.mp3" gives "song" and "a.b.mp3" gives "a.b".
                // dot > 0 keeps a name like ".mp3" whole.
                int dot = name.lastIndexOf('.');
                // A start of 0 and an end of -1 ask for the whole file.
                onMusicPicked(path, dot > 0 ? name.substring(0, dot) : name, 0, -1);
            }
        }
    }

    /**
     * @param trimStart where the music starts in the file (ms)
     * @param trimEnd   where it ends (ms); -1 for the file's end
     */
    private void onMusicPicked(String path, String name, int trimStart, int trimEnd) {
        SoundInfo music = new SoundInfo();
        // Each pick gets a fresh id, so picking the same file twice gives two distinct items.
        music.setId(TimeUtils.createId());
        music.setPath(path);
        music.setName(name);
        Music engineMusic = music.getMusic();
        // The duration is 0 when the engine has no Music for the path.
        int duration = TimeUtils.secondsToMs(engineMusic == null ? 0 : engineMusic.getDuration());
        // With a duration of 180000, an end of -1 or 200000 becomes 180000. With a duration of 0,
        // -1 becomes 0, which the next check rejects, while a positive end from a cloud page is
        // kept as it is.
        if (trimEnd < 0 || (duration > 0 && trimEnd > duration)) {
            trimEnd = duration;
        }
        // An empty or reversed range, such as start 5000 and end 5000, shows a toast and delivers
        // nothing.
        if (trimEnd <= trimStart) {
            onToast(R.string.music_no_sound);
            return;
        }
        music.setTrimStart(trimStart);
        music.setTrimEnd(trimEnd);
        // The music is placed at timeline 0 and lasts for its trimmed length: a trim of
        // 10000..40000 gives start 0 and end 30000.
        music.setStart(0);
        music.setEnd(trimEnd - trimStart);
        if (listener != null) {
            listener.onMusicSelected(music);
        } else if (host != null) {
            // Added to the host's parameters, then the editor panel is closed.
            host.getParamHandler().addMusic(music, true);
            host.exitEdit(false);
        }
    }

    @Override
    public int onBackPressed() {
        if (listener != null) {
            listener.onCancel();
        } else if (host != null) {
            host.exitEdit(false);
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        if (sortLoader != null) {
            // Null when loadSorts returned early because a URL was empty.
            sortLoader.recycle();
        }
        super.onDestroy();
    }

    public interface MusicListener {
        /**
         * @param soundInfo the music chosen, from the start of the timeline
         */
        void onMusicSelected(SoundInfo soundInfo);

        /**
         * Called by the cancel button, the back key, and a category page's own cancel.
         */
        void onCancel();
    }
}
