package com.lordavia.common.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.watermark.component.PhotoActions;

/**
 * Inflates getLayoutId(), applies the background colour resource given by getBackgroundColorRes(),
 * then runs the view set-up hook initViews. Roots are clickable, so a page added over another
 * takes its touches.
 */
public abstract class CoreFragment extends Fragment {

    protected int getLayoutId() {
        return 0;
    }

    /**
     * Background hook: a colour resource id, 0 for none.
     */
    protected int getBackgroundColorRes() {
        return 0;
    }

    /**
     * View set-up hook, called once the root view exists.
     */
    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initCommonViews() {
    }

    /**
     * Back hook: true lets the page go, false keeps it (the press is consumed).
     */
    public boolean onBackPressed() {
        return true;
    }

    public boolean canNavigateAway() {
        return onBackPressed();
    }

    /**
     * The host activity when it implements PhotoActions, else null.
     */
    public PhotoActions getCallback() {
        return getActivity() instanceof PhotoActions ? (PhotoActions) getActivity() : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        int background = getBackgroundColorRes();
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(savedInstanceState);
    }
}
