package com.pelvovik.demo.draft;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drafts screen as the editor's template button opens it (the project being a saved draft): it
 * lists the draft, and the row's menu renames it, which the draft store keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

    @Test
    public void aDraftIsRenamedFromItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DraftManager.getInstance().init(app);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 6f);
        draft.setName("Trip");
        draft.moveToDraft(app);
        int id = DraftManager.getInstance().insert(draft);
        draft.setId(id);
        // the editor's project is this draft (not one an earlier editor left behind)
        DraftManager.getInstance().setShortInfo(draft);
        try {
            RecyclerView list = EditorPanelTest.draftsScreen().findViewById(R.id.recyclerView);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

            list.getChildAt(0).findViewById(R.id.ivMore).performClick();
            RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.rv_option);
            options.measure(0, 0);
            options.layout(0, 0, 1080, 1920);
            options.findViewHolderForAdapterPosition(3).itemView.performClick();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.etName)).setText("Trip to the sea");
            rename.findViewById(R.id.btnSure).performClick();

            assertEquals("Trip to the sea", SdkEntry.queryOne(app, id).getName());
        } finally {
            DraftManager.getInstance().delete(id);
            draft.deleteData();
        }
    }
}
