/*
 * Builds and runs a table query from the Attributes or Values form, then renders the result as an
 * HTML table. The constructor reads CONTENT, KEY_ATTRIBUTE and ATTRIBUTE. When both selections are
 * absent it stops, and fill and write test the same condition. Otherwise it builds a term for the
 * object from the values posted under the object's own name, and attribute terms from the
 * parameters that follow pp.getIndex up to SUBMIT. fill joins these terms and the selected columns
 * into one query and keeps the printed output in sList. write prints a heading row, a row of
 * column names and one row per output line after the first.
 */
package Sav.Servlet;

import Sav.Z.BC;
import Sav.Z.DBConnection;
import Sav.Z.Fielder;
import Sav.Z.Parameters;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Records
{
HTTPConnection cc;
String content; // query object
String keyAttribute; // optional query
String [] attributes; // optional query
/**
 * Object term: the wrapped object name, a colon, then its selected values, with several values
 * enclosed in braces and separated by commas.
 */
StringBuffer contentValues;
/**
 * Comma-joined name:value terms for the attribute conditions; it stays null when there are none.
 */
StringBuffer attributeValues;
String sList; // table view

Records (HTTPConnection cc, Parameters pp)
  {
  this.cc = cc;
  // prepare parameters values text for queries
  content = pp.getValue( "CONTENT" );
  keyAttribute = pp.getValue( "KEY_ATTRIBUTE" );
  attributes = pp.getValues( "ATTRIBUTE" );
  // Returning here leaves contentValues and attributeValues null; fill and write return before
  // they would use them.
  if (keyAttribute == null && attributes == null)
    return; // nothing selected
  // complete values which exist already
  contentValues = new StringBuffer();
  // For example, object X with values a and b gives wrap(X):{wrap(a),wrap(b)}, one value a gives
  // wrap(X):wrap(a), and no values leaves wrap(X): alone.
  contentValues.append( cc.wrap( content ) ).append( ":" );
  String [] cVal = pp.getValues( content );
  if (cVal != null)
    {
    if (cVal.length > 1) // not only one value?
      contentValues.append( "{" );
    contentValues.append( cc.wrap( cVal[0] ) ); // at least one element is specified
    for (int i=1; i<cVal.length; ++i)
      contentValues.append( "," ).append( cc.wrap( cVal[i] ) );
    if (cVal.length > 1)
      contentValues.append( "}" ); // end of disjunction
    }
  boolean firstAssignedAttribute = true;
  int length = pp.getNames().length;
  // The scan starts just after the position that pp.getIndex returns and ends at SUBMIT or at the
  // last parameter; each parameter becomes a term shaped like the object term.
  int startFrom = pp.getIndex() + 1;
  for (int i=startFrom; i<length; ++i)
    {
    String pName = pp.getName( i );
    if (pName.equals( "SUBMIT" ))
      break; // attribute terms end at the submit button
    // The buffer is created only when the first term is found, so it stays null if no parameter
    // lies in that range, and fill and write then leave out the parenthesized part.
    if (firstAssignedAttribute)
      {
      firstAssignedAttribute = false;
      attributeValues = new StringBuffer();
      }
    else
      attributeValues.append( "," );
    String [] pVal = pp.getValues( i );
    // starting the attribute query term
    attributeValues.append( cc.wrap( pName ) ).append( ":" );
    if (pVal.length > 1)
      attributeValues.append( "{" );
    attributeValues.append( cc.wrap( pVal[0] ) ); // at least one element is specified
    for (int j=1; j<pVal.length; ++j)
      attributeValues.append( "," ).append( cc.wrap( pVal[j] ) );
    if (pVal.length > 1)
      attributeValues.append( "}" ); // end of disjunction
    } // enumerating parameters of attribute query part
  } // Records

void fill () throws IOException
  {
  if (keyAttribute == null && attributes == null)
    return;
  // For object X with value a, key attribute chosen, columns P and Q and no attribute terms, the
  // result is $printTable(, wrap(X):wrap(a),wrap(X),$WebPage,wrap(P),wrap(Q)); an attribute term
  // R:r adds (wrap(R):wrap(r)) right after the object term.
  StringBuffer queryName = new StringBuffer();
  queryName.append( "$printTable(, " ).append( contentValues );
  if (attributeValues != null)
    queryName.append( "(" ).append( attributeValues ).append( ")" );
  queryName.append( "," );
  if (keyAttribute != null)
    {
    // With a key attribute, the object name and $WebPage are put ahead of the other columns, which
    // is why write reads a key field and then a page address.
    queryName.append( cc.wrap( content ) );
    queryName.append( ",$WebPage" );
    }
  if (attributes != null)
    for (int i=0; i<attributes.length; ++i)
      queryName.append( "," ).append( cc.wrap( attributes[i] ) );
  queryName.append( ")" );
  DBConnection dc = new DBConnection( false );
  dc.setCommutator( cc.comm );
  dc.createStatement( queryName.toString() ).execute();
  StringWriter stringWriter = dc.getStringWriter();
  // Empty output leaves sList null, and write reports a failure of retrieval that echoes the query
  // terms.
  if (stringWriter.getBuffer().length() != 0)
    // prepare answer
    sList = stringWriter.getBuffer().toString();
  dc.close();
  } // fill

void write (HttpServletRequest rq, HttpServletResponse rs) throws IOException
  {
  String selfServer = rq.getServerName();
  int selfPort = rq.getServerPort();
  String selfServlet = rq.getServletPath();
  String thisPage = "http://"+selfServer+":"+selfPort+selfServlet;
  // The returned string is not assigned, so thisPage keeps its unencoded value.
  rs.encodeUrl( thisPage );
  PrintWriter out = rs.getWriter();
  out.println( "<HTML>" );
  out.println( "<BODY>" );
  // Same test as in the constructor; with no selection, contentValues is null and the error page
  // must not touch it.
  if (keyAttribute == null && attributes == null)
    {
    out.print( "Error: No selected attributes" );
    out.println( "</BODY>" );
    out.println( "</HTML>" );
    out.close();
    return;
    }
  if (sList == null)
    {
    out.print( "Failure of retrieve: <BR>" );
    out.print( BC.toHTMLText( contentValues.toString() ) );
    if (attributeValues != null)
      {
      out.print( "(" );
      out.print( BC.toHTMLText( attributeValues.toString() ) );
      out.print( ")" );
      }
    out.println();
    out.println( "</BODY>" );
    out.println( "</HTML>" );
    out.close();
    return;
    }
  // The first row holds only the object name, and the second row holds the key attribute and then
  // the attribute names, in the column order of the query.
  out.println( "<TABLE RULES=ALL BORDER=1>" );
  out.println( "<TR>" );
  out.print( "<TD><B>" );
  out.println( BC.toHTMLText( content ) );
  out.println( "</TD>" );
  out.println( "</TR>" );
  out.println( "<TR VALIGN=BOTTOM ALIGN=LEFT>" );
  if (keyAttribute != null)
    {
    out.print( "<TD>" );
    out.println( BC.toHTMLText( keyAttribute ) );
    out.println( "</TD>" );
    }
  if (attributes != null)
    {
    for (int i=0; i<attributes.length; ++i)
      {
      out.print( "<TD>" );
      out.println( BC.toHTMLText( attributes[i] ) );
      out.println( "</TD>" );
      }
    }
  out.println( "</TR>" );
  try
    {
    // Table rows are generated from the second line;
    // the first line is skipped.
    LineNumberReader stList = new LineNumberReader( new StringReader( sList ) );
    String sLine;
    stList.readLine();
    int numRows = 0;
    for (sLine=stList.readLine(); sLine!=null; sLine=stList.readLine())
      {
      // Checked before each row; after a break, finally still closes the table and the page.
      if (cc.isShuttingDown())
        break;
      out.println( "<TR ALIGN=LEFT>" );
      // Fielder splits the line into fields; a line that has no fields produces no cells.
      Fielder ff = new Fielder( sLine );
      if (ff.hasMoreElements())
        {
        int numColumns = 0;
        out.println( "<TD>" ); // next line build the cell's content
        // The first field is the row's key, and with a key attribute the next field is the page
        // address, matching the $WebPage position in the query.
        String key = ff.nextField();
        if (keyAttribute != null && ff.hasMoreElements())
          {
          String webPageAddress = ff.nextField();
          // An empty address prints the key as plain text with no link.
          if (webPageAddress.length() > 0)
            {
            if (selfServer.indexOf('.') < 0) // no dot in host name: the page's place on disk
              out.print( "<A HREF='file:///" + rq.getRealPath( "/" + webPageAddress ) );
            else // at least one dot is in host name: the page's address on that host
              out.print( "<A HREF='http://" + selfServer + "/" + webPageAddress );
            out.print( "'> " );
            out.print( BC.toHTMLText( key ) );
            out.println( "</A>" );
            }
          else
            out.println( BC.toHTMLText( key ) );
          }
        else
          out.println( BC.toHTMLText( key ) );
        out.println( "</TD>" ); // end of 'key' cell
        ++numColumns;
        // The remaining fields become value cells, in the order of the selected attributes.
        while (ff.hasMoreElements())
          {
          // next line build the cell's content
          String field = ff.nextField();
          out.print( "<TD>" );
          out.println( BC.toHTMLText( field ) );
          out.println( "</TD>" ); // end of a value cell
          ++numColumns;
          }
        out.println( "</TR>" );
        ++numRows;
        }
      } // loop among table rows
    }
  finally
    {
    // Runs even if reading or splitting a line throws, so the table and page are always closed and
    // an interrupted run is reported.
    out.println( "</TABLE>" );
    if (cc.isShuttingDown())
      out.println( "Process was interrupted and retrieval is not complete possibly." );
    out.println( "</BODY>" );
    out.println( "</HTML>" );
    out.close();
    }
  } // write
} // Records
