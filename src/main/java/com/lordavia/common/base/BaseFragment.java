/*
 * Base for app fragments; it adds nothing to CoreFragment.
 */
package com.lordavia.common.base;

public abstract class BaseFragment extends CoreFragment {
}
