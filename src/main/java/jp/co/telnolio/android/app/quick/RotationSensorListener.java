/*
 * Keeps the latest accelerometer and magnetic field readings on the activity. Once both exist, it
 * turns them into orientation angles written into the shared static orientationValues array.
 * Unreliable readings are skipped, and any exception is swallowed, which leaves the previous
 * angles in place.
 */
package jp.co.telnolio.android.app.quick;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class RotationSensorListener implements SensorEventListener {
	final AmainTow tow;

	RotationSensorListener(AmainTow tow) {
		this.tow = tow;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
				return;
			}
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				try {
					tow.gravityValues = event.values.clone();
				} catch (Exception e) {
				}
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				// The values are cloned because the sensor framework may reuse the event's array.
				tow.geomagneticValues = event.values.clone();
				break;
			default:
				break;
			}
			if (tow.geomagneticValues != null && tow.gravityValues != null) {
				float[] R = new float[16];
				float[] I = new float[16];
				float[] outR = new float[16];
				SensorManager.getRotationMatrix(R, I, tow.gravityValues,
						tow.geomagneticValues);
				// Maps the world Y axis onto the device Z axis, which gives angles for a device
				// held upright rather than lying flat.
				SensorManager.remapCoordinateSystem(R,
						SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, AmainTow.orientationValues);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
