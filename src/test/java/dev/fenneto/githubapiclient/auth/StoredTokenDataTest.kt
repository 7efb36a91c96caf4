package dev.fenneto.githubapiclient.auth

import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertNull

class StoredTokenDataTest {
  @Test
  fun missingOrNonJsonFileLoadsAsNull() {
    val dir = createTempDirectory()
    assertNull(StoredTokenData.loadFrom(dir.resolve("missing.json")))
    assertNull(StoredTokenData.loadFrom(dir.resolve("bad.json").apply { writeText("not json") }))
  }
}
