/*
 * Stand-in for the Baidu BOS Android SDK's progress callback (the Android SDK is not served; the
 * Java SDK is): it is the Java SDK's callback, with the progress handed on in the Android SDK's
 * argument order (request, current size, total size).
 */
package com.baidubce.services.bos.callback;

public abstract class BosProgressCallback<T> extends com.baidubce.services.bos.model.BosProgressCallback<T> {

    @Override
    public void onProgress(long currentSize, long totalSize, T data) {
        onProgress(data, currentSize, totalSize);
    }

    public abstract void onProgress(T request, long currentSize, long totalSize);
}
