/*
 * Holds a single nullable integer type, which alone decides data-class equality.
 */
package com.selreto.student.mvp.module

data class ImageBannerBean(var type: Int?)
