/*
 * Shows a list of inscriptions of one type with a pull-to-refresh layout, and passes the user's
 * choice to an OnInscriptionListener. The type comes from the "type" argument set in newInstance;
 * setupList starts loading through a fragment-scoped view model, and the LiveData observer hands
 * each loaded list to the adapter. Adapter action codes -1 and -3 become onTextSelected with the
 * lines or onTextEditRequested with the entry.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.text.adapter.InscriptionAdapter;
import com.pelvovik.demo.text.bean.InscriptionInfo;
import com.pelvovik.demo.text.vm.InscriptionFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.GenericCallback;
import com.dalrivio.publik.ui.MyRefreshLayout;

import java.util.ArrayList;

public class InscriptionFragment extends BaseFragment {

    private MyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InscriptionAdapter adapter;
    private OnInscriptionListener listener;
    private InscriptionFragmentViewModel viewModel;
    /**
     * Stays null when no arguments were set and is passed as is to loadInscriptions.
     */
    private String type = null;

    public static InscriptionFragment newInstance(String type) {

        InscriptionFragment fragment = new InscriptionFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // Read in onCreate so it is set before onCreateView starts the load.
            type = getArguments().getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_inscription, container, false);
        // Scoped to this fragment, so each instance, one per type, keeps its own list.
        viewModel = new ViewModelProvider(this).get(InscriptionFragmentViewModel.class);
        // The observer is added before the adapter exists, but LiveData only delivers once the
        // view lifecycle is started, after setupList has run.
        viewModel.getSections().observe(getViewLifecycleOwner(), this::onDataLoaded);
        initView();
        setupList();
        return rootView;
    }

    private void initView() {
        refreshLayout = $(R.id.swipe_inscription);
        recyclerView = $(R.id.rv_inscription);
    }

    private void setupList() {
        adapter = new InscriptionAdapter(getContext());
        // Orientation 1 is RecyclerView.VERTICAL.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),1, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((GenericCallback<InscriptionInfo>) this::dispatchAction);

        // Load-more is turned off at once and refresh just stops the spinner, so neither fetches
        // data.
        refreshLayout.setOnLoadListener(this::onLoadMore);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.onUpPromat();
        // Loading starts only after the adapter and listeners are in place.
        viewModel.loadInscriptions(requireContext(), type);
    }

    // -1：使用，-3：编辑
    private void dispatchAction(int action, InscriptionInfo anchorBean) {
        // Codes come from InscriptionAdapter; any other value is ignored, as are all actions while
        // no listener is set.
        if (action == -1){
            if (listener != null)
                listener.onTextSelected(anchorBean.getLines());
        }else if (action == -3){
            if (listener != null)
                listener.onTextEditRequested(anchorBean);
        }
    }


    private void onDataLoaded(ArrayList<InscriptionInfo> sections) {
        // The adapter keeps this list by reference, so a null value would break its item count.
        adapter.setItems(sections);
    }

    private void onLoadMore() {
        refreshLayout.noLoad();
    }

    private void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    public void setListener(OnInscriptionListener listener) {
        this.listener = listener;
    }


    public interface OnInscriptionListener {
        void onTextSelected(ArrayList<String> lines);

        void onTextEditRequested(InscriptionInfo anchorBean);
    }

}
