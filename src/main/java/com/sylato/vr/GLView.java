/*
 * Shows I420 frames on a GL surface. A caller hands frames to YuvRenderer.update, which copies
 * them and requests a redraw. The GL thread then uploads the Y, U and V planes as three luminance
 * textures, which the fragment shader turns into RGB over a full-screen quad. The frame, width and
 * height are shared between those threads under the renderer's lock.
 */
package com.sylato.vr;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws decoded YUV420 planar frames (I420) through a small GLES 2 shader.
 */
public class GLView extends GLSurfaceView
{
    private final YuvRenderer renderer = new YuvRenderer();

    public GLView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // Draws only when requestRender is called, which update does once per frame, instead of
        // continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public YuvRenderer getRenderer()
    {
        return renderer;
    }

    public class YuvRenderer implements GLSurfaceView.Renderer
    {
        /**
         * Derives texture coordinates from the position, flipping y so the frame's first row is on
         * top: p (-1,1) gives t (0,0) and p (1,-1) gives t (1,1).
         */
        private static final String VS = "attribute vec4 p;varying vec2 t;void main(){gl_Position=p;t=vec2(p.x+1.0,1.0-p.y)*0.5;}";
        /**
         * U and V are stored around 0.5, so 0.5 is subtracted before the RGB weights; a chroma
         * byte of 128 thus adds almost no colour.
         */
        private static final String FS = "precision mediump float;varying vec2 t;uniform sampler2D y,u,v;void main(){"
                + "float Y=texture2D(y,t).r,U=texture2D(u,t).r-0.5,V=texture2D(v,t).r-0.5;"
                + "gl_FragColor=vec4(Y+1.402*V,Y-0.344*U-0.714*V,Y+1.772*U,1.0);}";
        private final int[] tex = new int[3];
        private int program;
        private int width, height;
        private byte[] frame;

        /**
         * Takes a copy of one frame (format 19, I420) and asks for a redraw.
         */
        public synchronized void update(int w, int h, byte[] yuv, int format)
        {
            width = w;
            height = h;
            // Copies exactly w*h*3/2 bytes (115200 for 320x240), so the caller may reuse its
            // buffer; a shorter input is padded with zeros.
            frame = Arrays.copyOf(yuv, w * h * 3 / 2);
            requestRender();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VS));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FS));
            GLES20.glLinkProgram(program);
            GLES20.glGenTextures(3, tex, 0);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h)
        {
            GLES20.glViewport(0, 0, w, h);
        }

        /**
         * Locked like update, so a frame and its size are never swapped while the planes upload.
         */
        @Override
        public synchronized void onDrawFrame(GL10 gl)
        {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (frame == null)
                return;
            GLES20.glUseProgram(program);
            // Plane offsets for 320x240: Y is 76800 bytes at 0, U is 160x120 = 19200 bytes at
            // 76800, and V follows at 96000.
            int ySize = width * height;
            plane(0, "y", width, height, 0);
            plane(1, "u", width / 2, height / 2, ySize);
            plane(2, "v", width / 2, height / 2, ySize + ySize / 4);
            // 32 bytes hold 8 floats, the four corners in triangle-strip order, so two triangles
            // cover the screen.
            FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
                    .put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
            // put leaves the position at the end; it must be rewound or the attribute would read
            // past the data.
            quad.position(0);
            int p = GLES20.glGetAttribLocation(program, "p");
            GLES20.glEnableVertexAttribArray(p);
            GLES20.glVertexAttribPointer(p, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        private void plane(int i, String name, int w, int h, int offset)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Rows of the half-width chroma planes need not be multiples of 4 bytes, so alignment
            // 1 keeps rows from being misread.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // wrap sets the position to offset and slice makes that the start, so the upload reads
            // this plane's w*h bytes from its own beginning.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(frame, offset, w * h).slice());
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), i);
        }

        private int shader(int type, String src)
        {
            int s = GLES20.glCreateShader(type);
            GLES20.glShaderSource(s, src);
            GLES20.glCompileShader(s);
            return s;
        }
    }
}
