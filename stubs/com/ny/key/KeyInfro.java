/*
 * Stands in for the key-distribution SDK (com.ny.key): hands an app its service key pairs. Here
 * it holds the stand-in pairs that the stand-in server accepts; an empty app id or secret fails.
 */
package com.ny.key;

public final class KeyInfro {
    public static final String BAIDU_AK = "standin-baidu-ak";
    public static final String BAIDU_SK = "standin-baidu-sk";
    public static final String VOLC_AK = "standin-volc-ak";
    public static final String VOLC_SK = "standin-volc-sk";

    private KeyInfro() {
    }

    public static void getAcccount(String appId, boolean flag, String secret, AccountCallBack callBack) {
        if (appId == null || appId.isEmpty() || secret == null || secret.isEmpty()) {
            callBack.error();
            return;
        }
        callBack.baiduInfro(BAIDU_AK, BAIDU_SK);
        callBack.zijieInfro(VOLC_AK, VOLC_SK);
    }
}
