/*
 * Tab-host base activity that records itself as its context and requests a window feature before
 * content is set.
 */
package com.renroro.app.reader.ui;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

public class BaseActivity extends TabActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.mContext = this;
        requestWindowFeature(1);
    }

    public void BaseActivity() {

    }

}
