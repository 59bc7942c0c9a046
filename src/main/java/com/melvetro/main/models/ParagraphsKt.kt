/*
 * Joins the paragraphs, each followed by two platform line separators; an empty list gives an
 * empty string.
 */
@file:JvmName("ParagraphsKt")

package com.melvetro.main.models

fun Paragraphs.formatParagraphs(): String {
    var textContent = ""
    paragraphs.forEach {
        textContent += "$it${System.getProperty("line.separator")}${System.getProperty("line.separator")}"
    }
    return textContent
}
