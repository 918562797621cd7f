package com.ht.hairstyle.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageUtil {
    /**
     * Inserts the bitmap into the media store under the title "TempImageHairStyle" and returns the
     * new entry's URI string. A null bitmap returns null.
     */
    private static String saveBitmapToMediaStore(Context context, Bitmap bitmap) {
        String imgSaved = null;
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            imgSaved = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    bitmap, "TempImageHairStyle", null);
        }
        return imgSaved;
    }

    public static String getImagePath(Context context, Uri u) {
        String path = null;

        if (u != null) {
            // A null authority also takes the media-record branch.
            if ((u.getAuthority() != null)
                    && (!u.getAuthority().equals("media"))) {
                Log.d("mytag", "image from " + u.getAuthority());
                // copy the image into the media store
                InputStream is = null;
                try {
                    is = context.getContentResolver().openInputStream(u);
                    // A stream that does not decode gives a null bitmap, so path stays null.
                    Bitmap bmp = BitmapFactory.decodeStream(is);

                    path = saveBitmapToMediaStore(context, bmp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.d("mytag", "image from sdcard " + u.getAuthority());
                // read the file path from the media record
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cur = context.getContentResolver().query(u, null, null,
                        null, null);
                // With no cursor, the raw uri path is used instead of the DATA column.
                if (cur == null) { // no record, use the uri path
                    path = u.getPath();
                } else {
                    // No row, no DATA column or a null value leaves the path null.
                    int columnIndex = cur.getColumnIndex(filePathColumn[0]);
                    if (cur.moveToFirst() && columnIndex != -1)
                        path = cur.getString(columnIndex);
                    cur.close();
                }
                // The scheme is added only once, so a path that already contains it is kept as is.
                if (path != null && !path.contains("file://")) {
                    path = "file://" + path;
                }
            }
        }

        return path;
    }

    public static ArrayList<String> getHairStyleImages() {
        ArrayList<String> res = new ArrayList<String>();
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "HairStyle" + File.separator);
        if (!f.exists()) {
            f.mkdirs();
        }

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) files = new File[0];
            //sort files, newest first
            Arrays.sort(files, new Comparator(){
                @Override
                public int compare(Object o1, Object o2) {
                    // Sorts by descending lastModified. Equal times return 0, and because
                    // Arrays.sort on objects is stable, those files keep their listing order.
                    if(((File)o1).lastModified() > ((File)o2).lastModified()) {
                        return -1;
                    } else if(((File)o1).lastModified() < ((File)o2).lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            for (int i = 0; i < files.length; i++) {
                res.add("file://" + files[i].getAbsolutePath());
                LogUtil.logDebug("mytag", "file://" + files[i].getAbsolutePath());
            }
        }

        return res;
    }

    /**
     * Shows a one-button dialog whose listener runs when "OK" is tapped.
     */
    private static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener);
        builder.create().show();
    }

    /**
     * Check and request permission on Activity
     *
     * @param context      Activity context
     * @param permission   permission to check and request
     * @param rationale    message for permission requesting
     * @param requestId    id for permission request
     * @return             true if permission is granted, false if permission is not granted
     */
    public static boolean checkAndRequestPermission(final Activity context, final String permission, final String rationale, final int requestId) {
        // Returns true only when the permission is already granted; otherwise returns false right
        // away and the outcome arrives later under requestId. When
        // shouldShowRequestPermissionRationale returns false, the request is sent only after the
        // user taps OK on the rationale dialog.
        boolean res = false;
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                showMessageDialog(context, rationale, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(context, new String[] {permission}, requestId);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(context, new String[] {permission}, requestId);
            }
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Check and request permission on Fragment
     *
     * @param fragment     fragment
     * @param permission   permission to check and request
     * @param rationale    message for permission requesting
     * @param requestId    id for permission request
     * @return             true if permission is granted, false if permission is not granted
     */
    public static boolean checkAndRequestFragmentPermission(final Fragment fragment, final String permission, final String rationale, final int requestId) {
        // A null fragment returns false and asks for nothing. Checks go through the fragment's
        // activity, but the request is made on the fragment, so the result comes back to the
        // fragment.
        boolean res = false;
        if (fragment != null) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission)) {
                    showMessageDialog(fragment.getActivity(), rationale, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.requestPermissions(new String[] {permission}, requestId);
                        }
                    });
                } else {
                    fragment.requestPermissions(new String[] {permission}, requestId);
                }
            } else {
                res = true;
            }
        }
        return res;
    }
}
