/*
 * Identity details whose code, name and phone prefill the bind form.
 */
package com.lannovia.exhibition.personal.wallet

class IdentityInfo {
    var zcode: String? = null
    var zname: String? = null
    var userphone: String? = null
}
