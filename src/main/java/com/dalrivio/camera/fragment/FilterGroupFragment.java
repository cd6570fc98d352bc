/*
 * Hosts one of three child panels (lookup filters, separate adjustments and effects) in
 * R.id.fragmentChild; each panel is created on first use and reused on later switches. The
 * arguments from newInstance supply the network configuration, whose URLs feed the lookup and
 * effects panels, and a flag that picks the first panel. Adjustment changes go out as one shared
 * IMediaParamImp through the activity-scoped CameraViewModel, and both the close and the confirm
 * button call SureListener.onSure.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.utils.MediaParamListener;
import com.dalrivio.camera.viewmodel.CameraViewModel;

/**
 * 支持滤镜和美化
 */
public class FilterGroupFragment extends BaseFragment {
    /**
     * Read from the "filterlookup" argument; true opens the lookup panel first, false the
     * adjustment panel.
     */
    private boolean useLookup = false;
    private RadioButton lookupRadio;
    private RadioButton configRadio;
    private RadioButton effectsRadio;
    private NetWorkConfiguration netConfig;
    private FilterFragmentLookup lookupFragment;
    private FilterConfigFragment configFragment;
    private EffectsFragment effectsFragment;

    private void onLookupClick(View view) {
        showLookup();
    }

    private void onConfigClick(View view) {
        showConfig();
    }

    private void onEffectsClick(View view) {
        showEffects();
    }

    /**
     * Only the lookup and adjustment buttons are set here; the effects button is left as it is.
     */
    private void updateRadioChecks() {
        if (useLookup) {
            // 默认滤镜
            lookupRadio.setChecked(true);
            configRadio.setChecked(false);
        } else {
            // 默认单独调节
            lookupRadio.setChecked(false);
            configRadio.setChecked(true);
        }
    }

    private void onSureClick(View view) {
        if (sureListener != null) {
            sureListener.onSure();
        }
    }

    /**
     * Stores the configuration and the first-panel flag under the keys that onCreate reads back.
     */
    public static FilterGroupFragment newInstance(NetWorkConfiguration config, boolean first) {
        FilterGroupFragment fragment = new FilterGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable("configuration", config);
        args.putBoolean("filterlookup", first);
        fragment.setArguments(args);
        return fragment;
    }

    private void showEffects() {
        if (effectsFragment == null) {
            // The effects panel receives the URLs from the configuration in the arguments.
            effectsFragment = EffectsFragment.newInstance(netConfig.mTypeUrl, netConfig.mAppDataUrl);
        }
        changeFragment2(R.id.fragmentChild, effectsFragment);
    }

    private void showLookup() {
        if (lookupFragment == null) {
            lookupFragment = FilterFragmentLookup.newInstance();
            // The URLs are set before the panel is shown, so its loadSorts can read them.
            lookupFragment.setUrls(netConfig.mTypeUrl, netConfig.mAppDataUrl);
        }
        changeFragment2(R.id.fragmentChild, lookupFragment);
    }

    public void showConfig() {
        if (configFragment == null) {
            configFragment = FilterConfigFragment.newInstance();
        }
        // A new listener is attached on each call; reset, setVolume and commit all post the same
        // mediaParam object, and setParam does nothing.
        configFragment.setMediaController(new MediaParamListener() {
            @Override
            public void reset() {
                cameraViewModel.getMediaParam().postValue(mediaParam);
            }

            @Override
            public void setParam(int param, float volume) {

            }

            @Override
            public IMediaParamImp getMediaParam() {
                return mediaParam;
            }

            @Override
            public void setVolume(float volume) {
                cameraViewModel.getMediaParam().postValue(mediaParam);
            }

            @Override
            public void commit() {
                cameraViewModel.getMediaParam().postValue(mediaParam);
            }
        });
        changeFragment2(R.id.fragmentChild, configFragment);
    }

    public interface SureListener {
        void onSure();
    }

    public SureListener sureListener;

    public void setSureListener(SureListener listener) {
        this.sureListener = listener;
    }

    /**
     * While the lookup tab is checked, a nonzero result from the lookup panel is turned into -1;
     * in every other case the base class handles the back press.
     */
    @Override
    public int onBackPressed() {
        if (lookupRadio != null && lookupRadio.isChecked() && lookupFragment != null && lookupFragment.onBackPressed() != 0) {
            return -1;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getString(R.string.filter);
        Bundle args = getArguments();
        // The arguments are expected from newInstance, which always sets both keys.
        useLookup = args.getBoolean("filterlookup");
        netConfig = args.getParcelable("configuration");
    }

    /**
     * One parameter object per fragment, shared with the adjustment panel and posted as it is to
     * the view model.
     */
    private IMediaParamImp mediaParam = new IMediaParamImp();
    private CameraViewModel cameraViewModel;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_filter_group, container, false);
        // Scoped to the activity, so other screens of the same activity observe the same media
        // parameters.
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        $(R.id.btnTempClose).setOnClickListener(v -> {
            if (sureListener != null) {
                sureListener.onSure();
            }
        });
        lookupRadio = $(R.id.rbFilterLookup);
        lookupRadio.setOnClickListener(this::onLookupClick);
        configRadio = $(R.id.rbFilterConfig);
        configRadio.setOnClickListener(this::onConfigClick);
        effectsRadio = $(R.id.rbEffects);
        effectsRadio.setOnClickListener(this::onEffectsClick);

        if (useLookup) {
            // 默认为滤镜
            showLookup();
        } else {
            // 默认为单独调节
            showConfig();
        }
        // Posted so the radio states are set after the rest of this view setup has finished.
        lookupRadio.post(this::updateRadioChecks);

        $(R.id.ivSures).setOnClickListener(this::onSureClick);

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // The lookup and adjustment panels are dropped with the view so that new ones are built
        // next time; the effects panel is kept.
        super.onDestroyView();
        configFragment = null;
        lookupFragment = null;
    }
}
