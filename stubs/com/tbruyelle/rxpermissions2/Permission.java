/*
 * Stand-in for RxPermissions' (com.github.tbruyelle:rxpermissions, RxJava 2) Permission, which is
 * not served here: one permission's name, whether it is granted, and whether to explain it first.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
