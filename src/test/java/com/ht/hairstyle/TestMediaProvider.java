/*
 * Serves a static list of files as an image content provider. add appends a file and returns a
 * media-store uri whose id is the file's index. query answers with one DATA row for that index.
 * openFile opens the file behind the id, and insert registers a fresh file name that a later write
 * can create.
 */
package com.ht.hairstyle;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the media store (authority "media"): record N holds the file files.get(N) as
 * its DATA column (null for a null file, no row past the list), and an insert adds a record for a
 * new file in the cache folder.
 */
public class TestMediaProvider extends ContentProvider {
    private static final List<File> files = new ArrayList<>();

    public static Uri add(File file) {
        files.add(file);
        // The id is the new entry's index, so the third file added gets id 2.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
    }

    private static File file(Uri uri) {
        return files.get((int) ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        // An id past the end of the list yields an empty cursor instead of an exception.
        int id = (int) ContentUris.parseId(uri);
        if (id < files.size())
            cursor.addRow(new Object[] {files.get(id) == null ? null : files.get(id).getPath()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are ignored. With three entries the new record names media3.jpg, which is not
        // created here; a later openFile in a write mode creates it.
        return add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + files.size() + ".jpg"));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns "r", "w" or "rw" into open flags, so a write mode creates the file and a
        // read of a missing file throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update reports one row without changing anything.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
