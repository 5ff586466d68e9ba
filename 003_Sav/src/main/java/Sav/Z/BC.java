/*
 * A ByteArrayOutputStream with buf and count exposed, filled by encoding a string (default or
 * named charset) or by wrapping a given array. Static helpers escape and unescape five HTML
 * characters as three-digit references and convert text to and from +/%XX query encoding.
 * fromQueryString(String, enc) first encodes through a BC, then decodes those bytes.
 */
package Sav.Z;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class BC extends ByteArrayOutputStream
{
public BC(String string)
	{
	super(string.length());
	OutputStreamWriter osw=new OutputStreamWriter(this);
	try
		{
		osw.write(string, 0, string.length());
		// Closing flushes the encoder, so the bytes reach buf only here.
		osw.close();
		}
	catch (IOException e)
		{}
	}

public BC(String string, String enc) throws UnsupportedEncodingException
	{
	super(string.length());
	OutputStreamWriter osw=new OutputStreamWriter(this, enc);
	try
		{
		osw.write(string, 0, string.length());
		osw.close();
		}
	catch (IOException e)
		{}
	}

public BC(byte [] buf)
	{
	// The caller's array is used without copying, so it is shared with this buffer.
	count=buf.length;
	this.buf=buf;
	}

public BC(byte [] buf, int count)
	{
	this.count=count;
	this.buf=buf;
	}

public static String fromHTMLText(String string)
	{
	char c, d[]=new char[string.length()];
	int j, i;
	for (i=j=0; j<d.length; j++)
		{
		c=string.charAt(j);
		// Decodes only the form "&#" plus exactly three digits, with no trailing ';', which
		// matches what toHTMLText writes; "&#062" becomes '>'.
		if (c=='&' && j+4<d.length && string.charAt(j+1)=='#' && isDigits(string, j+2, j+5))
			{
			// Moves j to the first digit; after the parse, j+=2 and the loop's j++ step past all
			// three digits.
			j+=2;
			d[i++]=(char)Integer.parseInt(string.substring(j, j+3));
			j+=2;
			}
		else
			d[i++]=c;
		}
	return new String(d, 0, i);
	}

private static boolean isDigits(String s, int from, int to)
	{
	for (int k=from; k<to; k++)
		{
		char x=s.charAt(k);
		if (x<'0' || x>'9')
			return false;
		}
	return true;
	}

public static String fromQueryString(String string, String enc) throws UnsupportedEncodingException
	{
	BC bc=new BC(string, enc);
	return fromQueryString(bc.buf);
	}

public static String fromQueryString(byte [] buf)
	{
	return fromQueryString(buf, 0, buf.length);
	}

public static String fromQueryString(byte [] buf, int off, int len)
	{
	int bje, bjb;
	char bk;
	byte tb[]=new byte[len];
	for (bje=off+len, bjb=off, off=0; bjb<bje; bjb++, off++)
		{
		// Masked to 0..255 so bytes above 127 keep their value.
		bk=(char)(buf[bjb] & 0xFF);
		// Needs two bytes after '%'; otherwise '%' is copied as is. Digits above 'F' are read as
		// lowercase hex, so "%3e" and "%3E" both give 3<<4|14 = 62.
		if (bk=='%' && bjb+2<bje)
			{
			bjb++;
			bk=(char)(buf[bjb]);
			if (bk<='9')
				tb[off]=(byte)(bk-'0');
			else if (bk<='F')
				tb[off]=(byte)(bk-'A'+10);
			else
				tb[off]=(byte)(bk-'a'+10);
			tb[off]<<=4;
			bjb++;
			bk=(char)(buf[bjb]);
			if (bk<='9')
				tb[off]|=(byte)(bk-'0');
			else if (bk<='F')
				tb[off]|=(byte)(bk-'A'+10);
			else
				tb[off]|=(byte)(bk-'a'+10);
			}
		else if (bk=='+')
			tb[off]=(byte)' ';
		else
			tb[off]=(byte)bk;
		}
	// off now counts the decoded bytes; toString turns them into text with the platform default
	// charset.
	return new BC(tb, off).toString();
	}

public byte [] getBuf()
	{
	return buf;
	}

public int getCount()
	{
	return count;
	}

public static String toHTMLText(String string)
	{
	StringBuffer sb=new StringBuffer();
	char [] b = string.toCharArray();
	int i;
	for (i=0; i<b.length; i++)
		if (b[i]>'>' || b[i]<'&')
			sb.append(b[i]);
		else if (b[i]=='>')
			sb.append("&#062");
		else if (b[i]=='<')
			sb.append("&#060");
		else if (b[i]=='\'')
			sb.append("&#039");
		else if (b[i]=='&')
			sb.append("&#038");
		else if (b[i]=='"')
			sb.append("&#034");
		else
			sb.append(b[i]);
	return sb.toString();
	}

public static String toQueryString(String string)
	{
	StringBuffer sb=new StringBuffer();
	char [] b = string.toCharArray();
	int i;
	for (i=0; i<b.length; i++)
		if (b[i] == ' ')
			sb.append('+');
		else if (b[i] < '@')
			{
			sb.append('%');
			sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b[i] & 0xF, 16));
			}
		else
			sb.append(b[i]);
	return sb.toString();
	}

}
