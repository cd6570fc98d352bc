/*
 * Builds a music/pop folder holding a song file and its png, serves it from a ListServer on this
 * machine and points ProxyConfig at that server through a system property. updateUrls then
 * rebuilds the endpoint URLs. The music category list names pop, and the pop category lists one
 * file named song, whose cover URL is the server's base URL followed by the files path of the png.
 */
package com.ve.proxy.core;

import static org.junit.Assert.assertEquals;

import com.dalrivio.camera.utils.CloudApi;
import com.ve.proxy.server.ListServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The material lists the app names come from the list server the setting gives, on this machine:
 * the categories of a kind of material, then the files of one category with their covers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ListServer server;

    @After
    public void stopServer() {
        // The property is cleared after each test so a later test does not read this server's
        // address.
        server.stop();
        System.clearProperty(ProxyConfig.LIST_SERVER_PROPERTY);
    }

    @Test
    public void listsComeFromTheListServerOnThisMachine() throws Exception {
        File music = folder.newFolder("music", "pop");
        new File(music, "song.mp3").createNewFile();
        new File(music, "song.png").createNewFile();
        server = new ListServer(folder.getRoot());
        // start returns the address the property must hold, and updateUrls must run after it so
        // typeDataUrl and cloudMusicUrl are built from that address.
        System.setProperty(ProxyConfig.LIST_SERVER_PROPERTY, server.start());
        ProxyConfig.updateUrls(RuntimeEnvironment.getApplication());

        JSONArray sorts = new JSONObject(CloudApi.postType(ProxyConfig.typeDataUrl, "music")).getJSONArray("data");
        assertEquals("pop", sorts.getJSONObject(0).getString("id"));

        JSONArray songs = new JSONObject(CloudApi.postCategory(ProxyConfig.cloudMusicUrl, "music", "pop")).getJSONArray("data");
        assertEquals(1, songs.length());
        assertEquals("song", songs.getJSONObject(0).getString("name"));
        // The cover is matched by its shared base name with the mp3, and its URL is built from
        // getBaseUrl plus the path under the served root.
        assertEquals(server.getBaseUrl() + "/files/music/pop/song.png", songs.getJSONObject(0).getString("cover"));
    }
}
