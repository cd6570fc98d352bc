/*
 * Keeps particle sorts and per-category particle lists as LiveData for its observers. Requests run
 * on the thread pool. A cached category is reposted at once; any other category is fetched by
 * ParticleModel, whose callback stores the list in particleCache before posting it, so later
 * requests for the same category skip the network. Sort lists pass straight through without
 * caching, and onCleared empties the cache.
 */
package com.dalrivio.camera.model;

import com.pelvovik.model.ISortApi;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tradplus.ads.CameraSettings;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticleFragmentViewModel extends AndroidViewModel {
    private ParticleModel model;
    private HashMap<String, ArrayList<ParticleInfo>> particleCache;
    private MutableLiveData<List<ISortApi>> sortsLiveData;
    private MutableLiveData<ArrayList<ParticleInfo>> particlesLiveData;

    public ParticleFragmentViewModel(@NonNull Application application) {
        super(application);
        NetWorkConfiguration configuration = CameraSettings.getInstance().getNetConfig();
        // The model calls these methods on the main thread through its handler. onSuccess and
        // onFailed do nothing, so a failed load posts no value and observers keep their last one.
        model = new ParticleModel(new SortModel.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> list) {
                List<ISortApi> cates = new ArrayList<>();
                cates.addAll(list);
                sortsLiveData.postValue(cates);
            }

            @Override
            public void onSuccess(List list) {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onItemsLoaded(List items, String cateId) {
                // The lock guards against loadParticles reading the map on pool threads. This view
                // model only asks for particles and sorts, so the items arriving here are
                // ParticleInfo lists and the cast holds.
                synchronized (particleCache) {
                    particleCache.put(cateId, (ArrayList<ParticleInfo>) items);
                    particlesLiveData.postValue(particleCache.get(cateId));
                }
            }
        }, configuration.mTypeUrl, configuration.mAppDataUrl, "shoot_particle");
        particleCache = new HashMap<>();
        sortsLiveData = new MutableLiveData<>();
        particlesLiveData = new MutableLiveData<>();
    }

    private void loadParticles(String cateId) {
        // Both values are read under one lock, so a category can't be stored between the
        // containsKey check and the get.
        boolean cachedHit;
        ArrayList<ParticleInfo> cached;
        synchronized (particleCache) {
            cachedHit = particleCache.containsKey(cateId);
            cached = particleCache.get(cateId);
        }
        if (cachedHit) {
            particlesLiveData.postValue(cached);
        } else {
            model.loadParticles(cateId);
        }
    }

    private void fetchSorts() {
        model.loadSorts();
    }

    public MutableLiveData<ArrayList<ParticleInfo>> getParticles() {
        return particlesLiveData;
    }

    public MutableLiveData<List<ISortApi>> getSorts() {
        return sortsLiveData;
    }

    public void requestParticles(final String cateId) {
        ThreadPoolUtils.execute(() -> loadParticles(cateId));
    }

    public void refresh() {
        ThreadPoolUtils.execute(() -> fetchSorts());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        synchronized (particleCache) {
            particleCache.clear();
        }
    }
}
