/*
 * Immutable holder pairing a zpic string with a baseUrl string.
 */
package com.lannovia.exhibition.personal.home

/**
 * As a data class, two instances are equal only when both fields match.
 */
data class AdListBean(
  val zpic:String,
    val baseUrl:String
)
