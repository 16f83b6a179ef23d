package com.lordavia.common.fragment;

/**
 * The same base under the name some pages import.
 */
public abstract class BaseFragment extends com.lordavia.common.base.BaseFragment {
}
