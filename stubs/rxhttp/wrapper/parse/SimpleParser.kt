// Stand-in for the unserved RxHttp library (rxhttp.wrapper.parse.SimpleParser): subclassed anonymously as
// `object : SimpleParser<X>() {}`; the JSON answer is read with Gson into the subclass's type argument.
package rxhttp.wrapper.parse

import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class SimpleParser<T> {

    private val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    fun onParse(body: String): T = Gson().fromJson(body, type)
}
