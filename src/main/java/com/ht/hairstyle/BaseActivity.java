package com.ht.hairstyle;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities; the subclasses reach the support fragment manager through it.
 */
public class BaseActivity extends FragmentActivity {
}
