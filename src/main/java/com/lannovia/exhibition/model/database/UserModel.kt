/*
 * Stores and reads the signed-in user in the local SQLite user table through anko's database
 * helper, always matching rows by the token column. Reads and the single-field setters take the
 * session token from StorageUtils and act on the row with that token. updateOrInsertUser copies
 * every column of a User into ContentValues, then updates the existing row for that token or
 * inserts a new one. Several methods apply !! to the stored token, so they throw when no session
 * token exists. Only getCurrentUser checks for a token first.
 */
package com.lannovia.exhibition.model.database

import android.content.ContentValues
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.common.util.LogUtils
import com.lannovia.exhibition.common.util.StorageUtils
import org.jetbrains.anko.db.select

object UserModel {

    fun getUserByToken(token: String): User? {
        return ExhibitionDBHelper.instance.use {
            // anko fills the {token} placeholder from the named pair below, so the token is passed
            // as a value rather than spliced into the SQL text.
            val request = UserTable.TOKEN + "={token}"
            select(UserTable.NAME)
                    .where(request, "token" to token)
                    .parseOpt { User(HashMap(it)) }
        }
    }

    fun getCurrentUser(): User? {
        // With no stored token this returns null instead of throwing like the other getters.
        if (StorageUtils.getCurrentToken() != null) {
            return getUserByToken(StorageUtils.getCurrentToken()!!)
        }
        return null
    }

    fun isRealNameCertification(): Boolean {
        return ExhibitionDBHelper.instance.use {
            val user = getUserByToken(StorageUtils.getCurrentToken()!!)
            // A missing user or any stored value other than Constants.VALUE_TRUE gives false.
            user?.isRealNameCertification == Constants.VALUE_TRUE
        }
    }

    fun getIdentity() : String? {
        val user = getUserByToken(StorageUtils.getCurrentToken()!!)
        return user?.identity
    }

    fun getUserSupplierType(): String? {
        val user = getUserByToken(StorageUtils.getCurrentToken()!!)
        return user?.supplierType
    }

    fun updateOrInsertUser(user: User) {
        ExhibitionDBHelper.instance.use {
            val value = ContentValues()
            value.put(UserTable.ID, user.id)
            value.put(UserTable.REAL_NAME, user.realName)
            value.put(UserTable.NICKNAME, user.nickname)
            value.put(UserTable.SEX, user.sex)
            value.put(UserTable.TOKEN, user.token)
            value.put(UserTable.AVATAR_URL, user.avatarUrl)
            value.put(UserTable.ADDRESS, user.address)
            value.put(UserTable.IDENTITY, user.identity)
            value.put(UserTable.IDENTITY_STATUS, user.identityStatus)
            value.put(UserTable.SUPPLIER_TYPE, user.supplierType)
            value.put(UserTable.PHONE, user.phone)
            value.put(UserTable.IS_BIND_WECHAT, user.isBindWechat)
            value.put(UserTable.IS_BIND_QQ, user.isBindQQ)
            value.put(UserTable.IS_REAL_NAME_CERTIFICATION, user.isRealNameCertification)
            value.put(UserTable.ID_CARD, user.idCard)

            // This lookup decides between update and insert, so two users sharing a token end up
            // in one row.
            val updateUser = getUserByToken(user.token)
            if (updateUser != null) {
                val count = update(UserTable.NAME, value,
                        UserTable.TOKEN + "=?", arrayOf(user.token))
                // A count other than 1, such as 0 or several rows with the same token, is only
                // logged.
                if (count != 1) {
                    LogUtils.e("UserModel", "update user error")
                }
            } else {
                // insert returns -1 on failure, which is logged but not reported to the caller.
                val rowId = insert(UserTable.NAME, null, value)
                LogUtils.i("UserModel", "insert row id is $rowId")
            }
        }
    }

    fun updateType(identity: String, supplierType: String?) {
        val value = ContentValues()
        value.put(UserTable.IDENTITY, identity)
        // A null supplierType leaves the stored column unchanged rather than clearing it.
        if (supplierType != null) {
            value.put(UserTable.SUPPLIER_TYPE, supplierType)
        }

        ExhibitionDBHelper.instance.use {
            update(UserTable.NAME, value,
                    UserTable.TOKEN + "=?", arrayOf(StorageUtils.getCurrentToken()!!))
        }
    }

    fun updateAvatar(url: String) = updateCurrentUser(UserTable.AVATAR_URL, url)

    fun updateNickname(nickname: String) = updateCurrentUser(UserTable.NICKNAME, nickname)

    fun updateRealName(name: String) {
        // Two separate updates: setting a real name also marks the user as certified.
        updateCurrentUser(UserTable.REAL_NAME, name)
        updateCurrentUser(UserTable.IS_REAL_NAME_CERTIFICATION, Constants.VALUE_TRUE)
    }

    fun updateIDCard(idCard: String) = updateCurrentUser(UserTable.ID_CARD, idCard)

    fun updatePhone(phone: String) = updateCurrentUser(UserTable.PHONE, phone)

    fun updateSex(sex: String) = updateCurrentUser(UserTable.SEX, sex)

    /**
     * Changes one column on every row whose token equals the current token; if no row matches,
     * nothing changes.
     */
    private fun updateCurrentUser(field: String, value: String) {
        val contentValue = ContentValues()
        contentValue.put(field, value)
        ExhibitionDBHelper.instance.use {
            update(UserTable.NAME, contentValue,
                    UserTable.TOKEN + "=?", arrayOf(StorageUtils.getCurrentToken()))
        }
    }
}
