// Stands in for Anko's find (org.jetbrains.anko, anko-commons, not served here): findViewById with a reified view type.
package org.jetbrains.anko

import android.app.Activity
import android.view.View

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
