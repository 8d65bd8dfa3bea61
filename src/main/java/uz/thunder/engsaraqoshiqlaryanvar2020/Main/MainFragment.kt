/*
 * Shows a two-tab pager of song lists, a diamond counter and a mini player bar bound to the shared
 * ExoPlayer held by AudioPlayerService. onCreateView subscribes to two RxBus streams, finds the
 * views, fills the diamond count from the presenter or from a saved int, and redraws the mini
 * player if a track was shown before. setPlayer keeps the track type, index and playing flag in
 * companion fields so they outlive view recreation. The pager and tabs are built only after a
 * Dexter permission check reports back. Bus subscriptions are kept in busDisposables and ended in
 * onDestroyView.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.AudioPlayerService
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne.MainFragmentOne
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo.MainFragmentTwo
import uz.thunder.engsaraqoshiqlaryanvar2020.R
import uz.thunder.engsaraqoshiqlaryanvar2020.RxBus

class MainFragment : MvpAppCompatFragment(),MainContract.MainView {
    private val mainPresenter by moxyPresenter { MainPresenterImpl(this) }
    val sharedPrefFile = "sharedPreferenceNew"
    lateinit var editor: SharedPreferences.Editor
    lateinit var sharedPreferences: SharedPreferences
    var isRegistered: Boolean = false
    lateinit var userId: String
    var savedDiamond: Int = 0
    lateinit var rotate: Animation
    /**
     * Cleared rather than disposed in onDestroyView, so the same container keeps accepting
     * subscriptions when the view is created again.
     */
    val busDisposables = CompositeDisposable()

    /**
     * Shared by every instance of this fragment; firstTimeMain becomes 1 on the first setPlayer
     * call, and nothing here sets it back to 0.
     */
    companion object {
        var typeMain: Int = 0
        var indexMain: Int = 0
        var firstTimeMain: Int = 0
        var isPlayingMain: Int = 0
    }

    private lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var progressBar: ProgressBar
    private lateinit var viewPagerAdapter: MainViewPagerAdapter

    lateinit var civPlayer: CircleImageView
    lateinit var tvName: TextView
    lateinit var tvDiamond: TextView
    lateinit var tvArtist: TextView
    lateinit var playerView: PlayerView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_main, container, false)
        // Both bus subscriptions are made on each onCreateView call, before the views they update
        // are found, and end in onDestroyView.
        RxBus.getInstance().listenResent().subscribe(getInputObserver())
        RxBus.getInstance().listenDiamond().subscribe(getDiamondObserver())
        viewPager = root.findViewById(R.id.vpMain)
        tabLayout = root.findViewById(R.id.tlMain)
        progressBar = root.findViewById(R.id.pbMain)
        civPlayer = root.findViewById(R.id.civMainPlayer)
        tvName = root.findViewById(R.id.tvMainPlayerName)
        tvArtist = root.findViewById(R.id.tvMainPlayerArtist)
        tvDiamond = root.findViewById(R.id.tvMainDiamond)
        playerView = root.findViewById(R.id.audio_view)
        rotate = AnimationUtils.loadAnimation(context, R.anim.rotation)



        // Throws when the fragment has no context, so this only works while attached.
        sharedPreferences = context?.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
                ?: throw NullPointerException()
        isRegistered = sharedPreferences.getBoolean("isRegistered", false)
        if (isRegistered) {
            // If the key is absent, userId becomes the four-letter text "null" and is still passed
            // to the presenter.
            userId = sharedPreferences.getString("userId", "null").toString()
            mainPresenter.getDiamond(requireContext(), userId)
        } else {
            // Unregistered users see the locally saved count, passed straight to the display
            // without the presenter.
            savedDiamond = sharedPreferences.getInt("savedDiamond", 0)
            onDiamondSuccess(savedDiamond)
        }

        // Restore the mini player after the view is recreated
        if (firstTimeMain == 1) {
            // Repeats the last setPlayer arguments from the companion fields, so the bar shows the
            // same track and spin state as before.
            setPlayer(typeMain, indexMain, isPlayingMain)
            playerView.setPlayer(AudioPlayerService.player)
            playerView.setVisibility(View.VISIBLE)
            playerView.setControllerHideOnTouch(false)
            playerView.showController()

        }

        return root
    }

    /**
     * Type 0 reads from MainFragmentOne's list, or, when that list is empty, from
     * AudioPlayerService's parallel name, musician and image-resource arrays at the same index;
     * any other type reads MainFragmentTwo's list. For example, setPlayer(1, 3, 1) shows item 3 of
     * MainFragmentTwo.musicListStatic and starts the spin. The index must be in range for
     * whichever list is chosen.
     */
    fun setPlayer(type: Int, index: Int, isPlaying: Int) {
        typeMain = type
        indexMain = index
        isPlayingMain = isPlaying
        firstTimeMain = 1
        val name: String?
        val artist: String?
        var image: Bitmap?

        if (typeMain == 0) {
            if (MainFragmentOne.musicOneListStatic.size == 0) {
                name = AudioPlayerService.musicnames[indexMain]
                artist = AudioPlayerService.musicians[indexMain]
                image = BitmapFactory.decodeResource(civPlayer.resources, AudioPlayerService.images[indexMain])

            } else {
                name = MainFragmentOne.musicOneListStatic[indexMain].tvmusicname
                artist = MainFragmentOne.musicOneListStatic[indexMain].tvmusicianname
                image = MainFragmentOne.musicOneListStatic[indexMain].ivmusician

            }
        } else {
            name = MainFragmentTwo.musicListStatic[indexMain].tvmusicname
            artist = MainFragmentTwo.musicListStatic[indexMain].tvmusicianname
            image = MainFragmentTwo.musicListStatic[indexMain].ivmusician

        }
        // A list item may carry no bitmap; the bundled round icon is used then.
        if (image == null) {
            image = BitmapFactory.decodeResource(civPlayer.resources, R.drawable.roundbestmusicicon)
        }
        tvName.text = name
        tvArtist.text = artist
        civPlayer.setImageBitmap(image)
        // 0 stops the spinning cover; any other value starts the rotation loaded in onCreateView.
        if (isPlaying == 0) {
            civPlayer.clearAnimation()
        } else {
            civPlayer.startAnimation(rotate)

        }
    }


    /**
     * Each bus message is an array of type, index and playing flag in that order. Unlike the
     * restore path in onCreateView, it does not force the controller to show.
     */
    private fun getInputObserver(): Observer<Array<Int>> {
        return object : Observer<Array<Int>> {
            override fun onNext(s: Array<Int>) {

                setPlayer(s[0], s[1], s[2])
                playerView.setPlayer(AudioPlayerService.player)
                playerView.setVisibility(View.VISIBLE)

            }

            /**
             * Collecting the handle lets onDestroyView end this subscription along with the
             * diamond one.
             */
            override fun onSubscribe(d: Disposable) {
                busDisposables.add(d)
            }

            /**
             * Errors and completion are ignored; after either, this observer receives nothing
             * more.
             */
            override fun onError(e: Throwable) {}

            override fun onComplete() {}
        }
    }

    /**
     * Bus updates reach the same display as the presenter's result.
     */
    private fun getDiamondObserver(): Observer<Int> {
        return object : Observer<Int> {
            override fun onNext(t: Int) {
                onDiamondSuccess(t)
            }

            override fun onSubscribe(d: Disposable) {
                busDisposables.add(d)
            }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}

        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These local helpers use views found in onCreateView, which runs before
        // onActivityCreated.
        fun initViewPager2(){
            viewPagerAdapter = MainViewPagerAdapter(this)
            viewPager.adapter = viewPagerAdapter
        }

        fun initTabLayout(){
            // Position 0 is labelled music and every other position topmusic; attach links tab
            // selection to pager paging.
            TabLayoutMediator(tabLayout, viewPager,
                    TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                        if (position == 0) {
                            tab.text = getString(R.string.music)
                        } else {
                            tab.text = getString(R.string.topmusic)
                        }

                    }).attach()
        }
        fun initProgressBar(){
            progressBar.visibility = View.GONE
        }

        // The report is never read, so the pager, tabs and progress bar are set up whether or not
        // the permissions were granted.
        Dexter.withContext(context)
                .withPermissions(ACCESS_FINE_LOCATION, INTERNET, ACCESS_NETWORK_STATE, ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        initViewPager2()
                        initTabLayout()
                        initProgressBar()
                    }

                    // Asks again, so the check still ends in onPermissionsChecked
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest?>?, token: PermissionToken?) {
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends both bus subscriptions so they stop calling into views that no longer exist.
        busDisposables.clear()
    }

    /**
     * Called by the presenter for registered users and by the diamond bus observer.
     */
    override fun onDiamondSuccess(diamond: Int) {
        tvDiamond.text = diamond.toString()
    }

}
