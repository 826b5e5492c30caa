// Small working replacement for Anko's layout DSL (org.jetbrains.anko, not served here):
// AnkoComponent/AnkoContext, relativeLayout with lparams/above/alignParentBottom, and view,
// as navigation/NavigationActivityUI and the component builders use them.
package org.jetbrains.anko

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.RelativeLayout
import org.jetbrains.anko.custom.ankoView

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }

    companion object {
        /** A context whose first added view becomes its root view. */
        fun <T> create(ctx: Context, owner: T): AnkoContext<T> = AnkoContextImpl(ctx, owner)

        /** A context that adds every view to the given owner. */
        fun <T : ViewGroup> createDelegate(owner: T): AnkoContext<T> = DelegatingAnkoContext(owner)
    }
}

open class AnkoContextImpl<T>(override val ctx: Context, override val owner: T) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) throw IllegalStateException("View is already set: $myView")
        myView = view
    }
}

internal class DelegatingAnkoContext<T : ViewGroup>(override val owner: T) : AnkoContext<T> {
    override val ctx: Context = owner.context
    override val view: View = owner

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (params == null) owner.addView(view) else owner.addView(view, params)
    }
}

/** Used by the inline builders: the context a new view is made with, and where it goes. */
object AnkoInternals {
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is not a supported ViewManager")
    }

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
            if (theme != 0) ContextThemeWrapper(ctx, theme) else ctx

    fun <T : View> addView(manager: ViewManager, view: T) {
        when (manager) {
            is ViewGroup -> manager.addView(view)
            is AnkoContext<*> -> manager.addView(view, null)
            else -> throw IllegalArgumentException("$manager is not a supported ViewManager")
        }
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    /** Sets RelativeLayout params (wrap_content by default) on this child, then runs init on them. */
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val params = RelativeLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

fun RelativeLayout.LayoutParams.above(view: View) {
    val id = view.id
    // Anko throws its own AnkoException here; this stub throws IllegalArgumentException.
    if (id == View.NO_ID) throw IllegalArgumentException("Id is not set for $view")
    addRule(RelativeLayout.ABOVE, id)
}

fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
        ankoView({ _RelativeLayout(it) }, 0, init)

inline fun ViewManager.view(init: View.() -> Unit): View =
        ankoView({ View(it) }, 0, init)
