// Small working replacement for Anko's old click helper (org.jetbrains.anko.onClick, not served here).
package org.jetbrains.anko

import android.view.View

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}
