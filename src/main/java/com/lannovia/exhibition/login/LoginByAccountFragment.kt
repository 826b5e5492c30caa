/*
 * Account-and-password login form. The account and password properties read the live text of the
 * two input fields. onViewCreated focuses the account field and wires each field to its own clear
 * icon. Each icon is visible only while its field holds text, and tapping it empties that field.
 */
package com.lannovia.exhibition.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_login_by_account.*

class LoginByAccountFragment : BaseFragment() {

    // The getter reads accountEdit on every access, so it holds only once the layout has been
    // inflated. The value stored by the setter is never returned here.
    var account: String = ""
        get() = accountEdit.text.toString()
        set(value) {
            field = value
        }

    // Like account, this is read from passwordEdit each time. It needs the view to exist.
    var password: String = ""
        get() = passwordEdit.text.toString()
        set(value) {
            field = value
        }

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_login_by_account, container, false)

    // The account field gets focus first. The two watchers below differ only in which field and
    // icon they handle.
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        accountEdit.requestFocus()
        accountEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                // Typing "a" gives length 1, so the icon becomes VISIBLE. Deleting back to ""
                // gives length 0, so it becomes GONE and no longer takes layout space.
                if (s.isNotEmpty()) {
                    img_clear_1.visibility=View.VISIBLE
                } else {
                    img_clear_1.visibility=View.GONE
                }
            }
        })
        passwordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    img_clear_2.visibility=View.VISIBLE
                } else {
                    img_clear_2.visibility=View.GONE
                }
            }
        })
        img_clear_1.setOnClickListener {
            // setText("") fires onTextChanged with empty text, so the watcher above hides this
            // icon without extra code.
            accountEdit.setText("")
        }
        img_clear_2.setOnClickListener {
            passwordEdit.setText("")
        }

    }



}
