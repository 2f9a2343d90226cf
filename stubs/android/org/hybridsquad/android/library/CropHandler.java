// Stand-in for PhotoCropper's CropHandler (org.hybridsquad.android.library): the screen that takes a photo or picks
// one, has it cropped, and receives the outcome from CropHelper.handleResult.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    CropParams getCropParams();

    Activity getContext();
}
