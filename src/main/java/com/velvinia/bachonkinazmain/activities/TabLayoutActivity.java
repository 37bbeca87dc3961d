package com.velvinia.bachonkinazmain.activities;

import android.app.Activity;

/**
 * The app's launcher screen. The promotion notifications name it as the parent of the back stack
 * they build, so it must be declared in the manifest.
 */
public class TabLayoutActivity extends Activity {
}
