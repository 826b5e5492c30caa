/*
 * Lets the user edit their nickname on a single-line input screen and saves it on the server. When
 * the menu action fires with non-empty text, the text goes onto a request object, a loading
 * indicator is shown and the request is subscribed. On success, the new nickname is stored and the
 * returned token is saved before the screen closes. The loading indicator closes when the request
 * completes.
 */
package com.lannovia.exhibition.personal.setting

import android.content.Intent
import android.text.InputType
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.input.SingleLineActivity
import com.lannovia.exhibition.model.database.UserModel

class EditNicknameActivity : SingleLineActivity() {

    override var titleRes = R.string.nickname
    override val editHintRes = R.string.hint_nickname_is_empty
    override val inputTypeArray = arrayOf(InputType.TYPE_CLASS_TEXT)

    /**
     * One request object is reused for every save, and its nickname is overwritten before each
     * send.
     */
    private val nicknameRequest: SetUserNicknameRequest by lazy {
        SetUserNicknameRequest()
    }

    companion object {

        @JvmStatic
        fun setNickname(intent: Intent, nickname: String) {
            setContent(intent, nickname)
        }

        @JvmStatic
        fun getNickname(intent: Intent?): String? {
            return getContent(intent)
        }
    }

    /**
     * Empty content only shows the hint toast, and nothing is sent.
     */
    override fun menuClickOperation(content: String) {
        if (isNotEmptyOrToast(content, getString(R.string.hint_nickname_is_empty))) {
            nicknameRequest.nickname = content
            showLoading()
            addSubScribe(ServiceFactory.get(SettingsService::class.java)
                .setUserNickname(nicknameRequest),
                SetUserNicknameSubscribe()
            )
        }
    }

    inner class SetUserNicknameSubscribe : ResponseSubscriber<ChangeUserResponse>() {
        override fun requestSuccess(message: String, data: ChangeUserResponse) {
            MakeToast.create(R.string.toast_change_success)
            // The nickname was assigned just before the request was sent, so it is non-null here.
            setContent(nicknameRequest.nickname!!)
            UserModel.updateNickname(content)
            StorageUtils.storageRongCloudToken(data.rtoken)
            onBackPressed()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }
}
