/*
 * Stand-in for the AppCan engine's fragment base (the engine is a host program, not served): the type
 * a plug-in's fragments have when EUExBase places them over the web view or the window.
 */
package org.zywx.wbpalmstar.base.view;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
