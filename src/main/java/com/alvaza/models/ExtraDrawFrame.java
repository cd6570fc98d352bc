/*
 * Describes a texture frame handed over by the renderer: its GL texture id, size, rotation, flags
 * and texture matrix. asBitmap renders the frame into an offscreen target and reads the pixels
 * back into a Bitmap. drawFrameWithMask draws it over the current target with each pixel scaled by
 * an alpha mask. Both use GL state cached per thread in GlState, so they must run on the GL thread
 * that owns the texture.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 外部渲染数据
 */
public class ExtraDrawFrame {
    //纹理类型
    public final static int FRAME_TYPE_NORMAL = 0;
    /**
     * Flag bits. Bit 0 set means an external OES texture; FRAME_TYPE_BGRA (2) does not set it, so
     * it samples as a plain 2D texture. The mask bit can be combined: 0x10001 is an OES frame
     * drawn for a mask.
     */
    public final static int FRAME_TYPE_OES = 1;
    public final static int FRAME_TYPE_BGRA = 2;
    /**
     * Set in flags by the renderer (with the frame it hands the editor) when the frame is the
     * media's picture drawn as a mask's source (a mask object or an effect masked by the media),
     * not the media shown itself.
     */
    public final static int FRAME_FLAG_MASK_OBJECT = 0x10000;

    public int textureId; // 纹理id
    public int width; // 宽
    public int height; // 高
    public int degress; // 旋转角度
    public int flags; // 纹理类型
    /**
     * A 4x4 texture matrix in column-major order, as android.opengl.Matrix uses. It starts as
     * identity and is applied to texture coordinates in both draw paths.
     */
    public float[] transforms;

    public ExtraDrawFrame() {
        transforms = new float[16];
        Matrix.setIdentityM(transforms, 0);
    }

    /**
     * @return the frame is drawn for a mask (see {@link #FRAME_FLAG_MASK_OBJECT}); listeners leave
     * its picture unsegmented
     */
    public boolean fromMaskObject() {
        return (flags & FRAME_FLAG_MASK_OBJECT) != 0;
    }

    /**
     * Picks the texture target from bit 0 of flags alone.
     */
    private int target() {
        return (flags & FRAME_TYPE_OES) != 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    /**
     * Reads the frame's picture into the bitmap (scaled to its size); call on the GL thread the
     * frame came on.
     */
    public void asBitmap(Bitmap bitmap) {
        // The bitmap sets the output size; the frame is stretched to it whatever its own width and
        // height.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        GLES20Canvas canvas = GlState.get().canvas;
        canvas.setSize(w, h);
        RawTexture target = new RawTexture(w, h, false);
        ExtTexture source = new ExtTexture(canvas, target(), textureId);
        // GL rows run bottom up, so the frame is drawn upside down to read back top down.
        source.setFlipperVertically(true);
        canvas.beginRenderTarget(target);
        canvas.drawTexture(source, transforms, 0, 0, w, h);
        // The buffer holds 4 bytes a pixel, for example 320x180 gives 230400 bytes, so the bitmap
        // needs a 4-byte-per-pixel config of that size for copyPixelsFromBuffer.
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Pixels are read before the target is ended and recycled; the later rewind lets
        // copyPixelsFromBuffer start from the first byte.
        canvas.endRenderTarget();
        target.recycle();
        canvas.deleteRecycledResources();
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
    }

    /**
     * Draws the frame over the whole current render target, each pixel's colour and opacity
     * scaled by the mask there; call on the GL thread the frame came on.
     */
    public void drawFrameWithMask(ExtraDrawMaskFrame mask, ExtraDrawMaskFilterConfig config) {
        // A null mask draws nothing at all and leaves the render target unchanged.
        if (mask == null) {
            return;
        }
        GlState state = GlState.get();
        int program = state.maskProgram(target() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        int[] names = new int[1];
        // A fresh mask texture is made and deleted on each call, so nothing from the mask stays
        // between frames.
        GLES20.glGenTextures(1, names, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The mask is uploaded as one byte a pixel, so rows need not be padded to 4 bytes.
        // mask.alpha must hold width times height bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, mask.width, mask.height, 0,
                GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mask.alpha));

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target(), textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMask"), 1);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, transforms, 0);
        // Blending is off, so the masked colour replaces the target pixels, with alpha scaled too,
        // rather than mixing with them.
        GLES20.glDisable(GLES20.GL_BLEND);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        // The unit quad covers the whole target; the vertex shader maps 0 to 1 onto clip space -1
        // to 1.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, state.quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        // Only the frame's binding is cleared; the frame texture itself belongs to the caller and
        // is not deleted.
        GLES20.glBindTexture(target(), 0);
        GLES20.glDeleteTextures(1, names, 0);
    }

    /**
     * GL objects made once per GL thread.
     */
    private static final class GlState {
        /**
         * One state per thread, since GL programs and buffers belong to the context current on
         * that thread.
         */
        private static final ThreadLocal<GlState> STATES = new ThreadLocal<>();
        /**
         * Frame coordinates go through uTexMatrix, while mask coordinates flip y so that mask row
         * 0 is at the top.
         */
        private static final String VERTEX = "uniform mat4 uTexMatrix;\n"
                + "attribute vec2 aPosition;\n"
                + "varying vec2 vTex;\n"
                + "varying vec2 vMask;\n"
                + "void main() {\n"
                + "    vTex = (uTexMatrix * vec4(aPosition, 0.0, 1.0)).xy;\n"
                + "    vMask = vec2(aPosition.x, 1.0 - aPosition.y);\n"
                + "    gl_Position = vec4(aPosition * 2.0 - 1.0, 0.0, 1.0);\n"
                + "}\n";
        /**
         * All four channels are multiplied by the mask alpha; the sampler type is filled in by
         * maskProgram.
         */
        private static final String FRAGMENT = "precision mediump float;\n"
                + "varying vec2 vTex;\n"
                + "varying vec2 vMask;\n"
                + "uniform %s uTexture;\n"
                + "uniform sampler2D uMask;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(uTexture, vTex) * texture2D(uMask, vMask).a;\n"
                + "}\n";

        final GLES20Canvas canvas = new GLES20Canvas();
        final FloatBuffer quad;
        private int program2D;
        private int programOES;

        private GlState() {
            // Corners in the order bottom-left, bottom-right, top-left, top-right, which a
            // 4-vertex triangle strip draws as a full square.
            float[] vertices = {0, 0, 1, 0, 0, 1, 1, 1};
            quad = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(vertices).position(0);
        }

        static GlState get() {
            GlState state = STATES.get();
            if (state == null) {
                state = new GlState();
                STATES.set(state);
            }
            return state;
        }

        /**
         * Each program is linked on first use, with 0 meaning not yet made. The OES variant puts
         * the required extension line before the shader source.
         */
        int maskProgram(boolean oes) {
            if (oes) {
                if (programOES == 0) {
                    programOES = link("#extension GL_OES_EGL_image_external : require\n"
                            + String.format(FRAGMENT, "samplerExternalOES"));
                }
                return programOES;
            }
            if (program2D == 0) {
                program2D = link(String.format(FRAGMENT, "sampler2D"));
            }
            return program2D;
        }

        private static int link(String fragment) {
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragment));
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
}
