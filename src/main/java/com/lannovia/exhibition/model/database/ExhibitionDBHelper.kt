/*
 * Creates and upgrades the SQLite database that holds a user table and a search-history table,
 * using Anko's managed open helper. Callers reach it through the lazily built singleton and run
 * their work inside its use block. When the version changes, onUpgrade drops both tables and
 * rebuilds them through onCreate.
 */
package com.lannovia.exhibition.model.database

import android.database.sqlite.SQLiteDatabase
import com.lannovia.exhibition.app.ExhibitionApp
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable
import org.jetbrains.anko.db.plus

class ExhibitionDBHelper : ManagedSQLiteOpenHelper(ExhibitionApp.instance,
        DB_NAME, null, DB_VERSION) {
    companion object {
        /** 数据库名称 */
        val DB_NAME = "exhibition.db"
        /** 数据库版本号 */
        val DB_VERSION = 1

        /**
         * Built on first access, so ExhibitionApp.instance is read as the context at that moment;
         * every caller shares this one helper.
         */
        val instance by lazy { ExhibitionDBHelper() }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The true flag creates the table only if it does not exist, and UNIQUE means no two user
        // rows can hold the same token.
        db.createTable(UserTable.NAME, true,
                UserTable.ID to TEXT + PRIMARY_KEY,
                UserTable.REAL_NAME to TEXT,
                UserTable.NICKNAME to TEXT,
                UserTable.SEX to TEXT,
                UserTable.TOKEN to TEXT + UNIQUE,
                UserTable.AVATAR_URL to TEXT,
                UserTable.ADDRESS to TEXT,
                UserTable.IDENTITY to TEXT,
                UserTable.IDENTITY_STATUS to TEXT,
                UserTable.SUPPLIER_TYPE to TEXT,
                UserTable.PHONE to TEXT,
                UserTable.IS_BIND_WECHAT to TEXT,
                UserTable.IS_BIND_QQ to TEXT,
                UserTable.IS_REAL_NAME_CERTIFICATION to TEXT,
                UserTable.ID_CARD to TEXT
        )

        // AUTOINCREMENT makes SQLite track ids in sqlite_sequence, which clearHistory resets.
        db.createTable(SearchHistoryTable.NAME, true,
                SearchHistoryTable.ID to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                SearchHistoryTable.CREATE to INTEGER,
                SearchHistoryTable.TEXT to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change throws away all stored users and history instead of migrating them.
        db.dropTable(UserTable.NAME, true)
        db.dropTable(SearchHistoryTable.NAME, true)
        onCreate(db)
    }
}
