package com.zalrador.zxing.camera;

import android.hardware.Camera;

/**
 * Abstraction over opening a {@link Camera}.
 */
public interface OpenCameraInterface {

	/**
	 * The caller owns the returned Camera and must release() it.
	 */
	Camera open();

}
