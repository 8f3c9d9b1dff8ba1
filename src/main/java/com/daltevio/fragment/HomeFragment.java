/*
 * Empty support-library fragment with no views or behaviour.
 */
package com.daltevio.fragment;

import android.support.v4.app.Fragment;

public class HomeFragment extends Fragment {

}
