/*
 * Builds the inscription browser from the bundled asset: the distinct types become both the tab
 * list and the pager's pages, and the two stay in step because a tab tap moves the pager and each
 * page change marks its tab. Every page's selection or edit request is funnelled through one
 * method to the single listener. When the asset yields no types, only an error is shown and
 * neither the tabs nor the pager are set up.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.demo.text.bean.InscriptionInfo;
import com.pelvovik.demo.textToSpeech.adapter.TTSSortAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The inscription library: one page per type of the bundled ve_inscription.json (the types its
 * InscriptionFragment pages load), with the type tabs above. Using or editing an inscription hands
 * its lines to the listener.
 */
public class InscriptionLibraryFragment extends BaseFragment {

    /**
     * Receives the chosen inscription's lines; it is only called with a non-null list.
     */
    public interface InscriptionSelectListener {
        void onSelected(ArrayList<String> list);
    }

    /**
     * May stay null, in which case picks are silently dropped.
     */
    private InscriptionSelectListener listener;
    private ViewPager2 viewPager;
    private TTSSortAdapter sortAdapter;

    public void setListener(InscriptionSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_anchor_list, container, false);
        initView();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it.
     */
    private void initView() {
        TextView backView = $(R.id.tv_back);
        backView.setText(R.string.vemultitrack_text_anim_inscription_title);
        backView.setOnClickListener(v -> requireActivity().onBackPressed());

        // Each type serves as both the id handed to the page and the tab's label.
        ArrayList<ISortApi> sorts = new ArrayList<>();
        for (String type : readTypes()) {
            sorts.add(new ISortApi(type, type));
        }
        CustomLoadingView loadingView = $(R.id.loading);
        // With no types the method returns here, so viewPager and sortAdapter are never assigned
        // and no tab or page exists.
        if (sorts.isEmpty()) {
            loadingView.setHideCancel(true);
            loadingView.loadError(getString(R.string.data_null), false);
            return;
        }
        loadingView.setVisibility(View.GONE);

        RecyclerView sortRecycler = $(R.id.rv_sort);
        sortRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new TTSSortAdapter(getContext());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setSorts(sorts, 0);
        // The click handler reads viewPager only when tapped, which is after the pager is assigned
        // below; the index check skips a redundant page move.
        sortAdapter.setOnItemClickListener((index, data) -> {
            if (viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index, true);
            }
        });

        viewPager = $(R.id.viewpager);
        // Passing this fragment makes the pages child fragments of this one; the page count is the
        // type count.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                InscriptionFragment fragment = InscriptionFragment.newInstance(sorts.get(position).getId());
                // Both using an inscription and asking to edit it end in the same select call; an
                // edit passes the bean's lines.
                fragment.setListener(new InscriptionFragment.OnInscriptionListener() {
                    @Override
                    public void onTextSelected(ArrayList<String> lines) {
                        select(lines);
                    }

                    @Override
                    public void onTextEditRequested(InscriptionInfo anchorBean) {
                        select(anchorBean.getLines());
                    }
                });
                return fragment;
            }

            @Override
            public int getItemCount() {
                return sorts.size();
            }
        });
        // Keeps the tab highlight following swipes, and also the moves started by a tab tap.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setChecked(position);
            }
        });
    }

    /**
     * Null lines are ignored as well as a missing listener.
     */
    private void select(ArrayList<String> lines) {
        if (listener != null && lines != null) {
            listener.onSelected(lines);
        }
    }

    /**
     * The "type" of each entry of the asset, in its order; none when the asset is missing or
     * unreadable.
     */
    private ArrayList<String> readTypes() {
        // Types keep their first-seen order, with blanks and repeats skipped, so ["a", "b", "a",
        // ""] yields ["a", "b"].
        ArrayList<String> types = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The whole asset is read into one string; line breaks are dropped, which JSON treats as
        // plain whitespace.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                requireContext().getAssets().open("ve_inscription.json")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONArray array = new JSONArray(sb.toString());
            for (int i = 0; i < array.length(); i++) {
                // optString gives an empty string when an entry lacks "type", and the emptiness
                // check then skips that entry.
                String type = array.getJSONObject(i).optString("type");
                if (!type.isEmpty() && !types.contains(type)) {
                    types.add(type);
                }
            }
        } catch (IOException | JSONException e) {
            // Any read or parse failure, including an entry that is not an object, discards the
            // types gathered so far, so the caller sees an empty list.
            types.clear();
        }
        return types;
    }
}
