/*
 * Looks up a headless HolderFragment by a fixed tag in an activity's support fragment manager or
 * in a fragment's child fragment manager, and adds one when none is found. Repeated calls on the
 * same host therefore reuse one instance. The add is committed and executed at once, so the caller
 * gets a fragment that is already attached.
 */
package cn.meldario.lib.photo.easyphotos.utils.result;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class HolderFragmentProvider {
    private static final String FRAGMENT_TAG = "cn.bidsun.lib.photo.easyphotos";

    private HolderFragmentProvider() {}

    public static HolderFragment getHolderFragment(FragmentActivity activity) {
        return new HolderFragmentProvider().getOrCreateHolderFragment(activity.getSupportFragmentManager());
    }

    public static HolderFragment getHolderFragment(Fragment fragment) {
        return new HolderFragmentProvider().getOrCreateHolderFragment(fragment.getChildFragmentManager());
    }

    /**
     * 获取或者创建Fragment
     */
    private HolderFragment getOrCreateHolderFragment(FragmentManager fm) {
        HolderFragment holderFragment = findHolderFragment(fm);
        if (holderFragment == null) {
            holderFragment = new HolderFragment();
            // commitAllowingStateLoss lets the add go through even after the host has saved its
            // state.
            fm.beginTransaction().add(holderFragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the pending add right away so that a lookup made soon after finds the tag.
            // Without this, a second call could add a duplicate fragment.
            fm.executePendingTransactions();
        }
        return holderFragment;
    }

    /**
     * 查询 Fragment
     */
    private HolderFragment findHolderFragment(FragmentManager fm) {
        return (HolderFragment) fm.findFragmentByTag(FRAGMENT_TAG);
    }
}
