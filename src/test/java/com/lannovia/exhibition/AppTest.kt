/*
 * Shared base for Robolectric screen tests. It starts the test server once per JVM and wipes the
 * user table before each test. It also has helpers to sign in a seeded account, place an order,
 * lay out a list and write a picture file. waitFor and settle pump the main looper while requests
 * run on their own threads, so tests can assert on screens that load asynchronously.
 */
package com.lannovia.exhibition

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.model.database.ExhibitionDBHelper
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.model.database.UserTable
import com.lannovia.exhibition.personal.order.CreateOrderRequest
import com.lannovia.exhibition.personal.order.OrderService
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ExhibitionServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Base of the screen tests: one server replacement for the whole run, started before the app's
 * ServiceFactory first reads its base URL.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * The companion belongs to AppTest, so every subclass shares this one lazily created
         * server.
         */
        val server: ExhibitionServer by lazy { ExhibitionServer.shared() }

        /** Leaves a seeded account signed in as the login chain does: token in StorageUtils, user row through UserModel. */
        fun signIn(phone: String): User {
            // Earlier users are cleared first, so the row inserted below is the only signed-in
            // user.
            ExhibitionDBHelper.instance.use { delete(UserTable.NAME, null, null) }
            val u = server.user(phone)!!
            // Missing keys become empty strings, so a seeded account that lacks a field still
            // builds a User.
            fun s(k: String) = u[k]?.toString() ?: ""
            val user = User(s("id"), s("realname"), s("Zuser"), s("sex"), server.token(phone)!!, s("zheaderpic"), s("address"),
                s("type"), s("renzhengstatus"), s("typetwo"), phone, "", "", s("identity"), s("idcode"))
            StorageUtils.storageToken(user.token)
            UserModel.updateOrInsertUser(user)
            return user
        }

        /** Places an order through the app's own OrderService as the signed-in user, as the confirm screens do; returns its id. */
        fun placeOrder(type: String, target: String, price: String = "1000"): String =
            ServiceFactory.get(OrderService::class.java).createOrder(CreateOrderRequest().apply {
                this.type = type; twotype = type; name = "2027春季展"; this.price = price; contactname = "张三"; contacttel = "13800000001"
                address = "上海新国际博览中心"; startime = "2026-04-01"; endtime = "2026-04-03"
                // Types "1" and "2" reference a drawing package through drawpackid; any other type
                // references a user through user2id.
                if (type == "1" || type == "2") drawpackid = target else user2id = target
            }).toBlocking().first().data.oid

        /** Lays the list out on a tall screen and returns its rows. */
        fun rowsOf(recycler: RecyclerView): List<View> {
            // A tall exact height lets the RecyclerView create and lay out every row, since it
            // only makes views for rows that fit.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 5000)
            return (0 until recycler.childCount).map { recycler.getChildAt(it) }
        }

        /** A small PNG on disk, as the picker hands it to updateImage. */
        fun pictureFile(): String = File.createTempFile("pick-", ".png").also {
            // A blank 40x30 RGB image written as a real PNG, so upload code reads a valid file.
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it)
        }.path
    }

    init {
        // Touching the property in each test's constructor starts the lazy server before any
        // screen is built.
        server
    }

    /** The app's database helper is one per JVM and outlives each test's app: start as a fresh install. */
    @Before
    fun emptyUserTable() {
        ExhibitionDBHelper.instance.use { delete(UserTable.NAME, null, null) }
    }

    /** Lets the io threads and the main looper run until [done] holds, or fails after 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling runs the callbacks already posted to the main looper, such as results
            // delivered from io threads; done is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /** Lets pending requests finish: runs the main looper for [millis]. */
    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        // Unlike waitFor, this always runs for the whole time, which suits asserting that
        // something did not happen.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
