package com.zalrador.base;

import android.support.v4.app.Fragment;

/**
 * Base of the tab content fragments, hosted in a support FragmentActivity. Each subclass inflates
 * its own view and registers with EventBus itself.
 */
public abstract class BaseFragment extends Fragment {
}
