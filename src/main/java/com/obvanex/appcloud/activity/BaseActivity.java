package com.obvanex.appcloud.activity;

import android.app.Activity;

/**
 * 非网页页面的基类
 */
public class BaseActivity extends Activity {
}
