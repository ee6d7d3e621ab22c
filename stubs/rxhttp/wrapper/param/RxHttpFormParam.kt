// Stand-in for the unserved RxHttp library (rxhttp.wrapper.param.RxHttpFormParam): collects form fields, posts them
// with OkHttp on Schedulers.io() and turns the JSON answer into the asked type with Gson, as an RxJava 3 Observable.
package rxhttp.wrapper.param

import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.Request
import rxhttp.wrapper.parse.SimpleParser
import java.io.IOException

class RxHttpFormParam internal constructor(path: String) : RxHttp(path) {

    private val fields = ArrayList<Pair<String, String>>()

    fun add(key: String, value: Any?): RxHttpFormParam {
        fields.add(key to (value?.toString() ?: ""))
        return this
    }

    fun <T> asClass(type: Class<T>): Observable<T> = asObservable { Gson().fromJson(it, type) }

    fun <T> asParser(parser: SimpleParser<T>): Observable<T> = asObservable { parser.onParse(it) }

    private fun <T> asObservable(parse: (String) -> T): Observable<T> =
        Observable.fromCallable { parse(execute()) }.subscribeOn(Schedulers.io())

    private fun execute(): String {
        val form = FormBody.Builder()
        for ((key, value) in fields) {
            form.add(key, value)
        }
        val request = Request.Builder().url(url).post(form.build())
        for ((key, value) in headers) {
            request.addHeader(key, value)
        }
        return RxHttp.client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP " + response.code() + " for " + url)
            }
            response.body()!!.string()
        }
    }
}
