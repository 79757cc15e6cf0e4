/*
 * Uses the ContentProvider lifecycle only as a startup hook: onCreate logs and hands the context
 * to the PermissionManager singleton, while every data method is a stub returning null or 0.
 */
package com.qw.soul.permission;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import lib.common.base.base.PermissionManager;
import lib.common.base.base.debug.DebugLog;

public class InitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {

        DebugLog.debug(InitProvider.class.getSimpleName(), "auto init");

        // The cast throws ClassCastException if the provider's context is not an Application.
        PermissionManager.getInstance().init((Application) getContext());

        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
