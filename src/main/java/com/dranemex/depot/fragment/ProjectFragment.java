/*
 * The flag is static, so every screen shares it and it outlives any one instance.
 */
package com.dranemex.depot.fragment;

/**
 * The project list. Raising shoudReLoad asks it to reload with the new display mode.
 */
public class ProjectFragment {

	public static boolean shoudReLoad = false;
}
