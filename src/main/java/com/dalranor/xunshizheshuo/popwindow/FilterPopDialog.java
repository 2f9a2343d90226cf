/*
 * Full-screen popup that fetches goods categories from the server and shows them as selectable
 * tiles in a GoodFlowLayout. The constructor wires the title bar close button and calls
 * loadCategory. On success that call parses the JSON with Gson, replaces goodKindVoModels, marks
 * the first entry selected and builds a FilterTypeUI to draw the tiles. FilterTypeUI tracks the
 * highlighted tile in selectItem, while the outer class keeps the last confirmed tile in
 * selectGood so that closing re-applies it. Tapping a different tile dismisses the popup and
 * passes that tile's tag to the registered fragment under "goodCode".
 */
package com.dalranor.xunshizheshuo.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalranor.xunshizheshuo.R;
import com.dalranor.xunshizheshuo.business.base.BaseFoodFragment;
import com.dalranor.xunshizheshuo.business.base.BasePopupWindow;
import com.dalranor.xunshizheshuo.code.net.AnsyRequestParams;
import com.dalranor.xunshizheshuo.code.net.HttpUtil;
import com.dalranor.xunshizheshuo.code.util.PrintMessage;
import com.dalranor.xunshizheshuo.code.view.GoodFlowLayout;
import com.dalranor.xunshizheshuo.common.BaseTitlebar;
import com.dalranor.xunshizheshuo.data.GoodKindVoModel;
import com.dalranor.xunshizheshuo.data.Response;
import com.dalranor.xunshizheshuo_lib.DensityUtil;
import com.dalranor.xunshizheshuo_lib.FoodUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FilterPopDialog extends BasePopupWindow {

	private GoodFlowLayout goodflowlayout;
	private BaseTitlebar title_bar;
	public List<GoodKindVoModel> goodKindVoModels;
	private BaseFoodFragment fragment;
	private View selectGood;
	private Context context;
	private FilterTypeUI mGoodListClass;

	public FilterPopDialog(Context _context) {
		super(_context, R.layout.dialog_display_filter);
		context = _context;
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		setAnimationStyle();
		findViews();
		initButtonListener();
		goodKindVoModels = new ArrayList<GoodKindVoModel>();
		updateCityItems();
		loadCategory();
	}

	/**
	 * Reloads only while the list is still empty, for example after an earlier request failed.
	 */
	public void updataViewUI() {
		if (goodKindVoModels.size() == 0) {
			loadCategory();
		}
	}

	public void loadCategory() {

		AnsyRequestParams ansyRequestParams = new AnsyRequestParams();
		String url = ansyRequestParams.getCategory();
		PrintMessage.printLog("\u5730\u5740:" + url);
		// The request is asynchronous, so the list stays empty until onSuccess runs. A null or
		// empty result leaves the current list and tiles unchanged.
		HttpUtil.get(url, ansyRequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				PrintMessage.printLog("\u6210\u529f\uff1a" + json);
				// A TypeToken keeps the generic Response<GoodKindVoModel> type, which Gson needs
				// because erasure removes it at runtime.
				Type type = new TypeToken<Response<GoodKindVoModel>>() {
				}.getType();
				Gson gson = new Gson();
				Response<GoodKindVoModel> resp = gson.fromJson(json, type);
				List<GoodKindVoModel> goodKindVoModel = resp.getResult();
				if (goodKindVoModel != null && goodKindVoModel.size() > 0) {
					goodKindVoModels.clear();
					goodKindVoModels.addAll(goodKindVoModel);
					FilterPopDialog.this.goodKindVoModels.get(0).setSelect(true);
					// Every successful load creates a new FilterTypeUI, so the previous instance's
					// selectItem is discarded.
					mGoodListClass = new FilterTypeUI(goodflowlayout);
					mGoodListClass.updateItem(goodKindVoModels);
					// Highlights the first tile to match the first model marked selected.
					// selectGood stays null until the user picks a tile.
					mGoodListClass.updateSelectView(mGoodListClass.layout.getChildAt(0));

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failures are only logged, and updataViewUI can retry while the list is empty.
				PrintMessage.printLog("\u5931\u8d25\uff1a" + statusCode);

			}
		});
	}

	private void setAnimationStyle() {
		popupWindow.setAnimationStyle(R.style.popwin_anim_style_top);
	}
	private void findViews() {
		title_bar = ((BaseTitlebar) this.view.findViewById(R.id.title_bar));
		title_bar.setTitle("\u5546\u54c1\u7c7b\u522b");
		// Closing from the title bar re-applies the highlight to the last confirmed tile, provided
		// tiles exist and one was chosen.
		title_bar.setBackButton(R.drawable.btn_sign_close, new OnClickListener() {
			@Override
			public void onClick(View view) {
					popupWindow.dismiss();
				if (mGoodListClass != null && selectGood != null) {
					mGoodListClass.updateSelectView(selectGood);
					updateSelectView();
				}
			}
		});
		goodflowlayout = (GoodFlowLayout) this.view.findViewById(R.id.goodList);
		// The 13dp spacing is converted to pixels for the current screen density before it is used
		// as a margin.
		float space = 13.f;
		this.goodflowlayout.setMarginRight(DensityUtil.dip2px(mActivity, space));
		this.goodflowlayout.setMarginTop(DensityUtil.dip2px(mActivity, space));
	}

	/**
	 * Copies the tile FilterTypeUI currently highlights into selectGood as the confirmed choice.
	 */
	private void updateSelectView() {
		if (mGoodListClass != null) {
			selectGood = mGoodListClass.selectItem;
		}
	}

	public void registerFilter(BaseFoodFragment _frag) {
		fragment = _frag;
	}

	private void initButtonListener() {
		setOnClosePagerListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mGoodListClass != null && selectGood != null) {
					mGoodListClass.updateSelectView(selectGood);
					updateSelectView();
				}

			}
		});
	}

	public void updateCityItems() {
		goodKindVoModels = new ArrayList<GoodKindVoModel>();
	}

	public class FilterTypeUI {
		private GoodFlowLayout layout;
		private View selectItem;

		public FilterTypeUI(GoodFlowLayout _layout) {
			layout = _layout;
		}

		private View createItem(String name, int code) {
			View v = mActivity.getLayoutInflater().inflate(R.layout.item_text_filter, null, false);
			RelativeLayout relative_item = (RelativeLayout) v.findViewById(R.id.relative_item);
			TextView tv = (TextView) v.findViewById(R.id.TypeName);
			// Each tile is a third of the screen width minus 15dp. On a 1080px screen at density
			// 3, that is 360 - 45 = 315px.
			relative_item.setLayoutParams(new RelativeLayout.LayoutParams((DensityUtil.SCREEN_WIDTH / 3)
					- DensityUtil.dip2px(context, 15), RelativeLayout.LayoutParams.MATCH_PARENT));
			tv.setText(name);
			// The tag has the form "code:name", so id 5 gives "5:" followed by the name. This
			// string is what the fragment receives.
			v.setTag(code + ":" + name);

			return v;
		}

		/**
		 * Clears the previous tile's mark and yellow border, then marks the given view. When view
		 * is null it marks the first child instead, which needs at least one tile in the layout.
		 */
		public void updateSelectView(View view) {
			if (selectItem != null) {
				selectItem.findViewById(R.id.TypeImage).setVisibility(View.GONE);
				selectItem.findViewById(R.id.relative_item_head).setBackgroundResource(R.drawable.bg_border_radius2dp_line_gray);
			}
			if(view == null) {
				View childAt = layout.getChildAt(0);
				childAt.findViewById(R.id.TypeImage).setVisibility(View.VISIBLE);
				childAt.findViewById(R.id.relative_item_head).setBackgroundResource(R.drawable.bg_border_radius2dp_line_yellow);
				selectItem = childAt;
			}else{
				view.findViewById(R.id.TypeImage).setVisibility(View.VISIBLE);
				view.findViewById(R.id.relative_item_head).setBackgroundResource(R.drawable.bg_border_radius2dp_line_yellow);
				selectItem = view;
			}
		}
		
		private void createListener(View v) {
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the tile that is already selected shows a message and keeps the
					// popup open.
					if (selectItem == view) {
						FoodUtils.showMsg(mActivity, "\u5f53\u524d\u9009\u62e9\u672a\u6539\u53d8");
					} else {
						updateSelectView(view);
						popupWindow.dismiss();
						setOnClosePagerListener(false);
						if (mGoodListClass != null)
							selectGood = mGoodListClass.selectItem;
						// The confirmed tag is passed on only when a fragment was registered
						// through registerFilter.
						if (selectGood != null) {
							String tag = (String) selectGood.getTag();
							if (fragment != null) {
								Bundle mBundle = new Bundle();
								mBundle.putString("goodCode", tag);
								fragment.onFilterResult(mBundle);
							}
						}
					}
				}
			});
		}

		/**
		 * A null list is ignored. Otherwise every existing tile is removed and one tile with a
		 * click listener is rebuilt per model, in list order.
		 */
		public void updateItem(List<GoodKindVoModel> kinds) {
			if ((kinds == null)) {
				return;
			}
			layout.removeAllViews();
			for (GoodKindVoModel model : kinds) {
				View v = createItem(model.getCatName(), model.getId());
				if (selectItem != null) {
					selectItem = v;
					updateSelectView(v);
				}
				createListener(v);
				layout.addView(v);
			}
		}
	}
}
