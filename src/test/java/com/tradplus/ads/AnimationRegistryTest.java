/*
 * Registers an animation package with the AlvaZa engine from a temporary folder. It then checks
 * that the package's id is found again by that folder's path. The native library is loaded once
 * per class, and the engine is initialised before each test. At the end the test unregisters the
 * filter by its id.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvaza.AlvaZa;
import com.pelvovik.model.AnimInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * An animation package is registered with the engine from its folder, and its id is found again
 * under the package's key.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationRegistryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Loaded once for the class, before any test calls into AlvaZa.
        System.loadLibrary("AlvaZa");
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialises the engine with a working folder named ve under the app's external files
        // dir.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void packageIsRegisteredFromItsFolder() throws Exception {
        File pack = folder.newFolder("anim_in");
        // The package folder holds a config.json, an empty cover.png and a readme.txt. The test
        // expects this set to register.
        write(new File(pack, "config.json"), "{\"ver\":2,\"name\":\"in\",\"applyScreen\":1}");
        write(new File(pack, "cover.png"), "");
        write(new File(pack, "readme.txt"), "in");
        AnimInfo info = new AnimInfo("in", "");
        info.setLocalPath(pack.getAbsolutePath());
        AnimationRegistry registry = new AnimationRegistry();

        assertTrue(registry.registerAnimation(info));

        assertTrue(info.isEffect());
        // The lookup key is the folder's absolute path, the same path set as the info's local
        // path.
        assertEquals(info.getAnimId(), registry.getAnimationId(pack.getAbsolutePath()));
        AnimInfo missing = new AnimInfo("none", "");
        missing.setLocalPath(folder.newFolder("empty").getAbsolutePath());
        // A folder with no files is expected to fail registration.
        assertFalse(registry.registerAnimation(missing));
        // Removes the registered filter so that it does not stay in the engine after the test.
        AlvaZa.unregisterCustomFilter(info.getAnimId());
    }
}
