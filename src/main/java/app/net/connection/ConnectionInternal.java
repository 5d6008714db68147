/*
 * Abstract bridge to OkHttp connection internals, reached through the static instance field, which
 * stays null until it is assigned. Its operations add a header leniently, get a socket or an
 * exchange codec for an address and transmitter from a pool, and filter a route's failure. The
 * filtered result may be null.
 */
package app.net.connection;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;

import okhttp3.Address;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Route;
import okhttp3.internal.connection.Transmitter;
import okhttp3.internal.http.ExchangeCodec;

public abstract class ConnectionInternal {
    public static ConnectionInternal instance;

    public abstract void addLenient(Headers.Builder headerBuilder, String name, String value);

    public abstract Socket newSocket(ConnectionPool connectionPool, Address address,
                                     Transmitter streamAllocation);

    public abstract @Nullable
    IOException filterFailure(Route route, @Nullable IOException e);

    public abstract ExchangeCodec newCodec(ConnectionPool connectionPool, Address address, Transmitter streamAllocation,
                                      Interceptor.Chain chain);
}
