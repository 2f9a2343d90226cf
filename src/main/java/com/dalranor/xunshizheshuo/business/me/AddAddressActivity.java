/*
 * Lets the user create a new delivery address or edit and delete an existing one. The edit flag
 * and any existing AddressList come from the launching intent, and the form is filled from that
 * model. The model, addressList, is shared mutable state. The type radios write to it, the
 * province/city/district wheel dialog writes to it, and validation copies the text fields into it
 * before loadData posts it. On a successful save or delete the activity hands a result back to its
 * caller and finishes. The wheel data and the current province, city, district and zip names are
 * fields inherited from the base activity.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kankan.wheel.widget.ArrayWheelAdapter;
import com.kankan.wheel.widget.OnWheelChangedListener;
import com.kankan.wheel.widget.WheelView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseAddressActivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.AddressList;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo_lib.DensityUtil;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One onChanged callback serves all three wheels and tells them apart by reference.
 */
public class AddAddressActivity extends BaseAddressActivity implements OnWheelChangedListener, View.OnClickListener {
    private EditText edit_address_people, edit_address_phone, edit_address_info;
    private TextView edit_address_area;
    private RadioButton radio_work, radio_home;
    /**
     * Chosen once from the intent. It decides the title, whether the delete button shows, the save
     * button colour, and whether the server request is an edit or an add.
     */
    private boolean isEdit;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private Button btn_detele;
    /**
     * Built on the first tap of the area field, then kept and toggled so later opens reuse the
     * same wheels and selection.
     */
    private Dialog mCityDialog;
    private View view = null;
    /**
     * The single model that every form path reads and writes. It is replaced only in
     * addressEditOrAdd.
     */
    private AddressList addressList;
    private boolean isDefault = false;
    /**
     * Built lazily by deteleDialog and reused on later taps.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        // Registers this screen with the manager's activity stack. onDestroy pops it again, so the
        // two calls stay paired.
        FoodActivitesManager.pushStackActivity(this);
        // Must run before initTitleBar, which reads addressList and isEdit. initView must also run
        // first because initTitleBar writes into the views it finds.
        addressEditOrAdd();
        initView();
        initTitleBar();
    }

    private void addressEditOrAdd() {
        isEdit = getIntent().getBooleanExtra("address_edit", false);
        isDefault = getIntent().getBooleanExtra("address_edit_default", false);
        if (isEdit) {
            // In edit mode the caller must put a serializable AddressList under "address_data".
            // initTitleBar reads its fields straight away.
            addressList = (AddressList) getIntent().getSerializableExtra("address_data");
        } else {
            // A fresh model has no address type until a radio is checked, and assertAddressInfo
            // rejects that case.
            addressList = new AddressList();
        }
    }


    private void initView() {
        radio_work = (RadioButton) findViewById(R.id.radio_work);
        radio_home = (RadioButton) findViewById(R.id.radio_home);
        edit_address_people = (EditText) findViewById(R.id.edit_address_people);
        edit_address_phone = (EditText) findViewById(R.id.edit_address_phone);
        edit_address_area = (TextView) findViewById(R.id.edit_address_area);
        edit_address_info = (EditText) findViewById(R.id.edit_address_info);
        btn_detele = (Button) findViewById(R.id.btn_detele);
        edit_address_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard();
                UiViewCity();
            }
        });

        // The radios map to type codes: work writes "1" and home writes "0". These same strings
        // are sent as addressType and matched in initTitleBar.
        radio_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addressList.setAddressType("1");
                }
            }
        });
        radio_home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addressList.setAddressType("0");
                }
            }
        });

        edit_address_people.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only in add mode, the save button turns the active colour once the receiver name
                // has any text and turns gray when it is empty. This is only a visual cue, because
                // a tap is still checked by assertAddressInfo.
                if (!isEdit) {
                    if (s.length() > 0) {
                        mTitleBar.getRightTextButton().setTextColor(getResources().getColor(R.color.tab_head_color));
                    } else {
                        mTitleBar.getRightTextButton().setTextColor(getResources().getColor(R.color.group_gray_color));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    public void initTitleBar() {
        mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
        if (isEdit) {
            mTitleBar.setTitle("编辑地址");
            edit_address_people.setText(addressList.getReceiver());
            edit_address_phone.setText(addressList.getTelephone());
            // Joins the three parts with single spaces, whereas showSelectedResult uses two
            // spaces.
            edit_address_area.setText(addressList.getProvince() + " " + addressList.getCity() + " " + addressList.getArea());
            edit_address_info.setText(addressList.getStreet());
            // Checking a radio here also fires its listener, which writes the same code back into
            // addressList.
            if (addressList.getAddressType().equals("0")) {
                radio_home.setChecked(true);
            } else if (addressList.getAddressType().equals("1")) {
                radio_work.setChecked(true);
            }
            mTitleBar.getRightTextButton().setTextColor(getResources().getColor(R.color.tab_head_color));
            btn_detele.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setTitle("新增地址");
            // New addresses start with isDefault "0" in the model. loadData sends the integer 1
            // for adds instead of reading this value.
            addressList.setIsDefault("0");
            btn_detele.setVisibility(View.GONE);
        }
        mTitleBar.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.getRightTextButton().setVisibility(View.VISIBLE);
        mTitleBar.getRightTextButton().setText("保存");
        if (isEdit) {
            mTitleBar.getRightTextButton().setTextColor(getResources().getColor(R.color.tab_head_color));
        } else {
            mTitleBar.getRightTextButton().setTextColor(getResources().getColor(R.color.group_gray_color));
        }
        mTitleBar.getRightTextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // assertAddressInfo copies the text fields into addressList as a side effect. The
                // request goes out only when every check passes.
                if (assertAddressInfo()) {
                    loadData();
                }

            }
        });
        btn_detele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deteleDialog();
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
        // Leaves without setting a result, the same as the title bar back button.
        finish();
    }

    private void setUpViews(View v) {
        mViewProvince = (WheelView) v.findViewById(R.id.id_province);
        mViewCity = (WheelView) v.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
        // The 12 dp size is converted to pixels so the wheel text scales with screen density.
        mViewProvince.setTextSize(DensityUtil.dip2px(this, 12f));
        mViewCity.setTextSize(DensityUtil.dip2px(this, 12f));
        mViewDistrict.setTextSize(DensityUtil.dip2px(this, 12f));
    }

    private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);
    }

    /**
     * Fills the province data, then selects province 0 and cascades through updateCities and
     * updateAreas. That way all three wheels and the current names agree before the dialog is
     * first shown.
     */
    private void setUpData() {
        initProvinceDatas();
        mViewProvince.setAdapter(new ArrayWheelAdapter<String>(mProvinceDatas, 20));
        mViewProvince.setCurrentItem(0);
        // 设置可见条目数量
        mViewProvince.setVisibleItems(5);
        updateCities();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes cascade downward. A new province rebuilds the city and district wheels at item
        // 0, and a new city rebuilds only the districts. A new district just updates the district
        // name and zip code.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // Relies on mCurrentCityName, which updateAreas sets, so newValue indexes the district
            // list of the city currently shown.
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
    }

    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();

        // Guards against a province missing from the map, a null list, or a city index past the
        // end of the list. For example, a province with 3 cities and pCurrent 3 takes the else
        // branch.
        if (mCitisDatasMap.containsKey(mCurrentProviceName) && mCitisDatasMap.get(mCurrentProviceName) != null && mCitisDatasMap.get(mCurrentProviceName).length > pCurrent) {
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
            String[] areas = mDistrictDatasMap.get(mCurrentCityName);

            // A city with no districts gets one blank entry, so the wheel is never empty and the
            // district name becomes "".
            if (areas == null) {
                areas = new String[]{""};
            }
            mCurrentDistrictName = areas[0];
            mViewDistrict.setAdapter(new ArrayWheelAdapter<String>(areas, 20));
            mViewDistrict.setCurrentItem(0);
            mViewDistrict.setVisibleItems(5);
        } else {
            // Clears only the district name. mCurrentCityName keeps whatever value it had before.
            mCurrentDistrictName = "";
        }
    }

    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        // Indexes mProvinceDatas directly, so initProvinceDatas must have left it non-empty.
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province with no cities gets one blank entry. updateAreas then takes its else branch
        // and clears the district.
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setAdapter(new ArrayWheelAdapter<String>(cities, 20));
        mViewCity.setCurrentItem(0);
        mViewCity.setVisibleItems(5);
        // Always chained here, so any province change also resets the district wheel.
        updateAreas();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:
                showSelectedResult();
                break;
        }
    }

    /**
     * Copies the current wheel names into the model and the label. The district can be "" when the
     * chosen city has no districts.
     */
    private void showSelectedResult() {
        addressList.setProvince(mCurrentProviceName);
        addressList.setCity(mCurrentCityName);
        addressList.setArea(mCurrentDistrictName);
        edit_address_area.setText(mCurrentProviceName + "  " + mCurrentCityName + "  " + mCurrentDistrictName);
    }


    /**
     * The first call inflates the dialog, wires its buttons, fills the wheels and shows it at the
     * bottom. Later calls only toggle its visibility, so the last wheel positions remain.
     */
    public void UiViewCity() {
        if (mCityDialog == null) {
            View views = getLayoutInflater().inflate(R.layout.custom_address, null, false);
            mCityDialog = new Dialog(this, R.style.Dialog_Fullscreen_City);
            // The dialog can't be cancelled with back or an outside touch, so only the two buttons
            // close it.
            mCityDialog.setCancelable(false);
            mCityDialog.setContentView(views);
            Button btn_confirm = (Button) views.findViewById(R.id.btn_confirm);
            Button btn_cancel = (Button) views.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel leaves addressList untouched, so the area chosen earlier is kept.
                    mCityDialog.dismiss();

                }
            });
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectedResult();
                    mCityDialog.dismiss();
                }
            });
            setUpViews(views);
            setUpListener();
            setUpData();
            mCityDialog.getWindow().setGravity(Gravity.BOTTOM);
            mCityDialog.show();
        } else {
            if (mCityDialog.isShowing()) {
                mCityDialog.dismiss();
            } else {
                mCityDialog.show();
            }
        }
    }

    /**
     * Sends a GET request with uId and addressId. A JSON status of the string "200" counts as
     * success: the activity sets a result with no data and finishes. Any other status shows a
     * failure message.
     */
    private void loadDeteleAddress() {
        showLoading();
        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        ansyRequestParams.put("addressId", addressList.getAddressId());
        String url = ansyRequestParams.getUserDeteleAddress();
        PrintMessage.printLog("地址:" + url);
        HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The loading view is hidden before parsing, so it also clears when parsing
                    // throws and the exception is only printed.
                    hideLoading();
                    String str = new String(responseBody);
                    PrintMessage.printLog("成功：" + str);
                    JSONObject json = new JSONObject(str);
                    if (json.getString("status").equals("200")) {
                        // The request-code constant is used as the result code, so the caller must
                        // compare against that value.
                        setResult(FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS, null);
                        finish();
                    } else {
                        FoodUtils.showMsg(AddAddressActivity.this, "删除地址失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                PrintMessage.printLog("失败：" + statusCode);
                hideLoading();
            }
        });
    }

    /**
     * Builds the save request. addType "2" means an edit and carries addressId; "1" means a new
     * address. isDefault comes from the model when editing but is the integer 1 when adding. The
     * form fields are sent from addressList as they were filled in by validation.
     */
    private void loadData() {
        showLoading();
        AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
        ansyRequestParams.put("uId", UserInfoModel.getInstance().getuId());
        if (isEdit) {
            ansyRequestParams.put("addType", "2");
            ansyRequestParams.put("addressId", addressList.getAddressId());
        } else {
            ansyRequestParams.put("addType", "1");
        }
        ansyRequestParams.put("addressType", addressList.getAddressType());
        ansyRequestParams.put("receiver", addressList.getReceiver());
        ansyRequestParams.put("telephone", addressList.getTelephone());
        ansyRequestParams.put("province", addressList.getProvince());
        ansyRequestParams.put("city", addressList.getCity());
        ansyRequestParams.put("area", addressList.getArea());
        ansyRequestParams.put("street", addressList.getStreet());
        if (isEdit) {
            ansyRequestParams.put("isDefault", addressList.getIsDefault());
        } else {
            ansyRequestParams.put("isDefault", 1);
        }
        String url = ansyRequestParams.getAddressAdd();
        PrintMessage.printLog("地址:" + url + "?" + ansyRequestParams.toString());
        HttpUtil.post(url, ansyRequestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideLoading();
                    String str = new String(responseBody);
                    PrintMessage.printLog("成功：" + str);
                    Type listType = new TypeToken<Response2<AddressList>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The body is parsed as a Response2 wrapper around an AddressList. A missing
                    // or null result is treated as a failure.
                    Response2<AddressList> resp = gson.fromJson(str, listType);
                    // This local shadows the field, so the address returned to the caller is the
                    // server's copy and not the form model.
                    AddressList addressList = resp.getResult();
                    if (addressList != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("address", addressList);
                        // The caller finds the saved address under the key "address" inside a
                        // Bundle stored under "bundle".
                        intent.putExtra("bundle", bundle);
                        setResult(FoodConf.REQUEST_CODE_ADDEDIT_ADDRESS, intent);
                        finish();
                    } else {
                        FoodUtils.showMsg(AddAddressActivity.this, "添加地址失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                PrintMessage.printLog("失败：" + statusCode);
                hideLoading();
            }
        });
    }

    private void deteleDialog() {
        if (alertDialog == null) {
            // The dialog is shown before its window content is replaced. AlertDialog installs its
            // own layout when first shown, so setting content earlier would be overwritten.
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.custom_login_out);
            TextView tv_share_content = (TextView) window.findViewById(R.id.tv_share_content);
            TextView login_out_cancel = (TextView) window.findViewById(R.id.login_out_cancel);
            TextView login_out_sure = (TextView) window.findViewById(R.id.login_out_sure);
            tv_share_content.setText("你确定需要删除该地址？");
            login_out_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            login_out_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the confirmation first, then starts the delete request, which shows
                    // its own loading view.
                    alertDialog.dismiss();
                    loadDeteleAddress();
                }
            });
        } else {
            alertDialog.show();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a single message. For
     * example, an empty phone and an empty street report only the phone. The phone must also pass
     * isMobileNum. A province equal to the "请选择" placeholder is rejected, while the city and area
     * are not checked.
     */
    private boolean assertAddressInfo() {
        boolean valid = false;
        addressList.setReceiver(edit_address_people.getText().toString());
        addressList.setTelephone(edit_address_phone.getText().toString());
        addressList.setStreet(edit_address_info.getText().toString());
        if (addressList.getAddressType() == null) {
            FoodUtils.showMsg(AddAddressActivity.this, "请选择地址类型家或公司");
        } else if (addressList.getReceiver() == null || addressList.getReceiver().equals("")) {
            FoodUtils.showMsg(AddAddressActivity.this, "请输入用户信息");
        } else if (addressList.getTelephone() == null || addressList.getTelephone().equals("") || !FoodUtils.isMobileNum(addressList.getTelephone())) {
            FoodUtils.showMsg(AddAddressActivity.this, "请输入有效手机号");
        } else if (addressList.getProvince() == null || addressList.getProvince().equals("") || addressList.getProvince().equals("请选择")) {
            FoodUtils.showMsg(AddAddressActivity.this, "请选择地址信息");
        } else if (addressList.getStreet() == null || addressList.getStreet().equals("")) {
            FoodUtils.showMsg(AddAddressActivity.this, "请输入街道信息");
        } else {
            valid = true;
        }
        return valid;
    }
}
