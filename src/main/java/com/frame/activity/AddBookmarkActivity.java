/*
 * An activity that adds nothing to BaseActivity; it inherits toasts, loading dialog and
 * disposables.
 */
package com.frame.activity;

public class AddBookmarkActivity extends BaseActivity {
}
