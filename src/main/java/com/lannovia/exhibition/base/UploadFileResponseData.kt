/*
 * Holds an upload reply: a status string and the files as raw JSON.
 */
package com.lannovia.exhibition.base

import com.google.gson.JsonObject

data class UploadFileResponseData(val status: String, val files: JsonObject)
