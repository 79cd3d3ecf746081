package com.org.suspension.model;

import android.app.Activity;

/**
 * @Description: the activity that the floating ball's panels extend
 */
public class BaseActivity extends Activity {
}
