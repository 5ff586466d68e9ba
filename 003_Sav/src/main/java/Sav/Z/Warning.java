/*
 * Carries a warning as an unchecked exception, keeping the bare message, script position and
 * optional stage apart from the prefixed exception text.
 */
package Sav.Z;

public class Warning extends RuntimeException {
public int position;
public String message, stage;

public Warning()	{}
public Warning(String s)	{
	super(s);
	message = s;
}
public Warning(String s, int position)	{
	super(position+": "+s);
	this.position = position;
	message = s;
}
public Warning(String s, int position, String stage)	{
	super(stage + ": " + position +": "+s);
	this.position = position;
	message = s;
	this.stage = stage;
}
}
