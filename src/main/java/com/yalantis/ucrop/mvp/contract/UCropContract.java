/*
 * Declares empty MVP view, model and presenter interfaces, with the presenter bound to this
 * contract's own View.
 */
package com.yalantis.ucrop.mvp.contract;

import com.galnelin.base.mvp.contract.IView;
import com.galnelin.base.mvp.module.IModel;
import com.galnelin.base.mvp.presenter.IPresenter;

public interface UCropContract {

  interface View extends IView {

  }

  interface Model extends IModel {
  }

  interface Presenter extends IPresenter<View> {
  }

}
