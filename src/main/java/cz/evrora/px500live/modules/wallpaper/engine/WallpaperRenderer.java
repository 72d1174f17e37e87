package cz.evrora.px500live.modules.wallpaper.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import cz.evrora.px500live.modules.wallpaper.engine.shape.Circle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the photo, fitted to the surface height, as one texture shifted sideways by the offsets.
 * The GL methods and setAndConsumeBitmapRegionLoader run on the render thread; the other setters
 * may be called from any thread.
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer {

    public interface Callbacks {
        void requestRender();
    }

    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "varying vec2 vTexCoord;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "  vTexCoord = vPosition.xy;" +
                    "}";

    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform sampler2D uTexture;" +
                    "varying vec2 vTexCoord;" +
                    "void main() {" +
                    "  gl_FragColor = texture2D(uTexture, vTexCoord);" +
                    "}";

    /**
     * A unit square as a triangle strip; its x,y pairs are also the texture coordinates.
     */
    private final float square[] = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final Callbacks callbacks;
    private final float indicatorRadius;
    private final FloatBuffer squareBuffer;
    private final float[] mvpMatrix = new float[16];

    private volatile float normalOffsetX = 0.5f;
    private volatile float additiveOffsetX;
    private volatile boolean isPreview;
    private volatile boolean loading;
    private volatile ColorMatrix colorMatrix = new ColorMatrix();
    private volatile int blur;

    private int width;
    private int height;
    private BitmapRegionLoader pendingLoader;
    /**
     * Kept after upload: a new GL context after onSurfaceCreated needs it again.
     */
    private Bitmap bitmap;
    private boolean upload;
    private int program;
    private int texture;
    private Circle circle;

    public WallpaperRenderer(Context context, Callbacks callbacks) {
        this.callbacks = callbacks;
        indicatorRadius = 8 * context.getResources().getDisplayMetrics().density;

        ByteBuffer bb = ByteBuffer.allocateDirect(square.length * 4);
        bb.order(ByteOrder.nativeOrder());
        squareBuffer = bb.asFloatBuffer();
        squareBuffer.put(square);
        ((Buffer) squareBuffer).position(0);
    }

    /**
     * Decodes the photo to fit the surface height (once the surface has a size), then frees the
     * loader.
     */
    public void setAndConsumeBitmapRegionLoader(BitmapRegionLoader loader) {
        if (pendingLoader != null) {
            pendingLoader.destroy();
        }
        pendingLoader = loader;
        if (height > 0) {
            consumeLoader();
        }
        callbacks.requestRender();
    }

    public void setNormalOffsetX(float normalOffsetX) {
        this.normalOffsetX = normalOffsetX;
        callbacks.requestRender();
    }

    public float getNormalOffsetX() {
        return normalOffsetX;
    }

    /**
     * The vertical offset is not used: the photo fills the surface height, leaving no room to move.
     */
    public void setAdditiveOffset(float offsetX, float offsetY) {
        additiveOffsetX = offsetX;
        callbacks.requestRender();
    }

    /**
     * A preview keeps the photo centred.
     */
    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
        callbacks.requestRender();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        callbacks.requestRender();
    }

    /**
     * Applies to photos decoded from now on.
     */
    public void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    /**
     * Box blur radius in pixels of the fitted photo; applies to photos decoded from now on.
     */
    public void setBlur(int blur) {
        this.blur = blur;
    }

    /**
     * Call once rendering has stopped.
     */
    public void destroy() {
        if (pendingLoader != null) {
            pendingLoader.destroy();
            pendingLoader = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        circle = new Circle(indicatorRadius, new float[]{1f, 1f, 1f, 1f});
        upload = bitmap != null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        if (pendingLoader != null) {
            consumeLoader();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (upload) {
            upload = false;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Sizes other than powers of two need clamped edges in OpenGL ES 2.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }

        // Pixel coordinates with the origin at the top left, as in the bitmap.
        if (bitmap != null) {
            Matrix.orthoM(mvpMatrix, 0, 0, width, height, 0, -1, 1);
            Matrix.translateM(mvpMatrix, 0, getShiftX(), 0, 0);
            Matrix.scaleM(mvpMatrix, 0, getPhotoWidth(), height, 1);

            GLES20.glUseProgram(program);
            int positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, squareBuffer);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionHandle);
        }

        if (loading) {
            Matrix.orthoM(mvpMatrix, 0, 0, width, height, 0, -1, 1);
            Matrix.translateM(mvpMatrix, 0, width / 2f, height - 4 * indicatorRadius, 0);
            circle.draw(mvpMatrix);
        }
    }

    /**
     * Left edge of the photo on the surface: offset 0 shows its left end, 1 its right end; a photo
     * narrower than the surface is centred.
     */
    float getShiftX() {
        float slack = width - getPhotoWidth();
        float offset = isPreview ? 0.5f : MathUtil.constrain(0f, 1f, normalOffsetX + additiveOffsetX);
        return slack > 0 ? slack / 2 : slack * offset;
    }

    private float getPhotoWidth() {
        return bitmap.getWidth() * (float) height / bitmap.getHeight();
    }

    private void consumeLoader() {
        BitmapRegionLoader loader = pendingLoader;
        pendingLoader = null;
        int fitWidth = Math.max(1, Math.round(loader.getWidth() * (float) height / loader.getHeight()));

        // Decodes at the smallest power-of-two reduction that is still as tall as the surface.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (loader.getHeight() / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap photo = loader.decodeRegion(new Rect(0, 0, loader.getWidth(), loader.getHeight()), options);
        loader.destroy();
        if (photo == null) {
            return;
        }

        Bitmap fitted = Bitmap.createBitmap(fitWidth, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(fitted).drawBitmap(photo, null, new Rect(0, 0, fitWidth, height), paint);
        photo.recycle();
        if (blur > 0) {
            boxBlur(fitted, blur);
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = fitted;
        upload = true;
    }

    /**
     * Blurs across each row, then down each column.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(line, 0, w, 0, y, w, 1);
            blurLine(line, w, radius);
            bitmap.setPixels(line, 0, w, 0, y, w, 1);
        }
        for (int x = 0; x < w; x++) {
            bitmap.getPixels(line, 0, 1, x, 0, 1, h);
            blurLine(line, h, radius);
            bitmap.setPixels(line, 0, 1, x, 0, 1, h);
        }
    }

    /**
     * Each pixel becomes the mean of the radius pixels on either side and itself; the end pixels
     * repeat past the ends.
     */
    private static void blurLine(int[] line, int length, int radius) {
        int[] source = Arrays.copyOf(line, length);
        int red = 0, green = 0, blue = 0;
        for (int i = -radius; i <= radius; i++) {
            int pixel = source[Math.min(Math.max(i, 0), length - 1)];
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        int size = 2 * radius + 1;
        for (int i = 0; i < length; i++) {
            line[i] = Color.rgb(red / size, green / size, blue / size);
            int in = source[Math.min(i + radius + 1, length - 1)];
            int out = source[Math.max(i - radius, 0)];
            red += Color.red(in) - Color.red(out);
            green += Color.green(in) - Color.green(out);
            blue += Color.blue(in) - Color.blue(out);
        }
    }

    private static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
