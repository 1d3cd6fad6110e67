/*
 * Serves units, groups, sensor values and reports from the server. Unit data goes through
 * ItemLocal, so partial server items merge with cached ones. For unit details, initUnitInfo first
 * points the server's info data flags at the unit, and getUnitWithState then reads the unit, its
 * sensors and its state. Reports take three steps: executeReport starts one and keeps its name,
 * isReportReady tells when it is done, and getReportFile fetches and renames the file.
 */
package com.jalberix.wialon.data.repository.item

import android.content.Context
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.MessageParam
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ReportTemplate
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.remote.api.ServerException
import com.jalberix.wialon.remote.api.item.dataflags.getUpdateInfoDataFlagsSpec
import java.io.File

class ItemDataRepository(
    private val context: Context,
    private val itemRemote: ItemRemote,
    private val eventsRemote: EventsRemote,
    private val reportsRemote: ReportsRemote,
    private val itemLocal: ItemLocal,
    private val sessionLocal: SessionLocal
) : ItemRepository {
    /**
     * Set by executeReport and read by getReportFile, so the file takes the name of the most
     * recently executed report.
     */
    private var reportName = "report"

    override fun searchUnits() = itemRemote.searchUnits().map { SimpleUnit(it.id, it.name, it.iconUrl) }

    override fun searchGroups() = itemRemote.searchGroups().map { Group(it.id, it.name, it.iconUrl, it.unitIds) }

    /** Moves the server's info data flags to this unit; getUnitWithState then reads the unit. */
    override fun initUnitInfo(unitId: Long, afterSessionRestore: Boolean) {
        val previous = sessionLocal.infoUnitId
        // Skips the request when the unit is already the info unit, unless afterSessionRestore
        // asks to send it again.
        if (previous != unitId || afterSessionRestore) {
            // A previous unit is passed only when it is neither 0 nor the same unit. Moving from 5
            // to 9 passes 9 and 5; moving from 0 to 9 passes 9 and null.
            itemRemote.updateDataFlags(getUpdateInfoDataFlagsSpec(unitId, previous.takeIf { it != 0L && it != unitId }))
            sessionLocal.infoUnitId = unitId
        }
    }

    override fun getUnitWithState(unitId: Long): Pair<AppUnit, UnitState?> {
        itemLocal.saveUnit(itemRemote.getUnit(unitId))
        // The unit is saved and then read back, so the result carries the merged cached fields. A
        // missing row raises NOT_FOUND.
        val unit = itemLocal.getUnit(unitId) ?: throw ServerException(ServerException.NOT_FOUND)
        // The device clock plus the offset that the last server response set.
        val serverTime = System.currentTimeMillis() + sessionLocal.serverTimeOffset
        // Read here rather than from the cache: a parallel updateSensors may not have stored the new values yet.
        val sensors = updateSensors(unitId)
        // When the server returns no state for the unit, this falls back to the cached position,
        // with no message params.
        val state = itemRemote.getUnitsState(listOf(unitId))[unitId]?.let {
            UnitState(unitId, Position(it.lat, it.lon, it.altitude.toDouble(), it.satellites),
                it.params.map { p -> MessageParam(p.name, p.value, p.time) }, sensors, serverTime)
        } ?: itemLocal.getPosition(unitId)?.let { UnitState(unitId, it, sensors = sensors, serverTimeInMs = serverTime) }
        return unit to state
    }

    override fun updateSensors(unitId: Long): List<UnitEvent> {
        // Sensor ids are list positions counted from 1, so they follow the order the server
        // returns.
        val sensors = eventsRemote.getSensors(unitId).mapIndexed { i, s -> UnitEvent(id = i + 1L, name = s.name, value = s.value) }
        itemLocal.saveSensors(unitId, sensors)
        return sensors
    }

    override fun getHardwareType(hardwareId: Long) = itemRemote.getHardwareName(hardwareId)

    override fun getReportTemplates() = reportsRemote.getTemplates().map {
        ReportTemplate(it.id, it.resourceId, it.name, it.itemType, it.bindings)
    }

    /** True when the report has rows; false when there is no data for the interval. */
    override fun executeReport(template: ReportTemplate, itemId: Long, reportName: String,
                               intervalFrom: Long, intervalTo: Long, pageOrientation: String): Boolean {
        this.reportName = reportName
        // Bounds go from ms to seconds. A returned count of 0 or less gives false.
        return reportsRemote.executeReport(template.resourceId, template.id, itemId,
            intervalFrom / 1000, intervalTo / 1000, pageOrientation) > 0
    }

    override fun isReportReady() = reportsRemote.isReportReady()

    /** The report file in the cache dir, named after the report. */
    override fun getReportFile(): String {
        val file = File(reportsRemote.getReportResult(File(context.cacheDir, "reports")))
        // Characters other than word characters, space, dot and dash become underscores, so "Trips
        // 1/2" becomes "Trips 1_2". A blank result falls back to report.
        val name = reportName.replace(Regex("[^\\w .-]"), "_").ifBlank { "report" }
        // Keeps the fetched file's extension, if it has one.
        val target = File(file.parentFile, if (file.extension.isEmpty()) name else "$name.${file.extension}")
        if (target == file) return file.absolutePath
        // Removes any file already at the target, so the rename can take that place.
        target.delete()
        // A failed rename keeps the fetched file rather than returning a path that does not exist.
        return (if (file.renameTo(target)) target else file).absolutePath
    }
}
