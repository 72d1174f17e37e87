/*
 * Live wallpaper service whose engine renders photos through an OpenGL WallpaperRenderer. A
 * PhotoLoader emits bitmap region loaders, which are handed to the renderer on the GL thread while
 * the wallpaper is visible. The "key_screen_fit" preference chooses between a fixed centre,
 * parallax that follows the launcher offset and touch, and accelerometer movement. Each time the
 * wallpaper becomes visible, the engine resubscribes to the loader, applies colour and blur
 * settings, and starts a load. A two-finger touch requests a new photo at most once per emitted
 * result. The renderer is created in onCreate(SurfaceHolder), so the other callbacks depend on
 * that having run first.
 */
package cz.evrora.px500live.modules.wallpaper;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cz.evrora.px500live.dependency.DependencyImpl;
import cz.evrora.px500live.modules.base.store.UserSettings;
import cz.evrora.px500live.modules.wallpaper.engine.BitmapRegionLoader;
import cz.evrora.px500live.modules.wallpaper.engine.WallpaperRenderer;
import cz.evrora.px500live.modules.wallpaper.interfaces.PhotoLoader;
import cz.evrora.px500live.modules.wallpaper.modifiers.ColorMatrices;
import cz.evrora.px500live.modules.wallpaper.modifiers.SensorMovement;
import cz.evrora.px500live.utils.Optional;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import timber.log.Timber;

public class Px500WallpaperService extends GLWallpaperService {
	
	private SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	private class WallpaperEngine extends GLEngine implements WallpaperRenderer.Callbacks {

		WallpaperRenderer renderer;

		private final CompositeDisposable subscription = new CompositeDisposable();
		private boolean processedTouch = false;

		/**
		 * Sensor offsets are passed to the renderer as an additive offset, on top of the normal x
		 * offset set by scrolling or the parallaxer.
		 */
		final SensorMovement.MovementListener movementListener = new SensorMovement.MovementListener() {
			@Override
			public void onMove(final float offsetX, final float offsetY) {
				renderer.setAdditiveOffset(offsetX, offsetY);
			}
		};

		private final SensorMovement sensorMovement = new SensorMovement(Px500WallpaperService.this);
		private SimulatedParallaxer simulatedParallaxer;


		private PhotoLoader photoLoader;

		WallpaperEngine() {
			this.photoLoader = new Px500Loader(getApplicationContext());
		}

		private void postLoader(Optional<BitmapRegionLoader> optionalBitmapRegionLoader) {
			// Results that arrive while hidden are dropped. queueEvent runs the handoff on the GL
			// thread, where the renderer consumes the loader.
			if(!isVisible()) return;
			optionalBitmapRegionLoader.ifPresent(brl -> queueEvent(()-> renderer.setAndConsumeBitmapRegionLoader(brl)));
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
									 int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// "fixed" pins the image at its centre (0.5) and ignores launcher page scrolling. Any
			// other mode follows xOffset, which runs from 0 on the leftmost page to 1 on the
			// rightmost.
			if("fixed".equals(prefs.getString("key_screen_fit", "parallax"))){
				renderer.setNormalOffsetX(0.5f);
			}else {
				renderer.setNormalOffsetX(xOffset);
			}
			simulatedParallaxer.onOffsetChanged();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Subscriptions are disposed before the renderer is destroyed and nulled, so no
			// further loader emissions are delivered to this engine.
			subscription.clear();
			if (this.renderer != null) {
				this.renderer.destroy();
			}
			this.renderer = null;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			renderer = new WallpaperRenderer(getApplicationContext(), this);
			// Requests an OpenGL ES 2.0 context with 8-bit RGB and no alpha, depth or stencil
			// buffers. RENDERMODE_WHEN_DIRTY draws frames only when a render is requested.
			setEGLContextClientVersion(2);
			setEGLConfigChooser(8, 8, 8, 0, 0, 0);
			setRenderer(renderer);
			renderer.setIsPreview(false);
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			// The parallaxer reads and writes the renderer's normal x offset through this
			// callback, the same value onOffsetsChanged sets.
			simulatedParallaxer = new SimulatedParallaxer(new SimulatedParallaxer.Callback() {
				@Override
				public void setOffsetX(float offsetX) {
					renderer.setNormalOffsetX(offsetX);
				}

				@Override
				public float getOffsetX() {
					return renderer.getNormalOffsetX();
				}
			});
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			simulatedParallaxer.setPixelWidth(width);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);

			// processedTouch lets only the first two-pointer event trigger a load. The next
			// emitted result resets the flag in doOnNext.
			if (event.getPointerCount() == 2 && !processedTouch) {
				processedTouch = true;
				photoLoader.load(true);
			}
			if(!"fixed".equals(prefs.getString("key_screen_fit", "parallax"))) {
				simulatedParallaxer.onTouchEvent(event);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {

				// Clearing first keeps repeated visible=true calls from stacking duplicate
				// subscriptions.
				subscription.clear();
				subscription.add(photoLoader.observe()
						.doOnError(e -> Timber.e(e, "Problem loading"))
						.doOnNext(bmr -> processedTouch = false)
						.subscribe(this::postLoader, e -> Timber.e(e, "Fail")));

				// The loading flag is delivered on the main thread before renderer.setLoading is
				// called.
				subscription.add(photoLoader.isLoading()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(renderer::setLoading
								, e -> Timber.e(e, "Fail")));
				// Settings are read again on every show, so changes made while the wallpaper was
				// hidden apply when it returns.
				UserSettings userSettings = DependencyImpl.get().getSettingsStore().getUserSettings();
				renderer.setColorMatrix(ColorMatrices.createColorMatrixBySettings(userSettings));
				renderer.setBlur(userSettings.getBlur());

				// Requests a load with false; the two-finger gesture passes true instead.
				photoLoader.load(false);
			} else {
				// While hidden, touch-triggered loads are blocked until the next photo emission
				// clears the flag.
				processedTouch = true;
			}

			// The sensor is attached only while visible in "accelerometer" mode. Every other case
			// detaches it, which also covers the wallpaper being hidden.
			if (visible && "accelerometer".equals(prefs.getString("key_screen_fit", "parallax"))){
				sensorMovement.attach(movementListener);
			} else {
				sensorMovement.detach();
			}
		}
	}
}
