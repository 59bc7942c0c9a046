package com.melvetro.main.core.ktx

import android.net.Uri
import com.melvetro.main.core.safeParseUri

/**
 * Null for a null string or one that cannot be parsed.
 */
fun String?.toUri(): Uri? = this?.let { safeParseUri(it) }
