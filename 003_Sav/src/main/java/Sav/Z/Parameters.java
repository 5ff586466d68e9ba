package Sav.Z;

/**
<ul>Parameters class provides parsing POST or GET CGI/1.1
content/queryString data and presenting HTML text.</ul>
<ul>Usage: <i>String paramString="x=1&x=2...";<br>
Parameters pars=new Parameters(paramString);<br>
String paramValue=pars.getValue("x");<br>
String [] vv=pars.getValues("y");<br></i>
</ul>
 */
public class Parameters
{
String name[], value[];
int power[], index;

/**
Initialize an instance of Parameters object with supplied POST/GET data.
@param paramString CGI/1.1 POST/GET data string=&quot;x=1&y=2&...&&quot;
 */
public Parameters (String paramString)
	{
	BC buf=new BC(paramString);
	parse(buf.getBuf(), buf.getCount());
	}

/**
Initialize an instance of Parameters object with supplied byte[] with characters.
@param paramByteArray Parameter data byte array with data chars.
 */
public Parameters (byte paramByteArray[])
	{
	parse(paramByteArray, paramByteArray.length);
	}

/**
Initialize an instance of Parameters object with supplied byte[] with characters.
@param paramByteArray Parameter data byte array with data chars.
@param length Significant data length in paramByteArray.
 */
public Parameters (byte paramByteArray[], int length)
	{
	parse(paramByteArray, length);
	}

/**
Get index for the current parameter.
@return index
 */
public int getIndex ()
	{
	return index;
	}

/**
Get name of current parameter.
@return name of current parameter
 */
public String getName ()
	{
	return getName(index);
	}

/**
Get name (key) of the indexed parameter.
@param index index of the parameter must be in range [0..getNames().length)
@return name (key) or an empty string.
 */
public String getName (int index)
	{
	if (index < name.length && index >= 0)
		return name[index];
	else
		return "";
	}

/**
Get array of names (keys).
@return names.
 */
public String[] getNames ()
 	{
	return name;
	}

/**
Get value of the named parameter.
@param name the name (key) of the parameter
@return value of the parameter or null if the parameter key not found
 */
public String getValue (String name)
	{
	if (this.name==null) return null;
	for (int i=0; i<this.name.length; i++)
		if (this.name[i].equals(name))
			{
			index=i;
			return value[index];
			}
	return null;
	}

/**
Get values of the indexed parameter.
@param index index of the parameter
@return values of the parameter or null if the index is out of range
 */
public String [] getValues(int index)
	{
	if (index < value.length && index >= 0)
		{
		String [] values;
		Fielder fielder;
		fielder=new Fielder(value[index], ',');
		// power holds the number of values joined; the array grows when quoted commas inside a
		// value produce more fields.
		values=new String[power[index]];
		for (int i=0; fielder.hasMoreElements(); i++)
			{
			if (i==values.length)
				{
				String [] grown=new String[i+1];
				System.arraycopy(values, 0, grown, 0, i);
				values=grown;
				}
			values[i]=fielder.nextField();
			}
		return values;
		}
	else
		return null;
	}

/**
Get values of the named parameter.
@param name name of the parameter
@return value of the parameter or null if the key not found
 */
public String [] getValues(String name)
	{
	if (this.name==null) return null;
	// getValue sets index, which the call below relies on.
	if (getValue(name) == null) return null;
	return getValues(index);
	}

void parse(byte buf[], int length)
	{
	int n, j = 0, ln, count=0, bpb;
	String key = "", strKey, strVal;
	StringBuffer multipleValue = null;
	// First pass counts keys so the arrays can be sized; only a change from the previous key
	// counts, so "a=1&b=2&a=3" gives 3 entries. An empty key ends the data for both passes.
	for (j=bpb=0; bpb<length; bpb++)
		if (buf[bpb] == '=')
			if (j == bpb) length = bpb;
			else
				{
				strVal=new String(buf, j, bpb-j);
				if (!strVal.equals(key))
					{
					key=strVal;
					count++;
					}
				bpb++;
				for ( ; bpb < length && buf[bpb] != '&'; bpb++);
				j=bpb+1;
				}
	name=new String[count];
	value=new String[count];
	power=new int[count];
	for (bpb=j=0, n=-1, ln=length, key=""; bpb<ln; bpb++)
		if (buf[bpb] == '=')
			{
			strKey=BC.fromHTMLText(BC.fromQueryString(buf, j, bpb-j));
			bpb++;
			j=bpb;
			for ( ; bpb < ln && buf[bpb] != '&'; bpb++);
			strVal=BC.fromHTMLText(
			BC.fromQueryString(buf, j, bpb-j)
			);
			// Consecutive equal keys are merged into one comma-joined value: "x=1&x=2" gives "1,2"
			// with power 2.
			if (!strKey.equals(key))
				{
				if (multipleValue != null)
					{
					value[n] = multipleValue.toString();
					multipleValue=null;
					}
				key=strKey;
				name[++n]=strKey;
				value[n]=strVal;
				power[n]=1;
				}
			else
				{
				if (multipleValue == null)
					multipleValue=new StringBuffer(value[n]);
				multipleValue.append(',').append(strVal);
				power[n]++;
				}
			j=bpb+1;
		}
	// Flushes the merged value of the last key.
	if (multipleValue != null)
		{
		value[n] = multipleValue.toString();
		multipleValue=null;
		}
	}
}
