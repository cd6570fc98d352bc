package com.tradplus.ads;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.BaseModel;
import com.dalrivio.camera.model.ModelListener;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.CloudApi;
import com.dalrivio.publik.model.bean.TypeBean;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the categories of a server list (the AE template lists' tabs) as TypeBean items: the
 * server's category list of {@code type}, read as SortModel reads it, each category's id and
 * name. The listener hears the list (maybe empty) on the main thread, or onFailed when the
 * server answers nothing; cancel() stops later deliveries.
 */
public class TypeListModel extends BaseModel {

    public TypeListModel(ModelListener<TypeBean> listener) {
        super(listener);
    }

    /**
     * @param requireIcon whether a category without an (unchecked) icon is left out, as SortModel
     *                    leaves them out of the sticker and subtitle lists: a single category stays
     */
    public void loadTypes(String url, String type, boolean requireIcon) {
        ThreadPoolUtils.execute(() -> {
            String result = CloudApi.postType(url, type);
            if (TextUtils.isEmpty(result)) {
                notifyFailed();
                return;
            }
            List<TypeBean> types = new ArrayList<>();
            List<ISortApi> sorts = SortModel.parseSorts(result, type);
            for (ISortApi sort : sorts) {
                if (requireIcon && sorts.size() > 1 && TextUtils.isEmpty(sort.getIconUnchecked())) {
                    continue;
                }
                types.add(new TypeBean(sort.getId(), sort.getName()));
            }
            if (!cancelled) {
                handler.obtainMessage(MSG_DELIVER, types).sendToTarget();
            }
        });
    }
}
