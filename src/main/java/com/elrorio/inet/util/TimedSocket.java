/*
 * Opens TCP client sockets that give up after a timeout, either directly, with set local endpoints
 * or buffer sizes, or through an HTTP or SOCKS5 proxy. Each getSocket overload reads a system
 * property, and versionWithThreads decides from its prefix which of two paths to take. On the
 * threaded path a SocketThread does the blocking connect while a SleepThread acts as a timer. The
 * calling thread spins until the timer's stop flag is set, either when the delay runs out or when
 * the connect thread finishes and calls setStop. Otherwise createSpecialSocket builds the socket
 * through reflection and passes the timeout to the connect call itself. The class names, method
 * names and messages all come from encodedStrings.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class TimedSocket {
   /**
    * Built once at class load. Each entry goes through toXorChars and then decodeStrings, and the
    * index is what every other method uses to choose an entry.
    */
   private static final String[] encodedStrings = { decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")),//$ NON-NLS-1$
   decodeStrings(toXorChars("")) };//$ NON-NLS-1$

   /**
    * Connects from the given local address and port to the remote one. A null connect thread and a
    * null socket stand for "not made yet".
    */
   public static Socket getSocket(InetAddress inetAddress, int port, InetAddress inetAddress0, int localPort, long timeout) throws IOException {
      SocketThread connect = null;
      Socket newSocket = null;
      // The property value picks the strategy. It is read on every call, so the choice follows the
      // current value rather than one cached at class load.
      String temp = System.getProperty(encodedStrings[3]);//$ NON-NLS-1$
      if (versionWithThreads(temp)) {
         connect = new SocketThread(inetAddress, port, inetAddress0, localPort, timeout);
         newSocket = waitForANewSocket(timeout, connect);
         // Dropping the reference leaves a connect thread that is still running after a timeout
         // reachable only through its own thread.
         connect = null;
      } else {
         newSocket = createSpecialSocket(inetAddress, port, timeout, 0, 0, inetAddress0, localPort);
      }

      return newSocket;
   }

   /**
    * True when the string starts with any of the four prefixes held at indexes 4 to 7 of
    * encodedStrings. For example, a value that starts with the prefix at index 6 returns true
    * without testing the others.
    */
   private static boolean versionWithThreads(String string) {
      boolean withThreads = false;

      if ((string.startsWith(encodedStrings[6])) ||   //$ NON-NLS-1$
      (string.startsWith(encodedStrings[7])) || (string.startsWith(encodedStrings[5])) ||//$ NON-NLS-1$
      (string.startsWith(encodedStrings[4])))//$ NON-NLS-1$
      {
         withThreads = true;
      }

      return withThreads;
   }

   /**
    * Same as the local-endpoint overload, but SocketThread or createSpecialSocket also applies the
    * send and receive buffer sizes. Sizes of zero or less leave the platform defaults.
    */
   public static Socket getSocket(InetAddress inetAddress, int port, InetAddress inetAddress0, int localPort, long timeout, int sendBuffer, int recvBuffer)
         throws IOException {
      SocketThread connect = null;
      Socket newSocket = null;
      String temp = System.getProperty(encodedStrings[3]);//$ NON-NLS-1$
      if (versionWithThreads(temp)) {
         connect = new SocketThread(inetAddress, port, inetAddress0, localPort, timeout, sendBuffer, recvBuffer);
         newSocket = waitForANewSocket(timeout, connect);
         connect = null;
      } else {
         newSocket = createSpecialSocket(inetAddress, port, timeout, sendBuffer, recvBuffer, inetAddress0, localPort);
      }

      return newSocket;
   }

   /**
    * Plain remote connect with no local endpoint. Passing 0 for both buffers and null for the
    * local address turns those options off in createSpecialSocket.
    */
   public static Socket getSocket(InetAddress inetAddress, int port, long timeout) throws IOException {
      SocketThread connect = null;
      Socket newSocket = null;
      String temp = System.getProperty(encodedStrings[3]);//$ NON-NLS-1$
      if (versionWithThreads(temp)) {
         connect = new SocketThread(inetAddress, port, timeout);
         newSocket = waitForANewSocket(timeout, connect);
         connect = null;
      } else {
         newSocket = createSpecialSocket(inetAddress, port, timeout, 0, 0, null, 0);
      }

      return newSocket;
   }

   /**
    * Runs the timed race between the connect thread and a timer thread and turns the outcome into
    * a socket or an exception. The connect thread's result fields are read only after the timer
    * reports stop.
    */
   private static Socket waitForANewSocket(long timeout, SocketThread socketThread) throws IOException {
      final long timeoutLong = timeout;
      SleepThread sleep = new SleepThread(false, timeoutLong);
      // This must happen before start, because SocketThread.run ends by calling setStop on this
      // reference. Without it, run would throw instead of waking the waiter, and the wait would
      // last the full timeout.
      socketThread.setSleepThread(sleep);
      socketThread.start();
      sleep.start();

      // Busy-waits with an empty body. It exits when the timer finishes sleeping, or earlier when
      // the connect thread calls setStop(true) after success or failure.
      while (!sleep.getStop()) {
      }

      // A non-null connection means the connect thread stored a socket before or during the
      // wakeup.
      if (socketThread.isConnected()) {
         Socket newSocket = socketThread.getSocket();
         sleep = null;
         return newSocket;
      } else {
         // A stored exception comes from a non-refusal failure in run. Clearing running stops any
         // further retry before the exception is rethrown unchanged.
         if (socketThread.isError()) {
            IOException e = socketThread.getException();
            socketThread.setRunning(false);
            sleep = null;
            throw e;
         } else {
            // Neither a socket nor an error means the timer won. Clearing running makes the
            // connect thread's refusal-retry loop stop at its next check.
            socketThread.setRunning(false);
            sleep = null;
            // The message is built from encodedStrings[0], the timeout value and
            // encodedStrings[1]. For a timeout of 5000 the number 5000 sits between the two
            // entries.
            throw new InterruptedIOException(encodedStrings[0] + (timeoutLong) + encodedStrings[1]);//$ NON-NLS-1$
         }
      }
   }

   /**
    * Remote connect with buffer sizes. Only values above zero are applied.
    */
   public static Socket getSocket(InetAddress inetAddress, int port, long timeout, int sendBuffer, int recvBuffer) throws IOException {
      SocketThread connect = null;
      Socket newSocket = null;
      String temp = System.getProperty(encodedStrings[3]);//$ NON-NLS-1$
      if (versionWithThreads(temp)) {
         connect = new SocketThread(inetAddress, port, timeout, sendBuffer, recvBuffer);
         newSocket = waitForANewSocket(timeout, connect);
         connect = null;
      } else {
         newSocket = createSpecialSocket(inetAddress, port, timeout, sendBuffer, recvBuffer, null, 0);
      }

      return newSocket;
   }

   /**
    * Connects through a proxy. The proxy type chooses ProxyHTTP or ProxySOCKS5, and the user and
    * password go to that proxy object.
    */
   public static Socket getSocket(String h, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPasswd, String proxyType) throws IOException {
      SocketThread connect = null;
      Socket newSocket = null;
      InetAddress inetAddress;
      String temp = System.getProperty(encodedStrings[3]);//$ NON-NLS-1$
      if (versionWithThreads(temp)) {
         // If the name cannot be resolved here, the fallback constructor keeps the host string.
         // getSocketUsingProxy then passes that string to the proxy instead of an IP address text.
         try {
            inetAddress = InetAddress.getByName(h);
            connect = new SocketThread(inetAddress, port, timeout, proxyHost, proxyPort, proxyUser, proxyPasswd, proxyType);
         } catch (Exception e) {
            connect = new SocketThread(h, port, timeout, proxyHost, proxyPort, proxyUser, proxyPasswd, proxyType);
         }

         newSocket = waitForANewSocket(timeout, connect);
         connect = null;
      } else {
         // Without threads the name must resolve locally, and a failure propagates as the lookup
         // exception. The proxy connect then runs on the calling thread, and its only limit is the
         // timeout passed to proxy.connect.
         inetAddress = InetAddress.getByName(h);
         connect = new SocketThread(inetAddress, port, timeout, proxyHost, proxyPort, proxyUser, proxyPasswd, proxyType);
         try {
            newSocket = connect.getSocketUsingProxy();
            // getSocketUsingProxy reports a failed connect as null rather than throwing. The null
            // is turned into an exception here, and the catch below wraps every failure as an
            // IOException that keeps only the message.
            if (newSocket == null) {
               throw new Exception(encodedStrings[2]);//$ NON-NLS-1$
            }
         } catch (Exception e) {
            throw new IOException(e.getMessage());
         }
      }

      return newSocket;
   }

   /**
    * Resolves the name first, so a lookup failure is thrown before any timing starts and does not
    * count against the timeout.
    */
   public static Socket getSocket(String host, int port, long timeout) throws IOException {
      Socket newSocket = null;
      newSocket = getSocket(InetAddress.getByName(host), port, timeout);
      return newSocket;
   }

   /**
    * Resolves the name, then delegates to the address overload that takes buffer sizes.
    */
   public static Socket getSocket(String host, int port, long timeout, int sendBuffer, int recvBuffer) throws IOException {
      Socket newSocket = null;
      newSocket = getSocket(InetAddress.getByName(host), port, timeout, sendBuffer, recvBuffer);
      return newSocket;
   }

   /**
    * Reflective path. It loads the socket class, an endpoint base class, an address class and a
    * concrete endpoint class by name, and builds endpoints from an address and an int port. Any
    * failure, including a class or method that cannot be found, becomes an IOException carrying
    * only the message.
    */
   private static Socket createSpecialSocket(InetAddress inetAddress, int port, long timeout, int sendBuffer, int recvBuffer, InetAddress localAddress, int localPort)
         throws IOException {
      Socket sock = null;

      try {
         Class socketClass = Class.forName(encodedStrings[13]);//$ NON-NLS-1$
         sock = (Socket) socketClass.newInstance();
         Constructor constructor;
         Object endpoint;
         Class endpointBaseClass = Class.forName(encodedStrings[10]);//$ NON-NLS-1$
         Class[] arg1 = { endpointBaseClass, Integer.TYPE };
         Class addressClass = Class.forName(encodedStrings[12]);//$ NON-NLS-1$
         Class endpointClass = Class.forName(encodedStrings[9]);//$ NON-NLS-1$
         Class[] arg2 = { addressClass, Integer.TYPE };
         // One constructor, taking an address and an int, serves both the local and the remote
         // endpoint, and param2 is reused for both.
         constructor = endpointClass.getConstructor(arg2);

         Object[] param2 = new Object[2];

         Object localEndpoint = null;
         // The local endpoint is applied only when a local address is given, through the
         // one-argument method named by encodedStrings[8]. This must happen before the remote call
         // below.
         if (localAddress != null) {
            param2[0] = localAddress;
            param2[1] = new Integer(localPort);
            localEndpoint = constructor.newInstance(param2);

            Object[] paramObject0 = new Object[1];
            paramObject0[0] = localEndpoint;
            // argument types of the method to call
            Class[] sockParamClass0 = new Class[1];
            sockParamClass0[0] = endpointBaseClass;
            // apply the local endpoint to the socket
            Method mSocket0 = socketClass.getMethod(encodedStrings[8], sockParamClass0);//$ NON-NLS-1$
            mSocket0.invoke((Object) sock, paramObject0);
         }

         param2[0] = inetAddress;
         param2[1] = new Integer(port);
         endpoint = constructor.newInstance(param2);
         Object[] paramObject1 = new Object[2];
         paramObject1[0] = endpoint;

         // The cast keeps only the low 32 bits, so a timeout above Integer.MAX_VALUE wraps. For
         // example, 3000000000L becomes -1294967296.
         int t = (int) timeout;
         paramObject1[1] = new Integer(t);
         // argument types of the method to call
         Class[] sockParamClass1 = arg1;

         // apply the remote endpoint to the socket with the timeout value
         Method mSocket1 = socketClass.getMethod(encodedStrings[11], sockParamClass1);//$ NON-NLS-1$
         mSocket1.invoke((Object) sock, paramObject1);

         // The buffer sizes are set after the connect call has returned.
         if (sendBuffer > 0)
            sock.setSendBufferSize(sendBuffer);
         if (recvBuffer > 0)
            sock.setReceiveBufferSize(recvBuffer);

      } catch (Exception e) {
         throw new IOException(e.getMessage());
      }

      return sock;
   }

   /**
    * Arrays shorter than two chars have their first char XORed with '_' before decodeStrings runs.
    * Longer arrays pass through unchanged.
    */
   private static char[] toXorChars(String string) {
      char[] chars = string.toCharArray();
      if (chars.length < 2)
         chars[0] ^= '_';

      return chars;
   }

   /**
    * XORs each char with a key chosen by its index modulo 5, so the five keys repeat. For example,
    * index 7 gives 7 % 5 = 2 and uses 8. The array is changed in place.
    */
   private static String decodeStrings(char[] chars) {
      for (int i = 0, n = chars.length; i < n; i++) {
         int x;
         switch (i % 5) {
         case 0:
            x = 15;
            break;
         case 1:
            x = 37;
            break;
         case 2:
            x = 8;
            break;
         case 3:
            x = 90;
            break;
         default:
            x = 95;
            break;
         }
         chars[i] ^= x;
      }

      // Interning makes equal decoded strings share one instance.
      return (new String(chars)).intern();
   }

   /**
    * Worker that makes the blocking connection and records either the socket or the exception,
    * then wakes the waiting SleepThread. A refused connection or a null proxy result is retried
    * until running is cleared.
    */
   static class SocketThread extends Thread {
      /**
       * Volatile, so the socket written in run is visible to the waiting thread once stop is seen.
       */
      private volatile Socket connection = null;
      private InetAddress inet = null;
      private int port = 0;
      private IOException exception = null;
      private long timeout = (long) 0;
      private InetAddress local = null;
      private int localPort = 0;
      /**
       * Set true at the start of run. Cleared by run on success or error, or by setRunning(false)
       * from the waiter after a timeout or error.
       */
      private boolean running = false;
      /**
       * A value of -1 or any non-positive value means "leave the default". setBufferSizes applies
       * only values above zero.
       */
      private int sendBuffer = -1;
      private int receiveBuffer = -1;
      private boolean useProxy = false;
      private String proxyHost, proxyUser, proxyPasswd;

      private int proxyPort = 1080;
      /**
       * Defaults to the same entry that getSocketUsingProxy maps to ProxySOCKS5, so an unset type
       * means SOCKS5.
       */
      private String proxyType = encodedStrings[0];//$ NON-NLS-1$
      private String host = null;
      private SleepThread sleep = null;
      private static final String[] encodedStrings = { decodeStrings(toXorChars("")),//$ NON-NLS-1$
      decodeStrings(toXorChars("")),//$ NON-NLS-1$
      decodeStrings(toXorChars("")) };//$ NON-NLS-1$

      public SocketThread(InetAddress hostInetAddress, int portPort, long timeout) {
         inet = hostInetAddress;
         port = portPort;
         this.timeout = timeout;
      }

      /**
       * Keeps an unresolved host name with inet left null, which getSocketUsingProxy passes on
       * as-is.
       */
      public SocketThread(String h, int portPort, long timeout) {
         host = h;
         port = portPort;
         this.timeout = timeout;
      }

      public SocketThread(InetAddress hostInetAddress, int portPort, long timeout, int sendBuffer, int recvBuffer) {
         inet = hostInetAddress;
         port = portPort;
         this.timeout = timeout;
         this.sendBuffer = sendBuffer;
         this.receiveBuffer = recvBuffer;
      }

      public SocketThread(InetAddress hostInetAddress, int portPort, InetAddress localInetAddress, int localPort_, long timeout) {
         inet = hostInetAddress;
         port = portPort;
         local = localInetAddress;
         this.localPort = localPort_;
         this.timeout = timeout;
      }

      public SocketThread(InetAddress hostInetAddress, int portPort, InetAddress localInetAddress, int localPort_, long timeout, int sendBuffer, int recvBuffer) {
         inet = hostInetAddress;
         port = portPort;
         local = localInetAddress;
         this.localPort = localPort_;
         this.timeout = timeout;
         this.sendBuffer = sendBuffer;
         this.receiveBuffer = recvBuffer;
      }

      /**
       * Chains to the address constructor and then switches on proxy use. The address overloads do
       * not set buffer sizes here, so the proxy path keeps the defaults.
       */
      public SocketThread(InetAddress hostInetAddress, int portPort, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPasswd, String proxyType) {
         this(hostInetAddress, portPort, timeout);
         this.useProxy = true;
         this.proxyHost = proxyHost;
         this.proxyUser = proxyUser;
         this.proxyPort = proxyPort;
         this.proxyPasswd = proxyPasswd;
         this.proxyType = proxyType;
      }

      public SocketThread(String host, int portPort, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPasswd, String proxyType) {
         this(host, portPort, timeout);
         this.useProxy = true;
         this.proxyHost = proxyHost;
         this.proxyUser = proxyUser;
         this.proxyPort = proxyPort;
         this.proxyPasswd = proxyPasswd;
         this.proxyType = proxyType;
      }

      /**
       * A local endpoint is used only on the direct path. With a local address set, the proxy
       * settings are ignored.
       */
      public void run() {
         Socket connect = null;
         running = true;
         while (running) {
            try {
               if (local == null) {
                  if (!useProxy)
                     connect = new Socket(inet, port);
                  else
                     connect = getSocketUsingProxy();

                  // A null proxy result means the proxy connect failed inside getSocketUsingProxy.
                  // continue loops back while running is still true.
                  if (connect == null)
                     continue;

                  setBufferSizes(connect);
                  running = false;
               } else {
                  // With a local address the refusal retry still applies, through the
                  // ConnectException catch.
                  connect = new Socket(inet, port, local, localPort);
                  setBufferSizes(connect);
                  running = false;
               }

            } catch (ConnectException e) {
               // Connection refused;retry later
               continue;
            } catch (IOException e) {
               // Other IO errors end the attempt. The waiter sees them through isError and
               // rethrows them.
               exception = e;
               running = false;
            } catch (Exception e) {
               // Any other failure is printed and wrapped so the waiter can still rethrow an
               // IOException.
               e.printStackTrace();
               exception = new IOException(e.getMessage());
               running = false;
            }
            // Reached after success or a recorded error. The refusal path skips it through
            // continue and so retries.
            break;
         }

         // The socket is published before stop is set, so the waiter finds it when it checks
         // isConnected. On error connect is still null.
         connection = connect;
         sleep.setStop(true);
      }

      /**
       * Builds a proxy of the chosen type and connects through it to the target. It returns the
       * socket, or null if the proxy connect throws.
       */
      public Socket getSocketUsingProxy() throws Exception {
         Proxy proxy = null;
         Socket sock = null;

         // A null type falls back to encodedStrings[0], which is the SOCKS5 branch below.
         if (proxyType == null)
            proxyType = encodedStrings[0];//$ NON-NLS-1$

         if (proxyType.equals(encodedStrings[2])) {//$ NON-NLS-1$
            proxy = new ProxyHTTP(proxyHost, proxyPort);
            ((ProxyHTTP) proxy).setUserPasswd(proxyUser, proxyPasswd);
         } else if (proxyType.equals(encodedStrings[0])) {//$ NON-NLS-1$
            proxy = new ProxySOCKS5(proxyHost, proxyPort);
            ((ProxySOCKS5) proxy).setUserPasswd(proxyUser, proxyPasswd);
         } else {
            // Unknown type names throw. When called from run, this is caught by the general catch
            // and stored as the error.
            throw new Exception(encodedStrings[1]);//$ NON-NLS-1$
         }

         String h = null;
         // A null inet means the name was never resolved, so the raw host string goes to the
         // proxy. Otherwise the textual IP address is sent.
         if (inet == null) {
            h = host;
         } else {
            h = inet.getHostAddress();
         }

         try {
            proxy.connect(null, h, port, timeout);

            sock = proxy.getSocket();
         } catch (Exception e) {
            // Failures are swallowed into null, which run treats as "retry" and the non-threaded
            // overload treats as an error.
            sock = null;
         }

         return sock;
      }

      public boolean isConnected() {
         if (connection == null)
            return false;
         return true;
      }

      public boolean isRunning() {
         return running;
      }

      /**
       * Used by the waiter to stop the retry loop after a timeout or error.
       */
      public void setRunning(boolean running) {
         this.running = running;
      }

      public boolean isError() {
         if (exception != null)
            return true;
         return false;
      }

      public Socket getSocket() {
         return connection;
      }

      public IOException getException() {
         return exception;
      }

      /**
       * Only sizes above zero are applied. A SocketException from either call propagates.
       */
      private void setBufferSizes(Socket connect) throws SocketException {
         if (sendBuffer > 0)
            connect.setSendBufferSize(sendBuffer);
         if (receiveBuffer > 0)
            connect.setReceiveBufferSize(receiveBuffer);
      }

      private void setSleepThread(SleepThread sleep) {
         this.sleep = sleep;
      }

      /**
       * Same scheme as the outer class's toXorChars, but it XORs with '9'.
       */
      private static char[] toXorChars(String string) {
         char[] chars = string.toCharArray();
         if (chars.length < 2)
            chars[0] ^= '9';

         return chars;
      }

      /**
       * Same as the outer decodeStrings but with its own five keys. For example, index 3 uses 61
       * and index 5 wraps back to 127.
       */
      private static String decodeStrings(char[] chars) {
         for (int i = 0, n = chars.length; i < n; i++) {
            int x;
            switch (i % 5) {
            case 0:
               x = 127;
               break;
            case 1:
               x = 71;
               break;
            case 2:
               x = 116;
               break;
            case 3:
               x = 61;
               break;
            default:
               x = 57;
               break;
            }
            chars[i] ^= x;
         }

         return (new String(chars)).intern();
      }
   }

   /**
    * Timer for the connect race. Its stop flag becomes true when the delay passes or when
    * setStop(true) interrupts the sleep.
    */
   static class SleepThread extends Thread {
      private boolean stop;
      private long delay;

      SleepThread(boolean stop, long delay) {
         this.stop = stop;
         this.delay = delay;
      }

      /**
       * Sets the flag before interrupting, so the waiter may see stop even before the sleep ends.
       * Any exception from interrupt is ignored.
       */
      public void setStop(boolean stop) {
         this.stop = stop;
         if (stop) {
            try {
               this.interrupt();
            } catch (Exception e) {
            }
         }
      }

      public boolean getStop() {
         return stop;
      }

      public long getDelay() {
         return delay;
      }

      public void setDelay(long delay) {
         this.delay = delay;
      }

      /**
       * Both normal wakeup and interruption set stop, so the waiter's loop always ends within
       * about the delay.
       */
      public void run() {
         try {
            sleep(delay);
            stop = true;
         } catch (InterruptedException e) {
            stop = true;
         }
      }
   }
}
