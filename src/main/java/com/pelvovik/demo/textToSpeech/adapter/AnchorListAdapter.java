/*
 * Shows the voices of one sort and keeps the selection both as a ShortName and as a row position,
 * re-deriving the position from the name whenever the data or the selection changes. Auditions
 * synthesize the keyword into a temp mp3 named from the voice and the text's hash through
 * TTSHelper, then play it through the shared MusicPlayerHelper under this adapter's key; a file
 * already on disk plays with no synthesis. Only one synthesis runs at a time, tracked by
 * synthesizing. Each row's audition label is recomputed on bind from that field and the player's
 * state, so every change of either ends in notifyDataSetChanged.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.demo.music.MusicPlayerHelper;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.TTSHelper;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.KeywordProvider;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.tts.Callback;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.constant.Error;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The voices of one sort: cover, name and locale, the chosen voice marked, and an audition that
 * speaks the keyword (the text being edited) in the row's voice through the shared player.
 */
public class AnchorListAdapter extends BaseRVAdapter<AnchorListAdapter.AnchorHolder> {

    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<ItemVoice> voices = new ArrayList<>();
    /**
     * Passed with every play and checked through isCurrentSource, so a row shows "preview" only
     * for playback this adapter started.
     */
    private final String playerKey = String.valueOf(hashCode());
    private KeywordProvider keywordProvider;
    private ISortApi sortApi;
    /**
     * Kept apart from checkedPosition so that setData with a different list can find the chosen
     * voice again by name.
     */
    private String selectedName;
    /** ShortName of the voice whose audition is being synthesized, or null. */
    private String synthesizing;

    public AnchorListAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public void setKeywordProvider(KeywordProvider keywordProvider) {
        this.keywordProvider = keywordProvider;
    }

    /**
     * The voices are copied into this adapter's own list, so later changes to the caller's list do
     * not show; a null list gives no rows.
     */
    public void setData(ArrayList<ItemVoice> list, ISortApi sortApi, ItemVoice selected) {
        voices.clear();
        if (list != null) {
            voices.addAll(list);
        }
        this.sortApi = sortApi;
        setSelectedVoice(selected);
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    public void setSelectedVoice(ItemVoice voice) {
        selectedName = voice != null ? voice.getShortName() : null;
        // Reset before the search, so a null voice or one missing from this sort leaves no row
        // checked.
        checkedPosition = -1;
        for (int i = 0; i < voices.size(); i++) {
            if (selectedName != null && selectedName.equals(voices.get(i).getShortName())) {
                checkedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public ItemVoice getItem(int position) {
        return position >= 0 && position < voices.size() ? voices.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    @NonNull
    @Override
    public AnchorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_anchor_layout, parent, false);
        return new AnchorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnchorHolder holder, int position) {
        ItemVoice voice = voices.get(position);
        // A cover URL wins and is loaded through the RequestManager; otherwise a positive drawable
        // id is used, and otherwise the fallback icon.
        if (!TextUtils.isEmpty(voice.getCover())) {
            requestManager.load(voice.getCover()).into(holder.coverView);
        } else if (voice.getDrawableCover() > 0) {
            holder.coverView.setImageResource(voice.getDrawableCover());
        } else {
            holder.coverView.setImageResource(R.drawable.vemultitrack_ic_tts_gender_nan);
        }
        holder.nameView.setText(voice.getTitle());
        holder.detailsView.setText(voice.getLocale());
        boolean checked = position == checkedPosition;
        holder.itemView.setSelected(checked);
        holder.nameView.setSelected(checked);
        // Both conditions are needed: the player must be playing, and its source must be this
        // adapter's key with this voice's path for the current keyword. After the keyword changes,
        // the path differs and the row goes back to "audition".
        boolean playing = MusicPlayerHelper.getInstance().isPlaying()
                && MusicPlayerHelper.getInstance().isCurrentSource(playerKey, auditionPath(voice));
        // A synthesis in progress overrides the playing state for its row.
        if (voice.getShortName() != null && voice.getShortName().equals(synthesizing)) {
            holder.auditionView.setText(R.string.vemultitrack_tts_loading);
        } else {
            holder.auditionView.setText(playing ? R.string.vemultitrack_tts_preview : R.string.vemultitrack_tts_audition);
        }
        holder.auditionView.setOnClickListener(v -> audition(voice));
        // The position is captured at bind time; this stays right because every change rebinds all
        // rows.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, voice));
    }

    private void onItemClicked(int position, ItemVoice voice) {
        checkedPosition = position;
        selectedName = voice.getShortName();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onIndexed(position, voice);
        }
    }

    /**
     * The keyword's audio in this voice, one file per voice and text, so a second audition of the
     * same text plays at once.
     */
    private String auditionPath(ItemVoice voice) {
        String text = keywordProvider != null ? keywordProvider.getKeyword() : null;
        // For a voice "xx" and keyword "hello" the file is "xx_" plus "hello".hashCode() plus
        // ".mp3" in the temp dir; a null keyword uses 0.
        String name = voice.getShortName() + "_" + (text == null ? 0 : text.hashCode()) + ".mp3";
        return new File(StoragePaths.getTempDir(), name).getAbsolutePath();
    }

    private void audition(ItemVoice voice) {
        String text = keywordProvider != null ? keywordProvider.getKeyword() : null;
        // With no keyword or no ShortName there is nothing to speak, so the tap does nothing.
        if (TextUtils.isEmpty(text) || voice.getShortName() == null) {
            return;
        }
        String path = auditionPath(voice);
        // A cached file plays at once, even while another voice's synthesis runs.
        if (FileUtils.isExist(path)) {
            MusicPlayerHelper.getInstance().play(context, playerKey, path);
            notifyDataSetChanged();
            return;
        }
        // A tap on another uncached voice while a synthesis runs is dropped, not queued.
        if (synthesizing != null) {
            return;
        }
        // Set before the call, so the rebind shows "loading" on this row while TTSHelper works.
        synthesizing = voice.getShortName();
        notifyDataSetChanged();
        TTSHelper.synthesize(text, voice.getShortName(), voice.getLocale(), path, new Callback() {
            @Override
            public void onFailed(Error error, String info) {
                synthesizing = null;
                TTSHelper.showTtsError(context, error);
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String filePath, String info) {
                synthesizing = null;
                // Plays the file path the callback reports, under this adapter's key, so the row's
                // playing check matches it.
                MusicPlayerHelper.getInstance().play(context, playerKey, filePath);
                notifyDataSetChanged();
            }

            @Override
            public void onText(List<TextNode> nodes, String info) {
            }
        });
    }

    public void pause() {
        // Rows are rebound only when something was playing, so the labels drop "preview".
        if (MusicPlayerHelper.getInstance().isPlaying()) {
            MusicPlayerHelper.getInstance().pause();
            notifyDataSetChanged();
        }
    }

    /**
     * Stops the shared player and forgets the pending synthesis; no rebind follows.
     */
    public void release() {
        MusicPlayerHelper.getInstance().stop();
        synthesizing = null;
    }

    static class AnchorHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView detailsView;
        TextView auditionView;

        AnchorHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.tv_anchor_name);
            detailsView = itemView.findViewById(R.id.tv_anchor_details);
            auditionView = itemView.findViewById(R.id.tv_audition);
        }
    }
}
