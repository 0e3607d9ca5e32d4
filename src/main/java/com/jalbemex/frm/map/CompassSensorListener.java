/*
 * Turns accelerometer and magnetometer events into a target heading stored on MapView, which the
 * rotation task then eases toward. The rotation matrix and orientation are written into MapView's
 * shared arrays.
 */
package com.jalbemex.frm.map;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//传感器处理类
class CompassSensorListener implements SensorEventListener {

	final MapView mapView;

	CompassSensorListener(MapView view)
	{
		mapView = view;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {}

	@Override
	public void onSensorChanged(SensorEvent sensorevent) {
		float direction;
		// Each event replaces only its own sensor's array.
		if (sensorevent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			mapView.accelerometerValues = sensorevent.values;
		}
		if (sensorevent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			mapView.magneticFieldValues = sensorevent.values;
		}
		// 根据加速度和磁场得出旋转矩阵R。并且根据矩阵R得出方向向量
		SensorManager.getRotationMatrix(mapView.rotate, null, mapView.accelerometerValues,
				mapView.magneticFieldValues);
		SensorManager.getOrientation(mapView.rotate, mapView.values);
		// The heading comes from values[0] of the event that just arrived, negated, then
		// normalized by MapView.
		direction = sensorevent.values[0] * -1.0F;
		mapView.mTargetDirection = mapView.normalizeAngle(direction);
	}
}
