/*
 * Shows the diamond ranking in a RecyclerView, with a progress bar and swipe-to-refresh.
 * onCreateView binds the views, then either asks the presenter for users or, if usersList already
 * holds a result, shows that result directly. The presenter answers through onGetUserDataSuccess
 * or onGetUserDataFailure, followed by hideProgress. Because usersList lives in the companion
 * object, it outlives the fragment and lets a recreated fragment skip the load.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import uz.thunder.engsaraqoshiqlaryanvar2020.R
import uz.thunder.engsaraqoshiqlaryanvar2020.User

class RankFragment : MvpAppCompatFragment(), RankContract.RankView {

    private val rankPresenter: RankPresenterImpl by moxyPresenter {
        RankPresenterImpl(this)
    }
    companion object{
        /**
         * Shared by every RankFragment instance and replaced on each success.
         */
        var usersList:List<User> = ArrayList()
    }
    /**
     * These four views are assigned in onCreateView, so any callback that touches them must run
     * after it.
     */
    lateinit var rvRankCoin: RecyclerView
    lateinit var rankDiamondAdapter: RankDiamondAdapter
    lateinit var pbRank: ProgressBar
    lateinit var swipeDown:SwipeRefreshLayout

    override fun showProgress() {
        pbRank.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        pbRank.visibility = View.GONE
        // Also stops the swipe spinner, so one call ends both a first load and a refresh.
        swipeDown.isRefreshing = false
    }

    override fun changeTab(index: Int) {
        TODO("Not yet implemented")
    }

    override fun onGetUserDataSuccess(message: String?, users: List<User>) {
        // Stored before the context check, so the result is kept even when no adapter can be
        // built.
        usersList = users
        try {
            context?.let {
                // A fresh adapter is built for each result rather than the old one's list being
                // updated.
                rankDiamondAdapter = RankDiamondAdapter(it, users)
                rvRankCoin.adapter = rankDiamondAdapter
                rankDiamondAdapter.notifyDataSetChanged()
            } ?: throw NullPointerException()
        } catch (e: NullPointerException) {
        }
    }

    override fun onGetUserDataFailure(message: String) {
        // With no view there is nowhere to anchor the Snackbar, so the message is dropped.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }




    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.fragment_rank, container, false)
        rvRankCoin = view.findViewById(R.id.rvRankCoin)
        pbRank = view.findViewById(R.id.pbRank)
        swipeDown = view.findViewById(R.id.srlRank)
        rvRankCoin.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // An empty list means there is no earlier result, or one with zero users; in either case
        // the presenter loads.
        if(usersList.isEmpty()){
            context?.let {
                rankPresenter.getUsers(it)
            }
        }else{

            onGetUserDataSuccess("",usersList)
            // No load starts in this branch, so nothing else would call hideProgress here.
            hideProgress()
        }
        // A swipe reloads through the presenter, whose success and failure paths call hideProgress
        // and end the refresh.
        swipeDown.setOnRefreshListener {
            swipeDown.isRefreshing=true
            context?.let { rankPresenter.getUsers(it) }
        }
        return  view
    }
}
