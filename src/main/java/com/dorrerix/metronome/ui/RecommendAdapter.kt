package com.dorrerix.metronome.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrerix.metronome.R
import com.dorrerix.metronome.entity.RecommendEntity

/**
 * The cards of "our other apps", one page each. A tap reports the card through [onReport].
 */
class RecommendAdapter(private val onReport: (String) -> Unit) :
    RecyclerView.Adapter<RecommendAdapter.Holder>() {

    private var data: List<RecommendEntity> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvAppName)
        val desc: TextView = view.findViewById(R.id.tvAppDesc)
    }

    fun setData(list: List<RecommendEntity>) {
        data = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_recommend, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entity = data[position]
        holder.name.text = entity.appName
        holder.desc.text = entity.appDesc
        holder.itemView.setOnClickListener { onReport(entity.cardId) }
    }
}
