/*
 * Drives the checkout screen for a group-buy item. onCreate reads the group id, buy type and
 * joined-group order id from the intent, then loadData fetches a pre-order summary whose address,
 * coupon and price fields fill the views. The address and coupon pickers report back through
 * onActivityResult, which refreshes the same fields and recomputes the price. The pay button
 * checks that an address is set, then payLoadData posts the order; the server's reply picks
 * WeChat, Alipay or an in-app settlement, and the first two are started through a Handler. Alipay
 * outcomes return via paySuccess and payFailure, which read channelModel, so they rely on a
 * completed order request.
 */
package com.dalranor.xunshizheshuo.business.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalranor.xunshizheshuo.FoodApplication;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.Constant;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.data.AliPayData;
import com.dalranor.xunshizheshuo.data.CouponsList;
import com.dalranor.xunshizheshuo.data.InnerPayInfo;
import com.dalranor.xunshizheshuo.data.PayChannelModel;
import com.dalranor.xunshizheshuo.data.PreGoodsOrder;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.data.WeixinPayData;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.pay.weixin.Util;
import com.dalranor.xunshizheshuo.pay.zhifubao.AliPay;
import com.dalranor.xunshizheshuo_lib.FoodUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 支付
 */
public class HomePayActivity extends BaseFoodActivity implements View.OnClickListener ,AliPay.PayBack{

    /**
     * WeChat API handle created when the activity is constructed, with the activity as context; it
     * is registered in onCreate and again right before each request is sent.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Server group id from the intent; it is 0 when the extra is absent, and loadData sends it as
     * qGroupId.
     */
    private int group_id = 0;
    private TextView tv_address_name;
    private TextView tv_address_phone;
    private TextView tv_address_info;
    private TextView tv_address_edit;
    private RelativeLayout relative_add_address;
    private View item_pay_address;
    private TextView tv_coupons_price;
    private RelativeLayout relative_have_coupons;

    private View item_group_list;
    private ImageView image_item_group;
    private TextView tv_group_title;
    private TextView tv_group_price;//团购价格
    private TextView tv_group_num;
    private ImageView image_right;
    private TextView tv_current_price;

    private TextView tv_pay_price;
    private LinearLayout line_zhifubao_pay;
    private LinearLayout line_weixin_pay;
    private ImageView image_check_zhifubao;
    private ImageView image_check_weixin;
    /**
     * Pre-order summary from loadData; null until that request succeeds, yet the coupon click, the
     * coupon result in onActivityResult and payLoadData all dereference it.
     */
    private PreGoodsOrder preGoodsOrder;
    /**
     * Delivery address for the order; verifyData refuses to pay while it is null, and payLoadData
     * sends its id.
     */
    private AddressList addressList;
    /**
     * true selects Alipay (payChannel 1) and false selects WeChat (payChannel 0); starting false
     * makes WeChat the default unless initFindView finds it unavailable.
     */
    private boolean isSelectZhifubao = false;
    /**
     * Compared against FoodConf.IS_GROUP_SELf and IS_GROUP_JOIN; it falls back to IS_GROUP_SELf
     * when the intent has no type_group extra.
     */
    private int group_type; //0为单独购买 1为开团 2 为参团
    private Button btn_go_pay;
    /**
     * WeChat pay request filled by startWeixinPay and sent by the handler; the same object is
     * reused on every attempt.
     */
    private PayReq req;
    /**
     * Coupon in use, set only by setCouponsView, either from the pre-order or from the coupon
     * picker; when non-null, setGoodView discounts the total and payLoadData sends its detail id.
     */
    private CouponsList couponsList;
    private AliPay pay;
    /**
     * Result of the latest order request; paySuccess and payFailure read its Alipay info.
     */
    private PayChannelModel channelModel;
    private TextView tv_logistics_price;
    private TextView tv_coupons_title;
    /**
     * Group order being joined; the -1 default is always overwritten by getInentData (with 0 if
     * the extra is missing), and it is only sent when group_type is IS_GROUP_JOIN.
     */
    private int join_group_id = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_pay);
        req = new PayReq();
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        pay = new AliPay(this,this);
        // Pushed onto the manager's stack so clearFinishActivity can close it later; onDestroy
        // pops it.
        FoodActivitesManager.pushStackActivity(this);
        initTitleBar();
        initFindView();
        // Extras must be read before loadData, which sends group_id, group_type and join_group_id.
        getInentData();
        // The overlay stays up until loadData's callback calls hideLoading, on success or on
        // failure.
        showLoading(getResources().getColor(R.color.background));
        loadData();
    }


    /**
     * Reads the three launch extras; a missing group_id or open_group_id becomes 0, and a missing
     * type_group counts as a solo purchase.
     */
    private void getInentData() {
        group_id = getIntent().getIntExtra("group_id",0);
        group_type = getIntent().getIntExtra("type_group",FoodConf.IS_GROUP_SELf);
        join_group_id = getIntent().getIntExtra("open_group_id",0);
    }

    private void initFindView() {
        relative_have_coupons = (RelativeLayout) findViewById(R.id.relative_have_coupons);
        relative_add_address = (RelativeLayout) findViewById(R.id.relative_add_address);
        item_pay_address = findViewById(R.id.item_pay_address);
        tv_address_name = (TextView) findViewById(R.id.tv_address_name);
        tv_address_phone = (TextView)findViewById(R.id.tv_address_phone);
        tv_address_info = (TextView)findViewById(R.id.tv_address_info);
        tv_address_edit = (TextView)findViewById(R.id.tv_address_edit);
        tv_logistics_price = (TextView)findViewById(R.id.tv_logistics_price);
        tv_coupons_price = (TextView)findViewById(R.id.tv_coupons_price);
        tv_coupons_title = (TextView)findViewById(R.id.tv_coupons_title);

        item_group_list = findViewById(R.id.item_group_list);
        image_item_group = (ImageView) findViewById(R.id.image_item_group);
        tv_group_title = (TextView)findViewById(R.id.tv_group_title);
        tv_group_num = (TextView)findViewById(R.id.tv_group_people);
        tv_group_price = (TextView)findViewById(R.id.tv_group_price);
        image_right = (ImageView) findViewById(R.id.image_right);
        tv_current_price = (TextView)findViewById(R.id.tv_current_price);

        tv_pay_price = (TextView)findViewById(R.id.tv_pay_price);
        line_zhifubao_pay = (LinearLayout) findViewById(R.id.line_zhifubao_pay);
        line_weixin_pay = (LinearLayout) findViewById(R.id.line_weixin_pay);
        image_check_zhifubao = (ImageView) findViewById(R.id.image_check_zhifubao);
        image_check_weixin = (ImageView) findViewById(R.id.image_check_weixin);
        btn_go_pay = (Button) findViewById(R.id.btn_go_pay);

        line_zhifubao_pay.setOnClickListener(this);
        line_weixin_pay.setOnClickListener(this);
        relative_add_address.setOnClickListener(this);
        tv_address_edit.setOnClickListener(this);
        btn_go_pay.setOnClickListener(this);
        relative_have_coupons.setOnClickListener(this);
        image_right.setVisibility(View.GONE);

        // Without a usable WeChat app its row is hidden and Alipay is preselected, so
        // isSelectZhifubao is already true before any click.
        if (!Util.isWXAppInstalledAndSupported(this)) {
            line_weixin_pay.setVisibility(View.GONE);
            selectZhifubaoPay();
        }
    }


    public void initTitleBar() {
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("结算");
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.relative_add_address:
                FoodActivitesManager.toEditAddAddress(this,false,null,true);
                break;
            case R.id.relative_have_coupons: //优惠券
                // preGoodsOrder is null until loadData succeeds, so this branch needs the
                // pre-order loaded; a hasCoupon other than "1" opens the coupon explanation page
                // instead of the picker.
                if(!preGoodsOrder.getHasCoupon().equals("1")){//不存在优惠券
                    FoodActivitesManager.toWebIntroduce(this,"优惠券说明","http://www.app.example/yhq.html");
                }else{
                    // The picker gets the buy type and group id; a coupon chosen there is read
                    // back in onActivityResult under REQUEST_CODE_USE_COUPONS.
                    FoodActivitesManager.toOrderCoupos(this,true,group_type,group_id);
                }
                break;
            case R.id.line_zhifubao_pay:
                selectZhifubaoPay();
                break;
            case R.id.line_weixin_pay:
                selectWeixinPay();
                break;
            case R.id.btn_go_pay:
                if (verifyData()) {
                    // Disabled so a second tap cannot post another order while the request runs;
                    // both response callbacks re-enable it, but it stays disabled if verifyData
                    // fails before this point is reached.
                    btn_go_pay.setEnabled(false);
                    payLoadData();
                }
                break;
            case R.id.tv_address_edit:
                FoodActivitesManager.toAddressList(this,true);
                break;
        }
    }

    /**
     * Only the address is checked; the channel always has a value because it is held in a boolean.
     */
    private boolean verifyData() {
        boolean valid = true;
        if(addressList == null){
            FoodUtils.showMsg(this,"请先添加收货地址");
            valid = false;
        }
        return valid;
    }

    /**
     * Swaps the two check icons and records the choice; payLoadData reads only the flag to decide
     * payChannel.
     */
    private void selectWeixinPay() {
        image_check_zhifubao.setImageResource(R.drawable.icon_uncheck_pay);
        image_check_weixin.setImageResource(R.drawable.icon_check_pay);
        isSelectZhifubao = false;
    }

    private void selectZhifubaoPay() {
        image_check_zhifubao.setImageResource(R.drawable.icon_check_pay);
        image_check_weixin.setImageResource(R.drawable.icon_uncheck_pay);
        isSelectZhifubao = true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FoodActivitesManager.popStackActivity(this);
    }

    /**
     * Requests the pre-order summary with the user id, group id and buy type, adding qGroupOrderId
     * only when joining an existing group.
     */
    private void loadData() {
        AnsyRequestParams params = new AnsyRequestParams();
        params.put("qUId", UserInfoModel.getInstance().getuId());
        params.put("qGroupId", group_id);
        params.put("qBuyType",group_type);
        if(group_type == FoodConf.IS_GROUP_JOIN){
            params.put("qGroupOrderId",join_group_id);
        }
        String url = params.getPreGoodsOrder();
        PrintMessage.printLog("预支:"+url+"?"+params.toString());
        HttpUtil.get(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Hidden first so the overlay goes away even when the parsing below throws.
                    hideLoading();
                    String jsonData = new String(responseBody);
                    PrintMessage.printLog("预支付详情:"+jsonData);
                    Type type = new TypeToken<Response2<PreGoodsOrder>>(){}.getType();
                    Gson gson = new Gson();
                    // A parse error, a null result, or a missing hasAddress or hasCoupon flag all
                    // land in the catch and show the empty state.
                    Response2<PreGoodsOrder> response = gson.fromJson(jsonData,type);
                    preGoodsOrder = response.getResult();
                    // With hasAddress "1" the server's address is shown and stored through
                    // setAddressView; otherwise the add-address row is offered and addressList
                    // stays null, which blocks paying.
                    if(preGoodsOrder.getHasAddress().equals("1")){
                        item_pay_address.setVisibility(View.VISIBLE);
                        setAddressView(preGoodsOrder.getAddress());
                    }else{
                        item_pay_address.setVisibility(View.GONE);
                        relative_add_address.setVisibility(View.VISIBLE);
                    }
                    // Both branches keep the coupon row visible; without a coupon it turns into a
                    // link to get one, and couponsList stays null so the full price is shown.
                    if(preGoodsOrder.getHasCoupon().equals("1")){
                        relative_have_coupons.setVisibility(View.VISIBLE);
                        setCouponsView(preGoodsOrder.getCoupon());
                    }else{
                        relative_have_coupons.setVisibility(View.VISIBLE);
                        tv_coupons_price.setVisibility(View.GONE);
                        tv_coupons_title.setText("获取优惠券");
                    }
                    // Runs after setCouponsView so the displayed total already includes the
                    // coupon.
                    setGoodView(preGoodsOrder);
                } catch (Exception e) {
                    setEmptyTitle("查询信息失败");
                    dataEmpty();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideLoading();
                setEmptyTitle("查询信息失败");
                dataEmpty();
            }
        });
    }

    /**
     * Fills the item details and works out the amount to pay from the item price, postage and any
     * coupon in couponsList.
     */
    private void setGoodView(PreGoodsOrder preGoodsOrder) {
        tv_group_price.setText("团购价:¥"+preGoodsOrder.getGroupPrice());
        tv_group_title.setText(preGoodsOrder.getTitle());
        ImageLoader.getInstance().displayImage(preGoodsOrder.getImgUrl(),image_item_group, FoodApplication.getDisplayImageOptions(), null);
        tv_current_price.setText("¥"+preGoodsOrder.getItemPrice());
        // Coupon type 2 makes the total 0; any other coupon subtracts its money value, showing 0
        // when the item price is at or below it. Example: item 30.00, coupon 5, postage 6 gives 30
        // - 5 + 6 = 31 formatted by FoodConf.df; item 4.00 with coupon 5 shows ¥0.
        if(couponsList != null){
            switch (couponsList.getCouponType()){
                case 2:
                    tv_pay_price.setText("¥0");
                    break;
                default:
                    if(preGoodsOrder.getItemPrice() <= Double.valueOf(couponsList.getMoney())){
                        tv_pay_price.setText("¥0");
                    }else{
                        tv_pay_price.setText("¥"+ FoodConf.df.format(preGoodsOrder.getItemPrice()- Double.valueOf(couponsList.getMoney())+preGoodsOrder.getPostFee()));
                    }
                    break;
            }
        }else{
            // No coupon: item 30.00 and postage 6 display as 36 after formatting.
            tv_pay_price.setText("¥"+FoodConf.df.format(preGoodsOrder.getItemPrice()+preGoodsOrder.getPostFee()));
        }
        // Exact comparison with 0.00; a zero fee shows "¥0" without the postage label.
        if(preGoodsOrder.getPostFee() == 0.00){
            tv_logistics_price.setText("¥"+0);
        }else{
            tv_logistics_price.setText("邮费：¥"+preGoodsOrder.getPostFee());
        }
        tv_group_num.setText("参团人数："+preGoodsOrder.getGroupNumber()+"人");
    }

    /**
     * Stores the address used for paying and swaps the add-address row for the filled address
     * block; the info line joins province, city, area and street with no separator.
     */
    private void setAddressView(AddressList addressList) {
        this.addressList = addressList;
        relative_add_address.setVisibility(View.GONE);
        item_pay_address.setVisibility(View.VISIBLE);
        tv_address_name.setText(addressList.getReceiver());
        tv_address_phone.setText(addressList.getTelephone());
        tv_address_info.setText(addressList.getProvince() + addressList.getCity() + addressList.getArea() + addressList.getStreet());
    }

    /**
     * Type 2 is labelled as a free-order coupon; any other type shows its money value as the
     * reduction.
     */
    private void setCouponsView(CouponsList coupons) {
        this.couponsList = coupons;
        if(couponsList.getCouponType() == 2){
            tv_coupons_price.setText("开团免单券");
        }else{
            tv_coupons_price.setText("使用后可减"+coupons.getMoney()+"元");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when data is non-null; a missing bundle leaves the current
        // address or coupon unchanged.
        if(requestCode == FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS && data != null){ //收获地址
           Bundle bundle =  data.getBundleExtra("bundle");
            if(bundle != null){
               // Expects an AddressList serialized under "address" inside the "bundle" extra.
               AddressList addressList = (AddressList) bundle.getSerializable("address");
                setAddressView(addressList);
            }
        }else if(requestCode == FoodConf.REQUEST_CODE_USE_COUPONS && data != null){//优惠券
            Bundle bundle =  data.getBundleExtra("bundle");
            if(bundle != null){
                CouponsList couponsList = (CouponsList) bundle.getSerializable("coupons");
                setCouponsView(couponsList);
                // The pay price is worked out again with the chosen coupon.
                setGoodView(preGoodsOrder);
            }
        }
    }

    /**支付操作*/
    private void payLoadData() {
        showLoading(getResources().getColor(R.color.transparent_background));
        AnsyRequestParams params =  new AnsyRequestParams();
        params.put("uId", UserInfoModel.getInstance().getuId());
        // addressList is non-null here because onClick only calls this after verifyData passes.
        params.put("addressId", addressList.getAddressId());
        params.put("groupId", preGoodsOrder.getGroupId());
        if(group_type == FoodConf.IS_GROUP_JOIN){
            params.put("groupOrderId",join_group_id);
        }
        params.put("buyType", group_type);
        if(isSelectZhifubao){ //选择支付宝
            params.put("payChannel", 1);
        }else{
            params.put("payChannel", 0); //微信支付
        }
        if(couponsList != null){
            params.put("isUseCoupon", 1); //是否是应用优惠券 0不是 1是
            params.put("couponDetailId", couponsList.getCouponDetailId());
        }else{
            params.put("isUseCoupon", 0); //是否是应用优惠券 0不是 1是
        }
        params.put("orderChannel", 2);
        String url = params.getCreateGoodsOrder();
        PrintMessage.printLog("支付url:"+url+"?"+params.toString());
        HttpUtil.post(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideLoading();
                    btn_go_pay.setEnabled(true);
                    hideLoading();
                    String data = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(data);
                    // status is compared as a string; any value other than "200" shows the
                    // server's message, and a missing key throws into the catch.
                    if(jsonObject.getString("status").equals("200")){
                        PrintMessage.printLog("支付报文详情:"+data);
                        Type type = new TypeToken<Response2<PayChannelModel>>(){}.getType();
                        Gson gson = new Gson();
                        Response2<PayChannelModel> response = gson.fromJson(data,type);
                        channelModel = response.getResult();
                        // No result, or a channel outside 0 to 2, shows the retry message.
                        if(channelModel!= null && channelModel.getPayChannel() == 0){ //微信支付
                            startWeixinPay(channelModel.getWeChatInfo());
                        }else if(channelModel != null && channelModel.getPayChannel() == 1){ //支付宝
                            startAliayPay(channelModel.getAlipayInfo());
                        }else if(channelModel != null && channelModel.getPayChannel() == 2){ //站内支付
                            paySuccessInnerPay(channelModel.getInnerPayInfo());
                        }else{
                            FoodUtils.showMsg(HomePayActivity.this,"支付失败重新支付");
                        }
                    }else{
                        FoodUtils.showMsg(HomePayActivity.this,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FoodUtils.showMsg(HomePayActivity.this,"支付失败重新支付");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideLoading();
                btn_go_pay.setEnabled(true);
                // responseBody is null when the request never reached the server
                String data = responseBody == null ? "" : new String(responseBody);
                FoodUtils.showMsg(HomePayActivity.this,"支付失败");
                PrintMessage.printLog("支付失败:" + data);
            }
        });
    }

    /**
     * Records buyType, order number and group order id in the shared Constant.PAY_RESULT_DATA
     * string, e.g. "buyType:1&orderId:A1&groupOrderId:7", then fills req from the server's signed
     * fields and leaves the send to the handler.
     */
    private void startWeixinPay(WeixinPayData pay_data) {
        Constant.PAY_RESULT_DATA = "buyType:"+group_type+"&orderId:"+pay_data.getOrderNo()+"&groupOrderId:"+pay_data.getGroupOrderId();
        req.appId = pay_data.getAppId();
        req.partnerId = pay_data.getPartnerId();
        req.prepayId = pay_data.getPrepayId();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = pay_data.getNonceStr();
        req.timeStamp = pay_data.getTimestamp();
        req.sign = pay_data.getSign();
        handler.sendEmptyMessage(0);
    }
    /**
     * Passes the order string in a message with what 1, so AliPay.startAppPay is called from the
     * handler.
     */
    private void startAliayPay(AliPayData data) {
        PrintMessage.printLog("支付报文：" + data.getOrderInfo());
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = data.getOrderInfo();
        handler.sendMessage(message);
    }

    /**
     * Created with the looper of the thread that constructs the activity; message 0 sends the
     * prepared WeChat request, message 1 starts Alipay with the order string in obj.
     */
    Handler  handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: //微信支付
                    msgApi.registerApp("YOUR_WECHAT_APP_ID");
                    msgApi.sendReq(req);
                    break;
                case 1: //支付宝支付
                    pay.startAppPay((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     */
    @Override
    public void paySuccess() {
        // Group purchases (opening or joining) clear the stacked activities and open the group
        // detail for the Alipay group order id; solo purchases open the success screen with the
        // order number.
        if(group_type != FoodConf.IS_GROUP_SELf) {//不是单独购买
            FoodActivitesManager.clearFinishActivity();
            FoodActivitesManager.toGroupDetial(HomePayActivity.this, Integer.valueOf(channelModel.getAlipayInfo().getGroupOrderId()), false);
        }else{
            FoodActivitesManager.toPaySelfSuccess(this,channelModel.getAlipayInfo().getOrderNo());
        }
    }
    /**
     * Same routing as paySuccess, but from the in-app settlement info, called directly from the
     * order response.
     */
    public void paySuccessInnerPay(InnerPayInfo info) {
        if(group_type != FoodConf.IS_GROUP_SELf) {//不是单独购买
            FoodActivitesManager.clearFinishActivity();
            FoodActivitesManager.toGroupDetial(HomePayActivity.this, Integer.valueOf(info.getGroupOrderId()), false);
        }else{
            FoodActivitesManager.toPaySelfSuccess(this,info.getOrderNo());
        }
    }

    @Override
    public void payFailure() {
        // On Alipay failure this screen and the stacked ones close and the order detail opens for
        // the Alipay order number.
        finish();
        FoodActivitesManager.clearFinishActivity();
        FoodActivitesManager.toOrderDetial(HomePayActivity.this,channelModel.getAlipayInfo().getOrderNo(),false);
    }
}
