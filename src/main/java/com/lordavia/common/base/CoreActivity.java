package com.lordavia.common.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * Sets getLayoutId() as the content view in onCreate and hosts fragments by tag; back-stack
 * entries are named by their fragment's tag.
 */
public abstract class CoreActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * @param animate true for full-screen pages, false for panels; pages are shown without an
     *                animation here
     */
    public void addFragment(@IdRes int containerId, Fragment fragment, String tag,
                            boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void replaceFragment(@IdRes int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * The fragment on top (the last back-stack entry, else the last visible fragment) may keep
     * the press through its onBackPressed hook.
     */
    @Override
    public void onBackPressed() {
        Fragment top = null;
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            top = findFragment(manager.getBackStackEntryAt(count - 1).getName());
        } else {
            List<Fragment> fragments = manager.getFragments();
            for (int i = fragments.size() - 1; i >= 0 && top == null; i--) {
                if (fragments.get(i).isVisible()) {
                    top = fragments.get(i);
                }
            }
        }
        if (top instanceof CoreFragment && !((CoreFragment) top).canNavigateAway()) {
            return;
        }
        super.onBackPressed();
    }
}
