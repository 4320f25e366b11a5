/*
 * Callbacks the auto page-turn view makes to its host for pages and UI.
 */
package com.renroro.app.reader.view;

public interface AutoTurnPageSurfaceViewListener {
	public void getAutoCurBitmap();
	public void getAutoNextBitmap();
	public void showAutoTurnPageDialog();
	public void showAutoTurnPageView();
}
