package a;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ClickUtil {
    private static final long MIN_INTERVAL = 500;
    private static long lastTime = -MIN_INTERVAL;

    /**
     * @return true when called again within MIN_INTERVAL ms of the last call
     */
    public static boolean isRepeatClick() {
        long now = SystemClock.uptimeMillis();
        boolean repeated = now - lastTime < MIN_INTERVAL;
        lastTime = now;
        return repeated;
    }
}
