// Stand-in for PhotoCropper's CropParams (org.hybridsquad.android.library): where the photo and its crop are kept
// (one cache file on external storage) and the square size the crop asks for.
package org.hybridsquad.android.library;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CropParams {

    public Uri uri;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams() {
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_cache_file.jpg"));
    }
}
