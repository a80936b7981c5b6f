package com.zenvilix.byoa.newlog;

import android.app.Activity;

/**
 * Base of the work-log screens. Its subclasses set their own window features and content, some
 * before and some after super.onCreate, so it adds nothing to the Activity lifecycle.
 */
public class BaseActivity extends Activity {
}
