/*
 * Hosts two child panels in R.id.fragmentChild, a lookup filter list and a parameter config panel,
 * switched by two radio buttons. The host activity must implement ParamProvider, because onAttach
 * casts the context to it. The config panel gets the provider's current media parameter as its
 * starting state and a controller whose reset and ratio changes call ParamProvider.apply. Each
 * child is created lazily, then dropped when the view is destroyed so a rebuilt view gets new
 * ones. The sure button forwards to SureListener.
 */
package com.dalrivio.publik.fragment.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.FilterConfigFragment;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.publik.utils.MediaParamController;

public class FilterGroupFragment extends BaseFragment {
    private RadioButton lookupRadio;
    private RadioButton configRadio;
    private TextView resetButton;
    private FilterConfigFragment configFragment;
    private FilterFragmentLookup lookupFragment;
    /**
     * Taken from the arguments in onCreate. True opens the lookup list first; false opens the
     * config panel.
     */
    private boolean openConfig = false;
    private ParamProvider paramProvider;
    private SureListener sureListener;
    private boolean hideBottomMenu = false;
    
    public static FilterGroupFragment newInstance(boolean openConfig) {
        FilterGroupFragment fragment = new FilterGroupFragment();
        Bundle args = new Bundle();
        args.putBoolean("filter", openConfig);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Reset applies only to the config panel, so it is hidden here. The lookup list is created
     * once per view lifetime, using the SDK's configured filter URL.
     */
    private void showLookup() {
        resetButton.setVisibility(View.GONE);
        if (lookupFragment == null) {
            lookupFragment = FilterFragmentLookup.newInstance(BaseSdkEntry.getSdkService().getUIConfig().filterUrl, true);
        }
        replaceChildFragment(R.id.fragmentChild, lookupFragment);
    }
    
    /**
     * Every call re-reads the provider's current parameter and installs a new controller and
     * listener, so reopening the panel starts from the latest applied values. The check-box
     * setting is applied only when the panel is first created.
     */
    public void showConfig() {
        resetButton.setVisibility(View.VISIBLE);
        if (configFragment == null) {
            configFragment = FilterConfigFragment.newInstance(true);
            configFragment.setShowAllCheckBox(false);
        }
        IMediaParamImp param = paramProvider.getMediaParam().copy();
        configFragment.setInitialParam(param);
        // getMediaParam returns the provider's live parameter rather than the starting copy, and
        // both reset and setRatio simply ask the provider to apply it.
        configFragment.setController(new MediaParamController() {
            @Override
            public void reset() {
                paramProvider.apply();
            }
            
            @Override
            public IMediaParamImp getMediaParam() {
                return paramProvider.getMediaParam();
            }
            
            @Override
            public void setParam(int paramType, float value) {}
            
            @Override
            public void setRatio(float ratio) {
                paramProvider.apply();
            }
        });
        configFragment.setListener(new FilterConfigFragment.FilterConfigListener() {
            @Override
            public void onCancel() {}
            
            @Override
            public void onSure() {}
        });
        replaceChildFragment(R.id.fragmentChild, configFragment);
    }
    
    private void onConfigClicked(View v) {
        showConfig();
    }
    
    /**
     * The reset button is visible only after showConfig has run, and that call creates
     * configFragment first.
     */
    private void onResetClicked(View v) {
        configFragment.resetAll();
    }
    
    private void onSureClicked(View v) {
        if (sureListener != null) {
            sureListener.onSure();
        }
    }
    
    /**
     * Read in onCreateView, so it must be set before the view is built.
     */
    public void setBottomMenuHidden(boolean hidden) {
        hideBottomMenu = hidden;
    }
    
    public void setSureListener(SureListener listener) {
        sureListener = listener;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ParamProvider.
        paramProvider = (ParamProvider)context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.filter);
        // Expects the arguments set by newInstance; an instance created any other way has none to
        // read.
        openConfig = getArguments().getBoolean("filter");
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_filter_group, container, false);
        lookupRadio = $(R.id.rbFilterLookup);
        resetButton = $(R.id.btnReset);
        lookupRadio.setOnClickListener(v -> showLookup());
        configRadio = $(R.id.rbFilterConfig);
        configRadio.setOnClickListener(v -> onConfigClicked(v));
        // The radio states are set by hand so they match the panel shown first.
        if (openConfig) {
            lookupRadio.setChecked(true);
            configRadio.setChecked(false);
            showLookup();
        } else {
            lookupRadio.setChecked(false);
            configRadio.setChecked(true);
            showConfig();
        }
        
        $(R.id.rlBottomMenu).setVisibility(hideBottomMenu ? View.GONE : View.VISIBLE);
        resetButton.setOnClickListener(v -> onResetClicked(v));
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes the next view creation build fresh child fragments rather than
        // reattaching old ones.
        configFragment = null;
        lookupFragment = null;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sure button is wired after the view exists, which is why it lives here rather than
        // in onCreateView.
        $(R.id.ivSure).setOnClickListener(v -> onSureClicked(v));
    }
    
    /**
     * Supplied by the host activity; apply is expected to push the current media parameter into
     * effect.
     */
    public interface ParamProvider {
        void apply();
        
        IMediaParamImp getMediaParam();
    }
    
    public interface SureListener {
        void onSure();
    }
}
