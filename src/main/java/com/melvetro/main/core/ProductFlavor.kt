/*
 * Lists the two product flavors the app distinguishes, BEE and NTB.
 */
package com.melvetro.main.core

enum class ProductFlavor {
    BEE, NTB
}
