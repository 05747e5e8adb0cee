package com.dranemex.depot;

/**
 * The 意见反馈 screen; its title is its label in the manifest.
 */
public class FeedBack extends BaseActivity {
}
