/*
 * Holds a list of paragraph strings that is decoded from JSON and passed between Android
 * components as a Parcelable storing only that list.
 */
package com.melvetro.main.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Paragraphs(
    @Json(name = "paragraphs") val paragraphs: List<String> = emptyList()
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(paragraphs)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Paragraphs> {
        override fun createFromParcel(parcel: Parcel): Paragraphs = Paragraphs(parcel.createStringArrayList())

        override fun newArray(size: Int): Array<Paragraphs?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Paragraphs> = Creator()
    }
}
