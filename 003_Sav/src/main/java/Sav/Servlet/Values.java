/*
 * Builds an HTML form for picking attribute values. The constructor takes CONTENT, KEY_ATTRIBUTE
 * and the ATTRIBUTE list from the request parameters. fill() runs a $printName statement through a
 * DBConnection for each selected attribute and keeps each output text in sList0 or sList, and
 * write() renders the form, passing those texts to cc.writeList. fill() must run before write(),
 * which reads sList entry by entry. Both methods check cc.isShuttingDown(), so lists can stay
 * unfilled, and the page then says retrieval may be incomplete.
 */
package Sav.Servlet;

import Sav.Z.BC;
import Sav.Z.DBConnection;
import Sav.Z.Parameters;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class Values
{
HTTPConnection cc;
String content, attribute0, attribute[], sList0, sList[];

Values (HTTPConnection cc, Parameters pr)
	{this.cc=cc;
	 content=pr.getValue("CONTENT");
	 attribute0=pr.getValue("KEY_ATTRIBUTE");
	 // getValues splits the comma-joined values of a repeated ATTRIBUTE key; it returns null when
	 // the key is absent, which fill and write treat as no attributes selected.
	 attribute=pr.getValues("ATTRIBUTE");
	}

/**
 * Counts k from its first occurrence onward until indexOf finds no more; for "a\nb\n" and '\n' it
 * returns 2.
 */
int countChar(String s, char k)
	{
		int pos, i=0, sl=s.length();
		pos=s.indexOf(k, i);
		for (; pos<sl && pos>0; i++)
			pos=s.indexOf(k, pos+1);
		return i;
	}

void fill() throws IOException
	{
	 int i;
	 StringWriter out;
	 String st, inst;
	 // When no attribute was selected, nothing is queried and sList0 and sList stay null.
	 if (attribute0!=null || attribute!=null)
		{
		DBConnection dbc = new DBConnection(false);
		dbc.setCommutator(cc.comm);
		if (attribute0!=null)
			{
			inst="$printName(,[" +cc.wrap(attribute0) + ":])";
			dbc.createStatement(inst).execute();
			out=dbc.getStringWriter();
			if (out.getBuffer().length()!=0)
				{
				sList0=out.getBuffer().toString();
				// A fresh writer keeps the next statement's output from being mixed into this
				// text.
				dbc.setStringWriter(new StringWriter());
				// Lowers the output limit by what this statement produced, so later statements on
				// this connection get only what remains.
				dbc.setStringOutLimit(dbc.getStringOutLimit()-out.getBuffer().length());
				}
			}
		if (attribute!=null)
			{
			sList=new String[attribute.length];
			// On shutdown the loop stops early, leaving the rest of sList null.
			for (i=0; i<attribute.length && !cc.isShuttingDown(); i++)
				{
				inst="$printName(, (" + cc.wrap(attribute[i]) + "))";
				dbc.createStatement(inst).execute();
				st=dbc.getStringWriter().getBuffer().toString();
				dbc.setStringWriter(new StringWriter());
				// With wrapped attribute A and content C, one output line gives the filter "A:",
				// and more lines give "A:(C:)".
				if (countChar(st, '\n')==1)
					st=cc.wrap(attribute[i]) + ":";
				else
					st=cc.wrap(attribute[i])+":"+"("+cc.wrap(content)+":)";
				inst="$printName(,[" + st + "])";
				dbc.createStatement(inst).execute();
				out=dbc.getStringWriter();
				// Empty output leaves sList[i] null and the limit unchanged.
				if (out.getBuffer().length()!=0)
					{
					sList[i]=out.getBuffer().toString();
					dbc.setStringWriter(new StringWriter());
					dbc.setStringOutLimit(dbc.getStringOutLimit()-out.getBuffer().length());
					}
				}
			}
		dbc.close();
		}
	}

void write(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
	 int i;
	 String host=request.getServerName();
	 int port=request.getServerPort();
	 String path=request.getServletPath();
	 // encodeUrl lets the container add a session ID; the form posts back to this same servlet
	 // path.
	 String url=response.encodeUrl("http://"+host+":"+port+path);
	 PrintWriter out=response.getWriter();
	 out.println("<HTML>");
	 out.println("<BODY>");
	 // Without any selected attribute, the page holds only an error message and no form.
	 if (attribute0==null && attribute==null)
		{
		out.print("Error: No selected attributes");
		out.println("</BODY>");
		out.println("</HTML>");
		out.close();
		return;
		}
	 out.print("<FORM ACTION='");
	 out.print(url);
	 out.println("' METHOD='POST' TARGET='Frame3'>");
	 // Hidden fields post SOURCE=Values and CONTENT, escaped by BC.toHTMLText so quotes and angle
	 // brackets cannot end the attribute value.
	 out.println("<INPUT TYPE=HIDDEN NAME='SOURCE' VALUE='Values'>");
	 out.print("<INPUT TYPE=HIDDEN NAME='CONTENT' VALUE='");
	 out.print(BC.toHTMLText(content));
	 out.println("'>");
	 out.print("Select attribute names (at the left) and attribute values for table view.");
	 out.println("Values are connected: by OR in one list, by AND in different lists.<BR>");
	 out.println("<TABLE NOWRAP>");
	 // Headings come in the same order as the value columns of the next row: the key-attribute
	 // list, then each selected attribute.
	 out.println("<TR VALIGN=BOTTOM ALIGN=LEFT>");
	 out.print("<TD>");
	 cc.writeList(out, "KEY_ATTRIBUTE", content, 1);
	 out.println("</TD>");
	 if (attribute0!=null)
		{
		out.print("<TD>");
		out.print(BC.toHTMLText(attribute0));
		out.println(": ");
		out.println("</TD>");
		}
	 if (attribute!=null)
		for (i=0; i<attribute.length; i++)
			{
			out.print("<TD>");
			out.print(BC.toHTMLText(attribute[i]));
			out.println(": ");
			out.println("</TD>");
			}
	 out.println("</TR>");
	 out.println("<TR VALIGN=TOP ALIGN=LEFT>");
	 out.print("<TD>");
	 String attrList=null;
	 // On shutdown no query runs, and attrList reaches writeList as null.
	 if (!cc.isShuttingDown())
		{
		DBConnection dbc = new DBConnection(false);
		dbc.setCommutator(cc.comm);
		dbc.createStatement("$printName(, (" + cc.wrap(content) + "))").execute();
		StringWriter out0=dbc.getStringWriter();
		if (out0.getBuffer().length()!=0)
			{
			attrList=out0.getBuffer().toString();
			dbc.setStringWriter(new StringWriter());
			}
		dbc.close();
		}
	 cc.writeList(out, "ATTRIBUTE", attrList, 5);
	 out.println("</TD>");
	 if (attribute0!=null)
		{
		out.println("<TD>");
		cc.writeList(out, attribute0, sList0, 5);
		out.println("</TD>");
		}
	 if (attribute!=null)
		for (i=0; i<attribute.length; i++)
			{
			out.println("<TD>");
			// sList[i] is null when fill stopped early or the statement printed nothing.
			cc.writeList(out, attribute[i], sList[i], 5);
			out.println("</TD>");
			}
	 out.println("</TR>");
	 out.println("</TABLE>");
	 out.println("<INPUT TYPE=SUBMIT VALUE='View'>");
	 out.println("<INPUT TYPE=RESET VALUE='Reset'>");
	 out.println("</FORM>");
	 if (cc.isShuttingDown())
		out.println("Process was interrupted and retrieval is not complete possibly.");
	 out.println("</BODY>");
	 out.println("</HTML>");
	 out.close();
	}
}
