/*
 * Holds one shared editing session: lists of words, collages, graffiti, mosaic items, effects,
 * sounds, sound effects and audios, plus an undo history capped at 30 steps. Most add, remove and
 * update methods call record first. That pushes a new EditOperation onto the head of the undo
 * deque and appends a display label to undoLabels. The method then attaches the affected object or
 * values to that head through addData and changes its own list. undo discards the newest step and
 * its label, and updateButtons enables the undo and redo views according to whether each deque is
 * empty. Getters hand out the live lists and the set methods refill them in place, so a caller
 * holding a list sees later changes.
 */
package com.tradplus.ads;

import android.content.Context;
import android.view.View;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.camera.utils.IMediaParamImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class EditHistory {


    /**
     * These four labels are static and are filled by the constructor from string resources, so
     * they stay null until the first instance is built with a non-null context.
     */
    public static String deleteLabel;//删除
    public static String addLabel;// 添加
    public static String adjustLabel;//编辑
    public static String replaceLabel;//替换

    private static EditHistory instance;
    /**
     * Bounded to 30 entries; the first (head) element is the newest step and the last is the
     * oldest, which is what pollLast drops.
     */
    private Deque<EditOperation> undoStack = new LinkedBlockingDeque<EditOperation>(30);
    private Deque<EditOperation> redoStack = new LinkedBlockingDeque<EditOperation>(30);
    /**
     * Runs in the opposite order to undoStack: new labels are appended at the end, so the last
     * index matches the deque head and index 0 matches its tail.
     */
    private ArrayList<String> undoLabels = new ArrayList<>();
    private ArrayList<String> redoLabels = new ArrayList<>();
    private View undoButton;
    private View redoButton;
    private HistoryListener listener;
    private Context context;
    /**
     * Equal to the deque capacity, so trimming at this size before offerFirst leaves room for the
     * new step.
     */
    private final int maxSize = 30;
    /**
     * When true, record pushes nothing, so addData in the callers goes onto whatever operation was
     * already at the head.
     */
    private boolean suppressRecord = false;

    /**
     * Creates the instance lazily on the first call and keeps that call's context. Later calls
     * return the same object and ignore their argument.
     */
    public static EditHistory getInstance(Context context) {
        if (instance == null) instance = new EditHistory(context);
        return instance;
    }

    private EditHistory(Context context) {
        // A null context returns early, leaving context and the four labels unset; labelFor and
        // addCollageCopy read context later.
        if (context == null) return;
        this.context = context;
        deleteLabel = context.getString(R.string.del);
        addLabel = context.getString(R.string.prompt_add);
        adjustLabel = context.getString(R.string.prompt_adjust);
        replaceLabel = context.getString(R.string.replace);

    }

    /**
     * 根据操作类型生成显示名称
     */
    private String labelFor(EditOperation operation) {
        // Maps the operation type to a resource-string prefix; several types share one prefix (1,
        // 36, 37 and 39 use media; 14 and 15 use ending; 61 and 62 use sound effect), and a type
        // with no branch, such as 75, gets an empty prefix.
        int type = operation.getType();
        StringBuilder prefx = new StringBuilder();
        if (type == 1 || type == 36 || type == 37 || type == 39) {
            prefx = prefx.append(context.getString(R.string.media));
        } else if (type == 30) {
            prefx = prefx.append(context.getString(R.string.edit_menu_text));
        } else if (type == 31) {
            prefx = prefx.append(context.getString(R.string.sticker));
        } else if (type == 32) {
            prefx = prefx.append(context.getString(R.string.matting_music));
        } else if (type == 33) {
            prefx = prefx.append(context.getString(R.string.sound));
        } else if (type == 34) {
            prefx = prefx.append(context.getString(R.string.audio));
        } else if (type == 5 || type == 38) {
            prefx = prefx.append(context.getString(R.string.collage));
        } else if (type == 12) {
            prefx = prefx.append(context.getString(R.string.edit_menu_doodle));
        } else if (type == 9) {
            prefx = prefx.append(context.getString(R.string.mosaic));
        } else if (type == 11) {
            prefx = prefx.append(context.getString(R.string.dewatermark));
        } else if (type == 6) {
            prefx = prefx.append(context.getString(R.string.effect));
        } else if (type == 7) {
            prefx = prefx.append(context.getString(R.string.filter));
        } else if (type == 13) {
            prefx = prefx.append(context.getString(R.string.cover));
        } else if (type == 14) {
            prefx = prefx.append(context.getString(R.string.edit_menu_ending));
        } else if (type == 15) {
            prefx = prefx.append(context.getString(R.string.edit_menu_ending));
        } else if (type == 10) {
            prefx = prefx.append(context.getString(R.string.watermark));
        } else if (type == 60) {
            prefx = prefx.append(context.getString(R.string.volume));
        } else if (type == 2) {
            prefx = prefx.append(context.getString(R.string.edit_menu_proportion));
        } else if (type == 8) {
            prefx = prefx.append(context.getString(R.string.edit_menu_background));
        } else if (type == 61) {
            prefx = prefx.append(context.getString(R.string.sound_effect));
        } else if (type == 62) {
            prefx = prefx.append(context.getString(R.string.sound_effect));
        }
        // Joins prefix and label with a tab, e.g. type 31 with the add label gives the sticker
        // string, a tab, then the add string; for type 75 the result starts with the tab.
        return prefx.append("\t").append(operation.getLabel()).toString();
    }

    /**
     * 记录操作步骤
     *
     * @param label         操作名称
     * @param operationType 操作编号
     */
    public void record(String label, int operationType) {
        // While recording is suppressed (the panels set it around changes that are not steps of
        // their own), nothing goes on the history.
        if (suppressRecord) {
            return;
        }
        // Always passes a fresh empty list, so the null check in pushOperation never stops a step
        // recorded this way.
        pushOperation(operationType, label, new ArrayList());
    }

    public void pushOperation(int type, String label, ArrayList inputs) {
        // A null inputs list returns before anything changes, redo included; updateWord therefore
        // records a step only after saveWordSnapshot has set wordSnapshot.
        if (inputs == null) {
            return;
        }
        // Any new step discards the redo history and its labels.
        redoStack.clear();
        redoLabels.clear();
        // Example: with 30 steps stored, the oldest step and label index 0 are removed, leaving
        // 29, and the new step brings the count back to 30.
        if (undoStack.size() >= maxSize) {
            undoStack.pollLast();
            undoLabels.remove(0);
        }
        final EditOperation operation = new EditOperation(type, label, inputs);
        // offerFirst returns false when the deque is full; the fallback drops one more oldest step
        // and retries, and a label is added only when a step was accepted, keeping both
        // collections the same size.
        if (!undoStack.offerFirst(operation)) {
            undoStack.pollLast();
            undoLabels.remove(0);
            if (undoStack.offerFirst(operation)) {
                undoLabels.add(labelFor(operation));
            }
        } else {
            undoLabels.add(labelFor(operation));
        }
        updateButtons();
    }


    /**
     * operationType is not read; only backup decides whether the listener is told, and it is
     * always told true.
     */
    private void notifyListener(int operationType, boolean backup) {
        if (backup && listener != null) {
            listener.onHistoryChanged(true);
        }
    }

    /**
     * Changes none of the edited lists; it only discards the newest step from the head and its
     * label from the end of undoLabels.
     */
    public void undo() {
        if (!undoStack.isEmpty()) {
            undoStack.pollFirst();
        }
        if (undoLabels.size() > 0) {
            undoLabels.remove(undoLabels.size() - 1);
        }
        updateButtons();
    }

    /**
     * Either view may be unset, in which case it is skipped.
     */
    public void updateButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(!undoStack.isEmpty());
        }
        if (redoButton != null) {
            redoButton.setEnabled(!redoStack.isEmpty());
        }
    }

    private Float ratio = Float.NaN;

    private ArrayList<CollageInfo> collages = new ArrayList<>();
    private ArrayList<CollageInfo> extraCollages = new ArrayList<CollageInfo>();
    private CollageInfo currentCollage;
    private ArrayList unusedList = null;
    private ArrayList<GraffitiInfo> graffiti = new ArrayList<>();
    private Comparator<GraffitiInfo> graffitiComparator = null;
    private ArrayList<WordInfoExt> words = new ArrayList<>();
    private ArrayList<WordInfoExt> wordSnapshot = null;
    private ArrayList<StickerInfo> stickers = new ArrayList<>();
    private ArrayList<MOInfo> moInfos = new ArrayList<>();

    /**
     * Must run before updateWord, because this copy becomes the inputs list of the adjust step
     * that updateWord pushes.
     */
    public void saveWordSnapshot() {
        wordSnapshot = copyWords();
    }

    private ArrayList copyWords() {
        // A new list built from each word's copy(), so adding or removing words later does not
        // change which entries the snapshot holds.
        ArrayList<WordInfoExt> snapshot = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            snapshot.add(words.get(i).copy());
        }
        return snapshot;
    }

    /**
     * Clears nine content lists but leaves sounds, extraCollages, currentCollage and both history
     * deques as they are.
     */
    public void clearAll() {
        effectInfos.clear();
        audios.clear();
        words.clear();
        collages.clear();
        stickers.clear();
        soundEffects.clear();
        paramList.clear();
        graffiti.clear();
        moInfos.clear();
    }


    /**
     * Removes only the first entry with the same id and records no history step.
     */
    public void removeExtraCollage(CollageInfo collage) {
        if (collage == null)
            return;
        for (int i = 0; i < extraCollages.size(); i++) {
            if (extraCollages.get(i).getId() == collage.getId()) {
                extraCollages.remove(i);
                return;
            }
        }
    }

    /**
     * Replaces the first entry with the same id in place, keeping its position, or appends when
     * none matches; no step is recorded.
     */
    public void putExtraCollage(CollageInfo collage) {
        if (collage == null)
            return;
        int pos = 0;
        boolean isInsert = false;
        for (int i = pos; i < extraCollages.size(); i++) {
            if (extraCollages.get(i).getId() == collage.getId()) {
                pos = i;
                isInsert = true;
                break;
            }
        }
        if (isInsert) {
            extraCollages.set(pos, collage);
        } else {
            extraCollages.add(collage);
        }
    }

    /**
     * A word whose id is already present replaces that entry without a history step; only a new id
     * records an add step.
     */
    public void saveWord(WordInfoExt word) {
        if (word == null) return;
        int pos = 0;
        for (int i = pos; i < this.words.size(); i++) {
            if (this.words.get(i).getId() == word.getId()) {
                pos = i;
                this.words.set(pos, word);
                return;
            }
        }

        record(addLabel, 30);
        // The list and the history step share this one copy, not the caller's object.
        WordInfoExt snapshot = word.copy();
        this.words.add(snapshot);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(snapshot);
        }
        notifyListener(30, true);

    }

    /**
     * Pushes the saved snapshot as the step's inputs, then attaches the new word as data, so the
     * step holds both the before and after states.
     */
    public void updateWord(WordInfoExt newWord) {
        if (newWord == null) {
            return;
        }
        pushOperation(30, adjustLabel, wordSnapshot);

        // Every entry with a matching id is replaced. ArrayList.set is not a structural change, so
        // replacing during this for-each loop does not end the iteration.
        for (WordInfoExt word : words) {
            if (word.getId() == newWord.getId()) {
                int pos = words.indexOf(word);
                words.set(pos, newWord);
            }
        }

        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(newWord);
        }
        notifyListener(30, true);
    }

    /**
     * The step is recorded and the caller's object attached before removal, so the history keeps
     * the deleted word; only the first id match is removed.
     */
    public void removeWord(WordInfoExt word) {
        record(deleteLabel, 30);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(word);
        }
        for (int i = 0; i < words.size(); i++) {
            WordInfoExt w = words.get(i);
            if (w.getId() == word.getId()) {
                words.remove(i);
                break;
            }
        }
    }


    /**
     * A known id replaces its entry silently. For a new collage, the step stores a CollageInfo
     * built from it with a false flag, not the list entry itself.
     */
    public void addCollage(CollageInfo collage) {
        if (collage == null)
            return;
        int pos = 0;
        for (int i = pos; i < collages.size(); i++) {
            if (collages.get(i).getId() == collage.getId()) {
                pos = i;

                collages.set(pos, collage);
                return;
            }
        }

        record(addLabel, 5);

        collages.add(collage);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(new CollageInfo(collage, false));
        }
        notifyListener(5, true);

    }

    public void updateCollage(CollageInfo newCollage, String label, int operationType) {
        if (newCollage == null) {
            return;
        }
        // The step is recorded even when no collage has the same id, in which case the list is
        // left unchanged.
        record(label, operationType);

        for (CollageInfo collageInfo : collages) {
            if (collageInfo.getId() == newCollage.getId()) {
                int pos = collages.indexOf(collageInfo);
                collages.set(pos, newCollage);
                break;
            }
        }

        if (undoStack.peekFirst() != null) {
            // Only the collage's id is attached here, not the collage.
            undoStack.peekFirst().addData(newCollage.getId());
        }
        notifyListener(operationType, true);
    }

    /**
     * Records under type 75, which has no branch in labelFor, so the shown label starts with a tab
     * followed by the copy string.
     */
    public void addCollageCopy(CollageInfo newCollage) {
        if (newCollage == null) {
            return;
        }
        for (CollageInfo collageInfo : collages) {
            if (collageInfo.getId() == newCollage.getId()) {
                int pos = collages.indexOf(collageInfo);
                collages.set(pos, newCollage);
                return;
            }
        }

        record(context.getResources().getString(R.string.preview_copy), 75);

        collages.add(newCollage);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(newCollage);
        }
        notifyListener(75, true);
    }

    public void removeCollage(CollageInfo collage) {
        if (collage == null)
            return;
        // Recorded before the list changes, with the caller's collage attached as the step's data.
        record(deleteLabel, 5);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(collage);
        }
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo collageInfo = collages.get(i);
            if (collageInfo.getId() == collage.getId()) {
                collages.remove(i);
                break;
            }
        }
    }

    public void addGraffiti(GraffitiInfo newGraffiti) {
        if (newGraffiti == null) return;
        // No id check is made, so adding the same graffiti twice stores it twice.
        record(addLabel, 12);
        graffiti.add(newGraffiti);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(newGraffiti);
        }
        notifyListener(12, true);
    }

    public void removeGraffiti(GraffitiInfo gr) {
        if (gr == null)
            return;
        // The step and its data come first; then only the first entry with the same id is removed.
        record(deleteLabel, 12);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(gr);
        }
        for (int i = 0; i < graffiti.size(); i++) {
            GraffitiInfo g = graffiti.get(i);
            if (g.getId() == gr.getId()) {
                graffiti.remove(i);
                break;
            }
        }
    }

    public void removeMo(MOInfo mo, boolean isMo) {
        if (mo == null)
            return;
        // isMo selects type 9 for a mosaic step and type 11 for the other kind; both share the
        // moInfos list.
        if (isMo) {
            record(deleteLabel, 9);
        } else {
            record(deleteLabel, 11);
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(mo);
        }
        for (int i = 0; i < moInfos.size(); i++) {
            MOInfo item = moInfos.get(i);
            if (item.getId() == mo.getId()) {
                moInfos.remove(i);
                break;
            }
        }
    }

    public void addMo(MOInfo mo, boolean isMo) {
        if (mo == null) return;
        if (isMo) {
            record(addLabel, 9);
        } else {
            record(addLabel, 11);
        }
        // The list and the history step get two separate copies, so editing one does not affect
        // the other; the listener gets type 9 for either kind.
        moInfos.add(mo.copy());

        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(mo.copy());
        }
        notifyListener(9, true);
    }

    public void updateMo(MOInfo mo, boolean isMo) {
        if (mo == null) return;
        if (isMo) {
            // Records under type 9 or 11 as in addMo; only the first matching id is replaced.
            record(adjustLabel, 9);
        } else {
            record(adjustLabel, 11);
        }
        for (int i = 0; i < moInfos.size(); i++) {
            MOInfo item = moInfos.get(i);
            if (item.getId() == mo.getId()) {
                moInfos.set(i, mo);
                break;
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(mo);
        }
        notifyListener(9, true);
    }

    public void addEffect(EffectInfo effect) {
        if (effect == null) return;
        record(addLabel, 6);
        // The list keeps a copy while the step keeps the caller's original object.
        effectInfos.add(effect.copy());
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(effect);
        }
        notifyListener(6, true);
    }

    public void removeEffect(EffectInfo effect) {
        if (effect == null)
            return;
        record(deleteLabel, 6);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(effect);
        }
        // Matching is by the EffectsTag number rather than by object, and all matches are removed.
        // Example: tags [3, 3, 5] with id 3 remove index 0, i-- revisits index 0 (now the second
        // 3) and removes it, leaving [5].
        int id = ((EffectsTag) effect.getTag()).getNId();
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo eff = effectInfos.get(i);
            if (((EffectsTag) eff.getTag()).getNId() == id) {
                effectInfos.remove(i);
                i--;
            }
        }
    }

    /**
     * id is the tag number of the entries to replace; every entry with it is replaced, and the
     * step stores the old and new tag numbers as an int pair.
     */
    public void updateEffect(EffectInfo effect, int id) {
        if (effect == null) return;
        record(adjustLabel, 6);
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo eff = effectInfos.get(i);
            if (((EffectsTag) eff.getTag()).getNId() == id) {
                effectInfos.set(i, effect);
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(new int[]{id, ((EffectsTag) effect.getTag()).getNId()});
        }
    }

    /**
     * Both sticker methods have empty bodies, and isStickerValid returns true for any argument.
     */
    public void addStickerOp(StickerInfo sticker) {
    }

    public void replaceSticker(StickerInfo oldInfo, StickerInfo newInfo) {
    }

    public boolean isStickerValid(StickerInfo sticker) {
        return true;
    }

    private ArrayList<SoundInfo> sounds = new ArrayList<>();

    public void addSound(SoundInfo sound) {
        if (sound == null)
            return;
        record(addLabel, 32);
        // The same copy goes to the list and to the history step.
        SoundInfo soundCopy = new SoundInfo(sound);
        sounds.add(soundCopy);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(soundCopy);
        }
        notifyListener(32, true);
    }

    public void removeSound(SoundInfo sound) {
        if (sound == null)
            return;
        record(deleteLabel, 32);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(sound);
        }
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo s = sounds.get(i);
            if (s.getId() == sound.getId()) {
                sounds.remove(i);
                break;
            }
        }
    }

    /**
     * The step stores the volume array rather than the sound; only the first entry with the same
     * id is replaced.
     */
    public void updateSound(SoundInfo sound, int[] volume) {
        if (sound == null)
            return;
        record(adjustLabel, 32);
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo s = sounds.get(i);
            if (s.getId() == sound.getId()) {
                sounds.set(i, sound);
                break;
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(volume);
        }
        notifyListener(32, true);
    }

    public void addSoundEffect(SoundInfo sound) {
        if (sound == null)
            return;
        record(addLabel, 33);
        // Unlike addSound, the caller's own object is stored in the list and in the step.
        soundEffects.add(sound);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(sound);
        }
        notifyListener(33, true);
    }

    public void removeSoundEffect(SoundInfo sound) {
        if (sound == null)
            return;
        record(deleteLabel, 33);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(sound);
        }
        for (int i = 0; i < soundEffects.size(); i++) {
            SoundInfo s = soundEffects.get(i);
            if (s.getId() == sound.getId()) {
                soundEffects.remove(i);
                break;
            }
        }
    }

    /**
     * Every sound effect with a matching id is replaced, and the step keeps only the volume array.
     */
    public void updateSoundEffect(SoundInfo sound, int[] volume) {
        if (sound == null) {
            return;
        }
        record(adjustLabel, 33);
        for (int i = 0; i < soundEffects.size(); i++) {
            SoundInfo s = soundEffects.get(i);
            if (s.getId() == sound.getId()) {
                soundEffects.set(i, sound);
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(volume);
        }
        notifyListener(33, true);
    }

    private ArrayList<AudioInfo> audios = new ArrayList<>();

    public void addAudio(AudioInfo audio) {
        if (audio == null)
            return;
        record(addLabel, 34);
        // The list and the step share this one copy of the caller's audio.
        AudioInfo radioInfo = new AudioInfo(audio);
        audios.add(radioInfo);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(radioInfo);
        }
        notifyListener(34, true);
    }

    public void removeAudio(AudioInfo audio) {
        if (audio == null) {
            return;
        }
        record(deleteLabel, 34);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(audio);
        }
        for (int i = 0; i < audios.size(); i++) {
            AudioInfo s = audios.get(i);
            if (s.getId() == audio.getId()) {
                audios.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces every matching id and keeps only the volume array in the step.
     */
    public void updateAudio(AudioInfo audio, int[] volume) {
        if (audio == null) {
            return;
        }
        record(adjustLabel, 34);
        for (int i = 0; i < audios.size(); i++) {
            AudioInfo s = audios.get(i);
            if (s.getId() == audio.getId()) {
                audios.set(i, audio);
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(volume);
        }
        notifyListener(34, true);
    }

    /**
     * Every shown call through notifyListener passes true.
     */
    public interface HistoryListener {
        void onHistoryChanged(boolean canUndo);
    }


    /**
     * Returns the live list, so changes by the caller alter this session directly.
     */
    public ArrayList<AudioInfo> getAudios() {
        return audios;
    }

    public ArrayList<CollageInfo> getCollages() {
        return collages;
    }


    private ArrayList<EffectInfo> effectInfos = new ArrayList<>();

    public ArrayList<EffectInfo> getEffects() {
        return effectInfos;
    }

    private ArrayList<com.dalrivio.publik.utils.FilterConfigHolder> paramList = new ArrayList<>();

    public ArrayList<com.dalrivio.publik.utils.FilterConfigHolder> getParams() {
        return paramList;
    }


    /**
     * Returns a new list of the graffiti that have started, but the sort and setTimelineTo change
     * the stored entries themselves.
     */
    public ArrayList<GraffitiInfo> getGraffiti() {
        ArrayList<GraffitiInfo> started = new ArrayList<>();
        if (graffiti.size() >= 2) {
            // Sorts the stored list in place; with a null comparator, Collections.sort uses the
            // elements' natural ordering.
            Collections.sort(graffiti, graffitiComparator);
        }
        for (GraffitiInfo graffitiInfo : graffiti) {
            // Example at position 500: start 0 and end 300 is returned unchanged; start 200 and
            // end 800 is returned after setTimelineTo(500); start 600 is left out.
            if (graffitiInfo.getStart() <= currentPosition) {
                if (graffitiInfo.getEnd() > currentPosition) {
                    graffitiInfo.setTimelineTo(currentPosition);
                }
                started.add(graffitiInfo);
            }
        }

        return started;
    }

    /**
     * Read by getGraffiti as the current time position; it defaults to 0.
     */
    private int currentPosition;

    public ArrayList<MOInfo> getMos() {
        return moInfos;
    }

    public ArrayList<SoundInfo> getSounds() {
        return sounds;
    }

    public ArrayList<SoundInfo> getSoundEffects() {
        return soundEffects;
    }

    private ArrayList<SoundInfo> soundEffects = new ArrayList<>();

    public IMediaParamImp getMediaParam() {
        return mediaParam;
    }

    private IMediaParamImp mediaParam = null;

    private Scene scene = null;

    /**
     * Returns the newest step without removing it, or null when the history is empty.
     */
    public EditOperation peekUndo() {
        if (undoStack.peekFirst() != null) {
            return undoStack.peekFirst();
        }
        return null;
    }


    /**
     * Type 10 steps take the watermark prefix; aBoolean chooses the replace label over the add
     * label. The current cover and the step each get their own copy.
     */
    public void updateCover(CollageInfo collageInfo, boolean aBoolean) {
        if (aBoolean) {
            record(replaceLabel, 10);
        } else {
            record(addLabel, 10);
        }
        currentCollage = collageInfo.copy();
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(collageInfo.copy());
        }
    }

    /**
     * Records a delete step but keeps the caller's object as the current cover, while the step
     * gets a copy.
     */
    public void setCover(CollageInfo collageInfo) {
        record(deleteLabel, 10);

        currentCollage = collageInfo;
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().addData(collageInfo.copy());
        }
    }

    private MediaCoverInfo coverInfo = null;

    private float timeScale = 0;

    /**
     * Refills the list in place without recording a step and skips null entries.
     */
    public void setCollages(ArrayList<CollageInfo> collagess) {
        collages.clear();
        if (collagess != null && collagess.size() > 0) {
            for (int i = 0; i < collagess.size(); i++) {
                CollageInfo info = collagess.get(i);
                if (info != null) {
                    collages.add(info);
                }
            }
        }
    }

    /**
     * Unlike setCollages, addAll keeps any null entries; no history step is recorded.
     */
    public void setWords(ArrayList<WordInfoExt> wordss) {
        words.clear();
        if (wordss != null && wordss.size() > 0) {
            words.addAll(wordss);
        }
    }

    public void setStickers(ArrayList<StickerInfo> ss) {
        stickers.clear();
        if (ss != null && ss.size() > 0) {
            stickers.addAll(ss);
        }
    }

    /**
     * Stays in effect until set back to false, so every record call in between is skipped.
     */
    public void setSuppressRecord(boolean suppressRecord) {
        this.suppressRecord = suppressRecord;
    }

    public void setCurrentCollage(CollageInfo currentCollage) {
        this.currentCollage = currentCollage;
    }

    public void setGraffiti(ArrayList<GraffitiInfo> g) {
        graffiti.clear();
        if (g != null && g.size() > 0) {
            graffiti.addAll(g);
        }

    }

    public void setSounds(ArrayList<SoundInfo> list) {
        sounds.clear();
        if (list != null && list.size() > 0) {
            sounds.addAll(list);
        }
    }

    public void setSoundEffects(ArrayList<SoundInfo> list) {
        soundEffects.clear();
        if (list != null && list.size() > 0) {
            soundEffects.addAll(list);
        }
    }

    public void setMos(ArrayList<MOInfo> moInfoss) {
        moInfos.clear();
        if (moInfoss != null && moInfoss.size() > 0) {
            moInfos.addAll(moInfoss);
        }
    }

    private int counter = 0;

    private float volume = 0.5f;
    private int percent = 100;
    private boolean locked = false;

    private int index = 0;
    private ArrayList snapshot = null;


}
