/*
 * Helpers for HTTP calls with OkHttp and for checking a service. getRequestBuilder turns an
 * IDataSync into a Request, and getClient supplies the client that executes it, with full body
 * logging and fixed timeouts. isServiceRunning asks ActivityManager whether a given service class
 * is running.
 */
package com.mivovel.libqueqservice.utils

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import com.mivovel.libqueqservice.model.IDataSync
import com.mivovel.libqueqservice.model.Method
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

fun IDataSync.getRequestBuilder(): Request{

    val builder = Request.Builder()
    builder.url(urlEndpoint)

    // Every method other than GET goes out as a POST with a JSON body built from the body map.
    if (method == Method.GET) {
        builder.get()
    } else {

        val jsonObject = JSONObject()
        // Keys are trimmed, so keys differing only in spaces collapse and the later value wins; a
        // JSONException stops the loop, and the pairs already put are still sent.
        try {
            for ((key, value) in body) {
                jsonObject.put(key.trim(), value)
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }

        val REQUEST_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonObject.toString().toRequestBody(REQUEST_MEDIA_TYPE)
        builder.post(requestBody)

    }

    // addHeader keeps repeated names rather than replacing them.
    for ((key, value) in header) {
        builder.addHeader(key.trim(), value.trim())
    }

    return builder.build()

}

fun getClient(): OkHttpClient{
    // Connect times out after 6 s and reads after 60 s.
    val MAX_CONNECTION_TIMEOUT_MS = 6000* 1L
    val READ_TIMEOUT_MS = 60000* 1L

    val loggingInterceptor = HttpLoggingInterceptor()
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY


    return OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(MAX_CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .build()
}

/**
 * Compares fully qualified class names; since Android O, getRunningServices only reports the
 * caller's own services.
 */
inline fun <reified T : Service> Context.isServiceRunning(serviceClass: Class<T>): Boolean =
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .getRunningServices(Integer.MAX_VALUE)
        .filter { serviceClass.name == it.service.className }
        .isNotEmpty()
