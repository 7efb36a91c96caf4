/*
 * Obtains a GitHub access token through the OAuth device flow, reusing one already stored in a
 * file. A device code is requested and handed to the caller, then the token endpoint is polled
 * until it yields a token, refuses, or the code expires; a received token is saved before being
 * returned.
 */
package dev.fenneto.githubapiclient.auth

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.accept
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.parameters
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Device-code grant type sent with every poll of the token endpoint.
 */
private val ACCESS_TOKEN_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:device_code"


private val CLIENT_ID = "YOUR_CLIENT_ID"


/**
 * Returns the token stored in [tokenDataFile], or else obtains one through the device flow at
 * [baseUrl], showing its code through [onDeviceCode], and stores it.
 */
suspend fun obtainAuthToken(
  tokenDataFile: Path,
  onDeviceCode: (DeviceCodeResponse.Success) -> Unit,
  baseUrl: String = "https://github.com",
  engine: HttpClientEngine = CIO.create(),
): GitHubAuthToken {
  val store = AuthTokenStore(tokenDataFile)
  // A loadable stored token returns early, before any HTTP client is built.
  store.load()?.let { return it.accessToken }
  // use closes the client on every exit, including the early return and thrown errors.
  HttpClient(engine).use { client ->
    suspend fun post(path: String, vararg fields: Pair<String, String>) = Json.parseToJsonElement(
      client.submitForm("$baseUrl$path", parameters {
        // Every form post carries the client id ahead of the call's own fields.
        append("client_id", CLIENT_ID)
        fields.forEach { (name, value) -> append(name, value) }
      }) { accept(ContentType.Application.Json) }.bodyAsText()
    )

    val code = Json.decodeFromJsonElement<DeviceCodeResponse>(post("/login/device/code"))
    if (code is DeviceCodeResponse.Error) error("Device code request failed: ${code.content}")
    code as DeviceCodeResponse.Success
    onDeviceCode(code)
    // Mutable because slow_down adds five seconds, so an interval of 5s becomes 10s after one such
    // answer.
    var interval = code.interval
    // The deadline is on the monotonic clock, so wall-clock changes neither shorten nor stretch
    // it.
    val deadline = TimeSource.Monotonic.markNow() + code.expires
    while (deadline.hasNotPassedNow()) {
      delay(interval)
      val answer = post(
        "/login/oauth/access_token", "device_code" to code.deviceCode, "grant_type" to ACCESS_TOKEN_GRANT_TYPE,
      ).jsonObject
      answer["access_token"]?.let {
        val token = GitHubAuthToken(it.jsonPrimitive.content)
        store.save(StoredTokenData(token))
        return token
      }
      // A null reason, meaning the answer held neither a token nor an error, also ends in an
      // exception.
      when (val reason = answer["error"]?.jsonPrimitive?.content) {
        "authorization_pending" -> {}
        "slow_down" -> interval += 5.seconds
        else -> error("Access token request failed: $reason")
      }
    }
    error("The device code expired")
  }
}
