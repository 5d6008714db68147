package app.net.connection;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;

import v8.f0_2;
import v8.i_2;
import v8.r_2;

import y8.f_2;

/**
 * Holds internal connection hooks behind one static instance. That instance must be set before any
 * caller uses it.
 */
public abstract class ConnectionInternal {
    public static ConnectionInternal instance;

    public abstract void addLenient(r_2.a_2 headerBuilder, String name, String value);

    public abstract Socket newSocket(i_2 connectionPool, v8.a_2 address,
                                     f_2 streamAllocation);

    /**
     * Both the argument and the result may be null.
     */
    public abstract @Nullable
    IOException filterFailure(v8.d_2 route, @Nullable IOException e);

    public abstract y8.c_2 newCodec(i_2 connectionPool, v8.a_2 address, f_2 streamAllocation,
                                      f0_2 chain);
}
