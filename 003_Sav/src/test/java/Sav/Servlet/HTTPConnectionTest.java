package Sav.Servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Sav.User;
import Sav.Z.DBConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The servlet's pages, in Jetty with the shipped web.xml, on 127.0.0.1 and a free port, over a
 * base in a temporary web root.
 */
public class HTTPConnectionTest
{
/**
 * Class-wide, because base builds the base in it once and every test's server serves the same
 * folder.
 */
@ClassRule
public static TemporaryFolder web = new TemporaryFolder();
Server server;
WebAppContext context;
/**
 * The server's root address with its chosen port, set in start.
 */
String site;

@BeforeClass
public static void base() throws Exception
  {
  User.closesReminders();
  File tab = web.newFile( "people.tab" );
  PrintWriter w = new PrintWriter( tab );
  w.print( "Person; Age; City\nJohn Smith; #42; Paris\nMary Smith; #35; London\nAnna Berg; #29; Paris\n" );
  w.close();
  File items = web.newFile( "items.tab" );
  w = new PrintWriter( items );
  w.println( "Item; Size; Shelf" );
  // 3000 items on shelves S0 to S39 make a View long enough for the shutdown test to catch it
  // running.
  for (int i = 0; i < 3000; i++)
    w.println( "I" + i + "; #" + i + "; S" + i % 40 );
  w.close();
  DBConnection dbc = new DBConnection( new File( web.getRoot(), "Common.ass" ).getPath() );
  dbc.createStatement( "$readTable($file \"" + tab.getPath() + "\", Person, #1, #2, #3)" ).execute();
  dbc.createStatement( "$readTable($file \"" + items.getPath() + "\", Item, #1, #2, #3)" ).execute();
  // Gives John Smith a web page, which the records table shows as a link.
  dbc.createStatement( "Person: John Smith ($WebPage: 'people/john.html')" ).execute();
  dbc.store( null );
  dbc.close();
  }

@Before
public void start() throws Exception
  {
  context = new WebAppContext();
  // The descriptor path rests on the basedir system property, so the tests need it set to the
  // directory that holds 003_Sav.
  context.setDescriptor( new File( System.getProperty( "basedir" ), "003_Sav/src/main/webapp/WEB-INF/web.xml" ).getPath() );
  context.setResourceBase( web.getRoot().getPath() );
  context.setContextPath( "/" );
  // With the parent loader first, the servlet and the test share the same Sav classes, which the
  // shutdown test's cast to HTTPConnection depends on.
  context.setParentLoaderPriority( true );
  // Port 0 lets the system choose a free port, which line start reads back from the first
  // connector.
  server = new Server( new InetSocketAddress( "127.0.0.1", 0 ) );
  server.setHandler( context );
  server.start();
  site = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
  }

@After
public void stop() throws Exception
  {
  server.stop();
  }

static String read (HttpURLConnection c) throws Exception
  {
  // Any status other than 200 fails the test before the body is read.
  assertEquals( 200, c.getResponseCode() );
  InputStream in = c.getInputStream();
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  byte[] b = new byte[8192];
  for (int n; (n = in.read( b )) > 0; )
    out.write( b, 0, n );
  // The body is decoded in the platform's default charset.
  return out.toString();
  }

String get (String query) throws Exception
  {
  return read( (HttpURLConnection)new URL( site + query ).openConnection() );
  }

String post (String form) throws Exception
  {
  HttpURLConnection c = (HttpURLConnection)new URL( site ).openConnection();
  // Turning on output makes the request a POST, and its body is the URL-encoded form.
  c.setDoOutput( true );
  c.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
  OutputStream out = c.getOutputStream();
  out.write( form.getBytes() );
  out.close();
  return read( c );
  }

@Test
public void contentsLinksEachObject() throws Exception
  {
  String page = get( "" );
  // Each link carries the full site address and opens in Frame2.
  assertTrue( page, page.contains( "<A HREF = '" + site + "?SOURCE=Contents&CONTENT=Person' TARGET='Frame2'>Person</A>" ) );
  assertTrue( page, page.contains( "CONTENT=Item'" ) );
  }

@Test
public void attributesFormListsTheAttributesOfTheLinkedObject() throws Exception
  {
  String page = get( "?SOURCE=Contents&CONTENT=Person" );
  assertTrue( page, page.contains( "<INPUT TYPE=HIDDEN NAME='CONTENT' VALUE='Person'>" ) );
  assertTrue( page, page.contains( "<SELECT NAME='KEY_ATTRIBUTE' SIZE=1 MULTIPLE>\n<OPTION>Person</OPTION>" ) );
  assertTrue( page, page.contains( "<SELECT NAME='ATTRIBUTE' SIZE=5 MULTIPLE>\n<OPTION>Age</OPTION>\n<OPTION>City</OPTION>\n</SELECT>" ) );
  assertTrue( page, page.contains( "VALUE='View'>" ) && page.contains( "VALUE='Values'>" ) );
  }

@Test
public void valuesFormListsTheValuesOfEachChosenAttribute() throws Exception
  {
  String page = post( "SOURCE=Attributes&CONTENT=Person&KEY_ATTRIBUTE=Person&ATTRIBUTE=City&SUBMIT=Values" );
  assertTrue( page, page.contains( "<INPUT TYPE=HIDDEN NAME='SOURCE' VALUE='Values'>" ) );
  // Paris is in two rows but is listed once, beside London.
  assertTrue( page, page.contains( "<SELECT NAME='City' SIZE=5 MULTIPLE>\n<OPTION>London</OPTION>\n<OPTION>Paris</OPTION>\n</SELECT>" ) );
  // The key attribute gets its own value list as well, made of the person names.
  assertTrue( page, page.contains( "<SELECT NAME='Person' SIZE=5 MULTIPLE>\n<OPTION>Anna Berg</OPTION>" ) );
  }

@Test
public void recordsTableShowsTheObjectsWithTheChosenValues() throws Exception
  {
  String page = post( "SOURCE=Attributes&CONTENT=Person&KEY_ATTRIBUTE=Person&ATTRIBUTE=Age&ATTRIBUTE=City&SUBMIT=View" );
  assertTrue( page, page.contains( "<TD>\nMary Smith\n</TD>\n<TD>#35\n</TD>\n<TD>London\n</TD>" ) );
  // the host's name has dots, so the page's address goes after it
  assertTrue( page, page.contains( "<A HREF='http://127.0.0.1/people/john.html'> John Smith</A>" ) );
  // Splitting on the row tag gives one piece more than the number of rows, so the 3 means one row
  // for each person.
  assertEquals( 3, page.split( "<TR ALIGN=LEFT>" ).length - 1 );

  // City=Paris names the chosen value of the City list, so only the two people in Paris come back.
  page = post( "SOURCE=Values&CONTENT=Person&KEY_ATTRIBUTE=Person&ATTRIBUTE=Age&City=Paris" );
  assertTrue( page, page.contains( "Anna Berg" ) && page.contains( "John Smith" ) && !page.contains( "Mary Smith" ) );
  assertFalse( page, page.contains( "interrupted" ) );
  }

@Test
public void otherParametersAndMissingAttributesGiveTheirErrors() throws Exception
  {
  // Parameters that fit none of the known page forms are echoed back in the error, and View or
  // Values without any ATTRIBUTE gives the missing-attribute error.
  assertTrue( get( "?a=b" ).contains( "Error: parameters=a=b<BR>" ) );
  assertTrue( post( "SOURCE=Other" ).contains( "Error: parameters=SOURCE=Other<BR>" ) );
  assertTrue( post( "SOURCE=Attributes&CONTENT=Person&SUBMIT=View" ).contains( "Error: No selected attributes" ) );
  assertTrue( post( "SOURCE=Attributes&CONTENT=Person&SUBMIT=Values" ).contains( "Error: No selected attributes" ) );
  }

@Test(timeout = 60000)
public void shutdownInterruptsTheRunningQueryAndWaitsForIt() throws Exception
  {
  // Takes the servlet instance out of Jetty's holder so the test can count its running services
  // and call destroy directly.
  final HTTPConnection servlet = (HTTPConnection)((ServletHolder.Wrapper)context.getServletHandler().getServlet( "Sav" ).getServlet()).getWrapped();
  // A one-element array lets the request thread hand its page back to the test.
  final String[] page = new String[1];
  Thread request = new Thread()
    {
    public void run()
      {
      // Viewing all 3000 items with two attributes runs long enough for destroy to catch it. An
      // exception is kept as the page text, so the check after join still has a string.
      try { page[0] = post( "SOURCE=Attributes&CONTENT=Item&KEY_ATTRIBUTE=Item&ATTRIBUTE=Size&ATTRIBUTE=Shelf&SUBMIT=View" ); }
      catch (Exception e) { page[0] = e.toString(); }
      }
    };
  request.start();
  // Destroys only once the servlet counts the request as running.
  assertTrue( User.waitFor( new Callable<Boolean>() { public Boolean call() { return servlet.numServices() > 0; } } ) );
  servlet.destroy();
  // destroy returns after the running service has ended, so the count is already zero.
  assertEquals( 0, servlet.numServices() );
  request.join();
  // The reply carries the interruption notice and lacks the last item, I2999, so retrieval stopped
  // before the end.
  assertTrue( page[0], page[0].contains( "Process was interrupted and retrieval is not complete possibly." ) );
  assertFalse( page[0], page[0].contains( ">I2999\n" ) );
  }
}
