/*
 * Drives the app from a fresh start through the terms screen. Ticking the agreement row and
 * accepting must lead to the role gate, and the accept button must then be gone from the screen.
 */
package com.example

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensOnTheTermsThenTheRoleGate() {
        val app = AppDriver()
        app.node("terms_screen")
        assertTrue(app.shows("Terms"))
        app.click("terms_agree_row")
        app.click("terms_accept_btn")
        app.node("role_gate")
        assertTrue(app.shows("Who are you signing in as?"))
        assertFalse(app.shows("Accept and continue"))
    }
}
