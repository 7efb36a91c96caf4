/*
 * Signs in with a token stored at args[0], then prints the full name of each repository of user
 * args[1].
 */
package dev.fenneto.githubapiclient

import dev.fenneto.githubapiclient.auth.obtainAuthToken
import dev.fenneto.githubapiclient.endpoints.PaginatedRoute
import io.ktor.resources.Resource
import kotlin.io.path.Path
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable

/**
 * With per_page at 2, a user with five repositories takes three pages, so next-link paging gets
 * exercised.
 */
@Resource("/users/{user}/repos")
class UserRepos(val user: String, val page: Int, val per_page: Int = 2) : PaginatedRoute

@Serializable
class Repo(val full_name: String)

/** Args: token file, user, sign-in and API base URLs (GitHub's by default). */
fun main(args: Array<String>) = runBlocking {
  /**
   * Arguments 2 and 3 are optional and fall back to GitHub's sign-in and API URLs.
   */
  val token = obtainAuthToken(Path(args[0]), { println("Enter ${it.userCode} at ${it.verificationUri}") },
    args.getOrElse(2) { "https://github.com" })
  GitHubClient(token, args.getOrElse(3) { "https://api.github.com" }).repos
    .paginatedResponses<UserRepos, Repo> { UserRepos(args[1], it) }.collect { println(it.full_name) }
}
