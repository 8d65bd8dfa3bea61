/*
 * Shows the device's tracks in a list and starts the audio player service once they are loaded. On
 * the first creation, the fragment calls mainOnePresenter.getMusics with its context. Later
 * creations reuse the companion's cached list and go straight to onMusicSuccess. Results come back
 * through the MainOneView callbacks, and a failure shows a permission-error snackbar.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.util.Util
import com.google.android.material.snackbar.Snackbar

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.AudioPlayerService
import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainMusicAdapter
import uz.thunder.engsaraqoshiqlaryanvar2020.R

class MainFragmentOne : MvpAppCompatFragment(), MainOneContract.MainOneView {


    lateinit var mainMusicAdapter: MainMusicAdapter

    lateinit var rvMusic: RecyclerView
    lateinit var tvNoMusic: TextView

    companion object {
        // Cached list so the media store is queried only once
        var musicOneListStatic: List<ItemMusic> = mutableListOf()
    }


    /**
     * moxyPresenter scopes the presenter to this fragment and attaches this view to it.
     */
    private val mainOnePresenter by moxyPresenter { MainOnePresenterImpl(this) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_main_one, container, false)

        rvMusic = view.findViewById(R.id.rvMainOne)
        tvNoMusic = view.findViewById(R.id.tvMainOneNoMusic)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An empty result is also cached, so on a device with no music every creation queries
        // again. A null context skips the query entirely.
        if (musicOneListStatic.size == 0) {
            context?.let { mainOnePresenter.getMusics(it) }
        } else {
            onMusicSuccess(musicOneListStatic)
        }
    }


    override fun onMusicSuccess(musicList: List<ItemMusic>) {

        // Stored before binding, so later instances skip the query even if the binding below
        // throws.
        musicOneListStatic = musicList

        try {
            // A detached fragment has a null context, so this throws and the rest of the block is
            // skipped, including the service start.
            mainMusicAdapter = MainMusicAdapter(context!!, musicList)
            rvMusic.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rvMusic.adapter = mainMusicAdapter
            mainMusicAdapter.notifyDataSetChanged()

            // The empty list is still attached. Only the no-music text is revealed.
            if (musicList.size == 0) {
                showNoMusic()
            }

            val intent = Intent(context, AudioPlayerService::class.java)
            // Runs on every successful load, cached ones included. The call uses
            // startForegroundService on API 26 and above, and startService below that.
            Util.startForegroundService(requireContext(), intent)
        }catch (e: NullPointerException){
        }

    }

    override fun showNoMusic() {
        tvNoMusic.visibility = View.VISIBLE
    }

    override fun onMusicFailure() {

        try {
            // view is null once the fragment's view is destroyed, so no snackbar is shown then.
            view?.let {
                Snackbar.make(
                    it,
                    getString(R.string.errorpermission),
                    Snackbar.LENGTH_LONG
                )
                    .show()
            }
        }catch (e: IllegalArgumentException){

        }

    }

    override fun hideProgress() {
    }

}
