/*
 * Pairs an integer status with the payment message it carries.
 */
package com.lannovia.exhibition.personal.order

class PayOrderMessageContainer(
        val status: Int,
        val params: PayOrderMessage) {
}
