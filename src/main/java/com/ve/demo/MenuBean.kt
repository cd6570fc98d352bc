/*
 * Holds a menu entry's name and cover id, and writes them to a Parcel and rebuilds them from one
 * through the CREATOR companion.
 */
package com.ve.demo

import android.os.Parcel
import android.os.Parcelable

data class MenuBean(val name: String, val coverId: Int):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(coverId)
    }

    companion object CREATOR : Parcelable.Creator<MenuBean> {
        override fun createFromParcel(parcel: Parcel): MenuBean {
            // Reads name and then coverId, the same order writeToParcel writes them; a null name
            // makes the !! throw.
            return MenuBean(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<MenuBean?> {
            return arrayOfNulls(size)
        }
    }

}
