/*
 * Robolectric tests drive SearchActivity through its search field and search label, then check the
 * designer results list, the history chips and the hint adapter against the mock server and the
 * SQLite history model. Each test starts from a reset server and an emptied history, so the
 * history lists count only the searches made in that test. Results are read back through
 * FindingSession, which counts adapter rows and collects view texts. Every asynchronous result is
 * awaited with waitFor before it is asserted.
 */
package com.lannovia.exhibition.search

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.filter.FilterSelector
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.model.database.SearchHistoryModel
import com.lannovia.exhibition.supplier.FindingSession
import com.lannovia.exhibition.supplier.designer.DesignerDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SearchActivityTest : AppTest() {

    @Before
    fun fresh() {
        // The history is kept in SQLite and outlives each activity, so it is cleared before every
        // test; otherwise earlier searches would show up in the expected lists.
        server.reset()
        SearchHistoryModel.clearHistory()
    }

    /**
     * Types the text and then clicks the search label, as a user does; the keyboard's search key
     * is tested separately.
     */
    private fun search(activity: SearchActivity, text: String) {
        activity.findViewById<EditText>(R.id.searchEdit).setText(text)
        activity.findViewById<View>(R.id.searchText).performClick()
    }

    /**
     * Each category's result list sits in a fragment tagged with the category type, so the two !!
     * calls fail the test if that tab's fragment or view does not exist yet.
     */
    private fun list(activity: SearchActivity, type: String) =
            activity.supportFragmentManager.findFragmentByTag(type)!!.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)

    private fun history(activity: SearchActivity) = FindingSession.texts(activity.findViewById<ViewGroup>(R.id.searchHistoryFlex))

    @Test
    fun searchesDesignersKeepsHistoryAndClearsIt() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // the fourth chip (items alternate with dividers) shows the designers; as a user does, the
        // test searches only once their first load (both designers, asked for twice) has landed
        activity.findViewById<FilterSelector>(R.id.searchCategoryFilter).getChildAt(6).performClick()
        // The fragment view appears before its first page arrives, so the wait needs both the view
        // and the two designer rows.
        waitFor { activity.supportFragmentManager.findFragmentByTag("7")?.view != null && FindingSession.count(list(activity, "7")) == 2 }
        settle()
        search(activity, "设计")
        // Waiting until refreshing stops makes sure the first search has finished before the
        // second begins, so both terms reach the history in order.
        waitFor { !list(activity, "7").isRefreshing && FindingSession.count(list(activity, "7")) == 2 }
        search(activity, "陈")
        waitFor { FindingSession.count(list(activity, "7")) == 1 }
        val row = FindingSession.row(list(activity, "7"), 0)
        assertTrue(FindingSession.texts(row).containsAll(listOf("陈设计", "陈设计工作室")))
        // The history is newest first: the second term comes before the first.
        assertEquals(listOf("陈", "设计"), history(activity))

        // a designer row opens the designer's details, which show without a desc extra
        row.findViewById<View>(R.id.containerRelative).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(DesignerDetailsActivity::class.java.name, details.component!!.className)
        // getSupplierID reads the id back out of the started intent, so the row passes the
        // designer's id as an extra.
        assertEquals("1009", DesignerDetailsActivity.getSupplierID(details))
        // The check here is only that the screen sets up from this intent without throwing.
        Robolectric.buildActivity(DesignerDetailsActivity::class.java, details).setup()

        // the history comes back from SQLite, newest first, and the delete sheet clears it
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // A new activity has none of the first activity's view state, so this list can only come
        // from the database.
        assertEquals(listOf("陈", "设计"), history(again))
        again.findViewById<View>(R.id.deleteHistoryImage).performClick()
        // The delete icon opens a confirmation dialog, and only its confirm button clears the
        // history, so both clicks are needed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmText).performClick()
        assertEquals(emptyList<String>(), history(again))
        assertEquals(emptyList<String>(), SearchHistoryModel.getHistory())
    }

    @Test
    fun searchKeyOfTheSoftKeyboardSearches() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.searchEdit).setText("展台")
        // Calling onEditorAction with IME_ACTION_SEARCH does what the soft keyboard's search key
        // does, without touching the search label.
        activity.findViewById<EditText>(R.id.searchEdit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("展台"), history(activity))
        assertEquals(listOf("展台"), SearchHistoryModel.getHistory())
    }

    @Test
    fun hintsFollowTheHistoryAfterTheyHaveFiltered() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val edit = activity.findViewById<EditText>(R.id.searchEdit)
        search(activity, "特装搭建")
        edit.setText("特装")
        // Typing a prefix of a stored term fills the hint adapter from the history after a delay:
        // one stored term starts with this prefix, so one hint.
        waitFor { activity.hintAdapter.count == 1 }
        search(activity, "特装展台")
        edit.setText("特装")
        // After a second matching search, the same prefix gives two hints.
        waitFor { activity.hintAdapter.count == 2 }
        activity.findViewById<View>(R.id.deleteHistoryImage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmText).performClick()
        edit.setText("特装")
        // Once the history is cleared, the same prefix gives no hints, so the hints are looked up
        // again on each edit.
        waitFor { activity.hintAdapter.count == 0 }
    }

    @Test
    fun blankSearchStoresNothing() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Input that is only spaces must reach neither the chips nor the database.
        search(activity, "   ")
        assertEquals(emptyList<String>(), history(activity))
        assertEquals(emptyList<String>(), SearchHistoryModel.getHistory())
    }
}
