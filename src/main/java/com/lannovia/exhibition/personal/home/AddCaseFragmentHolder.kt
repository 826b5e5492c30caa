/*
 * Declares one callback through which an implementer receives a list of MyCaseBean items.
 */
package com.lannovia.exhibition.personal.home

import com.lannovia.exhibition.bean.MyCaseBean

interface AddCaseFragmentHolder {
    fun updateCaseList(caseList: List<MyCaseBean>)
}
