/*
 * Presenter base holding the attached view as V through an unchecked cast and clearing it on
 * detach, so mView is null outside that span.
 */
package com.ralmerix.inverter.ui.fragment;

import com.ralmerix.inverter.mvp.base.IPresenter;
import com.ralmerix.inverter.mvp.base.IView;

public abstract class BasePresenterImpl<V extends IView> implements IPresenter {

    protected V mView;

    @SuppressWarnings("unchecked")
    @Override
    public void attachView( IView iView ) {
        this.mView = (V) iView;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }
}
