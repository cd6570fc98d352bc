/*
 * Parses tab-separated face-tracking text into MorphInfo objects and caches them for the whole
 * process. Both parsing overloads check the cache by their source string first. They then get the
 * text, from a content Uri through readStream or from a file name through StoragePaths, pass it to
 * parseMorphInfo and cache only non-null results. parseMorphInfo reads fps and source size from
 * labelled header values and builds frames from the last four coordinate blocks. recycle empties
 * the cache so later calls parse again.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.MorphInfo;
import com.pelvovik.utils.StoragePaths;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class MorphManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static MorphManager instance;

    /**
     * Keyed by the Uri string or file name passed to parsing; failed sources are never stored, so
     * they are read again on each call.
     */
    private final HashMap<String, MorphInfo> morphCache = new HashMap<>();

    private MorphManager() {
    }

    /**
     * Takes the last two tab fields as x and y; a row needs at least three fields (frame, x, y).
     * Returns null for short or non-numeric rows so the caller drops that row.
     */
    private MorphInfo.Point parsePoint(String line) {
        String[] values = line.split("\t");
        if (values.length >= 3) {
            try {
                return new MorphInfo.Point(Float.parseFloat(values[values.length - 2]),
                        Float.parseFloat(values[values.length - 1]));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    private MorphInfo parseMorphInfo(String content) {
        // Each value lies between its label and the next label; the offsets 17, 13 and 14 below
        // are the lengths of "Units Per Second\t", "Source Width\t" and "Source Height\t".
        int startFps = content.indexOf("Units Per Second\t");
        int endFps = content.indexOf("Source Width\t");
        int startWidth = content.indexOf("Source Width\t");
        int endWidth = content.indexOf("Source Height\t");
        int startHeight = content.indexOf("Source Height\t");
        int endHeight = content.indexOf("Source Pixel Aspect Ratio");
        // The last four pieces are read as left eye, right eye, nose and mouth; fewer than five
        // pieces gives null.
        String[] sections = content.split("Frame\tX pixels\tY pixels");
        final int size = sections.length;
        if (size < 5)
            return null;
        try {
            float fps = Float.parseFloat(content.substring(startFps + 17, endFps).trim());
            int width = Integer.parseInt(content.substring(startWidth + 13, endWidth).trim());
            int height = Integer.parseInt(content.substring(startHeight + 14, endHeight).trim());
            String leftEye = sections[size - 4].trim();
            String rightEye = sections[size - 3].trim();
            String nose = sections[size - 2].trim();
            String mouth = sections[size - 1].trim();
            String[] eyes0 = leftEye.split("\n");
            String[] eyes1 = rightEye.split("\n");
            String[] noses = nose.split("\n");
            String[] mouths = mouth.split("\n");
            MorphInfo info = new MorphInfo();
            // The stored rate is clamped to 20..30, so 60 becomes 30 and 15 becomes 20, but frame
            // times below divide by the unclamped fps.
            info.setFps(Math.max(20, Math.min(30, (int) fps)));
            info.setSize(width, height);
            ArrayList<MorphInfo.Frame> frames = new ArrayList<>();
            // Rows are paired across the four tracks by line position, so only as many rows as the
            // shortest track are read.
            int frameSize = Math.min(eyes0.length, Math.min(eyes1.length, Math.min(noses.length, mouths.length)));
            float duration = 1.0f, firstTime = -1.0f;
            float time;
            for (int i = 0; i < frameSize; i++) {
                try {
                    String[] values = eyes0[i].split("\t");
                    if (values.length >= 3) {
                        // The first frame number read becomes the zero point, even if that row's
                        // points then fail to parse.
                        time = Float.parseFloat(values[values.length - 3]);
                        if (firstTime < 0) firstTime = time;
                        MorphInfo.Point leftLeft = parsePoint(eyes0[i]);
                        MorphInfo.Point rightRight = parsePoint(eyes1[i]);
                        MorphInfo.Point noseNose = parsePoint(noses[i]);
                        MorphInfo.Point mouthMouth = parsePoint(mouths[i]);
                        if (leftLeft != null && rightRight != null && noseNose != null && mouthMouth != null) {
                            // Seconds since the first frame: at 24 fps, frame 48 with a start of 0
                            // gives 2.0. Duration starts at 1.0, so it is never under one second.
                            time = (time - firstTime) / fps;
                            frames.add(new MorphInfo.Frame(time, leftLeft, rightRight, mouthMouth, noseNose));
                            duration = Math.max(duration, time);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
            info.setDuration(duration);
            info.setFrames(frames);
            return info;
        } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {

        }
        return null;
    }

    /**
     * Joins lines with "\n" and trims; returns null for a null stream or a read error, and closes
     * the stream in every case.
     */
    private String readStream(InputStream in) {
        if (in != null) {
            InputStreamReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bufferedReader = new BufferedReader(fileReader);
                StringBuilder sb = new StringBuilder();
                String tmp;
                while ((tmp = bufferedReader.readLine()) != null) {
                    sb.append(tmp).append("\n");
                }
                fileReader.close();
                bufferedReader.close();
                return sb.toString().trim();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                    if (fileReader != null)
                        fileReader.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static MorphManager getInstance() {
        if (instance == null) {
            synchronized (MorphManager.class) {
                if (instance == null) {
                    instance = new MorphManager();
                }
            }
        }
        return instance;
    }

    public MorphInfo parsing(Context mContext, Uri data) {
        MorphInfo info = morphCache.get(data.toString());
        if (info != null)
            return info;
        try {
            String morph = readStream(mContext.getContentResolver().openInputStream(data));
            // Empty content or any failure opening the Uri gives null.
            if (!TextUtils.isEmpty(morph) && morph != null) {
                info = parseMorphInfo(morph);
                if (info != null)
                    morphCache.put(data.toString(), info);
                return info;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same flow as the Uri overload, reading the text by name; the Context is not used.
     */
    public MorphInfo parsing(Context mContext, String data) {
        MorphInfo info = morphCache.get(data);
        if (info != null)
            return info;
        String morph = StoragePaths.readTxtFileByName(data, null);
        if (!TextUtils.isEmpty(morph) && morph != null) {
            info = parseMorphInfo(morph);
            if (info != null)
                morphCache.put(data, info);
            return info;
        }
        return null;
    }

    public void recycle() {
        morphCache.clear();
    }
}
