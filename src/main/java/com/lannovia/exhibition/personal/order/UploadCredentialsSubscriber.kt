package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.common.MakeToast

class UploadCredentialsSubscriber(private val activity: OrderDetailsActivity) :
    ResponseSubscriber<UploadFileResponseData>() {

    /**
     * Runs after the file upload, then chains a second request that attaches the resolved URL to
     * the order as its certificate.
     */
    override fun requestSuccess(message: String, data: UploadFileResponseData) {
        activity.credentialUrl = getBaseUrl(data, OrderDetailsActivity.CREDENTIAL_KEY)
        // The certificate request goes out only when a URL could be resolved from the upload
        // response; without one there is no chained request, so loading is closed here.
        if (activity.credentialUrl == null) activity.closeLoading()
        activity.credentialUrl?.let {
            activity.uploadCredentialRequest.cert = it
            activity.addSubScribe(
                ServiceFactory.get(OrderService::class.java)
                    .uploadCredentials(activity.uploadCredentialRequest),
                object : ResponseSubscriber<Any>() {
                    override fun requestSuccess(message: String, data: Any) {
                        MakeToast.create(R.string.upload_success)
                        activity.onRefresh()
                    }

                    override fun requestComplete() {
                        // Loading is closed here, after the chained request ends, not when the
                        // upload itself completes.
                        activity.closeLoading()
                    }
                })
        }
    }

    /**
     * Left empty so the loading indicator stays up through the chained request; requestSuccess
     * and requestFail close it when there is none.
     */
    override fun requestComplete() {}

    override fun requestFail(responseMessage: String) {
        super.requestFail(responseMessage)
        activity.closeLoading()
    }

}
