package com.lannovia.exhibition.navigation

/**
 * Declared with no members, so it holds no state or behaviour.
 */
class NavigationPresenter
