/*
 * Base activity that screens extend for shared plumbing. It offers a login gate that opens the
 * phone-login screen and reports the outcome through a callback once the result returns. It keeps
 * one tracked dialog slot (managedDialog plus managedDialogId), which the progress and
 * simple-alert helpers reuse. An overlay container with id emptyLayout holds either a loading item
 * or an empty-state message; every loading and empty helper writes into mEmptyContainer, and the
 * hide helpers clear it with removeAllViews before setting it GONE. It also wraps a local
 * broadcast manager, a reusable bottom share sheet whose item taps reach sharePostion, and
 * analytics calls paired in onResume and onPause.
 */
package com.dalranor.xunshizheshuo.business.base;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.adpter.ShareListAdapter;
import com.dalranor.xunshizheshuo.business.me.LoginPhoneActivity;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.common.CommonUtil;
import com.dalranor.xunshizheshuo.common.LoadingDialog;
import com.dalranor.xunshizheshuo.common.LoadingItem;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.umeng.analytics.MobclickAgent;

public class BaseFoodActivity extends FragmentActivity {
    /**
     * Status passed to AfterLoginActionListener: LOGINED when the user was already logged in at
     * call time, AFTERLOGIN or UNLOGINED after the login screen returns.
     */
    public enum AfterLoginActionStatus {
        LOGINED, //登录成功
        AFTERLOGIN, //登录流程中
        UNLOGINED //未登录
    }

    protected BaseTitlebar mTitleBar;//共用
    /**
     * Overlay for loading and empty views; most helpers look it up again with
     * findViewById(R.id.emptyLayout), so it can be used without configView.
     */
    protected ViewGroup mEmptyContainer;
    protected String emptyTitle;
    protected Handler handler = new Handler();
    protected LocalBroadcastManager broadcastManager;
    /**
     * Only the dialog shown by showProgressDialog or the six-argument showSimpleAlertDialog is
     * kept here, so dismissDialog can close it.
     */
    protected Dialog managedDialog;
    /**
     * Holds a pending callback only while the login screen is open; it is cleared after one
     * delivery.
     */
    protected AfterLoginActionListener afterLoginListener;
    protected LoadingDialog loadingDialog = null;
    protected Dialog dialog;
    protected NotificationManager notificationManager; // 通知栏管理器
    protected static final int notifiId = 11; //  通知栏标识
    protected Dialog shareDialog;

    /**
     * Requires a view holding both R.id.emptyLayout and R.id.title_bar; if either is missing it
     * throws before any title is set.
     */
    protected void configView(View view, String title) {
        mEmptyContainer = view.findViewById(R.id.emptyLayout);
        mTitleBar = view.findViewById(R.id.title_bar);
        if (mTitleBar == null
                || mEmptyContainer == null) {
            System.out.println("layout must include ViewGroup with id content & empty");
            throw new IllegalStateException("layout must include ViewGroup with id content & empty");
        }
        mTitleBar.setTitle(title);
    }

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here; notifiId is the constant id meant for this manager.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); //实例化通知栏管理器
    }

    /**
     * Runs the listener right away with LOGINED if already logged in; otherwise it stores the
     * listener and launches login. A second call before the result returns replaces the stored
     * listener.
     */
    public void setAfterLoginActionListener(AfterLoginActionListener listener) {
        if (UserInfoModel.getInstance().isLogin()) {
            listener.action(AfterLoginActionStatus.LOGINED);
        } else {
            afterLoginListener = listener;
            Intent intent = new Intent(this, LoginPhoneActivity.class);
            startActivityForResult(intent, FoodConf.REQUEST_CODE_LOGIN);
        }
    }

    /**
     * The stored listener runs once when login (request 1100) returns: AFTERLOGIN if the user is
     * now logged in, else UNLOGINED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FoodConf.REQUEST_CODE_LOGIN && afterLoginListener != null) {
            afterLoginListener.action(UserInfoModel.getInstance().isLogin() ? AfterLoginActionStatus.AFTERLOGIN : AfterLoginActionStatus.UNLOGINED);
            afterLoginListener = null;
        }
    }

    /**
     * Ids for the dialog in managedDialog; 0 in managedDialogId means no tracked dialog.
     */
    protected final static int DLG_PROGRESS = 0xFA05;
    protected final static int DLG_MESSAGE = 0xFA06;
    protected final static int DLG_SIMPLE = 0xFA07;
    protected int managedDialogId = 0;

    /**
     * Posting this Runnable (for example through handler) calls the lazyLoad hook.
     */
    protected Runnable LOAD_DATA = new Runnable() {

        @Override
        public void run() {
            lazyLoad();
        }
    };

    /**
     * Does nothing while managedDialogId is 0, even if managedDialog still holds a reference.
     */
    public void dismissDialog() {
        if (managedDialogId != 0) {
            if (managedDialog != null && managedDialog.isShowing()) {
                managedDialog.dismiss();
            }
            managedDialogId = 0;
            managedDialog = null;
        }
    }

    /**
     * Hook called after the user cancels the progress dialog; empty by default.
     */
    protected void onProgressDialogCancel() {
    }

    public void showProgressDialog(String title) {
        dismissDialog();
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Clears the id only if the progress dialog is still the tracked one, so a later
                // call to dismissDialog skips it.
                if (managedDialogId == DLG_PROGRESS) {
                    managedDialogId = 0;
                }
                onProgressDialogCancel();
            }
        });
        dlg.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the search key so it does not act while loading; all other keys, back
                // included, go to the default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // A null title falls back to the default loading message.
        dlg.setMessage(title == null ? "载入中..." : title);
        managedDialogId = DLG_PROGRESS;
        managedDialog = dlg;
        dlg.show();
    }

    /**
     * Uses the default title and button labels; the negative button just cancels the dialog.
     */
    public void showSimpleAlertDialog(String message, DialogInterface.OnClickListener onPositiveClicked) {
        showSimpleAlertDialog("提示", message,
                "确定",
                onPositiveClicked,
                "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }

    public void showSimpleAlertDialog(String title, String message,
                                      String positive,
                                      DialogInterface.OnClickListener onPositiveClicked,
                                      String negative,
                                      DialogInterface.OnClickListener onNegativeClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.
                setTitle(title).
                setMessage(message).
                setPositiveButton(positive, onPositiveClicked).
                setNegativeButton(negative, onNegativeClicked);
        AlertDialog dlg = builder.create();
        // Closes the current managed dialog first, as showProgressDialog does, so none is left on
        // screen untracked.
        dismissDialog();
        managedDialog = dlg;
        managedDialogId = DLG_SIMPLE;
        dlg.show();
    }

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, "确定");
    }

    /**
     * This dialog is not stored in managedDialog, so dismissDialog does not close it.
     */
    public void showAlertDialog(String title, String message, String buttonTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).
                setMessage(message).
                setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Single-button dialog; it is not tracked in managedDialog either.
     */
    public void showAlertDialogWithSureButton(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage(message).setPositiveButton("确定", listener);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * 收起软键盘
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示Loading框
     */
    public void showLoadIng(Context context) {
        // The dialog is built once with the first context passed and reused after that; show is
        // skipped if it is already visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(context).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    /**
     * 隐藏Loading框
     */
    public void dissMissLoadIng(Context context) {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    protected void emptyClick() {

    }

    protected void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    /**
     * Unlike dataEmpty(), this version does not remove existing children first, so the text view
     * is added beside whatever the container holds. Any exception is caught and printed, for
     * example when the layout has no emptyLayout.
     */
    protected void dataEmpty(String showMessage) {
        try {
            mEmptyContainer = (ViewGroup) findViewById(R.id.emptyLayout);
            TextView tv = new TextView(BaseFoodActivity.this);
            tv.setPadding(10, 10, 10, 40);
            tv.setText(showMessage);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.tab_text_selected));
            tv.setGravity(Gravity.CENTER);
            mEmptyContainer.addView(tv);
            mEmptyContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyClick();
                }
            });
            mEmptyContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lets subclass code and anonymous inner classes refer to the activity as a Context.
     */
    protected Context getContext() {
        return this;
    }

    /**
     * 在 R.id.emptyLayout 中显示加载视图
     */
    protected void showLoading() {
        mEmptyContainer = (ViewGroup) findViewById(R.id.emptyLayout);
        // Inflated with no parent, so the layout's root must be a LoadingItem or the cast fails.
        LoadingItem loadingItem = (LoadingItem) getLayoutInflater().inflate(R.layout.loading_item, null);
        mEmptyContainer.addView(loadingItem);
        mEmptyContainer.setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay clickable, so taps on it do not reach the
        // views behind it.
        mEmptyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Same as showLoading() but also paints the overlay background; the color stays after hiding.
     */
    protected void showLoading(final int color) {
        mEmptyContainer = (ViewGroup) findViewById(R.id.emptyLayout);
        LoadingItem loadingItem = (LoadingItem) getLayoutInflater().inflate(R.layout.loading_item, null);
        mEmptyContainer.addView(loadingItem);
        mEmptyContainer.setVisibility(View.VISIBLE);
        mEmptyContainer.setBackgroundColor(color);
        mEmptyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Fades the overlay over 400 ms.
     */
    protected void hideAnimOutLoading() {
        hideAnimOutLoading(400);
    }

    /**
     * 隐藏加载loading
     */
    protected void hideLoading() {
        if (mEmptyContainer != null) {
            mEmptyContainer.removeAllViews();
            mEmptyContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    protected void hideAnimOutLoading(long duration) {
        if (mEmptyContainer != null) {
            // Animates the view's alpha from fully opaque to transparent.
            ObjectAnimator oa = ObjectAnimator.ofFloat(mEmptyContainer, "alpha", 1.0f, 0f);
            oa.setDuration(duration);
            oa.start();
            AnimatorListener mListener = new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mEmptyContainer.removeAllViews();
                    mEmptyContainer.setVisibility(View.GONE);
                    // Alpha is restored after the children are removed and the view is hidden, so
                    // the next showLoading or dataEmpty shows at full opacity.
                    mEmptyContainer.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            };
            oa.addListener(mListener);
        }
    }

    /**
     * 内容更新后 状态为空
     */
    protected void dataEmpty() {
        // Looks up the container only if no earlier call has set it, then removes any loading view
        // before adding the message.
        if (mEmptyContainer == null) {
            mEmptyContainer = (ViewGroup) findViewById(R.id.emptyLayout);
        }
        mEmptyContainer.removeAllViews();
        TextView tv = new TextView(this);
        // 80 dp of horizontal padding narrows the text so long messages wrap near the center.
        tv.setPadding(CommonUtil.Dp2Px(this, 80), CommonUtil.Dp2Px(this, 10), CommonUtil.Dp2Px(this, 80),
                CommonUtil.Dp2Px(this, 10));
        // A null or empty emptyTitle falls back to the default message.
        if (emptyTitle == null || emptyTitle.equals("")) {
            tv.setText("暂时没有相关信息");
        } else {
            tv.setText(emptyTitle);
        }
        tv.setLineSpacing(CommonUtil.Dp2Px(this, 6), 1.0f);
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.tab_text_selected));

        tv.setGravity(Gravity.CENTER);
        mEmptyContainer.addView(tv);
        mEmptyContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty view calls emptyClick, which subclasses can override to
                // reload.
                emptyClick();
            }
        });
        mEmptyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same effect as hideLoading: removes every child and hides the container.
     */
    protected void hideEmptyData() {
        if (mEmptyContainer != null) {
            mEmptyContainer.removeAllViews();
            mEmptyContainer.setVisibility(View.GONE);
        }
    }

    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the window's softInputMode is exactly SOFT_INPUT_STATE_HIDDEN; otherwise it
        // hides the keyboard only if a view has focus.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*************
     * 广播开放接口开始
     **************************/
    public void registerArtReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The manager is created on the first registration; unregisterArtReceiver does nothing if
        // no receiver was ever registered.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);
        }
        broadcastManager.registerReceiver(receiver, filter);
    }

    public void unregisterArtReceiver(BroadcastReceiver receiver) {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    public void sendArtBroadcast(Intent intent) {
        // Fetches the manager directly, so sending works even if registerArtReceiver was never
        // called.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*************
     * 广播开放接口结束
     **************************/
    public interface AfterLoginActionListener {
        public void action(AfterLoginActionStatus status);
    }

    /**
     * Hook run by LOAD_DATA; empty by default.
     */
    protected void lazyLoad() {

    }

    /**
     * template is a format string taking share_type. The four characters starting at the first
     * occurrence of share_type get the highlight color. If share_type is missing from the text, or
     * fewer than 4 characters follow that position, setSpan throws IndexOutOfBoundsException.
     * Example: text "ABCDEF" with share_type "CDEF" gives index 2 and colors characters 2..6.
     */
    public void UiViewShare(String template, String share_type) {
		/*分享UI内容 统一处理
		 * share_type 在文案中的前四个字符变色*/

        String text = String.format(template, share_type);
        // A one-element array holds the start index of the highlight.
        int[] index = new int[1];
        index[0] = text.indexOf(share_type);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_head_color)),
                index[0], index[0] + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The dialog is built only on the first call. Later calls show it again with their own
        // text.
        if(shareDialog == null) {
            View v = getLayoutInflater().inflate(R.layout.custom_share, null, false);
            shareDialog = new Dialog(this, R.style.Dialog_Fullscreen_City);
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setContentView(v);
            GridView share_gridview = (GridView) v.findViewById(R.id.share_gridview);
            TextView tv_share_cancel = (TextView) v.findViewById(R.id.tv_share_cancel);
            TextView tv_share_content = (TextView) v.findViewById(R.id.tv_share_content);

            ShareListAdapter shareListAdapter = new ShareListAdapter(this);
            share_gridview.setAdapter(shareListAdapter);
            // Tapping anywhere on the sheet's root view closes it.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });

            tv_share_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });

            share_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                    shareDialog.dismiss();
                    // The dialog closes first, then the tapped grid position is passed to the
                    // sharePostion hook.
                    sharePostion(postion);

                }
            });

            tv_share_content.setText(style);
            shareDialog.getWindow().setGravity(Gravity.BOTTOM);
            shareDialog.show();
        }else if(!shareDialog.isShowing()){
            ((TextView) shareDialog.findViewById(R.id.tv_share_content)).setText(style);
            // If the sheet is already on screen, it is neither updated nor shown again.
            shareDialog.show();
        }

    }

    /**
     * Always shows R.string.group_empty_order with "商品列表" highlighted, whatever arguments are
     * passed. The container is looked up if no earlier call has set it.
     */
    protected void dataOrderEmpty(String tv_content, String tv_color) {
        if (mEmptyContainer == null) {
            mEmptyContainer = (ViewGroup) findViewById(R.id.emptyLayout);
        }
        try {
            if(mEmptyContainer != null){
                mEmptyContainer.removeAllViews();
            }
            // Inflated with no parent; the view is then added to the overlay.
            View v_empty = LayoutInflater.from(this).inflate(R.layout.item_empty,null);
            TextView tv_empty_order = v_empty.findViewById(R.id.tv_empty_order);
            String text = getResources().getString(R.string.group_empty_order);
            setTextDidColor(tv_empty_order,text,"商品列表");
            mEmptyContainer.addView(v_empty);
            mEmptyContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyClick();
                }
            });
            mEmptyContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats tx_content with color_tv and colors the first occurrence of color_tv. Example:
     * tx_content "去%s看看" and color_tv "商品列表" give "去商品列表看看", with index 1 and a span over
     * characters 1..5.
     */
    public void setTextDidColor(TextView textView,String tx_content,String color_tv) {
		/*将 color_tv 填入 tx_content 后，把 color_tv 所在部分变色*/

        String text = String.format(tx_content, color_tv);
        int[] index = new int[1];
        index[0] = text.indexOf(color_tv);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_head_color)),
                index[0], index[0] + color_tv.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    /**
     * Hook for share-sheet item taps, given the grid position; empty by default.
     */
    protected void sharePostion(int postion) {
        /**分享方法 请去实现*/
    }


    /**
     *友盟相关
     * */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can measure the time between resume and
        // pause.
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
