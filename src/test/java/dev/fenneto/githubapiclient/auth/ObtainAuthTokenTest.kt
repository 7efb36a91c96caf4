/*
 * Tests obtainAuthToken's device flow against a mock engine that answers requests in order,
 * logging each request path and the user code shown.
 */
package dev.fenneto.githubapiclient.auth

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import java.nio.file.attribute.PosixFilePermissions
import kotlin.io.path.createTempDirectory
import kotlin.io.path.getPosixFilePermissions
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

class ObtainAuthTokenTest {
  /**
   * The file sits in a new temp directory, so it does not exist before the first obtain call.
   */
  private val file = createTempDirectory().resolve("token.json")
  private val code = """{"device_code":"d","user_code":"U-1","expires_in":900,"interval":0}"""
  private val seen = mutableListOf<String>()

  /** Answers the requests in turn; [seen] gets each path and the user code shown. */
  private fun obtain(vararg answers: String) = runBlocking {
    val next = answers.iterator()
    obtainAuthToken(file, { seen += it.userCode }, engine = MockEngine { request ->
      seen += request.url.encodedPath
      // A request beyond the supplied answers makes the iterator throw and fails the test.
      respond(next.next())
    })
  }

  @Test
  fun pollsUntilTheTokenComesThenReusesTheStoredOne() {
    val token = obtain(code, """{"error":"authorization_pending"}""", """{"access_token":"tok"}""")
    assertEquals(GitHubAuthToken("tok"), token)
    val poll = "/login/oauth/access_token"
    // Expected order: device code request, the user code shown, then a pending poll and a poll
    // that returns the token.
    assertEquals(listOf("/login/device/code", "U-1", poll, poll), seen)
    // The stored token file must be readable and writable by its owner only.
    assertEquals("rw-------", PosixFilePermissions.toString(file.getPosixFilePermissions()))
    seen.clear()
    // With a token already stored, the second call makes no request and shows no code.
    assertEquals(token, obtain(code))
    assertEquals(emptyList(), seen)
  }

  @Test
  fun failsOnADeviceCodeErrorAndOnAccessDenied() {
    val denied = """{"error":"access_denied"}"""
    // An error at the device code step must raise IllegalStateException naming it; the next line
    // checks the same at the poll step.
    assertContains(assertFailsWith<IllegalStateException> { obtain(denied) }.message!!, "access_denied")
    assertContains(assertFailsWith<IllegalStateException> { obtain(code, denied) }.message!!, "access_denied")
  }
}
