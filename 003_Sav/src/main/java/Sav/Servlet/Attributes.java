/*
 * Lists the properties of the object named by the CONTENT parameter, as a form for picking table
 * columns. fill runs a query through a new DBConnection that shares the servlet's commutator and
 * keeps the printed text in sList. write then renders a form that posts back to the servlet, with
 * the object name in a one-row list, the output lines in a five-row list, and View and Values
 * buttons. fill must run before write; if the query printed nothing, sList stays null.
 */
package Sav.Servlet;

import Sav.Z.BC;
import Sav.Z.DBConnection;
import Sav.Z.Parameters;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// View named object's properties.
class Attributes
{
/**
 * Servlet that created this task; it supplies the commutator, name wrapping, list rendering and
 * the shutdown state.
 */
HTTPConnection cc;
String content; // query object
String sList; // list of object's properties (attributes)

Attributes (HTTPConnection cc, Parameters pp)
  {
  this.cc = cc;
  content = pp.getValue( "CONTENT" );
  }

void fill () throws IOException
  {
  DBConnection dc = new DBConnection( false );
  dc.setCommutator( cc.comm );
  // The object name goes through wrap before it is placed inside the query text.
  String s = "$printName(, (" + cc.wrap( content ) + "))";
  dc.createStatement( s ).execute();
  StringWriter stringWriter = dc.getStringWriter();
  // An empty buffer leaves sList null, and write then shows an empty ATTRIBUTE list because
  // writeList skips a null list.
  if (stringWriter.getBuffer().length() != 0)
    {
    // prepare answer
    sList = stringWriter.getBuffer().toString();
    // initialize stream for possible other attempts
    dc.setStringWriter( new StringWriter() );
    }
  dc.close();
  }

void write (HttpServletRequest rq, HttpServletResponse rs) throws IOException
  {
  String selfServer = rq.getServerName();
  int selfPort = rq.getServerPort();
  String selfServlet = rq.getServletPath();
  String thisPage = "http://"+selfServer+":"+selfPort+selfServlet;
  // encodeUrl may add the session ID to the address so that the form post stays in the same
  // session.
  thisPage = rs.encodeUrl( thisPage );
  PrintWriter out = rs.getWriter();
  out.println( "<HTML>" );
  out.println( "<BODY>" );
  out.print( "<FORM ACTION='" );
  out.print( thisPage );
  out.println( "' METHOD='POST'>" );
  // SOURCE=Attributes makes doPost route this form by its SUBMIT button, to Records for View and
  // to Values for Values.
  out.println( "<INPUT TYPE=HIDDEN NAME='SOURCE' VALUE='Attributes'>" );
  out.print( "<INPUT TYPE=HIDDEN NAME='CONTENT' VALUE='" );
  out.print( BC.toHTMLText( content ) );
  out.println( "'>" );
  out.println( "Select attributes for table view or for values of detail table view.<BR>" );
  out.println( "<TABLE>" );
  out.println( "<TR>" );
  out.println( "<TD>" );
  // The single object name is shown as a list of one, because writeList splits its text at line
  // breaks.
  cc.writeList( out, "KEY_ATTRIBUTE", content, 1 ); // list box one row high
  out.println( "</TD>" );
  out.println( "</TR>" );
  out.println( "<TR>" );
  out.println( "<TD>" );
  cc.writeList( out, "ATTRIBUTE", sList, 5 ); // list box five rows high
  out.println( "</TD>" );
  out.println( "</TR>" );
  out.println( "</TABLE>" );
  out.println( "<INPUT TYPE=SUBMIT NAME='SUBMIT' VALUE='View'>" );
  out.println( "<INPUT TYPE=SUBMIT NAME='SUBMIT' VALUE='Values'>" );
  out.println( "<INPUT TYPE=RESET VALUE='Reset'>" );
  out.println( "</FORM>" );
  if (cc.isShuttingDown())
    out.println( "Process was interrupted and retrieval is not complete possibly." );
  out.println( "</BODY>" );
  out.println( "</HTML>" );
  out.close();
  } // write
} // Attributes
