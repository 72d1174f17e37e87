/*
 * Builds an Android color matrix or color filter from user settings. The named filter is applied
 * only when the settings report a purchase; otherwise the identity matrix is returned.
 */
package cz.evrora.px500live.modules.wallpaper.modifiers;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import cz.evrora.px500live.modules.base.store.UserSettings;

public class ColorMatrices
{
    public static final String BW = "black_and_white";

    public static final String BOOST = "color_boost";

    public static final String SEPIA = "sepia";

    public static final String MATRIX = "matrix";

    public static final String NO_FILTER = "no_filter";

    public static final String DESATURATE = "desaturate";

    public static final String DIM = "dim";

    public static ColorMatrixColorFilter createColorFilterBySettings(UserSettings settings)
    {
        return new ColorMatrixColorFilter(createColorMatrixBySettings(settings));
    }

    public static ColorMatrix createColorMatrixBySettings(UserSettings settings)
    {
        ColorMatrix cm = new ColorMatrix();
        if (settings.getPurchased())
        {
            // The setting is divided by 100, so a strength of 50 is passed on as 0.5.
            setColorFilter(cm, settings.getFilter(), settings.getFilterStrength() / 100f);
        }
        return cm;
    }

    /**
     * Only one branch runs. A filter name that matches no constant, such as NO_FILTER or null,
     * leaves the matrix unchanged.
     */
    public static void setColorFilter(ColorMatrix cm, String filter, float strength)
    {
        if (BW.equals(filter))
        {
            // Black and white ignores strength and always removes all saturation.
            cm.setSaturation(0);
        }
        else if (SEPIA.equals(filter))
        {
            // At strength 0.5 the channel scales are red 1.2, green 0.9 and blue 0.5, which warms
            // the image toward brown.
            cm.setScale(1f + (strength / 2.5f), 1f - (strength / 5f), 1f - (strength / 1f), 1f);
        }
        else if (MATRIX.equals(filter))
        {
            cm.setScale(1f - (strength / 3f), 1f + (strength / 5f), 1f - (strength / 3f), 1f);
        }
        else if (BOOST.equals(filter))
        {
            cm.setSaturation(1f + (strength / 1f));
        }
        else if (DESATURATE.equals(filter))
        {
            // At strength 1 the saturation becomes about 0.17, so some color is always kept.
            cm.setSaturation(1f - (strength / 1.2f));
        }
        else if (DIM.equals(filter))
        {
            // At strength 1 every channel is scaled to about 0.29, and alpha is left at 1.
            cm.setScale(1f - (strength / 1.4f), 1f - (strength / 1.4f), 1f - (strength / 1.4f), 1f);
        }
    }

}
