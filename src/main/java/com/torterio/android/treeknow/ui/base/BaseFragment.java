/*
 * Gives fragments a deferred first load: the subclass builds its view in createView, and lazyLoad
 * is called once, the first time the view exists, the user-visible hint is true and the fragment
 * is not hidden. onActivityCreated, setUserVisibleHint and onHiddenChanged each re-check these
 * conditions through tryLazyLoad, so whichever of them comes last starts the load. onCreateView
 * also sets mActive, which callbacks can ask whether a live activity is still attached. The
 * jumpToActivity helpers start activities with optional Bundle extras or a shared-element
 * transition.
 */
package com.torterio.android.treeknow.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: the view is made by createView, and lazyLoad runs the first time
 * the fragment is shown (a ViewPager page becoming current, a hidden tab being shown).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Replaced by a new instance on each onCreateView call and null before the first one, so it
     * must not be read before the view is created.
     */
    protected ActivityFragmentActive mActive;

    private boolean mViewCreated;
    /**
     * Set just before lazyLoad runs and never cleared in this class, so lazyLoad runs at most once
     * per fragment instance, even if the view is later rebuilt.
     */
    private boolean mLoaded;
    private boolean mDestroyed;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void lazyLoad();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActive = new ActivityFragmentActive() {
            @Override
            public boolean isActive() {
                // Reports false once onDestroy has started or the fragment is detached, so callers
                // can skip updates when the screen is gone.
                return !mDestroyed && isAdded() && getActivity() != null;
            }

            @Override
            public Context getContext() {
                return getActivity();
            }
        };
        View view = createView(inflater, container, savedInstanceState);
        // Set only after createView returns, so a visibility change that arrives before the view
        // exists does not load yet, and onActivityCreated retries later.
        mViewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager calls this when a page becomes current, possibly before onCreateView;
        // tryLazyLoad then waits for mViewCreated.
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // Example: a ViewPager page created off-screen has a false hint, so onActivityCreated
        // skips the load; when it becomes current the hint turns true and lazyLoad runs once.
        if (mViewCreated && !mLoaded && getUserVisibleHint() && !isHidden()) {
            mLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so isActive already reports false during teardown.
        mDestroyed = true;
        super.onDestroy();
    }

    public void jumpToActivity(Class<?> cls) {
        jumpToActivity(cls, (Bundle) null);
    }

    public void jumpToActivity(Class<?> cls, Bundle bundle) {
        startActivity(createIntent(cls, bundle));
    }

    public void jumpToActivity(Class<?> cls, View shareView, String transitionName) {
        jumpToActivity(cls, null, shareView, transitionName);
    }

    public void jumpToActivity(Class<?> cls, Bundle bundle, View shareView, String transitionName) {
        // The shared view and its transition name form the scene transition to the new activity;
        // getActivity() must be non-null here.
        ActivityCompat.startActivity(getActivity(), createIntent(cls, bundle),
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), shareView, transitionName).toBundle());
    }

    public void jumpToActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(createIntent(cls, bundle), requestCode);
    }

    private Intent createIntent(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
