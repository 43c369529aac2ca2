/*
 * Contract for a presenter that is bound to a view and later released.
 */
package com.ralmerix.inverter.mvp.base;

public interface IPresenter {
    void attachView(IView iView);
    void detachView();
}
