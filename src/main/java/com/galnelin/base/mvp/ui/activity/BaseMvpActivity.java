/*
 * A base activity that creates its presenter, binds itself as the presenter's view and unbinds it
 * on destroy. Messages become toasts, and the other IView calls do nothing unless a subclass
 * overrides them.
 */
package com.galnelin.base.mvp.ui.activity;

import android.os.Bundle;

import com.galnelin.base.ext.ToastExtKt;
import com.galnelin.base.mvp.contract.IView;
import com.galnelin.base.mvp.presenter.IPresenter;

/**
 * Activity with a presenter, attached before the screen's first start() and detached on destroy.
 * Java, so that subclasses may use mPresenter and the loading flags both as fields and through
 * getMPresenter(), isLoadding() and setLoadding().
 */
public abstract class BaseMvpActivity<V extends IView, P extends IPresenter<V>> extends BaseActivity implements IView {
    public P mPresenter;
    public boolean isLoadding;
    public boolean isHavLoadding;

    protected abstract P createPresenter();

    public P getMPresenter() {
        return mPresenter;
    }

    public boolean isLoadding() {
        return isLoadding;
    }

    public void setLoadding(boolean loadding) {
        isLoadding = loadding;
    }

    public boolean isHavLoadding() {
        return isHavLoadding;
    }

    public void setHavLoadding(boolean havLoadding) {
        isHavLoadding = havLoadding;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is attached before super.onCreate, so anything BaseActivity runs there
        // already finds a bound presenter.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // The unchecked cast holds only when the subclass itself implements V.
            mPresenter.attachView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Detaching comes after the base teardown; a null presenter from createPresenter is
        // tolerated at both ends.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showDefaultMsg(String msg) {
        // Passing the activity resolves to showToast(Context, String), which shows the toast on
        // the application context.
        ToastExtKt.showToast(this, msg);
    }

    @Override
    public void showError(String errorMsg) {
        ToastExtKt.showToast(this, errorMsg);
    }

    @Override
    public void gotoBindDevicePage() {
    }

    @Override
    public void gotoLoginPage() {
    }
}
