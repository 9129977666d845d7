/*
 * Writes bitmaps to public external storage. The static helper saves a PNG in Downloads and
 * returns its file Uri. The instance method saves a JPEG in a subfolder of Pictures and broadcasts
 * a media scan for it. Both file names carry the current time in milliseconds. The private helper
 * creates the parent folder and picks the format from the file extension.
 */
package com.jaldevio.emelflafel.Units.ImageDownlode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalBitmapUri {

    /**
     * Needed only by galleryAddPic, to send the media scan broadcast.
     */
    Context context;

    public LocalBitmapUri(Context context) {
        this.context = context;
    }

    // Saves the bitmap to a file for the share intents; null on failure
    public static Uri getLocalBitmapUriByBitmap(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "share_image_" + System.currentTimeMillis() + ".png");
            // An IOException from here prints its stack trace and leaves bmpUri null.
            writeBitmap(bmp, file);
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    // Saves the bitmap into the device's pictures and tells the media scanner
    public void galleryAddPic(Bitmap bitmap) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "emelflafel/img_" + System.currentTimeMillis() + ".jpg");
        writeBitmap(bitmap, file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    private static void writeBitmap(Bitmap bitmap, File file) throws IOException {
        // The result of mkdirs is ignored. If the folder still does not exist, FileOutputStream
        // throws.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 affects JPEG only; PNG is lossless and ignores it.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even if compress throws.
            out.close();
        }
    }
}
