/*
 * Keeps one template text as JSON and hands it out as a WordInfoExt whose label fonts point at
 * real files. readJson and setData replace the JSON and drop the parsed copy, so the next getData
 * parses again and joins relative font names onto the folder it is given. moveFile builds on
 * getData: it copies each existing font into the relative folder under dstPath, renames the label
 * to the relative path, and stores the result back through setData. The parsed copy is made once,
 * so a later getData with a different folder gets the same object until the JSON is replaced.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.alvaza.models.caption.CaptionItem;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A text of a template (a cover or a theme): the text as the drafts keep it, with its labels'
 * font files named relative to the template's folder.
 */
public class TemplateWordExt implements BaseInfo<WordInfoExt> {
    /**
     * The only source of truth; toJson hands this object out itself, not a copy.
     */
    private JSONObject json;
    /**
     * Parsed text cached by getData; null whenever the JSON has changed since the last parse.
     */
    private WordInfoExt data;

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        json = object;
        // Clearing the cache makes the next getData parse this JSON and resolve fonts against the
        // folder it is then given.
        data = null;
        return true;
    }

    @Override
    public JSONObject toJson() {
        // With no text yet, callers get an empty object rather than null.
        return json == null ? new JSONObject() : json;
    }

    @Override
    public boolean setData(WordInfoExt info) {
        if (info == null) {
            return false;
        }
        try {
            // Gson writes a string and org.json parses it back; on JSONException the old JSON and
            // cache stay as they were.
            json = new JSONObject(Gson.getInstance().getGson().toJson(info));
        } catch (JSONException e) {
            return false;
        }
        data = null;
        return true;
    }

    /**
     * @return the text with its fonts inside the folder, made once; null when there is none or it
     * cannot be read
     */
    @Override
    public WordInfoExt getData(String folderPath) {
        // Parses only on the first call after a change; later calls return the same object
        // whatever folder they pass.
        if (data == null && json != null) {
            try {
                data = Gson.getInstance().getGson().fromJson(json.toString(), WordInfoExt.class);
            } catch (RuntimeException e) {
                // Unreadable JSON returns null and leaves the cache empty, so a later call tries
                // again.
                return null;
            }
            if (data != null && !TextUtils.isEmpty(folderPath)) {
                for (CaptionItem label : data.getCaption().getCaptionAll()) {
                    String font = label.getFontFile();
                    // Only relative names are joined; for example folder "/t" and font
                    // "fonts/a.ttf" give "/t/fonts/a.ttf", while "/sys/a.ttf" is kept.
                    if (!TextUtils.isEmpty(font) && !font.startsWith("/")) {
                        label.setFontFile(new File(folderPath, font).getAbsolutePath());
                    }
                }
            }
        }
        return data;
    }

    /**
     * Copies the labels' font files into the template (the relative folder inside dstPath) and
     * names them relative to the template.
     */
    @Override
    public ResultInfo moveFile(String srcPath, String dstPath, String relative) {
        // Labels come back with fonts made absolute under srcPath, unless the text was already
        // parsed with another folder.
        WordInfoExt info = getData(srcPath);
        if (info == null) {
            return new ResultInfo();
        }
        for (CaptionItem label : info.getCaption().getCaptionAll()) {
            String font = label.getFontFile();
            // Labels without a font, or whose file is not there, keep their names and do not stop
            // the move.
            if (TextUtils.isEmpty(font) || !new File(font).isFile()) {
                continue;
            }
            // Only the file name is kept, so two fonts with the same name from different folders
            // land on the same target, the later overwriting the earlier.
            File target = new File(new File(dstPath, relative), new File(font).getName());
            if (!copy(new File(font), target)) {
                // Stops at the first failed copy without calling setData, so the stored JSON keeps
                // its old font names.
                return new ResultInfo(font + " move error");
            }
            // With relative "fonts" and a file "a.ttf" the label becomes "fonts/a.ttf", which a
            // later getData joins onto the template's folder.
            label.setFontFile(relative + "/" + target.getName());
        }
        setData(info);
        return new ResultInfo();
    }

    private static boolean copy(File src, File dst) {
        // Copying a file onto itself is skipped; opening it for output first would empty it before
        // it is read.
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            return true;
        }
        // The target folder is created first; if that fails, opening the output throws and the
        // copy reports false.
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
