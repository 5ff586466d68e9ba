/*
 * Servlet that routes each request to a task object, whose fill runs a database query and whose
 * write renders the HTML page. A GET with no query string lists the objects through Contents, and
 * a GET with SOURCE=Contents shows Attributes. A POST from the Attributes form goes to Values or
 * Records according to the button, and a POST from Values goes to Records. Any other request gets
 * an error page. Every request is counted in service, and destroy switches the shared Commutator
 * off and waits until the count falls to zero. The tasks poll isShuttingDown so they can stop
 * early. init must run first, because it sets the database defaults and creates comm.
 */
package Sav.Servlet;

import Sav.Processor.Concept;
import Sav.Z.BC;
import Sav.Z.Commutator;
import Sav.Z.DBConnection;
import Sav.Z.Parameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTTPConnection extends HttpServlet
{
/**
 * One commutator shared by all requests and handed to each DBConnection; its off state is the
 * shutdown signal that the tasks poll.
 */
Commutator comm;
/**
 * Number of requests currently inside service; it is read and changed only through the
 * synchronized methods entering, leaving and numServices.
 */
int serviceCounter;

public void destroy()
  {
  // Set first, so that running tasks leave their loops and finish sooner.
  setShuttingDown( true );
  // Checks once a second; an interrupted sleep is ignored and the wait goes on.
  while (numServices()>0)
    {
    try { Thread.sleep(1000); }
    catch (InterruptedException e) {}
    }
  }

public void doGet (HttpServletRequest rq, HttpServletResponse rs) throws ServletException, IOException
  {
  // The response charset is the JVM's file.encoding, which is also used to decode the query when
  // the request declares no encoding.
  String charset = System.getProperty( "file.encoding" );
  rs.setContentType( "text/html;CHARSET="+charset );
  String sParam = rq.getQueryString();
  if (sParam == null)
    makeContents( rq, rs );
  else
    {
    String rcharset = rq.getCharacterEncoding();
    if (rcharset == null)
      rcharset = charset;
    // The query string becomes bytes in the request charset, so Parameters parses bytes here just
    // as it does for a POST body.
    byte [] buf = new BC( sParam, rcharset ).getBuf();
    Parameters pp = new Parameters( buf );
    String source = pp.getValue( "SOURCE" );
    // Only links built by the Contents page carry SOURCE=Contents; any other GET query gets the
    // error page.
    if (source != null && source.equals( "Contents" ))
      makeAttributes( rq, rs, pp );
    else
      makeError( sParam, charset, rs.getWriter() );
    } // parameters exist
  }

public void doPost (HttpServletRequest rq, HttpServletResponse rs) throws ServletException, IOException
  {
  String charset = System.getProperty( "file.encoding" );
  rs.setContentType( "text/html;CHARSET="+charset );
  ServletInputStream sis = rq.getInputStream();
  // a body of no declared length is read to its end
  byte [] buf = rq.getContentLength() < 0 ? sis.readAllBytes() : new byte[ rq.getContentLength() ];
  sis.readLine( buf, 0, buf.length );
  sis.close();
  Parameters pp = new Parameters( buf );
  String source = pp.getValue( "SOURCE" );
  if (source == null)
    {
    // The error page echoes the decoded body so that a wrong charset or a garbled form can be
    // seen.
    makeError( BC.fromQueryString( buf ), charset, rs.getWriter() );
    return;
    }
  else
    {
    if (source.equals( "Attributes" ))
      {
      String button = pp.getValue( "SUBMIT" );
      if (button == null)
        makeError( BC.fromQueryString( buf ), charset, rs.getWriter() );
      else if (button.equals( "Values" ))
        makeValues( rq, rs, pp );
      else if (button.equals( "View" ))
        makeRecords( rq, rs, pp );
      else
        makeError( BC.fromQueryString( buf ), charset, rs.getWriter() );
      }
    else if (source.equals( "Values" ))
      makeRecords( rq, rs, pp );
    else
      makeError( BC.fromQueryString( buf ), charset, rs.getWriter() );
    }
  }

synchronized void entering()
  {
  ++serviceCounter;
  }

public String getServletInfo()
  {
  return "Sav Z Servlet 0.3 99/09, (c) 1999 Sav";
  }

public void init (ServletConfig in) throws ServletException
  {
  super.init( in );
  String dbPath;
  // dbName names the database file relative to the web application root; the default is
  // Common.ass, and getRealPath turns it into a disk path.
  String dbPathStart = getInitParameter( "dbName" );
  if (dbPathStart != null)
    dbPath = in.getServletContext().getRealPath( "/" + dbPathStart );
  else
    dbPath = in.getServletContext().getRealPath( "/Common.ass" );
  // These are static defaults, so every DBConnection that the tasks create later picks them up.
  DBConnection.defaultDBPath = dbPath;
  String stringOutLimitS = getInitParameter( "stringOutLimit" );
  if (stringOutLimitS != null)
    DBConnection.defaultStringOutLimit = Integer.parseInt( stringOutLimitS );
  comm = new Commutator();
  }

boolean isShuttingDown()
  {
  return comm.isOff();
  }

synchronized void leaving()
  {
  --serviceCounter;
  }

void makeAttributes (HttpServletRequest rq, HttpServletResponse
  rs, Parameters pp) throws ServletException, IOException
  {
  Attributes task = new Attributes( this, pp );
  task.fill();
  task.write( rq, rs );
  }


void makeContents (HttpServletRequest rq, HttpServletResponse rs) throws ServletException, IOException
  {
  Contents task = new Contents( this );
  task.fill();
  task.write( rq, rs );
  }

void makeError (String sParam, String charset, PrintWriter out)
  {
  out.println( "<HTML>" );
  out.println( "<BODY>" );
  out.print( "Error: parameters="+BC.toHTMLText( sParam ) );
  out.println( "<BR>" );
  out.println( "Possible causes:<BR>" );
  out.println( "character set != "+charset+"<BR>" );
  out.println( "web browser < 4.0<BR>" );
  out.println( "other ...<BR>" );
  out.println( "</BODY>" );
  out.println( "</HTML>" );
  out.close();
  }

void makeRecords (HttpServletRequest rq, HttpServletResponse
  rs, Parameters pp) throws ServletException, IOException
  {
  Records task = new Records( this, pp );
  task.fill();
  task.write( rq, rs );
  }

void makeValues (HttpServletRequest rq, HttpServletResponse
  rs, Parameters pp) throws ServletException, IOException
  {
  Values task = new Values( this, pp );
  task.fill();
  task.write( rq, rs );
  }

synchronized int numServices()
  {
  return serviceCounter;
  }

/**
 * Every request is counted whatever its method, and finally decrements the count even when a
 * handler throws, so destroy does not wait on a request that has already ended.
 */
public void service (HttpServletRequest rq, HttpServletResponse rs) throws ServletException, IOException
  {
  entering();
  try
    { super.service( rq, rs ); }
  finally
    { leaving(); }
  }

void setShuttingDown (boolean b)
  {
  comm.setOff( b );
  }

String wrap (String s)
  {
  return Concept.wrap( s );
  }

/**
 * Renders a multi-select list called name with size visible rows and one option per non-empty line
 * of sList; a null sList gives an empty list.
 */
void writeList (PrintWriter out, String name, String sList, int size)
  {
  String nameHTML = BC.toHTMLText( name );
  out.print( "<SELECT NAME='" );
  out.print( nameHTML );
  out.println( "' SIZE="+size+" MULTIPLE>" );
  if (sList != null)
    {
    StringTokenizer st = new StringTokenizer( sList, "\n\r" );
    // Once shutdown starts, the loop stops and the list stays partial.
    while (st.hasMoreTokens() && !isShuttingDown())
      {
      String value = st.nextToken();
      // Lines for which Concept.isSpecific is true are left out of the list.
      if (!Concept.isSpecific( value ))
        {
        String valueHTML = BC.toHTMLText( value );
        out.print( "<OPTION>" );
        out.print( valueHTML );
        out.println( "</OPTION>" );
        }
      }
    }
  out.println( "</SELECT>" );
  }
} // HTTPConnection
