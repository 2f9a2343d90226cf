/*
 * Runs r on the next animation frame through View.postOnAnimation, available from API 16.
 */
package com.image.big.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
