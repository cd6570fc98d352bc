/*
 * Hosts a pager of two category pages inside a fragment of a plain activity, then recreates the
 * activity and checks that a tap on a restored page still reaches a listener. The restored panel
 * is a new instance made by the fragment manager, so the test hands it the list address and
 * collects its taps through static fields. shownList waits, through the inherited waitFor, until
 * the first page's list has items, then lays it out so its rows can be clicked.
 */
package com.pelvovik.adapter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.model.ISortApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A panel's pager of category pages (animations from the list server), as a screen shows it and shows it again. */
@RunWith(RobolectricTestRunner.class)
public class EditDataPageAdapterTest extends EditorPanelTest {

    /** A screen holding one {@link Panel}. */
    public static class Screen extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On recreation the fragment manager restores the panel from saved state; adding
            // another here would put two panels in android.R.id.content.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Panel()).commitNow();
            }
        }
    }

    /** A pager over the categories A and B, the items tapped on its pages kept in {@link #tapped}. */
    public static class Panel extends Fragment {
        /**
         * Static because the panel restored after recreate is a new instance the test never
         * touches, yet both instances must read url and write tapped. They outlive each test, so
         * the test sets url and clears tapped first.
         */
        static String url;
        static final List<Object> tapped = new ArrayList<>();

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewPager2 pager = new ViewPager2(requireContext());
            // A view id lets the pager's state be saved and restored with the screen.
            pager.setId(R.id.viewpager);
            return pager;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            ArrayList<ISortApi> sorts = new ArrayList<>();
            for (String id : new String[]{"A", "B"}) {
                ISortApi sort = new ISortApi(id, id);
                sort.setType("1");
                sorts.add(sort);
            }
            ((ViewPager2) view).setAdapter(new EditDataPageAdapter(this, sorts, url, "animate2", false, 4,
                    new DataSelectionFragment.OnItemSelectListener() {
                        @Override
                        public void onListChanged(int currentIndex, ArrayList list) {
                        }

                        @Override
                        public void onItemClicked(int position, Object item, ISortApi sortApi) {
                            // Records only the page's category id, so the check shows which page
                            // the tap came from.
                            tapped.add(sortApi.getId());
                        }
                    }));
        }
    }

    /** The list of the page shown on {@code screen}, once it holds its category's items. */
    private static RecyclerView shownList(Screen screen) throws InterruptedException {
        // A one-element array, since the lambda cannot assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Fragment panel = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // FragmentStateAdapter tags each page fragment "f" plus its item id, and with default
            // ids that is its position, so "f0" is the first page, category A.
            Fragment page = panel.getChildFragmentManager().findFragmentByTag("f0");
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rv_data);
            // Items come from the server later, so the wait ends only once the list's adapter
            // holds at least one.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return laidOut(list[0]);
    }

    @Test
    public void aTapOnAPageTheScreenRestoredReachesThePanel() throws Exception {
        Panel.url = serve("animate2", "A,B", "Slide.zip", zip("config.json", "{\"name\":\"slide\"}".getBytes()))
                + "/api/v1/file/list";
        Panel.tapped.clear();
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        shownList(screen.get());

        // the screen made again (as on a turn of the phone): the panel and its pages come back from its state
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // Row 0 of the restored first page belongs to category A, so A is the only id expected.
        shownList(screen.get()).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("A"), Panel.tapped);
    }
}
