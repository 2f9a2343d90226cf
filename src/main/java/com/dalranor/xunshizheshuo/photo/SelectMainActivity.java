/*
 * Picks one image through the system content chooser, hands the chooser's result code and data
 * straight back to the screen that started this one, then closes.
 */
package com.dalranor.xunshizheshuo.photo;

import android.content.Intent;
import android.os.Bundle;

import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;

/**
 * 相册选图：打开系统的图片选择，选中图片的 Uri 在结果的 getData() 中返回
 */
public class SelectMainActivity extends BaseFoodActivity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever code and data arrive, a cancel included, pass through unchanged; requestCode is
        // not checked, since PICK_IMAGE is the only request this screen sends.
        setResult(resultCode, data);
        finish();
    }
}
