// Stand-in for support-v13's FragmentStatePagerAdapter over framework fragments.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class h extends PagerAdapter {
    private final FragmentManager fm;
    private FragmentTransaction transaction;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<Fragment.SavedState> states = new ArrayList<>();
    private Fragment primary;

    public h(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        if (position < states.size() && states.get(position) != null) {
            fragment.setInitialSavedState(states.get(position));
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        begin().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        while (states.size() <= position) {
            states.add(null);
        }
        states.set(position, fragment.isAdded() ? fm.saveFragmentInstanceState(fragment) : null);
        fragments.set(position, null);
        begin().remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fm.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Always returns a Bundle, even with no saved states or fragments, whereas the library's
        // FragmentStatePagerAdapter returns null in that case.
        Bundle state = new Bundle();
        state.putParcelableArray("states", states.toArray(new Fragment.SavedState[0]));
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                fm.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader) {
        // A null state is not checked here, unlike the library, which skips restoring when given
        // null.
        Bundle state = (Bundle) parcelable;
        state.setClassLoader(loader);
        states.clear();
        fragments.clear();
        for (Parcelable p : state.getParcelableArray("states")) {
            states.add((Fragment.SavedState) p);
        }
        for (String key : state.keySet()) {
            if (key.startsWith("f")) {
                int i = Integer.parseInt(key.substring(1));
                while (fragments.size() <= i) {
                    fragments.add(null);
                }
                // The library skips, with a warning, a key whose fragment cannot be found; this
                // stub calls setMenuVisibility on the result without checking it.
                Fragment f = fm.getFragment(state, key);
                f.setMenuVisibility(false);
                fragments.set(i, f);
            }
        }
    }

    private FragmentTransaction begin() {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        return transaction;
    }
}
