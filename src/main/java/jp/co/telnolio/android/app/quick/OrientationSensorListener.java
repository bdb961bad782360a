/*
 * Keeps the latest accelerometer and magnetic readings on the activity. Once both exist, it turns
 * them into orientation angles written into activity.orientationValues, which PictureTakenCallback
 * reads when a photo is taken.
 */
package jp.co.telnolio.android.app.quick;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class OrientationSensorListener implements SensorEventListener {

	final Amain activity;
	
	OrientationSensorListener(Amain activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent se) {
		try {
			// Readings marked unreliable are ignored, so the stored values and angles stay as they
			// were.
			if (se.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
				switch (se.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					try {
					activity.gravityValues = se.values.clone();
					} catch (Exception ex) {
						
					}
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					activity.geomagneticValues = se.values.clone();
					break;
				}
				// Both arrays stay null until the first event of each sensor type arrives, so no
				// angles are computed before then.
				if(activity.geomagneticValues != null && activity.gravityValues != null) {
					float[] inR = new float[16];
					float[] I   = new float[16];
					float[] p   = new float[16];
					SensorManager.getRotationMatrix(inR, I, activity.gravityValues, activity.geomagneticValues);
					// Remapping Y to Z suits a device held upright; getOrientation then writes
					// azimuth, pitch and roll, in radians, into the activity's array.
					SensorManager.remapCoordinateSystem(inR,SensorManager.AXIS_X, SensorManager.AXIS_Z, p);
					SensorManager.getOrientation(p,activity.orientationValues);
				}
			}
		} catch (Exception e) {
		}
	}

}
