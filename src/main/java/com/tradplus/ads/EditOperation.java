package com.tradplus.ads;

import java.util.ArrayList;

/**
 * One step of EditHistory: its type, its label and the objects it stores, to which later calls
 * may add.
 */
public class EditOperation {
    private final int type;
    private final String label;
    private final ArrayList data;

    public EditOperation(int type, String label, ArrayList data) {
        this.type = type;
        this.label = label;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList getData() {
        return data;
    }

    public void addData(Object object) {
        data.add(object);
    }
}
