// Stand-in for the Fyber Marketplace (Inneractive) SDK: why a request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    CONNECTION_ERROR, CONNECTION_TIMEOUT, NO_FILL, SERVER_INVALID_RESPONSE, SDK_NOT_INITIALIZED, INVALID_INPUT, UNSPECIFIED
}
