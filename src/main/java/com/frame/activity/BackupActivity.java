/*
 * Declares no members of its own; all behaviour comes from BaseActivity.
 */
package com.frame.activity;

public class BackupActivity extends BaseActivity {
}
