/*
 * Lets the user pick a lookup filter from a horizontal list, set its strength with a seek bar, and
 * keep or discard the result, pushing every change to the host's LookupChangeListener. onAttach
 * takes the listener, optional editor callbacks and a FilterConfigHolder from the host.
 * onCreateView then copies the holder, or the first EditHistory entry, into an entry state kept
 * for discarding and a working state that item clicks, applyFilter and the seek bar change.
 * onViewCreated turns the working config's strength into seek bar progress. Sure keeps the working
 * state, cancel or back with changes asks before restoring the entry state, and syncFilterHolder
 * writes the working state into the holder.
 */
package com.dalrivio.publik.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.LookupFilterFactory;
import com.tradplus.ads.EditHistory;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.EditorOperations;
import com.dalrivio.publik.adapter.FilterLookupAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.publik.fragment.caption.LookupChangeListener;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.utils.FilterConfigHolder;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Locale;

public abstract class FilterFragmentLookupBase extends BaseFragment{

    private CheckBox applyAllCheckBox;
    protected TextView titleText;
    protected TextView seekbarText;
    protected ExtSeekBar2 strengthSeekBar;
    /**
     * Bound to the looper of the thread that builds the fragment: msgApplyConfig re-sends the
     * working config with the latest strength, and msgSetProgress moves the bar to the Integer in
     * msg.obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgApplyConfig:
                    // Nothing is sent before a config has been chosen or restored.
                    if (null == currentConfig) return;
                    currentConfig.setDefaultValue(strength);
                    listener.changeFilterLookup(currentConfig, currentIndex,sortId);
                    break;
                case msgSetProgress:
                    strengthSeekBar.setProgress((Integer) msg.obj);
                    break;

            }
        }
    };
    /**
     * Message codes for the handler above.
     */
    private final int
            msgApplyConfig = 601,
            msgSetProgress = 602;
    protected FilterLookupAdapter filterAdapter;
    /**
     * Entry state, captured once in onCreateView: lookupConfig, filterSortId and filterIndex are
     * what a confirmed discard restores.
     */
    private VisualFilterConfig lookupConfig;
    private String filterSortId;
    protected ImageView diffImage;
    /**
     * Working config: applyFilter and resetConfig replace it, and the seek bar changes its
     * strength in place.
     */
    protected VisualFilterConfig currentConfig = null;
    protected LookupChangeListener listener;
    protected EditorOperations actionListener;
    protected ImageView sureButton;
    protected CustomLoadingView loadingView;
    private FilterConfigHolder filterHolder;

    protected RecyclerView filterRecyclerView;
    /**
     * The filter list, shown once its first items are in.
     */
    protected View filterLayout;
    /**
     * typeUrl: the filters' list (the arguments' "param_url"); baseUrl: their sorts' list.
     */
    protected String typeUrl, baseUrl;
    protected EditorHandler editorHandler;
    protected LinearLayoutManager filterLayoutManager;
    protected RecyclerView sortRecyclerView;

    protected LinearLayoutManager sortLayoutManager;
    protected SortAdapter sortAdapter;
    protected int lastCheckedIndex = -1;
    protected int currentIndex = -1;
    protected boolean showApplyAll = false;
    /**
     * pendingIndex is the filter the strength bar belongs to (-1 for none), currentIndex is the
     * one last pushed with applyFilter, and savedIndex is the last clicked position.
     */
    protected int pendingIndex = -1;
    protected int savedIndex = -1;
    /**
     * Set by any filter or strength change and cleared by sure or a confirmed discard; it decides
     * whether cancel and back ask first.
     */
    protected boolean changed = false;
    private int filterIndex = -1;
    protected String sortId;
    protected ArrayList<WebFilterInfo> filterList = new ArrayList<>();
    private boolean allowEmpty = false;
    /**
     * When true, scrolling the filter list selects the sort of the filter at the scrolled
     * position.
     */
    protected boolean syncSortOnScroll = true;
    /**
     * Strength as a fraction of the seek bar's max, from 0 to 1; applyFilter applies it to each
     * new config.
     */
    private float strength = 1f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Runs only when filterHolder was set, either by setFilterHolder or by onAttach. A
        // non-empty list from EditHistory replaces the holder with its first element, which must be a
        // FilterConfigHolder.
        FilterConfigHolder holder = filterHolder;
        if (null != holder){
            if (!EditHistory.getInstance(getContext()).getParams().isEmpty()) {
                holder = (FilterConfigHolder) EditHistory.getInstance(getContext()).getParams().get(0);
            }

            // filterIndex keeps the entry index for discarding; currentIndex and pendingIndex
            // start from it.
            filterIndex = currentIndex = pendingIndex = holder.getFilterIndex();

            // A non-null config is copied, so the holder's object is untouched until
            // syncFilterHolder. lookupConfig keeps a separate copy, so strength edits leave the
            // entry state untouched.
            currentConfig = holder.getLookupConfig()
                    == null ? holder.getLookupConfig()
                    : holder.getLookupConfig().copy();
            lookupConfig = null == currentConfig ? null : currentConfig.copy();
            sortId = holder.getFilterSortId();
            filterSortId = sortId;
            // With no history entry and allowEmpty false, the saved sort id is blanked in both
            // copies; any blank sort id then drops pendingIndex to -1, so the strength bar starts
            // hidden.
            if ((EditHistory.getInstance(getContext()).getParams().isEmpty()) && !allowEmpty) {
                sortId = "";
                filterSortId = "";
            }

            if (TextUtils.isEmpty(sortId)) {
                pendingIndex = -1;
            }
        }

        rootView = inflater.inflate(getLayoutResId(), container,false);

        if(goneBottomMenu){
            $(R.id.rlBottomMenu).setVisibility(View.GONE);
        }else {
            ((TextView)$(R.id.tvBottomTitle)).setText(R.string.filter);
        }

        loadingView = $(R.id.loading);
        titleText = $(R.id.tvBottomTitle);
        seekbarText = $(R.id.seekbatText);
        applyAllCheckBox = $(R.id.cbApplyToAll);
        // filterLayout and filterRecyclerView refer to the same view.
        filterLayout = filterRecyclerView = (RecyclerView) $(R.id.recyclerViewFilter);
        filterLayoutManager = new LinearLayoutManager(getContext());
        filterLayoutManager.setReverseLayout(false);
        filterLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        filterRecyclerView.setItemAnimator(itemAnimator);
        filterAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
        filterRecyclerView.setAdapter(filterAdapter);
        titleText.setText(R.string.filter);
        titleText.setTextColor(ContextCompat.getColor(getContext(),R.color.transparent_white));

        filterAdapter.setEnableRepeatClick(true);
        filterAdapter.setListener((position, item) -> {
            onItemSelected(position, (WebFilterInfo) item);
        });

        ((ParallaxRecyclerView) filterRecyclerView).setListener(new ParallaxRecyclerView.ParallaxScrollListener() {
            @Override
            public void onScrolled(int position) {

                // Keeps the sort tab in step with the filter list. It needs sortAdapter and
                // sortRecyclerView to be set, and position must be within filterList.
                if (syncSortOnScroll) {
                    String groupId = filterList.get(position).getGroupId();
                    for (int i = 0; i < sortAdapter.getItems().size(); i++) {
                        if (TextUtils.equals(groupId, sortAdapter.getItems().get(i).getId())) {
                            sortAdapter.setSelectedPosition(i);
                            sortRecyclerView.smoothScrollToPosition(i);
                            // The scan stops at the first matching sort only when
                            // sortLayoutManager is set; otherwise it goes on past a match.
                            if (null != sortLayoutManager) {
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {

            }
        });
        strengthSeekBar = $(R.id.sbarStrength);
        strengthSeekBar.setMinValue(0);
        strengthSeekBar.setMax(100);

        applyAllCheckBox.setVisibility(showApplyAll ? View.VISIBLE : View.GONE);

        $(R.id.ivCancel).setOnClickListener(
                view -> onCancelClicked(view));
        (sureButton = (ImageView) $(R.id.ivSure)).setOnClickListener(
                view -> onSureClicked(view));
        return rootView;
    }

    /**
     * Handles a click in the filter list: the clicked filter's group becomes the sort, the
     * subclass applies the filter through onFilterChanged(position), and the sort tab moves to
     * match. sortAdapter must already have been set by the subclass.
     */
    private void onItemSelected(int position, WebFilterInfo item) {
        sortId = item.getGroupId();
        pendingIndex = position;
        savedIndex = position;
        onFilterChanged(position);
        setStrengthEnabled(position >= 0);
        selectSortById(item.getGroupId());
        sortAdapter.setSelectedFromFilter(true);
    }

    private void onCancelClicked(View view) {
        // Without changes, cancel leaves at once through applyChanges; with changes it asks first.
        if (changed) {
            showDiscardDialog();
        } else if (null != actionListener) {
            actionListener.applyChanges();
        }
    }

    private void onSureClicked(View view) {
        if (null != actionListener) {
            // changed is cleared only here and in a confirmed discard.
            changed = false;
            actionListener.onSure();
        }
    }

    protected abstract int getLayoutResId();

    /**
     * Restores the entry state. A null entry config is replaced by VisualFilterConfig(0) before it
     * is reapplied. Both the call below and the holder use filterSortId.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        if (null == lookupConfig) {
            lookupConfig = new VisualFilterConfig(0);
        }
        listener.changeFilterLookup(lookupConfig, filterIndex, filterSortId);
        if (null != filterHolder) {
            filterHolder.setFilterSortId(filterSortId);
            filterHolder.setFilterIndex(filterIndex);
            filterHolder.setLookupConfig(lookupConfig);
        }

        if (null != actionListener) {
            changed = false;
            actionListener.applyChanges();
        }

        dialog.dismiss();
    }

    private void setStrengthProgress(int progress) {
        strengthSeekBar.setProgress(progress);
    }

    /**
     * Pressing and holding compares against the unfiltered picture: down pushes an empty config,
     * and up or cancel re-sends the working config. Returning true consumes the down event, so the
     * up and cancel events reach this listener.
     */
    private boolean onDiffTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            resetConfig();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (null != currentConfig) {
                listener.changeFilterLookup(currentConfig, pendingIndex,sortId);
            }
        }
        return true;
    }

    /**
     * Pushes a VisualFilterConfig(0) with index -1 and sort id "0", and returns it so applyFilter
     * can keep it as the working config.
     */
    private VisualFilterConfig resetConfig() {
        VisualFilterConfig emptyConfig = new VisualFilterConfig(0);
        listener.changeFilterLookup(emptyConfig, -1,"0");
        return emptyConfig;
    }

    /**
     * 显示确定要放弃改动
     */
    private void showDiscardDialog() {
        DialogInterface.OnClickListener cancelListener, sureListener;
        // Declining keeps the changes; only the sure button restores the entry state.
        cancelListener = (dialog, which) -> {
        };
        sureListener = (dialog, which) -> onDiscardConfirmed(dialog, which);
        Dialog dialog = DialogUtils.createAlertDialog(getActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), cancelListener, context.getString(R.string.sure), sureListener,
                false, null);
        dialog.show();
    }

    /**
     * The lists' urls as the host hands them: the sorts' (the UI configuration's mResTypeUrl) and
     * the filters'.
     */
    public void setUrls(String baseUrl, String typeUrl) {
        this.baseUrl = baseUrl;
        this.typeUrl = typeUrl;
    }

    /**
     * A holder set before the fragment is attached is kept by onAttach, unless the host itself is
     * a FilterConfigHolder.
     */
    public void setFilterHolder(FilterConfigHolder filterHolder) {
        this.filterHolder = filterHolder;
    }

    /**
     * Marks the state changed whatever the index. A valid index builds a config from the list item
     * and applies the current strength. An index with no item falls back to index 0 with a
     * VisualFilterConfig(0) and disables sure. A negative index clears the filter through
     * resetConfig and disables sure. sureButton must exist, so this runs only after onCreateView.
     */
    void applyFilter(int index) {
        changed = true;
        pendingIndex = index;
        currentIndex = index;
        if (currentIndex >= 0) {
            WebFilterInfo filterInfo = filterAdapter.getItem(pendingIndex);
            if (null != filterInfo) {
                currentConfig = LookupFilterFactory.create(filterInfo);
                currentConfig.setDefaultValue(strength);
                listener.changeFilterLookup(currentConfig, pendingIndex,sortId);
                sureButton.setEnabled(true);
            } else {
                currentIndex = 0;
                currentConfig = new VisualFilterConfig(0);
                listener.changeFilterLookup(currentConfig, 0,sortId);
                sureButton.setEnabled(false);
            }
        } else {
            currentConfig = resetConfig();
            sureButton.setEnabled(false);
        }
    }

    /**
     * 某个滤镜被选定
     *
     * @param index 选定的滤镜
     */
    public abstract void onFilterChanged(int index);

    /**
     * 从其他界面传入的滤镜信息
     *
     * @param index      滤镜索引
     * @param filterPath 滤镜路径
     */
    public   void onFilterPicked(final int index, final String filterPath){

    }

    /**
     * Called when the list's sort or checked filter has changed: the strength bar shows for a
     * checked filter only.
     */
    public void onFilterChanged() {
        setStrengthEnabled(pendingIndex >= 0);
    }

    public VisualFilterConfig getCurrentConfig() {
        return currentConfig;
    }

    /**
     * sortId is updated and the tab moved only when an item's id matches; an unknown id leaves
     * both unchanged. sortRecyclerView must be set whenever sortAdapter is.
     */
    protected void selectSortById(String sortId) {
        if (null == sortAdapter || null == sortAdapter.getItems()) return;
        for (int i = 0; i < sortAdapter.getItems().size(); i++) {
            if (TextUtils.equals(sortId, sortAdapter.getItems().get(i).getId())) {
                sortAdapter.setSelectedPosition(i);
                this.sortId = sortId;
                sortRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * The host must be a LookupChangeListener, or the cast throws. A host that is itself a FilterConfigHolder takes
     * precedence. ConfigProvider is used only when no holder has been set yet.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        listener = (LookupChangeListener) context;
        if (context instanceof EditorOperations) {
            actionListener = (EditorOperations) context;
        }
        if (context instanceof EditorHandler) {
            editorHandler = (EditorHandler) context;
        }
        // Fills the sorts' url from the SDK's UI configuration when setUrls has not set it before
        // attach.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = BaseSdkEntry.getSdkService().getUIConfig().mResTypeUrl;
        }
        if (context instanceof FilterConfigHolder) {
            this.filterHolder = (FilterConfigHolder) context;
        } else if (context instanceof ConfigProvider && null == filterHolder){
            filterHolder = ((ConfigProvider) context).getFilterConfigHolder();
        }

    }

    @Override
    public int onBackPressed() {
        // While active, back is consumed (it returns 1): it asks first when there are changes, and
        // otherwise leaves through applyChanges.
        if (active) {
            if (changed) {
                showDiscardDialog();
            } else if (null != actionListener){
                actionListener.applyChanges();
            }
            return 1;
        }
        return super.onBackPressed();
    }

    /**
     * Writes the working index, sort id and config into the holder and returns it; returns null
     * when no holder was set.
     */
    public FilterConfigHolder syncFilterHolder() {
        if (null != filterHolder){
            filterHolder.setFilterIndex(currentIndex);
            filterHolder.setFilterSortId(sortId);
            filterHolder.setLookupConfig(currentConfig);
        }
        return filterHolder;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // strength comes from the working config, or is 1 (full) when there is none; a NaN value
        // from the config maps to full progress. E.g. 0.75 with max 100 gives progress 75.
        strength = Float.NaN;

        if (null != currentConfig) {
            strength = currentConfig.getDefaultValue();

        }else {
            strength = 1;
        }
        int progress = 0;
        if (Float.isNaN(strength)) {
            progress = strengthSeekBar.getMax();
        }  else {
            progress = (int) (strength * strengthSeekBar.getMax());
        }

        final int finalProgress = progress;
        // The progress is set once through post and again 300 ms later through msgSetProgress.
        strengthSeekBar.post(() -> {
            setStrengthProgress(finalProgress);
        });

        Message message = new Message();
        message.what = msgSetProgress;
        message.obj = progress;
        handler.sendMessageDelayed(message, 300);
        seekbarText.setText(String.format(Locale.getDefault(), "%d", progress));
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastValue = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the filter; e.g. progress 40 of 100 gives strength 0.4.
                // currentConfig must be non-null here.
                if (fromUser) {
                    strength = progress / ((float)strengthSeekBar.getMax());
                    currentConfig.setDefaultValue(strength);
                    listener.changeFilterLookup(currentConfig, currentIndex,sortId);
                    seekbarText.setText("" + progress);
                    changed = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing first leaves a single pending apply per release.
                handler.removeMessages(msgApplyConfig);
                handler.sendEmptyMessage(msgApplyConfig);
            }
        });

        diffImage = $(R.id.diff);
        diffImage.setOnTouchListener((v, motionEvent) -> onDiffTouch(v, motionEvent));

        setStrengthEnabled(pendingIndex >= 0);
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout; the $ lookup needs rootView,
     * so this runs only after onCreateView.
     */
    void setStrengthEnabled(boolean enable) {
        if (null != strengthSeekBar) {
            strengthSeekBar.setEnabled(enable);
        }
        if (null != diffImage) {
            diffImage.setEnabled(enable);
        }
        $(R.id.ll_sbar).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A host whose preview is rebuilt when the filter is cleared.
     */
    public interface EditorHandler {
        void resetPreview();

        void refreshPreview();
    }
}
