/*
 * Returns a fresh, empty RegistrationBudget list each time it is invoked.
 */
package com.lannovia.exhibition.home

internal object RegistrationBudgetListFactory : () -> ArrayList<RegistrationBudget> {

    override fun invoke(): ArrayList<RegistrationBudget> {
        return ArrayList()
    }
}
