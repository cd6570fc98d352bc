/*
 * Recognizes speech in an edit's audio and turns the recognized nodes into timed subtitle lines.
 * start() uses a cached audio file derived from audioPath if one exists. Otherwise it exports the
 * edit's audio, copies it to that path and then calls recognize. recognize hands the file to the
 * engine, whose listener fills results, breaks over-long nodes into shorter lines and reports to
 * the TaskCallback. cancel() flags the task for the export's progress callback and cancels a
 * recognition in progress; the engine stays in a final field so start() can run again.
 */
package com.pelvovik.handler.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.whisper.ResultText;
import com.tradplus.ads.TextSplitter;
import com.tradplus.ads.SubtitleParser;
import com.tradplus.ads.AsrUtils;
import com.tradplus.ads.AsrEngine;
import com.tradplus.ads.AsrListener;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecognitionTask implements Task2 {
    private final Context context;

    /**
     * The engine while a recognition may be running; set to null when it succeeds, fails or is
     * cancelled, and reset from engine by start().
     */
    private AsrEngine recognizer;
    private final AsrEngine engine;
    /**
     * Bound to the main looper so complete() runs on the main thread.
     */
    private final Handler handler;
    private TaskCallback callback;
    /**
     * Set by cancel(), cleared by start(), and read by the export's progress callback.
     */
    private boolean cancelled = false;
    private VirtualVideo editor;
    private final String audioPath;
    /**
     * Filled anew on each successful recognition; getResults hands out this same list.
     */
    private final ArrayList<ResultText> results = new ArrayList<>();
    private float sensitivity;
    private String name;

    public RecognitionTask(Context context, AsrEngine recognizer, VirtualVideo editor, String audioPath, float sensitivity){
        this.name =context.getString(R.string.vemultitrack_asr_ing);
        this.sensitivity = sensitivity;
        this.recognizer = recognizer;
        this.engine = recognizer;
        this.context = context;
        this.editor = editor;
        this.audioPath = audioPath;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Needs outPath to exist; otherwise it reports error type 6 with the export error text and
     * starts nothing.
     */
    private void recognize(String outPath){
        if(StoragePaths.fileExists(outPath)){
            // Both values are fixed from sensitivity before the engine starts, so the listener
            // uses the same ones for every node.
            final int maxChars = getMaxChars();
            final float threshold = getThreshold();

            recognizer.start(context, new AsrListener() {
                @Override
                public void onSuccess(List<TextNode> nodes) {

                    results.clear();

                    if(nodes!=null ){
                        for(TextNode node:nodes){
                            String text = node.getText();
                            if(TextUtils.isEmpty(text))continue;

                            // A node over maxChars is replaced by the lines splitNode builds and
                            // is not kept whole.
                            if(text.length()>maxChars){
                                splitNode(node);
                                continue;
                            }

                            ResultText result = new ResultText(node.hashCode(),text, TimeUtils.toMillis(node.getBegin()),TimeUtils.toMillis(node.getEnd())) ;
                            result.setTextSize(threshold);
                            results.add(result);
                        }
                    }

                    if(callback!=null){
                        // complete() runs on the main thread through handler; with no callback
                        // set, the lines are only kept in results.
                        handler.post(()->completeRecognition());
                    }
                    recognizer = null;
                }
                private void completeRecognition(){
                    callback.complete();
                }
                @Override
                public void onFailed(String error) {
                    // Two known service error codes map to types 5 and 4, and anything else to 8;
                    // unlike onSuccess, onError is called straight from this listener and is not
                    // posted through handler.
                    int type;
                    if("AuthFailure.SecretIdNotFound".equals(error)){
                        type = 5;
                    }else if("FailedOperation.UserHasNoFreeAmount".equals(error)){
                        type = 4;
                    }else{
                        type = 8;
                    }
                    if(callback!=null){
                        callback.onError(new CustomException(type,error));
                    }
                    recognizer = null;
                }
                // Splits a long node into lines, spreading the node's time evenly over its characters
                private void splitNode(TextNode node){
                    String text = node.getText();
                    List<String> lines = TextSplitter.splitLines(text,maxChars);
                    int start = TimeUtils.toMillis(node.getBegin());
                    int end = TimeUtils.toMillis(node.getEnd());
                    // Milliseconds per character, rounded down; text is longer than maxChars here,
                    // so the length is never zero. Example: begin 1000, end 3000 and 40 characters
                    // give 50.
                    int w = (end - start)/text.length();
                    StringBuilder sb = new StringBuilder();

                    for(String line:lines){
                        if(!TextUtils.isEmpty(line)) {
                            // A line starts after the characters of the earlier lines plus one for
                            // each space appended below. At 50 per character, a 20-character first
                            // line runs 1000 to 2000, and the next starts at 21*50+1000 = 2050.
                            int lineStart = sb.length() * w + start ;

                            int lineEnd = lineStart + w * line.length();
                            // Clamped so that no line runs past the node's end.
                            if(lineEnd>end){
                                lineEnd=end;
                            }
                            ResultText result = new ResultText(line.hashCode(), line, lineStart, lineEnd);
                            result.setTextSize(threshold);
                            results.add(result);
                            sb.append(line + " ");
                        }
                    }
                }
            },outPath);
        }else{
            if(callback !=null){
                callback.onError(new CustomException(6,
                        context.getResources().getString(R.string.vemultitrack_export_error)));
            }
        }
    }
    /**
     * Bands of sensitivity set the longest line: 1 or more gives 21, 0.75 gives 16, 0.45 gives 10,
     * 0.3 gives 5, and anything lower gives 3 (NaN too, since it fails every test). Example: 0.5
     * gives 10.
     */
    private int getMaxChars() {
        if (sensitivity >= 1) {
            return 21;
        } else if(sensitivity >= 0.75f){
            return 16;
        }else if(sensitivity >= 0.45f){
            return 10;
        }else if(sensitivity >= 0.3f) {
            return 5;
        }else{
            return 3;
        }
    }
    private float getThreshold(){
        return SubtitleParser.getFontSize(sensitivity);
    }
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Returns true in every case, whether recognition starts now, after an export, or not at all
     * because neither the temp file nor the editor is there.
     */
    public boolean start() {
        cancelled = false;
        recognizer = engine;
        String tempPath = StoragePaths.getTempFile(audioPath);
        if(StoragePaths.fileExists(tempPath)){
           recognize(tempPath);
        }else{
            if(editor!=null) {

                // The export goes to a cache path whose format name comes from the engine, and is
                // then copied to tempPath so later starts can skip the export.
                String cacheAudioPath = StoragePaths.getTempFilePath("Temp_audio", AsrUtils.getFormatName(recognizer));

                VideoConfig audioConfig = new VideoConfig();
                audioConfig.setAudioEncodingParameters(1, 16000, 128000);

                editor.export(context, cacheAudioPath, audioConfig, new ExportListener() {
                    @Override
                    public void onExportStart() {

                    }

                    @Override
                    public void onExportEnd(int resultType, int exception, String msg) {
                        // The editor is released and dropped after any export, so later calls to
                        // start depend on tempPath holding the copy.
                        editor.release();
                        editor = null;
                        if(resultType>= BaseVirtual.RESULT_SUCCESS){
                            FileUtils.syncCopyFile(new File(cacheAudioPath),new File(tempPath),null);
                            recognize(tempPath);
                        }else if(callback !=null) {
                            // A cancelled export reports type 7 with the cancel text, and any
                            // other failure type 6.
                            if (resultType == BaseVirtual.WHAT_EXPORT_CANCEL) {
                                String error = context.getResources().getString(R.string.vemultitrack_cancel_sub_recognition);
                                callback.onError(new CustomException(7,error));
                            }else{
                                String error = context.getResources().getString(R.string.vemultitrack_export_error);
                                callback.onError(new CustomException(6,error));
                            }
                        }
                    }

                    @Override
                    public boolean onExporting(int progress, int max) {
                        // Answers each progress report with false once cancel() has run.
                        return !cancelled;
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Only a recognition still running is cancelled; after success or failure, recognizer is
        // already null.
        if(recognizer!=null){
            recognizer.cancel();
            recognizer = null;
        }
    }

    @Override
    public String getName(){
        return name;
    }

    /**
     * A recognition may be stopped at any time (cancel stops its export or recognizer).
     */
    @Override
    public boolean canClose() {
        return true;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
    public ArrayList<ResultText> getResults(){
        return results;
    }

    public void setName(String name) {
        this.name = name;
    }
}
