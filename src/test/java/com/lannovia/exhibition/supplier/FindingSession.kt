/*
 * Stateless helpers read list rows and view texts out of real views for the search and supplier
 * tests. row builds and binds a fresh holder through the list's own adapter, so it works even for
 * rows that are not laid out on screen.
 */
package com.lannovia.exhibition.supplier

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannovia.exhibition.component.list.SwipeRecyclerView

/** Test helpers of the finding and ordering jobs (11 to 16). */
object FindingSession {

    /** Row [position] of a list as the user sees it: created and bound by the list's own adapter. */
    fun row(list: SwipeRecyclerView, position: Int): View {
        val recycler: RecyclerView = list.recyclerView
        // The adapter's own holder type is unknown here. Casting to the base ViewHolder type lets
        // createViewHolder and bindViewHolder be called on any list.
        @Suppress("UNCHECKED_CAST")
        val adapter = recycler.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** Rows of a list, not counting its footer. */
    fun count(list: SwipeRecyclerView) = list.adapter.itemCount

    /** Every text shown in a view tree. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
