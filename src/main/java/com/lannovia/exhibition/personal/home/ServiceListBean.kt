/*
 * Carries one service's zbusid, which the label adapter uses as a selection key.
 */
package com.lannovia.exhibition.personal.home

data class ServiceListBean(val zbusid: String)
