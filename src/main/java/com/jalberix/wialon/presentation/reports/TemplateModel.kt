/*
 * Holds a report template's id, item type, name, owning resource id and optional binding lists,
 * and lets it be passed between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two must always change together. Each nullable Long list is
 * written as a presence flag, then a size, then the values. The two string lists use the
 * platform's string-list helpers.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem

/**
 * Report template model class
 */
data class TemplateModel(
        val id: Long,
        val itemType: ItemType,
        override val name: String,
        val resourceId: Long,
        val unitBindings: List<Long>?,
        val groupsBindings: List<Long>?,
        val unitsByGroupBindings: List<Long>?,
        val geoFencesBinding: List<String>?,
        val geoFencesGroupBinding: List<String>?
) : NamedItem(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.id)
        dest.writeString(this.itemType.name)
        dest.writeString(this.name)
        dest.writeLong(this.resourceId)

        // The leading flag tells a null list apart from an empty one: for example, listOf(5L, 7L)
        // writes 1, 2, 5, 7, while null writes only 0.
        if (this.unitBindings != null) {
            dest.writeInt(1)
            dest.writeInt(this.unitBindings.size)
            this.unitBindings.forEach { dest.writeLong(it) }
        } else {
            dest.writeInt(0)
        }

        if (this.groupsBindings != null) {
            dest.writeInt(1)
            dest.writeInt(this.groupsBindings.size)
            this.groupsBindings.forEach { dest.writeLong(it) }
        } else {
            dest.writeInt(0)
        }

        if (this.unitsByGroupBindings != null) {
            dest.writeInt(1)
            dest.writeInt(this.unitsByGroupBindings.size)
            this.unitsByGroupBindings.forEach { dest.writeLong(it) }
        } else {
            dest.writeInt(0)
        }

        // writeStringList accepts null itself, and createStringArrayList returns null for it on
        // read, so no extra flag is needed here.
        dest.writeStringList(this.geoFencesBinding)
        dest.writeStringList(this.geoFencesGroupBinding)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateModel> = object : Parcelable.Creator<TemplateModel> {
            override fun createFromParcel(source: Parcel) = TemplateModel(source)

            override fun newArray(size: Int) = arrayOfNulls<TemplateModel>(size)
        }
    }

    /**
     * Each read must match writeToParcel's order exactly. itemType is restored by its enum name,
     * so valueOf throws if the string is not an ItemType constant.
     */
    private constructor(parcel: Parcel) : this(
            id = parcel.readLong(),
            itemType = ItemType.valueOf(parcel.readString()!!),
            name = parcel.readString()!!,
            resourceId = parcel.readLong(),
            unitBindings = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val arr = ArrayList<Long>(size)
                // The downTo loop only runs size times. Its index is unused, so values are added
                // in the order they were written.
                for (i in size downTo 1) arr.add(parcel.readLong())
                arr
            } else {
                null
            },
            groupsBindings = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val arr = ArrayList<Long>(size)
                for (i in size downTo 1) arr.add(parcel.readLong())
                arr
            } else {
                null
            },
            unitsByGroupBindings = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val arr = ArrayList<Long>(size)
                for (i in size downTo 1) arr.add(parcel.readLong())
                arr
            } else {
                null
            },
            geoFencesBinding = parcel.createStringArrayList(),
            geoFencesGroupBinding = parcel.createStringArrayList()
    )
}
