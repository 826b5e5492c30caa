/*
 * Picks which project list to show from the integer "identity" extra. PARTICIPANT puts
 * PublishedProjectsFragment into fragmentFrame with the publisher title. SUPPLIER, which is also
 * used when the extra is missing, puts ParticipantProjectsFragment there. Both the title bar's
 * back action and the system back button run onBackPressed, which adds the horizontal close
 * transition.
 */
package com.lannovia.exhibition.personal.project

import android.os.Bundle
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.component.title.SimpleTitleBar

/**
 * 参展商或服务商的项目列表
 */

class ProjectListActivity : BaseActivity() {

    companion object {
        /**
         * 通过 "identity" 传入的身份类型
         */
        @JvmField
        val SUPPLIER = 0

        @JvmField
        var PARTICIPANT = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participant_project)
        initView()
    }

    private fun initView() {
        val type = this.intent.getIntExtra("identity", SUPPLIER)

        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack {
            onBackPressed()
        }

        val fragmentManager = this.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        if (type == PARTICIPANT) {
            findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(R.string.publisher_projects)
            transaction.replace(R.id.fragmentFrame, PublishedProjectsFragment(), "Published")
        } else if (type == SUPPLIER) {
            findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(R.string.participant_projects)
            transaction.replace(R.id.fragmentFrame, ParticipantProjectsFragment(), "Participant")
        }
        // For any other identity value nothing is replaced and the title stays unchanged, but the
        // empty transaction is still committed.
        transaction.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.closeHorizontally()
    }
}
