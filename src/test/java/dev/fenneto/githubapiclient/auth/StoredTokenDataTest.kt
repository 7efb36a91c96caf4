package dev.fenneto.githubapiclient.auth

import dev.fenneto.githubapiclient.auth.StoredTokenData.Companion.saveTo
import java.nio.file.attribute.PosixFilePermissions
import kotlin.io.path.createTempDirectory
import kotlin.io.path.getPosixFilePermissions
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class StoredTokenDataTest {
  private val dir = createTempDirectory()

  @Test
  fun savesOwnerOnlyAndLoadsBack() {
    val file = dir.resolve("sub/token.json")
    StoredTokenData(GitHubAuthToken("abc")).saveTo(file)
    assertEquals("rw-------", PosixFilePermissions.toString(file.getPosixFilePermissions()))
    assertEquals(GitHubAuthToken("abc"), StoredTokenData.loadFrom(file)?.accessToken)
  }

  @Test
  fun missingOrNonJsonFileLoadsAsNull() {
    assertNull(StoredTokenData.loadFrom(dir.resolve("missing.json")))
    assertNull(StoredTokenData.loadFrom(dir.resolve("bad.json").apply { writeText("not json") }))
  }
}
