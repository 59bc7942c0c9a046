/*
 * A Parcelable holder for one flag, retainBindingOnDestroyView. BaseWebViewFragment hands it to
 * BaseFragmentBinding through its WebViewConfig.
 */
package com.melvetro.main.core.base.fragments

import android.os.Parcel
import android.os.Parcelable

class BindingFragmentConfig(
    val retainBindingOnDestroyView: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel,
                               flags: Int) {
        // The flag is written as the int 1 or 0.
        out.writeInt(if (retainBindingOnDestroyView) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BindingFragmentConfig> = object :
            Parcelable.Creator<BindingFragmentConfig> {
            override fun createFromParcel(parcel: Parcel): BindingFragmentConfig {
                // Any nonzero int reads back as true, matching the 1 or 0 written above.
                return BindingFragmentConfig(parcel.readInt() != 0)
            }
            override fun newArray(size: Int): Array<BindingFragmentConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
