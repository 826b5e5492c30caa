/*
 * Shows a supplier's certification details from the same certification-service request,
 * relabelling the cards to fit the supplier type. twotype sets the type text and the titles of the
 * name, address and contact cards. A twotype that matches none of the four types leaves the
 * layout's own labels, while the text content is still filled in. The designer-subtype row shows
 * only for designers. Four document pictures load directly into image views, with no enlarged
 * view.
 */
package com.lannovia.exhibition.personal.certification

import android.os.Bundle
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.model.database.User
import kotlinx.android.synthetic.main.activity_supplier_certification.*

class SupplierCertificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_certification)

        initView()
    }

    private fun initView() {
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })

        // The loading indicator stays up until requestComplete below calls closeLoading.
        showLoading()
        addSubScribe(ServiceFactory.get(CertificationService::class.java).getCertificationInfo(BaseRequest()),
            object : ResponseSubscriber<CertificationInfo>() {
                override fun requestSuccess(message: String, data: CertificationInfo) {
                    // The company and factory branches differ only in the type text and the name
                    // and address titles, and rent reuses the factory titles. Only the designer
                    // branch uses plain name and address titles and the contact-person wording and
                    // hint in place of responsibility person.
                    when (data.twotype) {
                        User.TYPE_COMPANY -> {
                            supplierTypeCard.setContent(R.string.company)
                            supplierNameCard.setTitle(R.string.company_name)
                            supplierAddressCard.setTitle(R.string.company_address)
                            contactPersonCard.setTitle(R.string.responsibility_person)
                            contactPersonCard.setHint(R.string.hint_responsibility_person_is_empty)
                        }

                        User.TYPE_FACTORY -> {
                            supplierTypeCard.setContent(R.string.factory)
                            supplierNameCard.setTitle(R.string.factory_name)
                            supplierAddressCard.setTitle(R.string.factory_address)
                            contactPersonCard.setTitle(R.string.responsibility_person)
                            contactPersonCard.setHint(R.string.hint_responsibility_person_is_empty)
                        }

                        User.TYPE_RENT -> {
                            supplierTypeCard.setContent(R.string.rent)
                            supplierNameCard.setTitle(R.string.factory_name)
                            supplierAddressCard.setTitle(R.string.factory_address)
                            contactPersonCard.setTitle(R.string.responsibility_person)
                            contactPersonCard.setHint(R.string.hint_responsibility_person_is_empty)
                        }

                        User.TYPE_DESIGNER -> {
                            supplierTypeCard.setContent(R.string.designer)
                            supplierNameCard.setTitle(R.string.name)
                            supplierAddressCard.setTitle(R.string.address)
                            contactPersonCard.setTitle(R.string.contact_person)
                            contactPersonCard.setHint(R.string.hint_contact_person_is_empty)
                        }
                    }

                    // threetype is read for every supplier, so designerTypeCard always gets a
                    // value even while its row is hidden. Any threetype other than
                    // TYPE_DESIGNER_PERSONAL shows designer_company.
                    designerTypeLinear.visibility =
                        if (data.twotype == User.TYPE_DESIGNER) View.VISIBLE else View.GONE
                    designerTypeCard.setContent(
                        if (data.threetype == User.TYPE_DESIGNER_PERSONAL) R.string.designer_personal else R.string.designer_company
                    )

                    // The content is set after the titles, the same way for every twotype.
                    supplierNameCard.setContent(data.companyname)
                    supplierAddressCard.setContent(data.contactaddress)
                    contactPersonCard.setContent(data.contactname)
                    contactPhoneCard.setContent(data.contactphone)

                    // Each URL goes to its own image view in this order: ID front, ID back,
                    // licence, then real-case picture.
                    loadBitmap(idCardPositiveImage, data.idcardshowurl)
                    loadBitmap(idCardNegativeImage, data.idcardbgshowurl)
                    loadBitmap(licenseImage, data.licenseshowurl)
                    loadBitmap(realCasePictureImage, data.companypicshowurl)
                }

                override fun requestComplete() {
                    closeLoading()
                }
            })
    }

    // With no scale views to close, back always finishes the screen, running closeHorizontally
    // after super.
    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }
}
