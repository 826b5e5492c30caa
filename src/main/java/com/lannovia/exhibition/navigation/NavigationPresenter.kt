/*
 * Declares an empty class named NavigationPresenter, with no state or methods.
 */
package com.lannovia.exhibition.navigation

class NavigationPresenter
