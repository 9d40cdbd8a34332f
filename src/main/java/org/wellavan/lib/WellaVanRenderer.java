/*
 * Forwards the GL render thread to native code: GLSurfaceView calls init when the surface is
 * created, resize on size changes and render once per frame.
 */
package org.wellavan.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 渲染线程：把画面和按键交给引擎
public class WellaVanRenderer implements GLSurfaceView.Renderer {

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	/**
	 * Unlike the callbacks above, this runs on whichever thread calls it.
	 */
	public void handleKeyDown(int keyCode) {
		nativeKeyDown(keyCode);
	}

	private static native void nativeInit();

	private static native void nativeResize(int width, int height);

	private static native void nativeRender();

	private static native void nativeKeyDown(int keyCode);
}
