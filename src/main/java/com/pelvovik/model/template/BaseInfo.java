package com.pelvovik.model.template;

import org.json.JSONObject;

/**
 * One kind of item of a template: how it is written to and read from the template's json, how
 * its files are copied into the template's folder, and how it turns into the editor's item.
 *
 * @param <T> the editor's item
 */
public interface BaseInfo<T> {

    /**
     * Takes the values of the editor's item.
     *
     * @return false when the item cannot go into a template
     */
    boolean setData(T data);

    /**
     * @param folderPath the folder the template's files are in
     * @return the editor's item, or null when its files are missing
     */
    T getData(String folderPath);

    /**
     * Copies the item's files into the template's folder.
     *
     * @param srcPath  where the files are
     * @param dstPath  the folder to copy them to
     * @param relative the path inside the template that the json names
     */
    ResultInfo moveFile(String srcPath, String dstPath, String relative);

    JSONObject toJson();

    /**
     * @return false when the json is not of this kind
     */
    boolean readJson(JSONObject json);
}
