/*
 * Immutable value pairing a file name with a local location string.
 */
package com.lannovia.exhibition.common.util

data class UploadFile(val fileName: String, val localUrl: String)
