/*
 * Declares a toolbar-with-items fragment that uses the empty view-model.
 */
package com.melvetro.main.core.base.fragments

class EmptyToolbarTitleSearchFragment : ToolbarTitleItemsFragment<EmptyViewModel>(
    EmptyViewModel::class.java
)
