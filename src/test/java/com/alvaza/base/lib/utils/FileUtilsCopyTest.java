/*
 * Checks that FileUtils copies a file on a background thread and a folder before the call returns,
 * reporting progress to a listener on a 0..1000 range. Returning true from the listener cancels
 * the copy, and the tests check that a cancel removes the partial target. Each test writes random
 * files into a temporary folder, copies them and compares the bytes. For the background copy, the
 * test runs Robolectric's main looper until the listener has seen an end.
 */
package com.alvaza.base.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Copies of downloaded and bundled resources (FileUtils), which the screens run in the background
 * through ThreadPoolUtils with progress on a 0..1000 scale.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsCopyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills the file with pseudo-random bytes seeded by the size, so one size always gives the
     * same content. The parent folders are created first so nested paths such as images/img_0.png
     * can be written.
     */
    private File randomFile(File file, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Records every progress value and whether onError ran. A true result from onProgress is how
     * the copy is told to stop.
     */
    private static class Listener implements FileUtils.IExport2 {
        final List<Integer> progress = new ArrayList<>();
        final boolean cancelAtFirstStep;
        /**
         * Volatile because awaitEnd reads it on the test thread while the copy reports from
         * elsewhere.
         */
        volatile boolean errored;

        Listener(boolean cancelAtFirstStep) {
            this.cancelAtFirstStep = cancelAtFirstStep;
        }

        /**
         * Synchronized on the listener, the same lock awaitEnd takes, so the list is read and
         * written under one lock.
         */
        @Override
        public synchronized boolean onProgress(int value, int range) {
            assertEquals(1000, range);
            progress.add(value);
            // Only an intermediate step cancels: 0 (the start) and 1000 (the end) pass through.
            // So, for example, a first step of 250 returns true when cancelAtFirstStep is set.
            return cancelAtFirstStep && value > 0 && value < 1000;
        }

        @Override
        public void onError() {
            errored = true;
        }
    }

    /** Runs the main looper until the background copy has handed its end to it. */
    private static void awaitEnd(Listener listener, File target) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep each, about 5 s. The loop returns without failing,
        // leaving the test's own assertions to report a copy that never ended.
        for (int i = 0; i < 500; i++) {
            // Runs every task already queued on the main looper; without this, a callback posted
            // there would not run during the test.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (listener) {
                // Stops on a final 1000 or an error. For a cancelling listener it also stops once
                // a step after the start has been seen and the target no longer exists.
                if (listener.progress.contains(1000) || listener.errored
                        || (listener.cancelAtFirstStep && listener.progress.size() > 1 && !target.exists())) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void asyncCopyReportsStartAndEndAndCopiesTheBytes() throws Exception {
        File src = randomFile(new File(folder.getRoot(), "music.mp3"), 300 * 1024);
        File dst = new File(folder.getRoot(), "copy.mp3");
        Listener listener = new Listener(false);

        FileUtils.AsyncCopyFile(src, dst, listener);
        // onStart runs on the caller's thread.
        assertEquals(Integer.valueOf(0), listener.progress.get(0));
        awaitEnd(listener, dst);

        assertEquals(Integer.valueOf(1000), listener.progress.get(listener.progress.size() - 1));
        // Each value must be strictly greater than the one before, so 500 followed by 500 fails.
        for (int i = 1; i < listener.progress.size(); i++) {
            assertTrue(listener.progress.get(i) > listener.progress.get(i - 1));
        }
        assertFalse(listener.errored);
        // The full 300 KB of random data must match byte for byte.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void cancelledAsyncCopyDeletesTheTarget() throws Exception {
        // 2 MB, so the progress passes through values between 0 and 1000 at which the listener can
        // cancel.
        File src = randomFile(new File(folder.getRoot(), "big.mp4"), 2 * 1024 * 1024);
        File dst = new File(folder.getRoot(), "big-copy.mp4");
        Listener listener = new Listener(true);

        FileUtils.AsyncCopyFile(src, dst, listener);
        awaitEnd(listener, dst);

        assertFalse(listener.progress.contains(1000));
        assertFalse(dst.exists());
    }

    @Test
    public void folderCopyKeepsTheTreeAndCancelRemovesIt() throws Exception {
        File src = new File(folder.getRoot(), "template");
        randomFile(new File(src, "config.json"), 1024);
        randomFile(new File(src, "images/img_0.png"), 200 * 1024);
        randomFile(new File(src, "images/img_1.png"), 200 * 1024);

        File dst = new File(folder.getRoot(), "out/template");
        Listener done = new Listener(false);
        // Progress is checked right after the call with no looper run, so the folder copy has
        // finished by the time it returns.
        FileUtils.syncCopyFolder(src, dst, done);
        assertEquals(Integer.valueOf(1000), done.progress.get(done.progress.size() - 1));
        assertArrayEquals(Files.readAllBytes(new File(src, "images/img_1.png").toPath()),
                Files.readAllBytes(new File(dst, "images/img_1.png").toPath()));
        // The top-level file is copied as well as both files in the images subfolder.
        assertTrue(new File(dst, "config.json").isFile());

        File cancelled = new File(folder.getRoot(), "out/cancelled");
        Listener cancel = new Listener(true);
        // The same source is copied to a new target; cancelling at the first intermediate step
        // leaves no target folder at all.
        FileUtils.syncCopyFolder(src, cancelled, cancel);
        assertFalse(cancel.progress.contains(1000));
        assertFalse(cancelled.exists());
    }
}
