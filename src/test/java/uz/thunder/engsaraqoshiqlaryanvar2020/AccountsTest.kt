/*
 * Robolectric tests of the account screens: profile, registration, login, field editing, the rank
 * list and outside links. They are checked against the Firestore collections usersnew, which holds
 * each user, and login, which is keyed by phone and holds the user id and password. Each test
 * first seeds documents with addUser and the shared preferences with start, because the activity
 * reads savedDiamond, isRegistered and userId when it is created. Steps then go through the bottom
 * bar and clicks. Each helper that acts ends in idle(), so navigation and Firestore callbacks on
 * the main looper finish before the asserts read screens, preferences or documents.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import moxy.ktx.MoxyKtxDelegate
import org.robolectric.android.controller.ActivityController
import uz.thunder.engsaraqoshiqlaryanvar2020.Rank.RankFragment
import uz.thunder.engsaraqoshiqlaryanvar2020.Rank.RankPresenterImpl

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * Kept so recreate() can rebuild the same activity. activity must be reread afterwards,
     * because the old instance is destroyed.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /**
     * resetApp clears the app's statics, which would otherwise carry lists, counters and the
     * Firestore instance from one test into the next.
     */
    @Before
    fun setUp() = resetApp()

    /**
     * Preferences are committed before launch because the activity reads them on creation. A null
     * userId stores isRegistered false, and putString with null removes the key.
     */
    private fun start(savedDiamond: Int = 0, userId: String? = null) {
        prefs().edit().putInt("savedDiamond", savedDiamond).putBoolean("isRegistered", userId != null)
            .putString("userId", userId).commit()
        controller = launchApp()
        activity = controller.get()
    }

    /** The activity is recreated, as on turning the phone; the screen that was shown comes back. */
    private fun recreate() {
        // controller.recreate() returns the controller, whose get() now yields the new activity.
        // idle lets the restored fragments finish their work.
        activity = controller.recreate().get()
        idle()
    }

    private fun tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = id
        idle()
    }

    /**
     * The !! throws if the nav graph has no current destination.
     */
    private fun screen() = activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id
    private fun barShown() = activity.findViewById<View>(R.id.bnvMain).visibility == View.VISIBLE
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }
    /**
     * Only sets the text; the click that follows does the idling.
     */
    private fun type(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)
    /**
     * The path splits at its first slash, so "login/901" reads document 901 of collection login.
     * If the get has not succeeded after idle(), reading snapshot throws
     * UninitializedPropertyAccessException.
     */
    private fun doc(path: String): DocumentSnapshot {
        lateinit var snapshot: DocumentSnapshot
        FirebaseFirestore.getInstance().collection(path.substringBefore('/')).document(path.substringAfter('/'))
            .get().addOnSuccessListener { snapshot = it }
        idle()
        return snapshot
    }
    /**
     * The second name is "S" plus the first, so "Ali" gives "SAli", as the profile test expects. A
     * login document is written only for a nonempty phone, so users seeded with the default phone
     * cannot log in.
     */
    private fun addUser(id: String, first: String, diamond: Int, phone: String = "", password: String = "") {
        val db = FirebaseFirestore.getInstance()
        db.collection("usersnew").document(id).set(mapOf("firstName" to first, "secondName" to "S$first",
            "phone" to phone, "password" to password, "diamond" to diamond, "visible" to false))
        if (phone != "") db.collection("login").document(phone).set(mapOf("id" to id, "password" to password))
    }
    /** Starts with enough local diamonds to register and opens registration from the profile. */
    private fun openRegistration() {
        // The profile test shows 9999 refused. 10000 is the amount these tests register with, and
        // it becomes the new user's diamonds.
        start(savedDiamond = 10000)
        tab(R.id.profileFragment)
        click(R.id.btnProfileRegister)
    }
    private fun logIn(phone: String, password: String) {
        type(R.id.etLoginPhone, phone)
        type(R.id.etLoginPassword, password)
        click(R.id.cpbLogin)
    }

    @Test
    fun profileWhenNotRegisteredShowsLocalDiamondsAndGatesRegistration() {
        start(savedDiamond = 9999)
        tab(R.id.profileFragment)
        // When unregistered, the profile shows savedDiamond as it is stored.
        assertEquals("9999", text(R.id.tvProfileDiamond))
        assertTrue(shown(R.id.llProfileLogReg) && !shown(R.id.llProfileDetails) && barShown())
        // 9999 is below what registration needs: a snackbar appears and the screen stays on the
        // profile.
        click(R.id.btnProfileRegister)
        assertEquals(activity.getString(R.string.notenoughdiamond), snackbarText(activity))
        assertEquals(R.id.profileFragment, screen())
        click(R.id.btnProfileLogin)
        assertEquals(R.id.loginFragment, screen())
        // The login screen hides the bottom bar.
        assertFalse(barShown())
    }

    @Test
    fun registrationCreatesTheUserAndItsLogin() {
        // u1 owns phone 901 with password "old", so a later attempt to register 901 collides with
        // it.
        addUser("u1", "Bob", 5, "901", "old")
        openRegistration()
        assertEquals(R.id.registrationFragment, screen())
        assertFalse(barShown())
        type(R.id.etRegistrationFirstName, "Ali")
        type(R.id.etRegistrationSecondName, "Valiyev")
        type(R.id.etRegistrationPhone, "901234567")
        // The password is still empty, so the click is refused: the screen stays and no login
        // document appears.
        click(R.id.cpbRegistration)
        assertEquals(R.id.registrationFragment, screen())
        assertFalse(doc("login/901234567").exists())

        type(R.id.etRegistrationPassword, "secret")
        // Phone 901 is taken: the error shows, and u1's login document is left unchanged.
        type(R.id.etRegistrationPhone, "901")
        click(R.id.cpbRegistration)
        assertEquals(activity.getString(R.string.wrong), snackbarText(activity))
        assertEquals(R.id.registrationFragment, screen())
        assertEquals(listOf("u1", "old"), doc("login/901").let { listOf(it["id"], it["password"]) })
        type(R.id.etRegistrationPhone, "901234567")
        // Clicked without idle so the button can be seen disabled while registration runs; idle()
        // then lets it finish.
        activity.findViewById<View>(R.id.cpbRegistration).performClick()
        assertFalse(activity.findViewById<View>(R.id.cpbRegistration).isEnabled)
        idle()
        assertEquals(R.id.profileFragment, screen())
        assertTrue(barShown())
        // The new id is whatever the app stored in preferences, so the test reads it rather than
        // fixing it.
        val userId = prefs().getString("userId", null)!!
        assertTrue(prefs().getBoolean("isRegistered", false))
        // The new user document carries the 10000 local diamonds and visible false.
        assertEquals(User(10000, "901234567", "Ali", "Valiyev", "secret", false), doc("usersnew/$userId").toObject(User::class.java))
        assertEquals(mapOf("id" to userId, "password" to "secret"), doc("login/901234567").let { mapOf("id" to it["id"], "password" to it["password"]) })
        assertEquals("Ali", text(R.id.tvProfileFirstName))
        assertEquals("10000", text(R.id.tvProfileDiamond))

        // Logging back in with the new phone restores the same id, and the diamonds stay 10000.
        // This shows registration left no local diamonds for the login to add again.
        click(R.id.btnLogOut)
        click(R.id.btnProfileLogin)
        logIn("901234567", "secret")
        assertEquals(R.id.profileFragment, screen())
        assertEquals(userId, prefs().getString("userId", null))
        assertEquals(10000L, doc("usersnew/$userId").getLong("diamond"))
    }

    @Test
    fun loginAddsLocalDiamondsToTheUser() {
        addUser("u1", "Ali", 50, "901", "pw")
        // Local 30 plus the stored 50 gives 80 after login, and savedDiamond drops to 0.
        start(savedDiamond = 30)
        tab(R.id.profileFragment)
        click(R.id.btnProfileLogin)
        logIn("901", "pw")
        assertEquals(R.id.profileFragment, screen())
        assertEquals("u1", prefs().getString("userId", null))
        assertTrue(prefs().getBoolean("isRegistered", false))
        assertEquals(0, prefs().getInt("savedDiamond", -1))
        assertEquals(80L, doc("usersnew/u1").getLong("diamond"))
        assertEquals("80", text(R.id.tvProfileDiamond))
    }

    @Test
    fun loginRefusesAWrongPasswordAnUnknownPhoneAndEmptyFields() {
        addUser("u1", "Ali", 50, "901", "pw")
        start()
        tab(R.id.profileFragment)
        click(R.id.btnProfileLogin)
        // An empty password is rejected without a message, and the button stays enabled.
        logIn("901", "")
        assertTrue(activity.findViewById<View>(R.id.cpbLogin).isEnabled)
        assertNull(snackbarText(activity))
        // A wrong password and an unknown phone fail the same way: same message, same screen, and
        // the button enabled again for the next try.
        for ((phone, password) in listOf("901" to "bad", "555" to "pw")) {
            logIn(phone, password)
            assertEquals(activity.getString(R.string.wrong), snackbarText(activity))
            assertEquals(R.id.loginFragment, screen())
            assertTrue(activity.findViewById<View>(R.id.cpbLogin).isEnabled)
        }
        // Failed attempts neither register the app nor change the user's diamonds.
        assertFalse(prefs().getBoolean("isRegistered", false))
        assertEquals(50L, doc("usersnew/u1").getLong("diamond"))
    }

    @Test
    fun registeredProfileShowsTheUserAndLogsOut() {
        addUser("u1", "Ali", 700, "901", "pw")
        start(userId = "u1")
        tab(R.id.profileFragment)
        // The profile lists both names, the phone, the password and the diamonds from the user
        // document.
        assertEquals(listOf("Ali", "SAli", "901", "pw", "700"), listOf(R.id.tvProfileFirstName, R.id.tvProfileSecondName,
            R.id.tvProfilePhone, R.id.tvProfilePassword, R.id.tvProfileDiamond).map { text(it) })
        assertFalse(shown(R.id.llProfileLogReg))
        click(R.id.btnLogOut)
        // Logging out hides the details and the logout button and shows the login and register
        // choices again.
        assertTrue(shown(R.id.llProfileLogReg) && !shown(R.id.llProfileDetails) && !shown(R.id.btnLogOut))
        assertFalse(prefs().getBoolean("isRegistered", true))
    }

    /**
     * Clicking a profile field opens a MaterialDialog prefilled with the field's current text, and
     * the new value is confirmed with the positive button. shown is what the field must read
     * afterwards; it differs from value when the edit is refused.
     */
    private fun edit(field: Int, value: String, shown: String = value) {
        click(field)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(text(field), dialog.getInputField().text.toString())
        dialog.getInputField().setText(value)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(shown, text(field))
    }

    @Test
    fun editingStoresEachFieldAndMovesTheLoginToANewPhone() {
        addUser("u1", "Ali", 700, "901", "pw")
        addUser("u2", "Bob", 5, "903", "pw2")
        start(userId = "u1")
        tab(R.id.profileFragment)
        // 903 belongs to u2, so the edit is refused: the label keeps 901, and neither login
        // document nor u1's phone changes.
        edit(R.id.tvProfilePhone, "903", shown = "901")
        assertEquals(activity.getString(R.string.wrong), snackbarText(activity))
        assertEquals(listOf("u2", "u1"), listOf(doc("login/903")["id"], doc("login/901")["id"]))
        assertEquals("901", doc("usersnew/u1")["phone"])
        edit(R.id.tvProfileFirstName, "Vali")
        edit(R.id.tvProfileSecondName, "Aliyev")
        // The password changes before the phone, so the login document moved to 902 carries "new".
        edit(R.id.tvProfilePassword, "new")
        edit(R.id.tvProfilePhone, "902")
        assertEquals(User(700, "902", "Vali", "Aliyev", "new", false), doc("usersnew/u1").toObject(User::class.java))
        // The phone change deletes login/901 and creates login/902 with the user's id.
        assertFalse(doc("login/901").exists())
        assertEquals(listOf("u1", "new"), doc("login/902").let { listOf(it["id"], it["password"]) })

        click(R.id.btnLogOut)
        click(R.id.btnProfileLogin)
        // The old phone no longer logs in; the new one does.
        logIn("901", "new")
        assertEquals(R.id.loginFragment, screen())
        logIn("902", "new")
        assertEquals(R.id.profileFragment, screen())
    }

    @Test
    fun rankShowsTheTopTenAndKeepsThem() {
        // Twelve users with 100 to 1200 diamonds and no phone, plus a document without a diamond
        // field, which the list must survive.
        for (i in 1..12) addUser("u$i", "F$i", i * 100)
        FirebaseFirestore.getInstance().collection("usersnew").document("nodiamond").set(mapOf("firstName" to "N"))
        start()
        tab(R.id.rankFragment)
        val list = activity.findViewById<RecyclerView>(R.id.rvRankCoin)
        assertEquals(10, list.adapter!!.itemCount)
        // Row i shows rank i and user 13 - i, so row 1 is F12 with 1200 and row 10 is F3 with 300.
        // rowTexts reads only rows on screen, so all ten must fit.
        assertEquals((1..10).map { "$it|F${13 - it} SF${13 - it}|${(13 - it) * 100}" },
            rowTexts(list, R.id.tvRankCoinItemRank, R.id.tvRankCoinItemName, R.id.tvRankCoinItemDiamond))

        // Added after the first load; the refresh must still end its spinner.
        addUser("u13", "F13", 5000)
        assertFalse(refresh().isRefreshing)
        // A pull whose load fails, as the interactor reports it: the spinner ends and the error shows
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
        val presenter = RankFragment::class.java.getDeclaredField("rankPresenter\$delegate").apply { isAccessible = true }.get(fragment)
            .let { MoxyKtxDelegate::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(it) as RankPresenterImpl }
        // The spinner is turned on by hand so the failure path has one to stop.
        activity.findViewById<SwipeRefreshLayout>(R.id.srlRank).isRefreshing = true
        presenter.onUserFailure(activity.getString(R.string.wrong))
        assertEquals(activity.getString(R.string.wrong), snackbarText(activity))
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.srlRank).isRefreshing)
        // After leaving and returning to the rank tab, the static list still starts with F12
        // rather than the later F13, and it still yields ten rows.
        tab(R.id.mainFragment)
        tab(R.id.rankFragment)
        assertEquals("F12", RankFragment.usersList[0].firstName)
        assertEquals(10, activity.findViewById<RecyclerView>(R.id.rvRankCoin).adapter!!.itemCount)
    }

    /** Pulls the rank list down as a user does, which starts its spinner and reloads. */
    private fun refresh(): SwipeRefreshLayout {
        // Setting isRefreshing alone does not call the listener, so the private mListener is read
        // by reflection and invoked as a real pull would invoke it.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.srlRank)
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        return refresh
    }

    @Test
    fun screensKeepWorkingAfterTheActivityIsRecreated() {
        addUser("u1", "Ali", 50, "901", "pw")
        // Each stage is checked across a recreation: the registration form, the profile after
        // registering, the login form and the rank list.
        openRegistration()
        recreate()
        for ((field, value) in listOf(R.id.etRegistrationFirstName to "Vali", R.id.etRegistrationSecondName to "V",
                R.id.etRegistrationPhone to "902", R.id.etRegistrationPassword to "pw2")) type(field, value)
        click(R.id.cpbRegistration)
        // Registering from the recreated form still reaches the profile.
        assertEquals(R.id.profileFragment, screen())
        recreate()
        assertEquals("Vali", text(R.id.tvProfileFirstName))
        edit(R.id.tvProfileFirstName, "Bek")

        click(R.id.btnLogOut)
        click(R.id.btnProfileLogin)
        recreate()
        logIn("901", "pw")
        assertEquals(R.id.profileFragment, screen())
        assertEquals("Ali", text(R.id.tvProfileFirstName))
        tab(R.id.rankFragment)
        recreate()
        assertFalse(refresh().isRefreshing)
        // The new user holds the 10000 registration diamonds against u1's 50, so after the rename
        // its row comes first as "Bek V".
        assertEquals("Bek V", rowTexts(activity.findViewById(R.id.rvRankCoin), R.id.tvRankCoinItemName)[0])
    }

    @Test
    fun linksOpenInTheBrowser() {
        start()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Takes the next activity the app started; it must be a view intent, and its data string
        // is returned. If nothing started, the call fails on the null.
        fun opened(): String = app.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString!! }
        tab(R.id.profileFragment)
        click(R.id.ivProfileTelegram)
        assertEquals("https://t.me/sample_channel", opened())
        click(R.id.ivProfileInstagram)
        assertEquals("https://www.instagram.com/sample_channel/", opened())
        // The login and registration screens each carry their own info link.
        click(R.id.btnProfileLogin)
        click(R.id.ivLoginInfo)
        assertEquals("https://sites.example/view/privacy-policy/home", opened())
        click(R.id.tvLoginRegister)
        click(R.id.ivRegistrationInfo)
        assertEquals("https://privacy-policy.example/home", opened())
    }
}
