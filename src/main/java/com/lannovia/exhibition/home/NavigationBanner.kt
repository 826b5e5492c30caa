/*
 * Holds three read-only strings, zlink, zpic and ztitle, fixed at construction.
 */
package com.lannovia.exhibition.home

class NavigationBanner(val zlink: String, val zpic: String, val ztitle: String) {

}
