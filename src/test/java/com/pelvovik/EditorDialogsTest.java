package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.model.ExportInfo;
import com.pelvovik.ui.ExportImageView;
import com.pelvovik.ui.HorizontalProgressDialog;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.DialogToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The editor's confirm and export-progress dialogs, and the export settings they carry. */
@RunWith(RobolectricTestRunner.class)
public class EditorDialogsTest {

    @Test
    public void confirmDialogTellsThePositiveListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] which = {0};
        Dialog dialog = DialogToastUtils.createConfirmDialog(activity, "Delete", "Delete this clip?",
                "OK", R.color.sub_menu_bgcolor, (d, w) -> which[0] = w,
                "Cancel", 0, (d, w) -> which[0] = w, true, null);
        dialog.show();
        assertEquals("Delete this clip?", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        List<TextView> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        TextView ok = null;
        for (TextView t : texts) {
            if ("OK".contentEquals(t.getText())) {
                ok = t;
            }
        }
        ok.performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportProgressShowsThePercentOverTheCover() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalProgressDialog dialog = DialogToastUtils.showHorizontalProgress(activity, "Exporting", false, false, null);
        // A cover frame the test makes.
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        dialog.setBitmap(frame);
        dialog.setMax(200);
        dialog.setProgress(50);
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.tvExportProgress)).getText().toString());
        assertEquals(25, ((ExportImageView) dialog.findViewById(R.id.iv_cover)).getProgress());
        dialog.setProgress(500);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvExportProgress)).getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void exportSettingsTakeTheSliderLevelAndSurviveAParcel() {
        ExportInfo info = new ExportInfo();
        info.setMinSide(2);
        assertEquals(1080, info.getMinSide());
        assertEquals("1080P", info.getResolution());
        info.setMinSide(3);
        assertEquals("4K", info.getResolution());
        info.setFps(30);
        info.setGIFMode(true);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ExportInfo back = ExportInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2160, back.getMinSide());
        assertEquals(30, back.getFps());
        assertTrue(back.isGIFMode());
        assertEquals(30, new ExportInfo(back).getFps());
    }

    @Test
    public void shakingLoadingDialogAsksBeforeItCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] cancels = {0};
        LoadingDialog dialog = new LoadingDialog.Builder(activity)
                .setIsShake(true)
                .setListener(() -> cancels[0]++)
                .create();
        dialog.show();
        View tips = dialog.findViewById(R.id.ll_shake_tips);
        // The first tap on the cancel icon only asks.
        dialog.findViewById(R.id.iv_cancel).performClick();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(0, cancels[0]);
        dialog.findViewById(R.id.tvKeepWaiting).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        dialog.findViewById(R.id.iv_cancel).performClick();
        dialog.findViewById(R.id.tvCancel).performClick();
        assertEquals(1, cancels[0]);
        dialog.setProgress("50%");
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
