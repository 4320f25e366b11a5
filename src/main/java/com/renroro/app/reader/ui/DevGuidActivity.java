/*
 * Developer screen with two click handlers that open ShortCutBookActivity and WHMainActivity; only
 * the second sets a custom slide transition.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renroro.app.book.R;

public class DevGuidActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dev_layout);
	}
	
	public void wzq(View v) {
		Intent intent = new Intent(this, ShortCutBookActivity.class);
		startActivity(intent);
	}
	
	public void wh(View v) {
		Intent intent = new Intent(this, WHMainActivity.class);
		startActivity(intent);
		// Called right after startActivity so the transition applies to this launch.
		overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
	}

}
