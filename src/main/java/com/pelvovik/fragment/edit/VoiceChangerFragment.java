/*
 * Lets the user pick a voice effect or a custom pitch for the audio that the host's current step
 * points at. Step 1 edits the first media of the current scene. Step 4 edits a SoundInfo or,
 * without one, the param handler's music pitch and effect id. Step 5 edits a CollageInfo's media.
 * Picking the first list entry swaps the effect panel for the pitch SeekBar panel, and back swaps
 * them again. The adjusting flag makes the host record one saveStep per edit session and a
 * saveDraft on back.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.adapter.VoiceChangerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

/**
 * 变声
 */
public class VoiceChangerFragment extends BaseFragment {

    /**
     * Host activity, taken from the context in onAttach; it supplies the step, the param handler,
     * the scene, the time range and playback.
     */
    private EditorHost host;

    /**
     * Panel holding the pitch SeekBar; it is shown only after the custom entry is picked, and its
     * visibility decides what back does.
     */
    private View pitchParent;

    /**
     * Panel holding the effect list, shown and hidden opposite to pitchParent.
     */
    private View effectParent;

    /**
     * Covers the controls when the step-1 media is an image; it is cleared each time the fragment
     * is shown again.
     */
    private View maskView;


    private RecyclerView recyclerView;

    private ExtSeekBar2 pitchSeekBar;

    /**
     * Entries shown by the adapter, refilled by setupControls; the positions in this list are what
     * findIndexByTypeId returns and setChecked uses.
     */
    private final ArrayList<MusicEffectInfo> list = new ArrayList<>();

    private VoiceChangerAdapter adapter;

    /**
     * Current scene for step 1, loaded by resetView whenever it is needed and still null.
     */
    private Scene scene;
    /**
     * Last pitch read from the target; a NaN pitch is shown as progress 0.
     */
    private float pitch = 0;
    private SoundInfo soundInfo;

    private CollageInfo collageInfo;

    /**
     * True once saveStep has run in the current edit session, so later changes in the same session
     * add no further steps; it also makes onBackPressed save a draft.
     */
    private boolean adjusting = false;

    /**
     * Read from the SDK UI config in onCreateView; it picks the pad layout and the five-column
     * grid.
     */
    private boolean isPad = false;

    public static VoiceChangerFragment newInstance(){
        return new VoiceChangerFragment();
    }

    /**
     * Stores the step-4 target and re-syncs the SeekBar; before onAttach the refresh does nothing
     * because host is still null.
     */
    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        refreshPitchProgress();
    }

    /**
     * Stores the step-5 target and re-syncs the SeekBar, under the same host check as
     * setSoundInfo.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        refreshPitchProgress();
    }

    /**
     * Loads the target's pitch into the SeekBar, attaches its listener, then builds the effect
     * list and checks the current entry. It must run after initView, which binds pitchSeekBar and
     * recyclerView.
     */
    private void setupControls() {
        int mode = host.getParamHandler().getStep();
        if (mode == 1) {
            // In step 1, resetView loads scene from the host, so the get(0) below reads the
            // current scene's first media.
            if (scene == null) {
                resetView();
            }
            pitch = scene.getAllMedia().get(0).getPitch();
        } else if (mode == 4) {
            if (soundInfo != null) {
                pitch = soundInfo.getPitch();
            } else {
                // With no SoundInfo, step 4 uses the pitch kept by the param handler.
                pitch = host.getParamHandler().getMusicPitch();
            }
        }else if (mode == 5) {
            if (collageInfo != null) {
                pitch =collageInfo.getMediaObject().getPitch();
            }
        }

        // Progress is the pitch times 100, so a pitch of 1.25 shows as 125.
        int progress;
        if (Float.isNaN(pitch)) {
            progress = 0;
        } else {
            progress = (int) (pitch * 100);
        }
        pitchSeekBar.setProgress(progress);
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Caches the mode read when tracking starts and on each user-driven progress change;
            // onStartTrackingTouch and onStopTrackingTouch branch on this cached value.
            int mode;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user write back; setProgress calls from refreshPitchProgress
                // also fire this callback, with fromUser false.
                if (fromUser) {
                    // This reverses the display mapping, so progress 125 becomes pitch 1.25, which
                    // is applied as a custom filter value.
                    float v = progress / 100f;
                    mode = host.getParamHandler().getStep();
                    if (mode == 1) {
                        if (scene == null) {
                            resetView();
                        }
                        scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM,v);
                    } else if (mode == 4) {
                        if (soundInfo != null) {
                            soundInfo.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, v);
                        } else {
                            host.getParamHandler().setMusicPitch(v);
                        }
                    }else if (collageInfo != null) {
                        collageInfo.getMediaObject().setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, v);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mode = host.getParamHandler().getStep();
                // Playback is paused while dragging; onStopTrackingTouch replays the edited range.
                host.onVideoPause();
                // Only the first touch of a session records a step; later drags reuse it until
                // adjusting is cleared.
                if(!adjusting) {
                    adjusting = true;
                    if (mode == 1) {
                        host.getParamHandler().saveStep(getString(R.string.prompt_adjust_sound_effect),
                                1);
                    } else if (mode == 4) {
                        // Without a SoundInfo, step 4 records its step with code 61; with one, it
                        // passes the SoundInfo's own mode.
                        if (soundInfo == null) {
                            host.getParamHandler().saveStep(getString(R.string.prompt_adjust),
                                    61);
                        } else {
                            host.getParamHandler().saveStep(getString(R.string.prompt_adjust_sound_effect),
                                    soundInfo.getMode());
                        }
                    } else if (mode == 5) {
                        if (collageInfo != null) {
                            host.getParamHandler().saveStep(getString(R.string.prompt_adjust_sound_effect),
                                    5);
                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Branches on the mode cached in onStartTrackingTouch, not on a fresh read.
                if (mode == 1) {
                    int[] range = host.getTimeRange();
                    // Plays the host's time range shrunk by 50 at each end; for example, a range
                    // of {1000, 5000} plays from 1050 to 4950.
                    host.playRange(-1, range[0] + 50, range[1] - 50);
                } else if (mode == 4){
                    if (soundInfo != null) {
                        host.playRange(-1, soundInfo.getStart(), soundInfo.getEnd());
                    }
                } else if (mode == 5) {
                    if (collageInfo != null) {
                        host.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
                    }
                }
            }
        });
        // Pads show the effects in a five-column vertical grid; otherwise they sit in one
        // horizontal row that the smoothScrollToPosition calls move through.
        if (isPad) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
        adapter = new VoiceChangerAdapter(getContext());
        adapter.setEnableRepeatClick(true);
        adapter.setOnItemClickListener((GenericCallback<MusicEffectInfo>) (position, item) -> onEffectSelected(position, item));
        recyclerView.setAdapter(adapter);
        ArrayList<MusicEffectInfo> mes = buildEffectList();

        // Clearing first keeps a rebuilt view from duplicating entries in the shared field.
        list.clear();
        if (mes.size() > 0) {
            list.addAll(mes);
        }
        adapter.setEffects(list, 1);
        // Checks the entry that matches the target's current filter.
        refreshChecked();
    }

    /**
     * Builds 14 fixed entries, pairing title i of music_filter_titles with a MusicFilterType
     * ordinal as the type id. Order matters: entry 0 must stay CUSTOM because position 0 opens the
     * pitch panel, and entry 1 (NORMAL) is the one checked when no filter is set. The string array
     * needs at least 14 items, or titles[13] throws.
     */
    private ArrayList<MusicEffectInfo> buildEffectList() {
        ArrayList<MusicEffectInfo> list = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.music_filter_titles);
        int pos = MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal();
        list.add(new MusicEffectInfo(titles[0], pos));
        pos = MusicFilterType.MUSIC_FILTER_NORMAL.ordinal();
        list.add(new MusicEffectInfo(titles[1], pos));
        pos = MusicFilterType.MUSIC_FILTER_BOY.ordinal();
        list.add(new MusicEffectInfo(titles[2], pos));
        pos = MusicFilterType.MUSIC_FILTER_GIRL.ordinal();
        list.add(new MusicEffectInfo(titles[3], pos));
        pos = MusicFilterType.MUSIC_FILTER_MONSTER.ordinal();
        list.add(new MusicEffectInfo(titles[4], pos));
        pos = MusicFilterType.MUSIC_FILTER_CARTOON.ordinal();
        list.add(new MusicEffectInfo(titles[5], pos));
        pos = MusicFilterType.MUSIC_FILTER_REVERB.ordinal();
        list.add(new MusicEffectInfo(titles[6], pos));
        pos = MusicFilterType.MUSIC_FILTER_ECHO.ordinal();
        list.add(new MusicEffectInfo(titles[7], pos));
        pos = MusicFilterType.MUSIC_FILTER_ROOM.ordinal();
        list.add(new MusicEffectInfo(titles[8], pos));
        pos = MusicFilterType.MUSIC_FILTER_DANCE.ordinal();
        list.add(new MusicEffectInfo(titles[9], pos));
        pos = MusicFilterType.MUSIC_FILTER_KTV.ordinal();
        list.add(new MusicEffectInfo(titles[10], pos));
        pos = MusicFilterType.MUSIC_FILTER_FACTORY.ordinal();
        list.add(new MusicEffectInfo(titles[11], pos));
        pos = MusicFilterType.MUSIC_FILTER_ARENA.ordinal();
        list.add(new MusicEffectInfo(titles[12], pos));
        pos = MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal();
        list.add(new MusicEffectInfo(titles[13], pos));
        return list;
    }

    /**
     * Applies the clicked effect to the current target, recording a step first if the session has
     * not done so yet. Position 0 (custom) opens the pitch panel and clears adjusting, so the
     * pitch drag records its own step. Other positions replay the affected range as a preview.
     */
    private void onEffectSelected(int position, MusicEffectInfo item) {
        host.refreshEditMode();
        recyclerView.smoothScrollToPosition(position);
        int mode = host.getParamHandler().getStep();
        if (mode == 1) {
            if (!adjusting) {
                adjusting = true;
                host.getParamHandler().saveStep(getString(R.string.prompt_adjust_sound_effect), 1);
            }
            if (scene == null) {
                resetView();
            }
            // typeId holds the ordinal set in buildEffectList, which is turned back into a
            // MusicFilterType here.
            scene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
            if (position == 0) {
                adjusting = false;
                pitchParent.setVisibility(View.VISIBLE);
                effectParent.setVisibility(View.GONE);
            } else {
                int[] range = host.getTimeRange();
                host.playRange(-1, range[0] + 50, range[1] - 50);
            }
        } else if (mode == 4) {
            if (soundInfo == null) {
                if (!adjusting) {
                    adjusting = true;
                    // Step 4 without a SoundInfo records its step with code 62 and keeps the
                    // effect id in the param handler instead of on an object.
                    host.getParamHandler().saveStep(getString(R.string.prompt_adjust), 62);
                }
                host.getParamHandler().setSoundEffectId(item.getTypeId());
            } else {
                if (!adjusting) {
                    adjusting = true;
                    host.getParamHandler().saveStep(getString(R.string.prompt_adjust_sound_effect), soundInfo.getMode());
                }
                soundInfo.setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
            }
            if (position == 0) {
                adjusting = false;
                pitchParent.setVisibility(View.VISIBLE);
                effectParent.setVisibility(View.GONE);
            } else {
                // Without a SoundInfo there is no start and end to replay, so nothing plays.
                if (soundInfo != null) {
                    host.playRange(-1, soundInfo.getStart(), soundInfo.getEnd());
                }
            }
        } else if (mode == 5) {
            if (collageInfo != null) {
                if (!adjusting) {
                    adjusting = true;
                    host.getParamHandler().saveStep(getString(R.string.prompt_adjust_sound_effect), 5);
                }
                collageInfo.getMediaObject().setMusicFilterType(MusicFilterType.valueOf(item.getTypeId()));
                if (position == 0) {
                    adjusting = false;
                    pitchParent.setVisibility(View.VISIBLE);
                    effectParent.setVisibility(View.GONE);
                } else {
                    host.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
                }
            }
        }
    }

    /**
     * Binds views from rootView through $; onCreateView calls it right after inflating.
     */
    private void initView() {
        pitchParent = $(R.id.pitchParent);
        effectParent = $(R.id.effectParent);
        recyclerView = $(R.id.recyclerViewFilter);
        pitchSeekBar = $(R.id.sbarPitch);
        maskView = $(R.id.mask);
    }

    /**
     * Checks the list entry that matches the target's current filter, then scrolls to it. A null
     * filter checks entry 1 (NORMAL); a type id missing from the list checks entry 0 through
     * findIndexByTypeId. It returns early until setupControls has created the adapter.
     */
    private void refreshChecked() {
        if (adapter == null) {
            return;
        }
        int mode = host.getParamHandler().getStep();
        if (mode == 1) {
            if (scene == null) {
                resetView();
            }
            MusicFilterType musicFilterType = scene.getAllMedia().get(0).getMusicFilterType();
            if (musicFilterType == null) {
                adapter.setChecked(1);
            } else {
                int typeId = musicFilterType.ordinal();
                int pos = findIndexByTypeId(list, typeId);
                adapter.setChecked(pos);
            }
        } else if (mode == 4){
            if (soundInfo == null) {
                int typeId = host.getParamHandler().getSoundEffectId();
                int pos = findIndexByTypeId(list, typeId);
                adapter.setChecked(pos);
            } else {
                if (soundInfo.getMusicFilterType() != null) {
                    int typeId = soundInfo.getMusicFilterType().ordinal();
                    int pos = findIndexByTypeId(list, typeId);
                    adapter.setChecked(pos);
                } else {
                    adapter.setChecked(1);
                }
            }
        } else if (5 == mode) {
            if (collageInfo != null) {
                MusicFilterType currentType = collageInfo.getMediaObject().getMusicFilterType();
                if (currentType == null) {
                    adapter.setChecked(1);
                } else {
                    int typeId = currentType.ordinal();
                    int pos = findIndexByTypeId(list, typeId);
                    adapter.setChecked(pos);
                }
            }
        }
        recyclerView.smoothScrollToPosition(adapter.getChecked());
    }

    /**
     * Linear search for the first entry with the given type id; it returns 0, the custom entry,
     * when nothing matches or the list is empty.
     */
    private int findIndexByTypeId(ArrayList<MusicEffectInfo> list, int typeId) {
        int index = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MusicEffectInfo ai = list.get(i);
            if (ai.getTypeId() == typeId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Re-reads the target's pitch into the SeekBar with the same times-100 mapping as
     * setupControls. Unlike setupControls, it returns without loading a scene when step 1 has
     * none. In step 5 with no collage, the previous pitch is shown again.
     */
    private void refreshPitchProgress() {
        if (host == null) {
            return;
        }
        int mode = host.getParamHandler().getStep();
        if (mode == 1) {
            if (scene == null) {
                return;
            }
            pitch = scene.getAllMedia().get(0).getPitch();
        } else if (mode == 4){
            if (soundInfo != null) {
                pitch = soundInfo.getPitch();
            } else {
                pitch = host.getParamHandler().getMusicPitch();
            }
        } else if (mode == 5) {
            if (collageInfo != null) {
                pitch = collageInfo.getMediaObject().getPitch();
            }
        }
        int progress = 0;
        if(!Float.isNaN(pitch)) {
            progress = (int)(pitch * 100);
        }
        pitchSeekBar.setProgress(progress);
    }

    @Override
    public void resetView() {
        // In step 1 the scene is reloaded from the host on every call. If its first media is an
        // image, only the mask is shown, and pitch and selection are left as they were. Other
        // steps refresh only the checked entry.
        int mode = host.getParamHandler().getStep();
        if (mode == 1) {
            scene = host.getCurrentScene();
            MediaObject mo = scene.getAllMedia().get(0);
            if (mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
                refreshPitchProgress();
                refreshChecked();
            }
        } else {
            refreshChecked();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement EditorHost, or this cast throws ClassCastException.
        host = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Saves a draft under the current step code (5, 4 or 1) only if this session changed
        // something.
        if (adjusting) {
            int mode = host.getParamHandler().getStep();
            if (mode == 5) {
                host.getParamHandler().saveDraft(5);
            } else if (mode == 4) {
                host.getParamHandler().saveDraft(4);
            } else if (mode == 1) {
                host.getParamHandler().saveDraft(1);
            }
        }
        // From the pitch panel, back returns to the effect list and ends the session so the next
        // change records a new step; from the effect list it leaves editing through
        // exitEdit(false).
        if (pitchParent.getVisibility() == View.VISIBLE) {
            adjusting = false;
            pitchParent.setVisibility(View.GONE);
            effectParent.setVisibility(View.VISIBLE);
        } else {
            host.exitEdit(false);
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain every id used by initView, btnSure and tvTitle.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_voice_changer, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_voice_changer, container, false);
        }
        View vClose = $(R.id.btnSure);
        // The confirm button behaves exactly like back, including the draft save.
        vClose.setOnClickListener(v -> onBackPressed());
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_voice_changer);
        initView();
        // Runs after initView because it uses the views bound there.
        setupControls();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the fragment starts a new session, clears the mask and re-reads the
        // target; resetView shows the mask again if the step-1 media is an image.
        if (!hidden) {
            adjusting = false;
            maskView.setVisibility(View.GONE);
            resetView();
        }
    }
}
