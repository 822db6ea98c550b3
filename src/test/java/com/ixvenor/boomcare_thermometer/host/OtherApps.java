package com.ixvenor.boomcare_thermometer.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Host side: the other apps that the user screens hand work to. The album keeps one picture
 * that the test makes and tells its path as the media store does, for that picture alone; the
 * crop app is installed so that the CROP action resolves. Their results are given with
 * ShadowActivity.receiveResult.
 */
public class OtherApps {
    /**
     * The provider is built by Robolectric and reads the picture from here. The last albumPicture
     * call decides which file it is.
     */
    private static File picture;

    /**
     * Puts a small picture in the album and returns the URI that the album hands back.
     */
    public static Uri albumPicture(Context context) throws IOException {
        picture = new File(context.getCacheDir(), "album.jpg");
        // Any picture that decodes will do; 8 × 8 keeps it small.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Album.class, "album");
        return Uri.parse("content://album/images/1");
    }

    /**
     * A URI that the album hands back but whose media query gives no row.
     */
    public static Uri missingPicture(Context context) throws IOException {
        // The provider and a real picture are set up, so only the row for images/2 is missing.
        albumPicture(context);
        return Uri.parse("content://album/images/2");
    }

    public static void installCropApp(Context context, Uri picked) {
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.packageName = "com.android.camera";
        crop.activityInfo.name = "com.android.camera.CropActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"), crop);
    }

    public static class Album extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Only /images/1 has a row; any other URI gets an empty cursor.
            if (uri.getPath().equals("/images/1")) {
                cursor.addRow(new Object[]{picture.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The album is read only: it inserts, deletes and updates nothing.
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
}
