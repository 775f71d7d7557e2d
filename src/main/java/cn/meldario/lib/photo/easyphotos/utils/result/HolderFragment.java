package cn.meldario.lib.photo.easyphotos.utils.result;

import android.support.v4.app.Fragment;

/**
 * 无界面的 Fragment, 由 HolderFragmentProvider 挂在宿主上, 用来承接页面结果
 */
public class HolderFragment extends Fragment {

    public HolderFragment() {
    }
}
