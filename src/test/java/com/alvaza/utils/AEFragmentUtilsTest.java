/*
 * Writes a small template JSON to a temporary file and loads it with AEFragmentUtils.loadSync. The
 * first test checks the composition's duration and width, each layer's times and aspect ratio, and
 * how partitionLayers splits editable from fixed layers. The second fills the editable layer's
 * path in a copy and partitions the copy again, which must keep the filled path.
 */
package com.alvaza.utils;

import static org.junit.Assert.assertEquals;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.models.internal.FragmentLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * An AE template (a Lottie JSON of format version 2) read into its layers: which the user fills,
 * which stay, and when each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AEFragmentUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * At 30 frames per second with an out point of 90, the template lasts 3 s. Replaceable_1 runs
     * frames 0 to 45, so 0 to 1.5 s. background starts at frame 30, so at 1 s, and shows the
     * 360x640 image, whose width over height is 0.5625.
     */
    private static final String TEMPLATE = "{\"v\":\"5.5.2\",\"ver\":2,\"fr\":30,\"ip\":0,\"op\":90,\"w\":720,\"h\":1280,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"image_1\",\"w\":360,\"h\":640,\"u\":\"images/\",\"p\":\"img_1.png\"}],"
            + "\"layers\":[{\"ty\":2,\"nm\":\"background\",\"refId\":\"image_1\",\"ip\":30,\"op\":90,\"st\":0,\"ks\":{}},"
            + "{\"ty\":2,\"nm\":\"Replaceable_1\",\"refId\":\"image_0\",\"ip\":0,\"op\":45,\"st\":0,\"ks\":{}}]}";

    @Test
    public void templateLayersAndTheirTimes() throws Exception {
        File file = folder.newFile("config.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TEMPLATE.getBytes(StandardCharsets.UTF_8));
        }

        FragmentData info = (FragmentData) AEFragmentUtils.loadSync(file.getAbsolutePath());
        assertEquals(3f, info.getDuration(), 0.001f);
        assertEquals(720, info.getWidth());
        List<AEFragmentInfo.LayerInfo> layers = info.getLayers();
        // getLayers lists the layers in the reverse of their JSON order, so index 0 is
        // Replaceable_1 and index 1 is background.
        assertEquals("Replaceable_1", layers.get(0).getName());
        assertEquals(0f, layers.get(0).getStartTime(), 0.001f);
        assertEquals(1.5f, layers.get(0).getEndTime(), 0.001f);
        assertEquals(1f, layers.get(1).getStartTime(), 0.001f);
        assertEquals(0.5625f, layers.get(1).getAspectRatio(), 0.001f);

        info.partitionLayers();
        List<FragmentLayer> editable = info.getEditableLayers();
        assertEquals(1, editable.size());
        // Of the two layers, only Replaceable_1 ends up editable, and it keeps its reference to
        // image_0; background goes to the non-editable list.
        assertEquals("image_0", editable.get(0).getRefId());
        assertEquals("background", info.getNoneEditLayers().get(0).getName());
    }

    @Test
    public void layerFilledInACopyIsTheOneTheCopyShows() throws Exception {
        File file = folder.newFile("config.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TEMPLATE.getBytes(StandardCharsets.UTF_8));
        }
        FragmentData info = (FragmentData) AEFragmentUtils.loadSync(file.getAbsolutePath());
        info.partitionLayers();

        FragmentData copy = (FragmentData) info.copy();
        copy.getEditableLayers().get(0).setPath("/sdcard/photo.jpg");
        // Partitioning the copy again must not reset the path just set on its editable layer.
        copy.partitionLayers();
        assertEquals("/sdcard/photo.jpg", copy.getEditableLayers().get(0).getPath());
    }
}
