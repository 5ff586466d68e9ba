package Sav.Z;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a line on the delimiter, but not inside single or double quotes; fields are trimmed. A
 * single quote opens a quote only at the start of a field, so an apostrophe inside a name doesn't.
 */
public class Fielder implements Enumeration
{
String line;
int position;
char delimiter=';';

public Fielder (String ln)
	{
	line=ln;
	}

public Fielder (String ln, char delimiter0)
	{
	line=ln;
	delimiter=delimiter0;
	}

public boolean hasMoreElements ()
	{
	return position<line.length();
	}

public void initiate()
	{
	position=0;
	}

public Object nextElement ()
	{
	int i, last, mr, mq, first;
	char c;
	mr=mq=0;
	last=line.length();
	if (position>=last)
		throw new NoSuchElementException();
	for (i=position; i<last; i++)
		{
		c=line.charAt(i);
		if (c==delimiter)
			if (mr!=0 || mq!=0)
				;
			else
				{
				// last includes the delimiter, so the next field starts after it; a trailing
				// delimiter leaves no empty last field.
				last=i+1;
				break;
				}
		else if (c=='\'' && mq==0 && (mr!=0 || line.substring(position, i).trim().length()==0))
			mr^=1;
		else if (c=='"' && mr==0)
			mq^=1;
		}
	first=position;
	position=last;
	return line.substring(first, i).trim();
	}

public String nextField()
	{
	return (String) nextElement();
	}
}
