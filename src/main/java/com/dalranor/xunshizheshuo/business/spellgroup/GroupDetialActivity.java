/*
 * Shows one group-buying order, fetched from the server by the "group_id" extra and the current
 * user's id. onCreate reads the extras, builds the title bar, then the views, then sends the
 * request. On success a Response2<GroupDetail> is parsed, the member grid is padded with blank
 * slots up to the group size, the header and share content are filled, and groupStatus picks one
 * of six renderers that set the titles, status text and main button action. For an in-progress
 * group, a Timer counts down each second on the UI thread and reloads the detail once the count
 * drops below zero. The "look_group_id" extra switches between plain viewing and a mode with a
 * "完成" button that also calls FoodActivitesManager.clearFinishActivity.
 */
package com.dalranor.xunshizheshuo.business.spellgroup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.adpter.GroupPropleListAdapter;
import com.dalranor.xunshizheshuo.business.base.GroupDetailBaseActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.common.CommonUtil;
import com.dalranor.xunshizheshuo.common.ScrollGridView;
import com.dalranor.xunshizheshuo.data.GroupDetail;
import com.dalranor.xunshizheshuo.data.JoinedPerson;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class GroupDetialActivity extends GroupDetailBaseActivity {

    private View view = null;
    private int groupId;
    private GroupDetail model;
    private TextView tv_group_title, tv_group_people, tv_group_price;
    private ImageView image_item_group, image_right;
    private LinearLayout bottom_line;
    private GroupPropleListAdapter groupPropleListAdapter;
    private List<JoinedPerson> joinedPersons;
    private ScrollGridView gridview_people;
    private Button btn_group_function, btn_group_state;
    private TextView tv_show_state, tv_hidd_pay;
    private LinearLayout line_hidd_pay;
    private View item_pay;
    private Button btn_state_down;
    private View item_group_list;
    private boolean isLookGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detial);
        FoodActivitesManager.pushStackActivity(this);
        getGroupId();
        // The title bar must exist before initView, because in the non-viewing mode initView
        // changes mTitleBar's buttons.
        initTitleBar();
        initView();
        loadGroupDetailData();
    }

    private void getGroupId() {
        // A missing group_id becomes 0. A missing look_group_id becomes true, so the page then
        // opens in plain viewing mode.
        groupId = getIntent().getIntExtra("group_id", 0);
        isLookGroup = getIntent().getBooleanExtra("look_group_id", true);
    }

    private void initView() {
        item_pay = findViewById(R.id.item_pay);
        // In viewing mode the payment block stays hidden. Otherwise the back arrow is hidden, so
        // the page is left through "完成" or the system back key, and only "完成" also calls
        // clearFinishActivity.
        if (isLookGroup) {
            item_pay.setVisibility(View.GONE);
        } else {
            item_pay.setVisibility(View.VISIBLE);
            mTitleBar.getBackButton().setVisibility(View.GONE);
            mTitleBar.getRightTextButton().setVisibility(View.VISIBLE);
            mTitleBar.getRightTextButton().setText("完成");
            mTitleBar.getRightTextButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLookGroup) {
                        finish();
                    } else {
                        finish();
                        FoodActivitesManager.clearFinishActivity();
                    }
                }
            });
        }
        btn_state_down = (Button) findViewById(R.id.btn_state_down);
        bottom_line = (LinearLayout) findViewById(R.id.bottom_line);
        gridview_people = (ScrollGridView) findViewById(R.id.gridview_people);
        image_right = (ImageView) findViewById(R.id.image_right);
        image_right.setVisibility(View.GONE);
        // getAllImageView later refills this same list object and calls notifyDataSetChanged; it
        // never assigns a new list.
        joinedPersons = new ArrayList<JoinedPerson>();
        groupPropleListAdapter = new GroupPropleListAdapter(joinedPersons, this);
        gridview_people.setAdapter(groupPropleListAdapter);
        btn_group_function = (Button) findViewById(R.id.btn_group_function);
        btn_group_state = (Button) findViewById(R.id.btn_group_state);
        tv_hidd_pay = (TextView) findViewById(R.id.tv_hidd_pay);
        line_hidd_pay = (LinearLayout) findViewById(R.id.line_hidd_pay);
        image_item_group = (ImageView) findViewById(R.id.image_item_group);
        tv_group_title = (TextView) findViewById(R.id.tv_group_title);
        tv_group_people = (TextView) findViewById(R.id.tv_group_people);
        tv_group_price = (TextView) findViewById(R.id.tv_group_price);
        tv_show_state = (TextView) findViewById(R.id.tv_show_state);
        item_group_list= findViewById(R.id.item_group_list);
        item_group_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is only set after a successful detail response, so a tap before that
                // passes null.
                FoodActivitesManager.toHomeDetail(GroupDetialActivity.this, FoodActivitesManager.getGroupOpenList(model), 1, 0, 0, true);
            }
        });
    }

    public void initTitleBar() {
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("团详情");
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLookGroup) {
                    finish();
                } else {
                    finish();
                    FoodActivitesManager.clearFinishActivity();
                }
            }
        });
    }

    /**
     * 加载团详情
     */
    private void loadGroupDetailData() {
        // The loading overlay uses the background colour, and hideLoading is called in both
        // response callbacks.
        showLoading(getResources().getColor(R.color.background));
        AnsyRequestParams req = new AnsyRequestParams();
        AsyncHttpClient client = HttpUtil.getClient();
        // The query carries the user id and the groupId field under the name qGroupOrderId, and
        // the params' string form is appended after "?" to the getMyGroupDetail endpoint.
        req.put("uId", UserInfoModel.getInstance().getuId());
        req.put("qGroupOrderId", groupId);
        String url = req.getMyGroupDetail() + "?" + req.toString();
        PrintMessage.printLog("地址：" + url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The indicator is hidden before parsing, so it goes away even if parsing throws.
                // Exceptions are only printed, and the views keep whatever they showed before.
                hideLoading();
                try {
                    hideSoftKeyboard();
                    String responseString = new String(responseBody);
                    PrintMessage.printLog("返回值:" + responseString);
                    Type type = new TypeToken<Response2<GroupDetail>>() {
                    }.getType();
                    Gson gson = new Gson();
                    Response2<GroupDetail> resp = gson.fromJson(responseString, type);
                    // The status is compared as the string "200". Any other value shows the empty
                    // state with "获取详情失败".
                    if (resp.getStatus().equals("200")) {
                        model = resp.getResult();
                        // model is assigned first because getAllImageView reads
                        // model.getGroupNumber(). setDataIndex runs before setGourpState, so the
                        // share fields are filled by the time the in-progress share button
                        // appears.
                        getAllImageView(model.getJoinedPerson());
                        setDataIndex(model.getImgUrl(), model.getTitle(), model.getGroupPrice(), model.getGroupNumber(), model);
                        // groupStatus arrives as a string. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException, which the catch below
                        // swallows.
                        setGourpState(Integer.valueOf(model.getGroupStatus()), model);
                    } else {
                        setEmptyTitle("获取详情失败");
                        dataEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The body is logged when there is one (none without a connection); the empty
                // state shows either way.
                if (responseBody != null) {
                    String responseString = new String(responseBody);
                    PrintMessage.printLog("返回值:" + responseString);
                }
                hideLoading();
                setEmptyTitle("获取详情失败");
                dataEmpty();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FoodActivitesManager.popStackActivity(this);
        // Cancelling stops further countdown ticks, so no reload is started after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // 不足成团人数时用空位补齐
    private void getAllImageView(final List<JoinedPerson> joinedPerson) {
        joinedPersons.clear();
        joinedPersons.addAll(joinedPerson);
        // Example: a group size of "5" with 2 joined gives lowSize 3, so the grid shows 5 cells, 3
        // of them blank JoinedPerson objects. With as many or more members than the group size,
        // nothing is added or removed.
        if (joinedPersons.size() < Integer.valueOf(model.getGroupNumber())) {
            int lowSize = Integer.valueOf(model.getGroupNumber()) - joinedPersons.size();
            for (int i = 0; i < lowSize; i++) {
                JoinedPerson emptyPerson = new JoinedPerson();
                joinedPersons.add(emptyPerson);
            }
        }
        groupPropleListAdapter.notifyDataSetChanged();
    }

    /**
     * recLen holds the remaining seconds. orderLoading sets it from model.getTimeLimit(), and each
     * tick lowers it by one.
     */
    private int recLen = 0;
    private Timer timer = new Timer();
    /**
     * task is never scheduled itself. Each Timer schedules a fresh wrapper that calls task.run,
     * because a java.util.TimerTask can only be scheduled once, while this one object is reused
     * across reloads.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The count is lowered before it is shown. With a time limit of 3, the ticks
                    // show 2, 1, 0 and then -1; at -1 the timer is cancelled and the detail is
                    // reloaded.
                    recLen--;
                    CommonUtil.setTextStringDidColor(btn_group_state, getResources().getString(R.string.group_good_date),
                            CommonUtil.secToTime(recLen), getResources().getColor(R.color.tab_head_color));
                    if (recLen < 0) {
                        timer.cancel();
                        // This runs on the UI thread. If the group is still in progress after the
                        // reload, orderLoading starts a new timer.
                        loadGroupDetailData();
                    }
                }
            });
        }
    };

    private void setGourpState(int groupState, GroupDetail model) {
        // Only statuses 0 to 5 are handled. Any other value changes nothing, so the views keep
        // their layout defaults.
        switch (groupState) {
            case 0://未支付
                orderNoPay();
                break;

            case 1://进行中
                // Seats left are the group size minus the joined count. For example, 5 and 3 gives
                // "2"; a full or overfull group gives 0 or less.
                orderLoading(String.valueOf(Integer.valueOf(model.getGroupNumber()) - model.getJoinedPerson().size()));
                break;

            case 2://成功-上架
                orderSucessUp(String.valueOf(model.getGroupOnReady()));
                break;

            case 3://成功-下架
                orderSucessDown();
                break;

            case 4://失败-退款中
                orderFailreUp();
                break;

            case 5://失败-退款完成
                orderFailreDown();
                break;
            default:
                break;
        }
    }

    /**
     * 1、未支付订单
     * 总标题：团购待支付
     * 小标题：订单未支付,支付后才能成团
     * 按钮：立即支付
     */
    private void orderNoPay() {
        // Only the unpaid state reveals the pay hint row and hides the status line.
        tv_hidd_pay.setVisibility(View.VISIBLE);
        line_hidd_pay.setVisibility(View.VISIBLE);
        tv_show_state.setVisibility(View.GONE);
        mTitleBar.setTitle("团购待支付");
        btn_group_state.setText("订单未支付,支付后才能成团");
        btn_group_function.setText("立即支付");
        btn_group_function.setBackgroundResource(R.drawable.bg_border_radius2dp_open);
        btn_group_function.setTextColor(getResources().getColor(R.color.white));
        btn_group_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodActivitesManager.toOrderDetial(GroupDetialActivity.this, model.getOrderNo(), false);
            }
        });

    }

    /**
     * 2、进行中
     * 显示距离成团还差的人数和倒计时，按钮用于邀请好友
     */
    private void orderLoading(String people_num) {
        recLen = model.getTimeLimit();
        mTitleBar.setTitle("团购进行中");
        // A positive count shows group_show_message with "N人" highlighted. Zero or less shows the
        // invitation text instead.
        if (Integer.valueOf(people_num) > 0) {
            CommonUtil.setTextViewStringDidColor(tv_show_state,
                    getResources().getString(R.string.group_show_message), people_num + "人",
                    getResources().getColor(R.color.tab_head_color));
        } else {
            tv_show_state.setText("点击底部邀请按钮,邀请你的好友入团");
        }
        // The first text uses the full time limit. The first tick replaces it one second later
        // with the limit minus one.
        CommonUtil.setTextStringDidColor(btn_group_state, getResources().getString(R.string.group_good_date),
                CommonUtil.secToTime(model.getTimeLimit()), getResources().getColor(R.color.tab_head_color));
        btn_group_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiViewShare(getResources().getString(R.string.share_message_group), getResources().getString(R.string.share_attent1));
            }
        });
        // The first tick comes 1 s after scheduling, and later ticks follow every second. A reload
        // after the countdown ran out gets a new timer, as a cancelled one takes no task.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 1000, 1000);
    }

    /**
     * 3、上架成功
     * 按钮：再次开团
     */
    private void orderSucessUp(String completeNumber) {
        mTitleBar.setTitle("团购已成功");
        tv_show_state.setVisibility(View.GONE);
        btn_group_state.setVisibility(View.GONE);
        btn_group_function.setText(getResources().getString(R.string.group_again_open));
        btn_group_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new group uses model.getGroupId() from the response, not the groupId field
                // that was sent as qGroupOrderId.
                FoodActivitesManager.toPay(GroupDetialActivity.this, model.getGroupId(), FoodConf.IS_GROUP_OPEN, 0);
            }
        });
    }

    /**
     * 4、下架成功
     * 按钮：再次开团
     */
    private void orderSucessDown() {
        // Renders the same as orderSucessUp: the same title, hidden status views and "开团" button
        // action.
        mTitleBar.setTitle("团购已成功");
        tv_show_state.setVisibility(View.GONE);
        btn_group_state.setVisibility(View.GONE);
        btn_group_function.setText(getResources().getString(R.string.group_again_open));
        btn_group_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodActivitesManager.toPay(GroupDetialActivity.this, model.getGroupId(), FoodConf.IS_GROUP_OPEN, 0);
            }
        });
    }

    /**
     * 5、失败-退款中
     * 小标题：参团人数不够,团过期
     * 按钮：再次开团
     */
    private void orderFailreUp() {
        // Unlike the success states, btn_group_state stays visible here, with model.getReason()
        // highlighted after the group_open_faire text.
        mTitleBar.setTitle("团购未成功");
        tv_show_state.setText("参团人数不够,团过期");
        CommonUtil.setTextStringDidColor(btn_group_state, getResources().getString(R.string.group_open_faire),
                model.getReason(), getResources().getColor(R.color.tab_head_color));
        btn_group_function.setText("再次开团");
        btn_group_function.setBackgroundResource(R.drawable.bg_border_radius2dp_open);
        btn_group_function.setTextColor(getResources().getColor(R.color.white));
        btn_group_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodActivitesManager.toPay(GroupDetialActivity.this, model.getGroupId(), FoodConf.IS_GROUP_OPEN, 0);
            }
        });
    }

    /**
     * 6、失败-退款完成
     * 小标题：参团人数不够,团过期
     * 按钮：再次开团
     */
    private void orderFailreDown() {
        // Renders the same as orderFailreUp, with a "再次开团" button that starts a new group through
        // toPay.
        mTitleBar.setTitle("团购未成功");
        tv_show_state.setText("参团人数不够,团过期");
        CommonUtil.setTextStringDidColor(btn_group_state, getResources().getString(R.string.group_open_faire),
                model.getReason(), getResources().getColor(R.color.tab_head_color));
        btn_group_function.setText("再次开团");
        btn_group_function.setBackgroundResource(R.drawable.bg_border_radius2dp_open);
        btn_group_function.setTextColor(getResources().getColor(R.color.white));
        btn_group_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodActivitesManager.toPay(GroupDetialActivity.this, model.getGroupId(), FoodConf.IS_GROUP_OPEN, 0);
            }
        });
    }

    /**
     * The header fields come from the separate arguments, while the share fields are read straight
     * from model. The share title is always fixed as "寻食者说".
     */
    public void setDataIndex(String image_url, String title, String group_price, String person_num, GroupDetail model) {
        tv_group_price.setText("团购价:¥" + group_price);
        ImageLoader.getInstance().displayImage(image_url, image_item_group,
                FoodApplication.getDisplayImageOptions(), null);
        tv_group_title.setText(title);
        tv_group_people.setText("参团人数：" + person_num + "人");
        shareContent.setContent(model.getShareDesc());//分享内容
        shareContent.setUrl(model.getShareLink());//链接
        shareContent.setImageUrl(model.getShareImg());//图片
        shareContent.setTitle("寻食者说");//标题
    }
}
