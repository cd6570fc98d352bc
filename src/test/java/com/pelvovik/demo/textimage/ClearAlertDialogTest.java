package com.pelvovik.demo.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.ui.dialog.ClearAlertDialog;
import com.pelvovik.utils.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Text to picture opened as the launcher opens it with a link (a page of a server on this machine)
 * on the clipboard: the screen offers the link in a ClearAlertDialog. Use takes it off the clipboard
 * and asks the article service for it, which has no address in the program, so the screen tells
 * the article could not be read; Cancel also takes it off, asks for nothing, and the screen opened
 * again offers nothing. A link typed in the panel that Paste opens, over text typed on the screen, is
 * asked for only once the dialog's OK confirms replacing that text, which stays when the article fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearAlertDialogTest extends EditorPanelTest {
    private ClipboardManager clipboard;
    private String link;

    /** The link copied, the screen opened from the launcher's entry; its offer, if any, after the 100 ms the screen waits. */
    private ClearAlertDialog openWithLink() throws Exception {
        link = serve("pages", "news", "sunrise.html", ("<html><head><title>Sunrise</title></head><body>"
                + "Sunrise on the hills!</body></html>").getBytes(StandardCharsets.UTF_8)) + "/files/pages/news/sunrise.html";
        clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        return open();
    }

    private static ClearAlertDialog open() {
        screen();
        return ShadowDialog.getLatestDialog() instanceof ClearAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (ClearAlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The screen opened from the launcher's entry, after the 100 ms it waits before reading the clipboard. */
    static TextImageActivity screen() {
        SdkEntry.initVEApi(RuntimeEnvironment.getApplication());
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder().get());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.pictureTextToVideo(host, 102);
        TextImageActivity screen = Robolectric.buildActivity(TextImageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    @Test
    public void aLinkPastedOverTypedTextIsAskedForOnceReplacingIsConfirmed() throws Exception {
        String page = serve("pages", "news", "rain.html", "<html><body>Rain.</body></html>".getBytes(StandardCharsets.UTF_8))
                + "/files/pages/news/rain.html";
        TextImageActivity screen = screen();
        EditText typed = screen.findViewById(R.id.etMsg);
        typed.setText("My own words");
        View panel = screen.findViewById(R.id.urlLayout);
        View paste = screen.findViewById(R.id.tvUrlCopy);
        assertTrue(paste.isShown());
        paste.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) screen.findViewById(R.id.etUrlText)).setText(page);
        screen.findViewById(R.id.btnUrlConvert).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        ClearAlertDialog ask = (ClearAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Replace the typed text?", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        ask.findViewById(R.id.tvSure).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("The article could not be read from the link",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("My own words", typed.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aCopiedLinkUsedLeavesTheClipboardAndIsAskedFor() throws Exception {
        ClearAlertDialog offer = openWithLink();
        assertEquals("Use the copied link?", ((TextView) offer.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(link, ((TextView) offer.findViewById(R.id.tvMsg)).getText().toString());
        offer.findViewById(R.id.tvSure).performClick();
        assertNull(clipboard.getPrimaryClip().getItemAt(0).getText());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("The article could not be read from the link",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void aCopiedLinkCancelledLeavesTheClipboardAndIsNotOfferedAgain() throws Exception {
        ClearAlertDialog offer = openWithLink();
        offer.findViewById(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(offer.isShowing());
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertNull(clipboard.getPrimaryClip().getItemAt(0).getText());
        assertNull(open());
    }
}
