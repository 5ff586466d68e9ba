package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.NonRecognizableNumberException;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

/**
 * A procedure with a procedure name and any actual parameters enclosed in
 * parentheses.
 */

public class Procedure implements Interface {
	static final int I_readTable = 10;
	static final int I_printTable = 9;
	static final int I_printRelation = 8;
	static final int I_printClass = 7;
	static final int I_printName = 6;
	static final int I_printLine = 5;
	static final int I_print = 4;

	static final Hashtable $funIndexes = new Hashtable();

	static {
		$funIndexes.put("readTable", new Integer(I_readTable));
		$funIndexes.put("printTable", new Integer(I_printTable));
		$funIndexes.put("printRelation", new Integer(I_printRelation));
		$funIndexes.put("printClass", new Integer(I_printClass));
		$funIndexes.put("printName", new Integer(I_printName));
		$funIndexes.put("printLine", new Integer(I_printLine));
		$funIndexes.put("print", new Integer(I_print));
	}

	Expression expr, expr0;
	Association base;
	String name;
	int index;
	File file;
	char delimiter = ';'; // default value
	PList attrList = new PList();
	int parameterNumber;

	Reader in;
	int lineNumber;
	int count;

	boolean limitedRel;
	PrintWriter out;
	StringWriter strWriter;
	int outLimit;

	Procedure(Expression expr) throws IOException {
		name = expr.cnc.toString();
		index = ((Integer) $funIndexes.get(name)).intValue();
		this.expr = expr;
	}

	void construe() throws IOException {
		parameterNumber = 0;

		for (Expression e0 = (Expression) expr.list.getFirst(); e0 != null; e0 = (Expression) expr.list
				.getNext())
			parameterNumber++;

		if (parameterNumber == 0) {
			if (index >= I_printTable) {// index >= 9 // printTable,
												// readTable -- file name required
				expr.warnErr("Missing file name", expr.copula.position + 1);
				expr.index = NONE;
			}

			return;
		}
		int fileNumber = 1;
		Expression e = (Expression) expr.list.getFirst();

		// Index SPECIFICATION or NONE keeps the first parameter as it is; otherwise it is marked for a quoted
		// file name.
		if (e.index == SPECIFICATION || e.index == NONE) {
		} else {
			e.index = FILE; // try file name in double quotes
			e.copula.mark = '$'; // be selected
		}
		if (e.index != NONE) {
			e.construeSpecific(null, 2); // focus -- file name, any variable
														// name

			if (e.index == NONE) {
				if (index >= I_readTable)// index >= 10 // readTable -- file
													// name
													// required
					expr.index = NONE;
				return;
			}

			// An empty quoted string is treated as no file name.
			if (e.index == FILE && e.cnc.toString().equals(""))
				e.index = NONE;
		}
		// A leading name is taken as the file name when the file is quoted or unresolved in a
		// print procedure; readTable also accepts only the quoted form.
		if (e.index == NONE && index < I_readTable || e.index == FILE) {// first parameter is a file name
			file = e.file;
			
			e = (Expression) expr.list.getNext();
		} else
			fileNumber--; // 0
		
		// Only readTable can reach this point without a file name, and it requires one.
		if (fileNumber < 1) {
			expr.warnErr("Indefinite file name", expr.copula.position + 1);
			return;
		}

		if (index <= I_printLine) {//index<=5 // print or printLine
			for (; e != null; e = (Expression) expr.list.getNext()) {
				if (e.focus(3) == false) // 3 -- name only
					e.construe(null, 2);
				if (e.index != NONE)
					attrList.add(e);

			}
			return;
		}

		if (index <= I_printRelation) {//index<=8 // printName, printClass or printRelation
			for (; e != null; e = (Expression) expr.list.getNext()) {
				e.construe(null, 2); // any variable, any description, focus
				if (e.index != NONE)
					attrList.add(e);
			}
			return;
		}

		// printTable,readTable
		if (e == null) {
			expr.warnErr("Missing expression", expr.end - 1);
			expr.index = NONE;// missing expression
			return;
		}

		if ((e.index == NONE || e.focus(2) == true)) {// 2 -- name and class mean
			e
					.warnErr0("Missing expression"); // missing expression
			expr.index = NONE;
			return;
		}

		// readTable (bit 1 set) additionally asks for a specific number.
		e.construe(null, 2| ((index >= I_readTable) ? 0x1: 0)); // 2 | 1 -- name and
		// // class mean,
		// specific number
		expr0 = e;
		e = (Expression) expr.list.getNext();
		if (e == null)
			return;

		Expression eKeyName = null; // eKeyName

		// check whether first element of list in parentheses ... is an attribute name
		if (e.index == NONE) { //  index = -10 if there is an undetermined variable name
			// An unresolved first name in the list becomes the key attribute name.
			eKeyName = e;
			attrList.add(e);
			e = (Expression) expr.list.getNext();
		}

		// readTable columns are given as numbers; anything else is reported and removed from the
		// list.
		if (index >= I_readTable) {
			for (; e != null; e = (Expression) expr.list.getNext()) {

				if (e.focus(2) == true) {
					e.construeNumber();
					if (e.cnc != null) {
						// the statements include an attribute number and not a name
						attrList.add(e);
						continue;
					}
				}

				e.warnErr0("Unrecognized attribute number"); // unrecognized
												// variable
												// name
				expr.list.remove();
			}

			// If only the key name remains, no attribute numbers were given, so it is removed as
			// well.
			e = (Expression) expr.list.getLast();
			if (eKeyName == e) {
				expr.list.remove();
				e.warnErr0("Unrecognized attribute numbers");//(a problem) missing attribute numbers
			}

			return;
		}

		// e.g., 'A' in printTable ... (A, B, C, ...)
		for (; e != null; e = (Expression) expr.list.getNext()) {
			if (e.index == NONE) {// undetermined variable name
				expr.list.remove();
				e.warnErr0("Unrecognized attribute name");
				continue;
			}
			e.construe(null, 2); // 2 -- name and class mean

			if (e.index != NONE) {
				attrList.add(e);
				continue;
			}

			expr.list.remove();
		}

		e = (Expression) expr.list.getLast();
		if (eKeyName == e) {
			expr.list.remove();
			e.warnErr0("Unrecognized attribute names");
		}
	}

	/**
	 * Resources are opened here and closed by the handler; base and strWriter are always released,
	 * including on failure.
	 */
	boolean execute() throws IOException {
		try {
			base = expr.stm.dbc.getBase();
			if (index >= I_readTable) { // readTable -- in
				setReader(file);
			} else {// out
				setWriter(file);
			}

			lineNumber = 0;
			count = 0;
			switch (index) {
			case I_print:
				printLine(false);// index == 4 //
												// print
				break;
			case I_printLine:
				printLine(true);// index == 5 //
												// printLine
				break;
			case I_printName:
				printName();// index == 6 //
												// printName
				break;
			case I_printClass:
				printClass();// index == 7 //
											// printClass
				break;
			case I_printRelation:
				printRelation();// index == 8 //
													// printRelation
				break;
			case I_printTable:
				printTable();// index == 9 //
											// printTable
				break;
			case I_readTable:
				readTable();// index == 10 //
											// readTable
				break;
			} // switch
			setDataLineStatus("");
			expr.freeInnerExpression();
		} catch (RuntimeException exc) {
			base = null;
			strWriter = null;
			exc.printStackTrace();
			throw exc;
		} catch (IOException exc) {
			base = null;
			strWriter = null;
			exc.printStackTrace();
			throw exc;
		}
		base = null;
		strWriter = null;

		// A procedure always ends statement execution.
		return false; // false -- terminate execution
	}

	void printClass() throws IOException {// index == 7
		Concept c;
		Long1 m = base.initMemory();
		Expression e;

		// class names: printClass (P1, P2, P3, P4);
		// printClass ($P1, $P2, $P3, $P4);
		// printClass P[A, B, {X, Y}];
		// printClass ($P1, $P2, $P3, $P4, Organization[Name]);

		if (attrList.isEmpty()) {
			for (c = base.getFirst(PN.NAME); c != null; c = base.getNext(PN.NAME)) {
				if (expr.stm.dbc.isInterrupted())
					break;
				base.con();
				if (base.has(PN.CLASS) == false) {
					base.uncon();
					continue;
				}
				name = c.toString();
				out.println(name);
				base.uncon();
				lineNumber++;
				setDataLineStatus(false, lineNumber);
				base.controlMemory(m);
				// Output to the string buffer stops once it exceeds outLimit; file output has no
				// limit, since strWriter is null then.
				if (strWriter != null
						&& (strWriter.getBuffer()).length() > outLimit)
					break;
			} // for attribute class name
		} else {
			for (e = (Expression) attrList.getFirst(); e != null; e = (Expression) attrList
					.getNext()) {
				// e.g. P1 has Name:
				// printClass (P1, P2, P3, P4);
				// printClass (P1{rue de Berry}, Organization[Name]);
				if (e.request(null) == true) {
					printClass1(e.ass, 0);
				}
				e.ass = null;
				base.controlMemory(m);
				if (attrList.hasNext())
					out.println(",");
				else
					out.println(";");
			}
		}
		expr.stm.outCount = lineNumber;
		out.flush();
		out.close();
	}

	void printClass1(Association a, int spaceLength) throws IOException {
		int i;
		Concept c;
		Concept one;
		boolean root = true;

		// Braces are printed only when the association holds more than one class.
		one = a.getIfOne(PN.NAME);
		if (one == null) {
			out.print("{ ");
			spaceLength += 2;
		}
		Long1 m = a.initMemory();
		for (c = a.getFirst(PN.NAME); c != null; c = a.getNext(PN.NAME)) {
			if (expr.stm.dbc.isInterrupted())
				break;
			a.con();
			if (a == base) {
				// At the top level only classes with elements or set elements are printed.
				if (a.has() == false && a.has(PN.CLASS) == false) {
					a.uncon();
					continue;
				}
			}

			if (root == true) {
				root = false;
			} else {
				out.print(",");
				printLineSpace(spaceLength, a);
			}
			String s = c.toString();
			out.print(s);
			// i is the column after the name, used to indent nested elements below it.
			i = spaceLength + s.length();

			if (a.has(PN.CLASS) == true) {
				out.print(": ");
				a.con(PN.CLASS);
				printClass1(a, i + 2);
				a.uncon();
			}
			a.uncon();
			a.controlMemory(m);

			if (strWriter != null
					&& (strWriter.getBuffer()).length() > outLimit)
				break;
		}
		if (one == null) {
			printLineSpace(spaceLength - 2, a);
			out.print("}");
		}
	}

	void printLine(Association a, boolean newLine) throws IOException {
		Concept c;
		Long1 m;
		boolean flg = true;

		m = a.initMemory();
		for (c = a.getFirst(PN.CLASS); c != null; c = a.getNext(PN.CLASS)) {
			if (flg == true)
				flg = false;
			else
				if (newLine == true) {
					out.println();
					lineNumber++;
					setDataLineStatus(false, lineNumber);
				} else
					out.print(", ");
			String s = c.toString();
			out.print(s);
			a.controlMemory(m);
		}
		expr.stm.outCount = lineNumber;
	}

	void printLine(boolean newLine) throws IOException { // index == 4/5
		// if newLine == false -- print
		// if newLine == true -- printLine
		Expression e;
		Long1 m = base.initMemory();

		// print objects on separate lines or always on new line
		if (attrList.isEmpty() && newLine == true)
			out.println();
		else {
			for (e = (Expression) attrList.getFirst(); e != null; e = (Expression) attrList
					.getNext()) {
				// e.g. P1:
				// print ({rue de Berry} : "rue de Berry");
				if (e.index == STRING) { // quoted string, printed without the quotes
					// Drops the first and last characters, which are the quotes.
					out.print(e.script.substring(e.begin + 1, e.end - 1));
				} else if (e.request(null) == true) {
					printLine(e.ass, newLine);
				}

				e.ass = null;
				base.controlMemory(m);
				// printLine ends every object with a new line
				if (newLine == true)
					out.println();
			} // for printing of object list
		}
		out.flush();
		out.close();
	}

	void printLineSpace(int spaceLength, Association a) throws IOException {
		out.println();
		lineNumber++;
		count++;
		// The status is refreshed once every 100 lines to limit update calls.
		if (count == 100) {
			setDataLineStatus(false, lineNumber);
			count = 0;
		}
		for (int i = 0; i < spaceLength; i++)
			out.print(' ');
	}

	void printName() throws IOException {// index == 6 // printName
		Concept c;
		Expression e;

		Long1 m = base.initMemory();
		if (attrList.isEmpty()) {
			for (c = base.getFirst(PN.NAME); c != null; c = base.getNext(PN.NAME)) {
				if (expr.stm.dbc.isInterrupted())
					break;
				base.con();
				String s = c.toString();
				out.println(s);
				base.uncon();
				lineNumber++;
				setDataLineStatus(false, lineNumber);
				base.controlMemory(m);
				if (strWriter != null
						&& (strWriter.getBuffer()).length() > outLimit)
					break;
			}
		} else {
			for (e = (Expression) attrList.getFirst(); e != null; e = (Expression) attrList
					.getNext()) {
				// e.g. P1:
				// printName (P1, P2, P3, P4);
				// printName (P1{rue de Berry}, Organization[Name]);
				// printName VideoFile[$P1: Kind=movie];
				if (e.request(null) == true) {
					printName1(e.ass);
				}
				e.ass = null;
				base.controlMemory(m);
			}
		}
		expr.stm.outCount = lineNumber;
		out.flush();
		out.close();
	}

	void printName1(Association a) throws IOException {
		Concept c;

		Long1 m = a.initMemory();
		for (c = a.getFirst(PN.NAME); c != null; c = a.getNext(PN.NAME)) {
			if (expr.stm.dbc.isInterrupted())
				break;
			String s = c.toString();
			out.println(s);
			lineNumber++;
			setDataLineStatus(false, lineNumber);
			a.controlMemory(m);
			if (strWriter != null
					&& (strWriter.getBuffer()).length() > outLimit)
				break;
		}
	}

	void printRel(int spaceLength) throws IOException {
		boolean root = true;

		base.con(PN.RELATION);
		out.print(" (");

		Long1 m = base.initMemory();
		for (Concept c = base.getFirst(PN.CLASS); c != null; c = base.getNext(PN.CLASS)) {
			if (root == true) {
				root = false;
			} else {
				out.print(",");
				printLineSpace(spaceLength + 2, base);
			}
			String s = c.toString();
			out.print(s);
			base.controlMemory(m);
			if (strWriter != null
					&& (strWriter.getBuffer()).length() > outLimit)
				break;
		}
		// The closing parenthesis is aligned one column right of the start of the name.
		printLineSpace(spaceLength + 1, base);
		out.print(')');
		base.uncon();
	}

	void printRelation() throws IOException { // index == 8 // printRelation
		Concept c;
		Expression e;
		Long1 m = base.initMemory();

		// class names: printRelation (P1, P2, P3, P4);
		// printRelation ($P1, $P2, $P3, $P4);
		// printRelation P[A, B, {X, Y}];
		// printRelation ($P1, $P2, $P3, $P4,
		// Organization[Name]);

		if (attrList.isEmpty()) {
			for (c = base.getFirst(PN.NAME); c != null; c = base.getNext(PN.NAME)) {
				if (expr.stm.dbc.isInterrupted())
					break;
				base.con();
				if (base.has(PN.RELATION) == false) {
					base.uncon();
					continue;
				}
				String s = c.toString();
				out.print(s);
				printRel(s.length());
				out.println(';');
				base.uncon();
				lineNumber++;
				setDataLineStatus(false, lineNumber);
				base.controlMemory(m);
				if (strWriter != null
						&& (strWriter.getBuffer()).length() > outLimit)
					break;
			} // for attribute class name

		} else {
			for (e = (Expression) attrList.getFirst(); e != null; e = (Expression) attrList
					.getNext()) {
				// e.g. P1 has Name:
				// printRelation (P1, P2, P3, P4);
				// printRelation (P1{rue de Berry}, Organization[Name]);
				if (e.request(null) == true) {
					printRelation1(e.ass, 0);
					e.ass = null;
					if (attrList.hasNext())
						out.println(",");
					else
						out.println(";");
					base.controlMemory(m);
				}
			}
		}
		expr.stm.outCount = lineNumber;
		out.flush();
		out.close();
	}

	void printRelation1(Association a, int spaceLength) throws IOException {
		Concept c;
		Concept one;
		int i;
		boolean root = true;
		Long1 m = base.initMemory();

		one = a.getIfOne(PN.NAME);
		if (one == null) {
			out.print("{ ");
			spaceLength += 2;
		}
		for (c = a.getFirst(PN.NAME); c != null; c = a.getNext(PN.NAME)) {
			if (expr.stm.dbc.isInterrupted())
				break;
			if (root == true) {
				root = false;
			} else {
				out.print(",");
				printLineSpace(spaceLength, a);
			}
			String s = c.toString();
			out.print(s);
			i = spaceLength + s.length();
			a.con();
			base.con(c);
			if (base.has(PN.RELATION) == true
					&& (limitedRel == false || a.has() == true)) {
				printRel(i);
				// Nested elements are indented past the " (" that was printed.
				i += 2;
			}
			if (a.has(PN.CLASS) == true) {
				out.print(": ");
				a.con(PN.CLASS);
				base.con(PN.CLASS);
				printRelation1(a, i + 2);
				a.uncon();
				base.uncon();
			}
			a.uncon();
			base.uncon();
			base.controlMemory(m, a);
			if (strWriter != null
					&& (strWriter.getBuffer()).length() > outLimit)
				break;
		}
		if (one == null) {
			printLineSpace(spaceLength - 2, a);
			out.print("}");
		}
	}

	void printTable() throws IOException { // index == 9 // printTable
		
		// class names: printTable (P1, P2, P3, P4);
		// printTable ($P1, $P2, $P3, $P4);
		// printTable P[A, B, {X, Y}];
		// printTable ($P1, $P2, $P3, $P4,
		// Organization[Name]);

		if (expr0.request(null) == false) {// specific attribute numbers
			return;
		}

		Long1 m = base.initMemory();
		Concept[] attr;
		Concept ca0 = null;

		int i;
		int values;

		if (attrList.isEmpty()) { 

			// Without a list, the key must be a single class, and its relation gives the other
			// columns.
			ca0 = expr0.ass.getIfOne(PN.NAME); 

			if (ca0 == null) {
				expr0.warnFail("- Ambiguous key attribute name");
				return;
			}
			// The key is removed from the set, so only object names remain for the rows.
			expr0.ass.clear(ca0);
			values = 1;
			base.con(ca0);
			if (base.has(PN.RELATION) == true) { 
				base.con(PN.RELATION);

				for (Concept c = base.getFirst(PN.CLASS); c != null; c = base.getNext(PN.CLASS)) {
					values++;
					base.controlMemory(m);
				}
			}
			
			attr = new Concept[values];
			Concept[] eKeyName = new Concept[values];
			i = 0;
			attr[0] = ca0;
			if (values > 1) {
				for (Concept c = base.getFirst(PN.CLASS); c != null; c = base
						.getNext(PN.CLASS)) {
					i++;
					attr[i] = c;
					base.controlMemory(m);
				}
			}
			base.regain();
		} else { 
			Expression e;
			Expression e2;
			
			e = (Expression) attrList.getFirst(); // first expression in parentheses
														// list, -- key attribute name
														// or name list

			if (e == null || e.index == NONE) {
				Concept c0 = expr0.ass.getIfOne(PN.NAME); // attribute name or name list
				expr0.ass.clear(c0);// delete attribute name
			} else {
				if (e.request(null) == true)
					ca0 = e.ass.getIfOne();
				if (ca0 != null) {
					expr0.ass.clear(ca0);// delete key attribute name
				} else {
					e.warnFail("- Ambiguous key attribute name");
					return;
				}
			}

			values = 1;

			for (e2 = (Expression) attrList.getNext(); e2 != null; e2 = (Expression) attrList
					.getNext()) {
				if (e2.request(null) == true) {
					for (Concept c2 = e2.ass.getFirst(PN.CLASS); c2 != null; c2 = e2.ass
							.getNext(PN.CLASS)) {
						values++;
						e2.ass.controlMemory(m);
					}
				} else {
					// An unresolved column still takes a slot and prints empty.
					values++;
				}
			}

			attr = new Concept[values]; // names for head line
			Concept[] eKeyName = new Concept[values];

			i = 0;
			
			attr[0] = ca0; // ca0 -- key attribute

			// The key is skipped; values were counted with the same ordering, so the indexes stay
			// in step with attr.
			attrList.getFirst(); // the key expression is skipped
			for (e2 = (Expression) attrList.getNext(); e2 != null; e2 = (Expression) attrList
					.getNext()) {
				if (e2.ass != null) { 
					for (Concept c2 = e2.ass.getFirst(PN.CLASS); c2 != null; c2 = e2.ass
							.getNext(PN.CLASS)) {
						i++;
						attr[i] = c2;
						e2.ass.controlMemory(m);
					}
					e2.ass = null;
				} else {
					i++;
					// attr[i] remains equal 'null'
				}
			}
		}
		boolean flg = true; // printing the first element at a line head is
									// permitted

		//Printing of the key title
		if (attr[0] != null) {
			out.print(attr[0].toString());
			flg = false;
		}

		//print other key titles
		for (i = 1; i < attr.length; i++) {
			if (flg == true) {
				flg = false;
			} else {
				// Columns are separated by the delimiter and a space, e.g. "A; B; C".
				out.print(delimiter);
				out.print(' ');
			}
			if (attr[i] != null)
				out.print(attr[i].toString());
		}

		out.println(); //The end of a line with head titles
		lineNumber = 0;
		setDataLineStatus(false, lineNumber);

		Long1 m1 = base.initMemory();

		for (Concept ca1 = expr0.ass.getFirst(PN.CLASS); ca1 != null; ca1 = expr0.ass
				.getNext(PN.CLASS)) {
			if (expr.stm.dbc.isInterrupted())
				break;

			i = 0; 

			StringBuffer buf = new StringBuffer(128);
			base.con(ca1).con(PN.RELATION);
			if (attr[0] != null) {
				i++;
				buf.append(ca1.getClassMean().toString());
			}
			printTable1(attr, 1, buf, i);
			base.uncon().uncon();
			buf = null;
			// We must not drop 'ca1' here if it is needed in the 'expr0.ass
			// enumeration
			base.controlMemory(m1, expr0.ass);
			if (strWriter != null
					&& (strWriter.getBuffer()).length() > outLimit)
				break;
		}
		base.regain();
		// The header line is counted in addition to the data lines.
		expr.stm.outCount = lineNumber + 1; 
		out.flush();
		out.close();
	}

	/**
	 * base1 is the next column; several values in a column branch into one output row per value, a
	 * cross product over columns.
	 */
	void printTable1(Concept[] attr, int base1, StringBuffer buf, int i) throws IOException {

		if (base1 == attr.length) {
			printTable2(buf); 
			return;
		}
		if (i > 0) {
			buf.append(delimiter);
			buf.append(' ');
		}
		i++;
		if (attr[base1] != null) {
			Association ai;

			base.con(attr[base1]).con(PN.CLASS);

			if (base.hasAny() == true) {// if the base has any attributes of the
												// Attr class
				Concept c;

				c = base.getIfOne(PN.NAME); // look for attribute classes or class names

				// Several values copy the association before leaving the context, because
				// recursion changes base.
				if (c == null) { 
					ai = new Association();
					ai.set(base);
					base.uncon().uncon();
					Long1 m = base.initMemory();
					for (c = ai.getFirst(PN.NAME); c != null; c = ai.getNext(PN.NAME)) {
						if (expr.stm.dbc.isInterrupted())
							break;
						// Each branch starts from its own copy of the row prefix.
						StringBuffer buf1 = new StringBuffer(buf.toString());
						buf1.append(c);

						printTable1(attr, base1 + 1, buf1, i);
						buf1 = null;
						base.controlMemory(m);
						if (strWriter != null
								&& (strWriter.getBuffer()).length() > outLimit)
							break;

					}
					return;
				} else {
					buf.append(c);
				}
			}
			base.uncon().uncon();
		}
		printTable1(attr, base1 + 1, buf, i);
	}

	void printTable2(StringBuffer buf) throws IOException {
		out.println(buf);
		lineNumber++;
		setDataLineStatus(false, lineNumber);
	}

	void readTable() throws IOException { // index == 10 // readTable
		Statement st;
		Concept c;
		int i;
		int keyIndex = 0;
		int keyNumber;

		LineNumberReader lin = new LineNumberReader(in, 65536); // reading buffer
		
		//on the first line attribute names or class names or class means /attribute list/
		String line = lin.readLine(); 
		if (line == null) {
			expr.warnFail("- Empty file " + file.getName());
			return;
		}

		setDataLineStatus(true, lin.getLineNumber() - 1);

		PList sList = new PList(); 
		Expression e = expr0, e0;
		PList eList = new PList(); 

		boolean error = false;
		int number = 0; 

		//readTable (P, B, C, ...);
		Fielder fielder;
		boolean isFld;
		
		String lineItem;

		// Every header field becomes a statement numbered from 1 in file order; an unrecognized
		// field is counted but not added to sList, so the error loop below reports only prepared
		// statements.
		for (fielder = new Fielder(line); fielder.hasMoreElements();) {
			isFld = true;
			lineItem = fielder.nextField(); // classMean
			if (Statement.isField(lineItem) == false) {
				isFld = false;
			}
			// Unquoted header fields are wrapped so the statement parser reads them as names.
			if (Concept.isQuote(lineItem) == false) // check whether the string starts and end with '"'
				lineItem = Concept.wrap(lineItem);
			
			st = expr.stm.dbc.createStatement(lineItem, 0);

			number++;
			st.setNumber(number);
			
			if (isFld == false) {
				error = true;
				st.getErrors().add(new Warning("Non-recognizable")); // unrecognized column name
				continue;
			}
			

			st.prepare(); //method for preparing statements to execution

			sList.add(st);
			if (st.getErrors().isEmpty() == false && lineItem.length() != 0)
				error = true;
		}

		if (error == true) {
			for (st = (Statement) sList.getFirst(); st != null; st = (Statement) sList
					.getNext()) {
				PList eList1 = st.getErrors();
				if (eList1.isEmpty() == false) {
					Warning w = (Warning) eList1.getFirst();
					if (st.script.length() > 40) {
						st.script = st.script.substring(0, 40) + "...";
					}
					expr.warnExc0("0: " + st.getNumber() + ": " + st.script
							+ " - " + w.message);
				}
			}
			// Any bad header aborts before anything is written to the base.
			throw new DataFormatException();
		}

		if (e.describe(null) == false) // procedure name, :), operator, procedure name
			return;

		e.cnc = e.ass.getIfOne();
		if (e.cnc == null) {
			e.warnFail("- Ambiguous description");
			return;
		}
		// number ends as the count of prepared header statements plus one.
		number = 1;
		for (st = (Statement) sList.getFirst(); st != null; st = (Statement) sList
				.getNext()) {
			number++;
		}

		keyNumber = 0; // attributes list

		if (attrList.isEmpty()) { // (A,B,C,...)
		} else { // ($Name, /A/Name, Cities, ...)
			// not (B, C, ...)
			if (((e0 = (Expression) attrList.getFirst()) != null && e0.index != NONE)) { // in the first element there
																				// can be also undetermined indexed 
																				// variable

				keyNumber = (e0.cnc).toNumber(); // e.g. 1. or 7.
			} else { // can be first parameter only
						// classname->keyName

				keyNumber = 0; // parameter list will be already in attrList list
			}
			// number counts the header columns plus one for column 0, so valid column numbers run
			// from 1 to number - 1.
			if (keyNumber >= number) {
				e0
						.warnFail("- Key attribute number is beyond"); // parameter index out of range
				return;
			}
			for (e0 = (Expression) attrList.getNext(); e0 != null; e0 = (Expression) attrList
					.getNext()) {
				i = e0.cnc.toNumber();
				// Column 0 is not a file column, so zero is rejected for non-key attributes.
				if (i >= number || i == 0) { 
					e0.warnFail("- Attribute number is beyond");
					return;
				}
			}
		}

		// attr[0] is the described class; attr[i] is the title of file column i, or null when that
		// column is not imported.
		Concept[] attr = new Concept[number]; // contains column titles of the
														// table in all cases
		attr[0] = e.cnc;
		keyIndex = 0;
		for (st = (Statement) sList.getFirst(); st != null; st = (Statement) sList
				.getNext()) {
			keyIndex++;
			// The key column takes no title of its own; its values become elements of attr[0].
			if (keyIndex == keyNumber) {
				continue;
			} else {
				if (st.expression.index == NONE) {
					continue;
				}
				if (attrList.isEmpty()) {
				} else {
					boolean flg = false;
					// -- not attribute in the parentheses list
					for (e0 = (Expression) attrList.getFirst(); (e0 = (Expression) attrList
							.getNext()) != null;) {
						if (e0.cnc.toNumber() == keyIndex) {
							flg = true;
							break;
						}
					}
					if (flg == false)
						continue; 
				}
			}
			
			if (st.expression.describe(null) == false) {
				return;
			}
			st.expression.cnc = st.expression.ass.getIfOne();

			if (st.expression.cnc == null) {
				st.expression.warnFail("- Ambiguous attribute");
				return;
			}
			
			attr[keyIndex] = st.expression.cnc;

		}

		Long1 m = base.initMemory();
		base.con(attr[0]).set();
		for (i = 1; i < attr.length; i++)
			if (attr[i] != null) {
				base.setConnection(PN.RELATION, attr[i]);
				base.controlMemory(m);
			}
		Concept contentName = new Concept("$Contents"); // a memory unit
															// where all file
															// names are
															// collected
		base.setConnection(PN.RELATION, contentName);
		base.uncon();
		base.con(contentName).set();
		base.setConnection(PN.RELATION, attr[0]);
		base.uncon();
		for (i = 1; i < attr.length; i++)
			if (attr[i] != null) {
				base.con(attr[i]).set();
				base.setConnection(PN.RELATION, attr[0]);
				base.uncon();
				base.controlMemory(m);
			}

		int keyLineNumber = 0; 
		// Without a key column each row gets a generated number; it continues after the largest
		// number already stored under attr[0], so a repeated read appends rather than overwrites.
		if (keyNumber == 0) { //if such attribute is not defined
									// keyLineNumber can be counted
			base.con(attr[0]).con(PN.CLASS); // Set Element
			base.see(PN.NUMBER);
			c = base.getLast(PN.NAME); 

			if (c != null) {
				keyLineNumber = c.toNumber(); // NAME -- Class, NUMBER - Transcendentality, c must be a number
			}
			base.regain();
			// Numbering starts one past the last stored number, or at 1 when none exists.
			keyLineNumber++;
		}
		final int maxLineNumber = 1000;  // maximal number of data lines in a block
		
		Concept lineItems[][] = new Concept[maxLineNumber][attr.length]; 

		Long1 m2 = base.initMemory();
		while ((line != null)) {
			int blockLineNumber = 0; // number of data lines in a block
			int firstLineNumber = lin.getLineNumber(); // lines read before the block
			
			//add concept to 2D array string_index/column  ---- BLOCK FORMING
			for (line = lin.readLine(); line != null; line = lin.readLine()) {
				setDataLineStatus(true, lin.getLineNumber() - 1);

				if (line.length() == 0)
					continue;
				
				boolean complete = false; // all columns of the line are read
				// Column 0 is never read from a data line, so the loop starts at 1; the loop ends
				// only when every column up to attr.length - 1 has been visited, which marks the
				// line complete.
				for (fielder = new Fielder(line), number = 1; ; number++) { // number is a column index
					if (number >= attr.length) {
						complete = true;
						break;
					}
					if (fielder.hasMoreElements() == false)
						lineItem = "";
					else
						lineItem = fielder.nextField();
					if (Statement.isField(lineItem) == false) {
						lineItem = "";
					}

					// The key column's value is stored in slot 0 of the row, so rows can be
					// grouped by key; every other column keeps its own index.
					if (number == keyNumber) {

						c = new Concept(lineItem);
						// An empty key leaves the line incomplete, so blockLineNumber is not
						// advanced and the next line overwrites the cleared row.
						if (c.isNone()) {
							// attributes in the key column must not be
							// empty, the line is skipped
							for (int k = 0; k < attr.length; k++)
								lineItems[blockLineNumber][k] = null;
							break;
						}
						keyIndex = 0;
					} else {
						if (attr[number] == null)
							continue;
						c = new Concept(lineItem);
						if (c.isNone())
							continue;
						keyIndex = number;
					}

					// A value equal to the one above reuses that Concept object, so readTable1 can
					// detect runs with reference comparison (!=) instead of equals.
					if (blockLineNumber > 0
							&& (lineItems[blockLineNumber - 1][keyIndex] != null && lineItems[blockLineNumber - 1][keyIndex]
									.equals(c)))
						lineItems[blockLineNumber][keyIndex] = lineItems[blockLineNumber - 1][keyIndex];
					else
						lineItems[blockLineNumber][keyIndex] = c;

				} 

				if (complete) {
					blockLineNumber++;
					// A block holds at most 1000 lines; the outer while loop resumes reading, and
					// the row array is reused for the next block.
					if (blockLineNumber == maxLineNumber)
						break;
				}
				
			} 

			// firstLineNumber is the count of lines read before the block, so it serves as the
			// file line number of the block's first data line in status messages.
			readTable1(attr, lineItems, blockLineNumber, keyNumber,
					firstLineNumber, keyLineNumber);
			// With no key column, rows are numbered consecutively across blocks, e.g. a first
			// block of 1000 lines starting at 5 makes the next block start at 1005.
			keyLineNumber += blockLineNumber;
			base.controlMemory(m2);
			if (strWriter != null && (strWriter.getBuffer()).length() > outLimit)
				break;

		} 
		lin.close();
	}

	void readTable1(Concept[] attr, Concept[][] lineItems, int lineNumber,
			int keyNumber, int lineNumberTmp, int keyLineNumber)
			throws IOException {
		//static Concept[] attr must not be modified here
		if (lineNumber == 0)
			return;
		Concept c;
		Long1 m1 = base.initMemory();

		int n = attr.length;
		
		base.con(attr[0]).con(PN.CLASS);
		
		// i indexes rows of the block, while line tracks the file line number for status and error
		// messages.
		for (int i = 0, line = lineNumberTmp; i < lineNumber; i++, line++) {
			if (expr.stm.dbc.isInterrupted()) {
				lineNumber = i;
				break;
			}
			
			// With a key column, consecutive rows with the same key object share one connection
			// context, which is reopened only when the key object changes.
			if (keyNumber != 0) { // i.e. attribute value exists in every line
				if (lineItems[i][0] == null)
					continue;
				if (i == 0) {
					base.con(lineItems[i][0]).set();
					base.con(PN.RELATION); // a memory unit
				} else if (lineItems[i - 1][0] != lineItems[i][0]) {
					base.uncon().uncon();
					base.con(lineItems[i][0]).set();
					base.con(PN.RELATION);// a file position
				}
			} else {
				try {
					c = new Concept(keyLineNumber + i); 
				} catch (NonRecognizableNumberException exc) {
					expr.warnExc0(String.valueOf(line) + ": 0: #" + (
							keyLineNumber + i)); 
					exc.printStackTrace();
					throw exc;
				}
				if (i > 0) {
					// Generated row numbers are unique, so each row after the first closes the
					// previous row's two-level context.
					base.uncon().uncon(); 
				}
				base.con(c).set();
				base.con(PN.RELATION); // a memory unit
			}

			for (int j = 1; j < n; j++) {
				if ((c = lineItems[i][j]) != null) {
					base.con(attr[j]);
					base.setConnection(PN.CLASS, c); // Set Element attr[j] forms a class of objects with title 'c'
					base.uncon();
				}
			} 
			base.controlMemory(m1);
			setDataLineStatus(false, line); // number of the current line being
											// recorded

		} //for (int i = 0, line = lineNumberTmp; i < lineNumber; i++, line++)
		
		base.regain(); 

		// The second pass links each value back to the row keys, grouping consecutive rows with
		// the same value under a single context.
		Concept contentMean = null;
		Concept c0 = attr[0];
		for (int j = 1; j < n; j++)
			if (attr[j] != null) {
				base.con(attr[j]).con(PN.CLASS);	 // finds all classnames in attr[j] for building them in base
				
				contentMean = null;
				for (int i = 0; i < lineNumber; i++) {
					if (lineItems[i][j] != null) {
						if (contentMean == null) {
							contentMean = lineItems[i][j];
							base.con(contentMean).set(); // file position
							base.con(PN.RELATION);// a memory unit
							base.con(c0);
						} else if (contentMean != lineItems[i][j]) {
							// This attribute is defined immediately.
							contentMean = lineItems[i][j];
							// Three levels are closed: the value, its relation and c0.
							base.uncon().uncon().uncon(); 
							base.con(contentMean).set(); // file position
							base.con(PN.RELATION);// a memory unit
							base.con(c0);
						}
						if (keyNumber == 0)
							c = new Concept(keyLineNumber + i); 
						else
							c = lineItems[i][0];
						base.setConnection(PN.CLASS, c); // Set Element
						base.controlMemory(m1);
					}
				} 
				base.regain();
				base.controlMemory(m1);
			} 
		// Column 0 is skipped here when keys are generated row numbers.
		for (int j = ((keyNumber == 0) ? 1 : 0); j < n; j++)
			// if key number == 0, first attribute will be internal
			// i.e. original column
			if (attr[j] != null) {
				contentMean = null;
				for (int i = 0; i < lineNumber; i++) {
					c = lineItems[i][j];
					if (c == null)
						continue;
					// Cells are cleared as they are consumed, so the reused array starts each
					// block empty.
					lineItems[i][j] = null;
					if (contentMean != null && c == contentMean)
						continue;
					contentMean = c;
					
					// numbers and strings are not connected to their attribute
					if (contentMean.isNumber() || contentMean.isString())
						continue; 
					
					base.con(contentMean).setConnection(PN.CLASS0, attr[j]); 
					base.uncon();
					base.controlMemory(m1);
				} 
			}
	}

	void setDataLineStatus(String s) {
		expr.stm.dbc.setDataLineStatus(s);
	}

	void setDataLineStatus(boolean s, int i) {
		expr.stm.dbc.setDataLineStatus(s, i);
	}

	// ==============================================================================

	void setReader(File file) throws IOException {
		in = new LineNumberReader(new FileReader(file));
	}

	void setWriter(File file) throws IOException {
		Writer out0;

		if (file == null) {
			// With no file, output goes to the shared string buffer and is capped by outLimit.
			strWriter = expr.stm.dbc.getStringWriter();
			out0 = strWriter;
			outLimit = expr.stm.dbc.getStringOutLimit();
		} else {
			// Output is always truncated and replaced: FileWriter without append.
			out0 = new BufferedWriter(new FileWriter(file), 65536);
			strWriter = null;
		}
		out = new PrintWriter(out0);
	}
	
}
