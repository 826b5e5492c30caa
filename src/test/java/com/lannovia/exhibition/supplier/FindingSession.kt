package com.lannovia.exhibition.supplier

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel

/** Test helpers of the finding and ordering jobs (11 to 16). */
object FindingSession {

    /** Signs a seeded account in as the sign-in chain leaves it: the token in StorageUtils, the user row in UserModel. */
    fun signIn(phone: String): User {
        val u = AppTest.server.user(phone)!!
        fun s(k: String) = u[k]?.toString() ?: ""
        val user = User().apply {
            id = s("id"); nickname = s("Zuser"); sex = s("sex"); token = AppTest.server.token(phone)!!
            avatarUrl = s("zheaderpic"); address = s("address"); identity = s("type"); identityStatus = s("renzhengstatus")
            supplierType = s("typetwo"); this.phone = phone; bindQQ = ""; bindWechat = ""; realNameCertification = s("identity")
            idCard = ""; realName = s("realname")
        }
        StorageUtils.storageToken(user.token)
        UserModel.updateOrInsertUser(user)
        return user
    }

    /** Row [position] of a list as the user sees it: created and bound by the list's own adapter. */
    fun row(list: SwipeRecyclerView, position: Int): View {
        val recycler: RecyclerView = list.recyclerView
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
