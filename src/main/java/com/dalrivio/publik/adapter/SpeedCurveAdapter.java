/*
 * Shows speed curves in a RecyclerView as rounded covers with names, and tracks one checked
 * position inherited from BaseRVAdapter. setCurves replaces the list and sets the checked
 * position, and selectCurveById moves it by id. Taps go through SpeedCurveClickListener, which
 * reads and writes this adapter's checkedPosition and curves directly. onCreateViewHolder computes
 * itemMargin before it builds the holder, and the holder's constructor reads that value to set a
 * left margin.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SpeedCurveAdapter extends BaseRVAdapter<SpeedCurveAdapter.CurveViewHolder> {
    /**
     * Package-private so SpeedCurveClickListener can fetch the curve at the tapped position;
     * setCurves fills it with the result of each item's copy().
     */
    final List<CurveInfo> curves;
    private RequestManager glideManager;
    private Context context;
    /**
     * Left margin in pixels for every item; 0 leaves the layout's own margin alone. It is written
     * in onCreateViewHolder just before the holder constructor reads it.
     */
    private int itemMargin = 0;

    public SpeedCurveAdapter(RequestManager glideManager, Context context) {
        this.curves = new ArrayList<>();
        this.glideManager = glideManager;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return curves.size();
    }

    /**
     * curveIndex is a list position, not an id, and is stored without a range check, so a value
     * outside 0..size-1 leaves every item unhighlighted. Null or empty datas leaves the list
     * empty.
     */
    public void setCurves(ArrayList<CurveInfo> datas, int curveIndex) {
        curves.clear();
        if (datas != null && datas.size() > 0) {
            for (CurveInfo curveInfo : datas) {
                curves.add(curveInfo.copy());
            }
        }
        checkedPosition = curveIndex;
        notifyDataSetChanged();
    }

    /**
     * Any position outside the list, such as -1 or size(), yields null instead of throwing.
     */
    public CurveInfo getCurve(int position) {
        return position >= 0 && position < curves.size() ? curves.get(position) : null;
    }

    /**
     * First rebinds the click listener kept in the view's tag to this position, so a recycled view
     * reports the item it now shows. Then it loads the cover and sets the stroke and mask from the
     * checked position.
     */
    @Override
    public void onBindViewHolder(@NonNull CurveViewHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        CurveInfo workSpeed = curves.get(position);
        holder.nameText.setText(workSpeed.getName());
        // A coverId of -1 means the cover comes from getCover(); any other value is loaded as a
        // resource id. Both use a corner radius of 20.
        if (workSpeed.getCoverId() == -1) {
            GlideUtils.loadRoundedImage(glideManager, holder.coverImage, workSpeed.getCover(), 20);
        } else {
            GlideUtils.loadRoundedResource(glideManager, holder.coverImage, workSpeed.getCoverId(), 20);
        }
        // Every row gets a stroke color, transparent unless checked, so a recycled view never
        // keeps an old highlight.
        holder.coverImage.setStrokeColor(AppCompatResources.getColorStateList(context, checkedPosition == position ? R.color.theme_color : R.color.transparent));
        // The edit mask is shown on the selected item, except for the first one
        holder.maskImage.setVisibility(checkedPosition == position && checkedPosition != 0 ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public CurveViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vepub_item_speed_curve, viewGroup, false);
        // One listener per item view, kept as the tag so onBindViewHolder can update its position.
        SpeedCurveClickListener clickListener = new SpeedCurveClickListener(this);
        itemView.setOnClickListener(clickListener);
        itemView.setTag(clickListener);
        // The margin is derived from a 56dp width converted to pixels and is recomputed on every
        // create.
        itemMargin = TimeUtils.calculateItemMargin(CoreUtils.dip2px(viewGroup.getContext(), 56.0F));
        return new CurveViewHolder(itemView);
    }

    /**
     * Scans in list order and stops at the first curve with the id. If none matches, the selection
     * is unchanged, and a full refresh happens only when the position actually moves.
     */
    public void selectCurveById(int id) {
        for (int i = 0; i < curves.size(); i++) {
            CurveInfo curve = curves.get(i);
            if (curve.getId() == id) {
                if (checkedPosition != i) {
                    checkedPosition = i;
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    class CurveViewHolder extends RecyclerView.ViewHolder {
        ExtTextView nameText;
        ShapeableImageView coverImage;
        ImageView maskImage;

        /**
         * The edit icon is the same for every row, so it is loaded into the mask once here with
         * radius 15; onBindViewHolder only toggles the mask's visibility.
         */
        CurveViewHolder(View itemView) {
            super(itemView);
            nameText = $(itemView, R.id.tv_name);
            coverImage = $(itemView, R.id.iv_icon);
            maskImage = $(itemView, R.id.iv_mask);

            GlideUtils.loadRoundedResource(glideManager, maskImage, R.drawable.vepub_ic_curve_speed_edit, 15);
            // The cast relies on the params produced when the item was inflated against the
            // RecyclerView parent in onCreateViewHolder.
            if (itemMargin != 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.setMargins(itemMargin, 0, 0, 0);
                itemView.setLayoutParams(layoutParams);
            }
        }
    }
}
