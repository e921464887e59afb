// Stand-in for the MSA device-id SDK (a licensed SDK): its certificate check always refuses, so
// InitSdk always answers "cert not init or check not pass".
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230516;
    private static final int INFO_CERT_INVALID = 1008616;

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INFO_CERT_INVALID;
    }
}
