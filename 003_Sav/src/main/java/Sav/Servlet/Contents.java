package Sav.Servlet;

import Sav.Z.BC;
import Sav.Z.DBConnection;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Overview objects in database.
class Contents
{
HTTPConnection cc;
String sList; // list of objects

Contents (HTTPConnection cc)
  {
  this.cc = cc;
  }

/**
 * Empty query output leaves sList null.
 */
void fill () throws IOException
  {
  DBConnection dc = new DBConnection( false );
  dc.setCommutator( cc.comm );
  dc.createStatement( "$printName(, ($Contents))" ).execute(); // list first level objects
  StringWriter stringWriter = dc.getStringWriter();
  if (stringWriter.getBuffer().length() != 0)
    {
    // initialize stream for possible other attempts
    dc.setStringWriter( new StringWriter() );
    // prepare answer
    sList = stringWriter.getBuffer().toString();
    }
  dc.close();
  }

/**
 * Writes no page at all when the query printed nothing.
 */
void write (HttpServletRequest rq, HttpServletResponse rs) throws IOException
  {
  if (sList != null)
    {
    String selfServer = rq.getServerName();
    int selfPort = rq.getServerPort();
    String selfServlet = rq.getServletPath();
    String thisPage = "http://"+selfServer+":"+selfPort+selfServlet;
    // Not encoded for URL.
    PrintWriter out = rs.getWriter();
    out.println( "<HTML>" );
    out.println( "<BODY>" );
    // One object name per line; runs of line breaks yield no empty tokens.
    StringTokenizer st = new StringTokenizer( sList, "\n\r" );
    try
      {
      while (st.hasMoreTokens() && !cc.isShuttingDown())
        {
        String obj = st.nextToken();
        // Hides names made of '$' plus an upper-case letter, e.g. "$Contents"; "$x", "$" and "abc"
        // are listed.
        if (obj.length() < 2 || obj.charAt(0) != '$' || obj.charAt(1) < 'A' || obj.charAt(1) > 'Z')
          {
          // must be non-system object, we do not provide view of internal object
          out.print( "<A HREF = '" );
          out.print( thisPage );
          // The link is a GET with SOURCE=Contents, which doGet sends to makeAttributes; the name
          // is query-encoded here and HTML-escaped as the link text.
          out.print( "?SOURCE=Contents&CONTENT=" );
          out.print( BC.toQueryString( obj ) );
          out.print( "' TARGET='Frame2'>" );
          out.print( BC.toHTMLText( obj ) );
          out.println( "</A><BR>" );
          }
        } // loop among items
      }
    finally
      {
      // Runs even when writing fails or the loop ends on shutdown, so the page is always closed.
      if (cc.isShuttingDown())
        out.println( "Process was interrupted and retrieval is not complete possibly." );
      out.println( "</BODY>" );
      out.println( "</HTML>" );
      out.close();
      }
    } // else do nothing if no objects were listed
  } // write
} // Contents
