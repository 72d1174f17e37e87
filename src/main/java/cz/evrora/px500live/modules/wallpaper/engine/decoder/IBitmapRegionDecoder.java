/*
 * Decodes rectangles of an image whose full size is given by getWidth and getHeight, and frees it
 * with destroy.
 */
package cz.evrora.px500live.modules.wallpaper.engine.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public interface IBitmapRegionDecoder
{
    int getWidth();

    int getHeight();

    Bitmap decodeRegion(Rect rect, BitmapFactory.Options options);

    void destroy();
}
