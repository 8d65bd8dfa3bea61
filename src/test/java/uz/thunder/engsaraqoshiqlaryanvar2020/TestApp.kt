package uz.thunder.engsaraqoshiqlaryanvar2020

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Launches the app as a device does: Dexter's permission request is answered as a user who allows
 * it, and a service that the app starts is created.
 */
fun launchApp(): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val app = shadowOf(RuntimeEnvironment.getApplication())
    val dexterIntent = app.nextStartedActivity
    if (dexterIntent != null) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(dexterIntent.component!!.className) as Class<Activity>
        val dexter = Robolectric.buildActivity(type, dexterIntent).setup().get()
        val asked = shadowOf(dexter).lastRequestedPermission
        app.grantPermissions(*asked.requestedPermissions)
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }
    idle()
    startRequestedService()
    return controller
}

/** Creates and starts the service that the app asked for, if it asked. */
fun startRequestedService(): AudioPlayerService? {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
    val service = Robolectric.buildService(AudioPlayerService::class.java, intent).create().startCommand(0, 1).get()
    idle()
    return service
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
