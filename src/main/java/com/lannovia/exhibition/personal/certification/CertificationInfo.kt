/*
 * Response model for the stored certification. It mirrors CertificateRequest's fields, but carte
 * is a list of Pic, and four extra fields add showurl to the names idcard, idcardbg, companypic
 * and license.
 */
package com.lannovia.exhibition.personal.certification

class CertificationInfo {
     var  contactname : String? = null
     var  contactphone : String?= null
     var  carte : List<Pic>?= null
     var  type : String?= null
     var  twotype :  String?= null
     var  threetype :  String?= null
     var  content : String?= null
     var  contactaddress : String?= null
     var  idcard : String?= null
     var  idcardbg : String?= null
     var  companyname : String?= null
     var  companypic : String?= null
     var  license : String?= null
     var  idcardshowurl : String?= null
     var  idcardbgshowurl : String?= null
     var  companypicshowurl : String?= null
     var  licenseshowurl : String?= null


}
