package com.dalranor.xunshizheshuo.album;

import android.content.Context;
import android.content.Intent;

public class ActivitesHandler {
    /**
     * The "maxCount" extra key must match what ImageGridActivity reads.
     */
    public static void toAlbum(Context _context, int maxCount){
        Intent intent = new Intent(_context, ImageGridActivity.class);
        intent.putExtra("maxCount", maxCount);
        _context.startActivity(intent);
    }
}
