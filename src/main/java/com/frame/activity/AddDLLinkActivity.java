/*
 * An empty BaseActivity subclass, so only the inherited helpers and lifecycle apply.
 */
package com.frame.activity;

public class AddDLLinkActivity extends BaseActivity {
}
