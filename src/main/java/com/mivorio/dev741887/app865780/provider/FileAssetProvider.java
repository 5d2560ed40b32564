/*
 * Serves files from the app's assets through content URIs. openAssetFile turns the URI path into
 * an asset path and returns a descriptor for that asset, getType reports every URI as JPEG, and
 * the table methods do nothing. A receiving app that reads the URI through
 * ContentResolver.openInputStream ends up here.
 */
package com.mivorio.dev741887.app865780.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands out the app's assets to the app that a share intent reaches: the URI's path names the
 * asset, e.g. content://com.mivorio.dev741887.app865780.provider.FileAssetProvider/Gallery176987/...
 */
public class FileAssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // There is nothing to prepare; assets are opened on each request.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash; for example, "/Gallery176987/a/photo3.jpg" becomes
        // "Gallery176987/a/photo3.jpg". The mode argument is ignored.
        String assetPath = uri.getPath().substring(1);
        try {
            // The photos are stored uncompressed, so they open as file descriptors.
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            // Only FileNotFoundException may leave this method, so any asset failure, including a
            // missing name, is reported as one.
            throw new FileNotFoundException("No asset " + assetPath);
        }
    }

    @Override
    public String getType(Uri uri) {
        // The same type is returned for every URI, even one that names no asset.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No queries, inserts, deletes or updates are supported: these return null or 0 and change
        // nothing.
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
