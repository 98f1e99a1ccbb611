/*
 * Subdistrict picker presenter with a plain BaseModel, whose subscriptions are disposed when the
 * view detaches.
 */
package com.galnelin.base.mvp.presenter

import com.galnelin.base.mvp.contract.ChoiceSubdistrictContract
import com.galnelin.base.mvp.module.BaseModel

class ChoiceSubdistrictPresenter : BasePresenter<BaseModel, ChoiceSubdistrictContract.View>(), ChoiceSubdistrictContract.Presenter {
    override fun createModel() = BaseModel()
}
