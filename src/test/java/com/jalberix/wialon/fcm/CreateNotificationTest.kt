/*
 * Runs the createNotification use case against the stub and checks what the stub stored for
 * resource 301. create hands a callback that sets a local result and idles the main looper until
 * it is set. The failure test compares the stored count before and after the call.
 */
package com.jalberix.wialon.fcm

import com.jalberix.wialon.AppTest
import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.NotificationControlType
import com.jalberix.wialon.domain.entities.NotificationTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class CreateNotificationTest : AppTest() {

    /**
     * Resource 301, control type speed and text Too fast are fixed; only the name and unit ids
     * vary.
     */
    private fun create(name: String, unitIds: List<Long>): Either<Failure, Boolean> {
        var result: Either<Failure, Boolean>? = null
        component.createNotification().params(NotificationTemplate(name, 301, unitIds, NotificationControlType("speed"), "Too fast"))
            .execute { result = it }
        waitFor { result != null }
        return result!!
    }

    /**
     * Notifications the stub holds for resource 301, oldest first, so last() is the newest.
     */
    private fun stubNotifications() = stub.notifications(301)

    @Test
    fun createsTheNotificationOnTheServerAndPostsTheEvent() {
        loginAs()
        assertEquals(Either.Right(true), create("Speeding trucks", listOf(101, 102)))
        val stored = stubNotifications().last()
        assertEquals("Speeding trucks", stored["name"].asString)
        assertEquals("speed", stored["type"].asString)
        assertEquals(listOf(101L, 102L), stored["unitIds"].asJsonArray.map { it.asLong })
        // The use case logs its analytics event under the Analytics tag, with the control type as
        // notification_type.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "event notification_create notification_type=speed" })
    }

    @Test
    fun aUnitTheUserMayNotSeeIsAccessDenied() {
        // The viewer may not see unit 103, so the use case answers AccessDeniedFailure.
        loginAs("viewer", "viewer123")
        val before = stubNotifications().size
        assertEquals(Either.Left(Failure.AccessDeniedFailure), create("Van watch", listOf(103)))
        // An unchanged count shows that the refused call stored nothing on the stub.
        assertEquals(before, stubNotifications().size)
    }
}
