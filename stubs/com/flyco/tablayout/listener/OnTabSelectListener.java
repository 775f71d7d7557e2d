/* Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout), which no registry serves for the support library. */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
