package com.dalranor.xunshizheshuo.start;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodActivity;
import com.dalranor.xunshizheshuo.code.util.SysConfigFileUtil;
import com.dalranor.xunshizheshuo.manager.FoodActivitesManager;

public class StartActivity extends BaseFoodActivity {
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	private ImageView artgoerIv;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		artgoerIv = (ImageView) findViewById(R.id.imageView1);

		// Waits SPLASH_DISPLAY_LENGHT (2000 ms) before leaving the splash screen. The runnable
		// finishes this activity on both paths, so back never returns here; leaving the splash
		// earlier drops it (onDestroy).
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!SysConfigFileUtil.getUserFristIntoApp()) {
					// The flag is set before opening the welcome page, so every later launch goes
					// straight to the main page.
					SysConfigFileUtil.setUserFristIntoApp(true);
					FoodActivitesManager.toWelcome(StartActivity.this, false);
					finish();
				} else {
					FoodActivitesManager.toMain(StartActivity.this);
					finish();
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
