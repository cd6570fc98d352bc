/*
 * Shows particle effects as a list of cover images, with the checked particle marked on its cover.
 * setParticles sets the list and the checked index; each row's ParticleClickListener, kept in the
 * item view's tag, is told its position on every bind. A click moves the check, redraws all rows
 * and reports the particle to mOnItemClickListener.
 */
package com.dalrivio.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.ParticleInfo;
import com.dalrivio.publik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.camera.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class ParticleAdapter extends BaseRVAdapter<ParticleAdapter.ParticleViewHolder> {

    /**
     * Holds the caller's list itself after setParticles, not a copy, so later changes to that list
     * appear on the next refresh.
     */
    private List<ParticleInfo> particles;

    private final RequestManager glide;
    private LayoutInflater inflater;

    public ParticleAdapter(RequestManager glide) {
        this.glide = glide;
        particles = new ArrayList<>();
    }

    /**
     * Has no range check, so an index outside the list throws IndexOutOfBoundsException.
     */
    private ParticleInfo getParticle(int index) {
        return particles.get(index);
    }

    @Override
    public int getItemCount() {
        return particles.size();
    }


    @Override
    public void onBindViewHolder(ParticleViewHolder holder, int position) {
        ((ParticleClickListener) holder.itemView.getTag()).setPosition(position);
        ParticleInfo info = getParticle(position);
        holder.nameView.setText(info.getName());
        ImageLoadUtils.loadUrl(glide, holder.cover, info.getCover());
        // Particles have no download state here, so the download icon is always hidden.
        holder.downIcon.setVisibility(View.GONE);

        holder.cover.setChecked(lastCheck == position);

    }

    @Override
    public ParticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == inflater) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View v = inflater.inflate(R.layout.vecamera_fresco_list_item, parent, false);
        ParticleClickListener listener = new ParticleClickListener();
        v.setOnClickListener(listener);
        v.setTag(listener);
        return new ParticleViewHolder(v);
    }

    /**
     * A null list would make getItemCount throw, because it is stored as given.
     */
    public void setParticles(List<ParticleInfo> particles, int index) {
        this.particles = particles;
        lastCheck = index;
        notifyDataSetChanged();
    }

    /**
     * Leaves no particle checked.
     */
    public void clearChecked() {
        // Passes -1, the value that matches no row, to setChecked.
        setChecked(-1);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ParticleClickListener extends ItemClickListener {

        @Override
        public void onClick(View v) {
            // A tap on the checked particle is always ignored here; enableRepeatClick is not
            // consulted.
            if (lastCheck == position) return;
            lastCheck = position;
            // Every row is redrawn so the previous cover loses its check and the new one gets it.
            notifyDataSetChanged();
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(position, getParticle(position));
            }
        }
    }

    class ParticleViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ExtRoundRectSimpleDraweeView cover;
        RoundProgressBar progressBar;
        View progressLayout;
        View downIcon;

        ParticleViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvItemCaption);
            // The name is hidden at creation, so only the cover shows even though onBindViewHolder
            // still sets the text.
            nameView.setVisibility(View.GONE);
            cover = view.findViewById(R.id.ivItemImage2);
            progressBar = view.findViewById(R.id.progressBar);
            progressLayout = view.findViewById(R.id.progressLayout);
            downIcon = view.findViewById(R.id.ivDown);
        }
    }

}
