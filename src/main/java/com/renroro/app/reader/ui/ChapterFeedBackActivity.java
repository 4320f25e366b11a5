/*
 * Shows a dialog-sized window where the user ticks one or more of four feedback types and then
 * submits them. Each tick toggles a token made of the type's digit and an underscore, kept in the
 * type string, and swaps that type's icon. Submitting with nothing ticked shows a toast. Otherwise
 * the trailing underscore is removed and the string is returned in the "type" extra with
 * RESULT_OK. The close button finishes without setting a result.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.utils.AppManager;

public class ChapterFeedBackActivity extends BaseTalkingDataActivity {
	
	private ImageView close;
	private ImageView select_default1;
	private ImageView select_default2;
	private ImageView select_default3;
	private ImageView select_default4;

	/**
	 * Holds the selected types as tokens such as "2_1_", in the order they were ticked; an empty
	 * string means nothing is selected.
	 */
	String type = "";
	
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(ChapterFeedBackActivity.this);
		mContext = this;
		// Must come before setContentView, because the platform rejects a window feature requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		setContentView(R.layout.chapter_feedback_layout);
		initWindow();
		initview();
		setOnlistener();
	}
	
	private void initWindow() {
		final WindowManager m = getWindowManager();
		final Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		final android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// On a 1080 by 1920 display, this gives a window 864 pixels wide and 1056 pixels high.
		p.height = (int) (d.getHeight() * 0.55); // 高度设置为屏幕的0.55
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.6f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
	}

	private void initview() {
		close= (ImageView)findViewById(R.id.close);
		select_default1 = (ImageView) findViewById(R.id.select_default1);
		select_default2 = (ImageView) findViewById(R.id.select_default2);
		select_default3 = (ImageView) findViewById(R.id.select_default3);
		select_default4 = (ImageView) findViewById(R.id.select_default4);
		findViewById(R.id.commit_feedback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(type)){
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(ChapterFeedBackActivity.this.getApplicationContext(), "请勾选反馈类型", 0).show();
				}else{
					// Every token ends in "_", so dropping the last character turns "2_1_" into
					// "2_1" before it is returned.
					type = type.substring(0, type.length()-1);
					exit();
				}
			}
		});
	}
	
	private void setOnlistener() {
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The four toggles share one pattern and take a View so they can serve as click handlers. Each
	 * digit from 1 to 4 appears in only one token, so contains and replace match only this type's
	 * token. For example, unticking 1 in "2_1_" leaves "2_".
	 */
	public void type1(View view) {
		if(type.contains("1_")) {
			type = type.replace("1_", "");
			select_default1.setImageResource(R.drawable.select_label);
		}else {
			type += "1_";
			select_default1.setImageResource(R.drawable.selected_label);
		}
	}

	public void type2(View view) {
		if(type.contains("2_")) {
			type = type.replace("2_", "");
			select_default2.setImageResource(R.drawable.select_label);
		}else {
			type += "2_";
			select_default2.setImageResource(R.drawable.selected_label);
		}
	}

	public void type3(View view) {
		if(type.contains("3_")) {
			type = type.replace("3_", "");
			select_default3.setImageResource(R.drawable.select_label);
		}else {
			type += "3_";
			select_default3.setImageResource(R.drawable.selected_label);
		}
	}

	public void type4(View view) {
		if(type.contains("4_")) {
			type = type.replace("4_", "");
			select_default4.setImageResource(R.drawable.select_label);
		}else {
			type += "4_";
			select_default4.setImageResource(R.drawable.selected_label);
		}
	}

	private void exit() {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(RESULT_OK,intent);
		finish();
	}
}
