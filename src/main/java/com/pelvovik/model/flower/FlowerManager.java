package com.pelvovik.model.flower;

import android.content.Context;

import com.dalrivio.publik.model.flower.Flower;
import com.dalrivio.publik.model.flower.WordFlowerLoader;
import com.dalrivio.publik.utils.PathManager;

import java.io.File;

/**
 * The word art a new word starts with while a scene is applied: the word art package downloaded
 * last (the word art panel downloads each into the animation folder, named by its url).
 */
public class FlowerManager {

    private static volatile FlowerManager instance;

    private FlowerManager() {
    }

    public static FlowerManager getInstance() {
        if (instance == null) {
            synchronized (FlowerManager.class) {
                if (instance == null) {
                    instance = new FlowerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The newest downloaded package that reads as word art, or null (the word starts plain) when
     * none is there.
     */
    public Flower getDefault(Context context) {
        File[] dirs = new File(PathManager.getAnimPath(null)).listFiles(File::isDirectory);
        File newest = null;
        if (dirs != null) {
            for (File dir : dirs) {
                if ((newest == null || dir.lastModified() > newest.lastModified())
                        && WordFlowerLoader.getInstance().loadWordFlower(dir.getPath()) != null) {
                    newest = dir;
                }
            }
        }
        if (newest == null) {
            return null;
        }
        Flower flower = new Flower(null, newest.getName(), newest.getPath());
        flower.setId(newest.getName());
        return flower;
    }
}
