/*
 * Shows selectable curve presets, each with a rounded cover and a name. The selected one is
 * outlined in the orange color, and when it is not the first row it is also covered by a mask
 * view. The adapter stores copies of the curves it is given and hands out copies from getCurve.
 * Selection changes through a click, which tells the listener, through setCurves or through
 * selectById.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IndexedListener;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurveAdapter extends BaseRVAdapter<SpeedCurveAdapter.CurveHolder> {
    private final List<CurveInfo> curves = new ArrayList<>();
    /**
     * Filled in by onCreateViewHolder just before it builds each holder, and applied by
     * CurveHolder as the left margin; it is the value of dip2px for 56 passed through
     * TimeUtils.toPixels.
     */
    private int itemMarginLeft = 0;
    /**
     * Stroke colors for the cover: orange for the selected row and transparent for the rest.
     */
    private ColorStateList selectedColor, normalColor;

    private RequestManager glide;
    private Context context;

    public SpeedCurveAdapter(RequestManager glide, Context context) {
        super();
        this.glide = glide;
        this.context = context;
        selectedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        normalColor = AppCompatResources.getColorStateList(this.context, R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return curves.size();
    }


    public void setCurves(ArrayList<CurveInfo> list, int selectIdx) {
        curves.clear();
        if (list != null && list.size() > 0) {
            for (CurveInfo curve : list) {
                curves.add(curve.copy());
            }
        }
        // selectIdx is stored as given; an index that matches no row leaves every cover
        // unoutlined.
        checkedPosition = selectIdx;
        notifyDataSetChanged();
    }

    public CurveInfo getCurve(int position) {
        // Returns a copy, or null outside the list.
        return position >= 0 && position < curves.size() ? curves.get(position).copy() : null;
    }

    @Override
    public void onBindViewHolder(@NonNull CurveHolder holder, int position) {
        IndexedListener listener = (IndexedListener) holder.itemView.getTag();
        listener.setPosition(position);
        CurveInfo item = curves.get(position);
        holder.nameView.setText(item.getName());
        // A cover id of -1 loads the cover field as an image source; any other id loads a drawable
        // resource, both with a corner radius of 20.
        if (item.getCoverId() == -1) {
            GlideImageLoader.loadRoundedImage(glide, holder.coverView, item.getCover(), 20);
        } else {
            GlideImageLoader.loadRoundedResource(glide, holder.coverView, item.getCoverId(), 20);
        }
        holder.coverView.setStrokeColor(checkedPosition == position ? selectedColor : normalColor);
        holder.maskView.setVisibility(checkedPosition == position && checkedPosition != 0 ? View.VISIBLE : View.GONE);//选中且不是第一项时显示遮罩
    }

    @Override
    @NonNull
    public CurveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View root;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pad_speed_curve, parent, false);
        } else {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed_curve, parent, false);
        }
        IndexedListener listener = new IndexedListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row does nothing unless the inherited enableRepeatClick is
                // set; the listener receives the stored entry itself, not a copy.
                if (checkedPosition != position || enableRepeatClick) {
                    checkedPosition = position;
                    notifyDataSetChanged();
                    if (SpeedCurveAdapter.this.listener != null)
                        SpeedCurveAdapter.this.listener.onIndexed(position, curves.get(position));
                }
            }
        };
        root.setOnClickListener(listener);
        root.setTag(listener);
        itemMarginLeft = TimeUtils.toPixels(CoreUtils.dip2px(parent.getContext(), 56));
        return new CurveHolder(root);
    }


    /**
     * Selects the first curve with the given id and redraws only if the selection changes; an
     * unknown id leaves the selection as it is.
     */
    public void selectById(int id) {
        for (int i = 0; i < curves.size(); i++) {
            if (curves.get(i).getId() == id) {
                if (checkedPosition != i) {
                    checkedPosition = i;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    class CurveHolder extends RecyclerView.ViewHolder {
        ExtTextView nameView;
        ShapeableImageView coverView;
        ViewGroup maskView;

        CurveHolder(View v) {
            super(v);
            nameView = TimeUtils.findView(v, R.id.tv_name);
            coverView = TimeUtils.findView(v, R.id.iv_icon);
            maskView = TimeUtils.findView(v, R.id.iv_mask);
            // The margin is applied only after onCreateViewHolder has set a nonzero value.
            if (itemMarginLeft != 0) {
                ViewGroup.MarginLayoutParams param = (RecyclerView.LayoutParams) v.getLayoutParams();
                param.setMargins(itemMarginLeft, 0, 0, 0);
                v.setLayoutParams(param);
            }
        }
    }

}
