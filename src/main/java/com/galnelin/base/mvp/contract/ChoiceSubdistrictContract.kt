package com.galnelin.base.mvp.contract

import com.galnelin.base.mvp.presenter.IPresenter

/** The subdistrict picker searches the map SDK itself, so its view and presenter add nothing to the base. */
interface ChoiceSubdistrictContract {
    interface View : IView

    interface Presenter : IPresenter<View>
}
