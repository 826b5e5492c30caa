/*
 * Holds the customer service chat ID and phone number returned by getServiceMessage.
 */
package com.lannovia.exhibition.personal

class ServiceMessage(val kefuid:String, val kefuphone:String)
