package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.ReportTemplate
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UnitState

/** Units, groups and report templates on the server; errors are thrown (ServerException). */
interface ItemRepository {

    /**
     * Units visible to the session, as short records.
     */
    fun searchUnits(): List<SimpleUnit>

    /**
     * Groups visible to the session.
     */
    fun searchGroups(): List<Group>

    /** Has the server track the unit's full info (again after a session restore). */
    fun initUnitInfo(unitId: Long, afterSessionRestore: Boolean)

    /**
     * The unit with its state, which may be null; sensor values are the ones kept by
     * updateSensors.
     */
    fun getUnitWithState(unitId: Long): Pair<AppUnit, UnitState?>

    /** Reads the unit's sensor values from the server and keeps them for [getUnitWithState]. */
    fun updateSensors(unitId: Long): List<UnitEvent>

    /** Device type name of a hardware id, "" when unknown. */
    fun getHardwareType(hardwareId: Long): String

    /**
     * Templates to pass to executeReport.
     */
    fun getReportTemplates(): List<ReportTemplate>

    /** Runs the report for one item over [intervalFrom]..[intervalTo] (ms); false when it has no data. */
    fun executeReport(template: ReportTemplate, itemId: Long, reportName: String,
                      intervalFrom: Long, intervalTo: Long, pageOrientation: String): Boolean

    /**
     * Takes no report id, so it refers to the last executeReport.
     */
    fun isReportReady(): Boolean

    /** Fetches the finished report into a local file and returns its path. */
    fun getReportFile(): String
}
