/*
 * Collects a feedback message and a contact phone number or email and posts them together with the
 * current user's uId. The title bar's 提交 button runs checkInput and calls loadSubmitAdice only
 * when it passes; the activity is pushed onto FoodActivitesManager in onCreate and popped in
 * onDestroy. A server status of "200" shows a thank-you toast and closes the screen.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SomeAdviceActivity extends BaseFoodActivity {

    private EditText ed_advice_content,ed_advice_phone;// 留言


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_advice);
        FoodActivitesManager.pushStackActivity(this);

        initTitleBar();
        initView();
    }

    private void initView(){
        ed_advice_content= (EditText) findViewById(R.id.ed_advice_content);
        ed_advice_phone= (EditText) findViewById(R.id.ed_advice_phone);
    }

    public void initTitleBar() {
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("提点意见");

        mTitleBar.setBackButton(R.drawable.btn_back, new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitleBar.getRightTextButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightTextButton().setText("提交");
        mTitleBar.getRightTextButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Submission is blocked until checkInput returns true, so no request goes out with
                // invalid fields.
                if (checkInput()){
                    loadSubmitAdice();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FoodActivitesManager.popStackActivity(this);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * No loading indicator is shown before this request; the keyboard is hidden at the start and
     * again when a response arrives.
     */
    private void loadSubmitAdice() {
        hideSoftKeyboard();
        AnsyRequestParams req = new AnsyRequestParams();

        req.put("uId",  UserInfoModel.getInstance().getuId());
        req.put("content", ed_advice_content.getText().toString());// 意见内容
        req.put("contact", ed_advice_phone.getText().toString());// 联系方式（手机号或邮箱）


        AsyncHttpClient client = HttpUtil.getClient();
        String url = req.getMakeSuggestion();
        PrintMessage.printLog("url:" + url + req.toString());
        client.post(url, req, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideSoftKeyboard();

                    String str = new String(responseBody);
                    PrintMessage.printLog("返回值:" + str);
                    JSONObject jsonObject = new JSONObject(str);

                    // Any status other than "200" is ignored with no message, leaving the form
                    // open for another try.
                    if (jsonObject.getString("status").equals("200")) {
                        FoodUtils.showMsg(SomeAdviceActivity.this,"提交意见成功，感谢您的参与。");
                        finish();
                    }



                } catch (JSONException e) {
                    // Malformed JSON is only logged; the user sees nothing and the form stays
                    // open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                hideLoading();
                // Network or HTTP failure shows a toast and the form keeps its contents.
                FoodUtils.showMsg(SomeAdviceActivity.this,"提交意见失败");
            }
        });
    }


    private boolean checkInput(){
        // Checks stop at the first failure and each shows its own toast: empty content, content
        // over 500 characters, empty contact, then a contact that is neither a mobile number nor
        // an email. For example a 500-character message passes while 501 characters is rejected.
        boolean flag=false;
        if (ed_advice_content.getText()==null||ed_advice_content.getText().toString().equals("")){
            FoodUtils.showMsg(SomeAdviceActivity.this,"请输入您的意见");
        }else if (ed_advice_content.getText().toString().length() > 500) {
            FoodUtils.showMsg(SomeAdviceActivity.this, "请输入500以内文字");
        }else if (ed_advice_phone.getText()==null||ed_advice_phone.getText().toString().equals("")){
            FoodUtils.showMsg(SomeAdviceActivity.this,"请输入手机号或邮箱");
        }else{
            if (FoodUtils.isMobileNum(ed_advice_phone.getText().toString())||FoodUtils.checkEmail(ed_advice_phone.getText().toString())){
                flag=true;
            }else{
                FoodUtils.showMsg(SomeAdviceActivity.this,"请输入有效手机号或邮箱");
            }
        }
        return flag;
    }


}
