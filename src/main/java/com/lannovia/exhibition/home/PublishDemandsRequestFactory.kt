/*
 * Returns a new, empty PublishDemandsRequest on every call, with no shared instance.
 */
package com.lannovia.exhibition.home

internal object PublishDemandsRequestFactory : () -> PublishDemandsRequest {

    override fun invoke(): PublishDemandsRequest {
        return PublishDemandsRequest()
    }
}
