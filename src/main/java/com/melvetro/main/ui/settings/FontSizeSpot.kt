/*
 * Declares an empty singleton object with no members or state.
 */
package com.melvetro.main.ui.settings

object FontSizeSpot
