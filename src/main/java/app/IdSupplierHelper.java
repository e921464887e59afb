/*
 * Fetches device identifiers through the MSA OAID SDK and keeps them, with a status string, in
 * static fields. idSupplierInit loads the native library, initialises the certificate from a PEM
 * asset until that succeeds once, sets a timeout and starts the SDK with this object as listener.
 * Identifiers reach onSupport from the SDK callback or, for init error codes, by a direct call
 * with a new IdSupplierImpl. oaidStatus holds an error tag until a non-empty OAID replaces it, and
 * the static getters read the latest values.
 */
package app;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IdSupplierHelper implements IIdentifierListener {
    /**
     * Compared with the SDK's own version code; a mismatch only logs a warning and init carries
     * on.
     */
    public static final int HELPER_VERSION_CODE = 20230516;

    private static final String TAG = "IdSupplierHelper";

    public static final String ASSET_FILE_NAME_CERT = "com_soltevo_instadrum_cert.pem";

    /**
     * Kept per instance, so later calls on the same instance retry the certificate init only while
     * earlier ones failed.
     */
    private boolean isCertInit = false;

    public boolean isSDKLogOn = true;

    private static String ERROR_LOAD_CONFIG_FAILED = "E_LOAD_CONFIG_FAILED";
    private static String ERROR_NOT_SUPPORT = "E_NOT_SUPPORT";
    private static String ERROR_WAITTING = "E_WAITTING";
    private static String ERROR_NO_RESP = "E_NORESP";
    private static String ERROR_CALLED = "E_CALLED";
    private static String ERROR_CATCHED = "E_CATCHED";
    private static String ERROR_INVALID_CERT = "E_INVALID_CERT";
    /**
     * Shared by all instances: it starts as E_NORESP, becomes E_WAITTING before InitSdk, then
     * takes an error tag or the OAID itself.
     */
    private static String oaidStatus = ERROR_NO_RESP;
    public void idSupplierInit(Context context) {
        try {
            System.loadLibrary("msaoaidsec");

            if (MdidSdkHelper.SDK_VERSION_CODE != IdSupplierHelper.HELPER_VERSION_CODE) {
                Log.w(TAG, "SDK version not match.");
            }

            //判断证书模块是否已经初始化
            if ( ! isCertInit) {
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
                if ( ! isCertInit) {
                    Log.w(TAG, "getDeviceIds: cert init failed");
                }
            }

            //调用获取OAID接口的超时时间，单位毫秒
            MdidSdkHelper.setGlobalTimeout(5000L);
            // Set before InitSdk so that a result delivered through onSupport during or after init
            // can replace it.
            oaidStatus = ERROR_WAITTING;
            int errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, this);
            // Created for every code but passed to onSupport only in the error branches, which
            // then take the static ids from this object rather than from the SDK callback.
            IdSupplier helper = new IdSupplierImpl();

            if (errCode == 1008616) {
                Log.w(TAG, "cert not init or check not pass");
                oaidStatus = ERROR_INVALID_CERT;
                onSupport(helper);
            } else if (errCode == 1008612) {
                Log.w(TAG, "device not supported");
                oaidStatus = ERROR_NOT_SUPPORT;
                onSupport(helper);
            } else if (errCode == 1008613) {
                Log.w(TAG, "failed to load config file");
                oaidStatus = ERROR_LOAD_CONFIG_FAILED;
                onSupport(helper);
            } else if (errCode == 1008611) {
                Log.w(TAG, "manufacturer not supported");
                oaidStatus = ERROR_NOT_SUPPORT;
                onSupport(helper);
            } else if (errCode == 1008615) {
                Log.w(TAG, "sdk call error");
                oaidStatus = ERROR_CALLED;
                onSupport(helper);
            } else if (errCode == 1008614) {
                Log.i(TAG, "result delay (async)");
                //获取接口是异步的，结果会在回调中返回
            } else if (errCode == 1008610) {
                Log.i(TAG, "result ok (sync)");
            } else {
                Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
            }
        } catch (Exception e) {
            // Any Exception thrown during init leaves E_CATCHED as the status.
            oaidStatus = ERROR_CATCHED;
            e.printStackTrace();
        }

    }

    public static String getOAIDStatus(){
        return oaidStatus;
    }

    /**
     * 获取id并在回调中赋值
     */
    private static String aaid = null;
    /**
     * Before any onSupport call, getOAID returns an empty string while getAAID and getVAID return
     * null.
     */
    private static String oaid = "";
    private static String vaid = null;

    public static String getAAID() { return aaid; }
    public static String getOAID() { return oaid; }
    public static String getVAID() { return vaid; }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier leaves the stored ids and the status untouched.
        if ( idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        boolean isSupport = idSupplier.isSupported();
        boolean isLimited = idSupplier.isLimited();
        oaid = idSupplier.getOAID();
        vaid = idSupplier.getVAID();
        aaid = idSupplier.getAAID();
        // Only a non-empty OAID replaces the status; otherwise an earlier tag such as
        // E_NOT_SUPPORT stays.
        if (oaid != null && oaid.length() > 0) {
            oaidStatus = oaid;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("onSupport: ids: \n");
        sb.append("support: " + (isSupport ? "true" : "false") + "\n");
        sb.append("limit: " + (isLimited ? "true" : "false") + "\n");
        sb.append("OAID: " + oaid + "\n");

        sb.append("VAID: " + vaid + "\n");
        sb.append("AAID: " + aaid + "\n");

        Log.w(TAG, sb.toString());
    }

    /**
     * Reads the asset line by line and adds a newline after each line, so the lines a and b give
     * "a\nb\n" whether or not the file ended with a newline; an IOException gives the empty
     * string.
     */
    public static String loadPemFromAssetFile(Context context, String assetName){
        try {
            InputStream in = context.getAssets().open(assetName);
            // Read the asset line by line into a string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }
}
