/*
 * Robolectric tests for four recorder dialogs: the text-size picker, the file library menu, the
 * rename box and the move-to-folder list. Each dialog is opened through its static entry point and
 * fetched with ShadowDialog.getLatestDialog. Its views are then tapped with performClick, and the
 * values the listeners write into small arrays are checked.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecorderDialogsTest {

    @Test
    public void textSizeTapReportsItsFontSizeAndMovesTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lambdas may only capture effectively final locals, so results are written into array
        // slots; reported[0] holds the mode and reported[1] the size.
        final int[] reported = {0, 0};
        // With initial mode 1, tv_biaozhun starts selected and the view2 indicator is shown.
        TextSizeDialog.showDialog(activity, 1, (mode, size) -> {
            reported[0] = mode;
            reported[1] = size;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.tv_biaozhun).isSelected());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view2).getVisibility());

        // Tapping tv_maxmax reports mode 3 with font size 16.
        dialog.findViewById(R.id.tv_maxmax).performClick();
        assertEquals(3, reported[0]);
        assertEquals(16, reported[1]);
        assertFalse(dialog.findViewById(R.id.tv_biaozhun).isSelected());
        assertTrue(dialog.findViewById(R.id.tv_maxmax).isSelected());
        // The indicator moves with the selection: view1 shows and view2 is hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.view2).getVisibility());
        // A size tap does not close the dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void folderMenuHidesConvertAndMoveAndDismissesBeforeRename() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] renamed = {false};
        // Starts as true, so a false value at the assertion proves the callback recorded it.
        final boolean[] showingWhenCalled = {true};
        // With true as the second argument the menu is for a folder, and the convert and move rows
        // are hidden.
        FileLibraryMenuDialog.show(activity, true, new FileLibraryMenuDialog.MenuCallback() {
            @Override
            public void onConvertToText() {
            }

            @Override
            public void onRename() {
                renamed[0] = true;
                // Records whether the menu is still showing when onRename runs; false means it was
                // dismissed before the callback.
                showingWhenCalled[0] = ShadowDialog.getLatestDialog().isShowing();
            }

            @Override
            public void onMove() {
            }

            @Override
            public void onDelete() {
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_convert_to_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_move).getVisibility());
        // Taps the rename row, which calls onRename on the callback passed to show.
        dialog.findViewById(R.id.rl_rename).performClick();
        assertTrue(renamed[0]);
        assertFalse(showingWhenCalled[0]);
    }

    @Test
    public void renameStartsFromTheOriginalNameAndHandsOnTheEditedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] entered = {null};
        RenameDialog.show(activity, new RenameDialog.DialogListener() {
            @Override
            public void onNameEntered(String name) {
                entered[0] = name;
            }

            @Override
            public String getOriginalName() {
                // The dialog calls getOriginalName to fill et_text when it opens.
                return "memo 1";
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText editText = dialog.findViewById(R.id.et_text);
        assertEquals("memo 1", editText.getText().toString());
        editText.setText("interview");
        // Confirming hands the edited text, not the original name, to onNameEntered and closes the
        // dialog.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("interview", entered[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moveHandsOnTheTappedFolderOnlyAfterOneIsTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<RecordAudioInfo> folders = new ArrayList<>();
        // Two directory entries, root at position 0 and work at position 1, with paths /music/root
        // and /music/work.
        for (String name : new String[]{"root", "work"}) {
            RecordAudioInfo info = new RecordAudioInfo();
            info.setDirectory(true);
            info.setName(name);
            info.setPath("/music/" + name);
            folders.add(info);
        }
        final ArrayList<String> chosen = new ArrayList<>();
        // chosen::add collects every path the dialog hands on, so its size counts the
        // confirmations.
        MoveFileDialog.show(activity, folders, chosen::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rc_file);
        // The RecyclerView has to be measured and laid out before findViewHolderForAdapterPosition
        // can return a holder; before layout it returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // Taps the row at position 1, so "/music/work" is expected.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(1, chosen.size());
        assertEquals("/music/work", chosen.get(0));
        assertFalse(dialog.isShowing());

        // Opens the dialog again and confirms without tapping a row; nothing is added, so the
        // count stays at 1.
        MoveFileDialog.show(activity, folders, chosen::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(1, chosen.size());
    }
}
