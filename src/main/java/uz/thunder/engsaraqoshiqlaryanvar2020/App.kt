/*
 * Initializes the Audience Network ads SDK when the application process starts, before any
 * activity is created.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.app.Application
import com.facebook.ads.AudienceNetworkAds

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
    }
}
