/*
 * Shows a WeChat-binding form made of a text field and a button, under a title bar whose back
 * button closes the screen and whose right-hand "跳过" button hands off to
 * FoodActivitesManager.toPhoneRegisterFinish.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

public class BindWeixinActivity extends BaseFoodActivity implements View.OnClickListener {

    private Button btn_bind_weixin;
    private EditText edit_weixin;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_weixin);
        findView();
        initTitleBar();
    }

    private void findView(){
        btn_bind_weixin = (Button) findViewById(R.id.btn_bind_weixin);
        edit_weixin = (EditText) findViewById(R.id.edit_weixin);
    }



    public void initTitleBar() {
        BaseTitlebar mTitleBar = (BaseTitlebar)findViewById(R.id.title_bar);
        mTitleBar.setTitle("绑定微信号");
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.getRightTextButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightTextButton().setText("跳过");
        mTitleBar.getRightTextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes false and 1 unchanged to the manager, which decides where the flow goes
                // next.
                FoodActivitesManager.toPhoneRegisterFinish(BindWeixinActivity.this, false, 1);
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The switch handles no view ids, so any click routed here has no effect.
        switch (v.getId()) {
        }
    }
}
