/*
 * Turns raw accelerometer readings into onShake callbacks by comparing the total acceleration with
 * a multiple of gravity.
 */
package com.obdelia.aps.shakes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer shake detector. It listens from construction; stop() and start() pause and resume it.
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * Threshold in units of gravity; a reading must exceed about 19.6 m/s².
	 */
	private static final double SHAKE_G_FORCE = 2.0;

	public interface OnShakeListener {
		public void onShake();
	}

	private SensorManager mSensorManager;
	private OnShakeListener mListener;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void start() {
		// Without a sensor service or an accelerometer, start does nothing and no shake is ever
		// reported.
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		// Unregisters this listener from every sensor it was registered for.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// an acceleration well above gravity counts as a shake
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// A device at rest reads about 9.81 m/s², giving 1.0; a reading of 25 m/s² gives about
		// 2.55 and fires. Each event over the threshold fires, so one shake can call onShake
		// several times.
		if (gForce > SHAKE_G_FORCE && mListener != null) {
			mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
