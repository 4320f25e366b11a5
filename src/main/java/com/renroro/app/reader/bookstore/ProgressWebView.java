/*
 * A WebView that adds a thin horizontal ProgressBar over its content at construction; page load
 * progress drives the bar, which fades out near completion. Progress reaches the bar either
 * through the inner ProgressWebChromeClient installed by the constructor, or through the public
 * onProgressChanged when a caller installs its own chrome client and forwards progress. Both paths
 * apply the same rules. Scroll changes are reported to an optional ObservableScrollListener.
 */
package com.renroro.app.reader.bookstore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.renroro.app.book.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;


    public void setObservableScrollListener(ObservableScrollListener observableScrollListener) {
        this.observableScrollListener = observableScrollListener;
    }

    private ObservableScrollListener observableScrollListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        progressbar.setMax(100);
        // Full width, 10 pixels high, placed at the top-left of the view.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable=context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);
        setWebChromeClient(new ProgressWebChromeClient());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
    }
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden; any lower value shows it again, so a new load brings the bar
        // back.
        if (newProgress == 100) {
            progressbar.setVisibility(GONE);
        } else {
            Log.e("ProgressWebView", "newProgress:" + newProgress);
            if (progressbar.getVisibility() == GONE)
                progressbar.setVisibility(VISIBLE);
            // From 90 to 99 the bar fades, with alpha = (100 - progress) / 10: 90 gives 1.0, 95
            // gives 0.5 and 99 gives 0.1. Below 90 the bar is fully opaque.
            if(newProgress>=90&&newProgress<100) {
                float allpha = (100 - newProgress) /(float) 10;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    //sdk 的版本小于3.0 使用背景的 setAlpha。
                    int alpha=(int)(25.5*allpha);
                    Log.e("ProgressWebView", "alpha:" + alpha);
                    progressbar.getBackground().setAlpha(alpha);
                } else {
                    Log.e("ProgressWebView", Build.VERSION.SDK_INT+"------alpha:" + allpha);
                    progressbar.setAlpha(allpha);
                }

            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    progressbar.getBackground().setAlpha(255);
                } else {
                    progressbar.setAlpha(1f);
                }
            }
            progressbar.setProgress(newProgress);

        }
    }

    public class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                Log.e("ProgressWebView", "newProgress:" + newProgress);
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                if(newProgress>=90&&newProgress<100) {
                    float allpha = (100 - newProgress) /(float) 10;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        //sdk 的版本小于3.0 使用背景的 setAlpha。
                        int alpha=(int)(25.5*allpha);
                        Log.e("ProgressWebView", "alpha:" + alpha);
                       progressbar.getBackground().setAlpha(alpha);
                    } else {
                        Log.e("ProgressWebView", Build.VERSION.SDK_INT+"------alpha:" + allpha);
                        progressbar.setAlpha(allpha);
                    }

                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        progressbar.getBackground().setAlpha(255);
                    } else {
                        progressbar.setAlpha(1f);
                    }
                }
                progressbar.setProgress(newProgress);

            }
            // The base WebChromeClient still gets the update after the bar has been adjusted.
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(observableScrollListener!=null){
            // The listener gets the vertical change as its first argument and the horizontal
            // change as its second.
            observableScrollListener.onScrollChangend(t-oldt,l-oldl);
        }

    }

    public   interface ObservableScrollListener{

        void onScrollChangend(int dx,int dy);
    }
}
