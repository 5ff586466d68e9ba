package Sav.Z;

import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.PList;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

 public class Statement implements Interface {
static final Hashtable hTypeObjects = new Hashtable();
static final String types[] = new String[5];
static	{
	types[1] = "base";
	types[2] = "file";
	types[3] = "mul";
	types[4] = "proc";
	hTypeObjects.put( types[4], new Integer(PROCEDURE));
	hTypeObjects.put( types[3], new Integer(MULTITUDE));
	hTypeObjects.put( types[2], new Integer(FILE));
	hTypeObjects.put( types[1], new Integer(BASE));
}

int position0, position;	// position in script
String script, rightSentence;
Expression expression, express;
Copula copula;
final String  keyString = KEYS;
int	number;	// in list of statements
DBConnection dbc;
PList errors = new PList(), exceptions = new PList(), failures = new PList();
boolean noWarningFail;
int outCount;

public Statement(DBConnection dbc, String script, int position)	{
	this.dbc = dbc;
	this.script = script;
	this.position = position;
	position0 = position;
}

Expression	concat(Expression exp1, Copula cop, Expression exp2)	{

	// If the copula has the same index as the right expression, the left operand is merged into
	// that expression instead of nesting a new level; a '~' mark then negates the first member
	// rather than the whole.
	if(cop.index == exp2.index)	{
		if(cop.mark == '~')
			((Expression)exp2.list.getFirst()).no = true;
		exp2.insert(exp1);
	} else	{
		if(cop.mark == '~')	exp2.no = true;
		exp2 = createExpression(exp1, cop, exp2);
	}
	return	exp2;
}
Copula	createCopula() {
	passSpace();
	Copula c = new Copula(this);
	c.equip();
	return	c;
}
Copula	createCopula(int begin, int i, char mark) {
	Copula c = new Copula(this);
	c.position = begin;
	c.index = 	i;
	c.mark = mark;
	return	c;
}
Expression	createExpression()	{
	passSpace();
	Expression e = new Expression(this);
	e.equip();
	return	e;
}
Expression	createExpression(int begin, int i)	{
	Expression e = new Expression(this);
	e.begin = e.end = begin;
	e.index = i;
	return	e;
}
Expression	createExpression(Expression e, Copula c)	{

	Expression nE = new Expression(this);
	nE.add(e, c);
	return	nE;
}
Expression	createExpression(Expression exp1, Copula cop, Expression exp2)	{

	Expression nE = new Expression(this);
	nE.add(exp1, cop, exp2);
	return	nE;
}
public void	execute() throws java.io.IOException	{

	// Index NONE marks a comment-only statement, which does nothing.
	if(expression == null)	prepare();
	if(expression.index == NONE)	return;// string like "//..."
	java.lang.Runtime rt = java.lang.Runtime.getRuntime();
	rt.gc();

	dbc.curStm = this;
	try	{
		// For a comma list (index COMMA) each member runs in turn, and memory is checked after each
		// one so large intermediate results are released early.
		if(expression.index == COMMA)	{
			Expression e = (Expression)expression.list.getFirst();
			while(e != null)	{
				execute1(e);
				e.ass = null;
				dbc.base.controlMemory(new Long1(0L), dbc.mul);
				rt.runFinalization();
				e = (Expression)expression.list.getNext();
			}
		} else	{
			execute1(expression);
			expression.ass = null;
			dbc.base.controlMemory(new Long1(0L), dbc.mul);
			rt.runFinalization();
		}
	} catch (IOException e)	{
		dbc.base.regain();
		dbc.mul.regain();
		throw e;
	} catch (RuntimeException re)	{	// regain memory
		dbc.base.regain();
		dbc.mul.regain();
		dbc.spec.regain();
		throw re;
	}

}
void	execute1(Expression e)	throws IOException {
	Expression e1 = (Expression)e.list.getFirst();
	// A relation (index PARENTHESIS_TERM or EQUALITY) whose first member has index NONE and whose
	// second is not negated is printed through a printRelation procedure instead of being
	// evaluated.
	if(e1 != null && e1.index == NONE && (e.index == EQUALITY || e.index == PARENTHESIS_TERM)
						&&	!((Expression)e.list.getNext()).no	)	{
		e.cnc = new Concept("printRelation");
		Procedure p = new Procedure(e);
		p.setWriter(null);
		p.attrList.add(e);
		p.limitedRel = true;
		p.execute();
	} else	e.execute(null);
}
/**	Starting position
*/
public int	getBegin()	{
	return	position0;
}
/**	Finishing position
*/
public int	getEnd()	{
	return	position;
}
/**	List of errors
*/
public PList	getErrors()	{
	return	errors;
}
/**	List of exceptions
*/
public PList	getExceptions()	{
	return	exceptions;
}
/**	List of failures
*/
public PList	getFailures()	{
	return	failures;
}
public int	getIndex()	{
	return expression.index;
}
public String	getKeyString()	{
	return keyString;
}
/**	Number in list of statements of program
*/
public int	getNumber()	{
	return	number;
}
/**	Last number of out-format
*/
public int	getOutCount()	{
	return outCount;
}
/**	Right part of statement, rendered from the parsed expression
*/
public String	getRightSentence()	throws java.io.IOException {
	// The rendered text is cached. It is built from the parsed expression, so it may differ from
	// the raw script text.
	if(rightSentence != null)	return	rightSentence;
	if(expression == null)	prepare();
	final StringBuffer sb = new StringBuffer();
	expression.takeToString(sb);
	rightSentence = sb.toString();
	return	rightSentence;
}
/**	Full script of statement
*/
public String	getScript()	{
	return	script;
}
/**	The statement itself
*/
public String	getString()	{
	return	script.substring(getBegin(), getEnd());
}
public boolean hasCopula()	{
	return expression.copula != null;
}

/**
 * Whether quote marks balance as a field: a single-quoted span may close only at the very end of a
 * string that also begins with a single quote, and a ';' inside an open single-quoted span rejects
 * the string. Double quotes just toggle. An empty string is never a field.
 */
public static boolean isField(String s)	{
	if(s.length() == 0)	return	false;
	char first = s.charAt(0);
	final Stack stack = new Stack();
	Integer i1 = new Integer(1), i2 = new Integer(2);
	int length = s.length();
	for(int i = 0; i < length; i++)	{
		final char c = s.charAt(i);
		if(c == '\'' || c == '"' || c == ';')	{
			final Integer top = stack.isEmpty()? null: (Integer)stack.peek();
			if(c == '\'')	{
				// Identity comparison is sound here because i1 and i2 are the only Integer objects
				// ever pushed on this stack.
				if(top == i1)	{
					if(first != '\'' || i != length-1)	return	false;
					stack.pop();
				} else	stack.push(i1);
			} else if(c == '"')	{
				if(top == i2)	stack.pop();
				else	stack.push(i2);
			} else if(c == ';' && top == i1)	return	false;
		}
	}
	return	true;

}
/**	Whether warnings count as failures
*/
public boolean isWarningFail()	{
	return	!noWarningFail;
}
/**	Collapses whitespace runs into single spaces
*/
public static String jamSpace(String s)	{
	final StringTokenizer st = new StringTokenizer(s);
	int shift = 1;
	StringBuffer sBuf = null;
	while(st.hasMoreTokens())	{
		if(shift == 1)	{
			shift = 0;
			sBuf = new StringBuffer(st.nextToken());
		} else	sBuf.append(" ").append(st.nextToken());
	}
	return	sBuf == null? "": sBuf.toString();
}
void parse(Expression oldExp, Copula oldCopula)	{

	express = createExpression();
	copula = createCopula();
	// Expressions of index ELLIPSIS to WORD that are not already followed by a SPACE copula get an
	// implicit space copula, so adjacent terms join.
	if(express.index <= WORD && express.index >= ELLIPSIS
					&& copula.index != SPACE)	{		// join adjacent terms with an implicit space copula
		express = createExpression(express, createCopula(express.end, SPACE, ' '));
	}

	switch(oldCopula.index)	{
		case EQUALITY:
					// Keep absorbing operands while the next copula binds at most as loosely as
					// EQUALITY, stopping at BRACE_TERM.
					while(copula.index <= EQUALITY && copula.index != BRACE_TERM)
						parse(express, copula);
					express = concat(oldExp, oldCopula, express);
					break;
		case BRACE:
					// Inside a left separator (index BRACE) everything is parsed up to a right
					// separator (index TERMINATION) or whatever ends the loop.
					while(copula.index < TERMINATION)	{

						parse(express, copula);
					}
					// The matching right separator is one or two characters above the left one, as
					// ')' follows '(' and ']' or '}' sit two above '[' or '{'.
					if(copula.mark == ';')	errors.add(new
Warning("Unclosed "+oldCopula.mark+" left separator", oldCopula.position));
					else if((char)(oldCopula.mark+2) != copula.mark &&
							(char)(oldCopula.mark+1) != copula.mark)
						errors.add(new
 Warning("Inconsistent "+copula.mark+" right separator", copula.position));
					// A bracketed group is always wrapped as a comma list (index COMMA), even with
					// one member.
					if(express.index < COMMA)
						express = createExpression(express, createCopula(express.end, COMMA, ','));
					express = createExpression(oldExp, oldCopula, express);
					// End is moved one past so the span covers the closing separator itself.
					express.end++;	// include the right separator
					copula = createCopula();
					break;
		default:
					// Precedence climbing: lower copula index binds tighter, and copula index
					// BRACE_TERM always stops the climb.
					while(copula.index <= oldCopula.index && copula.index != BRACE_TERM)
						parse(express, copula);
					if(express.index == BRACE && express.copula.mark == '(')
						express = createExpression(express, createCopula(express.end, PARENTHESIS_TERM, ')'));
					express = concat(oldExp, oldCopula, express);
	}
}
void	passSpace()	{
	while(position < script.length())	{
		char c = script.charAt(position);
		if(c <= ' ')	{
			position++;
			continue;
		}
		// For a '/' starting a comment, the outer increment skips the final '\n' or '/'. A lone
		// '/' is not a comment and ends the skip.
		if(c == '/' && position+1 < script.length())
		{
			if(script.charAt(position+1) == '/')
			{// line comment
				position += 2;
				while(position < script.length() && script.charAt(position) != '\n')
					position++;
			} else if(script.charAt(position+1) == '*')
			{// block comment
				position += 2;
				while(position < script.length())	{
					if(script.charAt(position) == '*')	{
						// An unterminated block comment runs to the end of the script.
						if(position+1 == script.length())	break;
						if(script.charAt(position+1) == '/')	{
							position++;
							break;
						}
					}
					position++;
				}
			} else	return;
			position++;
		} else	return;
	}
}

public boolean	prepare()	throws java.io.IOException	{
	// Parsing happens once; later calls only report whether errors were recorded.
	if(expression != null)	return	errors.isEmpty();
	express = createExpression();
	copula = createCopula();
	if(express.index <= WORD && express.index >= ELLIPSIS
					&& copula.index != SPACE)	{
		express = createExpression(express, createCopula(express.end, SPACE, ' '));
	}
	// A statement ends at ';'. A stray right separator is recorded as a warning and skipped, so
	// parsing still goes on.
	while(copula.mark != ';')	{
		if(copula.index == TERMINATION)	{// close right separator
			errors.add(new Warning(new StringBuffer("Unexpected ").append(copula.mark)
									.append(" right separator").toString(), copula.position));
			copula = createCopula();
			continue;
		}
 		parse(express, copula);
	}
	expression = express;
	expression.construe(null, 1);
	if(expression.index == NONE && expression.copula == null)
		errors.add(new Warning("Indefinitude", expression.begin));
	return	errors.isEmpty();
}
public void	setNumber(int num)	{
	number = num;
}
/**
 * The flag is stored inverted, so isWarningFail returns the value last passed here.
 */
public void	setWarningFail(boolean notWarningFail)	{
	this.noWarningFail = !notWarningFail;
}
/**	Starting position of the parsed expression,
 *	or of the statement before parsing
 */
public int toBegin()	{
	if(expression == null)	return	position0;
	return	expression.begin;
}
/**	Finishing position of the parsed expression,
 *	or of the statement before parsing
 */
public int toEnd()	{
	if(expression == null)	return	position;
	return	expression.end;
}
/**	Returns the script text between toBegin() and toEnd()
 */
public String toString()	{
	return	script.substring(toBegin(), toEnd());
}
}
