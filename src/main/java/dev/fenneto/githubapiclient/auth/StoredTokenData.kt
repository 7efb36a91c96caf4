/*
 * Persists the access token as indented JSON and reads it back; a missing, unreadable or malformed
 * file loads as null, so callers can fall back to fetching a new token.
 */
package dev.fenneto.githubapiclient.auth

import java.io.IOException
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermission
import kotlin.io.path.createDirectories
import kotlin.io.path.createFile
import kotlin.io.path.exists
import kotlin.io.path.inputStream
import kotlin.io.path.outputStream
import kotlin.io.path.setPosixFilePermissions
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

@Serializable
data class StoredTokenData internal constructor(
  val accessToken: GitHubAuthToken,
) {
  companion object {
    private val json = Json {
      prettyPrint = true
      prettyPrintIndent = "  "
    }

    fun loadFrom(
      file: Path,
    ): StoredTokenData? = try {
      file.inputStream().use { source ->
        json.decodeFromStream<StoredTokenData>(source)
      }
    } catch (ex: IllegalArgumentException) {
      // Malformed or mismatched JSON surfaces as a serialization exception, which is an
      // IllegalArgumentException.
      null
    } catch (ex: IOException) {
      null
    }

    fun StoredTokenData.saveTo(
      file: Path,
    ) {
      // Owner-only read and write are set only when the file is first created; an existing file
      // keeps its permissions.
      if (!file.exists()) {
        file.parent?.createDirectories()
        file.createFile().setPosixFilePermissions(
          setOf(
            PosixFilePermission.OWNER_READ,
            PosixFilePermission.OWNER_WRITE,
          )
        )
      }
      // The default open options truncate an existing file before writing.
      file.outputStream().use { sink ->
        json.encodeToStream(this@saveTo, sink)
      }
    }
  }
}
