// Stand-in for PhotoCropper's CropHelper (org.hybridsquad.android.library): the camera intent writing to the crop
// file, the system crop (request 127) after a photo (request 128) or a picked image, and decoding the result.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropHelper {

    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    private static boolean sCropPending;

    public static Intent buildCaptureIntent(Uri uri) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    private static Intent buildCropFromUriIntent(CropParams params) {
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(params.uri, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * A photo (128) is sent on to the crop. A 127 answering that crop means the crop file is cropped. Any other
     * 127 comes from picking an image: its Uri (the data) is copied into the crop file and sent on to the crop;
     * without a Uri the picker wrote the crop file itself.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
            return;
        }
        boolean cropAnswered = requestCode == REQUEST_CROP && sCropPending;
        if (cropAnswered) {
            sCropPending = false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onCropFailed("CropParams is null");
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            startCrop(handler, params);
            return;
        }
        Uri picked = data == null ? null : data.getData();
        if (cropAnswered || picked == null) {
            if (new File(params.uri.getPath()).length() > 0) {
                handler.onPhotoCropped(params.uri);
            } else {
                handler.onCropFailed("No cropped image");
            }
            return;
        }
        try {
            copy(handler.getContext(), picked, params.uri);
        } catch (IOException e) {
            handler.onCropFailed(e.getMessage());
            return;
        }
        startCrop(handler, params);
    }

    private static void startCrop(CropHandler handler, CropParams params) {
        try {
            handler.getContext().startActivityForResult(buildCropFromUriIntent(params), REQUEST_CROP);
            sCropPending = true;
        } catch (ActivityNotFoundException e) {
            handler.onCropFailed("No app can crop the image");
        }
    }

    private static void copy(Context context, Uri from, Uri to) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to.getPath());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
