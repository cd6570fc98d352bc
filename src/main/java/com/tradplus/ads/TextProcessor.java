/*
 * Runs ML Kit text recognition for the VisionProcessor base class and forwards outcomes to a
 * listener. detect hands each InputImage to the recognizer and returns its Task. onResult and
 * onError pass the recognized Text or the exception to the listener and do nothing when it is
 * null. stop calls the base stop first, then closes the recognizer, which releases its resources.
 */
package com.tradplus.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class TextProcessor extends VisionProcessor<Text> {

    private final TextRecognizer recognizer;
    private TextResultListener listener;

    public TextProcessor(Context context, TextRecognizerOptionsInterface options, TextResultListener listener) {
        super(context);
        recognizer = TextRecognition.getClient(options);
        this.listener = listener;
    }

    @Override
    protected Task<Text> detect(InputImage image) {
        return recognizer.process(image);
    }

    @Override
    protected void onError(@NonNull Exception e) {
        if (listener != null) {
            listener.onFailure(e);
        }
    }

    @Override
    protected void onResult(@NonNull Text result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public interface TextResultListener {
        void onSuccess(Text result);

        void onFailure(Exception e);
    }

    @Override
    public void stop() {
        super.stop();
        recognizer.close();
    }
}
