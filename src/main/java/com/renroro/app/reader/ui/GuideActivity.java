/*
 * First-run guide that inflates four layouts into a ViewPager; only the third page's start button
 * is wired, and it hands control to the adapter's ToHome, which leaves the guide.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.renroro.app.book.R;
import com.renroro.app.reader.dataAdapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导：四页引导图，第三页的"开始"按钮记下已引导并进入主界面。
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before the content is set, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		List<View> views = new ArrayList<View>();
		for (int layout : new int[]{R.layout.guide_layout1, R.layout.guide_layout2, R.layout.guide_layout3, R.layout.guide_layout4})
			views.add(getLayoutInflater().inflate(layout, null));
		final ViewPagerAdapter adapter = new ViewPagerAdapter(views, this);
		// Index 2 is the third of four pages, so btnStartApp must be in guide_layout3; anywhere
		// else, findViewById returns null here and this line throws.
		views.get(2).findViewById(R.id.btnStartApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.ToHome();
			}
		});
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(adapter);
	}
}
