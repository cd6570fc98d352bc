package com.ve.demo;

import android.app.Application;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sr.uisdk.api.SRUISdkEntry;
import com.synerel.AppConfig;
import com.synerel.VipManager;
import com.synerel.utils.AppConfiguration;
import com.tradplus.ads.EditorSdkAdapter;
import com.ve.demo.receiver.MySRReceiver;
import com.ve.proxy.core.ProxyConfig;
import com.ve.proxy.core.ProxyHolder;

import java.lang.reflect.Method;

/**
 * The app's Application: names the folder the app saves its work in, and sets up what the
 * program needs before its first screen.
 */
public class AppImpl extends Application {
    /**
     * The folder under DCIM (and Music) that exported videos and music are saved in.
     */
    public static final String SPACE_NAME = "VideoEditor";
    /**
     * The route tables: ARouter's own (its interceptor and autowired services) and the app's (the
     * VIP screen).
     */
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$Buy",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$Buy",
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The purchases billing last reported, until billing answers again.
        AppConfiguration.initContext(this);
        // The export size the editor's configuration reads (SdkConfigurator).
        com.ve.demo.config.AppConfiguration.initContext(this);
        VipManager.getInstance().restore(this, AppConfiguration.getSubList(), AppConfiguration.getInAppList());
        initRouter();
        // The material and music lists on the paths of the app's language.
        ProxyConfig.updateUrls(this);
        initScreenRecorder();
        initEditor();
    }

    /**
     * The editor SDK (engine, folders, the editor's own parts) and the service the settings read
     * the cache through. The build holds no licence key, so the engine's licence check refuses.
     */
    private void initEditor() {
        ProxyHolder.init(this);
        EditorSdkAdapter.getInstance().initialize(this, "", "", "", "", null, (context, exportId) ->
                Log.i("AppImpl", "editor SDK reports " + exportId));
    }

    /**
     * The screen recorder: its settings, save folders and capture engine. The build holds no
     * licence key, so the recorder's licence check refuses recording.
     */
    private void initScreenRecorder() {
        SRUISdkEntry.initialize(this, "", "", "", null, null, AppConfig.isInternational());
        // The recorder announces its videos and screenshots by local broadcasts.
        IntentFilter filter = new IntentFilter("action_sr_record_success");
        filter.addAction("action_sr_shot_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(new MySRReceiver(), filter);
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files, or through the calls the
     * arouter-register Gradle plugin writes into LogisticsCenter; this build has neither, so the
     * tables are registered the way those calls do, before init.
     */
    private void initRouter() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                register.invoke(null, table);
            }
        } catch (ReflectiveOperationException e) {
            Log.e("AppImpl", "initRouter: " + e);
        }
        ARouter.init(this);
    }
}
