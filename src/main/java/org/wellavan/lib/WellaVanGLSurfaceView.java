/*
 * A GLSurfaceView that builds and installs its own renderer at construction and exposes it through
 * a public field, and also holds an edit text supplied afterwards.
 */
package org.wellavan.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class WellaVanGLSurfaceView extends GLSurfaceView {
	public WellaVanRenderer mWellaVanRenderer;
	private WellaVanEditText mWellaVanEditText;

	public WellaVanGLSurfaceView(Context context) {
		super(context);
		mWellaVanRenderer = new WellaVanRenderer();
		// GLSurfaceView accepts setRenderer only once, before its render thread starts, so it is
		// done here in the constructor.
		setRenderer(mWellaVanRenderer);
	}

	public void setWellaVanEditText(WellaVanEditText editText) {
		mWellaVanEditText = editText;
	}
}
