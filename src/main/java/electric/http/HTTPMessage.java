/*
 * Sends one outbound HTTP request and returns its parsed response, retrying, redirecting and
 * answering authentication challenges along the way. send drives a loop: it obtains a socket
 * channel (pooled or direct, via an HTTP proxy, or through a CONNECT tunnel when a proxy is set
 * and the host protocol is not tcp), writes the request, reads headers and cookies, then follows
 * 301/302 redirects and 401 challenges until a final response arrives. Channels move between a
 * static in-use set and a static pool keyed by host or proxy. A static realm cache and a
 * per-context auth session carry authentication state across messages, and NetLog remembers
 * endpoint failures for later sends.
 */
package electric.http;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.http.authentication.ClientAuthenticationException;
import electric.http.authentication.IAuthSession;
import electric.http.authentication.basic.BasicAuthSession;
import electric.http.authentication.digest.DigestAuthSession;
import electric.http.cookies.ClientCookie;
import electric.http.cookies.ClientCookies;
import electric.http.cookies.CookieHolder;
import electric.net.channel.ChannelPool;
import electric.net.channel.ChannelsInUse;
import electric.net.event.NetEvent;
import electric.net.event.NetLog;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.security.Login;
import electric.security.credentials.PasswordCredentials;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.list.LinkedList;
import electric.util.log.Log;
import electric.util.string.Base64;
import electric.util.string.Strings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * this class handles the logic for sending an HTTP message to a destination
 * location and parse the results.  This class handles multiple retries,
 * allows smart connections.
 * <p>
 * this class is not intended for public use.
 */

public final class HTTPMessage
  implements IHTTPConstants, IGLUELoggingConstants, IGLUEContextConstants
{
  // host -> ( request uri -> realm name ) map
  private static final Hashtable realmCache = new Hashtable();

  // pool of persistent http connections
  private static final ChannelPool channelPool = new ChannelPool();

  // set of channels currently in use
  private static final ChannelsInUse channelsInUse = new ChannelsInUse();

  // tries at most four times to resend authorized request
  private static final int authTryLimit = 4;

  /**
   * Process-wide default copied into each message's followRedirects at construction. Because it is
   * read only then, changing it affects only messages created afterwards.
   */
  private static boolean defaultFollowRedirects = true;

  // if the http request results in the receiving of a "302 Found" or "301 Moved Permanently"
  // status code when true, automatically resends client request to the location specified
  // in the "Location" header.
  private boolean followRedirects = defaultFollowRedirects;

  // the native client request object
  private OutboundHTTPRequest request;

  // http response object
  private InboundHTTPResponse response;

  // the location of where the client request is to send message
  private XURL endpoint;

  // the remote host
  private XURL host;

  // max number of times to resend request
  private int maxTries;

  // context for this http request
  private Context context;

  // http proxy
  private XURL proxy;

  /**
   * Counts consecutive 401 responses answered by this message. It is reset to 0 on any other
   * status and forced to authTryLimit when no challenge header yields a realm.
   */
  private int triedAuthentication;

  /**
   * Failed attempts counted by clearChannel. send retries an IOException or a redirect only while
   * this stays below maxTries, and errors on reused kept-alive channels are not counted.
   */
  private int failures;

  // socket associated with this message
  private SocketChannel socketChannel;

  // the previous event generated for NetLog
  private NetEvent previousEvent;

  /**
   * When true, send checks NetLog first and may rethrow a recorded failure without connecting at
   * all.
   */
  private boolean smartConnections;

  /**
   * Shared through the context's authSessionState property, so every message on the same context
   * reuses one session and its credentials.
   */
  private IAuthSession authSession;

  // if this is not null, applies it to each socket read operation
  private Integer socketReadTimeout;

  /**
   * The channel's own timeout, saved in obtainChannel before socketReadTimeout is applied and
   * restored by releaseChannel before pooling.
   */
  private int previousTimeout;

  /**
   * Bytes written by the most recent writeRequest only, not summed across retries or redirects.
   */
  private long totalBytesWritten;

  /**
   * The channel's read counter at the moment the last response header read began; getBytesRead
   * subtracts it.
   */
  private long initialBytesRead;

  public HTTPMessage( OutboundHTTPRequest request, XURL endpoint, int maxTries, Context context )
  {
    this.request = request;
    this.endpoint = endpoint;
    this.maxTries = maxTries;
    this.context = context;
    // host is the TCP address actually connected to; checkForRedirects recomputes it together with
    // endpoint.
    host = HTTPUtil.getTCPXURL( endpoint );

    String string = (String) Context.getProperty( context, "smartConnections" );
    smartConnections = Strings.getBoolean( string, false );
    // If present, this property must be an Integer, otherwise the cast throws ClassCastException.
    socketReadTimeout = (Integer) context.getProperty( "clientSocketReadTimeout" );
    string = (String) Context.getProperty( context, "followRedirects" );
    followRedirects = Strings.getBoolean( string, defaultFollowRedirects );
  }

  /**
   * Reflects the redirected location after checkForRedirects has run.
   */
  public XURL getHost()
  {
    return host;
  }

  /**
   * write a message and read its response.
   *
   * @return the parsed http rsponse
   */

  public InboundHTTPResponse send()
    throws IOException, SecurityException
  {
    // A failure that NetLog recorded for this endpoint on an earlier send. It is kept so
    // logAndRethrow can bump that event instead of adding a second one.
    previousEvent = NetLog.getEvent( endpoint );

    if ( smartConnections && previousEvent != null )
    {
      if ( !previousEvent.retry() )
      {
        // rethrow the same exception that previously occured
        // rather than pointlessly resending the request
        previousEvent.rethrow();
      }
    }

    // Resolved once per send, so retries and redirects keep the same proxy decision.
    proxy = getProxy( context );

    // Cookies and preemptive auth headers are added once, before the loop; every retry or redirect
    // resends the same request object carrying them.
    writeCookies();

    preAuthenticate();

    try
    {
      // Each pass is one attempt. It ends by returning the final response, by continuing after a
      // redirect, a 401 or a retryable IOException, or by throwing.
      while ( true )
      {
      try
      {
        if ( Log.isLogging( HTTP_EVENT ) )
          Log.log( HTTP_EVENT, "outbound request to " + host + '\n' + request + '\n' );

        obtainChannel();

        writeRequest();

        // read response header
        readResponseHeaders();

        // Cookies are stored against the URI just requested, before a redirect can change it.
        readCookies( request.getRequestURI() );

        if ( checkForRedirects() )
        {
          // release pooled the channel or closed it, so it is no longer this message's
          socketChannel = null;

          // A redirect resends the same request object, so its body must be replayable, and the
          // attempt budget must not be used up.
          if ( failures < maxTries && request.canResendSource() )
            continue;

          logAndRethrow( new IOException( "Attempted to redirect to " + endpoint + " and could not resend." ) );
        }

        // false means the status was not 401 and the response is final. Any NetLog failure for
        // this endpoint is cleared because it has now answered.
        if ( !postAuthenticate() )
        {
          if ( previousEvent != null )
            NetLog.removeEvents( endpoint );
          return response;
        }

        // read the challenge to its end, which releases its channel
        response.getInputStream().readAllBytes();
      }
      catch ( ConnectException e )
      {
        // ConnectException, InterruptedIOException, NoRouteToHostException and
        // UnknownHostException are all IOExceptions. They must be caught before the general
        // IOException handler or they would be retried.
        logAndRethrow( e );
      }
      catch ( InterruptedIOException e )
      {
        // A timeout closes the channel and is thrown without a retry.
        clearChannel();
        logAndRethrow( e );
      }
      catch ( NoRouteToHostException e )
      {
        // retrying to connect is pointless
        logAndRethrow( e );
      }
      catch ( UnknownHostException e )
      {
        // retrying to a bad url is pointless
        logAndRethrow( e );
      }
      catch ( IOException e )
      {
        // Closes the broken channel and counts a failure if the channel was new, before deciding
        // whether to retry.
        clearChannel();

        // With maxTries 2, the first failure on a new connection retries and the second one throws
        // (failures goes 1, then 2, and 2 < 2 is false).
        if ( failures < maxTries && request.canResendSource() )
          continue;

        logAndRethrow( e );
      }
      catch ( RuntimeException e )
      {
        // logAndRethrow() handles the logging of errors that result
        // in an clearly defined exception such as ConnectException.
        // for unexpected runtime exceptions this is not the case.
        clearChannel();

        if ( Log.isLogging( EXCEPTION_EVENT ) )
          Log.log( EXCEPTION_EVENT, "outbound request on " + socketChannel + " failed with " + e.getClass().getSimpleName() + ": " + e.getMessage() + "\n" );

        // Runtime errors are not recorded in NetLog and are never retried.
        throw e;
      }
      }
    }
    finally
    {
      // Runs on return and on throw. Once headers have been read, response is non-null and the
      // channel is left to the response; this only releases a channel whose response was never
      // started.
      if ( socketChannel != null && response == null )
        // if no attempt was made to read the response release
        // channel back to pool
        releaseChannel();
    }
  }

  /**
   * get the xurl of the http-proxy if this context has one, otherwise returns
   * null.
   *
   * @param context context of http connections
   * @return non null setting for key "httpProxyHost"
   */

  public static XURL getProxy( Context context )
  {
    // The message's own context wins, and the application context is consulted only when it sets
    // no httpProxyHost. The port defaults to 8000 in either case, so httpProxyHost=gw alone gives
    // tcp gw:8000.
    String host = context.getStringProperty( "httpProxyHost" );

    if ( host != null )
      return new XURL( "tcp", host, context.getIntProperty( "httpProxyPort", 8000 ), null, null );

    // consult application context - if packaged glue application
    host = Context.application().getStringProperty( "httpProxyHost" );

    if ( host != null )
      return new XURL( "tcp", host, Context.application().getIntProperty( "httpProxyPort", 8000 ), null, null );

    return null;
  }

  /**
   * when the endpoint-- the location of where the client sends its requests-- cannot be accessed,
   * the exception is stored in net log so that if the caller calls send again and net log is on, then
   * the send of the second call can retry depending on whether or not the failure exception has been
   * encountered often.  A base of messages:
   * <ul>
   * <li>
   * if there is an <b>UnknownHostException</b> then DNS probably does not resolve this host name
   * <li>
   * if there is an <b>ConnectException</b> then the remote machine does exist, but the specific port
   * to connect to does not have an existing server-- ie server was started.
   * </ul>
   * this method does not return, it always throw an exception.
   *
   * @param exception exception to store/handle
   */

  private void logAndRethrow( IOException exception )
    throws IOException
  {
    // Closes the channel and counts the attempt before recording the failure.
    clearChannel();

    // The same endpoint failing the same way as last time only bumps the existing event, rather
    // than adding a new one.
    if ( previousEvent != null && previousEvent.matches( endpoint, exception ) )
    {
      previousEvent.reoccurred();
    }
    else
      NetLog.addEvent( new NetEvent( endpoint, exception ) );

    throw exception;
  }

  /**
   * write the request and record the number of bytes written.
   */

  private void writeRequest()
    throws IOException
  {
    long start = socketChannel.getBytesWritten();

    request.setChannel( socketChannel );

    // Resetting the flag lets flushHeader write the header again when a retry or redirect reuses
    // this request object.
    request.setFlushedHeader( false );
    request.flushHeader();
    request.writeSource();
    request.flush();

    long finish = socketChannel.getBytesWritten();

    // Taken as a difference of the channel's running counter, so traffic a reused pooled channel
    // carried earlier is excluded.
    totalBytesWritten = finish - start;
  }

  /**
   * initialise a new InboundHTTPResponse and read the headers.
   */

  private void readResponseHeaders()
    throws IOException
  {
    // The snapshot is taken before any response byte is read, so getBytesRead reports only this
    // response.
    initialBytesRead = socketChannel.getBytesRead();

    response = new InboundHTTPResponse( this );

    // read headers
    response.readHeaders();

    // The channel stays reusable only if both request and response agree to keep-alive.
    // releaseChannel reads this flag to decide whether to pool or close the channel.
    if ( request.isKeepAlive() && response.isKeepAlive() )
    {
      socketChannel.setKeepAlive( true );
    }
    else
      socketChannel.setKeepAlive( false );
  }

  public long getBytesWritten()
  {
    return totalBytesWritten;
  }

  /**
   * Needs a live channel. After clearChannel or a non-keep-alive release, socketChannel is null.
   */
  public long getBytesRead()
  {
    return socketChannel.getBytesRead() - initialBytesRead;
  }

  /**
   * read cookies from cookie holder and add to header.
   */

  private void writeCookies()
  {
    // Sends back cookies that readCookies stored in the context from earlier responses.
    CookieHolder[] holders = ClientCookies.getCookieHolders( context );

    if ( holders == null )
      return;

    for ( int i=0; i<holders.length; i++ )
    {
      ClientCookie cookie = holders[ i ].getCookie();
      String path = cookie.getPath();

      // A cookie with no path matches every URI; otherwise this is a plain prefix test, so path
      // /app matches /app/x and also /apple.
      if ( path == null || request.getRequestURI().startsWith( path ) )
      {
        // if cookie has path set and this requests path does not start with cookie path then skip this cookie
        if ( !holders[ i ].expired() )
          // if cookie has not expired
          request.addCookie( cookie );
      }
    }
  }

  private void readCookies( String requestURI )
  {
    // The request URI is passed so the response can attach cookies with no path of their own to
    // it.
    ClientCookie cookies[] = response.getCookies( requestURI );

    if ( cookies == null )
      return;

    for ( int i=0; i<cookies.length; i++ )
      ClientCookies.addCookie( context, cookies[ i ] );
  }

  /**
   * stores a set of channels conntected to different endpoints.
   *
   * @return cache of persistent channels
   */

  public static ChannelPool getChannelPool()
  {
    return channelPool;
  }

  /**
   * the set of channels that are currently in use.
   *
   * @return currently open channels
   */

  public static LinkedList getChannels()
  {
    return channelsInUse.getChannels();
  }

  /**
   * when this limit is reached then old channels are removed before new
   * ones are cached.
   */

  public static void setMaxCacheSize( int limit )
  {
    channelPool.setMaxCacheSize( limit );
  }

  /**
   * get an existing channel from the cache channel, or create a new socket channel
   * connection.
   *
   * @param endpoint remote endpoint to send message
   * @param local local address to bind to, or null
   * @param context context of a message
   * @return connected socket channel
   */

  private static SocketChannel getChannel( XURL endpoint, XURL local, Context context )
    throws IOException
  {
    // A pooled channel for exactly this endpoint is reused. Keep-alive is reset so the channel is
    // pooled again only if the next exchange also agrees to it.
    SocketChannel socketChannel = (SocketChannel) channelPool.get( endpoint );

    if ( socketChannel != null )
    {
      socketChannel.setKeepAlive( false );

      return socketChannel;
    }

    Socket socket = null;

    // local comes from the localAddress context property and binds the outgoing socket to that
    // address.
    if ( local == null )
      socket = SocketFactories.createSocket( endpoint, context );
    else
      socket = SocketFactories.createSocket( endpoint, local, context );

    // Disables Nagle's algorithm so small header writes are sent without delay.
    socket.setTcpNoDelay( true );

    socketChannel = new SocketChannel( socket, endpoint.getProtocol() );

    channelsInUse.add( socketChannel );

    return socketChannel;
  }

  public void releaseChannel()
    throws IOException
  {
    // Needs a non-null socketChannel; the field stays set after pooling and is nulled only on
    // close.
    if ( socketChannel.getKeepAlive() )
    {
      // Restores the channel's old timeout so the next user of the pooled channel does not inherit
      // this message's read timeout.
      if ( socketReadTimeout != null )
        socketChannel.setTimeout( previousTimeout );

      // Marks the channel as reused, so clearChannel will not count a later failure on it.
      socketChannel.setKeptAlive( true );
      // idle state
      socketChannel.setState( 2 );
      channelsInUse.remove( socketChannel );

      // Plain HTTP through a proxy is pooled under the proxy address, matching the lookup in
      // getHTTPProxyChannel. Direct and tunnelled channels are pooled under host, matching
      // getChannel and getHTTPSProxyChannel.
      if ( proxy != null && host.getProtocol().equalsIgnoreCase( "tcp" ) )
      {
        channelPool.put( proxy, socketChannel );
      }
      else
        channelPool.put( host, socketChannel );
    }
    else
    {
      channelsInUse.remove( socketChannel );
      socketChannel.close();
      socketChannel = null;
    }
  }

  /**
   * May be null after clearChannel or after a release that closed the channel.
   */
  public SocketChannel getChannel()
  {
    return socketChannel;
  }

  /**
   * assign a channel for writing a message.
   */

  private void obtainChannel()
    throws IOException
  {
    // Three cases: with no proxy, connect to host directly; with a tcp host behind a proxy,
    // forward through the proxy; otherwise tunnel through the proxy with CONNECT.
    if ( proxy == null )
    {
      socketChannel = getChannel( host, getLocalXURL(), context );
    }
    else if ( host.getProtocol().equalsIgnoreCase( "tcp" ) )
    {
      socketChannel = getHTTPProxyChannel();
    }
    else
      socketChannel = getHTTPSProxyChannel();

    // The old timeout is saved first so releaseChannel can put it back.
    if ( socketReadTimeout != null )
    {
      previousTimeout = socketChannel.getTimeout();
      socketChannel.setTimeout( socketReadTimeout );
    }

    // active state
    socketChannel.setState( 0 );
  }

  /**
   * obtain a channel used to write http requests. in this case the consumer
   * is attempting to access a non http location via a http-proxy and the
   * request will be forwarded to this uri.
   *
   * @return socket channel to http-proxy
   */

  private SocketChannel getHTTPProxyChannel()
    throws IOException
  {
    if ( Log.isLogging( HTTP_EVENT ) )
      Log.log( HTTP_EVENT, "route HTTP request via proxy at " + proxy );

    // idicate to the proxy where the request is to go
    String requestUri = request.getRequestURI();
    if ( !requestUri.startsWith( "http://" ) )
      request.setRequestURI( "http://" + host.getHost() + ":" + host.getPort() + requestUri );

    return getChannel( proxy, getLocalXURL(), context );
  }

  private XURL getLocalXURL()
    throws MalformedURLException
  {
    XURL result = null;

    Object localAddress = context.getProperty( "localAddress" );

    if ( localAddress instanceof String )
    {
      if ( XURL.hasProtocol( (String) localAddress ) )
      {
        result = new XURL( (String) localAddress );
      }
      else
        result = new XURL( "tcp://" + localAddress );
    }
    else if ( localAddress instanceof XURL )
    {
      result = (XURL) localAddress;
    }

    return result;
  }

  /**
   * obtain a channel used to write protocol s requests. in this case the consumer
   * is attempting to access a https location via a http-proxy and a tunnel
   * needs to be created via the proxy.
   *
   * @return socket channel to http-proxy
   * @exception IOException if the tunnel could not be created
   */

  private SocketChannel getHTTPSProxyChannel()
    throws IOException
  {
    if ( Log.isLogging( HTTP_EVENT ) )
      Log.log( HTTP_EVENT, "route HTTPS request via proxy at " + proxy );

    // Tunnelled channels are pooled under host, so a live tunnel is reused without sending a new
    // CONNECT.
    SocketChannel socketChannel = (SocketChannel) channelPool.get( host );

    if ( socketChannel != null )
    {
      socketChannel.setKeepAlive( false );
      return socketChannel;
    }

    // A plain socket to the proxy carries the CONNECT exchange before any tunnelled traffic.
    Socket socket = SocketFactories.createSocket( proxy );
    socket.setTcpNoDelay( true );

    socketChannel = new SocketChannel( socket, "http" );

    OutboundHTTPRequest outboundHTTPRequest = new OutboundHTTPRequest();
    outboundHTTPRequest.setMethod( "CONNECT" );
    outboundHTTPRequest.setVersion( "HTTP/1.1" );
    // CONNECT names host:port as its target, for example srv:443.
    outboundHTTPRequest.setRequestURI( host.getHost() + ":" + host.getPort() );

    PasswordCredentials pw = getProxyCredentials( context );

    if ( pw != null )
    {
      // Proxy credentials go on the CONNECT itself, encoded as base64 of user:password.
      String encodedString = Base64.toBase64( ( pw.user + ":" + pw.password ).getBytes() );
      outboundHTTPRequest.addHeader( "Proxy-Authorization", "Basic " + encodedString );
    }

    outboundHTTPRequest.setChannel( socketChannel );

    // blocking io
    outboundHTTPRequest.flush();

    // read response header
    InboundHTTPResponse response = new InboundHTTPResponse( outboundHTTPRequest );
    response.readHeaders();

    int httpStatus = response.getStatus();

    // A 407 means the proxy refused the credentials; any other non-200 status also aborts. The
    // proxy socket is closed in both cases before throwing.
    if ( httpStatus == 407 )
    {
      socketChannel.close();
      throw new IOException( "failed proxy authentication" );
    }
    else if ( httpStatus != 200 )
    {
      socketChannel.close();
      throw new IOException( "could not create HTTPS tunnel, HTTP status code " + httpStatus );
    }

    // Layers a new socket for host over the open proxy socket. Only this outer channel, with
    // host's protocol, is tracked as in use.
    socket = SocketFactories.createSocket( socket, host );

    socketChannel = new SocketChannel( socket, host.getProtocol() );
    channelsInUse.add( socketChannel );

    return socketChannel;
  }

  private void clearChannel()
  {
    // may be null, if could not obtain a channel from pool or create a new socket
    if ( socketChannel == null )
      ++failures;
    else
    {
      // Failures on a reused kept-alive channel are not counted, so a stale pooled channel gets a
      // free retry; only new connections use up maxTries.
      if ( !socketChannel.getKeptAlive() )
        // an error occured on a new connection
        ++failures;

      // Close errors are only logged, so the caller's original exception still propagates.
      try
      {
        socketChannel.close();
      }
      catch ( Exception ex )
      {
        if ( Log.isLogging( EXCEPTION_EVENT ) )
          Log.log( EXCEPTION_EVENT, "Close of " + socketChannel + " failed with " + ex.getClass().getSimpleName() + ": " + ex.getMessage() + "\n" );
      }

      channelsInUse.remove( socketChannel );
      socketChannel = null;
    }
  }

  public static IAuthSession createAuthSession( String authType )
  {
    // The scheme match ignores case and surrounding spaces. Any scheme other than Basic or Digest
    // gives null.
    authType = authType.trim();

    if ( "Basic".equalsIgnoreCase( authType) )
      return new BasicAuthSession();
    else if ( "Digest".equalsIgnoreCase( authType) )
      return new DigestAuthSession();
    else
      return null;
  }

  public static IAuthSession createAuthSessionFromHeader( String headerString )
  {
    // Splitting on space and '=' makes the first token the scheme, so Digest realm="x" gives
    // Digest, and a bare authMethod value such as Basic works the same way. headerString must be
    // non-null and non-blank, or StringTokenizer or nextToken throws.
    StringTokenizer toks = new StringTokenizer( headerString, " =" );

    String authType = toks.nextToken();

    authType = authType.trim();

    return createAuthSession( authType );
  }

  public void proxyAuthenticate( PasswordCredentials pw )
  {
    // Basic scheme: base64 of user:password in a Proxy-Authorization header on this request.
    String encodedString = Base64.toBase64( ( pw.user + ":" + pw.password ).getBytes() );

    request.addHeader( "Proxy-Authorization", "Basic " + encodedString );
  }

  /**
   * looks at the current context to see if there is any username/password
   * to use.
   */

  private void preAuthenticate()
  {
    // Proxy credentials are added only when a proxy is in use.
    if ( proxy != null )
    {
      PasswordCredentials pw = getProxyCredentials( context );

      if ( pw != null )
        proxyAuthenticate( pw );
    }

    String authType = context.getStringProperty( "authMethod" );
    // if no session state is there, preauthenticate
    authSession = (IAuthSession) context.getProperty( "authSessionState" );

    // The first read is a quick check without the lock. The read is repeated under the context
    // lock so two messages sharing a context do not each create and store a session.
    if ( authType != null || authSession != null )
    {
      synchronized( context )
      {
        authSession = (IAuthSession) context.getProperty( "authSessionState" );

        if ( authSession == null )
        {
          // Builds the session from the authMethod name and stores it, so later messages on this
          // context reuse it.
          authSession = createAuthSessionFromHeader( authType );
          context.setProperty( "authSessionState", authSession );

          PasswordCredentials credentials = findCredentials();

          authSession.setCredentials( credentials );
        }
      }
    }

    // Lets the session add authorization to the request before the first attempt, which can avoid
    // a 401 round trip.
    if ( authSession != null )
      authSession.preAuthenticate( host, request );
  }

  /**
   * returns true if a new request attempt should be made else false to indicate
   * processing is complete.
   */

  private boolean postAuthenticate()
    throws SecurityException
  {
    int status = response.getStatus();

    // A 407 on the forwarded request is not retried; it ends send with a SecurityException.
    if ( status == 407 )
      throw new SecurityException( "proxy authorization refused" );

    if ( status != 401 )
    {
      // request has been accepted.
      triedAuthentication = 0;

      return false;
    }
    else if ( triedAuthentication >= authTryLimit )
    {
      // it appears the given user and password did not match the realm
      throw new SecurityException( "authorization refused" );
    }

    ++triedAuthentication;
    boolean foundRealm = false;
    // search for Digest or Basic realms
    Enumeration en = response.getHeaders( "WWW-Authenticate" );

    if ( en.hasMoreElements() )
    {
      while ( en.hasMoreElements() )
      {
        String auth = (String) en.nextElement();

        // Uses |= rather than || so every challenge header is processed, even after one has
        // succeeded.
        foundRealm |= authenticateRealm( auth );
      }
    }

    // Forcing the count to the limit makes the next 401 throw.
    if ( !foundRealm )
    {
      // ensures no more authentication attempts are made
      triedAuthentication = authTryLimit;
    }

    // true tells send to drain this 401 body and resend the request.
    return true;
  }

  /**
   * authenticate the request against the realm named in the given header.
   *
   * @param auth authentication header
   * @return true if realm found else false
   */

  private boolean authenticateRealm( String auth )
    throws SecurityException
  {
    // Session creation is guarded by the context lock, as in preAuthenticate. When no session
    // exists, the scheme of the first challenge header decides its type.
    synchronized( context )
    {
      authSession = (IAuthSession) context.getProperty( "authSessionState" );

      if ( authSession == null )
      {
        authSession = createAuthSessionFromHeader( auth );

        // A header with an unsupported scheme is skipped and counts as no realm found.
        if ( authSession == null )
          return false;

        context.setProperty( "authSessionState", authSession );
      }
    }

    AuthHeaderData authHeaderData = authSession.parseAuthHeader( auth );

    // add realm name so next time occurs pre-authentication can be used
    addRealmName( host, request.getRequestURI(), authHeaderData.realmName );

    // if session has credentials, else try to find credentials from credential providers
    if ( authSession.getCredentials() == null )
    {
      // Context credentials (authUser) are tried first, then a realm lookup; existing session
      // credentials are never replaced.
      PasswordCredentials credentials = findCredentials();
      if ( credentials != null )
        authSession.setCredentials( credentials );
    }

    try
    {
      return authSession.authenticateRealm( host, request, authHeaderData );
    }
    catch ( SecurityException ex )
    {
      // Rewrapped with the response so callers receive the 401 that was rejected.
      throw new ClientAuthenticationException( ex.getMessage(), response );
    }
  }

  /**
   * if there is a realm associated with the <code>requestURI</code>, otherwise
   * null is returned.
   *
   * @param endpoint location of where the request is sent to
   * @param requestURI location of the request
   * @return realm associated with the requestURL, otherwise null
   */

  private String realmForURI( XURL endpoint, String requestURI )
  {
    Hashtable realms = (Hashtable) realmCache.get( endpoint );

    if ( realms == null )
      return null;

    // The first stored URI that prefixes requestURI wins. Entries are visited in Hashtable
    // enumeration order, not by length.
    Enumeration en = realms.keys();

    while ( en.hasMoreElements() )
    {
      String key = (String) en.nextElement();

      if ( requestURI.startsWith( key ) )
        return (String) realms.get( key );
    }

    return null;
  }

  /**
   * search for credentials to authorize this request. First looks for it in the
   * context, else searches the credentials provider.
   *
   * @return class with user and password, null if no credentials found
   */

  private PasswordCredentials findCredentials()
  {
    // An explicit authUser in the context wins over the realm-based lookup.
    PasswordCredentials pw = getCredentials( context );

    if ( pw == null )
    {
      String realm = realmForURI( host, request.getRequestURI() );

      if ( realm != null )
        pw = Login.getCredentials( realm );
    }

    return pw;
  }

  /**
   * put realm name for endpoint and request uri.
   *
   * @param endpoint location of where request is to be sent
   * @param requestURI location of a consumer
   * @param realmName name of realm
   */

  public static synchronized void addRealmName( XURL endpoint, String requestURI, String realmName )
  {
    // static synchronized locks the class, so the check-and-create of a host's table cannot
    // interleave between threads.
    Hashtable realms = (Hashtable) realmCache.get( endpoint );

    if ( realms == null )
      realmCache.put( endpoint, realms = new Hashtable() );

    // A later call for the same host and URI overwrites the earlier realm.
    realms.put( requestURI, realmName );
  }

  /**
   * get the user credential from the given context.
   * The user "authUser" must be set for context to return a credential.
   *
   * @param context context contains credentials
   * @return null if context does not have a user
   */

  public static PasswordCredentials getCredentials( Context context )
  {
    String user = context.getStringProperty( "authUser" );

    if ( user != null )
    {
      // The password may be null when only authUser is set.
      String password = context.getStringProperty( "authPassword" );

      return new PasswordCredentials( user, password );
    }

    return null;
  }

  /**
   * get the proxy user credential from the given context, else from the
   * application context.
   * The user "httpProxyUser" must be set for a credential to be returned.
   *
   * @param context context contains proxy credentials
   * @return null if neither context has a proxy user
   */

  public static PasswordCredentials getProxyCredentials( Context context )
  {
    // User and password always come from the same context and are never mixed between the two.
    String user = context.getStringProperty( "httpProxyUser" );

    if ( user != null )
    {
      String password = context.getStringProperty( "httpProxyPassword" );

      return new PasswordCredentials( user, password );
    }

    // otherwise check the deployed application context
    user = Context.application().getStringProperty( "httpProxyUser" );

    if ( user != null )
    {
      String password = Context.application().getStringProperty( "httpProxyPassword" );

      return new PasswordCredentials( user, password );
    }

    return null;
  }

  /**
   * check if this message needs to redirected to a new location as indicated by the http
   * response.
   *
   * @return true if message was redirected
   */

  private boolean checkForRedirects()
    throws IOException
  {
    // Any other status, including 303 or 307, is returned to send as it is.
    if ( response.getStatus() != 302 && response.getStatus() != 301 )
      // did not receive a 302 (Found) or 301 (Move Permanently) code
      return false;

    if ( !followRedirects )
      return false;

    // read the body to its end, so a kept-alive channel can be released
    response.getInputStream().readAllBytes();

    // endpoint, host and request path all move to the new location. Cookies and auth headers
    // already on the request stay on it.
    String location = response.getHeader( "Location" );

    if ( Log.isLogging( HTTP_EVENT ) )
      Log.log( HTTP_EVENT, "Redirecting from " + endpoint + " to " + location );

    endpoint = new XURL( location );
    host = HTTPUtil.getTCPXURL( endpoint );

    request.setPath( endpoint );

    // Gives back the channel that carried the redirect response; send then clears its reference.
    if ( socketChannel != null )
      // release any used socket channel
      releaseChannel();

    return true;
  }

  /**
   * Read only by the constructor, so it matters only for messages created afterwards.
   */
  public static boolean isDefaultFollowRedirects()
  {
    return defaultFollowRedirects;
  }

  /**
   * Changes the default for every message created after this call, in all threads.
   */
  public static void setDefaultFollowRedirects( boolean followRedirects )
  {
    HTTPMessage.defaultFollowRedirects = followRedirects;
  }
}
