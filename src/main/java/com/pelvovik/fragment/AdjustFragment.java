/*
 * Shows a panel of adjustment menus in a RecyclerView and hands all menu data and actions to an
 * OnAdjustListener. The listener supplies the menus and receives each value change, reset and
 * confirm. The menus are reloaded when the view is built, when the panel is shown again, on reset
 * and on refreshIfVisible. The panel height is kept in the fragment and applied to the root view.
 * That height can only be set the first time or made smaller. A listener set after onCreateView
 * shows its menus only after one of those reloads.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.AdjustAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.AdjustMenu;
import com.tradplus.ads.EffectAdjustController;

import java.util.ArrayList;

/**
 * 调节fragment
 *
 */
public class AdjustFragment extends BaseFragment implements AdjustAdapter.OnAdjustChangeListener {
    private RecyclerView recyclerView;
    private AdjustAdapter adapter;
    /**
     * When null, reset and value changes do nothing, and back handling falls through to the base
     * class.
     */
    private OnAdjustListener adjustListener;
    /**
     * Only stored and returned here; nothing in this fragment calls into it.
     */
    private EffectAdjustController adHelper;
    /**
     * 是否为主编辑页
     */
    private boolean isMain = false;
    /**
     * 编辑页面fragment的高度
     */
    private int panelHeight;

    /**
     * Runs from onCreateView after inflation. The adapter must exist before refreshMenus, which
     * fills it from the listener.
     */
    private void initViews() {
        findView(R.id.btnReset).setOnClickListener((v) -> {
            onResetClick(v);
        });
        findView(R.id.btnSure).setOnClickListener((v) -> {
            onSureClick(v);
        });
        recyclerView = findView(R.id.rvData);
        adapter = new AdjustAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshMenus();
    }

    private void onResetClick(View view) {
        if (adjustListener != null) {
            adjustListener.onReset();
            // The menus are fetched again after onReset so the adapter shows the values the
            // listener reset them to.
            adapter.setMenus(adjustListener.getMenus());
        }
    }

    private void onSureClick(View view) {
        // Confirm is routed through onBackPressed, so the button and the back key both end in
        // adjustListener.onSure.
        onBackPressed();
    }

    public static AdjustFragment newInstance(boolean isMain) {
        Bundle bundle = new Bundle();
        // onCreateView reads this flag to choose between the main and the plain layout.
        bundle.putBoolean("_is_main", isMain);
        AdjustFragment fragment = new AdjustFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 刷新menus
     */
    private void refreshMenus() {
        if (adjustListener != null) {
            adapter.setMenus(adjustListener.getMenus());
        }
    }

    /**
     * 应用高度
     */
    private void applyPanelHeight() {
        // Writes the stored panelHeight into the root view's layout params. Setting them back
        // makes the view lay out again at that height.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = panelHeight;
        rootView.setLayoutParams(layoutParams);
    }

    public EffectAdjustController getAdHelper() {
        return adHelper;
    }

    public void refreshIfVisible() {
        if (!isHidden()) {
            // The adapter is null until onCreateView runs, so a call made before the view exists
            // does nothing.
            if (adapter != null) {
                refreshMenus();
            }
        }
    }

    public void setAdHelper(EffectAdjustController adHelper) {
        this.adHelper = adHelper;
    }

    public void setOnAdjustListener(OnAdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    /**
     * 更新高度
     */
    public void updatePanelHeight(int panelHeight) {
        // Accepts the first value, or any value smaller than the stored one. For example, stored 0
        // and update 800 gives 800, then 900 is ignored and 600 is taken. Without a root view the
        // value is only stored, and it is applied later when the view is created or shown.
        if (panelHeight < this.panelHeight || this.panelHeight == 0) {
            this.panelHeight = panelHeight;
            if (rootView != null) {
                applyPanelHeight();
            }
        }
    }

    @Override
    public int onBackPressed() {
        if (adjustListener != null) {
            adjustListener.onSure();
            // A non-null listener consumes back and confirm and returns -1. Without one, the base
            // class decides.
            return -1;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The arguments come from newInstance, which always sets them.
        isMain = getArguments().getBoolean("_is_main", false);
        rootView = inflater.inflate(isMain ? R.layout.fragment_edit_adjust_main : R.layout.fragment_edit_adjust, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the height is re-applied and the menus are reloaded, since either
        // may have changed while the panel was hidden.
        if (!hidden) {
            if (rootView != null) {
                applyPanelHeight();
            }
            if (adjustListener != null && adapter != null) {
                adapter.setMenus(adjustListener.getMenus());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the main layout gets the height at creation. The other layout receives it through
        // updatePanelHeight or onHiddenChanged.
        if (isMain) {
            applyPanelHeight();
        }
    }

    @Override
    public void onValueChanged(AdjustMenu menu, boolean isBegin) {
        if (adjustListener != null) {
            adjustListener.onMenuChanged(menu, isBegin);
        }
    }

    /**
     * Implemented by the host. getMenus is called again after every reset and every show, so it
     * should return the current state.
     */
    public interface OnAdjustListener {
        ArrayList<AdjustMenu> getMenus();

        void onMenuChanged(AdjustMenu menu, boolean isBegin);

        void onSure();

        void onReset();
    }
}
