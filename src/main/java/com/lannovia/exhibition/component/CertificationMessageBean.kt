/*
 * Pairs a badge icon resource with its title string resource.
 */
package com.lannovia.exhibition.component

import android.support.annotation.StringRes

data class CertificationMessageBean(val iconRes: Int,
                                    @StringRes val certificationTitleRes: Int)
