/*
 * Wraps a single long value, apkSize, which is set when the object is built and can be read or
 * replaced later through the getter and setter.
 */
package com.zalronor.moboptimizer.events;

public class RefreshTrashSize {
    private long apkSize;
    public RefreshTrashSize(long apkSize){
        this.apkSize = apkSize;
    }
    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }
}
