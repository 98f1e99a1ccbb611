/*
 * Presenter typed on the contract's Model and View, adding only a factory that returns a new
 * UCropModel on each call.
 */
package com.yalantis.ucrop.mvp.presenter;

import com.galnelin.base.mvp.presenter.BasePresenter;
import com.yalantis.ucrop.mvp.contract.UCropContract;
import com.yalantis.ucrop.mvp.module.UCropModel;

public class UCropPresenter extends BasePresenter<UCropContract.Model, UCropContract.View>
        implements UCropContract.Presenter {
  @Override
  public UCropContract.Model createModel() {
    return new UCropModel();
  }
}
