/*
 * Declares an Activity subclass with no behavior of its own.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;

public class WZQMainActivity extends Activity{

}
