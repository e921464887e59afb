/*
 * Tells whether a package is installed: isInstalled asks the package manager for the package's
 * info and turns NameNotFoundException into false, and isAlipayInstalled runs that check on one
 * fixed package name.
 */
package a;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用是否安装
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 支付宝是否安装
     */
    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }
}
