/*
 * Reads an unzipped particle package from the folder in the info's local path and fills that same
 * info object, which load returns nothing for. The first test puts config.json one folder below
 * that path and expects both entries, their settings, defaults for unset fields and the detector
 * to come through. The second gives "particles" as a string and expects the info to stay empty,
 * detector included.
 */
package com.dalrivio.camera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * An unzipped particle package (config.json one folder down, as a zip often holds it) read into the
 * camera's ParticleInfo: its emitters with the points they follow, and its detector.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticlePackageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void packageGivesEmittersPointsAndDetector() throws Exception {
        // Makes hearts/hearts; the config goes in the inner folder while the local path points at
        // the outer one, so the loader must look one level down.
        File dir = folder.newFolder("hearts", "hearts");
        try (FileWriter writer = new FileWriter(new File(dir, "config.json"))) {
            // The second entry sets no size or speed, and its point "nose" is expected to give no
            // detection point.
            writer.write("{\"detector\":2,\"particles\":[{\"maxParticles\":120,\"sourceRendingMode\":1,\"size\":0.3,"
                    + "\"point\":\"lovePoint\"},{\"maxParticles\":40,\"point\":\"nose\"}]}");
        }
        ParticleInfo info = new ParticleInfo("1", "url");
        info.setLocalPath(dir.getParent());

        ParticlePackageLoader.load(info);

        // Detector 2 in the config is expected to read back as the hand detector constant.
        assertEquals(ParticleInfo.HAND_DETECCT, info.getDetector());
        List<ParticleItem> items = info.getParticleItems();
        assertEquals(2, items.size());
        assertEquals(DetectionPoint.lovePoint, items.get(0).getDetectionPoint());
        assertEquals(120, items.get(0).getParticle().getConfig().getMaxParticles());
        assertEquals(1, items.get(0).getParticle().getConfig().getSourceRendingMode());
        assertEquals(0.3f, items.get(0).getParticle().getSize(), 0f);
        // 0.5 is the speed the second entry gets with none set in its config.
        assertEquals(0.5f, items.get(1).getParticle().getSpeed(), 0f);
        assertNull(items.get(1).getDetectionPoint());
    }

    @Test
    public void aConfigThatIsNotAParticleListLeavesTheInfoAsItWas() throws Exception {
        // Here the config sits straight in the local path, with no inner folder.
        File dir = folder.newFolder("broken");
        try (FileWriter writer = new FileWriter(new File(dir, "config.json"))) {
            writer.write("{\"detector\":2,\"particles\":\"none\"}");
        }
        ParticleInfo info = new ParticleInfo("1", "url");
        info.setLocalPath(dir.getPath());

        ParticlePackageLoader.load(info);

        assertEquals(0, info.getParticleItems().size());
        // Even the detector, which the config gives as 2, stays at 0 when the particle list cannot
        // be read.
        assertEquals(0, info.getDetector());
    }
}
