package com.pelvovik.model.doodle;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.StoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A brush of the doodle menu: the sort and item it was picked from, the folder its package is
 * unpacked in, and the settings its config.json gives (whether its hardness can be changed).
 */
public class DoodleInfoConfig {
    private final ISortApi sortApi;
    private final ICategoryApi categoryApi;
    private String directory;
    private boolean disabledHardness;

    public DoodleInfoConfig(ISortApi sortApi, ICategoryApi categoryApi) {
        this.sortApi = sortApi;
        this.categoryApi = categoryApi;
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    /**
     * @return the folder the brush's package unpacks into, named after its file address
     */
    public String getLocalPath() {
        return StoragePaths.getDoodlePath(categoryApi == null ? null : categoryApi.getFile());
    }

    /**
     * @return the folder its config.json was read from
     */
    public String getDirectory() {
        return directory;
    }

    public boolean isDisabledHardness() {
        return disabledHardness;
    }

    /**
     * Takes the settings read for the same package.
     */
    public void setConfig(DoodleInfoConfig other) {
        directory = other.directory;
        disabledHardness = other.disabledHardness;
    }

    /**
     * Reads the brush's config.json.
     *
     * @param directory the folder it was found in
     * @return false when the text is no JSON object
     */
    public boolean parsingConfig(String directory, String json) {
        try {
            JSONObject object = new JSONObject(json);
            this.directory = directory;
            disabledHardness = object.optBoolean("disabledHardness", false);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
