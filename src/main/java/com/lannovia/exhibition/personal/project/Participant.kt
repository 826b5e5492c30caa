/*
 * Plain holder of participant fields with no behaviour; every field is a nullable string that
 * starts as null.
 */
package com.lannovia.exhibition.personal.project

class Participant {
    var zid: String? = null
    var zuserid: String? = null
    var zheaderpic:String? = null
    var typethree: String? = null
    var typetwo: String? = null
    var zaddress: String? = null
    var zcompany: String? = null
    var rengzheng: String? = null

}
