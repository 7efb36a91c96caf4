/*
 * Reads and writes stored token data in one file, with a per-instance mutex letting only one load
 * or save run at a time.
 */
package dev.fenneto.githubapiclient.auth

import java.nio.file.Path
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AuthTokenStore(
  private val tokenDataFile: Path,
) {

  private val mutex = Mutex()

  suspend fun load(): StoredTokenData? =
    mutex.withLock {
      StoredTokenData.loadFrom(tokenDataFile)
    }

  suspend fun save(token: StoredTokenData): Unit =
    mutex.withLock {
      with(StoredTokenData) { token.saveTo(tokenDataFile) }
    }
}
