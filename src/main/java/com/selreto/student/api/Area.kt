/*
 * Data class holding a single area name, extending BaseParam.
 */
package com.selreto.student.api

data class Area(val name:String):BaseParam()
