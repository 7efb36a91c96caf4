/*
 * Checks that StoredTokenData.loadFrom returns null, rather than throwing, for a file that is not
 * JSON.
 */
package dev.fenneto.githubapiclient.auth

import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertNull

class StoredTokenDataTest {
  @Test
  fun nonJsonFileLoadsAsNull() {
    assertNull(StoredTokenData.loadFrom(createTempDirectory().resolve("bad.json").apply { writeText("not json") }))
  }
}
