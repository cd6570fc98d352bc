/*
 * Turns text into audio piece by piece: parseText cuts the text into SpeechSegments of
 * SpeechPieces, and start submits one SynthesisTask per piece to a fresh SynthesisThreadPool.
 * Tasks and callbacks report back through the package-visible fields, and handler confirms the
 * all-done case on the main thread. countMatchedChars later maps a playback time to the number of
 * characters spoken. Audio paths from a previous run are gathered by collectTextFiles and deleted
 * by cleanup.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.MediaFileUtils;
import com.tradplus.ads.TextSplitter;
import com.tradplus.ads.SpeechPiece;
import com.tradplus.ads.SpeechSegment;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.tts.TextNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文本转语音控制器
 */
public class TextToSpeechActivityViewModel extends ViewModel {

    /**
     * Used for the first cut (limit 20 or less), so commas also end a piece; later cuts use
     * sentenceDelimiters, which leave commas out.
     */
    private final String clauseDelimiters = "[,，。？！?!;；\n]";
    private final String sentenceDelimiters = "[。？！?!;；\n]";
    private final int THREAD_POOL_SIZE = 4;
    /**
     * Shared with SynthesisTask and SynthesisCallback, which read or write these directly.
     */
    boolean showProgress;
    float progressStep;
    int totalSegments;
    SynthesisListener listener;
    private SynthesisThreadPool executor;
    /**
     * Rebuilt by parseText on each start and read by countMatchedChars and collectTextFiles.
     */
    private ArrayList<SpeechSegment> segments = new ArrayList<>();
    private List<String> textFiles = new ArrayList<>();
    MutableLiveData<Float> progress = new MutableLiveData<>();
    // 完成数
    int completedCount;

    private SoundInfo soundInfo;
    // 是否分割文本
    private boolean splitText;
    /**
     * Share of the progress range that synthesis fills: 0.3 when progress is shown without split
     * text, otherwise 1.
     */
    public float audioRatio = 0.3f;

    /**
     * Bound to the main looper, so the all-done check and onAllSynthesized run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageAllDone) {
                // Fires only when the pool reports as many completed tasks as there are pieces;
                // otherwise the message does nothing and a later success sends a new one.
                if (executor.getCompletedTaskCount() == totalSegments) {
                    LogUtil.i("TextToSpeechActivityVie", "handleMessage: all success");
                    listener.onAllSynthesized();
                }
            }
        }
    };
    /**
     * Same code SynthesisCallback sends after each success when progress is shown.
     */
    private final int messageAllDone = 3;

    public TextToSpeechActivityViewModel() {
    }

    /**
     * Width added to a piece's length when padding is asked for; countMatchedChars advances
     * through the text by these lengths, padding included.
     */
    private int getPadding(boolean pad) {
        return pad ? 6 : 0;
    }

    /**
     * 添加最小的字幕单元
     *
     * @param musicMerged 所属的段落
     * @param needPadding 是否补齐换行宽度
     * @param duration    停顿时长
     */
    private void addSegment(SpeechSegment musicMerged, boolean needPadding, float duration) {
        String text = musicMerged.getText();
        // Texts up to 20 characters become one piece; longer ones are cut by splitAndAddSegment
        // starting with limit 20.
        if (text.length() > 20) {
            splitAndAddSegment(musicMerged, text, 20, needPadding, duration);
        } else {
            musicMerged.addPiece(new SpeechPiece(text,
                    text.length() + getPadding(needPadding),
                    duration));
        }
    }

    /**
     * 1.在前limit个字之后查找第一个切分标点，limit<=20时用[,，。？！?!;；\n]，否则用[。？！?!;；\n]
     * 2.找到时，前limit个字加上到该标点为止的文本作为一段添加到列表中
     * 3.剩余文本以limit=100继续递归拆分
     * 4.没找到时，整段文本作为一段添加
     */
    private void splitAndAddSegment(SpeechSegment musicMerged, String textMax, int limit, boolean padding, float duration) {
        if (textMax.length() <= limit) {
            // 剩余文本已经很小了
            musicMerged.addPiece(new SpeechPiece(textMax,
                    textMax.length() + getPadding(padding),
                    duration));
            return;
        }

        String rawBegin = textMax.substring(0, limit);
        String rawEnd = textMax.substring(limit);
        String pattern = limit <= 20 ? clauseDelimiters : sentenceDelimiters;
        Pattern p = Pattern.compile(pattern);
        // split drops trailing empty strings, so the array has more than one entry only if text
        // follows the first delimiter; a rawEnd like "abc，" gives one entry and the whole text
        // stays one piece.
        String[] strArray = p.split(rawEnd);
        if (strArray != null && strArray.length > 1) {
            StringBuffer sb = new StringBuffer(rawBegin);
            // The delimiter is one character, so index points just past it. Example: 20 leading
            // characters then rawEnd "xyz，rest" give a first piece of those 20 plus "xyz，" (24
            // characters, no pause), and "rest" fits under limit 100 and becomes the last piece.
            int index = strArray[0].length() + 1;
            sb.append(rawEnd.substring(0, index));

            // 找到了标点符号，提取当前text和剩余text，然后继续提取
            String textCurrent = sb.toString();
            SpeechPiece item = new SpeechPiece(textCurrent,
                    textCurrent.length(),
                    0f);
            musicMerged.addPiece(item);

            String textNext = rawEnd.substring(index);
            if (!TextUtils.isEmpty(textNext)) {
                // Later pieces use limit 100. Only the last piece carries padding and
                // duration.
                splitAndAddSegment(musicMerged, textNext, 100, padding, duration);
            }
        } else {
            // 没有找到标点符号
            musicMerged.addPiece(new SpeechPiece(textMax,
                    textMax.length() + getPadding(padding),
                    duration));
        }
    }

    /**
     * Returns the text between the last slash and the last dot, for example "tts123" for
     * "/cache/tts123.mp3"; null when either is missing.
     */
    private String extractFileName(String url) {
        int lastSlashIndex = url.lastIndexOf("/");
        int dotIndex = url.lastIndexOf(".");
        if (lastSlashIndex != -1 && dotIndex != -1) {
            return url.substring(lastSlashIndex + 1, dotIndex);
        } else {
            return null;
        }
    }

    /**
     * 按原始文本拆分
     *
     * @param text 原始文本
     */
    private void parseText(String text) {
        segments.clear();
        // 各段以“s]”结尾，每段末尾4个字符为停顿信息，其中后3位是停顿时长
        String[] txtArr = text.split("s]", -1);
        int slen = txtArr.length;
        // split keeps trailing empty strings here. So for text ending in "s]", the final marker is
        // parsed in the loop and the empty remainder adds no piece.
        if (slen > 1) {
            for (int i = 0; i < slen - 1; i++) {
                String src = txtArr[i];
                String body = src.substring(0, src.length() - 4);
                float value = Float.valueOf(src.substring(src.length() - 3));
                SpeechSegment musicMerged = new SpeechSegment(body);
                if (splitText) {
                    // 在文本对齐的界面中，需要进一步分割每一行
                    List<String> arrLines = TextSplitter.splitLines(body, 15);
                    int len = arrLines.size();
                    for (int j = 0; j < len; j++) {
                        String line = arrLines.get(j);
                        // 只有最后一行补齐换行宽度并带上停顿时长
                        musicMerged.addPiece(j == len - 1 ?
                                new SpeechPiece(line, line.length() + getPadding(true), value) :
                                new SpeechPiece(line, line.length(), 0f));
                    }
                } else {
                    // 对于过长的句子，递归拆分成多段
                    addSegment(musicMerged, true, value);
                }
                segments.add(musicMerged);
            }
            if (txtArr[slen - 1].isEmpty()) {
                return;
            }
            // Text after the last marker has no pause, so its pieces get duration 0 and no
            // padding.
            String last = txtArr[slen - 1];
            SpeechSegment musicMerged = new SpeechSegment(last);
            if (splitText) {
                // 在文本对齐的界面中，需要进一步分割每一行
                List<String> arrLines = TextSplitter.splitLines(last, 15);
                for (String arrLine : arrLines) {
                    musicMerged.addPiece(new SpeechPiece(arrLine, arrLine.length(), 0f));
                }
            } else {
                addSegment(musicMerged, false, 0f);
            }
            segments.add(musicMerged);
        } else {
            // With no marker, the whole text is one segment without pause or padding.
            SpeechSegment musicMerged = new SpeechSegment(text);
            if (splitText) {
                // 在文本对齐的界面中，需要进一步分割每一行
                List<String> arrLines = TextSplitter.splitLines(text, 15);
                for (String arrLine : arrLines) {
                    musicMerged.addPiece(new SpeechPiece(arrLine, arrLine.length(), 0f));
                }
            } else {
                addSegment(musicMerged, false, 0f);
            }
            segments.add(musicMerged);
        }
    }

    private void deleteTextFiles() {
        // Paths whose file is already gone are skipped, so paths listed twice do no harm.
        for (String textFile : textFiles) {
            File file = new File(textFile);
            if (file.exists()) {
                file.delete();
            }
        }
        textFiles.clear();
    }

    public MutableLiveData<Float> getProgress() {
        return progress;
    }

    /**
     * 统计当前界面下，已经语音合成的字符数
     *
     * @param currentTime 当前时间
     * @param rawText     原始文本
     * @param ratio       速率
     * @return 已合成的字符数
     */
    public int countMatchedChars(float currentTime, String rawText, float ratio) {
        StringBuffer result = new StringBuffer();
        StringBuffer buffer = new StringBuffer(rawText);

        int slen = 0;
        // slen is where the current piece starts in rawText; it advances by the length of each
        // fully played piece, padding included.
        for (int h = 0; h < segments.size(); h++) {
            List<SpeechPiece> subItems = segments.get(h).getPieces();
            int size = subItems.size();
            for (int i = 0; i < size; i++) {
                SpeechPiece item = subItems.get(i);
                float itemStartTime = item.getStartTime();
                float itemDuration = item.getEndTime();
                // A piece with no audio yet or an end time of 0 stops the walk through the rest of
                // its segment.
                if (!TextUtils.isEmpty(item.getAudioPath()) && itemDuration != 0) {
                    // Pieces that end by currentTime count in full.
                    if (itemDuration <= currentTime) {
                        result.append(rawText.substring(slen, slen + item.getLength()));
                        slen += item.getLength();
                    } else {
                        StringBuffer src = new StringBuffer(buffer.substring(slen));
                        List<TextNode> nodes = item.getTextNodes();
                        int nodeSize = nodes.size();
                        StringBuffer target = new StringBuffer(src);
                        for (int j = 0; j < nodeSize; j++) {
                            TextNode node = nodes.get(j);
                            // The node start is divided by 10,000,000 and by ratio; with start
                            // 15,000,000 and ratio 1 that is 1.5, so at 1.0 second into the piece
                            // the loop stops before this node.
                            float localDuration = node.getStart() / 10000000F / ratio;
                            String text = node.getText();
                            if (localDuration > currentTime - itemStartTime) {
                                break;
                            }
                            // Each spoken node consumes text up to the end of its first match in
                            // what remains, so repeated words are matched in order.
                            int index = target.indexOf(text) + text.length();
                            result.append(target.substring(0, index));
                            String src2 = target.substring(index, target.length());
                            target = new StringBuffer(src2);
                        }
                    }
                } else {
                    break;
                }
            }
        }
        return result.length();
    }

    public ArrayList<SpeechSegment> getSegments() {
        return segments;
    }

    /**
     * 保存语音
     */
    public void saveAudio(Context context, Uri treeUri, String pathBgm) {
        DocumentFile dir = DocumentFile.fromTreeUri(context, treeUri);
        // The saved file keeps the source file's name, for example "tts123.mp3" for
        // "/cache/tts123.mp3", inside the folder given by treeUri.
        String fileName = extractFileName(pathBgm) + ".mp3";
        DocumentFile destFile = dir.createFile("audio/mpeg", fileName);
        MediaFileUtils.copyFileToUri(context, pathBgm, destFile.getUri());
    }

    /**
     * 语音合成
     *
     * @param body             原始文本
     * @param item             音色
     * @param synthesisListene 完成监听
     */
    public void start(boolean progressShow, boolean splitText, String body, ItemVoice item, SynthesisListener synthesisListene) {
        this.showProgress = progressShow;
        this.splitText = splitText;
        // 记录上一次合成的音频文件，便于之后清理
        collectTextFiles();

        this.listener = synthesisListene;

        // Runs after collectTextFiles, since parseText clears segments and the old audio paths
        // would be lost.
        parseText(body);
        int size = this.segments.size();
        List<SpeechPiece> itemList = new ArrayList<>();

        for (int h = 0; h < size; h++) {
            itemList.addAll(segments.get(h).getPieces());
        }

        if (progressShow && !splitText) {
            this.audioRatio = 0.3f;
        } else {
            this.audioRatio = 1f;
        }
        // Each finished piece moves progress by this step; 10 pieces with ratio 0.3 give 0.03
        // each, reaching 0.3 when all are done.
        this.progressStep = audioRatio / itemList.size();
        // 线程池初始化一下
        if (this.executor != null) {
            // The previous pool is shut down; ThreadPoolExecutor.shutdown only refuses new tasks,
            // so its queued ones still run.
            this.executor.shutdown();
        }
        // The queue holds as many tasks as there are pieces, so no piece is rejected.
        this.executor = new SynthesisThreadPool(THREAD_POOL_SIZE, itemList.size());
        // Reset before any task is submitted, because tasks read these as soon as they run.
        this.totalSegments = itemList.size();
        this.completedCount = 0;

        for (int i = 0; i < itemList.size(); i++) {
            SpeechPiece segment = itemList.get(i);
            // Each task gets its index across all segments; a failure of index 0 always reaches
            // the listener.
            submitSynthesis(segment, i, item);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (executor != null) {
            executor.shutdown();
        }
    }

    public void cleanup() {
        ThreadPoolUtils.executeEx(() -> {
            deleteTextFiles();
        });
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }

    private void submitSynthesis(SpeechPiece item, int index, ItemVoice voice) {
        executor.execute(new SynthesisTask(this, item, voice, index));
    }

    /**
     * Adds the audio path of every synthesized piece in the current segments, without checking for
     * paths already listed.
     */
    public void collectTextFiles() {
        for (int h = 0; h < segments.size(); h++) {
            List<SpeechPiece> itemList = segments.get(h).getPieces();
            for (SpeechPiece item : itemList) {
                if (!TextUtils.isEmpty(item.getAudioPath())) {
                    textFiles.add(item.getAudioPath());
                }
            }
        }
    }

    public SoundInfo getSoundInfo() {
        return soundInfo;
    }
}
