package com.dalrivio.publik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.caption.LookupChangeListener;
import com.tradplus.ads.CloudEffectDao;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The filter list on a list server (this machine) serving one filter of one sort, saved on the
 * device before (the download runs on the device's HttpURLConnection): hosted by an activity that
 * takes the filter as the program's filter screens do (LookupChangeListener), a tap on the filter
 * hands the host its saved lookup file.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentLookupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started inside each test; the null check in stopServer covers a test that failed before
     * starting it.
     */
    private ListServer server;

    /**
     * Takes the place of a filter screen: it keeps the three values changeFilterLookup receives so
     * the test can assert on them.
     */
    public static class Host extends AppCompatActivity implements LookupChangeListener {
        VisualFilterConfig config;
        /**
         * -2 marks that no filter was reported, since 0 is a valid position.
         */
        int position = -2;
        String key;

        @Override
        public void changeFilterLookup(VisualFilterConfig item, int position, String key) {
            this.config = item;
            this.position = position;
            this.key = key;
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls every 50 ms for up to 10 s, draining the main looper each round so results posted from
     * other threads reach the views; the final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appliesTheTappedFilter() throws Exception {
        File lookup = new File(folder.newFolder("filter2", "Warm"), "Amber.png");
        // The content only needs to exist; the same bytes are copied to the saved file below.
        Files.write(lookup.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        server = new ListServer(folder.getRoot());
        String base = server.start();
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "amber.png");
        Files.copy(lookup.toPath(), saved.toPath());
        // The stored entry points at the server URL of the same file and carries its modified time
        // in seconds, for example 5999 ms gives 5.
        WebFilterInfo stored = new WebFilterInfo(base + "/files/filter2/Warm/Amber.png", "", "Amber", "",
                lookup.lastModified() / 1000);
        // The local path is the app's copy, which is the path the host is expected to receive.
        stored.setLocalPath(saved.getAbsolutePath());
        // init is called with the context before save.
        CloudEffectDao.getFilters().init(RuntimeEnvironment.getApplication());
        CloudEffectDao.getFilters().save(stored);
        UIConfiguration ui = new UIConfiguration.Builder()
                .setResouceTypeUrl(base + "/api/v1/category/list")
                .setFilterUrl(base + "/api/v1/file/list").get();
        // Registers the two list URLs with the SDK; the fragment is then created with the filter
        // URL from the same configuration.
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), ui);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FilterFragmentLookup fragment = FilterFragmentLookup.newInstance(ui.filterUrl, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // filterAdapter and rootView are read directly as fields; the wait ends once the adapter
        // holds the one served filter.
        waitFor(() -> fragment.filterAdapter != null && fragment.filterAdapter.getItemCount() == 1);
        RecyclerView list = fragment.rootView.findViewById(R.id.recyclerViewFilter);
        // The list is measured and laid out at 1080×300 by hand so the holder for position 0
        // exists before it is looked up.
        list.measure(1080, 300);
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The host gets the saved copy's path rather than the server URL, together with row 0 and
        // the sort name.
        assertEquals(saved.getAbsolutePath(), host.config.getFilterFilePath());
        assertEquals(0, host.position);
        assertEquals("Warm", host.key);
    }

    @Test
    public void showsTheFilterAreaWhenNoSortIsServed() throws Exception {
        // An empty filter2 folder gives the server no sort to list.
        folder.newFolder("filter2");
        server = new ListServer(folder.getRoot());
        String base = server.start();
        CloudEffectDao.getFilters().init(RuntimeEnvironment.getApplication());
        UIConfiguration ui = new UIConfiguration.Builder()
                .setResouceTypeUrl(base + "/api/v1/category/list")
                .setFilterUrl(base + "/api/v1/file/list").get();
        BaseSdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), ui);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FilterFragmentLookup fragment = FilterFragmentLookup.newInstance(ui.filterUrl, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View list = fragment.rootView.findViewById(R.id.recyclerViewFilter);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
    }
}
