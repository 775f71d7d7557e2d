package com.gardevik.appproduct.model;

/**
 * The home screen's three tabs.
 */
public enum TabType {
    HOME, MSG, ME
}
