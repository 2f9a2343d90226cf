/*
 * Starts an Alipay payment on a background thread and reports the outcome through a PayBack
 * callback. startAppPay runs the blocking PayTask.pay call off the calling thread and posts the
 * raw result string to mHandler, which is bound to the Looper of the thread that constructed this
 * object. The handler parses the result with AliPayResult and verifies its signature against
 * RSA_PUBLIC. It calls paySuccess for status 9000 or 8000 and payFailure in every other case. The
 * context must be an Activity, since it is cast to one for PayTask.
 */
package com.dalranor.xunshizheshuo.pay.zhifubao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class AliPay {

	private String payInfo;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Message codes that mHandler switches on to tell a payment result from a check result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private PayBack payBack;

	public interface PayBack {

		public void paySuccess();

		public void payFailure();

	}

	public AliPay(Context context, PayBack payBack) {
		this.context = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("\u6b63\u5728\u542f\u52a8\u652f\u4ed8\u5b9d\u652f\u4ed8\u63d2\u4ef6,\u8bf7\u7a0d\u5019");
		this.payBack = payBack;
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj"
			+ "/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6r"
			+ "Aoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5K"
			+ "siNG9zpgmLCUYuLkxpLQIDAQAB";

	public void startAppPay(final String orderInfo) {

		this.payInfo = orderInfo;

		// PayTask.pay blocks until the payment flow finishes, so it runs on its own thread and
		// hands its result back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);

				// Posting the result as a message moves the callback and the dialog handling onto
				// the handler's thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Dismisses the progress dialog before reporting success, and is reached for both accepted
	 * status codes.
	 */
	public void payRes(String data) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		payBack.paySuccess();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

				// 验签
				boolean isSuccess = SignUtils.verify(
						payResult.getSignString(), payResult.getUnSignString(), RSA_PUBLIC);
				// A failed signature check reports failure whatever the status code says.
				if (isSuccess) { // 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						payRes(resultInfo);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						payRes(resultInfo);
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						payBack.payFailure();
					}
				}else{
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					payBack.payFailure();
				}
				break;
			}
			// Shows a short toast with the message object appended to the prefix text.
			case SDK_CHECK_FLAG: {
				Toast.makeText(context, "\u68c0\u67e5\u7ed3\u679c\u4e3a\uff1a" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

}
