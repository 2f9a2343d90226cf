/*
 * Collects an avatar image and a nickname and posts them to the server, either to finish a new
 * registration or to edit an existing profile, depending on the "isEdit" intent extra. onCreate
 * binds the views, reads the extras and then sets up the title bar. In edit mode the title bar
 * setup also prefills the nickname and loads the stored avatar into the static picBitmap. Tapping
 * the avatar opens a dialog that launches either an album picker or a camera capture, and
 * onPhotoCropped decodes the cropped result into picBitmap. Submitting validates picBitmap and the
 * nickname, uploads them, and on a "200" status copies the returned user into the UserInfoModel
 * singleton before finishing.
 */
package com.dalranor.xunshizheshuo.business.me;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalranor.xunshizheshuo.FoodConf;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BasePhotoCropAtivity;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.code.view.CircleImageView;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.common.ChooseImgDialog;
import com.dalranor.xunshizheshuo.data.Response2;
import com.dalranor.xunshizheshuo.data.UserInfoModel;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;
import com.dalranor.xunshizheshuo.photo.SelectMainActivity;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * 完善用户信息:头像，昵称
 */
public class RegisterPhoneFinishActivity extends BasePhotoCropAtivity implements View.OnClickListener{

	private ImageView image_cancel;
	private EditText edit_userName;
	private Button btn_register_finish;
	private TextView tv_title;//标题
	private CircleImageView image_user_head;



	public static final int PHOTO_CODE= 1001;// 拍照
	public static final int ABLUM_CODE= 1002;// 相册 pic
	public static final int PHOTO_CROP=1003;// 剪切
	/**
	 * Holds the avatar that will be uploaded. It is set either when the existing avatar finishes
	 * loading or after a crop. While it is null, submitting is blocked with a prompt to upload an
	 * avatar.
	 */
	public  static Bitmap picBitmap = null;//图像

	/**
	 * A single CropParams object shared by every instance of this activity. Its uri is both the
	 * camera capture target and the file that onPhotoCropped decodes, and getCropParams hands it
	 * to the base class.
	 */
	static CropParams mCropParams = new CropParams();
	private boolean isEdit = false;
	private int uid;

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_finsh);
		// Because picBitmap is static, it would otherwise still hold a previous instance's image
		// and let verification pass without a new pick.
		picBitmap=null;
		findView();
		// The extras must be read before initTitleBar, which branches on isEdit. findView must run
		// first too, because initTitleBar writes into the bound views.
		editOrRegisterUser();
		initTitleBar();
	}

	private void editOrRegisterUser() {
		isEdit = getIntent().getBooleanExtra("isEdit",false);
		// A missing "uid" extra becomes 0, and that value is still sent as "uId".
		uid = getIntent().getIntExtra("uid",0);
	}

	/**
	 * 初始化TitleBar
	 */
	public void initTitleBar() {
		BaseTitlebar mTitleBar = (BaseTitlebar) findViewById(R.id.title_bar);
		if(isEdit)
		{
			mTitleBar.setTitle("修改资料");
			tv_title.setText("修改头像");
			if(UserInfoModel.getInstance().getNick()!=null){
				edit_userName.setText(UserInfoModel.getInstance().getNick());
			}
			// The avatar is only loaded when the stored URL is non-null and non-empty. The clear
			// button and the "保存" label are likewise only set in this branch.
			if(UserInfoModel.getInstance().getAvatar()!=null&&
					!UserInfoModel.getInstance().getAvatar().equals("")){
				image_cancel.setVisibility(View.VISIBLE);
				btn_register_finish.setText("保存");
				tv_title.setTextColor(getResources().getColor(R.color.group_gray_color));
				ImageLoader.getInstance().displayImage(UserInfoModel.getInstance().getAvatar(), image_user_head, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The decoded server avatar becomes the upload source, so a nickname-only
						// edit can be saved without picking a new image. If loading fails,
						// picBitmap stays null.
						picBitmap=loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}else{
				image_user_head.setImageResource(R.drawable.sign_in_camara);
			}
		}else{
			mTitleBar.setTitle("完善信息");
			tv_title.setText("上传头像");
			btn_register_finish.setText("完成");
			image_user_head.setImageResource(R.drawable.sign_in_camara);
		}
		mTitleBar.setBackButton(R.drawable.btn_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

	}

	private void findView() {
		image_cancel= (ImageView) findViewById(R.id.image_cancel);
		edit_userName = (EditText) findViewById(R.id.edit_userName);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_register_finish = (Button) findViewById(R.id.btn_register_finish);
		image_user_head = (CircleImageView) findViewById(R.id.image_user_head);
		image_user_head.setOnClickListener(this);
		image_cancel.setOnClickListener(this);
		btn_register_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image_user_head:
				chooseImgDialog();
				break;
			case R.id.image_cancel:
				edit_userName.setText("");
				break;
			case R.id.btn_register_finish:
				if(userInfoVerify()){
					loadEditUserHead();
				}
				break;
		}
	}

	/**
	 * Returns true only when an image exists and the nickname has 1 to 19 characters. For example,
	 * "abc" passes, while a 20-character nickname shows the length message. The image is checked
	 * first, so only one message appears per tap.
	 */
	private boolean userInfoVerify() {
		if(picBitmap==null){
			FoodUtils.showMsg(this,"请上传用户头像");
		}else if(edit_userName.getText().toString()!=null
				&&(!edit_userName.getText().toString().equals("")
				&&edit_userName.getText().toString().length() < 20)){
			return true;
		}else {
			FoodUtils.showMsg(this,"请输入有效长度的昵称");
		}
		return false;

	}

	/**
	 * 请求编辑用户,或注册用户头像和昵称
	 */
	private void loadEditUserHead() {
		// picBitmap is non-null here because onClick only calls this after userInfoVerify
		// succeeds. addType is "1" when editing and "0" when registering.
		showLoading();
		AnsyRequestParams req = new AnsyRequestParams();
		AsyncHttpClient client = HttpUtil.getClient();
		req.put("uId", uid);
		req.put("avatarFile", Bitmap2StrByBase64(picBitmap));
		req.put("nick", edit_userName.getText().toString());
		if(isEdit){
			req.put("addType", "1");
		}else{
			req.put("addType", "0");
		}
		String url = req.getPerfectUserInfo();
		client.post(url, req, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				hideLoading();
				try {
					hideSoftKeyboard();
					String str= new String(bytes);
					PrintMessage.printLog("返回值:"+str);
					Type type = new TypeToken<Response2<UserInfoModel>>(){}.getType();
					Gson gson = new Gson();
					Response2<UserInfoModel> res = gson.fromJson(str, type);
					// Only the string status "200" counts as success. Any other status shows the
					// failure message and keeps the screen open. A parse error or a null status
					// throws and is caught below with the same message.
					if(res.getStatus().equals("200")){
						UserInfoModel model = res.getResult();
						// The returned user is copied into the shared singleton first and then
						// synced, so later reads see the updated nick and avatar.
						UserInfoModel.getInstance().copy(model);
						UserInfoModel.getInstance().sync();
						if(isEdit){
							finish();
						}else{
							// In register mode the caller receives FoodConf.REQUEST_CODE_LOGIN as
							// the result code, with no data.
							setResult(FoodConf.REQUEST_CODE_LOGIN,null);
							finish();
						}
					}else{
						FoodUtils.showMsg(RegisterPhoneFinishActivity.this,"请求失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					FoodUtils.showMsg(RegisterPhoneFinishActivity.this,"请求失败");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				hideLoading();
				FoodUtils.showMsg(RegisterPhoneFinishActivity.this,"请求失败");
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first so the base class sees every result. Any child returning
		// REQUEST_CODE_LOGIN, whatever the request code, is passed upward, and this activity is
		// then removed from the FoodActivitesManager stack and finished.
		if(resultCode==FoodConf.REQUEST_CODE_LOGIN){
			setResult(FoodConf.REQUEST_CODE_LOGIN,null);
			FoodActivitesManager.popStackActivity(this);
			finish();
		}
	}

	/**
	 * 选择图像
	 */
	private void chooseImgDialog(){
		ChooseImgDialog.Builder builder =  new ChooseImgDialog.Builder(this);
		builder.setAblumClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegisterPhoneFinishActivity.this, SelectMainActivity.class);
				// The album picker is started with request code 127. The camera below uses 128 and
				// writes its capture to mCropParams.uri.
				startActivityForResult(intent, 127);
			}
		});
		builder.setCarmeaClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
				startActivityForResult(intent, 128);
			}
		});
		builder.create().show();
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}
	@Override
	public void onPhotoCropped(Uri uri) {
		// The bitmap is decoded from the shared mCropParams.uri, not from the uri argument.
		picBitmap = CropHelper.decodeUriAsBitmap(this, mCropParams.uri);
		updateImage();
	}


	private void updateImage() {
		// If decoding yields null, the previously shown image and picBitmap are left as they were.
		if(picBitmap !=null){
			image_user_head.setImageBitmap(picBitmap);
		}
	}

	/**
	 * bitmap 转base64
	 * @param bit
	 * @return String的字符创
	 */
	public String Bitmap2StrByBase64(Bitmap bit){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		// The image is compressed to JPEG at quality 90. Base64.DEFAULT wraps the output with line
		// breaks, and that wrapped text is sent as "avatarFile".
		bit.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		byte[] bytes=bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

}
