/*
 * Shows an interstitial ad after every few events from the RxBus listenResent stream, rewards each
 * finished ad with diamonds, and links the bottom navigation to the nav controller. Each event
 * goes through getInputObserver, which takes the shared isAdPlaying lock and calls displayUnityAd.
 * Below the limit that call only counts the event. At the limit it shows a Unity ad, or the
 * Facebook interstitial as a fallback. A finished or dismissed ad calls addBonusDiamond, which
 * resets the counter and the lock and adds the bonus through the presenter or through local
 * preferences.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), IUnityAdsListener, MainActivityContract.MainActivityViewMVP {
    // These values are shared by every MainActivity instance. isAdPlaying acts as a lock against
    // overlapping ad attempts; ad finish, dismissal, error, or having no ad to show sets it back
    // to false.
    companion object {
        var musicCounter = 0
        var isAdPlaying = false
    }
    var unityGameID = "YOUR_UNITY_GAME_ID"
    var unityInterstitialId = "video"
    var facebookInterstitialAdId = "YOUR_FACEBOOK_PLACEMENT_ID"
    var unityRewardedId = "rewardedJanuary"

    // This is assigned in facebookAdInitialize during onCreate, so displayUnityAd must not run
    // before that.
    lateinit var facebookInterstitialAd : InterstitialAd
    var savedDiamond : Int = 0
    var isRegistered : Boolean = false
    lateinit var userId : String
    var unityTestMode = false
    val sharedPrefFile = "sharedPreferenceNew"
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    lateinit var mainPresenterImpl : MainAcitvityPresenterImpl
    var playedDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupViews()

        UnityAds.initialize(this, unityGameID, this, unityTestMode)
        facebookAdInitialize()

        // The Disposable from this subscription is stored in playedDisposable in onSubscribe and
        // disposed in onDestroy.
        RxBus.getInstance().listenResent().subscribe(getInputObserver())

        mainPresenterImpl = MainAcitvityPresenterImpl()
        sharedPreferences = getSharedPreferences(sharedPrefFile,
            Context.MODE_PRIVATE
        )!!
    }

    fun showBottomNavigation() {
        bnvMain.visibility = View.VISIBLE
    }

    fun hideBottomNavigation() {
        bnvMain.visibility = View.GONE
    }

    fun setupViews() {
        val navController = findNavController(R.id.nav_host_fragment)
        bnvMain.setupWithNavController(navController)

        // Destinations not listed here leave the bottom navigation's visibility as it was.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.loginFragment -> hideBottomNavigation()
                R.id.profileFragment -> showBottomNavigation()
                R.id.registrationFragment -> hideBottomNavigation()
            }
        }
    }

    // With a limit of 5, events seen at counter values 0 to 4 each add one to the count; the sixth
    // event, at counter 5, attempts an ad.
    val MUSIC_COUNTER_AD_LIMIT = 5
    fun displayUnityAd() {
        if (musicCounter >= MUSIC_COUNTER_AD_LIMIT) {
            if (UnityAds.isInitialized()) {
                // If no ad can be shown, the lock is released but the counter stays at the limit,
                // so the next event tries again.
                if (UnityAds.isReady(unityInterstitialId)) {
                    UnityAds.show(this)
                } else {
                    if (facebookInterstitialAd.isAdLoaded) {
                        if (!facebookInterstitialAd.isAdInvalidated) {
                            facebookInterstitialAd.show()
                        } else {
                            isAdPlaying = false
                        }
                    } else {
                        isAdPlaying = false
                    }
                }
            } else {
                if (facebookInterstitialAd.isAdLoaded) {
                    if (!facebookInterstitialAd.isAdInvalidated) {
                        facebookInterstitialAd.show()
                    } else {
                        isAdPlaying = false
                    }
                } else {
                    isAdPlaying = false
                }
                // Initialization is retried here so that a later attempt can use Unity.
                UnityAds.initialize(this, unityGameID, this, unityTestMode)
            }
        } else{
            // Below the limit: count this play and release the ad lock after a second
            Handler().postDelayed({
                // For that whole second isAdPlaying stays true, so any events that arrive are
                // dropped and not counted.
                musicCounter++
                isAdPlaying = false
            },1000)
        }

    }

    private fun getInputObserver(): Observer<Array<Int>> {
        return object : Observer<Array<Int>> {
            override fun onSubscribe(d: Disposable) {
                playedDisposable = d
            }
            /**
             * The array's contents are ignored; only the arrival of an event matters.
             */
            override fun onNext(s: Array<Int>) {
                if (!isAdPlaying){
                    isAdPlaying = true
                    displayUnityAd()
                }
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        }
    }

    override fun onUnityAdsReady(p0: String?) {}

    override fun onUnityAdsStart(p0: String?) {}
    // finishState is not checked, so every kind of finish awards the bonus before the next Unity
    // ad is loaded.
    override fun onUnityAdsFinish(p0: String?, finishState: UnityAds.FinishState?) {
            addBonusDiamond()
            UnityAds.load(unityInterstitialId)
    }


    // An error releases the lock without a reward.
    override fun onUnityAdsError(p0: UnityAds.UnityAdsError?, p1: String?) {
        isAdPlaying = false
    }

    override fun onBonusSuccess() {

    }

    override fun onDestroy() {
        super.onDestroy()
        playedDisposable?.dispose()
    }

    fun facebookAdInitialize() {
        facebookInterstitialAd =
            InterstitialAd(this, facebookInterstitialAdId) // this = Context

        val adListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
            }

            // Dismissal awards the bonus and starts loading the next Facebook ad, so isAdLoaded
            // can be true on a later attempt.
            override fun onInterstitialDismissed(ad: Ad) {
                addBonusDiamond()
                facebookInterstitialAd.loadAd()
            }

            override fun onError(ad: Ad, adError: AdError) {
                isAdPlaying = false
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        }

        facebookInterstitialAd.setAdListener(adListener)
        // Loading is asynchronous, so isAdLoaded stays false until onAdLoaded has fired.
        facebookInterstitialAd.loadAd()
    }

    val INTERSTITIAL_AD_BONUS = 100
    // The stored balance is read fresh each time. For example, with savedDiamond 250, a registered
    // user's total of 350 is sent through the presenter and the local value is left unchanged.
    // Otherwise 350 is written to preferences and published on RxBus.
    fun addBonusDiamond(){
        musicCounter = 0
        isAdPlaying = false
        isRegistered = sharedPreferences.getBoolean("isRegistered", false)
        savedDiamond = sharedPreferences.getInt("savedDiamond", 0)

        if (isRegistered) {
            userId = sharedPreferences.getString("userId", "null").toString()
            mainPresenterImpl.addDiamond(this, savedDiamond + INTERSTITIAL_AD_BONUS, userId)
        } else {
            editor = sharedPreferences.edit()
            editor.putInt("savedDiamond", savedDiamond + INTERSTITIAL_AD_BONUS)
            editor.apply()
            editor.commit()
            RxBus.getInstance().publishDiamond(savedDiamond + INTERSTITIAL_AD_BONUS)
        }
    }


}
