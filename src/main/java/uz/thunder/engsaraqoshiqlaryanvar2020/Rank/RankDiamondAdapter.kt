/*
 * Binds a list of User objects into rows of item_rank_diamond, each showing a name, a 1-based rank
 * and a diamond count. onCreateViewHolder inflates a row and wraps it in RankCoinViewHolder, which
 * looks up the three text views once. onBindViewHolder then hands the holder to insertRankDiamond.
 * Rank comes only from list position, so the list's order is the ranking.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Rank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uz.thunder.engsaraqoshiqlaryanvar2020.R
import uz.thunder.engsaraqoshiqlaryanvar2020.User

class RankDiamondAdapter(var context: Context, var list: List<User>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var type: Int = 0


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only RankCoinViewHolder.
        insertRankDiamond(holder as RankCoinViewHolder, position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_rank_diamond, parent, false)
        return RankCoinViewHolder(view)
    }

    fun insertRankDiamond(holder: RankCoinViewHolder, position: Int) {
        val user = list[position]
        // The name is built from the R.string.name format resource, with first and second name as
        // its arguments.
        holder.tvName.text = context.getString(R.string.name, user.firstName, user.secondName)
        // Position is zero-based, so the row at position 0 reads "1" and the row at position 9
        // reads "10".
        holder.tvRank.text = (position + 1).toString()

        holder.tvDiamond.text = user.diamond.toString()
    }

    /**
     * Keeps the row's views so that each rebind skips findViewById.
     */
    class RankCoinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tvRankCoinItemName)
        var tvRank: TextView = itemView.findViewById(R.id.tvRankCoinItemRank)
        var tvDiamond: TextView = itemView.findViewById(R.id.tvRankCoinItemDiamond)
    }
}
