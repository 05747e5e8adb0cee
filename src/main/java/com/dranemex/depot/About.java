package com.dranemex.depot;

/**
 * The 关于 screen; its title is its label in the manifest.
 */
public class About extends BaseActivity {
}
