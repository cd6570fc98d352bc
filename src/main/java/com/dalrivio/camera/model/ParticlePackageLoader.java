package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.models.Particle;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an unzipped particle package (its config.json, found as pelvovik's ParticleManager finds
 * it) into a ParticleInfo: one engine Particle per emitter with the point it follows, and the
 * detector. A package without a readable config leaves the info unchanged.
 */
public class ParticlePackageLoader {

    public static void load(ParticleInfo info) {
        String path = StoragePaths.findFileByName(info.getLocalPath(), "config.json");
        if (path == null) return;
        String config = StoragePaths.readTxtFileByName(new File(path).getParent(), "config.json");
        if (TextUtils.isEmpty(config)) return;
        ParticleConfigInfo configInfo;
        try {
            configInfo = new Gson().fromJson(config, ParticleConfigInfo.class);
        } catch (JsonParseException e) {
            return;
        }
        if (configInfo == null || configInfo.getParticles() == null) return;
        List<ParticleItem> items = new ArrayList<>();
        for (ParticleConfigInfo.Emitter emitter : configInfo.getParticles()) {
            Particle particle = new Particle(new Particle.Config(emitter.getMaxParticles(), emitter.getSourceRendingMode()));
            particle.setSize(emitter.getSize());
            particle.setSpeed(emitter.getSpeed());
            items.add(new ParticleItem(particle, toPoint(emitter.getPoint())));
        }
        info.setParticleItems(items);
        info.setDetector(configInfo.getDetector());
    }

    private static DetectionPoint toPoint(String name) {
        for (DetectionPoint point : DetectionPoint.values()) {
            if (point.name().equals(name)) {
                return point;
            }
        }
        return null;
    }
}
