package com.dalranor.xunshizheshuo.album;

import android.content.Context;
import android.content.Intent;

import com.dalranor.xunshizheshuo.photo.SelectMainActivity;

public class ActivitesHandler {
    /**
     * The "maxCount" extra key must match what the album picker reads.
     */
    public static void toAlbum(Context _context, int maxCount){
        Intent intent = new Intent(_context, SelectMainActivity.class);
        intent.putExtra("maxCount", maxCount);
        _context.startActivity(intent);
    }
}
