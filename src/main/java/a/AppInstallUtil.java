package a;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用是否安装
 */
public class a_2 {

    public static boolean a(Context context, String packageName) {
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
    public static boolean a(Context context) {
        return a(context, "com.eg.android.AlipayGphone");
    }
}
