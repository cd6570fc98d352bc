/*
 * Builds the font list from a cached JSON file on a pool thread and publishes it through LiveData.
 * Each JSON entry is matched by URL against the fonts FontDao already knows. Its localPath is set
 * only when a usable file exists on disk, and every entry is marked online.
 */
package com.dalrivio.publik.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tradplus.ads.FontDao;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.model.FontItem;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.ResourceCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTFViewModel extends ViewModel {

    private final boolean enabled = true;
    private MutableLiveData<ArrayList<FontItem>> fonts = new MutableLiveData<>();

    /**
     * Searches linearly for an exact url match and returns the first one, or null.
     */
    private static FontItem findExistingFont(ArrayList<FontItem> cache, FontItem fontItem)
    {
        final int count = cache.size();
        for(int index = 0; index < count; ++index) {
            FontItem cacheItem = cache.get(index);
            if (cacheItem.url.equals(fontItem.url))
                return cacheItem;
        }
        return null;
    }

    /**
     * Returns null when the file is missing, the JSON is bad, code is not 0, or FontDao has not been
     * given a context.
     */
    public static ArrayList<FontItem> parseFontList(String folder)
    {
        String file  = ResourceCache.loadCategoryJson(folder, "font_family_2");
        if(TextUtils.isEmpty(file))
            return null;
        JSONObject object = null;
        try{
            object = new JSONObject(file);
        }catch (JSONException e) {e.printStackTrace(); }
        if(object == null)
            return null;
        try {
            int code = object.optInt("code",-1);
            if( code != 0)
                return null;
            if(FontDao.getInstance().getContext()==null)
            {
                return null;
            }
            ArrayList<FontItem> sFontList = FontDao.getInstance().queryAll(true);
            // A missing data array, or an item without name, file or cover, throws JSONException,
            // so the method returns null instead of a partial list.
            JSONArray jsonArray = object.getJSONArray("data");
            int count = jsonArray.length();
            ArrayList<FontItem> result = new ArrayList<FontItem>();
            for(int index = 0; index < count; ++index) {
                FontItem fontItem     = new FontItem();
                JSONObject font     = jsonArray.getJSONObject(index);

                fontItem.name = font.getString("name");
                fontItem.url = font.getString("file");
                fontItem.cover = font.getString("cover");
                // The id comes from the name, so fonts with the same name share an id; index keeps
                // the entry's position in the JSON array.
                fontItem.id = fontItem.name.hashCode();
                fontItem.index =index;
                fontItem.updateTime =font.optLong("updatetime",0L);
                // reuse the local file of a font that is already known
                FontItem cacheItem = findExistingFont(sFontList, fontItem);
                fontItem.localPath     = null;
                fontItem.online     = true;
                if (cacheItem != null) {
                    // When FontDao.isOutdated holds for the pair, the cached file is not reused.
                    if(FontDao.getInstance().isOutdated(fontItem,cacheItem)){
                        fontItem.localPath = null;
                    }else {
                        // Even a current cached entry is reused only while its file is still on
                        // disk.
                        if (FileUtils.isExist(cacheItem.localPath))
                            fontItem.localPath = cacheItem.localPath;
                    }
                } else {
                    // A font unknown to FontDao may still have been downloaded before; its
                    // expected file name is derived from the MD5 of its url.
                    String fileName = FileUtils2.getFontPath(MD5.getMD5(fontItem.url));
                    if (FileUtils.isExist(fileName))
                        fontItem.localPath = fileName;
                }
                result.add(fontItem);
            }
            return result;
        } catch (JSONException e) { e.printStackTrace(); }
        return null;
    }

    private void loadFonts(String folder)
    {
        ArrayList<FontItem> font = parseFontList(folder);
        // A null result is posted as well, which leaves getValue null so the next requestFonts
        // loads again.
        fonts.postValue(font);
    }

    public MutableLiveData<ArrayList<FontItem>> getFonts()
    {
        return fonts;
    }

    // reposts the cached list if one was already loaded
    public void requestFonts(String folder)
    {
        // A stored list is posted again without reloading, whatever folder is passed; a new pool
        // task starts only while no list is stored.
        if(fonts.getValue() == null)
            ThreadPoolUtils.execute(()->loadFonts(folder));
        else fonts.postValue(fonts.getValue());
    }
}
