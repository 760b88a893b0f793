package com.renvotro.fb;

import android.app.Activity;

import com.renvotro.fb.listener.FBCallBackListener;

/**
 * Base of the screens that share to Facebook. FBUtil.onClickLogin reports session changes to the
 * screen that started the login through FBCallBackListener.
 */
public abstract class FBActivity extends Activity implements FBCallBackListener {

}
