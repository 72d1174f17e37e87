package cz.evrora.px500live.modules.wallpaper.engine.shape;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Filled disc drawn with OpenGL ES 2.0; construct and draw only on a thread with a current GL
 * context.
 */
public class Circle {

    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "}";

    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    private FloatBuffer mVertexBuffer;
    private int mProgram;
    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;

    /**
     * One x,y,z point per degree: 360 points, 3 floats each.
     */
    private float vertices[] = new float[3 * 360];
    /**
     * Converts degrees to radians for Math.cos and Math.sin.
     */
    private static final float PI_180 = (float) (Math.PI / 180.0f);

    /**
     * Read as RGBA by glUniform4fv, so it needs at least four values.
     */
    float color[];

    /**
     * The fan pivots on the angle-0 point; because every point is on a convex outline, it still
     * fills a 360-sided polygon.
     */
    public Circle(float radius, float[] color) {
        this.color = color;

        vertices[0] = 0.0f;
        vertices[1] = 0.0f;
        vertices[2] = 0.0f;

        // Points lie on the outline starting at angle 0, counter-clockwise; z stays 0 so the shape
        // is flat.
        for (int i = 0; i < 360; i++) {
            vertices[(i * 3) + 0] = (float) (radius * Math.cos(i * PI_180));
            vertices[(i * 3) + 1] = (float) (radius * Math.sin(i * PI_180));
            vertices[(i * 3) + 2] = 0.0f;
        }

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                vertices.length * 4);
        // GL reads the buffer as raw memory, so floats must use the platform's byte order; 360 × 3
        // × 4 = 4320 bytes.
        bb.order(ByteOrder.nativeOrder());

        mVertexBuffer = bb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        ((Buffer) mVertexBuffer).position(0);

        // prepare shaders and OpenGL program
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        // Compile and link results are not checked, so a bad shader only shows up as nothing
        // drawn.
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);                  // create OpenGL program executables
    }

    /**
     * Returns the shader handle for attaching; compile errors stay in the GL info log.
     */
    private static int loadShader(int type, String shaderCode){
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    /**
     * Encapsulates the OpenGL ES instructions for drawing this shape.
     *
     * @param mvpMatrix - The Model View Projection matrix in which to draw
     * this shape.
     */
    public void draw(float[] mvpMatrix) {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);

        // get handle to vertex shader's vPosition member
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // Enable a handle to the circle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the circle coordinate data
        // 12 bytes per vertex
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
                GLES20.GL_FLOAT, false, 12, mVertexBuffer);

        // get handle to fragment shader's vColor member
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

        // Set the color for drawing the circle
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        // get handle to shape's transformation matrix
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Draw the circle
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertices.length/3);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
