/*
 * Builds a per-device UUID once per process and caches it in the static uuid field. The first run
 * saves it in SharedPreferences, so it stays the same across launches.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID生成(取不到时随机)，保存在SharedPreferences中，构造后可读 uuid
 */
public class DeviceUuidFactory {
	public static UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Later constructions reuse the static value without touching preferences.
		if (uuid != null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes gives a stable type-3 UUID from ANDROID_ID. A random UUID is used
			// only when no ID is available.
			id = (androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes()) : UUID.randomUUID()).toString();
			// commit writes synchronously, so the id is stored before the method returns.
			prefs.edit().putString("device_id", id).commit();
		}
		uuid = UUID.fromString(id);
	}
}
