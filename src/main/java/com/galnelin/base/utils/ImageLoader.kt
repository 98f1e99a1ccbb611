/*
 * Wraps Glide so each caller passes a context, an image address and an optional ImageView. Every
 * method first checks the same gate: it loads only when the no-photo setting is off or the device
 * is on Wi-Fi, and otherwise returns without touching the view. Each view-based method then clears
 * the view's current Glide request and starts a new one. These methods differ in their URL suffix,
 * cache setting, placeholder, error image, size or transform. loadFile uses the same gate but only
 * downloads the image into Glide's cache without showing it.
 */
package com.galnelin.base.utils

import android.content.Context
import android.widget.ImageView
import com.galnelin.base.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.orhanobut.logger.Logger
import java.io.File

/**
 * 图片加载工具类
 */
object ImageLoader {
    
    /**
     * Aliyun OSS 图片处理参数，拼接在图片地址后面
     */
    const val LOAD_IMAGE_TYPE = "?size=x-oss-process=transfrom_image_angle"
    /**
     * LOAD_IMAGE_TYPE_SMALL holds the same text as LOAD_IMAGE_TYPE, so load(context, url, iv) and
     * loadSmall request identical URLs; changing one constant does not change the other.
     */
    const val LOAD_IMAGE_TYPE_SMALL = "?size=x-oss-process=transfrom_image_angle"
    /**
     * Used only by loadBig; asks the server to return the image in webp format.
     */
    const val LOAD_IMAGE_TYPE_BIG = "?x-oss-process=image/format,webp"
    
    /**
     * 普通加载图片
     * @param context 上下文对象
     * @param url 图片地址
     * @param iv 控件
     */
    fun load(context: Context, url: String?, iv: ImageView?) {
        // url is nullable, so a null url becomes the text "null" followed by the suffix rather
        // than a null model. For example, "a.jpg" becomes
        // "a.jpg?size=x-oss-process=transfrom_image_angle".
        var imageUrl = url
        imageUrl += LOAD_IMAGE_TYPE
        Logger.i("imageUrl : $imageUrl")
        
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            // Reached only when no-photo mode is off or Wi-Fi is connected. When the gate fails,
            // clear is never called, so the view keeps whatever it showed before.
            if (iv != null) {
                // Drops the view's previous Glide request and image before the new request is
                // built.
                Glide.with(context).clear(iv)
                // DATA keeps the original downloaded bytes in the disk cache. No placeholder is
                // set, so the view stays empty while loading and shows head_img_default on
                // failure.
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.head_img_default)
                
                // The request runs asynchronously, so this method returns before the image
                // arrives.
                Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(iv)
            }
        }
    }

    /**
     * 普通的加载
     * @param context
     * @param url
     * @param iv
     */
    fun load(context: Context, url: String?, iv: ImageView?, defaultPic:Int) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(defaultPic)          //错误显示
                
                // "$url" turns a null url into the string "null" instead of passing null to Glide;
                // no suffix is appended in this overload.
                Glide.with(context)
                    .load("$url")
                    .apply(options)
                    .into(iv)
            }
        }
    }

    /**
     * 加载 200x200 的 webp 缩略图
     * @param context
     * @param url
     * @param iv
     */
    fun loadWebpThumbnail(context: Context, url: String?, iv: ImageView?) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                // Logs the exact address that the next call loads.
                Logger.i("图片列表：$url?x-oss-process=image/resize,h_200,w_200,image/format,webp")
                // The resize and format parameters are appended after a '?'. For url "a.jpg",
                // Glide loads "a.jpg?x-oss-process=image/resize,h_200,w_200,image/format,webp".
                // Neither a placeholder nor an error image is set.
                Glide.with(context)
                    .load("$url?x-oss-process=image/resize,h_200,w_200,image/format,webp")
                    .apply(options)
                    .into(iv)
            }
        }
    }

    /**
     * 加载缩略图
     * @param iv
     * @param url 原始的url
     */
    fun loadSmall(context: Context, url: String?, iv: ImageView?) {
        val imageUrl = "$url$LOAD_IMAGE_TYPE_SMALL"
        
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.bg_placeholder)             //占位图
                
                Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(iv)
            }
        }
    }

    /**
     * 加载缩略图
     * @param iv
     * @param url 原始的url
     * @param errorDrawableId 错误布局
     */
    fun loadSmall(context: Context, url: String?, iv: ImageView?, errorDrawableId: Int) {
        val imageUrl = "$url$LOAD_IMAGE_TYPE_SMALL"

        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                // The same drawable serves as both placeholder and error image, so the view shows
                // it while loading and keeps it if the load fails.
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(errorDrawableId)             //占位图
                    .error(errorDrawableId)
                Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(iv)
            }
        }
    }
    
    /**
     * 加载大图
     */
    fun loadBig(context: Context, url: String?, iv: ImageView?) {
        // For url "a.jpg" this gives "a.jpg?x-oss-process=image/format,webp", while a null url
        // gives "null" plus the suffix.
        val imageUrl = "$url$LOAD_IMAGE_TYPE_BIG"
        
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.default_problem_pic)          //错误显示
                
                Glide.with(context)
                    .load(imageUrl)
                    .apply(options)
                    .into(iv)
            }
        }
    }

    /**
     * 不做任何的标记，直接加载
     */
    fun loadNoResize(context: Context, url: String?, iv: ImageView?) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.default_problem_pic)          //错误显示
                
                // url is passed to Glide unchanged, with no query suffix and no string conversion,
                // so a null reaches Glide as null.
                Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(iv)
            }
        }
    }

    /**
     * 不做任何的标记，直接加载
     */
    fun loadNoResize(context: Context, url: String?, iv: ImageView?,drawableId:Int) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(drawableId)          //错误显示

                Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(iv)
            }
        }
    }
    
    /**
     * 加载图片，带占位图
     * @param iv
     */
    fun loadCircle(context: Context, url: String?, iv: ImageView?) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                // Applies no transform, only the disk cache strategy and a placeholder, so the
                // image is drawn with the ImageView's own scaling.
                val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.bg_placeholder)             //占位图
                
                Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(iv)
            }
        }
    }
    
    /**
     * 加载带有尺寸的图片
     * @param imgWith
     * @param imgHeight
     */
    fun load(context: Context, url: String?, iv: ImageView?, imgWith: Int, imgHeight: Int) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                // override makes Glide decode the image to imgWith by imgHeight pixels regardless
                // of the view's size. crossFade fades from the placeholder to the loaded image.
                val options = RequestOptions()
                    .override(imgWith, imgHeight) //可以自定义外面传进来设置size
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.bg_placeholder)             //占位图
                
                Glide.with(context)
                    .load(url)
                    .transition(DrawableTransitionOptions().crossFade())
                    .apply(options)
                    .into(iv)
            }
        }
    }
    
    /**
     * 加载带有尺寸的图片
     * @param imgWith
     * @param imgHeight
     */
    fun load(context: Context, url: String?, iv: ImageView?, imgWith: Int, imgHeight: Int, errorDrawableId: Int) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                // Same as the previous overload but with a caller-chosen error image; the
                // placeholder stays bg_placeholder.
                val options = RequestOptions()
                    .override(imgWith, imgHeight) //可以自定义外面传进来设置size
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(errorDrawableId)
                    .placeholder(R.drawable.bg_placeholder)             //占位图
                
                Glide.with(context)
                    .load(url)
                    .transition(DrawableTransitionOptions().crossFade())
                    .apply(options)
                    .into(iv)
            }
        }
    }
    
    /**
     * 加载带有尺寸的图片
     * @param imgWith
     * @param imgHeight
     */
    fun load(context: Context, url: GlideUrl?, iv: ImageView?, imgWith: Int, imgHeight: Int, errorDrawableId: Int) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                val options = RequestOptions()
                    .override(imgWith, imgHeight) //可以自定义外面传进来设置size
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(errorDrawableId)
                    .placeholder(R.drawable.bg_placeholder)             //占位图
                
                // GlideUrl lets the caller carry request headers along with the address. It is
                // loaded as given, with no suffix added.
                Glide.with(context)
                    .load(url)
                    .transition(DrawableTransitionOptions().crossFade())
                    .apply(options)
                    .into(iv)
            }
        }
    }
    
    /**
     * 设置圆角
     */
    fun loadCircleCorner(context: Context, url: String?, iv: ImageView?, imgWith: Int, imgHeight: Int, errorDrawableId: Int) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            if (iv != null) {
                Glide.with(context).clear(iv)
                // RoundedCorners(20) rounds the corners with a 20-pixel radius. No disk cache
                // strategy is set here, so Glide's default applies.
                val options = RequestOptions.bitmapTransform(RoundedCorners(20))
                    .error(errorDrawableId)
                    .placeholder(R.drawable.bg_placeholder)             //占位图
                Logger.i("图片 url: $url")
                // asBitmap decodes the image to a Bitmap. skipMemoryCache(true) means each call
                // decodes again instead of reusing an in-memory copy.
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .skipMemoryCache(true)
                    .apply(options)
                    .into(iv)
            }
        }
    }
    
    /**
     * 预加载图片到本地
     * @param url 图片地址
     */
    fun loadFile(context: Context, url: String?) {
        /*如果不是wifi环境，并且开启了设置-无图模式   直接不加载*/
        if (!SettingUtil.getIsNoPhotoMode(context) || NetWorkUtil.isWifi(context)) {
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.bg_placeholder)             //占位图
            
            // downloadOnly fetches the source into Glide's disk cache and yields the cached File.
            // submit() starts the work in the background and returns without waiting.
            Glide.with(context)
                .downloadOnly()
                .load(url).addListener(object : RequestListener<File> {
                    override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (resource != null) {
                            Logger.i("下载的图片地址:path=${resource.path}")
                        }
                        // Returning true tells Glide the result was handled, so the target created
                        // by submit is not notified; the file path reaches only the log.
                        return true
                    }
                    
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                        // Returning false lets Glide pass the failure on to the target as usual;
                        // nothing is logged for failures.
                        return false
                    }
                })
                .apply(options)
                .submit()
        }
    }
}
