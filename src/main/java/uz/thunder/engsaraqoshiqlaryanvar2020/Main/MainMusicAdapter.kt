/*
 * Binds each ItemMusic to an item_music row. View holders look up the row's four views once at
 * inflation, and onBindViewHolder fills them with title, artist, artwork and an mm:ss duration.
 * The list is read on every bind and count, so after replacing it the caller must notify the
 * adapter. Row taps go out over RxBus instead of through a callback.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic
import uz.thunder.engsaraqoshiqlaryanvar2020.R
import uz.thunder.engsaraqoshiqlaryanvar2020.RxBus

/**
 * Binds tracks, the device's or the bundled ones, to rows. A tap publishes the item's type and
 * row position on RxBus.
 */
class MainMusicAdapter(var context: Context, var list: List<ItemMusic>) :
    RecyclerView.Adapter<MainMusicAdapter.MusicViewHolder>() {

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        val music = list[position]

        holder.tvmusic.text = music.tvmusicname
        holder.tvmusician.text = music.tvmusicianname

        // Rows without decoded artwork show the app icon, not a recycled row's picture.
        if (music.ivmusician != null) {
            holder.photo.setImageBitmap(music.ivmusician)
        } else {
            holder.photo.setImageResource(R.drawable.roundbestmusicicon)
        }

        // Duration is stored in milliseconds; shown as mm:ss
        val minute = (music.tvmusictime / 1000) / 60
        // For 185000 ms, 185 s gives minute 3 and second 5. Integer division drops the leftover
        // milliseconds.
        val second = (music.tvmusictime / 1000) % 60

        // Pads to two digits, so 3 becomes "03". Minutes of 100 or more are shown in full.
        val tvminute = if (minute < 10) {
            "0${minute}"
        } else {
            minute.toString()
        }

        val tvsecond = if (second < 10) {
            "0${second}"
        } else {
            second.toString()
        }

        // Both padded parts are passed as format arguments to the duration string resource.
        holder.tvtime.text = context.getString(R.string.duration, tvminute, tvsecond)

        holder.itemView.setOnClickListener {
            // The position is captured at bind time. The payload is an array holding type and then
            // position, so subscribers must unpack it in that order.
            RxBus.getInstance().publish(arrayOf(music.type, position))
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_music, parent, false)
        return MusicViewHolder(view)
    }

    class MusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per inflated row, so binds do not repeat findViewById.
         */
        var photo = itemView.findViewById<ImageView>(R.id.ivmusician)
        var tvmusician = itemView.findViewById<TextView>(R.id.tvmusicianname)
        var tvmusic = itemView.findViewById<TextView>(R.id.tvmusicname)
        var tvtime = itemView.findViewById<TextView>(R.id.tvmusictime)

    }
}
