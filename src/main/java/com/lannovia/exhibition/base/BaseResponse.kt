/*
 * Wraps a payload with an error code and message.
 */
package com.lannovia.exhibition.base

class BaseResponse<out T>(val data: T, val error: Int, val message: String)
