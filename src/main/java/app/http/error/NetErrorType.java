/*
 * Names the kinds of network failure that a request can end with.
 */
package app.http.error;

public enum NetErrorType {
    /**
     * 服务器错误
     */
    INVALID_HTTP_RESPONSE,

    SOCKET_ERROR,

    /**
     * 请求超时
     */
    SOCKET_TIMEOUT,

    CONNECTION_ERROR,

    /**
     * url出错
     */
    MALFORMED_URI,

    UNSUPPORTED_PROTOCOL
}
