/*
 * Loads inscription sections from a bundled JSON asset and publishes the ones filed under a single
 * type name. loadInscriptions reads the whole asset into one string. dealInscriptionInfo then
 * finds the first top-level object whose "type" equals the name and turns each element of its
 * "data" array into an InscriptionInfo with a title, a category and lines. The result is posted to
 * sectionsLiveData, so callers observe getSections instead of using a return value.
 */
package com.pelvovik.demo.text.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.demo.text.bean.InscriptionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InscriptionFragmentViewModel extends ViewModel {

    private MutableLiveData<ArrayList<InscriptionInfo>> sectionsLiveData = new MutableLiveData<>();

    /**
     * Expects an array of objects with "type" and "data", each data item holding "title", "num"
     * (stored as the category) and a "content" array of strings. Only the first matching type is
     * read. No match still posts an empty list, while any JSONException, such as a missing key,
     * skips the post entirely.
     */
    private void dealInscriptionInfo(String inscriptionInfo, String name, ArrayList<InscriptionInfo> infos) {
        try {
            JSONArray jsonArray = new JSONArray(inscriptionInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = jsonObject.getString("type");
                if (title.equals(name)) {
                    JSONArray subArray = jsonObject.getJSONArray("data");
                    if (subArray != null) {
                        for (int j = 0; j < subArray.length(); j++) {
                            InscriptionInfo inscriptionInfoItem = new InscriptionInfo();
                            JSONObject subJsonObjectItem = subArray.getJSONObject(j);
                            inscriptionInfoItem.setTitle(subJsonObjectItem.getString("title"));
                            inscriptionInfoItem.setCategory(subJsonObjectItem.getString("num"));
                            JSONArray jsonArrayContent = subJsonObjectItem.getJSONArray("content");
                            ArrayList<String> phrases = new ArrayList<>(jsonArrayContent.length());
                            for (int k = 0; k < jsonArrayContent.length(); k++) {
                                String phrase = jsonArrayContent.getString(k);
                                phrases.add(phrase);
                            }
                            inscriptionInfoItem.setLines(phrases);
                            infos.add(inscriptionInfoItem);
                        }
                    }
                    break;
                }
            }
            sectionsLiveData.postValue(infos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null or empty name returns without posting anything. If reading fails partway, whatever
     * was read is still parsed; an empty string makes the JSONArray constructor throw, so nothing
     * is posted.
     */
    public void loadInscriptions(Context context, String name) {
        if (TextUtils.isEmpty(name)) return;
        ArrayList<InscriptionInfo> infos = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open("ve_inscription.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // Lines are concatenated without separators, which keeps the JSON valid as long as no
            // string value spans a line break.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            //关闭流资源
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 处理铭文信息
        String inscriptionInfo = sb.toString();
        dealInscriptionInfo(inscriptionInfo, name, infos);
    }

    public MutableLiveData<ArrayList<InscriptionInfo>> getSections() {
        return sectionsLiveData;
    }
}
