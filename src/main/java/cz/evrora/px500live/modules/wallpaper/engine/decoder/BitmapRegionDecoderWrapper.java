/*
 * Adapts the platform BitmapRegionDecoder to IBitmapRegionDecoder, so callers can decode
 * rectangles of an image through the interface. Each method forwards to the single decoder built
 * in the constructor.
 */
package cz.evrora.px500live.modules.wallpaper.engine.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class BitmapRegionDecoderWrapper implements IBitmapRegionDecoder
{
    private BitmapRegionDecoder bitmapRegionDecoder;

    public BitmapRegionDecoderWrapper(InputStream inputStream) throws IOException
    {
        // Passing false for isShareable lets the decoder copy the stream data instead of keeping a
        // reference to it. An unreadable image makes the IOException reach the caller.
        bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
    }

    @Override
    public int getWidth()
    {
        return bitmapRegionDecoder.getWidth();
    }

    @Override
    public int getHeight()
    {
        return bitmapRegionDecoder.getHeight();
    }

    @Override
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options)
    {
        return bitmapRegionDecoder.decodeRegion(rect, options);
    }

    @Override
    public void destroy()
    {
        // Recycling frees the native decoder, so destroy must be the last call made on this
        // wrapper.
        bitmapRegionDecoder.recycle();
    }

}
