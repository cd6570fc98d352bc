/*
 * Builds and drives a menu inside the activity's layout, with edit and replace buttons, tabs that
 * switch between a material panel, a music panel and an optional text panel, a list of text items,
 * and two volume sliders. The constructor looks up every view and wires each click and slider back
 * to the Callback, so it must run after the activity has set its content view. User slider changes
 * are stored or forwarded. replaceText, setMediaList and refreshOriginalFactor let the owner push
 * new data in. hasTextLayer is shared by the constructor, showLayout and setMediaList to decide
 * whether the text tab and panel take part.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AETextMediaAdapter;
import com.dalrivio.publik.model.particle.AETextLayerInfo;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.lite.model.AEText;
import com.dalrivio.publik.listener.ItemClickListener;
import com.pelvovik.utils.TimeUtils;

import java.util.List;

public class AETextMenuPanel {
    private Activity activity;
    private Callback listener;
    private boolean hasTextLayer;
    /**
     * Last music volume chosen by the user, starting at 50. It is changed only by user drags,
     * never by setProgress calls.
     */
    private int musicFactor = 50;

    public int getMusicFactor() {
        return musicFactor;
    }

    public interface Callback{
        void onEditClick();
        void onReplaceClick();
        void onMediaItemSelected(int position, AEMediaInfo item);
        void onMusicFactorChanged(int volume);
        void onOriginalFactorChanged(int volume);
    }
    /**
     * hasTextLayer decides whether the text tab is shown at first; setMediaList can change it
     * later.
     */
    public AETextMenuPanel(Activity activity, Callback listener, boolean hasTextLayer){
        this.activity = activity;
        this.listener = listener;
        this.hasTextLayer = hasTextLayer;
        menuLayout = activity.findViewById(R.id.menuLayout);
        TimeUtils.findView(menuLayout, R.id.ae_item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditClick();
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

        TimeUtils.findView(menuLayout, R.id.rbMedia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout(R.id.materialLayout);
            }
        });
        TimeUtils.findView(menuLayout, R.id.rbMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout(R.id.musicLayout);
            }
        });
        TimeUtils.findView(menuLayout, R.id.rbText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout(R.id.textLayout);
            }
        });

        TimeUtils.findView(menuLayout, R.id.rbText).setVisibility(hasTextLayer ? View.VISIBLE : View.GONE);
        setTextLayerVisible(hasTextLayer);

        textRecycler = (RecyclerView) TimeUtils.findView(menuLayout, R.id.rvText);
        textRecycler.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));
        textRecycler.setItemAnimator(new DefaultItemAnimator());
        textAdapter = new AETextMediaAdapter(this.activity);
        // Item clicks reach onMediaItemSelected with the adapter position and the clicked object
        // cast to AEMediaInfo, so the adapter must hand AEMediaInfo objects to this listener.
        textAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                selectItem(position, (AEMediaInfo) o);
            }

            public void selectItem(int pos, AEMediaInfo media) {
                if (listener != null) {
                    listener.onMediaItemSelected(pos, media);
                }
            }
        });
        textRecycler.setAdapter(textAdapter);

        musicSeekBar = (SeekBar)TimeUtils.findView(menuLayout, R.id.sbMusicFactor);
        // The slider and its label start in sync at 50. This setProgress does not reach
        // onMusicFactorChanged, because the listener is attached afterwards.
        musicFactor = 50;
        musicSeekBar.setProgress(musicFactor);
        musicValueView = (TextView) TimeUtils.findView(menuLayout, R.id.tvMusicFactor);
        musicValueView.setText(Integer.toString(musicFactor));
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, so setProgress calls made by code never overwrite
                // musicFactor or call the Callback.
                if(fromUser){
                    musicFactor = progress;
                    musicValueView.setText(Integer.toString(musicFactor));
                    if(listener != null){
                        listener.onMusicFactorChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        originalSeekBar = (SeekBar)TimeUtils.findView(menuLayout, R.id.sbOriginalFactor);
        // Starts at 100 but is not kept in a field; refreshOriginalFactor later replaces it with
        // the selected video's mix factor.
        originalSeekBar.setProgress(100);
        originalValueView = (TextView) TimeUtils.findView(menuLayout, R.id.tvOriginalFactor);
        originalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same user-only rule as the music slider, so the setProgress in
                // refreshOriginalFactor does not echo back to onOriginalFactorChanged.
                if(fromUser){
                    originalValueView.setText(Integer.toString(progress));
                    if(listener != null){
                        listener.onOriginalFactorChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    private View menuLayout;
    private View materialLayout;
    private View musicLayout;
    private View textLayout;
    private View originalLayout;
    private RecyclerView textRecycler;
    private AETextMediaAdapter textAdapter;
    private SeekBar musicSeekBar;
    private TextView musicValueView;
    private SeekBar originalSeekBar;
    private TextView originalValueView;

    /**
     * Rebuilds the text image of the item at position from v's text and font, and returns true
     * once the adapter holds the updated item. An item without text layer info returns false
     * unchanged. If no MediaObject can be built from the generated file, it returns false after
     * the label and source path have already been changed on the item.
     */
    public boolean replaceText(int position, AEText v) {
        AEMediaInfo media = textAdapter.getItem(position);
        AETextLayerInfo layerInfo = media.getTextLayerInfo();
        if(layerInfo == null){
            return false;
        }
        // Label and font are set first because createTextLayerImage is given
        // media.getSourcePath(), which must already hold the new font.
        media.setLabel(v.getText());
        media.setSourcePath(v.getFontPath(), v.getFontName());
        String file = AETextActivity.createTextLayerImage(layerInfo, v.getText(), media.getSourcePath());
        try {
            media.setMediaObject(new MediaObject(file));
            textAdapter.setItem(position, media);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }

    }

    private void setTextLayerVisible(boolean b) {
        TimeUtils.findView(menuLayout, R.id.rbText).setVisibility(b ? View.VISIBLE : View.GONE);
    }
    /**
     * Keeps visible only the panel whose view id equals id. For example,
     * showLayout(R.id.musicLayout) shows the music panel and hides the material panel. The text
     * panel is left unchanged while hasTextLayer is false.
     */
    private void showLayout(int id){
        materialLayout.setVisibility(id == materialLayout.getId() ? View.VISIBLE : View.GONE);
        musicLayout.setVisibility(id == musicLayout.getId() ? View.VISIBLE : View.GONE);
        if(hasTextLayer){
            textLayout.setVisibility(id == textLayout.getId() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An empty list turns the text feature off and hides its tab, and any non-empty list turns it
     * on. The list must not be null, since size() is called on it.
     */
    public void setMediaList(List<AEMediaInfo> mediaList) {
        hasTextLayer = mediaList.size()>0;
        setTextLayerVisible(hasTextLayer);
        textAdapter.setMediaList(mediaList);
    }

    /**
     * Shows the original-sound slider only when item holds a video MediaObject, and loads that
     * object's mix factor into the label and slider. A null item, a missing MediaObject or any
     * other media type hides it. Visibility is set only when it actually changes.
     */
    public void refreshOriginalFactor(AEMediaInfo item) {
        int visible = originalLayout.getVisibility();
        if(item != null && item.getMediaObject() != null && item.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE){
            if(visible != View.VISIBLE){
                originalLayout.setVisibility(View.VISIBLE);
            }
            int factor = item.getMediaObject().getMixFactor();
            originalValueView.setText(Integer.toString(factor));
            originalSeekBar.setProgress(factor);
        }else{
            if(visible != View.GONE){
                originalLayout.setVisibility(View.GONE);
            }
        }
    }
}
