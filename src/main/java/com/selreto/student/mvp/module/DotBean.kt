/*
 * Holds a drawable resource id and a selected flag, both nullable and mutable.
 */
package com.selreto.student.mvp.module

data class DotBean(

    var drawableId :Int?,
    var selected:Boolean?

)
