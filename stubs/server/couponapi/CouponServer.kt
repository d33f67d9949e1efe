// Stand-in for the coupon API server (api.zhetaoke.com:10001, /api/api_all.ashx), which can't be
// had here: HTTPS on 127.0.0.1:10001 with the certificate in stubs/api.p12, answering from the
// shops in stubs/shops.json, listed oldest first. The JVM reaches it through stubs/hosts.
package couponapi

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object CouponServer {
    private var server: HttpsServer? = null
    private val shops by lazy {
        JsonParser.parseString(File("stubs/shops.json").readText()).asJsonArray.map { it.asJsonObject }
    }

    /** Starts the server; a second start in the same JVM reuses the running one. */
    @Synchronized
    fun start() {
        if (server != null) return
        val password = "stubpass".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File("stubs/api.p12").inputStream().use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 10001), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/api/api_all.ashx", ::answer)
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * page (1-based), page_size, sort (sale_num_desc: most sold first; new: newest first), price
     * (min-max on the coupon price) and q (keyword in the title); other parameters are ignored.
     * Without appkey: status 401 and no content.
     */
    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val (name, value) = it.split("=", limit = 2) + ""
            name to URLDecoder.decode(value, "UTF-8")
        }
        val reply = JsonObject()
        if (query["appkey"].isNullOrEmpty()) {
            reply.addProperty("status", 401)
        } else {
            var matches = shops.filter { it["title"].asString.contains(query["q"] ?: "") }
            query["price"]?.let { price ->
                val (min, max) = price.split("-").map { it.toDouble() }
                matches = matches.filter { it["quanhou_jiage"].asDouble in min..max }
            }
            when (query["sort"]) {
                "sale_num_desc" -> matches = matches.sortedByDescending { it["volume"].asInt }
                "new" -> matches = matches.reversed()
            }
            val pageSize = query["page_size"]?.toInt() ?: 20
            val page = query["page"]?.toInt() ?: 1
            val content = JsonArray()
            matches.drop((page - 1) * pageSize).take(pageSize).forEach(content::add)
            reply.addProperty("status", 200)
            reply.add("content", content)
        }
        val body = reply.toString().toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
