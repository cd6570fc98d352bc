/*
 * Lets the user choose a copywriting text from categorized materials, using the same
 * tab-strip-plus-ViewPager2 setup and layout as AnchorListFragment but with the "speech_text" data
 * key. A normal item click passes the VoiceMediaItem straight to the SpeechSettingsHost and
 * closes. A special click instead opens a preview panel (ll_show_full_text over the setting_bg
 * overlay), and tv_use commits the previewed item. Tab clicks, page swipes, the close icon, the
 * overlay and back all hide that panel. Loading follows the same order as the voice list: onAttach
 * sets the host and URLs, onViewCreated starts the load, and the pager is built only on a
 * non-empty result.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.adapter.TTSDataPageAdapter;
import com.pelvovik.demo.textToSpeech.adapter.TTSSortAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.VoiceMediaItem;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class CopywritingMaterialsFragment extends BaseFragment {

    private TextView backView;
    private TextView anchorNameView;
    private TextView anchorDetailsView;
    private TextView useView;
    /**
     * One list instance is shared by both adapters and refilled in place on each load.
     */
    private ArrayList<ISortApi> anchorList = new ArrayList<>();
    private RecyclerView sortRecycler;
    private TTSSortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private SortModelEx sortModel;
    /**
     * Changed only by tab clicks. Unlike the voice list, onPageSelected here leaves it alone, so
     * after a swipe it still holds the last tapped tab.
     */
    private int currentPosition = 0;
    private TTSDataPageAdapter pageAdapter;
    private CustomLoadingView loadingView;
    /**
     * Set only by onSpecialItemClick. onUseClick passes whatever is stored, null included.
     */
    private VoiceMediaItem selectedItem;
    /**
     * Set in onAttach. onBackPressed checks it for null; the click handlers use it directly.
     */
    private SpeechSettingsHost listener;

    private String typeUrl;
    private String dataUrl;

    private void initView() {
        backView = $(R.id.tv_back);
        backView.setOnClickListener(v -> onBackClick(v));

        backView.setText(getResources().getString(R.string.vemultitrack_tts_copywriting_materials));

        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        sortRecycler = $(R.id.rv_sort);
        anchorNameView = $(R.id.tv_anchor_name);
        anchorDetailsView = $(R.id.tv_anchor_details);
        useView = $(R.id.tv_use);


        sortRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new TTSSortAdapter(context);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(new GenericCallback() {
            @Override
            public void onIndexed(int index, Object ds) {
                // The preview panel and overlay close before switching categories, so a preview
                // never stays over another category's page.
                $(R.id.ll_show_full_text).setVisibility(View.GONE);
                $(R.id.setting_bg).setVisibility(View.GONE);
                sortRecycler.smoothScrollToPosition(index);
                if (viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index, true);
                }
                if (pageAdapter != null) {
                    // currentPosition is still the previously tapped tab at this point, because it
                    // is updated only below.
                    pageAdapter.swapFragments(currentPosition, index);
                    pageAdapter.selectFragment(index, 0);
                }
                currentPosition = index;
            }
        });

        // With a missing URL, an error is shown and no loader is created.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "speech_text", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sortList) {
                    anchorList.clear();
                    // A null or empty result leaves the list empty, and the tabs are refreshed
                    // anyway.
                    if (sortList != null && sortList.size() > 0) {
                        anchorList.addAll(sortList);
                    }
                    sortAdapter.setSorts(anchorList, 0);
                    if (anchorList.size() > 0) {
                        loadingView.setVisibility(View.GONE);
                        initPager();
                    } else {
                        // An empty result is reported through onFailed with the data_null message.
                        onFailed(getString(R.string.data_null));
                    }
                }

                @Override
                public void onFailed(String error) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });
            sortModel.getApiSort();
        }
        // The close icon and the overlay both only hide the panel. tv_use commits selectedItem.
        $(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        useView.setOnClickListener(v -> onUseClick(v));
        $(R.id.setting_bg).setOnClickListener(v -> onSettingBgClick(v));
    }

    /**
     * Called only after a non-empty load, and does nothing without an activity. Any earlier
     * adapter is cleared before it is replaced.
     */
    private void initPager() {
        if (getActivity() == null) {
            return;
        }
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        pageAdapter = new TTSDataPageAdapter(this, anchorList, dataUrl, "speech_text", new TTSDataSelectionFragment.SelectionListener() {
            @Override
            public void onItemClick(int position, Object dataNode, ISortApi sortInfo) {
                // The cast throws ClassCastException if the page reports something other than a
                // VoiceMediaItem.
                VoiceMediaItem voice = (VoiceMediaItem) dataNode;
                listener.setCopywriting(voice);
                onBackPressed();
            }

            @Override
            public void onSpecialItemClick(int position, Object dataNode, ISortApi sortInfo) {
                // A special click stores the item for onUseClick and opens the panel. The details
                // line shows the item's full text.
                selectedItem = (VoiceMediaItem) dataNode;
                $(R.id.ll_show_full_text).setVisibility(View.VISIBLE);
                $(R.id.setting_bg).setVisibility(View.VISIBLE);
                anchorNameView.setText(selectedItem.getName());
                anchorDetailsView.setText(selectedItem.getText());
            }

            // No voice is marked as selected in this list.
            @Override
            public ItemVoice getSelectedVoice() {
                return null;
            }

            @Override
            public void onListUpdated(int position, ArrayList currentList) {

            }

            @Override
            public String getKeyword() {
                // No keyword is supplied for this list.
                return null;
            }
        });
        viewPager.setAdapter(pageAdapter);
        // The limit equals the category count, which is at least 1 here, so every page stays
        // alive.
        viewPager.setOffscreenPageLimit(anchorList.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Syncs the tab strip and closes any open preview, but does not update
            // currentPosition.
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setChecked(position);
                sortRecycler.smoothScrollToPosition(position);
                $(R.id.ll_show_full_text).setVisibility(View.GONE);
                $(R.id.setting_bg).setVisibility(View.GONE);
            }
        });
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onCloseClick(View v) {
        $(R.id.ll_show_full_text).setVisibility(View.GONE);
        $(R.id.setting_bg).setVisibility(View.GONE);
    }

    /**
     * Commits the item last opened with a special click, then closes the screen.
     */
    private void onUseClick(View v) {
        listener.setCopywriting(selectedItem);
        onBackPressed();
    }

    private void onSettingBgClick(View v) {
        $(R.id.ll_show_full_text).setVisibility(View.GONE);
        $(R.id.setting_bg).setVisibility(View.GONE);
    }

    /**
     * Stores the URLs under the keys that onAttach reads.
     */
    public static CopywritingMaterialsFragment newInstance(String typeUrl, String dataUrl) {
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);

        CopywritingMaterialsFragment fragment = new CopywritingMaterialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SpeechSettingsHost, or this cast throws
        // ClassCastException.
        this.listener = (SpeechSettingsHost) context;
        if (getArguments() != null) {
            this.typeUrl = getArguments().getString("type_url");
            this.dataUrl = getArguments().getString("data_url");
        }
    }

    /**
     * Hides the preview and notifies the host, then returns -1 without calling the base class.
     */
    @Override
    public int onBackPressed() {
        $(R.id.ll_show_full_text).setVisibility(View.GONE);
        $(R.id.setting_bg).setVisibility(View.GONE);
        if (listener != null) {
            listener.onSure();
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reuses the voice list's layout, so the same view IDs are looked up in initView.
        this.rootView = inflater.inflate(R.layout.fragment_anchor_list, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView needs the inflated root view, so it runs after creation.
        initView();
    }
}
