/*
 * Turns gyroscope rates into pointer moves sent through a RemoteController, and turns its one
 * button into a click. The controller is made in onCreate and set to mode 0 before any move is
 * sent. The gyroscope listener is registered only between onResume and onPause, so sensor events,
 * and the moves they send, stop while the screen is hidden.
 */
package com.belnenex.emedia;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.belnenex.emedia.tvremote.RemoteController;

/**
 * Moves the TV's pointer as the phone turns (gyroscope); the button clicks.
 */
public class AirMouseActivity extends Activity implements SensorEventListener, View.OnClickListener {
	private SensorManager sensorManager;
	private RemoteController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_mouse);
		controller = new RemoteController((ContextApp) getApplication());
		controller.setMode(0);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		findViewById(R.id.air_click).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * Turning left (a positive turn about z) moves the pointer left; tilting the top up (a positive
	 * turn about x) moves it up. Rates are in radians a second.
	 */
	public void onSensorChanged(SensorEvent event) {
		// Each rate is scaled by 20 and negated. A left turn of 0.5 rad/s about z gives a
		// horizontal move of -10, and 0.25 rad/s about x gives a vertical move of -5.
		controller.move(-event.values[2] * 20, -event.values[0] * 20);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onClick(View v) {
		// Action 1 is always sent before action 0, and the pair makes one click.
		controller.sendAction(1);
		controller.sendAction(0);
	}
}
