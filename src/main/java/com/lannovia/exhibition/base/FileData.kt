/*
 * Pairs a base URL with a display URL for one file.
 */
package com.lannovia.exhibition.base

data class FileData(
        val baseUrl: String,
        val showUrl: String
)
