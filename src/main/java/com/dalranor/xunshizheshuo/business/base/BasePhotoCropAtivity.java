package com.dalranor.xunshizheshuo.business.base;

import android.app.Activity;
import android.content.Intent;

import com.dalranor.xunshizheshuo_lib.FoodUtils;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;

/**
 * Base of the screens that take a photo (128) or pick one (127) and have it cropped. Subclasses
 * give the CropParams and receive the cropped image in onPhotoCropped.
 */
public abstract class BasePhotoCropAtivity extends BaseFoodActivity implements CropHandler {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCropCancel() {
    }

    @Override
    public void onCropFailed(String message) {
        FoodUtils.showMsg(this, "图片获取失败");
    }

    @Override
    public Activity getContext() {
        return this;
    }
}
