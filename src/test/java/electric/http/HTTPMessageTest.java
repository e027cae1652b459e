/*
 * Exercises the HTTP client message against local servers. Most tests use the JDK HttpServer; a
 * raw ServerSocket is used where a test must see exact request heads or control the connection
 * itself. Every server is recorded in servers and shut down after each test. message builds the
 * outbound request and HTTPMessage for a URL, context supplies a 5 s read timeout plus any extra
 * properties, and reply writes the status, headers and body. The tests cover retries, redirects,
 * authentication, cookies, keep-alive pooling, proxies and tunnels, smart connections, timeouts
 * and local address binding.
 */
package electric.http;

import electric.http.authentication.ClientAuthenticationException;
import electric.security.Login;
import electric.security.credentials.PasswordCredentials;
import electric.util.Context;
import electric.util.XURL;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class HTTPMessageTest
{
  /**
   * Holds both HttpServer and ServerSocket objects, which are told apart at teardown.
   */
  private final Vector servers = new Vector();

  @After
  public void stop() throws IOException
  {
    for ( int i = 0; i < servers.size(); i++ )
      if ( servers.get( i ) instanceof HttpServer )
        ((HttpServer) servers.get( i )).stop( 0 );
      else
        ((ServerSocket) servers.get( i )).close();
  }

  // a JDK server on 127.0.0.1 serving every path with the handler
  private HttpContext serve( HttpHandler handler ) throws IOException
  {
    // Port 0 asks the system for a free port, and a backlog of 0 uses the default.
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    servers.add( server );
    HttpContext context = server.createContext( "/", handler );
    server.start();
    return context;
  }

  private static String url( HttpContext context, String path )
  {
    return "http://127.0.0.1:" + context.getServer().getAddress().getPort() + path;
  }

  // answer with a status, a body (chunked if null) and headers as name, value pairs
  private static void reply( HttpExchange exchange, int status, String body, String... headers ) throws IOException
  {
    for ( int i = 0; i < headers.length; i += 2 )
      exchange.getResponseHeaders().add( headers[ i ], headers[ i + 1 ] );
    // A null body sends the text abc chunked, because a length of 0 makes HttpServer use chunked
    // encoding. An empty body sends length -1, which means no body. Any other body is sent with
    // its Content-Length.
    byte[] bytes = (body == null ? "abc" : body).getBytes();
    exchange.sendResponseHeaders( status, body == null ? 0 : bytes.length == 0 ? -1 : bytes.length );
    exchange.getResponseBody().write( bytes );
    exchange.close();
  }

  // a raw server that reads each request head, then answers (or closes if answer is null);
  // with tls, it then serves one https request over the same connection
  private ServerSocket raw( final String answer, final SSLContext tls, final Vector heads ) throws IOException
  {
    // The server is bound to loopback with a 5 s accept timeout. The timeout's IOException ends
    // the thread once no client comes.
    final ServerSocket server = new ServerSocket( 0, 50, InetAddress.getByName( "127.0.0.1" ) );
    server.setSoTimeout( 5000 );
    servers.add( server );
    Thread thread = new Thread( () -> {
      try
      {
        while ( true )
        {
          Socket socket = server.accept();
          socket.setSoTimeout( 5000 );
          // The head is recorded before any answer, so tests can count attempts even when the
          // connection is closed without a reply.
          heads.add( readHead( socket.getInputStream() ) );
          if ( answer != null )
            socket.getOutputStream().write( answer.getBytes() );
          if ( tls != null )
          {
            // TLS is layered in server mode over the same accepted socket, as a proxy tunnel would
            // do after its 200 answer. Null means no bytes were consumed beforehand, and autoClose
            // true closes the raw socket along with the TLS one.
            socket = tls.getSocketFactory().createSocket( socket, null, true );
            heads.add( readHead( socket.getInputStream() ) );
            socket.getOutputStream().write( "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes() );
          }
          socket.close();
        }
      }
      catch ( IOException exception )
      {
      }
    } );
    // The thread is a daemon, so a blocked accept cannot keep the JVM running.
    thread.setDaemon( true );
    thread.start();
    return server;
  }

  private static String readHead( InputStream input ) throws IOException
  {
    StringBuffer head = new StringBuffer();
    // Reads one byte at a time up to the blank line that ends the head, so no body byte is
    // consumed. At end of stream it returns whatever was read.
    for ( int c; !head.toString().endsWith( "\r\n\r\n" ) && (c = input.read()) != -1; )
      head.append( (char) c );
    return head.toString();
  }

  // a context whose client sockets time out
  private static Context context( String... properties )
  {
    Context context = new Context();
    // The 5 s client read timeout keeps a hung server from stalling a test.
    context.setProperty( "clientSocketReadTimeout", Integer.valueOf( 5000 ) );
    for ( int i = 0; i < properties.length; i += 2 )
      context.setProperty( properties[ i ], properties[ i + 1 ] );
    return context;
  }

  private static HTTPMessage message( String url, Context context, int maxTries ) throws IOException
  {
    OutboundHTTPRequest request = new OutboundHTTPRequest();
    request.setPath( new XURL( url ) );
    // The request path and the target URL are the same, and maxTries bounds the number of
    // attempts.
    return new HTTPMessage( request, new XURL( url ), maxTries, context );
  }

  private static String body( InboundHTTPResponse response ) throws IOException
  {
    return new String( response.getInputStream().readAllBytes() );
  }

  private static String md5( String text ) throws Exception
  {
    // Gives the MD5 digest as lower-case hex, zero-padded to 32 digits as digest authentication
    // expects.
    return String.format( "%032x", new BigInteger( 1, MessageDigest.getInstance( "MD5" ).digest( text.getBytes() ) ) );
  }

  @Test
  public void testSend() throws Exception
  {
    Vector seen = new Vector();
    HttpContext server = serve( exchange -> {
      seen.add( exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst( "Host" ) );
      reply( exchange, 200, "hello", "X-Reply", "yes" );
    } );
    OutboundHTTPRequest request = new OutboundHTTPRequest();
    request.setPath( new XURL( url( server, "/hello?q=1" ) ) );
    HTTPMessage message = new HTTPMessage( request, new XURL( url( server, "/hello?q=1" ) ), 1, context() );
    InboundHTTPResponse response = message.send();
    assertEquals( 200, response.getStatus() );
    assertEquals( "yes", response.getHeader( "x-reply" ) );
    // The request line carries only the path and query, and the Host header carries the server's
    // address and port.
    assertEquals( "[GET /hello?q=1 127.0.0.1:" + server.getServer().getAddress().getPort() + "]", seen.toString() );
    // The bytes written equal the request's text form. The bytes read grow by the 5 body bytes
    // only once the body is read.
    assertEquals( request.toString().length(), message.getBytesWritten() );
    long headerBytes = message.getBytesRead();
    assertTrue( headerBytes > 0 );
    assertEquals( "hello", body( response ) );
    assertEquals( headerBytes + 5, message.getBytesRead() );
  }

  @Test
  public void testRetriesWhenServerClosesWithoutAnswer() throws Exception
  {
    Vector heads = new Vector();
    // The raw server never answers, so each try records a head and then sees the connection close.
    // Three tries give three heads before the IOException.
    ServerSocket server = raw( null, null, heads );
    try
    {
      message( "http://127.0.0.1:" + server.getLocalPort() + "/", context(), 3 ).send();
      fail();
    }
    catch ( IOException exception )
    {
      assertEquals( 3, heads.size() );
    }
  }

  @Test
  public void testRedirects() throws Exception
  {
    Vector seen = new Vector(), ports = new Vector();
    HttpContext[] server = new HttpContext[ 1 ];
    server[ 0 ] = serve( exchange -> {
      String path = exchange.getRequestURI().getPath();
      seen.add( path );
      ports.add( Integer.valueOf( exchange.getRemoteAddress().getPort() ) );
      // /a redirects and keeps the connection alive, /b redirects and asks to close, and /c
      // answers 200.
      if ( path.equals( "/a" ) )
        reply( exchange, 302, "moved", "Location", url( server[ 0 ], "/b" ) );
      else if ( path.equals( "/b" ) )
        reply( exchange, 302, "moved", "Location", url( server[ 0 ], "/c" ), "Connection", "close" );
      else
        reply( exchange, 200, "" );
    } );
    assertEquals( 200, message( url( server[ 0 ], "/a" ), context(), 1 ).send().getStatus() );
    assertEquals( "[/a, /b, /c]", seen.toString() );
    // the kept-alive connection of the first redirect carries the next request
    assertEquals( ports.get( 0 ), ports.get( 1 ) );
    // Redirects can be turned off per context with followRedirects false, or for all messages
    // through the static default, which is restored in finally.
    assertEquals( 302, message( url( server[ 0 ], "/a" ), context( "followRedirects", "false" ), 1 ).send().getStatus() );
    HTTPMessage.setDefaultFollowRedirects( false );
    try
    {
      assertEquals( 302, message( url( server[ 0 ], "/a" ), context(), 1 ).send().getStatus() );
    }
    finally
    {
      HTTPMessage.setDefaultFollowRedirects( true );
    }
  }

  @Test
  public void testBodyIsSentAndResentAfterAChallenge() throws Exception
  {
    Vector seen = new Vector();
    HttpContext server = serve( exchange -> {
      String body = new String( exchange.getRequestBody().readAllBytes() );
      seen.add( body );
      // A request without Authorization gets a Basic challenge. The body is recorded each time, so
      // the list shows the same form body was sent twice.
      if ( exchange.getRequestHeaders().getFirst( "Authorization" ) == null )
        reply( exchange, 401, "", "WWW-Authenticate", "Basic realm=\"pb\"" );
      else
        reply( exchange, 200, exchange.getRequestMethod() + " " + body );
    } );
    OutboundHTTPRequest request = new OutboundHTTPRequest();
    request.setMethod( "POST" );
    request.setPath( new XURL( url( server, "/form" ) ) );
    request.setSource( "name=kiwi&count=3".getBytes() );
    HTTPMessage message = new HTTPMessage( request, new XURL( url( server, "/form" ) ), 1, context( "authUser", "u", "authPassword", "p" ) );
    assertEquals( "POST name=kiwi&count=3", body( message.send() ) );
    assertEquals( "[name=kiwi&count=3, name=kiwi&count=3]", seen.toString() );
  }

  // a server with Basic authentication of u:p for the realm, recording each request's Authorization headers
  private HttpContext basic( String realm, final Vector seen ) throws IOException
  {
    HttpContext server = serve( exchange -> reply( exchange, 200, "" ) );
    server.setAuthenticator( new BasicAuthenticator( realm )
    {
      public Result authenticate( HttpExchange exchange )
      {
        // Records the request's Authorization header list before the check, or null when there is
        // none.
        seen.add( String.valueOf( exchange.getRequestHeaders().get( "Authorization" ) ) );
        return super.authenticate( exchange );
      }

      public boolean checkCredentials( String user, String password )
      {
        return user.equals( "u" ) && password.equals( "p" );
      }
    } );
    return server;
  }

  @Test
  public void testBasicAuthentication() throws Exception
  {
    Vector seen = new Vector();
    HttpContext server = basic( "r1", seen );
    assertEquals( 200, message( url( server, "/x" ), context( "authUser", "u", "authPassword", "p" ), 1 ).send().getStatus() );
    // The first request goes without credentials, gets the challenge and is repeated with them.
    assertEquals( "[null, [Basic dTpw]]", seen.toString() );
    seen.clear();
    // With authMethod Basic the credentials go on the first request, so the server sees only one
    // request.
    Context preemptive = context( "authMethod", "Basic", "authUser", "u", "authPassword", "p" );
    assertEquals( 200, message( url( server, "/x" ), preemptive, 1 ).send().getStatus() );
    assertEquals( "[[Basic dTpw]]", seen.toString() );
    try
    {
      // Wrong credentials are refused, and the client gives up with a SecurityException instead of
      // retrying indefinitely.
      message( url( server, "/x" ), context( "authUser", "u", "authPassword", "bad" ), 1 ).send();
      fail();
    }
    catch ( SecurityException exception )
    {
      assertEquals( "authorization refused", exception.getMessage() );
    }
    // Credentials registered for realm r2 are used when the context supplies none.
    Login.setCredentials( "r2", new PasswordCredentials( "u", "p" ) );
    assertEquals( 200, message( url( basic( "r2", seen ), "/x" ), context(), 1 ).send().getStatus() );
  }

  @Test
  public void testDigestAuthentication() throws Exception
  {
    Vector counts = new Vector(), ports = new Vector();
    HttpContext server = serve( exchange -> {
      ports.add( Integer.valueOf( exchange.getRemoteAddress().getPort() ) );
      String authorization = exchange.getRequestHeaders().getFirst( "Authorization" );
      Hashtable p = new Hashtable();
      // Splits the Digest header into name and value pairs, quoted or not. A missing header
      // becomes the text null, which has no equals sign and so gives no pairs.
      Matcher matcher = Pattern.compile( "(\\w+)=\"?([^\",]*)" ).matcher( String.valueOf( authorization ) );
      while ( matcher.find() )
        p.put( matcher.group( 1 ), matcher.group( 2 ) );
      try
      {
        String ha2 = md5( "GET:" + exchange.getRequestURI() );
        // Recomputes the qop auth response: HA1 is taken over user, realm and password, HA2 over
        // the method and URI, and the final digest over HA1, nonce, nc, cnonce, qop and HA2. The
        // response, opaque and uri must all match.
        String expected = md5( md5( "u:dr:p" ) + ":n1:" + p.get( "nc" ) + ":" + p.get( "cnonce" ) + ":auth:" + ha2 );
        if ( expected.equals( p.get( "response" ) ) && "o1".equals( p.get( "opaque" ) ) && ("" + exchange.getRequestURI()).equals( p.get( "uri" ) ) )
        {
          counts.add( p.get( "nc" ) );
          reply( exchange, 200, "" );
          return;
        }
      }
      catch ( Exception exception )
      {
      }
      // Any mismatch or error, including a missing header, falls through to the challenge, which
      // offers both auth and auth-int.
      reply( exchange, 401, "", "WWW-Authenticate", "Digest realm=\"dr\", nonce=\"n1\", opaque=\"o1\", qop=\"auth,auth-int\", algorithm=MD5" );
    } );
    Context context = context( "authUser", "u", "authPassword", "p" );
    assertEquals( 200, message( url( server, "/d?x=1" ), context, 1 ).send().getStatus() );
    assertEquals( 200, message( url( server, "/d" ), context, 1 ).send().getStatus() );
    // Across two messages sharing the context, the nonce count rises from 00000001 to 00000002.
    assertEquals( "[00000001, 00000002]", counts.toString() );
    // the challenge is read to its end, so its connection carries the answer
    assertEquals( ports.get( 0 ), ports.get( 1 ) );
  }

  @Test
  public void testCookies() throws Exception
  {
    Vector seen = new Vector();
    HttpContext server = serve( exchange -> {
      seen.add( exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst( "Cookie" ) );
      // /set stores a=1 for path / and b=2 for /other. Every other path answers with a Max-Age of
      // 0 for a, which deletes it.
      if ( exchange.getRequestURI().getPath().equals( "/set" ) )
        reply( exchange, 200, "", "Set-Cookie", "a=1; Path=/", "Set-Cookie", "b=2; Path=/other" );
      else
        reply( exchange, 200, "", "Set-Cookie", "a=1; Max-Age=0" );
    } );
    Context context = context();
    message( url( server, "/set" ), context, 1 ).send();
    message( url( server, "/x" ), context, 1 ).send();
    message( url( server, "/y" ), context, 1 ).send();
    message( url( server, "/x" ), context(), 1 ).send();
    // /x gets a from the context's cookies but not b, whose path differs. /y gets nothing because
    // the /x response expired a. A new context starts with no cookies.
    assertEquals( "[/set null, /x a=1, /y null, /x null]", seen.toString() );
  }

  @Test
  public void testKeepAlive() throws Exception
  {
    Vector ports = new Vector();
    HttpContext a = serve( exchange -> {
      ports.add( Integer.valueOf( exchange.getRemoteAddress().getPort() ) );
      // the first body has a Content-Length, the others are chunked
      reply( exchange, 200, ports.size() == 1 ? "abc" : null );
    } );
    HttpContext b = serve( exchange -> reply( exchange, 200, null ) );
    HTTPMessage first = message( url( a, "/" ), context(), 1 );
    InboundHTTPResponse response = first.send();
    // getChannels lists the channel while its body is unread, and no longer lists it once the body
    // has been read to the end.
    Object channel = first.getChannel();
    assertTrue( HTTPMessage.getChannels().contains( channel ) );
    assertEquals( "abc", body( response ) );
    assertFalse( HTTPMessage.getChannels().contains( channel ) );
    // the pooled channel is reused; with its body unread, release closes it
    HTTPMessage unread = message( url( a, "/" ), context(), 1 );
    unread.send();
    unread.releaseChannel();
    assertEquals( "abc", body( message( url( a, "/" ), context(), 1 ).send() ) );
    HTTPMessage.setMaxCacheSize( 1 );
    try
    {
      InboundHTTPResponse toA = message( url( a, "/" ), context(), 1 ).send();
      InboundHTTPResponse toB = message( url( b, "/" ), context(), 1 ).send();
      body( toA );
      body( toB );
      body( message( url( a, "/" ), context(), 1 ).send() );
    }
    finally
    {
      HTTPMessage.setMaxCacheSize( 20 );
    }
    // The ports show which requests shared a connection. Request 2 reused request 1's connection,
    // and releasing it unread forced a new one for request 3. Request 4 reused request 3's
    // connection. With a cache of one, returning b's channel evicted a's, so request 5 opened a
    // new connection.
    assertEquals( ports.get( 0 ), ports.get( 1 ) );
    assertNotEquals( ports.get( 1 ), ports.get( 2 ) );
    assertEquals( ports.get( 2 ), ports.get( 3 ) );
    assertNotEquals( ports.get( 3 ), ports.get( 4 ) );
  }

  @Test
  public void testProxy() throws Exception
  {
    Vector seen = new Vector();
    HttpContext proxy = serve( exchange -> {
      // The proxy records the full URI and Proxy-Authorization of each request. It challenges for
      // origin authentication as an origin server would.
      seen.add( exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst( "Proxy-Authorization" ) );
      if ( exchange.getRequestHeaders().getFirst( "Authorization" ) == null )
        reply( exchange, 401, "", "WWW-Authenticate", "Basic realm=\"pr\"" );
      else
        reply( exchange, 200, "" );
    } );
    HttpContext origin = serve( exchange -> {
      seen.add( "origin " + exchange.getRequestURI() );
      reply( exchange, 200, "" );
    } );
    Context context = context( "httpProxyHost", "127.0.0.1", "httpProxyPort", "" + proxy.getServer().getAddress().getPort(),
      "httpProxyUser", "pu", "httpProxyPassword", "pp", "authUser", "u", "authPassword", "p" );
    HTTPMessage message = message( url( origin, "/x" ), context, 1 );
    assertEquals( 200, message.send().getStatus() );
    message.releaseChannel();
    // a later send without the proxy goes to the origin
    message( url( origin, "/x" ), context(), 1 ).send();
    // Both the first attempt and the authenticated retry carry the absolute URI and the proxy's
    // Basic credentials. The last send uses a context without proxy settings and reaches the
    // origin directly.
    String absolute = url( origin, "/x" ) + " Basic cHU6cHA=";
    assertEquals( "[" + absolute + ", " + absolute + ", origin /x]", seen.toString() );
  }

  @Test
  public void testProxyTunnel() throws Exception
  {
    // Creates a temporary PKCS12 key pair for the loopback address with keytool, loads it and
    // deletes the file. The same store serves as both key and trust material, so the client trusts
    // the raw server's certificate.
    File store = File.createTempFile( "http", ".p12" );
    store.delete();
    Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
      "-storepass", "secret", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2" )
      .redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
    assertEquals( 0, keytool.waitFor() );
    KeyStore keys = KeyStore.getInstance( store, "secret".toCharArray() );
    store.delete();
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance( "SunX509" );
    keyManagers.init( keys, "secret".toCharArray() );
    TrustManagerFactory trustManagers = TrustManagerFactory.getInstance( "PKIX" );
    trustManagers.init( keys );
    SSLContext tls = SSLContext.getInstance( "TLS" );
    tls.init( keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null );
    SSLContext defaultTLS = SSLContext.getDefault();
    Context application = Context.application();
    // The client's https connection relies on the JVM default SSLContext, so the test context is
    // installed and the old one is restored in finally, together with the proxy properties.
    SSLContext.setDefault( tls );
    try
    {
      Vector heads = new Vector();
      application.setProperty( "httpProxyHost", "127.0.0.1" );
      // Proxy host and port are set on the application context, and the proxy credentials on the
      // message's own context. The raw proxy answers CONNECT with 200, then acts as the TLS server
      // on the same socket, recording the CONNECT head and the tunnelled GET head.
      application.setProperty( "httpProxyPort", "" + raw( "HTTP/1.1 200 Connection established\r\n\r\n", tls, heads ).getLocalPort() );
      assertEquals( 200, message( "https://127.0.0.1:8443/s", context( "httpProxyUser", "pu", "httpProxyPassword", "pp" ), 1 ).send().getStatus() );
      // The CONNECT line names the target host and port and carries the proxy credentials. Inside
      // the tunnel, the GET uses the relative path plus a Host header.
      assertTrue( "" + heads.get( 0 ), ((String) heads.get( 0 )).matches( "CONNECT 127.0.0.1:8443 HTTP/1.1\r\n(?s).*Proxy-Authorization: Basic cHU6cHA=\r\n.*" ) );
      assertTrue( "" + heads.get( 1 ), ((String) heads.get( 1 )).startsWith( "GET /s HTTP/1.1\r\nHost: 127.0.0.1:8443\r\n" ) );
      // A 407 or a 502 answer to CONNECT makes send fail with the paired message.
      String[] answers = { "407 Proxy Authentication Required", "failed proxy authentication", "502 Bad Gateway", "could not create HTTPS tunnel, HTTP status code 502" };
      for ( int i = 0; i < answers.length; i += 2 )
      {
        application.setProperty( "httpProxyPort", "" + raw( "HTTP/1.1 " + answers[ i ] + "\r\nContent-Length: 0\r\n\r\n", null, heads ).getLocalPort() );
        try
        {
          message( "https://127.0.0.1:8443/s", context(), 1 ).send();
          fail();
        }
        catch ( IOException exception )
        {
          assertEquals( answers[ i + 1 ], exception.getMessage() );
        }
      }
    }
    finally
    {
      application.setProperty( "httpProxyHost", null );
      application.setProperty( "httpProxyPort", null );
      SSLContext.setDefault( defaultTLS );
    }
  }

  @Test
  public void testSmartConnections() throws Exception
  {
    // Binding a socket and then closing it yields a port that refuses connections.
    ServerSocket closed = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
    closed.close();
    String url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
    Context context = context( "smartConnections", "true" );
    IOException refused = null;
    try
    {
      message( url, context, 3 ).send();
      fail();
    }
    catch ( ConnectException exception )
    {
      refused = exception;
    }
    try
    {
      message( url, context, 3 ).send();
      fail();
    }
    catch ( ConnectException exception )
    {
      // With smartConnections, the second send throws the very same exception object, so the first
      // refusal is remembered and rethrown.
      assertSame( refused, exception );
    }
  }

  @Test
  public void testReadTimeoutAndLocalAddress() throws Exception
  {
    Vector seen = new Vector();
    HttpContext server = serve( exchange -> {
      seen.add( exchange.getRemoteAddress().getAddress().getHostAddress() );
      if ( exchange.getRequestURI().getPath().equals( "/slow" ) )
        try
        {
          Thread.sleep( 600 );
        }
        catch ( InterruptedException exception )
        {
        }
      reply( exchange, 200, "" );
    } );
    Context context = context();
    // The read timeout is 150 ms and the handler takes 600 ms. A single recorded request shows the
    // timeout is not retried despite three allowed tries.
    context.setProperty( "clientSocketReadTimeout", Integer.valueOf( 150 ) );
    try
    {
      message( url( server, "/slow" ), context, 3 ).send();
      fail();
    }
    catch ( SocketTimeoutException exception )
    {
      assertEquals( 1, seen.size() );
    }
    // localAddress binds the client socket, so the server sees the second loopback address as the
    // source.
    message( url( server, "/" ), context( "localAddress", "127.0.0.2" ), 1 ).send();
    assertEquals( "127.0.0.2", seen.get( 1 ) );
  }

  @Test
  public void testRefusedChallenges() throws Exception
  {
    Vector seen = new Vector();
    HttpContext server = serve( exchange -> {
      String path = exchange.getRequestURI().getPath();
      seen.add( path );
      if ( path.equals( "/proxy" ) )
        reply( exchange, 407, "" );
      else
        reply( exchange, 401, "", "WWW-Authenticate", path.equals( "/n" ) ? "Negotiate" : "Digest realm=\"dr\", nonce=\"n\", qop=\"auth-int\"" );
    } );
    // Each path is paired with its expected SecurityException message: a 407 with no challenge, an
    // unsupported Negotiate scheme, and a Digest challenge offering only auth-int.
    String[] paths = { "/proxy", "proxy authorization refused", "/n", "authorization refused", "/d", "unsupported digest challenge: qop auth-int, algorithm null" };
    for ( int i = 0; i < paths.length; i += 2 )
    {
      try
      {
        message( url( server, paths[ i ] ), context( "authUser", "u", "authPassword", "p" ), 1 ).send();
        fail();
      }
      catch ( SecurityException exception )
      {
        assertEquals( paths[ i + 1 ], exception.getMessage() );
        // Only the unsupported digest challenge raises ClientAuthenticationException.
        assertEquals( i == 4, exception instanceof ClientAuthenticationException );
      }
    }
    // The list fixes how many requests each refusal costs: two for Negotiate and one for each of
    // the others.
    assertEquals( "[/proxy, /n, /n, /d]", seen.toString() );
  }
}
