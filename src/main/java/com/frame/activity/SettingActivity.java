/*
 * Declares an activity that adds no members and inherits everything from BaseActivity.
 */
package com.frame.activity;

public class SettingActivity extends BaseActivity {
}
