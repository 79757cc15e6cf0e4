/* Stands in for the key-distribution SDK's callback (com.ny.key): receives the service key pairs. */
package com.ny.key;

public abstract class AccountCallBack {
    /** The Baidu AI key pair. */
    public void baiduInfro(String ak, String sk) {
    }

    /** The Volcengine key pair. */
    public void zijieInfro(String ak, String sk) {
    }

    public abstract void error();
}
