/*
 * Builds one list-entry model from a unit, a unit group, a geofence or a geofence group, and makes
 * it Parcelable so it can be passed in a Bundle or Intent. Each create factory stamps the matching
 * ItemType, and only the two geofence factories fill geoFenceResourceId. writeToParcel and
 * CREATOR.createFromParcel must handle fields in the same order, so a new field has to be added to
 * both at the same position.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel

data class ItemModel(
    val id: Long,
    override val name: String,
    var iconUrl: String? = null,
    var itemType: ItemType? = null,
    var itemIds: List<Long>? = null,
    var isChecked: Boolean = false
) : NamedItem(), Parcelable {

    /**
     * Declared outside the constructor, so these two fields are left out of equals, hashCode, copy
     * and toString. writeToParcel writes only geoFenceResourceId; after a parcel round-trip
     * geoFenceType is null.
     */
    var geoFenceResourceId: Long? = null
    var geoFenceType: Int? = null

    companion object {
        fun create(unit: UnitModel): ItemModel {
            return ItemModel(
                id = unit.id,
                name = unit.name,
                iconUrl = unit.iconUrl,
                itemType = ItemType.UNITS
            )
        }

        /**
         * Among the factories, only this one fills itemIds, which carries the group's member unit
         * ids.
         */
        fun create(group: GroupModel): ItemModel {
            return ItemModel(
                id = group.id,
                name = group.name,
                iconUrl = group.iconUrl,
                itemType = ItemType.GROUPS,
                itemIds = group.unitIds
            )
        }

        /**
         * Both geofence fields are set in apply after construction because they sit outside the
         * primary constructor.
         */
        fun create(geoFence: GeoFenceWithVisibleState): ItemModel {
            return ItemModel(
                id = geoFence.id,
                name = geoFence.name,
                iconUrl = geoFence.icon,
                itemType = ItemType.GEOFENCES
            ).apply {
                    this.geoFenceType = geoFence.type
                    this.geoFenceResourceId = geoFence.resourceId
            }
        }

        /**
         * Geofence groups get no icon URL, and the id comes from geoFencesGroupId rather than a
         * plain id.
         */
        fun create(group: GeoFencesGroup): ItemModel {
            return ItemModel(
                id = group.geoFencesGroupId,
                name = group.name,
                itemType = ItemType.GEOFENCES_GROUPS
            ).apply { this.geoFenceResourceId = group.resourceId }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemModel> {
            override fun createFromParcel(parcel: Parcel): ItemModel {
                val id = parcel.readLong()
                val name = parcel.readString()
                val iconUrl = parcel.readString()
                // A non-zero flag means the enum constant's name follows, and valueOf turns it
                // back into the constant.
                val itemType = if (parcel.readInt() != 0) ItemType.valueOf(parcel.readString()!!) else null
                // The ids arrive as a flag, a count, then that many longs; for example, flag 1,
                // count 2, then 5 and 7 rebuild the list [5, 7].
                val itemIds = if (parcel.readInt() != 0) {
                    ArrayList<Long>().apply {
                        repeat(parcel.readInt()) {
                            add(parcel.readLong())
                        }
                    }
                } else null
                // isChecked is read inside the argument list after itemIds, and the resource-id
                // flag is read last in apply, which matches the write order. name!! relies on
                // writeToParcel writing the non-null name.
                return ItemModel(
                    id = id,
                    name = name!!,
                    iconUrl = iconUrl,
                    itemType = itemType,
                    itemIds = itemIds,
                    isChecked = parcel.readInt() != 0
                ).apply { if (parcel.readInt() != 0) geoFenceResourceId = parcel.readLong() }
            }

            override fun newArray(size: Int): Array<ItemModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        // nullable values are preceded by a 1/0 flag telling whether they follow
        itemType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        itemIds?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { value -> parcel.writeLong(value) }
        } ?: parcel.writeInt(0)
        // The Boolean is stored as 1 or 0 because it is read back with readInt.
        parcel.writeInt(if (isChecked) 1 else 0)
        geoFenceResourceId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
    }

}
