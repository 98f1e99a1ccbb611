/*
 * Empty model joining the base model class to the contract's Model interface.
 */
package com.yalantis.ucrop.mvp.module;

import com.galnelin.base.mvp.module.BaseModel;
import com.yalantis.ucrop.mvp.contract.UCropContract;

public class UCropModel extends BaseModel implements UCropContract.Model {
}
