package cn.lanroren.notify.base;

import android.support.v4.app.Fragment;

/**
 * Base of the module's fragments (MsgListFragment, MsgOneFragment).
 */
public class BaseFragment extends Fragment {
}
