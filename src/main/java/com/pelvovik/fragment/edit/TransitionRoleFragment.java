/*
 * Lists the picture-in-picture items (PIPs) that start between the start of the scene at a
 * transition and the end of the scene after it, and binds them to those two scenes. sceneIndex
 * picks the scene and getSceneRange turns the scene durations into frame ranges. A PIP that
 * crosses a scene boundary is cut into copies there, and each copy is bound to the scene it lies
 * in; copies of length 0.05 or less are dropped. Tapping a cover binds or unbinds one PIP at once
 * through DataManager, while the apply button handles all unbound PIPs in the range on a worker
 * thread and then reloads the editor. After either change, onPositionChanged gets the playhead and
 * the end frame of the scene before the transition.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.RoleAdapter;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.cache.BitmapCache;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binds the PIPs within the selected transition range to the scenes around it.
 */
public class TransitionRoleFragment extends BaseFragment {

    /**
     * Created in initView before its first refreshRoleList call; each later refresh replaces its
     * whole cover list.
     */
    private RoleAdapter roleAdapter;
    /**
     * Supplies the editor host and listeners; methods that need the host return early, or yield
     * -1, while it is null.
     */
    private TransitionCallback callback;

    /**
     * Supplied by the owner: getEditor gives the host whose scenes and PIPs are edited,
     * getRoleListener the loading indicator shown while binding, onSure is called on confirm or
     * back, and onPositionChanged receives the playhead and the current scene's end frame, or -1
     * when no scene follows.
     */
    public interface TransitionCallback {
        void onSure();

        EditorHost getEditor();

        void onPositionChanged(int position, int end);

        SimpleActionListener getRoleListener();
    }

    public static TransitionRoleFragment newInstance() {
        return new TransitionRoleFragment();
    }

    public void setCallback(TransitionCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_role_transition, container, false);
        // The confirm button takes the same path as a system back press.
        $(R.id.btnSure).setOnClickListener(this::onBackPress);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_level);
        initView();
        return rootView;
    }

    private void onBackPress(View view) {
        onBackPressed();
    }

    @Override
    public int onBackPressed() {
        // With a callback, closing is left to onSure and -1 is returned in place of the base class
        // result.
        if (callback != null) {
            callback.onSure();
            return -1;
        }
        return super.onBackPressed();
    }

    private void initView() {
        Context context = getContext();
        // Without an attached context no views are set up and roleAdapter stays null.
        if (context == null) {
            return;
        }

        RecyclerView recyclerView = $(R.id.rv_role);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        roleAdapter = new RoleAdapter(Glide.with(this), true);
        roleAdapter.setHideName(true);
        // A tap flips the cover's chosen flag and at once binds or unbinds the matching PIP.
        roleAdapter.setOnItemClickListener((GenericCallback<CoverInfo>) this::toggleCover);
        recyclerView.setAdapter(roleAdapter);

        $(R.id.btn_role).setOnClickListener(this::onApplyClick);

        // Fills the list for the scene pair around the transition on first display.
        refreshRoleList();
    }

    private void onApplyClick(View v) {
        applyRoleBinding(true);
    }


    /**
     * Binds the PIPs in the transition range to its scenes, or unbinds all PIPs.
     */
    private void applyRoleBinding(final boolean isBind) {
        if (callback == null) {
            return;
        }
        final EditorHost hostActivity = callback.getEditor();
        SimpleActionListener bindProcess = callback.getRoleListener();
        final EditDataHandler data = hostActivity.getParamHandler();
        final ArrayList<CollageInfo> pipList = data.getCollages();
        // With no PIPs, no loading indicator is shown and no step is saved.
        if (pipList.size() <= 0) {
            return;
        }

        // The loading state, the saved step and the scene index are all taken on the calling
        // thread, before the worker touches the collage list.
        bindProcess.showLoading();
        hostActivity.getParamHandler().saveStep(getString(R.string.vemultitrack_bind), 5);
        final int index = sceneIndex(hostActivity);

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                if (isBind) {
                    final List<Scene> scenes = hostActivity.getSceneList();
                    if (index >= scenes.size() - 1) {
                        return;
                    }

                    final ArrayList<CollageInfo> collageRoleInfoList = new ArrayList<>();
                    final ArrayList<CollageInfo> collageInfos = new ArrayList<>();
                    // Example: with scenes of 60 and 90 frames and index 0, previous is {0, 60}
                    // and next is {60, 150}, so PIPs starting at frames 0 to 149 are candidates.
                    final int[] previous = getSceneRange(scenes, index);
                    final int[] next = getSceneRange(scenes, index + 1);
                    int currentFrom = previous[0];
                    int currentTo = Math.max(previous[1], next[1]);
                    Iterator<CollageInfo> iterator = pipList.iterator();
                    while (iterator.hasNext()) {
                        CollageInfo pip = iterator.next();
                        // Only PIPs not yet bound and starting inside the range are taken out to
                        // be split. Their pieces are appended to data.getCollages() at the end.
                        if (!pip.isBindScene() && pip.getStart() >= currentFrom && pip.getStart() < currentTo) {
                            iterator.remove();
                            collageRoleInfoList.add(pip);
                        }
                    }

                    // Each PIP taken out is split by where it ends. Example with previous {0, 60}
                    // and next {60, 150}: a PIP from 30 to 200 yields a copy 30 to 60 bound to the
                    // first scene, a copy 60 to 150 bound to the second, and the original trimmed
                    // to 150 to 200.
                    for (CollageInfo m : collageRoleInfoList) {
                        if (m.getEnd() > next[1]) {
                            if (m.getStart() < previous[1]) {
                                CollageInfo copy = m.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(m.getStart()), TimeUtils.toTime(previous[1]));
                                copy.setBindScene(scenes.get(index));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    collageInfos.add(copy);
                                }

                                copy = m.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(next[0]), TimeUtils.toTime(next[1]));
                                copy.setBindScene(scenes.get(index + 1));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    collageInfos.add(copy);
                                }
                            } else {
                                // Starts inside the next scene: one copy up to that scene's end is
                                // bound to it.
                                CollageInfo copy = m.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(m.getStart()), TimeUtils.toTime(next[1]));
                                copy.setBindScene(scenes.get(index + 1));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    collageInfos.add(copy);
                                }
                            }
                            // The original keeps only the part after the next scene and gets no
                            // binding here, so it stays outside both scenes.
                            m.updateTrimTime(TimeUtils.toTime(next[1]), TimeUtils.toTime(m.getEnd()));
                            if (m.getMediaObject().getDuration() > 0.05f) {
                                collageInfos.add(m);
                            }
                        } else if (m.getEnd() > previous[1]) {
                            if (m.getStart() < previous[1]) {
                                CollageInfo copy = m.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(m.getStart()), TimeUtils.toTime(previous[1]));
                                copy.setBindScene(scenes.get(index));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    collageInfos.add(copy);
                                }

                                m.updateTrimTime(TimeUtils.toTime(next[0]), TimeUtils.toTime(m.getEnd()));
                            } else {
                                // Re-applies the PIP's own start and end, so only its binding
                                // changes.
                                m.updateTrimTime(TimeUtils.toTime(m.getStart()), TimeUtils.toTime(m.getEnd()));
                            }

                            m.setBindScene(scenes.get(index + 1));
                            if (m.getMediaObject().getDuration() > 0.05f) {
                                collageInfos.add(m);
                            }
                        } else {
                            m.setBindScene(scenes.get(index));
                            collageInfos.add(m);
                        }
                    }
                    // All pieces, including trimmed originals, are added back to the collage list
                    // together once splitting is done.
                    data.getCollages().addAll(collageInfos);
                } else {
                    // Clears the binding of every PIP, not only of those in the range.
                    for (CollageInfo pip : pipList) {
                        pip.setBindScene(null);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                refreshRoleList();
                // The position is read before reload, so the playhead from before the reload is
                // what gets reported.
                int currentPosition = hostActivity.getCurrentPosition();
                hostActivity.reload(true);
                callback.onPositionChanged(currentPosition, getCurrentSceneEnd());
            }
        });
    }

    /**
     * Returns a cover path for the media: the stored thumbnail if the file exists, else a
     * thumbnail written from the first cached timeline frame found, else the media path itself.
     */
    private String getCoverPath(MediaObject media) {
        String path = StoragePaths.getThumbnailPath(media.getMediaPath());
        if (!StoragePaths.fileExists(path)) {
            Bitmap bitmap = null;
            // look up the cached timeline thumbnails, each sampled at the middle of its interval
            int step = (int) (TimeUtils.toFrame(1.0f) * (UiSizeConfig.thumbWidth * 1.0f / UiSizeConfig.secondWidth));
            for (int time = step / 2; time < TimeUtils.toFrame(media.getDurationNoneSpeed()); time += step) {
                // A cache hit needs the same path-plus-frame string that was used when the bitmap
                // was stored.
                String key = MD5.getMD5(media.getMediaPath() + time);
                bitmap = BitmapCache.getInstance().get(key);
                if (bitmap != null) {
                    break;
                }
            }
            if (bitmap != null) {
                // The first hit is written to disk, so later calls find the file and skip the
                // search.
                BitmapUtils2.saveBitmap(bitmap, path, true);
                return path;
            }
            return media.getMediaPath();
        }
        return path;
    }

    /**
     * Rebuilds the covers from the host's PIPs that start in the two-scene range; the chosen flag
     * mirrors each PIP's binding, and the cover id is the PIP id so that a tap can find the PIP
     * again.
     */
    private void refreshRoleList() {
        if (callback == null) {
            return;
        }
        ArrayList<CoverInfo> roleImages = new ArrayList<>();
        final EditorHost hostActivity = callback.getEditor();
        final List<Scene> scenes = hostActivity.getSceneList();
        int index = sceneIndex(hostActivity);
        // When no scene follows, the adapter keeps whatever list it last had.
        if (index >= scenes.size() - 1) {
            return;
        }
        final int[] previous = getSceneRange(scenes, index);
        final int[] next = getSceneRange(scenes, index + 1);
        int currentFrom = previous[0];
        int currentTo = Math.max(previous[1], next[1]);

        List<CollageInfo> pipList = hostActivity.getPips();
        if (pipList != null && pipList.size() > 0) {
            for (CollageInfo pip : pipList) {
                if (pip.getStart() >= currentFrom && pip.getStart() < currentTo) {
                    CoverInfo role = new CoverInfo(getCoverPath(pip.getMediaObject()), getString(R.string.edit_menu_pip));
                    role.setChoose(pip.isBindScene());
                    role.setId(pip.getId());
                    roleImages.add(role);
                }
            }
        }

        roleAdapter.setCoverList(roleImages);
    }

    private void toggleCover(int index, CoverInfo tmpCover) {
        tmpCover.setChoose(!tmpCover.isChoose());
        // The cover flag is flipped first, so its new value is the one applied.
        setCollageChosen(tmpCover.getId(), tmpCover.isChoose());
    }

    /**
     * Binds or unbinds the PIP with the given id. The PIP is removed through DataManager first and
     * inserted again at the end with its new trim and binding, while each split copy is inserted
     * as soon as it is made.
     */
    private void setCollageChosen(int id, boolean isChose) {
        if (callback == null) {
            return;
        }
        EditorHost hostActivity = callback.getEditor();
        List<CollageInfo> pipList = hostActivity.getPips();
        for (CollageInfo pip : pipList) {
            if (pip.getId() == id) {
                DataManager.removeCollage(hostActivity.getEditorVideo(), pip);
                if (isChose) {
                    List<Scene> currentScenes = hostActivity.getSceneList();
                    int index = sceneIndex(hostActivity);
                    // No scene follows: bind to the scene that holds the PIP's timeline start.
                    if (index >= currentScenes.size() - 1) {
                        pip.setBindScene(findSceneAt(currentScenes, pip.getMediaObject().getTimelineFrom()));
                    } else {
                        final int[] currentSceneInfo = getSceneRange(currentScenes, index);
                        final int[] nextSceneInfo = getSceneRange(currentScenes, index + 1);

                        List<CollageInfo> createCollages = new ArrayList<>();
                        // Splits against the current scene {c0, c1} and the next {n0, n1}. Example
                        // with {0, 60} and {60, 150}: a PIP from 30 to 200 gives copies 30 to 60
                        // and 60 to 150, bound to the two scenes, and the PIP itself becomes 150
                        // to 200 with its binding unchanged.
                        if (pip.getStart() < nextSceneInfo[0]) {
                            if (pip.getEnd() > nextSceneInfo[1]) {
                                CollageInfo copy = pip.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(pip.getStart()), TimeUtils.toTime(currentSceneInfo[1]));
                                copy.setBindScene(currentScenes.get(index));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    createCollages.add(copy);
                                    DataManager.upInsertCollage(hostActivity.getEditorVideo(), copy);
                                }

                                copy = pip.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(nextSceneInfo[0]), TimeUtils.toTime(nextSceneInfo[1]));
                                copy.setBindScene(currentScenes.get(index + 1));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    createCollages.add(copy);
                                    DataManager.upInsertCollage(hostActivity.getEditorVideo(), copy);
                                }
                                pip.updateTrimTime(TimeUtils.toTime(nextSceneInfo[1]), TimeUtils.toTime(pip.getEnd()));

                            } else if (pip.getEnd() > nextSceneInfo[0]) {
                                CollageInfo copy = pip.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(pip.getStart()), TimeUtils.toTime(currentSceneInfo[1]));
                                copy.setBindScene(currentScenes.get(index));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    createCollages.add(copy);
                                    DataManager.upInsertCollage(hostActivity.getEditorVideo(), copy);
                                }
                                pip.updateTrimTime(TimeUtils.toTime(nextSceneInfo[0]), TimeUtils.toTime(pip.getEnd()));
                                pip.setBindScene(currentScenes.get(index + 1));

                            } else {
                                pip.setBindScene(findSceneAt(currentScenes, pip.getMediaObject().getTimelineFrom()));
                            }
                        } else {
                            // Starts in or after the next scene and runs past its end: a copy up
                            // to that end is bound to the next scene, and the PIP keeps the rest.
                            if (pip.getEnd() > nextSceneInfo[1]) {
                                CollageInfo copy = pip.copy();
                                copy.setId(TimeUtils.generateId());
                                copy.updateTrimTime(TimeUtils.toTime(pip.getStart()), TimeUtils.toTime(nextSceneInfo[1]));
                                copy.setBindScene(currentScenes.get(index + 1));
                                if (copy.getMediaObject().getDuration() > 0.05f) {
                                    createCollages.add(copy);
                                    DataManager.upInsertCollage(hostActivity.getEditorVideo(), copy);
                                }
                                pip.updateTrimTime(TimeUtils.toTime(nextSceneInfo[1]), TimeUtils.toTime(pip.getEnd()));
                            } else {
                                pip.setBindScene(findSceneAt(currentScenes, pip.getMediaObject().getTimelineFrom()));
                            }
                        }
                        // The copies join the host's PIP list, and the covers are rebuilt.
                        hostActivity.getPips().addAll(createCollages);
                        refreshRoleList();
                    }
                } else {
                    // Unchoosing only clears the binding; pieces from earlier splits are not
                    // merged back.
                    pip.setBindScene(null);
                }
                DataManager.upInsertCollage(hostActivity.getEditorVideo(), pip);
                callback.onPositionChanged(hostActivity.getCurrentPosition(), getCurrentSceneEnd());

                // Only the first PIP with the id is changed.
                break;
            }
        }
    }

    /**
     * Returns a scene's {start, end} frames by adding up the frame lengths of the scenes before
     * it. The index is clamped to the list, so -1 gives the first scene and a too-large index the
     * last.
     */
    private int[] getSceneRange(List<Scene> scenes, int index) {
        index = Math.max(0, Math.min(index, scenes.size() - 1));
        int startTime = 0;
        for (int i = 0; i < index; i++) {
            Scene s = scenes.get(i);
            startTime += TimeUtils.toFrame(s.getDuration());
        }
        int endTime = startTime + TimeUtils.toFrame(scenes.get(index).getDuration());

        return new int[]{startTime, endTime};
    }

    /**
     * End frame of the scene before the transition, or -1 when there is no callback or no
     * following scene.
     */
    private int getCurrentSceneEnd() {
        if (callback == null) {
            return -1;
        }
        EditorHost EditorHost = callback.getEditor();
        List<Scene> scenes = EditorHost.getSceneList();
        int index = sceneIndex(EditorHost);
        if (index >= scenes.size() - 1) {
            return -1;
        }

        return getSceneRange(scenes, index)[1];
    }

    /**
     * The scene the transition follows: the current one or, with none current (the Edit menu's
     * Transition), the one under the playhead, as the editor applies the transition then.
     */
    private static int sceneIndex(EditorHost host) {
        // indexOf gives -1 when the current scene is not in the list.
        int index = host.getCurrentSceneIndex();
        return index >= 0 ? index : host.getSceneList().indexOf(host.getCurrentScene());
    }

    /**
     * Scans the scenes as half-open intervals of their durations. With durations 2 and 3, time 2
     * falls in the second scene, and a time past the total gives null, which leaves the PIP
     * unbound.
     */
    private Scene findSceneAt(List<Scene> scenes, float time) {
        float st = 0;
        for (Scene s : scenes) {
            if (time >= st && time < st + s.getDuration()) {
                return s;
            }
            st += s.getDuration();
        }
        return null;
    }

}
