/*
 * Keeps the one draft being edited (currentInfo) and persists it through DraftDatabase. The
 * editing screen registers an OnDraftListener that supplies the EditDataHandler, scenes, preview
 * size and editor view. onSaveDraft queues a save on a single-thread executor: the first save
 * builds and inserts the whole draft, and later saves copy only the part named by the action code
 * and then update it. onSaveDraftAll drops queued saves and runs a full copy, then calls
 * listener.onEnd. The draft id is kept in SharedPreferences, and each insert or update sends a
 * local "add_draft" broadcast.
 */
package com.pelvovik.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.DraftDatabase;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 草稿箱管理类,用于草稿保存和查询,使用者注意实现OnDraftListener接口,多线程处理事件
 */

public class DraftManager {

    /**
     * Lazily created singleton; volatile for the double-checked locking in getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DraftManager instance;

    /**
     * Application context set by init; while it is null, the database methods return 0 or null and
     * saveDraftId does nothing.
     */
    private Context context;
    /**
     * Queue of the executor; onSaveDraftAll clears it to drop saves that have not started yet.
     */
    private BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;
    private OnDraftListener listener;
    /**
     * Null means no draft exists yet, so the next saveDraft takes the creation path whatever its
     * action code.
     */
    private ShortVideoInfoImp currentInfo;
    /**
     * Set when a save is queued and reset by onExit and onExitApp; onSaveDraftAll runs a full save
     * only while it is true.
     */
    private boolean updating = false;

    /**
     * While true, onSaveDraft ignores new requests; saveAllDraftTask clears it when it finishes.
     */
    private volatile boolean isPendingSaveAll = false;

    private DraftManager() {

    }

    public static DraftManager getInstance() {
        if (instance == null) {
            synchronized (DraftManager.class) {
                if (instance == null) {
                    instance = new DraftManager();
                }
            }
        }
        return instance;
    }

    //封面,贴纸,花字返回
    private VirtualVideo buildVirtualVideo() {
        // Builds a temporary video used only for the cover snapshot. Scenes are copied so that
        // removing effects and transitions leaves the listener's scenes untouched.
        VirtualVideo virtualVideo = new VirtualVideo();
        int duration = 0;
        List<Scene> list = listener.getScene();
        Scene scene;
        for (Scene scene1 : list) {
            scene = scene1.copy();
            List<MediaObject> mediaObjects = scene.getAllMedia();
            int size = mediaObjects.size();
            for (int i = 0; i < size; i++) {
                MediaObject mediaObject = mediaObjects.get(i);
                mediaObject.setEffectInfos(null);
            }
            scene.setTransition(null);
            virtualVideo.addScene(scene);
            // The running total uses the original scene's duration.
            duration += scene1.getDuration();
            //使用2/3的时间来抽帧
            if (duration > UiSizeConfig.minRatio * 2f / 3) {
                // The scene that crosses the threshold is still added first, so the video reaches
                // the snapshot time; for example, with a threshold of 2000 and scenes of 1500, the
                // totals are 1500 and then 3000, so two scenes are added.
                break;
            }
        }
        for (CollageInfo collageInfo : listener.getHandler().getCollages()) {
            virtualVideo.addPip(collageInfo.copy().getPip());
        }
        MediaCoverInfo coverInfo = listener.getHandler().getCoverInfo();
        if (coverInfo != null) {
            ArrayList<WordInfoExt> wordInfoExts = coverInfo.getWordInfoExtList();
            if (wordInfoExts != null && wordInfoExts.size() > 0) {
                for (WordInfoExt wordInfoExt : wordInfoExts) {
                    // The timeline is set on the cover's own word before the copy is taken, so the
                    // cover info itself is left spanning 0 to duration.
                    wordInfoExt.setTimeline(0, duration);
                    virtualVideo.addSubTemplate(wordInfoExt.copy().getCaption());
                }
            }
            List<StickerInfo> stickerInfos = coverInfo.getStickerList();
            if (stickerInfos != null && stickerInfos.size() > 0) {
                for (StickerInfo stickerInfo : stickerInfos) {
                    // Each sticker and each of its caption pieces is stretched over the whole
                    // built span before being copied in.
                    stickerInfo.setTimelineRange(0L, duration);
                    for (CaptionLiteObject cap : stickerInfo.getList()) {
                        cap.setTimelineRange(0.0f, duration);
                        virtualVideo.addSubtitle(cap.copy());
                    }
                }
            }
        }
        return virtualVideo;
    }

    /**
     * With one core and one maximum thread, tasks run one at a time. The unbounded queue accepts
     * every offer, so the discard policy only applies after shutdown, where it silently drops the
     * task.
     */
    private void initExecutor() {
        int corePoolSize = 1;
        int maximumPoolSize = 1;
        int keepAliveTime = 10;

        // 任务队列（线程安全）
        taskQueue = new PriorityBlockingQueue<>();

        // 创建线程池
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Runs on the executor thread. It either creates and inserts the full draft or updates the
     * existing one by action code.
     */
    private void saveDraft(int actionCode, int priority) {
        EditDataHandler handler = listener.getHandler();
        float duration = TimeUtils.toSeconds(handler.getDuration());
        if (currentInfo == null) {
            currentInfo = new ShortVideoInfoImp(System.currentTimeMillis(), duration);
            currentInfo.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
            currentInfo.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
            ArrayList<Scene> sceneList = new ArrayList<>();
            List<Scene> list = listener.getScene();
            // currentInfo was already assigned, so it is reset to let the next save attempt
            // creation again.
            if (list == null) {
                currentInfo = null;
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                sceneList.add(list.get(i).copy());
            }
            // With an ending clip present, the last scene is the ending and is left out of the
            // stored scenes; the ending is recorded by setEnding instead. For example, five scenes
            // with an ending store four.
            if (handler.getEndingMedia() != null) {
                sceneList.remove(sceneList.size() - 1);
            }
            currentInfo.setSceneList(sceneList);
            currentInfo.setPreviewSize(listener.getWidth(), listener.getHeight());
            currentInfo.setAudioInfoList(handler.getAudioList());
            currentInfo.setSoundInfos(handler.getEffectSounds());
            currentInfo.setFictitiousCvInfos(handler.getSpeechSounds());
            currentInfo.setMusicInfos(handler.getMusicInfoList());
            currentInfo.setMOInfos(handler.getMosaics());
            currentInfo.setSoundEffectId(handler.getSoundEffectId());

            currentInfo.setMusic(handler.getEffectiveVolume(), handler.isMute());
            currentInfo.setProportion(handler.getProportion());
            currentInfo.setWatermark(handler.getWatermark());
            currentInfo.setMusicPitch(handler.getMusicPitch());
            currentInfo.setBgColor(handler.getBgColor());
            currentInfo.setThemeInfo(handler.getTheme());
            currentInfo.setPreviousAsp(handler.getPreviousAspect());
            currentInfo.setEnding(handler.getSelectedWord(), handler.getEndingMedia() != null);

            currentInfo.setPipList(handler.getPipList());

            // Runs before captureCover, which writes the cover under currentInfo's base path when
            // one is set and to a temporary file otherwise.
            currentInfo.moveToDraft(context);

            // Without a cover chosen in the handler, a snapshot is taken as the cover.
            if (handler.getCover() == null) {
                captureCover();
            } else {
                currentInfo.setCoverCaption(handler.getCover());
            }
            currentInfo.setCoverInfo(handler.getCoverInfo());
            int id = insert(currentInfo);
            // An id of -1 drops the draft so the next save tries to create it again; any other id
            // is stored on the draft and in preferences.
            if (id == -1) {
                currentInfo = null;
            } else {
                currentInfo.setId(id);
                saveDraftId(id);
            }

        } else {
            // These fields are refreshed on every update, whatever the action code.
            currentInfo.setDuration(duration);
            currentInfo.setUpdateTime(System.currentTimeMillis());
            currentInfo.setBackupRecover(false);
            currentInfo.setPipList(handler.getPipListCopy());
            // The action code selects the part that is copied again. Codes 6, 12, 30, 3001, 3002,
            // 31 and 5 add nothing beyond the common fields above. Unknown codes go to
            // applyHandlerToDraft, which copies every part and writes the draft itself before the
            // update at the end writes it again.
            switch (actionCode) {
                case 1:
                case 14:
                case 11:
                case 8:
                    ArrayList<Scene> sceneList = new ArrayList<>();
                    List<Scene> list = listener.getScene();
                    for (int i = 0; i < list.size(); i++) {
                        sceneList.add(list.get(i).copy());
                    }
                    // Same ending rule as on the creation path.
                    if (handler.getEndingMedia() != null) {
                        sceneList.remove(sceneList.size() - 1);
                    }
                    currentInfo.setEnding(handler.getSelectedWord(), handler.getEndingMedia() != null);

                    currentInfo.setSceneList(sceneList);
                    break;
                case 6:
                    break;
                case 9:
                case 999:
                    currentInfo.setMOInfos(handler.getMosaics());
                    break;
                case 12:
                    break;
                case 30:
                case 3002:
                case 3001:
                case 31:
                case 5:
                    break;
                case 33:
                    currentInfo.setSoundInfos(handler.getEffectSounds());
                    break;
                case 34:
                    currentInfo.setAudioInfoList(handler.getAudioList());
                    break;
                case 32:
                    currentInfo.setMusicInfos(handler.getMusicInfoList());
                    break;
                case 300:
                    currentInfo.setFictitiousCvInfos(handler.getSpeechSounds());
                    break;
                case 7:
                    currentInfo.setFilterInfos(handler.getFilters());
                    break;
                case 13:
                    currentInfo.setCoverInfo(handler.getCoverInfo());
                    break;
                case 15:
                    currentInfo.setEnding(handler.getSelectedWord(), handler.getEndingMedia() != null);
                    break;
                case 61:
                    currentInfo.setMusicPitch(handler.getMusicPitch());
                    break;
                case 62:
                    currentInfo.setSoundEffectId(handler.getSoundEffectId());
                    break;
                case 2:
                    currentInfo.setProportion(handler.getProportion());

                    break;
                case 10:
                    currentInfo.setWatermark(handler.getWatermark());
                    break;
                case 16:
                    currentInfo.setParticleList(handler.getParticles());
                    break;
                // Theme and previous aspect are saved together because both come from a theme
                // change.
                case 18:
                    currentInfo.setThemeInfo(handler.getTheme());
                    currentInfo.setPreviousAsp(handler.getPreviousAspect());
                    break;
                default:
                    applyHandlerToDraft(false, handler);
                    break;
            }
            update(currentInfo);
        }
    }

    /**
     * Runs on the executor thread from onSaveDraftAll. It creates the draft if none exists, so
     * that applyHandlerToDraft inserts it. It then re-enables onSaveDraft and calls listener.onEnd
     * on the worker thread.
     */
    private void saveAllDraftTask() {
        EditDataHandler handler = listener.getHandler();
        float duration = TimeUtils.toSeconds(handler.getDuration());
        boolean isCreate = false;
        if (currentInfo == null) {
            isCreate = true;
            currentInfo = new ShortVideoInfoImp(System.currentTimeMillis(), duration);
            currentInfo.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
            currentInfo.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
            currentInfo.moveToDraft(context);
        } else {
            currentInfo.setDuration(duration);
            currentInfo.setUpdateTime(System.currentTimeMillis());
        }
        applyHandlerToDraft(isCreate, handler);
        // 重置狀態
        isPendingSaveAll = false;
        listener.onEnd();
    }

    /**
     * Copies every part of the editor state into the draft, then writes it to the database.
     */
    private void applyHandlerToDraft(boolean isCreate, EditDataHandler handler) {

        // Nothing is saved without a current draft.
        if (currentInfo == null) {
            return;
        }

        // 1. 場景列表
        ArrayList<Scene> sceneList = new ArrayList<>();
        List<Scene> list = listener.getScene();
        for (int i = 0; i < list.size(); i++) {
            sceneList.add(list.get(i).copy());
        }
        // Same ending rule as in saveDraft: the last scene is left out when an ending clip exists.
        if (handler.getEndingMedia() != null) {
            sceneList.remove(sceneList.size() - 1);
        }
        currentInfo.setSceneList(sceneList);
        currentInfo.setPreviewSize(listener.getWidth(), listener.getHeight());

        // 2. 音頻 / 音效 / 字幕 / 配音
        currentInfo.setAudioInfoList(handler.getAudioList());
        currentInfo.setSoundInfos(handler.getEffectSounds());
        currentInfo.setFictitiousCvInfos(handler.getSpeechSounds());
        currentInfo.setMusicInfos(handler.getMusicInfoList());

        // 3. 特效 / 貼紙 / 濾鏡
        currentInfo.setStickerList(handler.getStickers());
        currentInfo.setMOInfos(handler.getMosaics());
        currentInfo.setEffectInfos(handler.getEffects());
        currentInfo.setSoundEffectId(handler.getSoundEffectId());
        currentInfo.setFilterInfos(handler.getFilters());

        // 4. 音軌控制
        currentInfo.setMusic(handler.getEffectiveVolume(), handler.isMute());
        currentInfo.setProportion(handler.getProportion());
        currentInfo.setMusicPitch(handler.getMusicPitch());
        currentInfo.setBgColor(handler.getBgColor()); // 背景色直接呼叫 handler

        // 5. 粒子 / 主題
        currentInfo.setParticleList(handler.getParticles());
        currentInfo.setThemeInfo(handler.getTheme());
        currentInfo.setPreviousAsp(handler.getPreviousAspect());

        // 6. 片尾 / 封面
        currentInfo.setEnding(handler.getSelectedWord(), handler.getEndingMedia() != null);
        currentInfo.setCoverInfo(handler.getCoverInfo());

        // 7. 畫中畫
        currentInfo.setPipList(handler.getPipListCopy());

        // 8. 封面快照（如果缺失）
        if (currentInfo.getCoverCapation() == null) {
            // A snapshot is taken only when the editor view exists, even though captureCover can
            // fall back to the first media's aspect.
            if (listener.getEditor() != null) {
                captureCover();
            }
        }

        currentInfo.setRestored(false);
        currentInfo.moveToDraft(context);
        currentInfo.calculateDraftSize(context);
        currentInfo.setMute(handler.isMute());
        currentInfo.setBackupRecover(false);

        // 10. 寫入資料庫
        if (!isCreate && currentInfo.getId() >= 0) {
            update(currentInfo, true);
        } else {
            int id = insert(currentInfo);
            currentInfo.setId(id);
        }
    }


    private void saveDraftId(int id) {
        if (context == null) {
            return;
        }
        setDraftId(context, id);
    }

    /**
     * Writes the id under "draft_id" in the private "draft_save" preferences; apply commits
     * asynchronously. onExit stores -1.
     */
    public static void setDraftId(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("draft_save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("draft_id", id);
        editor.apply();
    }

    public void allDelete() {
        if (context == null) {
            return;
        }
        // Every database call in this class initialises DraftDatabase with the context first.
        DraftDatabase.getInstance().init(context);
        DraftDatabase.getInstance().clearAll();
    }

    /**
     * The aspect comes from the editor view, or without one from the first media of the first
     * scene. It is scaled so the longer side is 1280: 1920x1080 gives 1280x720, and 1080x1920
     * gives 720x1280.
     */
    public synchronized void captureCover() {
        float duration;
        VirtualVideoView video = listener.getEditor();
        float aspect = 0;
        if (video == null) {
            List<Scene> list = listener.getScene();
            if (list != null && list.size() > 0) {
                Scene scene = list.get(0);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                aspect = 1.0f * mediaObject.getWidth() / mediaObject.getHeight();
            }
        } else {
            aspect = (1.0f * video.getVideoWidth()) / video.getVideoHeight();
        }

        BaseVirtual.Size cutSize = new BaseVirtual.Size(0, 0);
        if (aspect > 1.0f) {
            cutSize.width = 1280;
            cutSize.height = (int) (cutSize.width / aspect);
        } else {
            cutSize.height = 1280;
            cutSize.width = (int) (cutSize.height * aspect);
        }

        // A zero aspect from missing scenes, or a zero height, leaves a side at 0, and then no
        // snapshot is taken.
        if (cutSize.width > 0 && cutSize.height > 0) {
            VirtualVideo virtualVideo = buildVirtualVideo();
            virtualVideo.setPreviewAspectRatio(aspect);
            Bitmap bitmap = Bitmap.createBitmap(cutSize.width, cutSize.height, Bitmap.Config.ARGB_8888);
            // The snapshot time matches the two-thirds threshold of buildVirtualVideo, or falls
            // back to 0 when the built video is not longer than it.
            duration = UiSizeConfig.minRatio * 2f / 3;
            if (duration >= virtualVideo.getDuration()) {
                duration = 0;
            }
            // Only on a successful snapshot is the JPEG saved and recorded as the draft cover, the
            // cover caption and the handler's cover path.
            if (virtualVideo.getSnapshot(context, duration, bitmap, true)) {
                String coverPath;
                if (TextUtils.isEmpty(currentInfo.getBasePath())) {
                    coverPath = StoragePaths.getTempFilePath("cover", "jpg");
                } else {
                    coverPath = StoragePaths.createFilePath(currentInfo.getBasePath(), "cover", "jpg");
                }
                BitmapUtils2.saveBitmap(bitmap, coverPath, false);
                currentInfo.setCover(coverPath);
                currentInfo.setCoverCaption(new CaptionLiteObject(null, coverPath));
                listener.getHandler().setCoverPath(coverPath, duration);
            }
            // The bitmap and the temporary video are released whether or not the snapshot
            // succeeded.
            bitmap.recycle();
            virtualVideo.release();
        }
    }

    /**
     * Returns 0 without a context; otherwise returns the database's result for the id.
     */
    public int delete(int id) {
        if (context == null) {
            return 0;
        }
        DraftDatabase.getInstance().init(context);
        return DraftDatabase.getInstance().delete(id);
    }

    /**
     * Lets callers run their own tasks on the same single thread, creating the pool if needed.
     */
    public void execute(Runnable r) {
        if (executor == null) {
            initExecutor();
        }
        executor.execute(r);
    }

    public ArrayList<IShortVideoInfo> getAll() {
        if (context == null) {
            return null;
        }
        DraftDatabase.getInstance().init(context);
        return DraftDatabase.getInstance().getAllDrafts();
    }

    public ShortVideoInfoImp getLast() {
        if (context == null) {
            return null;
        }
        DraftDatabase.getInstance().init(context);
        return DraftDatabase.getInstance().getLatest();
    }

    public ShortVideoInfoImp getShortVideoInfoImp() {
        return currentInfo;
    }

    /**
     * Stores the application context so an Activity is not held by this singleton, and creates a
     * fresh executor.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        initExecutor();
    }

    public int insert(ShortVideoInfoImp shortVideoInfoImp) {
        if (context == null) {
            return 0;
        }
        DraftDatabase.getInstance().init(context);
        int id = DraftDatabase.getInstance().insert(shortVideoInfoImp);
        // The launcher's drafts page refreshes on it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("add_draft"));
        return id;
    }

    public boolean isUpdate() {
        return updating;
    }

    /**
     * Drops queued saves, interrupts the running one, stores -1 as the draft id and clears
     * updating. currentInfo is kept.
     */
    public void onExit() {
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        saveDraftId(-1);
        updating = false;
    }

    /**
     * Like onExit, but it releases the database and leaves the stored draft id unchanged.
     */
    public void onExitApp() {
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        DraftDatabase.getInstance().release();
        updating = false;
    }

    public void onSaveDraft(final int actionCode) {
        // Requests are ignored with no listener or while a full save is pending.
        if (listener != null && !isPendingSaveAll) {
            if (executor == null) {
                initExecutor();
            }
            updating = true;
            // Each save is wrapped with priority 1 and the current milliseconds cast to int, which
            // keeps only their low 32 bits.
            executor.execute(new RunnablePriority(1, (int) System.currentTimeMillis(), priority -> saveDraft(actionCode, priority)));
        }
    }

    public void onSaveDraftAll() {
        if (executor == null) {
            initExecutor();
        }
        // When no save has been queued since the last exit, onEnd is called at once on the
        // caller's thread. Otherwise queued incremental saves are dropped and a full save is
        // queued with priority 10; a save already running is not stopped.
        if (updating) {
            isPendingSaveAll = true;
            taskQueue.clear();
            executor.execute(new RunnablePriority(10, () -> saveAllDraftTask()));
        } else {
            listener.onEnd();
        }
    }

    /**
     * Setting updating first forces the full save even when no change was queued.
     */
    public void onSaveDraftAllCompulsory() {
        updating = true;
        onSaveDraftAll();
    }

    public ShortVideoInfoImp queryOne(int id) {
        if (context == null) {
            return null;
        }
        DraftDatabase.getInstance().init(context);
        return DraftDatabase.getInstance().getById(id);
    }

    public void setListener(OnDraftListener l) {
        this.listener = l;
    }

    /**
     * A given draft has its id remembered; null queues code 1, which creates a new draft because
     * currentInfo is then null.
     */
    public void setShortInfo(ShortVideoInfoImp shortVideoInfoImp) {
        this.currentInfo = shortVideoInfoImp;
        if (shortVideoInfoImp != null) {
            saveDraftId(currentInfo.getId());
        } else {
            onSaveDraft(1);
        }
    }

    public int update(ShortVideoInfoImp shortVideoInfoImp, boolean updateMetadata) {
        if (context == null) {
            return 0;
        }
        DraftDatabase.getInstance().init(context);
        // The database result is cast to int, and an "add_draft" broadcast follows each update.
        int updated = (int) DraftDatabase.getInstance().update(shortVideoInfoImp
                , updateMetadata);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("add_draft"));
        return updated;
    }

    public int update(ShortVideoInfoImp shortVideoInfoImp) {

        return update(shortVideoInfoImp, false);
    }

    /**
     * Supplies the editing state, and is called from the executor's worker thread. Only the
     * creation path in saveDraft checks getScene for null.
     */
    public interface OnDraftListener {

        EditDataHandler getHandler();

        List<Scene> getScene();

        int getWidth();

        int getHeight();

        void onEnd();

        /**
         * May return null: captureCover then uses the first media's size, and applyHandlerToDraft
         * skips the snapshot.
         */
        VirtualVideoView getEditor();
    }

}
