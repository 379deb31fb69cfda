/*
 * Wraps the socket factory of an SSL context and passes every socket it creates through secure,
 * which narrows the socket's enabled protocols to TLS 1.2 and 1.3. The default context is a TLS
 * context initialised with the platform's default key managers, trust managers and random source.
 * Cipher suites are passed straight from the wrapped factory, unchanged.
 */
package http

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Socket factory whose sockets speak TLS 1.2 or newer only.
 */
class TlsSocketFactory(context: SSLContext = SSLContext.getInstance("TLS").apply { init(null, null, null) }) :
    SSLSocketFactory() {
    private val delegate: SSLSocketFactory = context.socketFactory

    private fun secure(socket: Socket): Socket {
        // Only SSL sockets are narrowed; any other socket passes through untouched.
        if (socket is SSLSocket) {
            // Filters what the socket supports, so a socket offering neither version is left with
            // an empty list and no protocol enabled.
            socket.enabledProtocols = socket.supportedProtocols.filter { it == "TLSv1.2" || it == "TLSv1.3" }.toTypedArray()
        }
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    // The socket is not connected yet, so the narrowed protocols are already in place for its
    // first handshake.
    override fun createSocket(): Socket = secure(delegate.createSocket())

    // Layers TLS over an existing connection s; with autoClose true, closing the returned socket
    // also closes s.
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        secure(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = secure(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        secure(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = secure(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        secure(delegate.createSocket(address, port, localAddress, localPort))
}
