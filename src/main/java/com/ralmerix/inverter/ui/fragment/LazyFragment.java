/*
 * Fragment base that builds its view, then creates and attaches its presenter, and loads data on
 * the first onResume instead of at creation. Each later resume calls onUserVisible and each pause
 * calls onUserInvisible; onDestroy detaches the presenter.
 */
package com.ralmerix.inverter.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerix.inverter.mvp.base.IPresenter;
import com.ralmerix.inverter.mvp.base.IView;
import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class LazyFragment<P extends IPresenter> extends RxFragment implements IView {

    protected P mPresenter;

    /**
     * True from onResume to onPause.
     */
    protected boolean isVisibleToUser = false;

    /**
     * Per instance, so a recreated fragment loads its data again on its first resume.
     */
    private boolean isFirstResume = true;

    protected abstract View createView( LayoutInflater inflater, ViewGroup container );

    protected abstract void initView( View view );

    protected abstract P initInjector();

    protected abstract void lazyInitData();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = createView( inflater, container );
        // initView runs before initInjector, so mPresenter is still null there and must not be
        // used.
        initView( view );
        mPresenter = initInjector();
        // attachView and detachView skip a null presenter, so initInjector may return null.
        attachView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        // The first time the page is shown it loads its data; later it only becomes visible again.
        if (isFirstResume) {
            isFirstResume = false;
            lazyInitData();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
        onUserInvisible();
    }

    /**
     * 页面再次可见
     */
    protected void onUserVisible() {
    }

    /**
     * 页面不可见
     */
    protected void onUserInvisible() {
    }

    /**
     * V关联绑定P
     */
    private void attachView() {
        if (null != mPresenter) {
            mPresenter.attachView( this );
        }
    }

    /**
     * V解除绑定P
     */
    private void detachView() {
        if (null != mPresenter) {
            mPresenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter so it holds no reference to a destroyed fragment.
        detachView();
    }
}
