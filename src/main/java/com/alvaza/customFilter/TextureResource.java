package com.alvaza.customFilter;

import com.alvaza.internal.editor.utils.ParcelBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * A texture of a custom filter's shader: an input of the engine (the current frame, or the two
 * frames of a transition), a picture file, or a sequence of picture files over time.
 */
public class TextureResource {

    /** The texture is an input the engine hands in. */
    public static final int TYPE_INPUT = 1;
    /** The texture is a picture file. */
    public static final int TYPE_FILE = 2;
    /** The texture is a sequence of picture files, each from its time on. */
    public static final int TYPE_SEQUENCE = 3;

    public enum TextureWarpMode {
        ClampToEdge, Repeat, MirroredRepeat
    }

    public enum TextureFilterMode {
        Linear, Nearest
    }

    private final String textureName;
    private final int resourceType;
    private final String resourcePath;
    private TextureWarpMode warpMode = TextureWarpMode.ClampToEdge;
    private TextureFilterMode filterMode = TextureFilterMode.Linear;
    private final List<String> sequencePaths = new ArrayList<>();
    private final List<Integer> sequenceTimes = new ArrayList<>();

    /** An input texture of the engine under this name. */
    public TextureResource(String textureName) {
        this.textureName = textureName;
        this.resourceType = TYPE_INPUT;
        this.resourcePath = null;
    }

    /**
     * A sequence texture (frames come with {@link #addResourcePathAtTime}), or, with a path, a file
     * texture.
     */
    public TextureResource(String textureName, String path) {
        this.textureName = textureName;
        this.resourceType = path == null ? TYPE_SEQUENCE : TYPE_FILE;
        this.resourcePath = path;
    }

    public TextureResource(String textureName, int resourceType, String path, TextureWarpMode warpMode) {
        this(textureName, resourceType, path, warpMode, TextureFilterMode.Linear);
    }

    public TextureResource(String textureName, int resourceType, String path, TextureWarpMode warpMode,
                           TextureFilterMode filterMode) {
        this.textureName = textureName;
        this.resourceType = resourceType;
        this.resourcePath = path;
        if (warpMode != null) {
            this.warpMode = warpMode;
        }
        if (filterMode != null) {
            this.filterMode = filterMode;
        }
    }

    /** Adds a frame of a sequence texture, shown from timeMs on. */
    public void addResourcePathAtTime(String path, int timeMs) {
        sequencePaths.add(path);
        sequenceTimes.add(timeMs);
    }

    public String getTextureName() {
        return textureName;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public TextureWarpMode getWarpMode() {
        return warpMode;
    }

    public TextureFilterMode getFilterMode() {
        return filterMode;
    }

    /** @return the file shown at timeMs (for a file texture its file, for an input null) */
    public String getResourcePathAtTime(int timeMs) {
        if (resourceType != TYPE_SEQUENCE) {
            return resourcePath;
        }
        String path = null;
        for (int i = 0; i < sequenceTimes.size(); i++) {
            if (sequenceTimes.get(i) <= timeMs) {
                path = sequencePaths.get(i);
            }
        }
        return path;
    }

    /** Writes the texture for the engine: name, type, path, modes, then the sequence's frames. */
    public void writeParcel(ParcelBuffer buffer) {
        buffer.writeString(textureName);
        buffer.writeInt(resourceType);
        buffer.writeString(resourcePath);
        buffer.writeInt(warpMode.ordinal());
        buffer.writeInt(filterMode.ordinal());
        buffer.writeInt(sequencePaths.size());
        for (int i = 0; i < sequencePaths.size(); i++) {
            buffer.writeString(sequencePaths.get(i));
            buffer.writeInt(sequenceTimes.get(i));
        }
    }
}
