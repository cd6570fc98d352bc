// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
    }

    /** Searches the image: no face model is here, so the list is empty. */
    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed"));
        }
        return Tasks.forResult(new ArrayList<>());
    }

    public void close() {
        closed = true;
    }
}
