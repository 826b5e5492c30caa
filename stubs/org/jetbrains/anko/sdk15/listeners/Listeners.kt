// Small working replacement for Anko's sdk15 listeners (org.jetbrains.anko.sdk15.listeners.onClick,
// not served here); the handler runs directly on the click.
package org.jetbrains.anko.sdk15.listeners

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
