/*
 * Turns the fragment's visibility hint and onActivityCreated callbacks into two hooks:
 * onFirstVisible runs once per instance and onVisible runs on each show. Both entry points share
 * the created and initialized flags, so whichever of them arrives second fires the hooks, and
 * initialized keeps onFirstVisible to a single call. When the fragment becomes visible, it also
 * reports itself to a host activity that implements BackPressInterface.
 */
package com.mobile.webzhuan.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Restore state taken from onActivityCreated and kept so that hooks fired later from
     * setUserVisibleHint get the same Bundle; it is null on a fresh start.
     */
    protected Bundle savedState;

    protected boolean created;
    protected boolean initialized;
    protected BackPressInterface backPressInterface;

    public BaseFragment() {}

    /**
     * Reflective factory that uses the class's accessible no-argument constructor; any failure
     * ends in a RuntimeException, so it never returns null.
     */
    public static <T> T newInstance(Class<T> clazz) {
        if(clazz == null) {
            throw new RuntimeException("clazz can not null!");
        }

        try {
            return clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("clazz.newInstance() fail!");
    }

    /**
     * fragment的第一次显示
     * @param savedState fragment的恢复状态
     */
    protected void onFirstVisible(@Nullable Bundle savedState) {

    }

    /**
     * fragment每次显示都会被调用
     * @param savedState fragment的恢复状态
     */
    protected void onVisible(@Nullable Bundle savedState) {
    }

    /**
     * 页面生命周期执行到 onActivityCreated
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.savedState = savedInstanceState;
        created = true;
        // The user-visible hint defaults to true, so a fragment whose visibility is never toggled
        // fires both hooks here.
        if (getUserVisibleHint()) {
            if (!initialized) {
                initialized = true;
                this.onFirstVisible(savedState);
            }
            this.onVisible(savedState);
        }
    }

    public boolean onBackPressed() {
        getParentFragment();
        return false;
    }

    /**
     * 页面生命周期执行到 onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * fragment可视状态或者隐藏状态改变时触发
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.getActivity() instanceof BackPressInterface) {
                this.backPressInterface = (BackPressInterface) this.getActivity();
            }
            if (this.backPressInterface != null) {
                this.backPressInterface.setFrontFragment(this);
            }

            // Before onActivityCreated has run, the hint only records visibility; the hooks wait
            // until created is set and then fire from onActivityCreated.
            if (this.created) {
                if (!this.initialized) {
                    this.initialized = true;
                    this.onFirstVisible(this.savedState);
                }
                this.onVisible(this.savedState);
            }
        }
    }

    public void onHandleNewIntent(Intent intent) {}

    /**
     * Host activities implement this to learn which fragment was most recently made visible.
     */
    public interface BackPressInterface {
        void setFrontFragment(BaseFragment baseFragment);
    }
}
