/*
 * Classifies the separator after a Statement's current position. equip() skips whitespace in
 * stm.script, sets index and mark, and either moves stm.position past the character or leaves it
 * there. It relies on the order of the Interface codes and adds Warnings to stm.errors.
 */
package Sav.Z;

class Copula implements Interface
{
Statement stm;
int position, index;
char mark, adjunct;

Copula (Statement a)
	{
	this.stm=a;
	}

void equip ()
	{
	int i, kp, bl=stm.script.length();
	char c='\0';
	position=stm.position;
	for (i=position; i<bl; i++)
		{
		c=stm.script.charAt(i);
		if (c>' ') break;
		}
	if (i==bl)
		{
		index=TERMINATION;
		mark=';';
		stm.position=i;
		return;
		}
	if (c==';')
		{
		index=TERMINATION;
		mark=';';
		stm.position=i+1;
		return;
		}
	// Letters, and characters missing from keyString, get -1 and fall into the branch below.
	if ((c>='a' && c<='z') || (c>='A' && c<='Z')) kp=-1; else
		kp=stm.keyString.indexOf(c);
	if (kp<=WORD)
		{
		// A one-character expression with the same mark makes this symbol a duplicate; it is
		// skipped and equip scans again after it.
		if ((stm.express.end-stm.express.begin)==1 &&
			stm.express.copula.mark==c)
			{
			stm.errors.add(new Warning("Duplicate "+c+" symbol", i));
			stm.position=i+1;
			equip();
			return;
			}
		else if (stm.express.index<=ELLIPSIS || stm.express.index>WORD ||
			(kp!=ELLIPSIS &&
			(stm.express.index==NUMBER || (stm.express.index==STRING && stm.express.copula.mark=='"'))))
			{
			stm.errors.add(new Warning("Missing copula", position));
			index=COLON;
			mark=':';
			stm.position=i;
			return;
			}
		else if (kp==SPECIFICATION && i+1<bl && stm.script.charAt(i+1)!=' ')
			{
			char dc=stm.script.charAt(i+1);
			int dkp=stm.keyString.indexOf(dc);
			if ((dc<'0' || dc>'9') && (dkp<0 || dc=='"' || dc=='\''))
				{
				stm.errors.add(new Warning("Missing copula", position));
				index=COLON;
				mark=':';
				stm.position=i;
				return;
				}
			}
		// stm.position stays on the character, so it is read next.
		index=SPACE;
		mark=' ';
		stm.position=i;
		return;
		}
	else if (kp<=PARENTHESIS)
		if (c=='(' && (!(stm.express.index==NONE || stm.express.index==SPECIFICATION) ||
			(stm.express.index==NONE && (stm.copula==null || stm.copula.index!=PARENTHESIS_TERM))))
			{
			index=PARENTHESIS_TERM;
			mark=')';
			stm.position=i;
			return;
			}
		else if (stm.express.index!=NONE &&
			!(stm.express.index==SPECIFICATION && c=='('))
			{
			stm.errors.add(new Warning("Missing copula", position));
			index=COLON;
			mark=':';
			stm.position=i;
			return;
			}
		else
			{
			index=BRACE;
			mark=c;
			position=i;
			stm.position=i+1;
			return;
			}
	else if (kp<=PARENTHESIS_TERM)
		{
		index=TERMINATION;
		mark=c;
		stm.position=i+1;
		return;
		}
	else if (kp==INEQUALITY)
		{
		index=EQUALITY;
		mark='~';
		stm.position=i+1;
		return;
		}
	else if (kp==EQUALITY)
		{
		index=EQUALITY;
		mark='=';
		stm.position=i+1;
		return;
		}
	else if (kp<=COMMA)
		{
		index=kp;
		mark=c;
		stm.position=i+1;
		return;
		}
	}
}
