package dev.fenneto.githubapiclient.auth

import kotlinx.serialization.Serializable

/**
 * Serialized as the bare token string, so saved JSON contains the raw token.
 */
@Serializable
@JvmInline
value class GitHubAuthToken(
  val token: String
) {
  /** Prints only the hash of the token, never the token itself. */
  override fun toString(): String = "GitHubAuthToken(${token.hashCode()})"
}
