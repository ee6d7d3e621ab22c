package com.elvania.electronic.signature.support.alipay

import android.util.Base64
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds and signs the Alipay app-pay order string ("k=v&...&sign=..."). Part of the billing stand-in:
 * the order goes only to AlipayHelper's stand-in. The private key must be a Base64 PKCS#8 RSA key;
 * with the placeholder key no signature can be made and the sign is empty ("sign=").
 */
object AlipaySigner {

    @JvmStatic
    fun buildOrderParamMap(appId: String, rsa2: Boolean, packageName: String, totalAmount: String,
                           subject: String, outTradeNo: String): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        params["app_id"] = appId
        params["biz_content"] = "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\"," +
                "\"total_amount\":\"$totalAmount\",\"subject\":\"$subject\",\"body\":\"$packageName\"," +
                "\"out_trade_no\":\"$outTradeNo\"}"
        params["charset"] = "utf-8"
        params["method"] = "alipay.trade.app.pay"
        params["sign_type"] = if (rsa2) "RSA2" else "RSA"
        params["timestamp"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        params["version"] = "1.0"
        return params
    }

    /** URL-encoded "k=v&..." in the map's order. */
    @JvmStatic
    fun buildOrderParam(params: Map<String, String>): String {
        return params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
    }

    /** "sign=" + URL-encoded Base64 signature (SHA256withRSA when rsa2, else SHA1withRSA) of the sorted, unencoded params. */
    @JvmStatic
    fun getSign(params: Map<String, String>, privateKey: String, rsa2: Boolean): String {
        val content = params.keys.sorted().joinToString("&") { it + "=" + params[it] }
        val sign = try {
            val key = KeyFactory.getInstance("RSA")
                .generatePrivate(PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)))
            val signature = Signature.getInstance(if (rsa2) "SHA256withRSA" else "SHA1withRSA")
            signature.initSign(key)
            signature.update(content.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
        } catch (e: Exception) {
            ""
        }
        return "sign=" + URLEncoder.encode(sign, "UTF-8")
    }
}
