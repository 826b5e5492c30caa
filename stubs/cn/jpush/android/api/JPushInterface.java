// Plain stand-in for the JPush client (cn.jpush.android, not served here; the push service is not
// rebuilt): getRegistrationID answers a stable id for this device, made once from ANDROID_ID (or a
// random UUID when there is none) and kept in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY = "registration_id";

    /**
     * JPush's id comes from its push service after registration; here it is made on the device and
     * the service is never contacted.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid = androidId == null || androidId.isEmpty() ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(("jpush:" + androidId).getBytes(StandardCharsets.UTF_8));
            id = uuid.toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
