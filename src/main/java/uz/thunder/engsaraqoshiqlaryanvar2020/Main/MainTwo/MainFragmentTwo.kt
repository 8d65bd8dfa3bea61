/*
 * Fragment that shows a vertical list of music items. It loads them through its Moxy presenter
 * only on first use and reuses a process-wide cached list afterwards. The RecyclerView is looked
 * up in onCreateView, so loading waits until onActivityCreated, and every successful result
 * rebuilds the adapter and refreshes the cache.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic
import uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainMusicAdapter
import uz.thunder.engsaraqoshiqlaryanvar2020.R

class MainFragmentTwo : MvpAppCompatFragment(), MainTwoContract.MainTwoView {

    private val mainTwoPresenter by moxyPresenter {
        MainTwoPresenterImpl(
            this
        )
    }
    companion object{
        /**
         * Shared by all instances of this fragment for the life of the process; an empty list
         * means nothing has been loaded yet.
         */
        var musicListStatic: List<ItemMusic> = listOf()
    }
    lateinit var mainMusicAdapter: MainMusicAdapter
    lateinit var rvMusic: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_main_two, container, false)

        rvMusic = view.findViewById(R.id.rvMainTwo)

        return view

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With an empty cache the presenter loads the list, which comes back through
        // onMusicSuccess; otherwise the cached list is shown again.
        if (musicListStatic.size == 0) {
            context?.let { mainTwoPresenter.getMusics(it) }
        } else {
            onMusicSuccess(musicListStatic)
        }
    }

    override fun onMusicSuccess(musicList: List<ItemMusic>) {
        musicListStatic = musicList
        mainMusicAdapter = MainMusicAdapter(context!!, musicList)
        rvMusic.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvMusic.adapter = mainMusicAdapter
        mainMusicAdapter.notifyDataSetChanged()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

}
