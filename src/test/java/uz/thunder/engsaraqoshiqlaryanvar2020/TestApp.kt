package uz.thunder.engsaraqoshiqlaryanvar2020

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainFragment
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne.MainFragmentOne
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo.MainFragmentTwo
import uz.thunder.engsaraqoshiqlaryanvar2020.Rank.RankFragment
import java.io.File
import java.time.Duration
import java.nio.file.Files
import com.google.android.material.R as MaterialR

/**
 * Launches the app as a device does: Dexter's permission request is answered as a user who allows
 * it, and a service that the app starts is created.
 */
fun launchApp(service: Boolean = true): ActivityController<MainActivity> {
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
    if (service) startRequestedService()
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

/** The app keeps state in statics, which outlive a Robolectric test: each test starts clean. */
fun resetApp() {
    for ((type, field) in listOf(RxBus::class.java to "mInstance", FirebaseFirestore::class.java to "instance")) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    MainFragmentOne.musicOneListStatic = mutableListOf()
    MainFragmentTwo.musicListStatic = listOf()
    RankFragment.usersList = ArrayList()
    MainFragment.firstTimeMain = 0
    MainActivity.musicCounter = 0
    MainActivity.isAdPlaying = false
    AudioPlayerService.type = 0
    AudioPlayerService.player?.release()
    AudioPlayerService.player = null
}

fun prefs(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferenceNew", Context.MODE_PRIVATE)

/** The text of the Snackbar that the activity shows, if any. */
fun snackbarText(activity: Activity): String? {
    idle()
    return activity.window.decorView.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()
}

/** The rows of a list that the screen shows, as the activity lays them out. */
fun shownRows(list: RecyclerView): List<View> {
    idle()
    return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.getGlobalVisibleRect(Rect()) }
}

/** Reads the texts of each row that the screen shows. */
fun rowTexts(list: RecyclerView, vararg ids: Int): List<String> =
    shownRows(list).map { row -> ids.joinToString("|") { row.findViewById<TextView>(it).text } }

/** Opens a tab of the main screen as a user does, by tapping it, and returns its list. */
fun openTab(activity: MainActivity, tab: Int): RecyclerView {
    activity.findViewById<TabLayout>(R.id.tlMain).getTabAt(tab)!!.view.performClick()
    runFor(500)
    return activity.findViewById(if (tab == 0) R.id.rvMainOne else R.id.rvMainTwo)
}

fun openTopMusic(activity: MainActivity) = openTab(activity, 1)

/** Drags a finger over the middle of [view] by [dy] pixels, then holds it still and lifts it. */
fun drag(view: View, dy: Int) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f - dy / 2f
    val start = SystemClock.uptimeMillis()
    fun send(action: Int, step: Int, time: Long) = MotionEvent.obtain(start, start + time, action, x, y + dy * step / 10f, 0)
        .also { view.rootView.dispatchTouchEvent(it) }.recycle()
    send(MotionEvent.ACTION_DOWN, 0, 0)
    for (step in 1..10) send(MotionEvent.ACTION_MOVE, step, step * 20L)
    send(MotionEvent.ACTION_MOVE, 10, 1000)
    send(MotionEvent.ACTION_UP, 10, 1000)
    idle()
}

/**
 * Taps row [position] of a list as a user does, scrolling the list until the row is wholly on
 * screen. The main looper is not idled after the tap: the silent tracks end almost at once under
 * Robolectric, so a test reads the player before the songs run on.
 */
fun tapRow(list: RecyclerView, position: Int) {
    val shown = Rect()
    repeat(60) {
        val first = list.getChildAdapterPosition(shownRows(list).first())
        val row = list.findViewHolderForAdapterPosition(position)?.itemView
        if (row != null && row.getGlobalVisibleRect(shown) && shown.height() == row.height) {
            row.performClick()
            return
        }
        drag(list, if (position > first) -list.height / 2 else list.height / 2)
    }
    throw AssertionError("Row $position does not come on screen")
}

/** A device media store: audio rows in SQLite, album art as files named by album id. */
class FakeMediaStore : ContentProvider() {
    private val db = SQLiteDatabase.create(null)
    private val dir = Files.createTempDirectory("media").toFile()

    override fun onCreate(): Boolean {
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, duration INTEGER, album_id INTEGER, date_added INTEGER, _data TEXT)")
        return true
    }

    fun addSong(title: String, artist: String, duration: Int, dateAdded: Long, albumId: Int, art: Boolean) {
        val file = File(dir, "$title.wav")
        context!!.resources.openRawResource(R.raw.music1).use { input -> file.outputStream().use { input.copyTo(it) } }
        if (art) File(dir, "$albumId").outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        db.insert("audio", null, ContentValues().apply {
            put("title", title); put("artist", artist); put("duration", duration)
            put("date_added", dateAdded); put("album_id", albumId); put("_data", file.path)
        })
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        if (denied) throw SecurityException("Permission denial")
        return db.query("audio", projection, selection, args, null, null, sort)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val art = File(dir, uri.lastPathSegment!!)
        return if (art.exists()) ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY) else null
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        var denied = false

        fun install(): FakeMediaStore {
            denied = false
            return Robolectric.buildContentProvider(FakeMediaStore::class.java).create("media").get()
        }
    }
}

/** Lets time pass in small steps, so the player's thread and the main thread take turns. */
fun runFor(millis: Long) {
    repeat((millis / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(2)
    }
}
