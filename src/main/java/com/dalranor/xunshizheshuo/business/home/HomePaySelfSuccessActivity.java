/*
 * Shows the payment-success screen for a solo purchase: onCreate reads the order_id extra and
 * wires two buttons. Both buttons close this screen and clear the stacked activities; the
 * order-info button then opens the detail for that order id.
 */
package com.dalranor.xunshizheshuo.business.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

/**
 * 单独购买支付成功
 */
public class HomePaySelfSuccessActivity extends BaseFoodActivity implements View.OnClickListener{
    private LinearLayout line_success;
    private Button btn_go_buy;
    private Button btn_odrer_info;
    private String orderId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_payresult);
        // Pushed on the shared stack so clearFinishActivity in onClick can also close earlier
        // checkout screens; onDestroy pops it.
        FoodActivitesManager.pushStackActivity(this);
        orderId = getIntent().getStringExtra("order_id");
        line_success = (LinearLayout) findViewById(R.id.line_success);
        btn_go_buy = (Button) findViewById(R.id.btn_go_buy);
        btn_odrer_info = (Button) findViewById(R.id.btn_odrer_info);
        btn_go_buy.setOnClickListener(this);
        btn_odrer_info.setOnClickListener(this);
        initTitleBar();
    }

    /**
     * Only a title is set and no back button is added, so the user leaves through the two buttons
     * or the system back key.
     */
    public void initTitleBar() {
        BaseTitlebar mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("支付成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FoodActivitesManager.popStackActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_go_buy:
                finish();
                FoodActivitesManager.clearFinishActivity();
                break;
            case R.id.btn_odrer_info:
                finish();
                FoodActivitesManager.clearFinishActivity();
                FoodActivitesManager.toOrderDetial(this,orderId,true);
                break;
        }
    }
}
