package dev.fenneto.githubapiclient

import dev.fenneto.githubapiclient.endpoints.PaginatedRoute
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

/**
 * Requests the routes given by [routeProvider] page by page and emits every element.
 * Stops after an empty page, or when the response has no `rel="next"` link.
 */
inline fun <reified R : PaginatedRoute, reified T : Any> GitHubClient.Repos.paginatedResponses(
  page: Int? = null,
  crossinline routeProvider: (page: Int) -> R,
): Flow<T> = flow {
  var currentPage = page ?: 1
  while (true) {
    // Builds the route from the current page number, then advances it; the default first page is
    // 1.
    val route = routeProvider(currentPage++)
    val response = httpClient.get(route)
    val items = response.body<List<T>>()

    if (items.isEmpty()) {
      break
    } else {
      items.forEach { emit(it) }
    }

    // A missing link header counts as empty, so it is read as having no next page.
    val linkHeaderString = response.headers["link"] ?: ""
    val hasNextLink = "rel=\"next\"" in linkHeaderString
    // Paging also stops once the collecting coroutine is no longer active.
    if (hasNextLink && currentCoroutineContext().isActive) {
      continue
    } else {
      break
    }
  }
}
