package com.common.common.givengift.net;

/**
 * Result of a network.HttpClient request: the parsed reply, or an error code and message.
 */
public interface NetCallback<T> {

    void onSuccess(T result);

    void onFailed(String code, String errorMsg);
}
