/*
 * Declares an empty presenter class with no state or methods.
 */
package com.lannovia.exhibition.supplier

class SupplierPresenter {
}
