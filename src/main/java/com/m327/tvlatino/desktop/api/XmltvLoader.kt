/*
 * Downloads an XMLTV guide for the given credentials and turns it into per-channel programme
 * lists. load builds the request URL from the service base and runs the call asynchronously with
 * OkHttp. It bridges the callback into a suspending coroutine and cancels the HTTP call if the
 * coroutine is cancelled. The body is streamed into parse, which checks on every XML event whether
 * the coroutine is still active. Every failure reaches the caller as the same generic IOException.
 */
package com.m327.tvlatino.desktop.api

import com.m327.tvlatino.desktop.Brand
import com.m327.tvlatino.desktop.data.Credentials
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Base64
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.xml.stream.XMLInputFactory
import javax.xml.stream.XMLStreamConstants.END_ELEMENT
import javax.xml.stream.XMLStreamConstants.START_ELEMENT
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object XmltvLoader {
    private val http: OkHttpClient by lazy {
        // Redirects are not followed, so a 3xx response counts as unsuccessful and fails the load.
        OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).callTimeout(45, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).retryOnConnectionFailure(false).build()
    }

    /**
     * from and until are epoch milliseconds bounding the window; the map is keyed by channel id,
     * with listings in document order.
     */
    suspend fun load(c: Credentials, from: Long, until: Long): Map<String, List<EpgListing>> = suspendCancellableCoroutine { cont ->
        val base = Brand.requireServiceBase(c.server)
        // Forces exactly one trailing slash before adding xmltv.php, so a base path of /api or
        // /api/ both become /api/xmltv.php.
        val url = base.newBuilder().encodedPath(base.encodedPath.trimEnd('/') + "/").addPathSegment("xmltv.php").addQueryParameter("username", c.user).addQueryParameter("password", c.pass).build()
        val request = Request.Builder().url(url).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36 ${Brand.userAgent}").build()
        // The handler is registered before enqueue, so a cancelled coroutine always cancels the
        // call, and the isActive checks below then skip resuming.
        val call = http.newCall(request); cont.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) { if (cont.isActive) cont.resumeWithException(IOException("XMLTV unavailable")) }
            override fun onResponse(call: Call, response: Response) {
                val data = try {
                    // use closes the response on every path, including the early return when the
                    // coroutine is no longer active.
                    response.use { response ->
                        if (!cont.isActive) return
                        if (!response.isSuccessful) throw IOException("XMLTV HTTP ${response.code}")
                        val input = response.body?.byteStream() ?: throw IOException("Missing XMLTV body")
                        // The lambda throws once the coroutine is cancelled, which stops parsing
                        // mid-stream and lands in the catch below.
                        parse(input, from, until) { if (!cont.isActive) throw IOException("Cancelled") }
                    }
                } catch (e: Exception) {
                    // HTTP errors, a missing body, bad XML and cancellation all surface as one
                    // message, and the isActive guard prevents resuming twice.
                    if (cont.isActive) cont.resumeWithException(IOException("XMLTV unavailable"))
                    return
                }
                if (cont.isActive) cont.resume(data)
            }
        })
    }

    /**
     * STRICT resolving with uuuu rejects impossible values, such as a 31st day in a 30-day month.
     */
    private val timeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("uuuuMMddHHmmss", Locale.ROOT).withResolverStyle(ResolverStyle.STRICT)

    // XMLTV time: 14 digits, then an optional offset (UTC when absent); null when unparseable
    internal fun epoch(raw: String) = runCatching {
        // The first 14 characters are local time, and the trimmed rest goes to ZoneOffset.of, so
        // +0200 moves the instant two hours earlier. Any exception becomes null.
        val zone = raw.trim().drop(14).trim(); LocalDateTime.parse(raw.trim().take(14), timeFormat).toInstant(if (zone.isEmpty()) ZoneOffset.UTC else ZoneOffset.of(zone)).toEpochMilli()
    }.getOrNull()

    // Keeps programmes overlapping [from, until) that have a title; title and description are stored Base64-encoded
    internal fun parse(input: java.io.InputStream, from: Long = Long.MIN_VALUE, until: Long = Long.MAX_VALUE, checkActive: () -> Unit = {}): Map<String, List<EpgListing>> {
        val factory = XMLInputFactory.newFactory()
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false); factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false)
        // linkedMapOf keeps channels in the order they first appear.
        val xml = factory.createXMLStreamReader(input); val out = linkedMapOf<String, MutableList<EpgListing>>(); val enc = Base64.getEncoder()
        // This state carries across events. root records that the first element was checked,
        // programme holds the kept candidate, and title and desc keep their first non-blank text.
        var root = false; var programme: EpgListing? = null; var title = ""; var desc = ""
        try {
            while (xml.hasNext()) {
                checkActive(); when (xml.next()) {
                // The first start element must be tv; anything else aborts the parse.
                START_ELEMENT -> when { !root -> { if (xml.localName != "tv") throw IOException("Not XMLTV"); root = true }; xml.localName == "programme" -> {
                    val channel = xml.getAttributeValue(null, "channel")?.trim().orEmpty(); val rawStart = xml.getAttributeValue(null, "start").orEmpty(); val rawStop = xml.getAttributeValue(null, "stop").orEmpty(); val s = epoch(rawStart); val e = epoch(rawStop); title = ""; desc = ""
                    // A programme is kept when stop > from and start < until. For example, with
                    // from = 1000, a programme running from 0 to 1000 ms is dropped. Timestamps
                    // are stored as whole seconds.
                    programme = if (channel.isNotBlank() && s != null && e != null && e > s && e > from && s < until) EpgListing(channel_id = channel, start = rawStart, stop = rawStop, start_timestamp = (s / 1000).toString(), stop_timestamp = (e / 1000).toString()) else null
                }; programme != null && xml.localName == "title" && title.isBlank() -> title = xml.elementText.trim(); programme != null && xml.localName == "desc" && desc.isBlank() -> desc = xml.elementText.trim()
            }; END_ELEMENT -> if (xml.localName == "programme") { programme?.takeIf { title.isNotBlank() }?.let { out.getOrPut(requireNotNull(it.channel_id)) { mutableListOf() } += it.copy(title = enc.encodeToString(title.toByteArray()), description = enc.encodeToString(desc.toByteArray())) }; programme = null }
        }
            }; if (!root) throw IOException("Missing XMLTV root"); checkActive(); return out
        } finally { xml.close() }
    }
}
