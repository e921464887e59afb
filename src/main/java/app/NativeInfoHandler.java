/*
 * Static bridge methods called from the game's script layer, covering device ids, channel,
 * haptics, notification settings, store rating, clipboard, asset copying, Bluetooth audio state,
 * saving images to the album and crash reporting. Results come back either as return values or as
 * a nativeReceiverCallback(...) script that is queued with runOnGLThread and run through
 * Cocos2dxJavascriptJavaBridge.evalString. curActivity is the context for nearly every call.
 * currentSaveFilePath and savePending carry an album save across a runtime permission request, so
 * saveImageToAlbum must run before onAlbumPermissionResult. For Bluetooth,
 * listenerBluetoothConnect registers mBleReceiver for live events, and checkBluetoothConnect
 * reports a headset that is already connected.
 */
package app;

import a.SensorsTrack;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.DeviceIdUtil;

import com.meituan.android.walle.WalleChannelReader;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CocosException;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.CocosExceptionLisener;

public class NativeInfoHandler {
    /**
     * Preference key under which getDeviceId caches the generated id in the "data" preferences.
     */
    public static String kTagDeviceIdKey = "deviceId";

    /**
     * Read once when the class is first initialised and never reassigned here, so every method
     * works against the activity that existed at that moment.
     */
    private static Activity curActivity = AppActivity.getAppActivity();
    private static String currentSaveFilePath = "";
    private static boolean savePending = false;
    private static Map<String, String> adjustEventTokenMap = null;

    /**
     * Returns the id cached in the private "data" preferences. When none is stored, it generates
     * one with DeviceIdUtil and stores it with a synchronous commit, so later calls and later
     * launches read the same value instead of generating again.
     */
    public static String getDeviceId() {
        SharedPreferences settings = curActivity.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        String deviceId = settings.getString(kTagDeviceIdKey, "");
        if (deviceId == "") {
            deviceId = DeviceIdUtil.getDeviceId(curActivity.getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(kTagDeviceIdKey, deviceId);
            editor.commit();
        }

        return deviceId;
    }

    public static String getOaidStatus() {
        return IdSupplierHelper.getOAIDStatus();
    }

    public static String getAnoymouseId() {
        return SensorsTrack.getAnonymousId();
    }

    public static String getOaid() {
        return IdSupplierHelper.getOAID();
    }

    public static String getAndroidId() {
        return DeviceIdUtil.getAndroidId(curActivity.getApplicationContext());
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * @param level 0 弱震动； 1 强震动；
     */
    public static void performFeedback(int level) {
        // The haptic effect is played on the splash background view, so nothing happens until that
        // view exists.
        if (AppActivity.sSplashBgImageView == null) return;
        // The brand is matched by substring, so any BRAND containing either word takes the first
        // pair of effects. Level 1 is strong and every other value, not only 0, is weak; for
        // example, level 2 on other brands gives KEYBOARD_TAP.
        if (android.os.Build.BRAND.contains("HUAWEI") || android.os.Build.BRAND.contains("HONOR")) {
            if (level == 1) {
                // FLAG_IGNORE_GLOBAL_SETTING makes the view play the effect even when the user has
                // turned haptic feedback off in system settings.
                AppActivity.sSplashBgImageView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            } else {
                AppActivity.sSplashBgImageView.performHapticFeedback(HapticFeedbackConstants.REJECT, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else {
            if (level == 1) {
                AppActivity.sSplashBgImageView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            } else {
                AppActivity.sSplashBgImageView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }

    }

    public static boolean checkNotificationService() {
        // areNotificationsEnabled reports the app-level switch for this package.
        NotificationManager manager = (NotificationManager) curActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isOpened = manager.areNotificationsEnabled();
        return isOpened;
    }

    /**
     * Opens this app's details page in system settings. If starting that intent throws, it retries
     * with the channel notification settings action instead.
     */
    public static void jumpSettingNotification() {
        Context context = curActivity.getApplicationContext();
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + curActivity.getPackageName()));
            curActivity.startActivity(intent);
        } catch (Exception e) {
            //普通情况下找不到的时候需要再特殊处理找一次
            Intent intent = new Intent();
            intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            // The package name is sent under both the platform extra key and the plain
            // "app_package" key, so either key a settings screen reads finds it.
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("app_package", context.getPackageName());
            curActivity.startActivity(intent);
        }
    }

    public static void jumpStoreRate() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Context context = curActivity.getApplicationContext();
            String pkgName = curActivity.getPackageName();

            String market = "market://details?id=";
            String appMarket = "https://play.google.com/store/apps/details?id=";
            intent.setData(Uri.parse(market + pkgName));
            // 设置应用市场的包名
            intent.setPackage("com.android.vending");
            // NEW_TASK is needed because the intent is started from the application context, which
            // is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 谷歌市场是否安装
            if (intent.resolveActivity(curActivity.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {//直接开启浏览器
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri myblogUri = Uri.parse(appMarket + pkgName);
                intent2.setData(myblogUri);
                // 查看有没有可以打开连接的软件
                if (intent2.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent2);
                } else {
                    Log.w("Wrong!!!", "Jump no route");
                }
            }
        } catch (android.content.ActivityNotFoundException e) {
            // Reached only if an intent resolved but then could not be started; the call simply
            // does nothing visible.
            Log.w("Wrong!!!", "Jump Failed");
        }
    }

    /**
     * Copies the asset name into the app's private files directory as targetName and returns its
     * absolute path, or null when no context is available.
     */
    public static String copyFileFromAssets(String name, String targetName) {

        Context context = curActivity.getApplicationContext();

        if (context == null) return null;

        File file = new File(context.getFilesDir(), targetName);
        // An existing target is returned as is, without comparing it to the asset, so a file
        // copied once is kept on later calls.
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        // Returns null on an IOException, and the partly written file is deleted, so the next call
        // copies again.
        try {
            InputStream stream = context.getAssets().open(name);
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int len = stream.read(buffer);
                    // read returns -1 at end of stream, which ends the loop. A 2500-byte asset is
                    // copied as 1024, 1024 and 452 bytes.
                    while (len > 0) {
                        outputStream.write(buffer, 0, len);
                        len = stream.read(buffer);
                    }
                } finally {
                    // The inner finally closes the output file before the outer one closes the
                    // asset stream, and both run even when a write fails.
                    outputStream.close();
                }
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Returns the channel WalleChannelReader finds for the installed package, or "china" when it
     * finds none.
     */
    public static String getChannel() {
        Context context = curActivity.getApplicationContext();
        String channel = WalleChannelReader.getChannel(context);
        if (channel != null) {
            Log.w("----->WalleChannel", channel);
            return channel;
        }
        return "china";
    }

    /**
     * Same lookup and fallback as getChannel, but the answer is delivered to the script side. For
     * the fallback, the evaluated script is
     * nativeReceiverCallback("checkCurrencyCodeCallback","china");
     */
    public static void startCheckCurrentChannel() {
        Context context = curActivity.getApplicationContext();
        String channel = WalleChannelReader.getChannel(context);
        if (channel == null) {
            channel = "china";
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final String finalChannel = channel;
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\",\"%s\");", "checkCurrencyCodeCallback", finalChannel));
            }
        });
    }

    /**
     * Starts live delivery of link connect and disconnect events and adapter state changes to
     * mBleReceiver.
     */
    public static void listenerBluetoothConnect() {
        IntentFilter filter = new IntentFilter();
        // 监听断开
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // 监听连接
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        curActivity.registerReceiver(mBleReceiver, filter);
    }

    /**
     * One-off scan of bonded devices. It only ever reports "connected", for the first bonded
     * audio/video device that is connected, and sends nothing when none is.
     */
    public static void checkBluetoothConnect() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                Class c = BluetoothDevice.class;
                // isConnected is not public on BluetoothDevice, so it is looked up by reflection
                // and made accessible; any failure here, or a refused getBondedDevices, ends in
                // the Throwable catch.
                Method isConnectedMethod = c.getDeclaredMethod("isConnected", (Class[]) null);
                isConnectedMethod.setAccessible(true);
                boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                boolean isHandPhone = (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO);
                if (isConnected && isHandPhone) {
                    NativeInfoHandler.onBluetoothConnect(true);
                    // Stops after the first match, so one call sends at most one callback.
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //true链接， false断开连接
    private static void onBluetoothConnect(final boolean connected) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\",%d);", "bluetoothConncetCallback", connected ? 1 : 0));
            }
        });
    }

    @SuppressLint("MissingPermission")
    private static BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                boolean isHandPhone;
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    isHandPhone = (remoteDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO);
                    if (isHandPhone) {
                        NativeInfoHandler.onBluetoothConnect(true);
                    }
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    isHandPhone = (remoteDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO);
                    if (isHandPhone) {
                        NativeInfoHandler.onBluetoothConnect(false);
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // When the extra is missing, the default 0 does not match STATE_OFF, so
                    // nothing is sent.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        NativeInfoHandler.onBluetoothConnect(false);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the first clip item as text, coercing non-text items through coerceToText. Any
     * missing step (no service, no clip, no items, no text) gives "".
     */
    public static String getClipboardContent() {
        Context context = curActivity.getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData data = clipboard.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                ClipData.Item item = data.getItemAt(0);
                if (item != null) {
                    CharSequence csq = item.coerceToText(context);
                    if (csq != null) {
                        return csq.toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns false only when the clipboard service is unavailable; otherwise the text replaces
     * the primary clip under a null label.
     */
    public static boolean copyToClipboard(String str) {
        ClipboardManager clipboard = (ClipboardManager) curActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(null, str);
            clipboard.setPrimaryClip(clip);
            return true;
        }

        return false;
    }

    public static void saveImageToAlbum(String filename) {
        // Stored first because saveImage reads the path from this field, including when it runs
        // later from onAlbumPermissionResult.
        currentSaveFilePath = filename;
        // Below Android Q the write permission is required, so the save waits for the permission
        // answer. From Q on, or when it is already granted, it saves at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            savePending = true;
            ActivityCompat.requestPermissions(curActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppActivity.REQUEST_WRITE_ALBUM);
        } else {
            saveImage();
        }
    }

    /**
     * Checks the write permission on every version. When it is missing, it requests it and returns
     * false without marking a save as pending, so the later answer only reaches albumAuthCallback.
     */
    public static boolean albumAuthStatus() {
        if (ContextCompat.checkSelfPermission(curActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(curActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppActivity.REQUEST_WRITE_ALBUM);
            return false;
        } else {
            albumAuthCallback(true);
            return true;
        }
    }

    /**
     * The answer to the REQUEST_WRITE_ALBUM request; a save that waited for it is carried out when
     * granted.
     */
    public static void onAlbumPermissionResult(boolean granted) {
        albumAuthCallback(granted);
        if (granted && savePending) {
            saveImage();
        }
        // Cleared whatever the answer, so a later permission result cannot replay an old save.
        savePending = false;
    }

    /**
     * Inserts the file at currentSaveFilePath into the media store and reports the outcome through
     * saveImageCallBack.
     */
    public static void saveImage() {

        Context context = curActivity.getApplicationContext();
        String filename = currentSaveFilePath;
        try {
            long now = new Date().getTime();
            // The title is the current epoch milliseconds followed by a fixed suffix, e.g. a time
            // value of 12345 gives "12345" plus that suffix.
            String newFileName = now + "InstaDrum";

            String pathOfBmp = MediaStore.Images.Media.insertImage(context.getContentResolver(), filename, newFileName, null);
            // insertImage signals failure by returning null rather than throwing.
            if (pathOfBmp == null) {
                Log.w("SaveFailed", "result is null");
                saveImageCallBack(false, "SaveImage Failed no result");
            } else {
                saveImageCallBack(true, "SaveImage Success");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.w("SaveFailed", "FileNotFoundException");
            saveImageCallBack(false, "SaveImage Failed E:" + e.toString());
        } catch (NullPointerException e) {
            Log.w("SaveFailed", "NullPointerException");
            saveImageCallBack(false, "SaveImage Failed E:" + e.toString());
        }

        // Runs after both success and failure, asking the media scanner to index the source path
        // as a file URI.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename)));
    }

    public static void saveImageCallBack(final boolean isOk, final String message) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The script receives "1" or "0" as a quoted string under
                // saveImageToAlbumCallback.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\",\"%s\");", "saveImageToAlbumCallback", isOk ? "1" : "0"));
            }
        });
    }

    /**
     * Reports the album permission as the quoted string "1" or "0".
     */
    public static void albumAuthCallback(final boolean isOk) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\",\"%s\");", "albumAuthCallback", isOk ? "1" : "0"));
            }
        });
    }

    public static void shareWechatCallback() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\");", "nativeShareCallback"));
            }
        });
    }

    /**
     * Starts Sentry for the production environment and routes script-engine exceptions to it.
     */
    public static void configSentry() {
        Log.w("---!!", "Sentry Started");
        SentryAndroid.init(curActivity, options -> {
            options.setDsn("http://SENTRY_PUBLIC_KEY@sentry.example/SENTRY_PROJECT_ID");
            options.setEnvironment("prd");
        });
        Cocos2dxHelper.setCocosExceptionLisener(new CocosExceptionLisener() {
            @Override
            public void setCocosCallback(String name, String reason, String callstack) {
                Log.e("AppActivity setCocosExceptionUploadSentry: ", reason + " stack :" + callstack);
                // Name, reason and call stack are joined with newlines and sent as the message of
                // one CocosException.
                String content = name + '\n' + reason + '\n' + callstack + '\n';
                Sentry.captureException(new CocosException(content));
            }
        });

    }

    public static void toastAlert(final String message) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The message is placed between double quotes as the second argument of
                // nativeReceiverCallback.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\",\"%s\");", "nativeToastCallback", message));
            }
        });
    }

}
