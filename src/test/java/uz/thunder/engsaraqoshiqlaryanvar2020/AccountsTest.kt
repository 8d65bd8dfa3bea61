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
import uz.thunder.engsaraqoshiqlaryanvar2020.Rank.RankFragment

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() = resetApp()

    private fun start(savedDiamond: Int = 0, userId: String? = null) {
        prefs().edit().putInt("savedDiamond", savedDiamond).putBoolean("isRegistered", userId != null)
            .putString("userId", userId).commit()
        activity = launchApp().get()
    }

    private fun tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = id
        idle()
    }

    private fun screen() = activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id
    private fun barShown() = activity.findViewById<View>(R.id.bnvMain).visibility == View.VISIBLE
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }
    private fun type(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)
    private fun doc(path: String): DocumentSnapshot {
        lateinit var snapshot: DocumentSnapshot
        FirebaseFirestore.getInstance().collection(path.substringBefore('/')).document(path.substringAfter('/'))
            .get().addOnSuccessListener { snapshot = it }
        idle()
        return snapshot
    }
    private fun addUser(id: String, first: String, diamond: Int, phone: String = "", password: String = "") {
        val db = FirebaseFirestore.getInstance()
        db.collection("usersnew").document(id).set(mapOf("firstName" to first, "secondName" to "S$first",
            "phone" to phone, "password" to password, "diamond" to diamond, "visible" to false))
        if (phone != "") db.collection("login").document(phone).set(mapOf("id" to id, "password" to password))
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
        assertEquals("9999", text(R.id.tvProfileDiamond))
        assertTrue(shown(R.id.llProfileLogReg) && !shown(R.id.llProfileDetails) && barShown())
        click(R.id.btnProfileRegister)
        assertEquals(activity.getString(R.string.notenoughdiamond), snackbarText(activity))
        assertEquals(R.id.profileFragment, screen())
        click(R.id.btnProfileLogin)
        assertEquals(R.id.loginFragment, screen())
        assertFalse(barShown())
    }

    @Test
    fun registrationCreatesTheUserAndItsLogin() {
        start(savedDiamond = 10000)
        tab(R.id.profileFragment)
        click(R.id.btnProfileRegister)
        assertEquals(R.id.registrationFragment, screen())
        assertFalse(barShown())
        type(R.id.etRegistrationFirstName, "Ali")
        type(R.id.etRegistrationSecondName, "Valiyev")
        type(R.id.etRegistrationPhone, "901234567")
        click(R.id.cpbRegistration)
        assertEquals(R.id.registrationFragment, screen())
        assertFalse(doc("login/901234567").exists())

        type(R.id.etRegistrationPassword, "secret")
        activity.findViewById<View>(R.id.cpbRegistration).performClick()
        assertFalse(activity.findViewById<View>(R.id.cpbRegistration).isEnabled)
        idle()
        assertEquals(R.id.profileFragment, screen())
        assertTrue(barShown())
        val userId = prefs().getString("userId", null)!!
        assertTrue(prefs().getBoolean("isRegistered", false))
        assertEquals(User(10000, "901234567", "Ali", "Valiyev", "secret", false), doc("usersnew/$userId").toObject(User::class.java))
        assertEquals(mapOf("id" to userId, "password" to "secret"), doc("login/901234567").let { mapOf("id" to it["id"], "password" to it["password"]) })
        assertEquals("Ali", text(R.id.tvProfileFirstName))
        assertEquals("10000", text(R.id.tvProfileDiamond))

        click(R.id.btnLogOut)
        click(R.id.btnProfileLogin)
        logIn("901234567", "secret")
        assertEquals(R.id.profileFragment, screen())
        assertEquals(userId, prefs().getString("userId", null))
    }

    @Test
    fun loginAddsLocalDiamondsToTheUser() {
        addUser("u1", "Ali", 50, "901", "pw")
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
        logIn("901", "")
        assertTrue(activity.findViewById<View>(R.id.cpbLogin).isEnabled)
        assertNull(snackbarText(activity))
        for ((phone, password) in listOf("901" to "bad", "555" to "pw")) {
            logIn(phone, password)
            assertEquals(activity.getString(R.string.wrong), snackbarText(activity))
            assertEquals(R.id.loginFragment, screen())
            assertTrue(activity.findViewById<View>(R.id.cpbLogin).isEnabled)
        }
        assertFalse(prefs().getBoolean("isRegistered", false))
        assertEquals(50L, doc("usersnew/u1").getLong("diamond"))
    }

    @Test
    fun registeredProfileShowsTheUserAndLogsOut() {
        addUser("u1", "Ali", 700, "901", "pw")
        start(userId = "u1")
        tab(R.id.profileFragment)
        assertEquals(listOf("Ali", "SAli", "901", "pw", "700"), listOf(R.id.tvProfileFirstName, R.id.tvProfileSecondName,
            R.id.tvProfilePhone, R.id.tvProfilePassword, R.id.tvProfileDiamond).map { text(it) })
        assertFalse(shown(R.id.llProfileLogReg))
        click(R.id.btnLogOut)
        assertTrue(shown(R.id.llProfileLogReg) && !shown(R.id.llProfileDetails) && !shown(R.id.btnLogOut))
        assertFalse(prefs().getBoolean("isRegistered", true))
    }

    private fun edit(field: Int, value: String) {
        click(field)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(text(field), dialog.getInputField().text.toString())
        dialog.getInputField().setText(value)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(value, text(field))
    }

    @Test
    fun editingStoresEachFieldAndMovesTheLoginToANewPhone() {
        addUser("u1", "Ali", 700, "901", "pw")
        start(userId = "u1")
        tab(R.id.profileFragment)
        edit(R.id.tvProfileFirstName, "Vali")
        edit(R.id.tvProfileSecondName, "Aliyev")
        edit(R.id.tvProfilePassword, "new")
        edit(R.id.tvProfilePhone, "902")
        assertEquals(User(700, "902", "Vali", "Aliyev", "new", false), doc("usersnew/u1").toObject(User::class.java))
        assertFalse(doc("login/901").exists())
        assertEquals(listOf("u1", "new"), doc("login/902").let { listOf(it["id"], it["password"]) })

        click(R.id.btnLogOut)
        click(R.id.btnProfileLogin)
        logIn("901", "new")
        assertEquals(R.id.loginFragment, screen())
        logIn("902", "new")
        assertEquals(R.id.profileFragment, screen())
    }

    @Test
    fun rankShowsTheTopTenAndKeepsThem() {
        for (i in 1..12) addUser("u$i", "F$i", i * 100)
        FirebaseFirestore.getInstance().collection("usersnew").document("nodiamond").set(mapOf("firstName" to "N"))
        start()
        tab(R.id.rankFragment)
        val list = activity.findViewById<RecyclerView>(R.id.rvRankCoin)
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals((1..10).map { "$it|F${13 - it} SF${13 - it}|${(13 - it) * 100}" },
            rowTexts(list, R.id.tvRankCoinItemRank, R.id.tvRankCoinItemName, R.id.tvRankCoinItemDiamond))

        addUser("u13", "F13", 5000)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.srlRank)
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        assertFalse(refresh.isRefreshing)
        tab(R.id.mainFragment)
        tab(R.id.rankFragment)
        assertEquals("F12", RankFragment.usersList[0].firstName)
        assertEquals(10, activity.findViewById<RecyclerView>(R.id.rvRankCoin).adapter!!.itemCount)
    }

    @Test
    fun linksOpenInTheBrowser() {
        start()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        fun opened(): String = app.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString!! }
        tab(R.id.profileFragment)
        click(R.id.ivProfileTelegram)
        assertEquals("https://t.me/sample_channel", opened())
        click(R.id.ivProfileInstagram)
        assertEquals("https://www.instagram.com/sample_channel/", opened())
        click(R.id.btnProfileLogin)
        click(R.id.ivLoginInfo)
        assertEquals("https://sites.example/view/privacy-policy/home", opened())
        click(R.id.tvLoginRegister)
        click(R.id.ivRegistrationInfo)
        assertEquals("https://privacy-policy.example/home", opened())
    }
}
