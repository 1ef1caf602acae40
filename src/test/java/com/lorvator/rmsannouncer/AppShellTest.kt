/*
 * Checks the app shell through AppTestBase. The app opens on the sign-in screen, and a failed
 * sign-in keeps it there with its message. The signed-in account's role decides whether the
 * developer-only Add default voice button shows, and sign-out returns to sign-in.
 */
package com.lorvator.rmsannouncer

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AppShellTest : AppTestBase() {
    @Test
    fun startsOnTheSignInScreen() {
        rule.onNodeWithText("Sign in with Google").assertIsDisplayed()
    }

    @Test
    fun aFailedSignInShowsItsMessageAndStaysOnSignIn() {
        // A blank property makes sign-in fail. advanceUntil then lets time pass until exactly one
        // node shows the error.
        System.setProperty("rms.signin.email", "")
        rule.onNodeWithText("Sign in with Google").performClick()
        advanceUntil { rule.onAllNodesWithText("No Google account", substring = true).fetchSemanticsNodes().size == 1 }
        rule.onNodeWithText("Sign in with Google").assertIsEnabled()
        assertFalse(AuthSessionManager(rule.activity).isLoggedIn())
    }

    @Test
    fun signInStoresTheRoleAndSignOutReturnsToSignIn() {
        signIn("developer@mail.example")
        rule.onNodeWithText("Add default voice").assertIsDisplayed()
        val auth = AuthSessionManager(rule.activity)
        assertEquals(UserRole.DEVELOPER, auth.currentUserRole())

        rule.onNodeWithContentDescription("Open menu").performClick()
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForIdle()
        assertFalse(auth.isLoggedIn())

        // Signing in with a different account replaces the stored role. With NORMAL the developer
        // button is gone.
        signIn("someone@mail.example")
        assertEquals(UserRole.NORMAL, auth.currentUserRole())
        assertEquals(0, rule.onAllNodesWithText("Add default voice").fetchSemanticsNodes().size)
    }
}
