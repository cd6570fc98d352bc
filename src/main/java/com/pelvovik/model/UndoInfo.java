package com.pelvovik.model;

import java.util.ArrayList;

/**
 * One step of the editor's undo list: what kind of edit it was (mode), the name shown for it,
 * and the copies of the data the edit changed, in the order the mode keeps them.
 */
public class UndoInfo {
    private final int mode;
    private final String name;
    private final ArrayList list;

    public UndoInfo(int mode, String name, ArrayList list) {
        this.mode = mode;
        this.name = name;
        this.list = list == null ? new ArrayList() : list;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public ArrayList getList() {
        return list;
    }
}
