// Stand-in for the unserved RxHttp library (rxhttp.wrapper.param.RxHttp, which rxhttp-compiler generates in the
// real app): form POSTs through OkHttp; a relative path is resolved against ApiConfig.BASE_URL (the app's default domain).
package rxhttp.wrapper.param

import com.elvania.electronic.signature.support.ApiConfig
import okhttp3.OkHttpClient

open class RxHttp internal constructor(path: String) {

    protected val url: String =
        if (path.startsWith("http://") || path.startsWith("https://")) path
        else ApiConfig.BASE_URL + path.removePrefix("/")

    protected val headers = LinkedHashMap<String, String>()

    fun addHeader(key: String, value: String): RxHttp {
        headers[key] = value
        return this
    }

    companion object {
        internal val client = OkHttpClient()

        @JvmStatic
        fun postForm(url: String): RxHttpFormParam = RxHttpFormParam(url)
    }
}
