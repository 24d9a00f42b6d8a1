/*
 * Supplies an SSLSocketFactory whose sockets come from a TLS context built on the platform's
 * default X.509 trust manager and are limited to TLSv1.2 before being returned. The constructor
 * builds the trust manager array, initializes the context with it and keeps that context's factory
 * as the delegate. Every createSocket overload passes its socket through secureSocket.
 * getTrustManager exposes the same trust manager so OkHttp can be given a matching pair, and
 * getInstance hands out one shared factory.
 */
package com.garrovo.my2c2psdk.connections;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class My2c2pTLSSocketFactory extends SSLSocketFactory {

  /**
   * Filled by buildTrustManager with exactly one X509TrustManager, which getTrustManager casts and
   * returns.
   */
  private TrustManager[] mTrustManagers;
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static My2c2pTLSSocketFactory mInstance;
  private final SSLSocketFactory delegate;

  public My2c2pTLSSocketFactory() {
    try {
      buildTrustManager();
      SSLContext context = SSLContext.getInstance("TLS");
      // Null key managers mean no client certificate is offered; a null SecureRandom selects the
      // default source.
      context.init(null, mTrustManagers, null);
      delegate = context.getSocketFactory();
    } catch (Throwable e) {
      // sneakyThrow throws the original exception itself; the throw keyword only lets the compiler
      // accept that delegate is assigned on every path.
      throw sneakyThrow(e);
    }
  }

  private void buildTrustManager() {
    try {
      if (mTrustManagers == null) {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's installed CA certificates.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Anything but a single X509TrustManager is rejected, because getTrustManager casts the
        // first entry.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
          throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        mTrustManagers = trustManagers;
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static My2c2pTLSSocketFactory getInstance() {
    if (mInstance == null) {
        mInstance = new My2c2pTLSSocketFactory();
    }
    return mInstance;
  }

  private Socket secureSocket(Socket socket) {
    // Null or non-SSL sockets pass through unchanged; SSL sockets get TLSv1.2 as their only
    // enabled protocol, whatever the platform enables by default.
    if (null != socket && socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
    }
    return socket;
  }

  @Override
  public Socket createSocket() throws IOException {
    return secureSocket(delegate.createSocket());
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  public X509TrustManager getTrustManager() {
    return (X509TrustManager) mTrustManagers[0];
  }

  @Override
  public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
    return secureSocket(delegate.createSocket(socket, s, i, b));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return secureSocket(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost,
                             int localPort) throws IOException {
    return secureSocket(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return secureSocket(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port,
                             InetAddress localAddress, int localPort) throws IOException {
    return secureSocket(delegate.createSocket(address, port, localAddress,
        localPort));
  }

  // rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Type erasure removes the cast at runtime, so the Throwable is thrown as it is.
    throw (T) thrown;
  }
}
