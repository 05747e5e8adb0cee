package com.dranemex.depot;

/**
 * The 发布作品 screen; its title is its label in the manifest.
 */
public class Publish extends BaseActivity {
}
