/*
 * Common base for the app's activities, built on an MVP split. onCreate runs a fixed sequence of
 * hooks that subclasses fill in, creates the presenter through initInjector and binds this
 * activity to it; onDestroy releases it again. It also applies the status-bar colour and light
 * mode and offers start-activity helpers with animations or shared-element transitions.
 * Click-timing checks guard against rapid taps. Subclasses change the status bar by overriding
 * isUseFullScreenMode and isUseLightMode or by calling setStatusBarColor.
 */
package com.ralmerix.inverter.ui.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerix.inverter.mvp.base.IPresenter;
import com.ralmerix.inverter.mvp.base.IView;
import com.ralmerix.inverter.utils.StatusBarUtil;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public abstract class BaseActivity<T extends IPresenter> extends RxAppCompatActivity implements IView {

    protected T mPresenter;
    protected Bundle savedInstanceState;

    protected long lastClickTime = 0;
    protected int fastClickTimes = 0 ;

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected abstract T initInjector();

    protected abstract void initData();

    private int statusBarColor = Color.WHITE;//默认白色

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.savedInstanceState = savedInstanceState;
        // The status bar is set before the layout is inflated, using statusBarColor, so
        // setStatusBarColor only affects this call if a subclass runs it before super.onCreate.
        setStatusBar();
        setContentView( getLayoutResId() );
        // process runs after setContentView, so the layout's root is there for fitsSystemWindows.
        process();
        initView();
        initSDK();
        // The presenter is created only after initView and initSDK and is attached before
        // initData. So initData can use mPresenter, but the earlier hooks see it as null.
        mPresenter = initInjector();
        attachView();
        initData();
    }

    protected void initSDK() {
    }

    protected void process() {
        // The content frame holds the inflated layout as its first child. Outside full-screen mode
        // that root gets fitsSystemWindows, so its content is inset below the status bar.
        ViewGroup contentFrameLayout = findViewById( android.R.id.content );
        View parentView = contentFrameLayout.getChildAt( 0 );
        if (parentView != null && !isUseFullScreenMode()) {
            parentView.setFitsSystemWindows( true );
        }
    }

    public void setStatusBar() {
        //设置状态栏颜色
        if (isUseFullScreenMode()) {
            StatusBarUtil.transparencyBar( this );
        } else {
            StatusBarUtil.setStatusBarColor( this, statusBarColor );
        }
        //设置浅色状态栏
        if (isUseLightMode()) {
            StatusBarUtil.setLightStatusBar( this, true );
        }
    }

    /**
     * Unlike the no-argument form, this uses the given colour directly and does not store it in
     * statusBarColor.
     */
    public void setStatusBar(int color) {
        //设置状态栏颜色
        if (isUseFullScreenMode()) {
            StatusBarUtil.transparencyBar( this );
        } else {
            StatusBarUtil.setStatusBarColor( this, color );
        }
        //设置浅色状态栏
        if (isUseLightMode()) {
            StatusBarUtil.setLightStatusBar( this, true );
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 状态栏颜色
     */
    protected void setStatusBarColor( int color ) {
        this.statusBarColor = color;
    }

    /**
     * 是否全屏显示
     *
     * @return true 全屏显示 不预留状态栏位置。
     */
    protected boolean isUseFullScreenMode() {
        return false;
    }

    /**
     * 是否开启浅色状态栏模式
     *
     * @return
     */
    protected boolean isUseLightMode() {
        return true;
    }

    /**
     * V关联绑定P
     */
    private void attachView() {
        // initInjector may return null, in which case no presenter is bound here or released in
        // detachView.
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the framework's own teardown.
        detachView();
    }

    /**
     * startActivityForResult 封装动画
     *
     * @param intent
     * @param requestCode
     * @param enterAnim
     * @param exitAnim
     */
    public void startActivityForResultByAnim( final Intent intent, final int requestCode, int enterAnim, int exitAnim ) {
        startActivityForResult( intent, requestCode );
        overridePendingTransition( enterAnim, exitAnim );
    }

    /**
     * startActivity动画封装
     *
     * @param intent
     * @param enterAnim
     * @param exitAnim
     */
    public void startActivityByAnim( final Intent intent, int enterAnim, int exitAnim ) {
        startActivity( intent );
        overridePendingTransition( enterAnim, exitAnim );
    }

    /**
     * startActivityForResult 封装动画转场
     *
     * @param intent
     * @param requestCode
     * @param view
     * @param transition  必须和下一个activity的view 中transitionName保持一样
     * @param enterAnim
     * @param exitAnim
     */
    public void startActivityForResultByAnim( final Intent intent, final int requestCode, final View view, final String transition, int enterAnim, int exitAnim ) {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation( this, view, transition );
        startActivityForResult( intent, requestCode, options.toBundle() );
    }

    /**
     * startActivity动画封装转场
     *
     * @param intent
     * @param view
     * @param transition 必须和下一个activity的view 中transitionName保持一样
     * @param enterAnim
     * @param exitAnim
     */
    public void startActivityByAnim( final Intent intent, final View view, final String transition, int enterAnim, int exitAnim ) {
        // The animation comes from a shared-element transition of view, passed to the started
        // activity as the options bundle.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation( this, view, transition );
        startActivity( intent, options.toBundle() );
    }

    /**
     * 是否快速点击（连续点击）
     *
     * @return
     */
    protected boolean fastClick() {
        long time = System.currentTimeMillis();
        // A click within 800 ms of the last accepted one counts as fast and leaves lastClickTime
        // unchanged, so the window runs from the last accepted click. For example, clicks at 0,
        // 500 and 900 ms give false, true, false.
        if (time - lastClickTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 是否快速点击（连续点击）
     *
     * @param times 点击次数
     * @return
     */
    protected boolean fastClick( int times ) {
        long time = System.currentTimeMillis();
        // This counts clicks that each come within 500 ms of the previous one, and a slower click
        // resets the count to zero. With times = 3, clicks at 0, 300, 600 and 900 ms return false,
        // false, false, true, and the counter then starts over.
        if (time - lastClickTime < 500 ) {
            fastClickTimes ++;
            if (fastClickTimes >= times) {
                lastClickTime = time;
                fastClickTimes = 0 ;
                return true;
            }
            lastClickTime = time;
            return false;
        }
        lastClickTime = time;
        fastClickTimes = 0;
        return false;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context its presenter asks for.
        return this;
    }
}
