/*
 * Turns a list of text nodes into speech clips, one node at a time on a pool thread, and fits the
 * subtitle timing to those clips. startAudioGeneration resets the shared cursor, offset and
 * progress state and bumps a generation counter. synthesizeNode then requests one clip, and its
 * success callback stretches that node to fit the clip, shifts later nodes by the accumulated
 * overrun and requests the next node. Progress, failure text and completion (a null posted to
 * musicList) are published with postValue, because the callbacks run off the main thread.
 * splitTextIntoNodes is a separate helper that builds fixed-length nodes from raw text.
 */
package com.pelvovik.demo.text.vm;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.TTSHelper;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.TextSplitter;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.tts.Callback;

import java.util.ArrayList;
import java.util.List;

public class AudioActivityViewModel extends AndroidViewModel {
    private MutableLiveData<Integer> progress = new MutableLiveData<>(0);
    private MutableLiveData<ArrayList<TextNode>> textNodesLiveData = new MutableLiveData<>();
    private MutableLiveData<String> subtitleText = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Music>> musicList = new MutableLiveData<>();

    public MutableLiveData<Float> getProgressValue() {
        return progressValue;
    }

    /**
     * Fraction of the whole run completed, from 0 toward 1; each node owns a slice of width
     * progressStep.
     */
    private MutableLiveData<Float> progressValue = new MutableLiveData<>();
    private ArrayList<TextNode> textNodes;


    /**
     * Index of the node being synthesized; it is advanced only after a successful clip.
     */
    private int currentIndex;
    /**
     * Total seconds by which earlier clips overran their nodes; it is added to each later node
     * before that node is fitted.
     */
    private float timeOffset;
    private boolean cancelled = false;
    /**
     * Incremented on every start and captured by each request, so callbacks left over from an
     * earlier run see a different value and are ignored.
     */
    private volatile int generation;

    private float baseProgress = 0f;
    private float progressStep;

    public AudioActivityViewModel(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<Integer> getProgress() {
        return progress;
    }

    public MutableLiveData<String> getSubtitleText() {
        return subtitleText;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<ArrayList<Music>> getMusicList() {
        return musicList;
    }

    public MutableLiveData<ArrayList<TextNode>> getTextNodes() {
        return textNodesLiveData;
    }


    public void cancel() {
        cancelled = true;
    }

    /**
     * Precondition: textNodes must be non-empty, otherwise progressStep becomes infinite and
     * textNodes.get(0) throws on the pool thread. The list is held by reference, and its nodes are
     * updated in place.
     */
    public void startAudioGeneration(Context context, ArrayList<TextNode> textNodes, ItemVoice itemVoice) {
        currentIndex = 0;
        this.textNodes = textNodes;
        timeOffset = 0f;
        cancelled = false;
        generation++;
        baseProgress = 0f;
        // Example: 4 nodes give a step of 0.25, so the node at index 2 starts at a progress of
        // 0.5.
        progressStep = 1f / textNodes.size();
        ThreadPoolUtils.execute(() -> {
            runSynthesis(itemVoice);
        });
    }


    private void runSynthesis(ItemVoice itemVoice) {
        synthesizeNode(itemVoice);
    }

    private void synthesizeNode(ItemVoice itemVoice) {
        if (cancelled) return;
        final int runGeneration = generation;

        String path = StoragePaths.getTempFilePath("tts", "mp3");
        TextNode node = textNodes.get(currentIndex);
        baseProgress = currentIndex * progressStep;
        progressValue.postValue(baseProgress);

        TTSHelper.synthesize(
                node.getText(),
                itemVoice.getShortName(),
                itemVoice.getLocale(),
                path,
                new Callback() {
                    @Override
                    public void onSuccess(String filePath, String message) {
                        LogUtil.i("AudioActivityViewModel", "onSuccess: " + message + " " + filePath);
                        if (cancelled || runGeneration != generation) return;
                        // Marks 60% of this node's slice once its audio exists; e.g. index 1 of 4
                        // posts 0.25 + 0.15 = 0.4.
                        progressValue.postValue(baseProgress + 0.6f * progressStep);

                        currentIndex++;

                        // Shifts this node by the overrun of all previous nodes before its begin
                        // time is used below.
                        node.offsetTime(timeOffset);
                        Music music = BaseVirtual.createMusic(filePath);
                        // The clip's end on the timeline is its duration less 0.4 s, counted from
                        // the node's begin; e.g. a 3.0 s clip for a node beginning at 10 s ends at
                        // 12.6 s.
                        float endTime = music.getDuration() - 0.4f + node.getBegin();
                        music.setTimelineRange(node.getBegin(), endTime);

                        // Nodes only grow here: a node 10–12 s with endTime 12.6 ends at 12.6, and
                        // timeOffset rises by 0.6 to push every later node. A node already ending
                        // later keeps its end, and the offset is unchanged.
                        if (node.getEnd() < endTime) {
                            timeOffset += (endTime - node.getEnd());
                            node.setEnd(endTime);
                        }

                        node.setTTSMusic(music);

                        // The next node is requested from inside this callback, so the chain runs
                        // strictly one clip at a time.
                        if (currentIndex > textNodes.size() - 1) {
                            musicList.postValue(null);
                        } else {
                            synthesizeNode(itemVoice);
                        }
                    }

                    @Override
                    public void onFailed(com.alvaza.tts.constant.Error error, String message) {
                        Log.e("AudioActivityViewModel", "onFailed: " + error + " " + message);
                        if (cancelled || runGeneration != generation) return;
                        // A failure ends the chain: currentIndex stays put, no further node is
                        // requested, and only a localized message is posted.
                        errorMessage.postValue(getApplication().getString(R.string.auto_recognition_failed));
                    }

                    @Override
                    public void onText(List<com.alvaza.tts.TextNode> nodeList, String message) {

                    }
                }
        );
    }

    /**
     * Appends nodes for each piece returned by TextSplitter.splitWords. Pieces longer than 8 characters are cut into
     * 8-character chunks. Every node gets a 2 s slot, placed back to back from offsetTime. Empty
     * text adds nothing.
     */
    public void splitTextIntoNodes(ArrayList<TextNode> nodes, String text, float offsetTime) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String[] strings = TextSplitter.splitWords(text);
        // Counts the nodes added in this call across all pieces, so slots continue from one piece
        // to the next and the first begins exactly at offsetTime.
        int index = 0;
        int maxLineChars = 8;
        float durationPerLine = 2.0f;

        for (String str : strings) {
            String remainingText = str;

            while (remainingText != null && remainingText.length() > maxLineChars) {
                TextNode node = new TextNode();

                // A piece shorter than 1.3 × 8 = 10.4 characters is kept whole: a 9- or
                // 10-character piece stays one node, while a 20-character piece becomes 8, then 8
                // again (12 is not below 10.4), and a 4-character remainder.
                if (remainingText.length() < maxLineChars * 1.3f) {
                    node.setText(remainingText);
                    remainingText = null;
                } else {
                    node.setText(remainingText.substring(0, maxLineChars));
                    remainingText = remainingText.substring(maxLineChars);
                }

                node.setBegin(index * durationPerLine + offsetTime);
                node.setEnd(node.getBegin() + durationPerLine);
                // Continued is 0.3 for nodes made inside the loop and 0.4 for the final remainder.
                node.setContinued(0.3f);

                index = index + 1;
                nodes.add(node);
            }

            // Reached with a remainder of at most 8 characters, or with a short piece that never
            // entered the loop; an empty piece adds no node.
            if (!TextUtils.isEmpty(remainingText)) {
                TextNode node = new TextNode();

                node.setText(remainingText);
                node.setBegin(index * durationPerLine + offsetTime);
                node.setEnd(node.getBegin() + durationPerLine);
                node.setContinued(0.4f);

                index = index + 1;


                nodes.add(node);
            }
        }
    }
}
