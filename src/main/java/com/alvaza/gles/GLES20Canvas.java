/*
 * Keeps per-context GL state and draws each texture as a unit quad stretched over a pixel rect.
 * Each drawTexture picks a lazily linked program by the texture's target, builds a projection from
 * the size of whatever is drawn into, and binds the texture to unit 0. Render targets form a stack
 * that shares one framebuffer object; its colour attachment is swapped as targets are pushed and
 * popped. Recycled texture names collect in BasicTexture and are deleted only when
 * deleteRecycledResources runs on this context's thread.
 */
package com.alvaza.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Draws textures with OpenGL ES 2.0 on the current GL thread: into the surface (of setSize's size)
 * or into a {@link RawTexture} between beginRenderTarget and endRenderTarget. A texture is drawn
 * into a rect in pixels, its coordinates taken through a 4x4 texture matrix (a SurfaceTexture's
 * transform, for instance).
 */
public class GLES20Canvas {
    /**
     * aPosition is a corner of the unit square, used twice: through uTexMatrix it becomes the
     * texture coordinate, and through uMatrix it becomes the pixel rect mapped to clip space.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec2 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vTexCoord = (uTexMatrix * vec4(aPosition, 0.0, 1.0)).xy;\n"
            + "    gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);\n"
            + "}\n";
    private static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * External textures need the extension line and samplerExternalOES; otherwise this is the same
     * as the 2D fragment shader.
     */
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Unit-square corners (0,0), (1,0), (0,1), (1,1), in the order a triangle strip needs to make
     * two triangles.
     */
    private static final float[] QUAD = {0, 0, 1, 0, 0, 1, 1, 1};

    /**
     * GL reads vertex data from a direct buffer, so this is allocated direct and in native byte
     * order.
     */
    private final FloatBuffer quad;
    /**
     * The top of the stack is what is drawn into; an empty stack means the surface, framebuffer 0.
     */
    private final Deque<RawTexture> targets = new ArrayDeque<>();
    private final float[] matrix = new float[16];
    private final float[] texMatrix = new float[16];
    private int width;
    private int height;
    private int program2D;
    private int programOES;
    /**
     * One framebuffer object is created on the first bind and reused by every target.
     */
    private int frameBuffer;

    public GLES20Canvas() {
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Size of the surface drawn into outside render targets.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // While a target is bound, the viewport must stay the target's; endRenderTarget restores
        // the surface viewport from these fields.
        if (targets.isEmpty()) {
            GLES20.glViewport(0, 0, width, height);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Rotates a texture matrix by degrees about the texture's centre.
     */
    public static void rotateTextureMatrix(float[] matrix, int degrees) {
        if (matrix == null || matrix.length < 16) {
            return;
        }
        // The steps post-multiply, so a coordinate is moved to the centre, rotated, then moved
        // back. For 90 degrees, (1, 0.5) goes to (0.5, 0), then (0, 0.5), then (0.5, 1), before
        // the original matrix applies.
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, degrees, 0, 0, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
    }

    public void beginRenderTarget(RawTexture texture) {
        targets.push(texture);
        bindTarget(texture);
    }

    public void endRenderTarget() {
        if (targets.isEmpty()) {
            return;
        }
        // Popping to an empty stack rebinds the surface; otherwise the previous target's texture
        // is reattached, so nested targets unwind in order.
        targets.pop();
        if (targets.isEmpty()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, width, height);
        } else {
            bindTarget(targets.peek());
        }
    }

    private void bindTarget(RawTexture texture) {
        // The texture must have a name and storage before it can be attached.
        texture.prepare();
        if (frameBuffer == 0) {
            int[] names = new int[1];
            GLES20.glGenFramebuffers(1, names, 0);
            frameBuffer = names[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getId(), 0);
        GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
    }

    /**
     * Fills the current target with a colour (r, g, b, a in 0..1).
     */
    public void clearBuffer(float[] argb) {
        GLES20.glClearColor(argb[0], argb[1], argb[2], argb[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Draws the texture into the rect x, y, w, h (pixels of the current target). A null texture
     * matrix draws the texture as it is.
     */
    public void drawTexture(BasicTexture texture, float[] textureMatrix, int x, int y, int w, int h) {
        // prepare can leave the name 0, for example for a bitmap already recycled, and then
        // nothing is drawn.
        texture.prepare();
        if (texture.getId() == 0) {
            return;
        }
        boolean oes = texture.getTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        int program = oes ? programOES() : program2D();
        GLES20.glUseProgram(program);

        RawTexture target = targets.peek();
        int targetWidth = target != null ? target.getWidth() : width;
        int targetHeight = target != null ? target.getHeight() : height;
        float[] projection = new float[16];
        // The ortho bottom is 0, so y runs up from the target's bottom edge. On a 1080x1920
        // target, the rect 0, 0, 540, 960 fills the lower-left quarter.
        Matrix.orthoM(projection, 0, 0, targetWidth, 0, targetHeight, -1, 1);
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, x, y, 0);
        Matrix.scaleM(matrix, 0, w, h, 1);
        // The model matrix is cloned because multiplyMM's result must not overlap its inputs.
        // Corner (1,1) lands at (x+w, y+h).
        Matrix.multiplyMM(matrix, 0, projection, 0, matrix.clone(), 0);

        // Copying into the field keeps the flip below from changing the caller's array.
        if (textureMatrix != null && textureMatrix.length >= 16) {
            System.arraycopy(textureMatrix, 0, texMatrix, 0, 16);
        } else {
            Matrix.setIdentityM(texMatrix, 0);
        }
        // Post-multiplied, so v becomes 1 - v before the caller's matrix applies: v=0 samples row
        // 1.
        if (texture.isFlippedVertically()) {
            Matrix.translateM(texMatrix, 0, 0, 1, 0);
            Matrix.scaleM(texMatrix, 0, 1, -1, 1);
        }

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(texture.getTarget(), texture.getId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        // Blending uses ONE, ONE_MINUS_SRC_ALPHA, which was set when a program was first linked,
        // so colours are taken as premultiplied alpha.
        if (texture.isOpaque()) {
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glBindTexture(texture.getTarget(), 0);
    }

    /**
     * Deletes the textures recycled since the last call (call on the GL thread).
     */
    public void deleteRecycledResources() {
        // takeRecycled empties the shared list under its lock, so each name is handed out for
        // deletion once.
        int[] ids = BasicTexture.takeRecycled();
        if (ids.length > 0) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
        }
    }

    /**
     * Programs are linked on first use because that needs a current GL context; the blend function
     * is set at that point.
     */
    private int program2D() {
        if (program2D == 0) {
            program2D = link(FRAGMENT_2D);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        return program2D;
    }

    private int programOES() {
        if (programOES == 0) {
            programOES = link(FRAGMENT_OES);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        return programOES;
    }

    private static int link(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
