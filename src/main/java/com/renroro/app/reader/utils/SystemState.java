/*
 * Keeps one process-wide power value, starting at 1.0, in a lazily created shared instance read
 * and written through getters.
 */
package com.renroro.app.reader.utils;

public class SystemState {

	private float m_power = 1.0f;

	private static SystemState instance = null;

	public static SystemState getInstance() {
		if (instance == null) {
			instance = new SystemState();
		}

		return instance;
	}

	public float getCurrentPower() {
		return m_power;
	}

	public void setCurrentPower(float power) {
		m_power = power;
	}

}
