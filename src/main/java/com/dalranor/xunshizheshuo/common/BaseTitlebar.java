/*
 * Custom title bar layout that finds its child views by id once inflation finishes. Screens then
 * use it to show a title, a two-tab radio header, a back button, or a right image or text button,
 * each with its own click listener. Child references stay null until onFinishInflate runs, so call
 * the setters only after the layout is inflated. The title text and the tab group share the
 * centre: setHeadMenuTitle shows the tabs and hides the centre line, and setTitle(CharSequence)
 * shows the text and hides the tabs. The plain setters at the end swap cached references without
 * touching the view tree.
 */
package com.dalranor.xunshizheshuo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalranor.xunshizheshuo.R;

/**
 * 头部标题栏
 */
public class BaseTitlebar extends RelativeLayout {
	private ImageView right_image;
    private ImageButton backButton;
    private TextView titleText;
    private ImageButton rightButton;
    private ImageButton rightButton2;
    private TextView rightTextButton;
    
    private RadioGroup top_tabs_rg;
	private RadioButton tab_rb_left,tab_rb_right;
    private RelativeLayout title_center_line;
    
    public BaseTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public BaseTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BaseTitlebar(Context context) {
        super(context);
    }


    /**
     * Children exist only after inflation, so they are looked up here. The title uses the platform
     * title id rather than an app id. The right button starts invisible but keeps its space, while
     * the back button starts gone until setBackButton shows it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        right_image=(ImageView) findViewById(R.id.right_image);
        backButton = (ImageButton) findViewById(R.id.back_button);
        titleText = (TextView)findViewById(android.R.id.title);
        rightButton = (ImageButton)findViewById(R.id.right_button);
        rightButton2 = (ImageButton)findViewById(R.id.right_button2);
        rightTextButton= (TextView)findViewById(R.id.right_text);
        title_center_line = (RelativeLayout)findViewById(R.id.title_center_line);
       
        
        top_tabs_rg=(RadioGroup)findViewById(R.id.top_tabs_rg);
		tab_rb_left=(RadioButton)findViewById(R.id.tab_rb_left);
		tab_rb_right=(RadioButton)findViewById(R.id.tab_rb_right);
        
        rightButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.GONE);
    }
    
    /**
     * Switches the centre to two-tab mode. Nothing here selects a tab or attaches a listener;
     * callers do that through getTop_tabs_rg or the tab getters.
     */
    public void setHeadMenuTitle(String leftTitle, String rightTtitle) {
    	title_center_line.setVisibility(View.GONE);
		top_tabs_rg.setVisibility(View.VISIBLE);
		tab_rb_left.setText(leftTitle);
		tab_rb_right.setText(rightTtitle);
	}

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
        // Showing the text and hiding the tab group undoes setHeadMenuTitle, so text and tabs are
        // not shown together.
        titleText.setVisibility(View.VISIBLE);
        top_tabs_rg.setVisibility(View.GONE);
    }

    /**
     * 设置标题
     * @param strId
     */
    public void setTitle(int strId) {
        if (titleText != null) {
            titleText.setText(strId);
        }
        // Unlike the CharSequence overload, this one leaves the tab group's visibility alone, so
        // after setHeadMenuTitle the text and the tabs can both show.
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示标题
     * @param resId
     */
    public void setTitleImg(int resId) {
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左边返回按钮的背景
     * @param resId
     */
    public void setBackButton(int resId) {
        backButton.setImageResource(resId);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置左边返回按钮的背景和点击事件
     * @param resId
     * @param listener
     */
    public void setBackButton(int resId, OnClickListener listener) {
        // Reuses the one-argument overload for the image and visibility, then attaches the
        // listener.
        setBackButton(resId);
        backButton.setOnClickListener(listener);
    }

    /**
     * 设置右边按钮的背景和点击事件
     * @param resId
     * @param listener
     */
    public void setRightButton(int resId, OnClickListener listener) {
        // Making the button visible reverses the INVISIBLE state set in onFinishInflate.
        rightButton.setImageResource(resId);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右边按钮的文字和点击事件
     * @param title
     * @param listener
     */
    public void setRightText(String title, OnClickListener listener) {
        // Shows the text button with the given text and listener. The int overload below does the
        // same from a string resource id.
        rightTextButton.setText(title);
        rightTextButton.setOnClickListener(listener);
        rightTextButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右边按钮的文字和点击事件
     * @param title
     * @param listener
     */
    public void setRightText(int title, OnClickListener listener) {
        rightTextButton.setText(title);
        rightTextButton.setOnClickListener(listener);
        rightTextButton.setVisibility(View.VISIBLE);
    }
    //得到右边文字
    public TextView getRightTextButton() {
        return rightTextButton;
    }

    /**
     * 获取左边按钮
     * @return
     */
    public ImageButton getBackButton() {
        return backButton;
    }

    /**
     * 获取右边按钮
     * @return
     */
    public ImageButton getRightTitleButton() {
        return rightButton;
    }
    /**
     * 获取中间竖线
     * @return
     */
    public RelativeLayout getCenterTitleLine(){
    	return title_center_line;
    }

    /**
     * Returns the same view as getTitleText.
     */
    public TextView getTitle() {
        return titleText;
    }


	public TextView getTitleText() {
		return titleText;
	}


	/**
	 * Swaps only the cached reference and does not add the new view to the bar. Later setTitle
	 * calls write to this view instead of the inflated child.
	 */
	public void setTitleText(TextView titleText) {
		this.titleText = titleText;
	}


	public ImageButton getRightButton() {
		return rightButton;
	}


	public void setRightButton(ImageButton rightButton) {
		this.rightButton = rightButton;
	}


	public ImageButton getRightButton2() {
		return rightButton2;
	}


	public void setRightButton2(ImageButton rightButton2) {
		this.rightButton2 = rightButton2;
	}


	public RadioGroup getTop_tabs_rg() {
		return top_tabs_rg;
	}


	public void setTop_tabs_rg(RadioGroup top_tabs_rg) {
		this.top_tabs_rg = top_tabs_rg;
	}


	public RadioButton getTab_rb_left() {
		return tab_rb_left;
	}


	public void setTab_rb_left(RadioButton tab_rb_left) {
		this.tab_rb_left = tab_rb_left;
	}


	public RadioButton getTab_rb_right() {
		return tab_rb_right;
	}


	public void setTab_rb_right(RadioButton tab_rb_right) {
		this.tab_rb_right = tab_rb_right;
	}


	public RelativeLayout getTitle_center_line() {
		return title_center_line;
	}


	public void setTitle_center_line(RelativeLayout title_center_line) {
		this.title_center_line = title_center_line;
	}


	public void setBackButton(ImageButton backButton) {
		this.backButton = backButton;
	}


	public void setRightTextButton(TextView rightTextButton) {
		this.rightTextButton = rightTextButton;
	}


	public ImageView getRight_image() {
		return right_image;
	}


	public void setRight_image(ImageView right_image) {
		this.right_image = right_image;
	}

    
}
