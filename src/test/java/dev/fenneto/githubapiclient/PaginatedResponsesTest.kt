/*
 * Runs paginatedResponses against a mock server holding a fixed list of JSON pages, recording each
 * requested page number so both the emitted items and the stopping point can be checked.
 */
package dev.fenneto.githubapiclient

import dev.fenneto.githubapiclient.auth.GitHubAuthToken
import dev.fenneto.githubapiclient.endpoints.PaginatedRoute
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.headersOf
import io.ktor.resources.Resource
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

@Resource("/items")
class Items(val page: Int) : PaginatedRoute

class PaginatedResponsesTest {
  /**
   * Page n is served from pages[n-1], and every page but the last carries a next link. Returns the
   * emitted items paired with the requested page numbers.
   */
  private fun collect(vararg pages: String): Pair<List<Int>, List<Int>> {
    val requested = mutableListOf<Int>()
    val client = GitHubClient(GitHubAuthToken("t0k"), engine = MockEngine { request ->
      assertEquals("Bearer t0k", request.headers["Authorization"])
      val page = request.url.parameters["page"]!!.toInt().also { requested += it }
      val link = if (page < pages.size) "<next>; rel=\"next\"" else ""
      respond(pages[page - 1], headers = headersOf("Content-Type" to listOf("application/json"), "link" to listOf(link)))
    })
    return runBlocking { client.repos.paginatedResponses<Items, Int> { Items(it) }.toList() } to requested
  }

  @Test
  fun followsNextLinksUntilAPageHasNoneOrIsEmpty() {
    // Pages 1 and 2 link onward and page 3 does not, so three requests yield 1, 2, 3, 4.
    assertEquals(listOf(1, 2, 3, 4) to listOf(1, 2, 3), collect("[1,2]", "[3]", "[4]"))
    // Page 2 is empty, so paging stops despite its next link; page 3 is never requested and 9
    // never emitted.
    assertEquals(listOf(1) to listOf(1, 2), collect("[1]", "[]", "[9]"))
  }
}
