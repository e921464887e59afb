/*
 * Builds a device id by joining the Android id with several Build hardware fields and hashing the
 * text with SHA-1. The 20-byte digest becomes 40 lower-case hex characters. If SHA-1 is
 * unavailable, it returns a random UUID without dashes instead, and that value differs on every
 * call.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备唯一标识: the SHA-1 of the Android id and the hardware fields, a random id when no digest
 * can be made.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        // A null Android id is joined as the text "null", so the hash still comes out.
        String source = getAndroidId(context) + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
