/*
 * Holds the podcast series list found under the JSON key "data". It parcels the list as a count
 * followed by each series in order. createFromParcel reads that count and then delegates each
 * element to ServerPodcastSeries.CREATOR, so it depends on that class's own layout.
 */
package com.melvetro.main.models.podcasts

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PodcastResult(
    @Json(name="data")
    val data: List<ServerPodcastSeries> = emptyList()
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(data.size)
        for (series in data) {
            series.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PodcastResult> {
        override fun createFromParcel(parcel: Parcel): PodcastResult {
            val data = ArrayList<ServerPodcastSeries>()
            val dataLength = parcel.readInt()

            // A count of 0 yields an empty list; a count of 2 reads two consecutive series.
            for (index in 0 until  dataLength) {
                data.add(ServerPodcastSeries.CREATOR.createFromParcel(parcel))
            }

            return PodcastResult(data)
        }

        override fun newArray(size: Int): Array<PodcastResult?> = arrayOfNulls(size)
    }
}
