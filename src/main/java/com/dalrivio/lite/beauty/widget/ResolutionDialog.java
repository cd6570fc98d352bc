/*
 * A size picker built through its builder. Each of four views reports its value to the listener on
 * click. Nothing here dismisses the dialog, so that is left to the listener or the user.
 */
package com.dalrivio.lite.beauty.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dalrivio.lite.R;

/**
 * Asks at which size a picture is saved: its short side 480, 720 or 1080, or its own size (0).
 */
public class ResolutionDialog extends Dialog {
    private final ResolutionDialogListener listener;

    /**
     * Private, so ResolutionDialogBuilder is the only way to create one.
     */
    private ResolutionDialog(Context context, ResolutionDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velite_dialog_resolution);
        // The binds must follow setContentView, because findViewById searches the content view
        // just set.
        bind(R.id.tvResolution480, 480);
        bind(R.id.tvResolution720, 720);
        bind(R.id.tvResolution1080, 1080);
        bind(R.id.tvResolutionOriginal, 0);
    }

    private void bind(int id, int resolution) {
        findViewById(id).setOnClickListener(v -> {
            // A dialog built without setListener shows its rows but clicks do nothing.
            if (listener != null) {
                listener.onResolutionSelected(resolution);
            }
        });
    }

    public interface ResolutionDialogListener {
        /**
         * @param resolution the short side in pixels, 0 for the picture's own size
         */
        void onResolutionSelected(int resolution);
    }

    public static class ResolutionDialogBuilder {
        private final Context context;
        private ResolutionDialogListener listener;

        public ResolutionDialogBuilder(Context context) {
            this.context = context;
        }

        public ResolutionDialogBuilder setListener(ResolutionDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ResolutionDialog build() {
            // Each call makes a new dialog with whichever listener is set at that moment.
            return new ResolutionDialog(context, listener);
        }
    }
}
