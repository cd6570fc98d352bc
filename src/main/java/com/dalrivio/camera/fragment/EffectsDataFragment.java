/*
 * Shows one category's effects in a five-column staggered grid and turns a tapped effect into an
 * EffectInfo handed to the listener. loadData fills the effects list either from
 * viewModel.queryFilters on a background task, when the sort id is "_like", or from a
 * ParticleModel load for the sort id. Both paths end in selectCurrentItem, which finds the entry
 * whose file matches the view model's current filter info and gives the adapter a copy of the list
 * with that index. The view model is scoped to the activity, so the current filter info is shared
 * with EffectsFragment and every other page.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.EffectsDataAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.pelvovik.model.EffectFilterInfo;
import com.dalrivio.camera.model.EffectManager2;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.ParticleModel;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.viewmodel.EffectsViewModel;

import java.util.ArrayList;
import java.util.List;

public class EffectsDataFragment extends BaseFragment {

    /**
     * Read from the "ae_type_url" argument in onAttach and passed to ParticleModel as its type
     * url.
     */
    private String aeTypeUrl = null;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by each load; the adapter only ever receives copies of it made in
     * selectCurrentItem.
     */
    private ArrayList<EffectFilterInfo> effects = new ArrayList<>();
    private EffectsDataAdapter adapter;
    private OnEffectSelectedListener listener;
    private EffectsViewModel viewModel;
    /**
     * The value "_like" switches loadData to the favourites list instead of a network load.
     */
    private String sortId;
    private ParticleModel dataLoader;

    public interface OnEffectSelectedListener {
        void onEffectApplied(EffectInfo info, String file);
    }

    private void setupRecyclerView() {
        recyclerView = $(R.id.rv_data);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EffectsDataAdapter(mContext, Glide.with(this));
        adapter.setEffectCheckListener(new EffectsDataAdapter.EffectCheckListener() {
            @Override
            public void onEffectChecked(int position, EffectFilterInfo e) {
                if (listener != null) {
                    // The numeric effect id is looked up from the effect's file through
                    // EffectManager2.
                    int id = EffectManager2.getInstance().getEffectId(e.getFile());
                    EffectInfo info = new EffectInfo(id);
                    // A non-repeating effect is marked to play once.
                    info.setOnce(!e.isRepeat(), true);
                    // A duration of zero or less falls back to 3, so an effect reporting 0 gets 3
                    // and one reporting 5 keeps 5.
                    if (e.getDuration() <= 0) {
                        info.setDuration(3);
                    } else {
                        info.setDuration(e.getDuration());
                    }
                    info.setUniformParamList(e.getAllParamList());
                    info.setTimelineRange(0, 0);
                    // The shared filter info is set before the listener runs, so observers of it,
                    // such as the like button in EffectsFragment, already see the new effect when
                    // the effect is applied.
                    viewModel.getFilterInfo().setValue(e);
                    listener.onEffectApplied(info, e.getFile());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((pos, item) -> {
            onItemClick(pos, item);
        });
    }

    private void onItemClick(int pos, Object item) {
        handleItemClick(pos);
    }

    private void handleItemClick(int pos) {
    }

    /**
     * The field initialisers run when the runnable is built on the calling thread, so the
     * background loop reads a snapshot and is not affected if a later load clears effects
     * meanwhile.
     */
    private void selectCurrentItem() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            EffectFilterInfo selectedInfo = viewModel.getFilterInfo().getValue();
            ArrayList<EffectFilterInfo> snapshot = new ArrayList<>(effects);
            int selectIndex = -1;

            @Override
            public void onBackground() {
                for (int i = 0; i < snapshot.size(); i++) {
                    // Matches by file name; with no current filter info or no matching file the
                    // index stays -1, so for a current file equal to the third entry's file the
                    // adapter gets index 2.
                    if (selectedInfo != null && TextUtils.equals(selectedInfo.getFile(), snapshot.get(i).getFile())) {
                        selectIndex = i;
                        break;
                    }
                }
            }

            @Override
            public void onEnd() {
                adapter.setEffects(snapshot, selectIndex);
            }
        });
    }

    /**
     * The two arguments are read back in onAttach under the same keys.
     */
    public static EffectsDataFragment newInstance(String typeUrl, String id) {
        EffectsDataFragment fragment = new EffectsDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ae_type_url", typeUrl);
        bundle.putString("sort_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Before onCreateView has built the adapter the call is ignored.
     */
    public void updateSelection(String file) {
        if (adapter != null) {
            adapter.selectEffectByFile(file);
        }
    }

    /**
     * Also called by EffectsFragment to reload the favourites page after the favourites list
     * changes.
     */
    public void loadData() {
        if ("_like".equals(sortId)) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // Filled in the background and copied into effects only in onEnd; a null query
                // result leaves it empty, so the page is emptied.
                List<EffectFilterInfo> likeList = new ArrayList<>();

                @Override
                public void onBackground() {
                    List<EffectFilterInfo> list = viewModel.queryFilters();
                    if (list != null) {
                        likeList.addAll(list);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    effects.clear();
                    effects.addAll(likeList);
                    selectCurrentItem();
                }
            });
        } else {
            // A new ParticleModel is made on each call and only its onItemsLoaded callback is
            // handled; a null result keeps the previous list.
            dataLoader = new ParticleModel(new SortModel.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sorts) {

                }

                @Override
                public void onItemsLoaded(List datas, String sortId) {
                    if (datas != null) {
                        effects.clear();
                        // The callback list is raw, so its elements are added unchecked as
                        // EffectFilterInfo.
                        effects.addAll(datas);
                        selectCurrentItem();
                    }
                }

                @Override
                public void onSuccess(List datas) {

                }

                @Override
                public void onFailed() {

                }
            }, null, aeTypeUrl, "specialeffects2");
            dataLoader.loadEffects(sortId);
        }
    }

    public void setOnEffectSelectedListener(OnEffectSelectedListener l) {
        this.listener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            aeTypeUrl = bundle.getString("ae_type_url");
            sortId = bundle.getString("sort_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_temp, container, false);
        // Taken from the activity so the same instance is shared with EffectsFragment.
        viewModel = new ViewModelProvider(requireActivity()).get(EffectsViewModel.class);
        setupRecyclerView();
        // Runs after setupRecyclerView because the load ends by handing data to the adapter.
        loadData();
        return mRoot;
    }
}
