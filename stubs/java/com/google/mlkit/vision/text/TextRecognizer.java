// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

public class TextRecognizer {
    private boolean closed;

    TextRecognizer() {
    }

    /** No recognition model is here: the text found is empty. */
    public Task<Text> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This recognizer is already closed"));
        }
        return Tasks.forResult(new Text(""));
    }

    public void close() {
        closed = true;
    }
}
