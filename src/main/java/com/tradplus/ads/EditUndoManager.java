package com.tradplus.ads;

import android.content.Context;
import android.view.View;

import com.pelvovik.model.UndoInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * The undo and redo buttons of the editor. Each recorded step is an UndoInfo; undoing one asks
 * the callback to restore it, and the record the callback returns (the state before the restore)
 * becomes the step that redo applies, and the other way round. A new step clears the redo list.
 * At most 30 steps are kept; the oldest goes first.
 */
public class EditUndoManager {
    private static final int MAX_SIZE = 30;

    public interface Callback {
        /**
         * Restores undoInfo and returns the state it replaced, or null when nothing was restored.
         */
        UndoInfo onUndoReduction(boolean isUndo, UndoInfo undoInfo, boolean thumbnail);

        UndoInfo getUndoReduction(UndoInfo undoInfo);

        boolean isEditorReady();
    }

    private final View undoView;
    private final View redoView;
    private final Callback callback;
    private final Deque<UndoInfo> undoList = new ArrayDeque<>();
    private final Deque<UndoInfo> redoList = new ArrayDeque<>();

    public EditUndoManager(Context context, View undoView, View redoView, Callback callback) {
        this.undoView = undoView;
        this.redoView = redoView;
        this.callback = callback;
        undoView.setOnClickListener(v -> undo());
        redoView.setOnClickListener(v -> redo());
        updateViews();
    }

    public void addUndo(int mode, String name, ArrayList list) {
        if (undoList.size() >= MAX_SIZE) {
            undoList.pollLast();
        }
        undoList.offerFirst(new UndoInfo(mode, name, list));
        redoList.clear();
        updateViews();
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public UndoInfo getLast() {
        return undoList.peekFirst();
    }

    public void removeLast() {
        undoList.pollFirst();
        updateViews();
    }

    public String getLastUndoName() {
        UndoInfo info = undoList.peekFirst();
        return info == null ? null : info.getName();
    }

    private void undo() {
        move(undoList, redoList, true);
    }

    private void redo() {
        move(redoList, undoList, false);
    }

    private void move(Deque<UndoInfo> from, Deque<UndoInfo> to, boolean isUndo) {
        if (from.isEmpty() || !callback.isEditorReady()) {
            return;
        }
        UndoInfo reverse = callback.onUndoReduction(isUndo, from.pollFirst(), true);
        if (reverse != null) {
            if (to.size() >= MAX_SIZE) {
                to.pollLast();
            }
            to.offerFirst(reverse);
        }
        updateViews();
    }

    private void updateViews() {
        undoView.setEnabled(!undoList.isEmpty());
        redoView.setEnabled(!redoList.isEmpty());
    }
}
