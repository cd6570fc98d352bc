/*
 * Lets the user pick one of thirteen sound effects and, for the first (custom) entry, tune a pitch
 * with a 0–100 seek bar that maps to 0.0–1.0. Effects and pitch go to the held MediaObject when
 * there is one, otherwise to the editor video from the host's EditorOperations. onAttach reads the
 * applied pitch from the host's ConfigProvider, so the host must implement it when no MediaObject
 * is held. onCreateView then saves the selection and that pitch, which the discard dialog
 * restores. Seek bar moves are applied through applyPitchTask on a main-thread handler, and
 * confirmPitch commits the current pitch.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.dalrivio.publik.EditorOperations;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MusicEffectAdapter;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.FilterItem;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.DialogUtils;

import java.util.ArrayList;

/**
 * 音效处理<br>
 */
public class MusicEffectFragment extends BaseFragment {
    //底部菜单的显示标记
    public static final String PARAM_GONE_BOTTOM_MENU = "param_gone_bottom_menu";
    //默认音调
    private final float defaultPitch = 0.5f;
    //选中自定义项时的原音调
    private float originalPitch = defaultPitch;
    private RecyclerView filterRecycler;
    private TextView valueText;
    private TextView titleText;
    private ExtSeekBar2 pitchSeekBar;
    private EditorOperations editorProvider;
    private MediaObject mediaObject;
    private ConfigProvider editorSession;
    private View pitchParent;
    //恢复默认设置
    private FilterResetListener filterResetListener;
    private PitchResetListener pitchResetListener;
    //当前选中（设置）的音调
    private float customPitch = defaultPitch;
    //原有音调（设置）的实际值
    private float appliedPitch = 0.f;
    //已选择音效
    private int savedIndex = 0;
    //打开时的音调
    private float savedPitch = defaultPitch;
    /**
     * Starts at 1, the normal-effect row in buildFilterItems, and stays so when no ConfigProvider
     * host is attached, while savedIndex then stays 0.
     */
    private int currentIndex = 1;
    private MusicEffectAdapter filterAdapter;
    /**
     * Main-looper handler, so every post and removal of applyPitchTask runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Applies customPitch as a custom filter; posting it with a delay and removing earlier posts
     * collapses quick seek bar moves into a single apply.
     */
    private Runnable applyPitchTask = new Runnable() {
        @Override
        public void run() {
            if (null != mediaObject) {
                mediaObject.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, customPitch);
            } else {
                editorProvider.getEditorVideo().setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, customPitch);
            }
        }
    };

    private void updateBottomMenu() {
        $(R.id.rlBottomMenu).setVisibility(goneBottomMenu ? View.GONE : View.VISIBLE);
    }

    /**
     * Linear search by id that returns 0, the custom row, when nothing matches; for example, an
     * unknown stored id selects the first row.
     */
    private int indexOfEffect(ArrayList<FilterItem> effectList, int effectId) {
        int index = 0;
        int len = effectList.size();
        for (int i = 0; i < len; i++) {
            if (effectList.get(i).getId() == effectId) {
                index = i;
                break;
            }
        }
        return index;
    }

    private ArrayList<FilterItem> buildFilterItems() {
        ArrayList<FilterItem> items = new ArrayList<>();
        // The string array must hold at least 13 titles. Each row's id is the ordinal of its
        // filter type, and row 0 must stay the custom entry because onFilterItemClicked and
        // indexOfEffect's fallback both rely on position 0.
        String[] titles = getResources().getStringArray(R.array.vepub_music_filter_titles);
        items.add(new FilterItem(titles[0], MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        items.add(new FilterItem(titles[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        items.add(new FilterItem(titles[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        items.add(new FilterItem(titles[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        items.add(new FilterItem(titles[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        items.add(new FilterItem(titles[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        items.add(new FilterItem(titles[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        items.add(new FilterItem(titles[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        items.add(new FilterItem(titles[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        items.add(new FilterItem(titles[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        items.add(new FilterItem(titles[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        items.add(new FilterItem(titles[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        items.add(new FilterItem(titles[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        return items;
    }

    private void onFilterItemClicked(int position, FilterItem item) {
        // Only position 0 shows the pitch panel; any other row resets the pitch to the default.
        if (position == 0) {
            //选中第一项，显示音调Seekbar
            if (!goneBottomMenu) {
                $(R.id.rlBottomMenu).setVisibility(View.VISIBLE);
                if (null != toggleListener)
                    toggleListener.onToggled(false);
            }

            if (null != mediaObject) {
                MusicFilterType type = mediaObject.getMusicFilterType();
                originalPitch = mediaObject.getPitch();
            } else {
                originalPitch = editorSession.getMixFactorProvider().getMusicPitch();
            }
            pitchParent.setVisibility(View.VISIBLE);

            // Only the sound effect id is stored here; the pitch itself reaches the target later
            // through applyPitchTask or confirmPitch.
            editorSession.getMixFactorProvider().setSoundEffectId(item.getId());
        } else {
            // INVISIBLE rather than GONE keeps the panel's space in the layout, so switching rows
            // does not move the views around it.
            pitchParent.setVisibility(View.INVISIBLE);
            //选中其他音效，隐藏音调Seekbar
            editorSession.getMixFactorProvider().setSoundEffectId(item.getId());

            if (null != mediaObject) {
                mediaObject.setMusicFilterType(MusicFilterType.valueOf(item.getId()));
            }

            // Resetting to defaultPitch 0.5 puts the bar at 50 of 100, and a later confirm then
            // commits 0.5 rather than the previous custom value.
            customPitch = defaultPitch;
            appliedPitch = defaultPitch;
            pitchSeekBar.setProgress((int) (customPitch * pitchSeekBar.getMax()));
            valueText.setText(Integer.toString(pitchSeekBar.getProgress()));
            if (null != filterResetListener) {
                filterResetListener.onFilterReset();
            }
            if (null != pitchResetListener) {
                pitchResetListener.onReset();
            }
        }

    }

    /**
     * Restores the selection and the pitch captured when the view was built, over any pitch
     * applyPitchTask has already applied, then asks the editor to apply changes.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        filterAdapter.selectItem(savedIndex);
        // Removing the pending task stops a delayed custom pitch from running after the restore
        // and overwriting it.
        handler.removeCallbacks(applyPitchTask);
        // The saved row's id is mapped back to its filter type, so the original effect is
        // reapplied together with savedPitch.
        MusicFilterType type = MusicFilterType.valueOf(filterAdapter.getEffect(savedIndex).getId());
        if (null != mediaObject) {
            mediaObject.setMusicFilterType(type, savedPitch);
        } else {
            editorProvider.getEditorVideo().setMusicFilter(type, savedPitch);
        }
        editorProvider.applyChanges();
    }

    private void onSureClicked(View view) {
        confirmPitch();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    /**
     * The flag is stored in the arguments bundle under PARAM_GONE_BOTTOM_MENU.
     */
    public static MusicEffectFragment newInstance(boolean goneBottomMenu) {
        Bundle args = new Bundle();
        args.putBoolean(PARAM_GONE_BOTTOM_MENU, goneBottomMenu);
        MusicEffectFragment fragment = new MusicEffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public float getCustomPitch() {
        return customPitch;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof ConfigProvider) {
            editorSession = (ConfigProvider) context;
        }
        if (context instanceof FilterResetListener) {
            filterResetListener = (FilterResetListener) context;
        }
        if (context instanceof PitchResetListener) {
            pitchResetListener = (PitchResetListener) context;
        }
        if (context instanceof EditorOperations) {
            editorProvider = (EditorOperations) context;
        }

        // Runs before the view exists. With no MediaObject it reads from editorSession, which is
        // null unless the host implements ConfigProvider.
        if (null != mediaObject) {
            appliedPitch = mediaObject.getPitch();
        } else {
            appliedPitch = editorSession.getMixFactorProvider().getMusicPitch();
        }
    }

    @Override
    public int onBackPressed() {
        // Only shows the dialog. The base class result is returned at once, before the user
        // answers, and the restore happens later in onDiscardConfirmed.
        showDiscardDialog();
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_music_effect, container, false);
        titleText = $(R.id.tvBottomTitle);
        titleText.setText(R.string.sound_effect);
        valueText = $(R.id.tvPitch);

        updateBottomMenu();
        pitchParent = $(R.id.pitchParent);
        filterRecycler = $(R.id.recyclerViewFilter);
        pitchSeekBar = $(R.id.sbarPitch);
        // With the range 0..100, pitch = progress / 100; for example, progress 37 gives 0.37.
        pitchSeekBar.setMinValue(0);
        pitchSeekBar.setMax(100);
        filterAdapter = new MusicEffectAdapter(getContext());
        filterAdapter.setEnableRepeatClick(true);
        filterAdapter.setListener((ValueListener<FilterItem>) (position, value) -> onFilterItemClicked(position, value));
        filterRecycler.setAdapter(filterAdapter);

        ArrayList<FilterItem> items = buildFilterItems();
        //底部初始化
        if (null != editorSession) {
            // Without a ConfigProvider host, the saved index and pitch keep their field defaults,
            // 0 and 0.5.
            if (mediaObject == null)
                currentIndex = indexOfEffect(items, editorSession.getMixFactorProvider().getSoundEffectId());
            else {
                MusicFilterType cur = mediaObject.getMusicFilterType();
                // A MediaObject without a filter type is treated as the normal effect.
                if (cur == null)
                    cur = MusicFilterType.MUSIC_FILTER_NORMAL;
                currentIndex = indexOfEffect(items, cur.ordinal());
            }
            // savedIndex and savedPitch are the selection and pitch restored when changes are
            // discarded.
            savedIndex = currentIndex;
            savedPitch = appliedPitch;
        }
        filterAdapter.setEffects(items, currentIndex);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending pitch apply so it cannot run after the view is torn down.
        handler.removeCallbacks(applyPitchTask);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.ivCancel).setVisibility(View.GONE);

        $(R.id.ivSure).setOnClickListener(v -> onSureClicked(v));
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClicked(v));
        // The cast truncates; for example, an applied pitch of 0.456 shows as 45.
        int pitchProgress = (int) (appliedPitch * pitchSeekBar.getMax());
        valueText.setText(Integer.toString(pitchProgress));
        pitchSeekBar.setProgress(pitchProgress);
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from code, as in onFilterItemClicked, report fromUser as false
                // and so do not trigger an apply.
                if (fromUser) {
                    customPitch = progress / (float) pitchSeekBar.getMax();
                    handler.removeCallbacks(applyPitchTask);
                    // Each user move restarts a 200 ms delay, so while dragging, the pitch is
                    // applied only after the thumb rests for that long.
                    handler.postDelayed(applyPitchTask, 200);
                    valueText.setText(Integer.toString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                valueText.setText(Integer.toString(seekBar.getProgress()));
                customPitch = seekBar.getProgress() / (float) seekBar.getMax();
                handler.removeCallbacks(applyPitchTask);
                // Releasing the thumb applies the final value right away and replaces any pending
                // delayed apply.
                handler.post(applyPitchTask);
            }
        });
    }

    public void confirmPitch() {
        appliedPitch = customPitch;
        // With a MediaObject, the pitch has already reached it through applyPitchTask. Only the
        // editor path is written here, to both the mix factor store and the video filter.
        if (null == mediaObject) {
            editorSession.getMixFactorProvider().setMusicPitch(customPitch);
            editorProvider.getEditorVideo().setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, customPitch);
        }
        showBottomMenu();
        editorProvider.onSure();
    }

    /**
     * Applies the current custom pitch on the next main-loop pass and cancels any delayed apply.
     */
    public void previewPitch() {
        handler.removeCallbacks(applyPitchTask);
        handler.post(applyPitchTask);
    }

    private void showDiscardDialog() {
        // The cancel button's handler does nothing; only the confirm button discards the changes.
        DialogUtils.createAlertDialog(getContext(), getString(R.string.dialog_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), (dialog, which) -> {
                }, getString(R.string.sure), (dialog, which) -> onDiscardConfirmed(dialog, which), false, null).show();
    }

    private void showBottomMenu() {
        //显示底部菜单
        updateBottomMenu();
        if (null != toggleListener) {
            toggleListener.onToggled(true);
        }
    }

    /**
     * Implemented by the host and called after a non-custom effect is picked.
     */
    public interface FilterResetListener {
        void onFilterReset();
    }

    public interface PitchResetListener {
        void onReset();
    }


}
