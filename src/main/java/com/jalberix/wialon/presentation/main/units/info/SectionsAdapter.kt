/*
 * Builds the grouped, expandable list of unit information shown in a RecyclerView: custom fields,
 * sensors, profile, connectivity, counters, message parameters, trailers, drivers, altitude and
 * satellites. Each updater creates, patches or removes one entry in the ordered sectionsItems map,
 * where a null value means the section is hidden. setData ignores its argument and hands only the
 * non-null sections, in map order, to GroupRecyclerAdapter. Some updaters call setData themselves
 * and others only change the map, so their changes appear after the next setData call. Updaters
 * read strings through context, so they must run after the adapter is attached to a RecyclerView.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.model.ProfileFieldModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.inflate
import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerAdapter

/**
 * Item clicks go to both child rows and the root row, while onExpandListener reaches only the
 * section header holders.
 */
class SectionsAdapter(
    private val onItemClickListener: OnItemClickListener<Any>,
    private val onExpandListener: (() -> Unit)? = null,
) : GroupRecyclerAdapter() {

    /**
     * Keys are string resource ids and their insertion order fixes the display order. Assigning to
     * an existing key of a LinkedHashMap keeps its position, so a section removed and re-added
     * returns to the same place. Replacing the whole map through this public var would lose that
     * order.
     */
    var sectionsItems = linkedMapOf<Int, Section?>(
        R.string.custom_fields to null,
        R.string.sensors to null,
        R.string.profile to null,
        R.string.connectivity_settings to null,
        R.string.counters to null,
        R.string.message_params to null,
        R.string.trailers to null,
        R.string.drivers to null,
        R.string.altitude to null,
        R.string.satellites to null,
    )

    /**
     * Holds the four connectivity rows in fixed order, kept apart from the section so each setter
     * can rebuild the section's children from the rows that are currently set.
     */
    private val connectivityChilds = linkedMapOf<Int, SectionChild?>(
        R.string.device_type to null,
        R.string.id to null,
        R.string.phone_number to null,
        R.string.second_phone_number to null
    )

    /**
     * Unset until onAttachedToRecyclerView runs, so any updater called earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateParentViewHolder(
        parentViewGroup: ViewGroup,
        viewType: Int
    ): SectionViewHolder {
        return SectionViewHolder(parentViewGroup.inflate(R.layout.item_section), onExpandListener)
    }

    override fun onCreateChildViewHolder(
        childViewGroup: ViewGroup,
        viewType: Int
    ): SectionChildViewHolder {
        return SectionChildViewHolder(childViewGroup.inflate(R.layout.item_section_child), onItemClickListener)
    }

    /**
     * Only TYPE_ROOT is built here, and every other view type goes to the base class, which
     * creates parent and child holders through the two factories above.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ROOT) {
            SectionRootViewHolder(viewGroup.inflate(R.layout.item_section_root), onItemClickListener)
        } else super.onCreateViewHolder(viewGroup, viewType)
    }

    /**
     * An empty list leaves any earlier custom fields entry as it was, and this method does not
     * call setData.
     */
    fun addCustomFieldSection(values: List<Pair<String, String>>) {
        val customFieldsSection = Section(context.getString(R.string.custom_fields), true)
        if (values.isNotEmpty()) {
            // Rows are ordered by name using NaturalOrderComparator, and a new comparator instance
            // is created for each comparison.
            values.sortedWith(Comparator { p1, p2 -> NaturalOrderComparator().compare(p1.first, p2.first) }).forEach { pair ->
                customFieldsSection.child.add(SectionChild(pair.first, pair.second))
            }
            sectionsItems[R.string.custom_fields] = customFieldsSection
        }
    }

    /**
     * Both parameters are ignored and expanded states are always kept, which is why callers pass
     * listOf(). For example, if only sensors and altitude are non-null, the base class receives
     * [sensors, altitude].
     */
    override fun setData(items: List<*>, isSaveExpandedStates: Boolean) {
        val notNullItems = sectionsItems.filter { it.value != null }.map { it.value!! }
        super.setData(notNullItems, true)
    }

    /**
     * Rebuilds the sensors section from events and then refreshes the list. An empty list removes
     * the section. The non-null assertions on event.name and event.value throw if either one is
     * null.
     */
    fun updateSensorsInfo(events: List<UnitEvent>) {
        if (events.isNotEmpty()) {
            if (sectionsItems[R.string.sensors] == null) {
                sectionsItems[R.string.sensors] = Section(context.getString(R.string.sensors), true)
            }
            sectionsItems[R.string.sensors]?.child?.clear()
            events.forEach { event ->
                val child = sectionsItems[R.string.sensors]?.child
                // The children were cleared above, so a match can only be an earlier event from
                // this same list. Events that share an id therefore collapse into one row holding
                // the last value, so (id 1, "5") followed by (id 1, "7") gives one row showing
                // "7".
                val findChild = child?.firstOrNull { it.id == event.id }
                if (findChild != null) {
                    findChild.value = event.value!!
                } else {
                    sectionsItems[R.string.sensors]?.child?.add(
                        SectionChild(
                            event.name!!,
                            event.value!!,
                            id = event.id
                        )
                    )
                }
            }
        } else {
            if (sectionsItems[R.string.sensors] != null) {
                sectionsItems[R.string.sensors] = null
            }
        }
        setData(listOf())
    }

    /**
     * Altitude is a non-expandable section whose text is carried in the header value. A blank
     * string hides it. Because setData is not called here, the change shows up on the next
     * refresh.
     */
    fun setAltitude(altitude: String) {
        if (altitude.isNotBlank()) {
            if (sectionsItems[R.string.altitude] == null) {
                sectionsItems[R.string.altitude] = Section(context.getString(R.string.altitude), false, value = altitude)
            } else {
                sectionsItems[R.string.altitude]?.value = altitude
            }
        } else {
            if (sectionsItems[R.string.altitude] != null) {
                sectionsItems[R.string.altitude] = null
            }
        }
    }

    /**
     * Follows the same rules as setAltitude: it updates the header value in place when the section
     * exists and hides the section on blank input, without refreshing.
     */
    fun setSatellites(satellites: String) {
        if (satellites.isNotBlank()) {
            if (sectionsItems[R.string.satellites] == null) {
                sectionsItems[R.string.satellites] = Section(context.getString(R.string.satellites), false, value = satellites)
            } else {
                sectionsItems[R.string.satellites]?.value = satellites
            }
        } else {
            if (sectionsItems[R.string.satellites] != null) {
                sectionsItems[R.string.satellites] = null
            }
        }
    }

    /**
     * A non-blank value sets the device type row and rebuilds the connectivity section, then
     * refreshes. A blank value removes only that row and drops the whole section once no
     * connectivity rows remain, and that branch does not call setData.
     */
    fun setHardwareDeviceType(hw: String) {
        if (hw.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            // Clearing and re-adding every set row from connectivityChilds keeps the rows in map
            // order no matter which setter ran last. For example, calling setFirstPhoneNumber and
            // then setUnitId still lists the id row above the phone number row.
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.device_type] != null) {
                // The existing child object is updated in place, so the instance already held by
                // the section keeps its identity.
                connectivityChilds[R.string.device_type]!!.value = hw
            } else {
                connectivityChilds[R.string.device_type] = SectionChild(context.getString(R.string.device_type), hw)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.addAll(
                connectivityChilds.filter { it.value != null }.map { it.value!! }
            )
            setData(listOf())
        } else {
            connectivityChilds[R.string.device_type] = null
            val connectivityChildsList = connectivityChilds.filter { it.value != null }.map { it.value!! }
            // Keeps only the children still present in connectivityChilds, so the other
            // connectivity rows survive.
            sectionsItems[R.string.connectivity_settings]?.child?.retainAll(connectivityChildsList)
            if (connectivityChildsList.isEmpty() && sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Same pattern as setHardwareDeviceType, applied to the id row.
     */
    fun setUnitId(unitId: String) {
        if (unitId.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.id] != null) {
                connectivityChilds[R.string.id]!!.value = unitId
            } else {
                connectivityChilds[R.string.id] = SectionChild(context.getString(R.string.id), unitId)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.addAll(
                connectivityChilds.filter { it.value != null }.map { it.value!! }
            )
            setData(listOf())
        } else {
            connectivityChilds[R.string.id] = null
            val connectivityChildsList = connectivityChilds.filter { it.value != null }.map { it.value!! }
            sectionsItems[R.string.connectivity_settings]?.child?.retainAll(connectivityChildsList)
            if (connectivityChildsList.isEmpty() && sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Same pattern as setHardwareDeviceType, applied to the first phone row. The phone rows pass
     * true as the third SectionChild argument, unlike the device type and id rows.
     */
    fun setFirstPhoneNumber(firstPhoneNumber: String) {
        if (firstPhoneNumber.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.phone_number] != null) {
                connectivityChilds[R.string.phone_number]!!.value = firstPhoneNumber
            } else {
                connectivityChilds[R.string.phone_number] = SectionChild(context.getString(R.string.phone_number), firstPhoneNumber, true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.addAll(connectivityChilds.filter { it.value != null }.map { it.value!! })
            setData(listOf())
        } else {
            connectivityChilds[R.string.phone_number] = null
            val connectivityChildsList = connectivityChilds.filter { it.value != null }.map { it.value!! }
            sectionsItems[R.string.connectivity_settings]?.child?.retainAll(connectivityChildsList)
            if (connectivityChildsList.isEmpty() && sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Same pattern as setFirstPhoneNumber, applied to the second phone row.
     */
    fun setSecondPhoneNumber(secondPhoneNumber: String) {
        if (secondPhoneNumber.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.second_phone_number] != null) {
                connectivityChilds[R.string.second_phone_number]!!.value = secondPhoneNumber
            } else {
                connectivityChilds[R.string.second_phone_number] = SectionChild(context.getString(R.string.second_phone_number), secondPhoneNumber, true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.addAll(
                connectivityChilds.filter { it.value != null }.map { it.value!! }
            )
            setData(listOf())
        } else {
            connectivityChilds[R.string.second_phone_number] = null
            val connectivityChildsList = connectivityChilds.filter { it.value != null }.map { it.value!! }
            sectionsItems[R.string.connectivity_settings]?.child?.retainAll(connectivityChildsList)
            if (connectivityChildsList.isEmpty() && sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Builds a fresh counters section that holds only the non-empty values, and hides it when all
     * three are empty. It does not call setData.
     */
    fun setCounters(mileage: String, engine: String, gprs: String) {
        val section = Section(context.getString(R.string.counters), true)
        if (mileage.isNotEmpty())
            section.child.add(SectionChild(context.getString(R.string.mileage), mileage))

        if (engine.isNotEmpty())
            section.child.add(SectionChild(context.getString(R.string.engine_hours), engine))

        if (gprs.isNotEmpty())
            section.child.add(SectionChild(context.getString(R.string.gprs_traffic_counter), gprs))

        // For example, ("120 km", "", "") gives a section with only a mileage row, while ("", "",
        // "") removes the section.
        if (mileage.isEmpty() && engine.isEmpty() && gprs.isEmpty())
            sectionsItems[R.string.counters] = null
        else
            sectionsItems[R.string.counters] = section
    }

    /**
     * Collects message parameters from the last week, sorts them by name and publishes them
     * through the list overload. The section is left unchanged when nothing passes the filter, and
     * no refresh is triggered.
     */
    fun updateParameters(unitModel: UnitModel) {
        val parameterModels = unitModel.parameters
        if (!parameterModels.isNullOrEmpty()) {
            val parameterPairList = arrayListOf<Pair<String, String>>()
            // Excludes blank names, the fixed names "name", "image", "speed" and "posinfo", and
            // whole-name matches such as "in3" or "out12" (so "input" stays). It keeps entries
            // whose server time in seconds, minus the entry's time, is under 604800. For example,
            // a server time of 1700000000000 ms and a parameter time of 1699500000 gives 500000,
            // so the entry is kept. A null server time makes the difference negative, so every
            // entry passes.
            val weekAgoParametersList =
                parameterModels.filter { it.name.isNotEmpty() && it.name != "name" && it.name != "image" && it.name != "speed" && it.name != "posinfo" && !it.name.matches(Regex("in\\d+")) && !it.name.matches(Regex("out\\d+")) && (unitModel.serverTimeInMs ?: 0) / 1000 - it.time < 60 * 60 * 24 * 7 }
            // If names repeat, toMap keeps the last value for each name before the names are
            // sorted.
            weekAgoParametersList.map { it.name to it.value }
                .toMap()
                .toSortedMap(Comparator { s1, s2 -> NaturalOrderComparator().compare(s1, s2) })
                .forEach {
                    parameterPairList.add(it.key to it.value)
                }
            if (parameterPairList.isNotEmpty()) {
                updateParameters(parameterPairList)
            }
        }
    }

    /**
     * Replaces the message parameters section with one row per pair in the given order, or hides
     * the section when the list is empty. It does not refresh.
     */
    fun updateParameters(parameters: List<Pair<String, String>>) {
        val section = Section(context.getString(R.string.message_params), true)
        if (parameters.isNotEmpty()) {
            parameters.forEach {
                section.child.add(SectionChild(it.first, it.second))
            }
            sectionsItems[R.string.message_params] = section
        } else sectionsItems[R.string.message_params] = null
    }

    /**
     * Each trailer becomes a row with a name and an empty value. An empty list hides the section.
     */
    fun updateTrailers(trailers: List<String>) {
        val section = Section(context.getString(R.string.trailers), true)
        if (trailers.isNotEmpty()) {
            trailers.forEach {
                section.child.add(SectionChild(it, ""))
            }
            sectionsItems[R.string.trailers] = section
        } else sectionsItems[R.string.trailers] = null
    }

    /**
     * Driver rows pass true as the third SectionChild argument, like the phone rows. An empty list
     * hides the section.
     */
    fun updateDrivers(drivers: List<Pair<String, String>>) {
        val section = Section(context.getString(R.string.drivers), true)
        if (drivers.isNotEmpty()) {
            drivers.forEach {
                section.child.add(SectionChild(it.first, it.second, true))
            }
            sectionsItems[R.string.drivers] = section
        } else sectionsItems[R.string.drivers] = null
    }

    /**
     * Unlike setCounters, this keeps the section and only refills its children, then refreshes. If
     * all three values are empty, a counters section with no rows stays visible.
     */
    fun updateCounters(mileage: String, engine: String, gprs: String) {
        if (sectionsItems[R.string.counters] == null) {
            sectionsItems[R.string.counters] =
                Section(context.getString(R.string.counters), true)
        }
        sectionsItems[R.string.counters]?.child?.clear()
        if (mileage.isNotEmpty()) {
            sectionsItems[R.string.counters]?.child?.add(
                SectionChild(context.getString(R.string.mileage), mileage)
            )
        }
        if (engine.isNotEmpty()) {
            sectionsItems[R.string.counters]?.child?.add(
                SectionChild(context.getString(R.string.engine_hours), engine)
            )
        }
        if (gprs.isNotEmpty()) {
            sectionsItems[R.string.counters]?.child?.add(
                SectionChild(context.getString(R.string.gprs_traffic_counter), gprs)
            )
        }
        setData(listOf())
    }

    /**
     * Shows only profile fields whose name resolves to a string resource, sorted with
     * ProfileFieldsComparator. An empty filtered list hides the section. If every kept field has a
     * null name or value, the earlier profile entry is left as it was. No refresh is triggered.
     */
    fun updateProfile(profileFields: List<ProfileFieldModel>) {
        var profileFieldsList = profileFields.filter { field ->
            val name = field.name
            val resourceId = context.resources?.getIdentifier(name, "string", context.packageName)
            // getIdentifier returns 0 when no resource matches, and the null check covers a null
            // resources object.
            resourceId != null && resourceId != 0
        }
        profileFieldsList = profileFieldsList.sortedWith(ProfileFieldsComparator)
        val section = Section(context.getString(R.string.profile), true)
        if (profileFieldsList.isNotEmpty()) {
            profileFieldsList.forEach { field ->
                if (field.name != null && field.value != null) {
                    // The label for "vehicle_type" comes from the "comment" resource and the label
                    // for "vehicle_class" comes from the "vehicle_type" resource. Measuring units
                    // below are still chosen by the original name.
                    val processedFieldName = when (field.name) {
                        "vehicle_type" -> "comment"
                        "vehicle_class" -> "vehicle_type"
                        else -> field.name
                    }
                    val identifier = context.resources?.getIdentifier(
                        processedFieldName, "string", context.packageName,
                    )
                    val formattedName = identifier?.let {
                        val measuringUnit = when (field.name) {
                            "height", "width", "depth" -> R.string.mm
                            "gross_vehicle_weight", "carrying_capacity" -> R.string.t
                            "engine_power" -> R.string.kw
                            "engine_displacement" -> R.string.ccm
                            else -> null
                        }
                        // The unit text is passed as a format argument, so "height" fills in the
                        // R.string.mm text. Fields without a unit pass "", and String.format
                        // ignores an argument the format string does not use.
                        context.getString(it, measuringUnit?.let { context.getString(it) } ?: "")
                    } ?: field.name
                    section.child.add(SectionChild(formattedName!!, field.value!!, false))
                }
            }
            if (section.child.isNotEmpty()) {
                sectionsItems[R.string.profile] = section
            }
        } else sectionsItems[R.string.profile] = null
    }
}
