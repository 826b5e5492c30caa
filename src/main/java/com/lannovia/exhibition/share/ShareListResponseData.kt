/*
 * Callers must null-check msg before iterating, since nothing here fills it.
 */
package com.lannovia.exhibition.share

import java.util.ArrayList

/**
 * Response wrapper holding a status and a list of ShareListData; both are null until set.
 */
class ShareListResponseData{
    var status : String? = null
    var msg : ArrayList<ShareListData> ?= null
}
