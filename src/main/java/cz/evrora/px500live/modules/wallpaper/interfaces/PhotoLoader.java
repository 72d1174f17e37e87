/*
 * Loads photos on request and publishes each result, which may be empty, as a region loader, along
 * with a loading-state stream.
 */
package cz.evrora.px500live.modules.wallpaper.interfaces;

import cz.evrora.px500live.modules.wallpaper.engine.BitmapRegionLoader;
import cz.evrora.px500live.utils.Optional;

import io.reactivex.Observable;

public interface PhotoLoader
{
    Observable<Optional<BitmapRegionLoader>> observe();

    void load(boolean nextPhoto);

    Observable<Boolean> isLoading();
}
