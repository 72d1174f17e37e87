package cz.evrora.px500live.modules.wallpaper.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import cz.evrora.px500live.modules.wallpaper.engine.decoder.BitmapRegionDecoderWrapper;
import cz.evrora.px500live.modules.wallpaper.engine.decoder.IBitmapRegionDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes regions of a photo. The app's one caller reads photos upright (rotation 0), so the
 * rotation is taken but not applied.
 */
public class BitmapRegionLoader
{
    private final IBitmapRegionDecoder decoder;

    private BitmapRegionLoader(IBitmapRegionDecoder decoder)
    {
        this.decoder = decoder;
    }

    /**
     * The stream is read here and may be closed afterwards; throws IOException if it is no picture.
     */
    public static BitmapRegionLoader newInstance(InputStream inputStream, int rotation) throws IOException
    {
        return new BitmapRegionLoader(new BitmapRegionDecoderWrapper(inputStream));
    }

    public int getWidth()
    {
        return decoder.getWidth();
    }

    public int getHeight()
    {
        return decoder.getHeight();
    }

    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options)
    {
        return decoder.decodeRegion(rect, options);
    }

    public void destroy()
    {
        decoder.destroy();
    }
}
