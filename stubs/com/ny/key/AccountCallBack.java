/*
 * Stand-in for the callback of the key-distribution SDK com.ny.key (not served by any registry):
 * it receives the Baidu and the Volcengine key pair, or error().
 */
package com.ny.key;

public abstract class AccountCallBack {
    public void baiduInfro(String ak, String sk) {
    }

    public void zijieInfro(String ak, String sk) {
    }

    public void error() {
    }
}
