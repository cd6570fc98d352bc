/*
 * Drives the bottom menu of a text-template editing screen. Three tabs (media, music, text) choose
 * which panel is visible. A vertical list backed by AETextMediaAdapter shows the media items, and
 * two bars set the music factor and, for video items, the original factor. User actions are
 * forwarded to a MenuListener, while the controller keeps the last music factor and a hasText flag
 * that hides or shows the text tab. setMediaList refills the list and resets that flag, and
 * applyTextToMedia rebuilds one item's media from an AEText through
 * AETextActivity.createTextMedia.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AETextMediaAdapter;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.lite.model.AEText;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.particle.AETextLayerInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.TimeUtils;

import java.util.List;

public class AETextMenuController {
    private Activity activity;
    /**
     * Decides whether the text tab and its divider are shown, and whether showLayout touches the
     * text panel at all.
     */
    private boolean hasText;
    private MenuListener listener;
    private View menuLayout;
    private ImageView btnSure;
    private View materialLayout;
    private View musicLayout;
    private View textLayout;
    private View originalLayout;
    private RecyclerView textList;
    private AETextMediaAdapter mediaAdapter;
    private TextView mediaTab;
    private TextView textTab;
    private TextView musicTab;
    private SeekBar musicFactorBar;
    private TextView musicFactorText;
    private ExtSeekBar2 originalFactorBar;

    /**
     * Mirrors the music bar; only user drags change it after construction, so getMusicFactor
     * returns the last value the user chose (50 by default).
     */
    private int musicFactor = 50;

    public AETextMenuController(@NonNull Activity activity, @NonNull MenuListener listener, boolean hasText) {
        this.activity = activity;
        this.listener = listener;
        this.hasText = hasText;

        // menuLayout must exist in the activity's layout; every other view here is looked up
        // inside it.
        menuLayout = activity.findViewById(R.id.menuLayout);
        btnSure = (ImageView) TimeUtils.findView(menuLayout, R.id.btnSure);
        btnSure.setOnClickListener(this::onSureClick);

        TimeUtils.findView(menuLayout, R.id.ae_item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit();
            }
        });
        TimeUtils.findView(menuLayout, R.id.ae_item_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplaceClick();
            }
        });

        materialLayout = TimeUtils.findView(menuLayout, R.id.materialLayout);
        musicLayout = TimeUtils.findView(menuLayout, R.id.musicLayout);
        textLayout = TimeUtils.findView(menuLayout, R.id.textLayout);
        originalLayout = TimeUtils.findView(menuLayout, R.id.originalLayout);
        mediaTab = (TextView) TimeUtils.findView(menuLayout, R.id.rbMedia);
        // The media tab starts selected; the panels keep whatever visibility the layout file gives
        // them until a tab is clicked.
        mediaTab.setSelected(true);
        mediaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab click clears all three selections before selecting itself, so exactly
                // one tab shows as selected.
                clearTabSelection();
                mediaTab.setSelected(true);
                showLayout(R.id.materialLayout);
            }
        });
        musicTab = (TextView) TimeUtils.findView(menuLayout, R.id.rbMusic);
        musicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTabSelection();
                musicTab.setSelected(true);
                showLayout(R.id.musicLayout);
            }
        });
        textTab = (TextView) TimeUtils.findView(menuLayout, R.id.rbText);
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTabSelection();
                textTab.setSelected(true);
                showLayout(R.id.textLayout);
            }
        });
        setTextTabVisible(hasText);
        textList = (RecyclerView) TimeUtils.findView(menuLayout, R.id.rvText);
        textList.setLayoutManager(new LinearLayoutManager(AETextMenuController.this.activity, RecyclerView.VERTICAL, false));
        textList.setItemAnimator(new DefaultItemAnimator());
        mediaAdapter = new AETextMediaAdapter(AETextMenuController.this.activity);
        // Item clicks in the list are passed straight to the menu listener with their adapter
        // position.
        mediaAdapter.setListener(new ValueListener<AEMediaInfo>() {
            @Override
            public void onValueChanged(int pos, AEMediaInfo o) {
                if (listener != null)
                    listener.onMediaItemClick(pos, o);
            }
        });
        textList.setAdapter(mediaAdapter);
        musicFactorBar = (SeekBar) TimeUtils.findView(menuLayout, R.id.sbMusicFactor);
        // Field, bar and label are all set to 50 so that they agree before the user touches the
        // bar.
        musicFactor = 50;
        musicFactorBar.setProgress(50);
        musicFactorText = (TextView) TimeUtils.findView(menuLayout, R.id.tvMusicFactor);
        musicFactorText.setText(Integer.toString(musicFactor));
        musicFactorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls arrive with fromUser false, so they neither
                // change musicFactor nor notify the listener.
                if (fromUser) {
                    musicFactor = progress;
                    musicFactorText.setText(Integer.toString(progress));
                    if (listener != null)
                        listener.onMusicFactorChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        originalFactorBar = (ExtSeekBar2) TimeUtils.findView(menuLayout, R.id.sbOriginalFactor);
        // Starts at 100; updateOriginalFactor overwrites it with the selected item's mix factor.
        originalFactorBar.setProgress(100);
        originalFactorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each user-driven change is reported while dragging, and onStopTrackingTouch
                // reports the final progress once more when the drag ends.
                if (fromUser) {
                    if (listener != null)
                        listener.onOriginalFactorChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null)
                    listener.onOriginalFactorChanged(originalFactorBar.getProgress());
            }
        });
    }

    private void setTextTabVisible(boolean visible) {
        // The text tab and view2 are hidden or shown together.
        TimeUtils.findView(menuLayout, R.id.rbText).setVisibility(visible ? View.VISIBLE : View.GONE);
        TimeUtils.findView(menuLayout, R.id.view2).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showLayout(int id) {
        // Compares the requested id with each panel's own id, so only the matching panel becomes
        // visible. When hasText is false the text panel is left as it is.
        materialLayout.setVisibility(id == materialLayout.getId() ? View.VISIBLE : View.GONE);
        musicLayout.setVisibility(id == musicLayout.getId() ? View.VISIBLE : View.GONE);
        if (hasText)
            textLayout.setVisibility(id == textLayout.getId() ? View.VISIBLE : View.GONE);
    }

    private void onSureClick(View sureBtn) {
        // The confirm button only hides the original-factor panel; nothing is sent to the
        // listener.
        originalLayout.setVisibility(View.GONE);
    }

    private void clearTabSelection() {
        mediaTab.setSelected(false);
        textTab.setSelected(false);
        musicTab.setSelected(false);
    }

    public int getMusicFactor() {
        return musicFactor;
    }

    public void updateOriginalFactor(AEMediaInfo mediaInfo) {
        // The original-factor panel is shown only for video media; a null item or a null media
        // object hides it. For a video with mix factor 80 the bar moves to 80, and because the
        // change is programmatic no listener call follows.
        if (mediaInfo == null || mediaInfo.getMediaObject() == null || mediaInfo.getMediaObject().getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            originalLayout.setVisibility(View.GONE);
        } else {
            originalLayout.setVisibility(View.VISIBLE);
            int factor = mediaInfo.getMediaObject().getMixFactor();
            originalFactorBar.setProgress(factor);
        }
    }

    public boolean applyTextToMedia(int index, AEText aeText) {
        // index must address an existing adapter item.
        AEMediaInfo mediaInfo = mediaAdapter.getMediaInfo(index);
        AETextLayerInfo textLayer = mediaInfo.getTextLayer();
        // Items without a text layer are left untouched and the method returns false.
        if (textLayer != null) {
            // The item's file path becomes the text content, and its thumbnail path and index are
            // copied from the AEText, before the media is rendered.
            mediaInfo.setFilePath(aeText.getContent());

            mediaInfo.setThumbPathAndIndex(aeText.getThumbPath(), aeText.getThumbIndex());

            // Renders the text layer with the new content and the item's thumbnail path; the
            // returned path becomes the item's new MediaObject.
            String gifPath = AETextActivity.createTextMedia(textLayer, aeText.getContent(), mediaInfo.getThumbPath());
            try {
                // If MediaObject rejects the path, the file path and thumbnail set above stay on
                // the item, but the adapter is not updated and the result is false.
                mediaInfo.setMediaObject(new MediaObject(gifPath));
                mediaAdapter.setMediaInfo(index, mediaInfo);
                return true;
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void setMediaList(List<AEMediaInfo> list) {
        // An empty list hides the text tab; any non-empty list shows it.
        hasText = list.size() > 0;
        setTextTabVisible(hasText);
        mediaAdapter.update(list);
    }

    public interface MenuListener {
        void onMusicFactorChanged(int factor);

        void onOriginalFactorChanged(int factor);

        void onEdit();

        void onReplaceClick();

        void onMediaItemClick(int pos, AEMediaInfo info);
    }
}
