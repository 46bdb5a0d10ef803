/*
 * A singleton that switches the UI language at runtime. It wires Restring, Reword and ViewPump
 * together and can add drawable packs loaded from file paths. init must run first: it stores the
 * supported locales and installs the string repository and loader. Only if that succeeds does it
 * set the flag that the Restring setters and the three wrap methods check. Activities pass their
 * base context through wrapActivityContext, or through wrapRestringContext when ViewPump is not
 * wanted. These methods layer Restring, then ViewPump, then each drawable pack in list order.
 */
package com.tormelin.component.languageresource

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import com.tormelin.component.languageresource.drawable.CDDrawableResource
import com.tormelin.component.languageresource.drawable.CDResource
import com.tormelin.component.languageresource.drawable.ImageViewDrawableTransformer
import com.tormelin.component.languageresource.str.CDStringRepository
import com.tormelin.component.languageresource.str.CDStringsLoader
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.restring.RestringConfig
import dev.b3nedikt.reword.Reword
import dev.b3nedikt.reword.RewordInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.util.Locale

object CDLanguageResourceManager {

    /**
     * This is created in init and handed to Restring. It stays null until then, so
     * clearLocaleStrings does nothing before init.
     */
    private var mCDStringRepository: CDStringRepository? = null
    /**
     * Kept so that checkInitViewPump builds the ViewPump and calls ViewPump.init only once.
     */
    private var mViewPump: ViewPump? = null
    /**
     * True only after init finishes without an exception. When it is false, the setters are
     * ignored and the wrap methods return their input unchanged, or null for Resources.
     */
    private var mUseDynamicLangResource:Boolean = false
    /**
     * Each init call replaces the whole contents with its argument.
     */
    internal var supportedLocales:ArrayList<Locale> = ArrayList()
    /**
     * Drawable packs, applied in insertion order on top of each wrapped context or Resources.
     */
    private val cdResourceList = ArrayList<CDResource>()

    private fun checkInitViewPump(){
        if(mViewPump == null) {
            mViewPump = ViewPump.builder()
                    .addInterceptor(RewordInterceptor)
                    .setCustomViewInflationEnabled(true)
                    .build().also { ViewPump.init(it) }
        }
    }
    /**
     * 清除语言包中设置的所有图片
     */
    fun clearLocaleCDResource(){
        // Caches are cleared before the list is emptied, because no pack can be reached after
        // that.
        cdResourceList.forEach {
            it.clearCache()
        }
        cdResourceList.clear()
    }

    /**
     *清除指定语言包扩展的字符串资源
     */
    fun clearLocaleStrings(locale:Locale){
        mCDStringRepository?.clear(locale)
    }

    /**
     * 初始化
     * appContext 上下文
     * supportedLocales 支持的locale集合
     * targetLocale 目标语言Locale
     * loadAsync 是否异步加载
     */
    fun init(appContext: Context, supportedLocales: ArrayList<Locale>, targetLocale: Locale, loadAsync:Boolean = true){
        try{
            this.supportedLocales.clear()
            this.supportedLocales.addAll(supportedLocales)
            mCDStringRepository = CDStringRepository(appContext)
            Reword.addViewTransformer(ImageViewDrawableTransformer)
            Restring.setLocale(targetLocale)
            // Restring reads strings through the repository built above and loads them with
            // CDStringsLoader. Loading is asynchronous unless loadAsync is false.
            Restring.init(
                appContext,
                RestringConfig.Builder()
                    .loadAsync(loadAsync)
                    .stringRepository(mCDStringRepository!!)
                    .stringsLoader(CDStringsLoader)
                    .build()
            )
            checkInitViewPump()
            mUseDynamicLangResource = true
        }catch (ex:Exception){
            // Any failure, such as one thrown by Restring.init, leaves dynamic resources off.
            mUseDynamicLangResource = false
        }


    }

    /** 当前是否开启动态语言包 */
    fun isUseDynamicLangResource() : Boolean{
        return mUseDynamicLangResource
    }

    /**
     * 强制更新locale
     */
    fun setContextLocale(context: Context,locale:Locale):Context{
        try {
            // This changes the process-wide default locale, not just this context.
            Locale.setDefault(locale)
            var resources = context.resources
            var configuration = resources.configuration
            // Works on a copy so the live configuration is only changed through
            // updateConfiguration.
            val newConfiguration = Configuration(configuration)
            newConfiguration.setLocale(locale)
            newConfiguration.setLayoutDirection(locale)
            // The given context's Resources are updated in place. A second context is then built
            // from the same configuration and returned.
            resources.updateConfiguration(newConfiguration, resources.displayMetrics)
            return context.createConfigurationContext(newConfiguration)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        // Reached only after an exception; the input context comes back unchanged.
        return context
    }

    /**
     * 设置全局 locale
     */
    fun setDefaultLocale(locale:Locale){
        // Ignored until init has succeeded.
        if(mUseDynamicLangResource) {
            Restring.setLocale(locale)
        }
    }

    /**
     * 设置全局 locale 和 相关的字符串映射
     */
    fun setDefaultLocaleAndStrings(locale:Locale,newStrings:Map<String,String>){
        if(mUseDynamicLangResource) {
            Restring.setLocale(locale)
            Restring.setStrings(locale,newStrings)
        }
    }

    /**
     * 设置Locale 指定的图片资源
     */
    fun setLocaleDrawableFilePath(app:Application, vararg filePathList:String){
        // Existing packs are always cleared first, so calling this with no paths removes all
        // drawable packs.
        clearLocaleCDResource()
        if(filePathList.isEmpty()){
            return
        }
        filePathList.forEach {
            // One resource is made per path, and the list keeps the order in which the paths were
            // passed.
            val cdRes = CDDrawableResource(app.resources,it)
            cdResourceList.add(cdRes)
        }
    }

    /**
     * 设置语言包的字符串映射
     */
    fun setLocaleStrings(locale:Locale,newStrings:Map<String,String>){
        if(mUseDynamicLangResource) {
            Restring.setStrings(locale, newStrings)
        }
    }

    /**
     * 手动更新view索引的字符串
     */
    fun updateViewStrings(view:View){
        // Not gated by the init flag; this goes straight to Reword.
        Reword.reword(view)
    }

    /**
     * 使用restring wrap activity context
     */
    fun wrapActivityContext(context: Context):Context{
        if(mUseDynamicLangResource) {
            try {
                checkInitViewPump()
                // Order matters: Restring wraps first, then ViewPump, then the packs.
                var wrapContext = Restring.wrapContext(context)
                wrapContext = ViewPumpContextWrapper.wrap(wrapContext)
                if(cdResourceList.size > 0) {
                    cdResourceList.forEach {
                        // Each pack wraps the previous result. For paths a then b, the result is b
                        // wrapping a wrapping the ViewPump context, so the last path is outermost.
                        wrapContext = it.wrapBaseContext(wrapContext)
                    }
                }
                return wrapContext
            } catch (ex: Exception) {
            }
        }
        // Returned when dynamic resources are off or when any wrapping step throws.
        return context
    }

    /**
     * wrap activity自己的resource让他也能够处理新设置的缓存文件的图片
     */
    fun wrapActivityResources(context: Context):Resources?{
        if(mUseDynamicLangResource) {
            try {
                // Resources come from a Restring-wrapped context, and each drawable pack then
                // wraps them in list order.
                var wrapResource = Restring.wrapContext(context).resources
                if(cdResourceList.size > 0) {
                    cdResourceList.forEach {
                        wrapResource = it.wrapResource(wrapResource)
                    }
                }
                return wrapResource
            } catch (ex: Exception) {
            }
        }
        // Null means dynamic resources are off or wrapping threw.
        return null
    }

    /**
     * 使用restring wrap context（不包含ViewPump）
     */
    fun wrapRestringContext(context: Context):Context{
        if(mUseDynamicLangResource) {
            try {
                // Same layering as wrapActivityContext, but without the ViewPump step or its
                // initialisation.
                var wrapContext = Restring.wrapContext(context)
                if(cdResourceList.size > 0) {
                    cdResourceList.forEach {
                        wrapContext = it.wrapBaseContext(wrapContext)
                    }
                }
                return wrapContext
            } catch (ex: Exception) {
            }
        }
        return context
    }

}
