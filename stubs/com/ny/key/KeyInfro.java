/*
 * Stand-in for the key-distribution SDK com.ny.key (not served by any registry). The SDK hands
 * an app its service key pairs for an app id and password; here the pair is the app id and the
 * password themselves, which the stand-in server (standin.Volc and the others) accepts as keys.
 */
package com.ny.key;

public final class KeyInfro {
    private KeyInfro() {
    }

    public static void getAcccount(String appId, boolean flag, String password, AccountCallBack callBack) {
        if (appId == null || appId.isEmpty() || password == null || password.isEmpty()) {
            callBack.error();
            return;
        }
        callBack.baiduInfro(appId, password);
        callBack.zijieInfro(appId, password);
    }
}
