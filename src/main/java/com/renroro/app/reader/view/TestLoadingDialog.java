/*
 * Shows a modal loading message as a DialogFragment whose message text and theme id come from the
 * arguments Bundle built by newInstance. onCreateDialog inflates the tips layout, sets the
 * message, blocks dismissal by outside touches and marks the dialog as showing. onDismiss clears
 * that flag and calls back the hosting activity, which must implement OnLoadingInterface.
 */
package com.renroro.app.reader.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;

public class TestLoadingDialog extends DialogFragment {

	private boolean isShow = false;
	
	public TestLoadingDialog() {
		
	}

	/**
	 * Use this rather than the bare constructor: onCreateDialog reads both arguments and fails
	 * without them.
	 */
	public static TestLoadingDialog newInstance(String message, int theme) {
		TestLoadingDialog f = new TestLoadingDialog();

		// Supply message and theme as arguments.
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("theme", theme);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		isShow = true;
		// 要显示的文字内容
		String mess = getArguments().getString("message");
		// 主题
		int layerLevel = getArguments().getInt("theme");
		// The theme int is passed as the Dialog style resource.
		Dialog progressDialog = new Dialog(getActivity(), layerLevel);
		View contentView = progressDialog.getLayoutInflater().inflate(
				R.layout.view_tips_loading, null);
		((TextView) contentView.findViewById(R.id.tips_loading_msg))
				.setText(mess);
		progressDialog.setContentView(contentView);
		progressDialog.setCanceledOnTouchOutside(false);
		
		return progressDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isShow = false;
		((OnLoadingInterface) getActivity()).onDismiss();
		super.onDismiss(dialog);
	}

	/**
	 * Tracks only onCreateDialog and onDismiss, not whether the fragment is attached.
	 */
	public boolean isShowing() {

		return isShow;
	}
}
