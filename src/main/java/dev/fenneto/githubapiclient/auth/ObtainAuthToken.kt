package dev.fenneto.githubapiclient.auth


/**
 * Grant type used to poll for a token in the OAuth device flow.
 */
private val ACCESS_TOKEN_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:device_code"


private val CLIENT_ID = "YOUR_CLIENT_ID"
