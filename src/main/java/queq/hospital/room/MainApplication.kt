/*
 * Prepares process-wide services at startup: the queue service library, the Hawk storage GlobalVar
 * depends on, and multidex when the base context attaches.
 */
package queq.hospital.room

import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.hawk.Hawk
import com.mivovel.libqueqservice.AppQueQService

import io.reactivex.plugins.RxJavaPlugins

class MainApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        AppQueQService.init(this)
        Hawk.init(this).build()
        // RxJava errors with nowhere to go are sent to Crashlytics instead of reaching RxJava's
        // default handler, which crashes.
        RxJavaPlugins.setErrorHandler { throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this);
    }
}
