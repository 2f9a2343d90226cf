/*
 * Base fragment with the same login gate as the activity base. When the user is not logged in, it
 * starts the phone-login screen from the fragment, so the result returns to this fragment's
 * onActivityResult, which fires the stored callback once and clears it. The host activity is
 * cached in onCreate, and the broadcast and keyboard helpers use that cached reference, so they
 * need onCreate to have run. Visibility-hint changes are mirrored into isVisible and forwarded to
 * the onVisible and onInvisible hooks, and subclasses must provide lazyLoad.
 */
package com.dalranor.xunshizheshuo.business.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.business.me.LoginPhoneActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.common.LoadingDialog;
import com.dalranor.xunshizheshuo.data.UserInfoModel;

public abstract class BaseFoodFragment extends Fragment {
    public enum AfterLoginActionStatus {
        LOGINED, //登录成功
        AFTERLOGIN, //登录流程中
        UNLOGINED //未登录
    }

    /**
     * Private, so only this class's onActivityResult delivers and clears it.
     */
    private AfterLoginActionListener afterLoginListener;
    protected LoadingDialog loadingDialog = null;
    protected BaseTitlebar baseTitlebar;
    protected LocalBroadcastManager broadcastManager;
    public FragmentActivity mFragmentActivity;

    protected boolean isVisible;
    /**
     * The context is used only to build the intent; the launch goes through the fragment so the
     * result comes back here.
     */
    public void setAfterLoginActionListener(Context context,AfterLoginActionListener listener) {
        if (UserInfoModel.getInstance().isLogin()) {
            listener.action(AfterLoginActionStatus.LOGINED);
        } else {
            afterLoginListener = listener;
            Intent intent = new Intent(context, LoginPhoneActivity.class);
            startActivityForResult(intent,FoodConf.REQUEST_CODE_LOGIN);
        }
    }

    /**
     * The stored listener runs once when login (request 1100) returns: AFTERLOGIN if the user is
     * now logged in, else UNLOGINED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FoodConf.REQUEST_CODE_LOGIN && afterLoginListener != null) {
            afterLoginListener.action(UserInfoModel.getInstance().isLogin() ? AfterLoginActionStatus.AFTERLOGIN : AfterLoginActionStatus.UNLOGINED);
            afterLoginListener = null;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it; true leads to onVisible, false to
        // onInvisible.
        if(getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible(){

    }

    protected void onInvisible(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here; it stays null until onCreate runs, and every helper below depends on it.
        mFragmentActivity = super.getActivity();
    }

    public interface AfterLoginActionListener {
        public void action(AfterLoginActionStatus status);
    }

    public interface EmptyClickActionListener {
        public void clickAction();
    }

    protected abstract void lazyLoad();

    public void onFilterResult(Bundle bundle){
    }

    /*************
     * 广播开放接口开始
     **************************/
    public void registerArtReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (broadcastManager == null) {
            // The manager is created on the first registration from the cached activity;
            // unregistering before that does nothing.
            broadcastManager = LocalBroadcastManager.getInstance(mFragmentActivity);
        }
        broadcastManager.registerReceiver(receiver, filter);
    }

    public void unregisterArtReceiver(BroadcastReceiver receiver) {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    public void sendArtBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(mFragmentActivity).sendBroadcast(intent);
    }
    /*************
     * 广播开放接口结束 *************************/

    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the host window's softInputMode is exactly SOFT_INPUT_STATE_HIDDEN or when
        // no view has focus.
        if (mFragmentActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mFragmentActivity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(mFragmentActivity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
