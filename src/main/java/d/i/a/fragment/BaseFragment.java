package d.i.a.fragment;

import android.app.Fragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
}
