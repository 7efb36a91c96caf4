/*
 * Builds one HttpClient over the given engine, set up with resource routes, lenient JSON decoding,
 * the base URL and a bearer token, and exposes it through Repos for extensions such as
 * paginatedResponses.
 */
package dev.fenneto.githubapiclient

import dev.fenneto.githubapiclient.auth.GitHubAuthToken
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.bearerAuth
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** A client of GitHub's REST API at [baseUrl] that sends [token] with each request. */
class GitHubClient(
  token: GitHubAuthToken,
  baseUrl: String = "https://api.github.com",
  engine: HttpClientEngine = CIO.create(),
) {
  val repos = Repos(
    HttpClient(engine) {
      install(Resources)
      // Unknown JSON keys are skipped, so response classes like Repo can declare only the fields
      // they read.
      install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
      defaultRequest {
        url(baseUrl)
        // Every request gets an "Authorization: Bearer" header; the test checks "Bearer t0k".
        bearerAuth(token.token)
      }
    }
  )

  /**
   * httpClient stays public because the public inline paginatedResponses reads it.
   */
  class Repos internal constructor(val httpClient: HttpClient)
}
