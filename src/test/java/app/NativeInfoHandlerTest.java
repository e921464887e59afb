/*
 * Robolectric tests for NativeInfoHandler's static bridge methods: device ids, haptics,
 * notification and store jumps, asset copying, channel detection, Bluetooth audio events, the
 * clipboard, album saving and Sentry reporting. setUp creates an AppActivity and puts it in the
 * handler's curActivity field through EngineLog.setStatic, which also returns it. Results are
 * checked as return values, or as engine calls that EngineLog records and evaluated() reads back
 * in order.
 */
package app;

import static org.cocos2dx.lib.EngineLog.evaluated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.widget.ImageView;

import io.sentry.Sentry;
import io.sentry.SentryEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CocosException;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInfoHandlerTest {

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        app = EngineLog.setStatic(NativeInfoHandler.class, "curActivity", Robolectric.buildActivity(AppActivity.class).setup().get());
    }

    /**
     * Builds the engine call for a named callback with one quoted string argument.
     */
    private static String callback(String name, String value) {
        return "nativeReceiverCallback(\"" + name + "\",\"" + value + "\");";
    }

    @Test
    public void deviceIdsAndOaidStatus() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The first call gives a 40-character hex id and saves it under "deviceId" in the "data"
        // preferences. Once a value is stored, it is returned as is, as "kept" shows.
        String deviceId = NativeInfoHandler.getDeviceId();
        assertEquals(40, deviceId.length());
        assertEquals(deviceId, app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("deviceId", null));
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("deviceId", "kept").commit();
        assertEquals("kept", NativeInfoHandler.getDeviceId());
        // getAndroidId returns the secure-settings value set above unchanged.
        assertEquals("a1b2c3", NativeInfoHandler.getAndroidId());
        assertEquals(Build.MODEL, NativeInfoHandler.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, NativeInfoHandler.getOsVersion());
        // The anonymous id is non-empty and the same on each call.
        String anonymousId = NativeInfoHandler.getAnoymouseId();
        assertFalse(anonymousId.isEmpty());
        assertEquals(anonymousId, NativeInfoHandler.getAnoymouseId());
        // AppCfg started the device-id SDK, whose certificate check refuses
        assertEquals("E_INVALID_CERT", NativeInfoHandler.getOaidStatus());
        assertEquals("", NativeInfoHandler.getOaid());
    }

    @Test
    public void feedbackNotificationsAndStoreJumps() {
        // Robolectric records no haptic with flags: the splash view records it itself
        List<Integer> haptics = new ArrayList<>();
        AppActivity.sSplashBgImageView = new ImageView(app) {
            @Override
            public boolean performHapticFeedback(int feedbackConstant, int flags) {
                haptics.add(feedbackConstant);
                return true;
            }
        };
        // Strength 1 gives CONTEXT_CLICK and 0 gives KEYBOARD_TAP, both performed on the splash
        // view, in call order.
        NativeInfoHandler.performFeedback(1);
        NativeInfoHandler.performFeedback(0);
        assertEquals(List.of(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.KEYBOARD_TAP), haptics);

        // Notifications count as enabled until the shadow manager switches them off.
        assertTrue(NativeInfoHandler.checkNotificationService());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(NativeInfoHandler.checkNotificationService());
        // Opens this app's page in system settings, addressed by a package: URI.
        NativeInfoHandler.jumpSettingNotification();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.soltevo.instadrum", settings.getDataString());

        // With no activity able to handle either store intent, jumpStoreRate starts nothing and
        // logs "Jump no route" under the "Wrong!!!" tag.
        NativeInfoHandler.jumpStoreRate();
        assertEquals("Jump no route", EngineLog.logs("Wrong!!!").get(0));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.soltevo.instadrum"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser());
        // Once something handles the web details URL, that page opens. Once the store package can
        // take the market: URI as well, the store intent is chosen over the web page.
        NativeInfoHandler.jumpStoreRate();
        assertEquals(web.getData(), shadowOf(app.getApplication()).getNextStartedActivity().getData());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soltevo.instadrum")).setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, browser());
        NativeInfoHandler.jumpStoreRate();
        assertEquals("com.android.vending", shadowOf(app.getApplication()).getNextStartedActivity().getPackage());
    }

    /**
     * A resolve entry that makes the package manager report a handler for the registered intent;
     * both registrations reuse it.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Main";
        return info;
    }

    @Test
    public void copyFileFromAssets() throws Exception {
        // The asset is copied into the files directory and the absolute path is returned. The
        // second call keeps "older", so an existing copy is not overwritten. A missing asset
        // returns null.
        String path = NativeInfoHandler.copyFileFromAssets("sample.txt", "copy.txt");
        assertEquals(new File(app.getFilesDir(), "copy.txt").getAbsolutePath(), path);
        assertEquals("drum kit\n", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        Files.write(new File(path).toPath(), "older".getBytes(StandardCharsets.UTF_8));
        assertEquals(path, NativeInfoHandler.copyFileFromAssets("sample.txt", "copy.txt"));
        assertEquals("older", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        assertNull(NativeInfoHandler.copyFileFromAssets("missing.txt", "other.txt"));
    }

    @Test
    public void channelFromThePackageFile() throws Exception {
        // Before sourceDir is replaced, getChannel returns "china", and startCheckCurrentChannel
        // sends the same value through checkCurrencyCodeCallback.
        assertEquals("china", NativeInfoHandler.getChannel());
        NativeInfoHandler.startCheckCurrentChannel();
        assertEquals(callback("checkCurrencyCodeCallback", "china"), evaluated().get(0));

        // an empty package file whose signing block carries the channel
        byte[] json = "{\"channel\":\"huawei\"}".getBytes(StandardCharsets.UTF_8);
        // The block size leaves out its own first 8-byte field. The JSON is 20 bytes, so the pair
        // (8-byte length, 4-byte id, value) plus the repeated size and the 16-byte magic gives 12
        // + 20 + 24 = 56.
        long blockSize = 12 + json.length + 24;
        // 8 + 56 + 22 = 86 bytes: the leading size field, the rest of the block, and a 22-byte ZIP
        // end-of-central-directory record.
        ByteBuffer apk = ByteBuffer.allocate((int) (8 + blockSize + 22)).order(ByteOrder.LITTLE_ENDIAN);
        apk.putLong(blockSize).putLong(4 + json.length).putInt(0x71777777).put(json)
                .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        int centralDirectory = apk.position();
        // End record: signature, zeroed disk and entry counts, zero directory size, directory
        // offset 64 (right after the magic, where the signing block must end), and a zero comment
        // length.
        apk.putInt(0x06054b50).putLong(0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        File file = new File(app.getCacheDir(), "base.apk");
        Files.write(file.toPath(), apk.array());
        // Pointing sourceDir at the built file makes getChannel read the channel JSON from its
        // signing block.
        app.getApplicationInfo().sourceDir = file.getPath();
        assertEquals("huawei", NativeInfoHandler.getChannel());
    }

    private static BluetoothDevice device(String address, int deviceClass) {
        // The shadow takes a BluetoothClass object, so one is made from a parcel holding the raw
        // class value.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        return device;
    }

    @Test
    public void bluetoothAudioConnections() {
        NativeInfoHandler.listenerBluetoothConnect();
        // The receiver is registered first. With nothing connected, checkBluetoothConnect sends no
        // callback, as the empty log after the phone event shows.
        NativeInfoHandler.checkBluetoothConnect();
        // 0x0404 is an audio/video headset class and 0x020c is a phone class. Only the headset
        // counts as a Bluetooth audio device.
        BluetoothDevice headset = device("00:11:22:33:44:55", 0x0404);
        BluetoothDevice phone = device("00:11:22:33:44:66", 0x020c);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        assertTrue(evaluated().isEmpty());
        // The headset's connect sends 1 and its disconnect sends 0. The adapter turning off also
        // sends 0, with no device involved. The value is passed unquoted.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(List.of("nativeReceiverCallback(\"bluetoothConncetCallback\",1);",
                "nativeReceiverCallback(\"bluetoothConncetCallback\",0);",
                "nativeReceiverCallback(\"bluetoothConncetCallback\",0);"), evaluated());
    }

    @Test
    public void clipboardToastAndShareCallbacks() {
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", NativeInfoHandler.getClipboardContent());
        assertTrue(NativeInfoHandler.copyToClipboard("hello drums"));
        assertEquals("hello drums", NativeInfoHandler.getClipboardContent());
        NativeInfoHandler.toastAlert("saved");
        NativeInfoHandler.shareWechatCallback();
        // Both calls report to the engine in order. The share callback carries no argument.
        assertEquals(List.of(callback("nativeToastCallback", "saved"), "nativeReceiverCallback(\"nativeShareCallback\");"), evaluated());
    }

    @Test
    public void albumSaveAndPermission() throws Exception {
        // Saving a path that does not exist reports 0 through saveImageToAlbumCallback.
        NativeInfoHandler.saveImageToAlbum(new File(app.getFilesDir(), "missing.png").getPath());
        assertEquals(callback("saveImageToAlbumCallback", "0"), evaluated().get(0));

        // Without the storage permission, albumAuthStatus returns false and requests it under
        // REQUEST_WRITE_ALBUM. The denial arrives through AppActivity and is reported as 0.
        assertFalse(NativeInfoHandler.albumAuthStatus());
        assertEquals(AppActivity.REQUEST_WRITE_ALBUM, shadowOf(app).getLastRequestedPermission().requestCode);
        app.onRequestPermissionsResult(AppActivity.REQUEST_WRITE_ALBUM, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(callback("albumAuthCallback", "0"), evaluated().get(1));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, albumAuthStatus returns true and also reports 1 to the
        // engine.
        assertTrue(NativeInfoHandler.albumAuthStatus());
        assertEquals(callback("albumAuthCallback", "1"), evaluated().get(2));
    }

    @Test
    public void sentryTakesScriptExceptions() {
        // configSentry enables Sentry with the "prd" environment. The beforeSend hook collects
        // each event and returns null, so nothing leaves the test.
        NativeInfoHandler.configSentry();
        assertTrue(Sentry.isEnabled());
        assertEquals("prd", Sentry.getCurrentScopes().getOptions().getEnvironment());
        List<SentryEvent> sent = new ArrayList<>();
        Sentry.getCurrentScopes().getOptions().setBeforeSend((event, hint) -> {
            sent.add(event);
            return null;
        });
        // A script error passed to the engine's exception listener is captured as a
        // CocosException. Its message puts each of the three parts on its own line, each followed
        // by a newline.
        Cocos2dxHelper.cocosExceptionLisener.setCocosCallback("TypeError", "x is undefined", "at main.js:1");
        assertTrue(sent.get(0).getThrowable() instanceof CocosException);
        assertEquals("TypeError\nx is undefined\nat main.js:1\n", sent.get(0).getThrowable().getMessage());
    }
}
