/*
 * Builds the list of speed curves offered for selection and publishes it through LiveData.
 * requestCurves hands loadCurveData to ThreadPoolUtils.executeEx. loadCurveData puts a fixed first
 * entry, reads curve definitions from a bundled JSON asset and posts the whole list at once to
 * observers of getCurveList. toSpeedCurveInfos separately converts SpeedCurvePoint lists into the
 * same SpeedCurveInfo form the asset curves use.
 */
package com.pelvovik.vm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.SpeedCurvePoint;
import com.synerel.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCurveFragmentViewModel extends ViewModel {

    private MutableLiveData<ArrayList<CurveInfo>> curveList = new MutableLiveData<>();

    private void loadCurveData(Context context) {
        ArrayList<CurveInfo> curves = new ArrayList<>();
        Log.e("SpeedCurveFragmentViewM", "load: " + context.getResources().getString(R.string.original));
        // The entry with id 0 and no points always comes first, so the posted list is never empty,
        // even when the asset is missing or cannot be parsed.
        curves.add(new CurveInfo(0, context.getResources().getString(R.string.original), R.drawable.none_gray, null));
        String data = CoreUtils.getAssetText(context.getAssets(), "speed/curve_speed.json");
        boolean isEnglish = ChangeLanguageHelper.isEn(context);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonCurve = jsonArray.getJSONObject(i);
                    ArrayList<SpeedCurveInfo> speedCurveInfos = new ArrayList<>();
                    // The name comes from name_en or name_zh depending on the app language; a
                    // missing key yields an empty string.
                    String name = jsonCurve.optString(isEnglish ? "name_en" : "name_zh");
                    int id = jsonCurve.optInt("id");
                    String icon = "file:///android_asset/speed/" + jsonCurve.optString("icon");
                    JSONArray speedPoints = jsonCurve.optJSONArray("speed_points");
                    if (speedPoints != null) {
                        for (int j = 0; j < speedPoints.length(); j++) {
                            JSONObject jsonSpeed = speedPoints.getJSONObject(j);
                            // Each point becomes a pair of time (t) and speed (s); a missing field
                            // gives NaN from optDouble, which the float cast keeps as NaN.
                            speedCurveInfos.add(new SpeedCurveInfo((float) jsonSpeed.optDouble("t"), (float) jsonSpeed.optDouble("s")));
                        }
                    }
                    CurveInfo curveInfo = new CurveInfo(id, name, -1, speedCurveInfos);
                    curveInfo.setCover(icon);
                    curves.add(curveInfo);
                }
            } catch (JSONException e) {
                // Curves parsed before a malformed entry stay in the list and are still posted
                // below.
                e.printStackTrace();
            }
        }

        // postValue may be called off the main thread, and observers receive the list on the main
        // thread.
        curveList.postValue(curves);
    }


    public ArrayList<SpeedCurveInfo> toSpeedCurveInfos(List<SpeedCurvePoint> speedCurvePoints) {
        ArrayList<SpeedCurveInfo> list = new ArrayList<>();
        // Null or empty input yields an empty, non-null list.
        if (speedCurvePoints == null || speedCurvePoints.size() <= 0) {
            return list;
        }
        for (int i = 0; i < speedCurvePoints.size(); i++) {
            list.add(new SpeedCurveInfo(speedCurvePoints.get(i).timeFactor, speedCurvePoints.get(i).speed));
        }
        return list;
    }


    public MutableLiveData<ArrayList<CurveInfo>> getCurveList() {
        return curveList;
    }

    public void requestCurves(Context context) {
        ThreadPoolUtils.executeEx(() -> loadCurveData(context));
    }
}
