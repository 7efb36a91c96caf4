/*
 * Models the JSON reply to a device-flow code request as either parsed codes and timings or the
 * raw error object. The custom serializer inspects the JSON content before choosing which shape to
 * decode, so callers decode once as DeviceCodeResponse and branch on the sealed type.
 */
package dev.fenneto.githubapiclient.auth

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The device and verification codes obtained for the first step of the device flow,
 * or the error content if the request failed.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable(DeviceCodeResponse.Serializer::class)
sealed interface DeviceCodeResponse {

  /**
   * If the reply omits verification_uri, the GitHub device page default is used; the other four
   * fields must be present or decoding fails.
   */
  @Serializable
  data class Success(
    @SerialName("device_code")
    val deviceCode: String,
    @SerialName("user_code")
    val userCode: String,
    @SerialName("verification_uri")
    val verificationUri: String = "https://github.com/login/device",
    @SerialName("expires_in")
    val expiresInSeconds: Long,
    @SerialName("interval")
    val intervalSeconds: Long,
  ) : DeviceCodeResponse {
    /**
     * Computed on each read from the raw seconds, e.g. expires_in 900 gives a 15-minute Duration.
     */
    val expires: Duration get() = expiresInSeconds.toDuration(DurationUnit.SECONDS)
    val interval: Duration get() = intervalSeconds.toDuration(DurationUnit.SECONDS)
  }

  @JvmInline
  @Serializable
  value class Error(val content: JsonObject) : DeviceCodeResponse

  /** Picks [Success] unless the JSON object contains an `error` key. */
  object Serializer : JsonContentPolymorphicSerializer<DeviceCodeResponse>(DeviceCodeResponse::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<DeviceCodeResponse> {
      return when {
        element is JsonObject && !element.containsKey("error") -> Success.serializer()
        else -> Error.serializer()
      }
    }
  }
}
