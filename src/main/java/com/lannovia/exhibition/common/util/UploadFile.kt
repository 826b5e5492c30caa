package com.lannovia.exhibition.common.util

/**
 * Equality and hashCode use both the file name and the local path.
 */
data class UploadFile(val fileName: String, val localUrl: String)
