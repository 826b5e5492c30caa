/*
 * Switches among tab fragments in one container. Each fragment is added once, then shown or hidden
 * rather than replaced, so it keeps its state. currentFragment tracks the visible fragment, and
 * only showFragment changes it.
 */
package com.lannovia.exhibition.base

/**
 * Tab页面 Activity
 */

abstract class TabFragmentActivity<T : BaseFragment> : BaseActivity() {

    var currentFragment: T? = null
        private set

    val fragmentList: ArrayList<T> by lazy { initFragmentList() }

    protected abstract fun getFragmentContainer(): Int

    protected abstract fun initFragmentList(): ArrayList<T>

    protected fun showFragment(position: Int) {
        // Throws IndexOutOfBoundsException for a position outside fragmentList.
        showFragment(fragmentList[position])
    }

    protected fun showFragment(fragment: T) {
        val transaction = supportFragmentManager.beginTransaction()
        val current = currentFragment

        // An added fragment is shown and the previous one is hidden unless it is the same
        // fragment; a new fragment is added with its tag and the previous one is hidden.
        if (fragment.isAdded) {
            transaction.show(fragment)
            if (current != null && current !== fragment) {
                transaction.hide(current)
            }
        } else {
            transaction.add(getFragmentContainer(), fragment, getFragmentTag(fragment))
            if (current != null) {
                transaction.hide(current)
            }
        }

        // Updated before commit, which schedules the transaction rather than running it at once.
        currentFragment = fragment
        transaction.commit()
    }

    protected abstract fun getFragmentTag(fragment: T): String
}
