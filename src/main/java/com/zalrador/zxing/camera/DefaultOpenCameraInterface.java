/*
 * Opens the first back-facing camera with the legacy android.hardware.Camera API.
 */
package com.zalrador.zxing.camera;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

	public Camera open() {
		return Camera.open();
	}

}
