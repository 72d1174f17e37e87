package cz.evrora.px500live.modules.wallpaper.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import cz.evrora.px500live.modules.wallpaper.engine.decoder.BitmapRegionDecoderWrapper;
import cz.evrora.px500live.modules.wallpaper.engine.decoder.IBitmapRegionDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes regions of a photo turned by a rotation of 0, 90, 180 or 270 degrees clockwise; sizes and
 * rectangles are those of the turned photo.
 */
public class BitmapRegionLoader
{
    private final IBitmapRegionDecoder decoder;
    private final int rotation;

    private BitmapRegionLoader(IBitmapRegionDecoder decoder, int rotation)
    {
        this.decoder = decoder;
        this.rotation = rotation;
    }

    /**
     * The stream is read here and may be closed afterwards; throws IOException if it is no picture.
     */
    public static BitmapRegionLoader newInstance(InputStream inputStream, int rotation) throws IOException
    {
        return new BitmapRegionLoader(new BitmapRegionDecoderWrapper(inputStream), rotation);
    }

    public int getWidth()
    {
        return rotation % 180 == 0 ? decoder.getWidth() : decoder.getHeight();
    }

    public int getHeight()
    {
        return rotation % 180 == 0 ? decoder.getHeight() : decoder.getWidth();
    }

    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options)
    {
        int w = decoder.getWidth();
        int h = decoder.getHeight();
        // The same rectangle in the unturned photo.
        Rect source;
        switch (rotation)
        {
            case 90:
                source = new Rect(rect.top, h - rect.right, rect.bottom, h - rect.left);
                break;
            case 180:
                source = new Rect(w - rect.right, h - rect.bottom, w - rect.left, h - rect.top);
                break;
            case 270:
                source = new Rect(w - rect.bottom, rect.left, w - rect.top, rect.right);
                break;
            default:
                return decoder.decodeRegion(rect, options);
        }
        Bitmap bitmap = decoder.decodeRegion(source, options);
        if (bitmap == null)
        {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (turned != bitmap)
        {
            bitmap.recycle();
        }
        return turned;
    }

    public void destroy()
    {
        decoder.destroy();
    }
}
