// Stand-in for the GLWallpaperService library: no EGL; the renderer's callbacks and queued events run in order on one render thread.
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {

		private HandlerThread renderThread;
		private Handler handler;
		private GLSurfaceView.Renderer renderer;
		private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private boolean hasSurface;

		private final Runnable drawFrame = new Runnable() {
			@Override
			public void run() {
				if (hasSurface) {
					renderer.onDrawFrame(null);
				}
				if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
					handler.postDelayed(this, 16);
				}
			}
		};

		/**
		 * Without EGL there is no context to configure.
		 */
		public void setEGLContextClientVersion(int version) {
		}

		public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
										int stencilSize) {
		}

		/**
		 * Starts the render thread.
		 */
		public void setRenderer(GLSurfaceView.Renderer renderer) {
			this.renderer = renderer;
			renderThread = new HandlerThread("GLThread");
			renderThread.start();
			handler = new Handler(renderThread.getLooper());
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
			requestRender();
		}

		public void queueEvent(Runnable event) {
			handler.post(event);
		}

		public void requestRender() {
			handler.removeCallbacks(drawFrame);
			handler.post(drawFrame);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			handler.post(() -> renderer.onSurfaceCreated(null, null));
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			handler.post(() -> {
				renderer.onSurfaceChanged(null, width, height);
				hasSurface = true;
			});
			requestRender();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			handler.post(() -> hasSurface = false);
		}

		/**
		 * Returns once the events queued before have run and the render thread has ended.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (renderThread != null) {
				renderThread.quitSafely();
				try {
					renderThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
