/*
 * Declares an empty presenter class with no members or behavior.
 */
package com.lannovia.exhibition.personal

class PersonalPresenter
