package com.nornelia.gulu.Rongyun.UI;

import android.app.Activity;

/** Base of BaseApiActivity. */
public abstract class BaseActivity extends Activity {
}
