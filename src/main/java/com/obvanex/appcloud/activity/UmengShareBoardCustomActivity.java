package com.obvanex.appcloud.activity;

import android.app.Activity;

// TODO issue 9
public class UmengShareBoardCustomActivity extends Activity {
}
