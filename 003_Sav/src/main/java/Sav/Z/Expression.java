/*
 * Expression is the parse-tree node for one statement script and also the evaluator of that tree.
 * First, equip reads one token at stm.position and sets its kind, span and copula. Next, construe
 * walks the built tree with a bit set p: it resolves specific names against stm.dbc.spec, checks
 * files and bases, drops empty operands and collapses single-operand nodes. Then execute picks
 * describe (insert or change) or request (select), according to bit 1 of property. Results travel
 * upward in each node's ass field and are cleared from the child once consumed. controlMemory
 * stores associations when heap use grows, and failures are logged with their chain of enclosing
 * expressions.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.File;
import java.io.IOException;

/**
 * Node of a parsed statement: index selects the kind (negative for specific names, NONE for an
 * empty or absent term, positive for operators and tokens), list holds the operands, and ass holds
 * the result of evaluation.
 */
class Expression implements Interface { Expression() {} Expression(Statement s) {stm = s; script = stm.script;}
/**
 * eContext is the enclosing expression that warnFail prints before this one. no marks a term
 * written with ~ instead of =.
 */
Statement stm; String script; int index; boolean no; Expression eContext;
/**
 * property keeps the p bits from construe, and execute tests its bit 1. ass holds the evaluation
 * result, which a parent takes and then nulls in the child.
 */
int property; Concept cnc; String type; Association ass; File baseFile; File file; Procedure proc;
/**
 * begin and end are offsets into script with end exclusive, and list holds the operands in order.
 */
int begin; int end; Copula copula; PList list = new PList();
/**
 * The node takes its span from its only operand and its kind from the copula, so the operator's
 * kind drives dispatch.
 */
void add(Expression e, Copula c) {begin = e.begin; end = e.end; copula = c; index = copula.index; list.add(e);}
void add(Expression e1, Copula c, Expression e2)
{begin = e1.begin; end = e2.end; copula = c; index = copula.index; list.add(e1); list.add(e2);}
/**
 * Copies the child's fields so this node stands in for it; the operand list is shared by
 * reference, while eContext and property stay as they were.
 */
void affect(Expression e)
{index = e.index; cnc = e.cnc; ass = e.ass; script = e.script; begin = e.begin; end = e.end; copula = e.copula;
 list = e.list; no = e.no; type = e.type; stm = e.stm; baseFile = e.baseFile; file = e.file; proc = e.proc;}
/**
 * After the kind-specific pass, a surviving operator node with one operand is replaced by that
 * operand, and an empty one becomes NONE.
 */
void construe(Expression e, int p) throws IOException
{switch(index)
 {case SPECIFICATION:  construeSpecific(e, p); break;
  case SPACE:  construeSpace(e, p); break;
  case BRACE:  construeBrace(e, p); break;
  // An empty first operand clears bit 1 for the whole term, and control then falls through into
  // the composition pass used by COLON and COMMA.
  case PARENTHESIS_TERM: if(((Expression)(list.getFirst())).index == NONE) p &= ~1;
  case COLON:
  case COMMA: construeComposition(e, p); break;
  case EQUALITY: construeEquality(e, p); break;}
 // This relies on every composite kind being numbered at or above PARENTHESIS_TERM.
 if(list.hasOne())       
 {if(index >= PARENTHESIS_TERM)
  {Expression e1 = (Expression)(list.getFirst());
   if(e1.index == NONE) index = NONE; else affect(e1);}}
 else if(list.isEmpty())
 {if(index == PROCEDURE) {warnErr1("Missing procedure's parentheses"); list.add(stm.createExpression(end, NONE));
		   proc = new Procedure(this); proc.construe();}
  else if(index > SPECIFICATION) index = NONE;}}
/**
 * The first operand is the name written before the bracket, or NONE for a bare bracket; the second
 * is the bracketed content, whose operand list this node adopts, with end moved past the closing
 * mark.
 */
void construeBrace(Expression e, int p) throws IOException
{Expression e1 = (Expression)(list.getFirst());
 if(e1.index == NONE)
 {e1 = (Expression)(list.getNext()); end = e1.end + 1; list = e1.list;
  // Only a brace keeps the outer context for failure messages; square and round brackets start
  // with a null context.
  if(copula.mark == '{') {index = BRACE; construeComposition(e, p);}
  else if(copula.mark == '[') {index = BRACKET; construeComposition(null, p);}
  else if(copula.mark == '(') {index = PARENTHESIS; construeComposition(null, p);}
  return;}
 // The name in front is parsed as a PROCEDURE; anything else it resolves to is reported, then
 // the whole brace is treated as empty.
 property = p; e1.index = PROCEDURE; e1.construeSpecific(null, p);
 if(e1.index != NONE && e1.index != PROCEDURE)
 {e1.warnErr("Unrecognized procedure name", e1.begin + 1); e1.index = NONE;}
 if(e1.index == NONE) {index = NONE; return;}
 // The node becomes the procedure call itself, taking the name's concept and using the bracket
 // content as its arguments.
 begin = e1.begin; index = PROCEDURE; cnc = e1.cnc;
 e1 = (Expression)(list.getNext()); end = e1.end + 1; list = e1.list;
 proc = new Procedure(this); proc.construe();}
// (e1 e2)
void construeComposition(Expression e, int p) throws IOException
{eContext = e; property = p;
 Expression e2; if(index == EQUALITY)
 {if(((Expression)(list.getLast())).index == NONE) p |= 1;
  e2 = (Expression)(list.getFirst()); if(e2.index == NONE) p &= ~1;} else e2 = null;
 // Bit 4 is set for operands of COLON and of kinds below it, and construeSpecific then rejects
 // file variables inside them.
 if(index <= COLON) p |= 4;
 if(index == PARENTHESIS || index == BRACKET) p &= ~8;
 for(Expression e1 = (Expression)(list.getFirst()); e1 != null; e1 = (Expression)(list.getNext()))
 {e1.construe(e, p); if(index == COLON) p |= 8;
  // Empty operands that carry a copula are dropped silently, and in list-like kinds they are
  // reported and dropped. Elsewhere an empty operand in the middle is an error, while a trailing
  // one is kept as the "assign" marker, unless the operand before it is also empty.
  if(e1.index == NONE)
  {if(e1.copula != null) list.remove();
   else if(index == BRACE || index == BRACKET || index == PARENTHESIS || index == COMMA) {e1.warnErr0("Unexpected indefinitude"); list.remove();}
   else if(list.hasBack())
   {if(list.hasNext()) {e1.warnErr0("Unexpected indefinitude"); list.remove();}
    else
    {if(index == EQUALITY)
     {if(e2.index == NONE) {e1.warnErr0("Unexpected indefinitude"); list.remove();}
      return;}
     if(index == COLON)
     {Expression e3 = (Expression)(list.getBack()); list.getNext(); // restore the cursor
      if(e3.index == NONE) {e1.warnErr0("Unexpected indefinitude"); list.remove(); return;}}
     return;}}}
  else if(index == COLON) e = e1;}}
// =
void construeEquality(Expression e, int p) throws IOException
{construeComposition(e, p);
 Expression e1 = (Expression)(list.getFirst());
 Expression e2 = (Expression)(list.getNext());
 if(e2 == null) return;
 // A bare "= x" is a query; the "~" form of it is only accepted when p is exactly 1.
 if(e1.index == NONE)
 {if(e2.no && p != 1) {e1.warnErr1("Unexpected inequality"); index = NONE;}
  return;}
 else if(e1.index == PROCEDURE || e1.index == FILE)
 {warnErr("Irregular =/~"+" equality", copula.position);
  for(; e2 != null; e2 = (Expression)(list.getNext())) {list.remove();}
  return;}
 else if(e1.index == BASE && (e2.index != NONE || list.hasNext()))
 {warnErr("Irregular =/~"+" equality", copula.position);
  for(; e2 != null; e2 = (Expression)(list.getNext())) {list.remove();}
  return;}}
void construeNumber()
{if(end - begin - 1 == 0) return;
 long n;
 // more digits than a long holds is out of range as well
 try {n = Long.parseLong(script.substring(begin + 1, end));} catch(NumberFormatException nfe) {n = Long.MAX_VALUE;}
 // Past this check n fits in an int, so the cast keeps its value.
 if(n > PN.MAX_NUMBER) {warnErr0("Number > PN.MAX_NUMBER(1073741823)"); index = NONE; return;}
 cnc = new Concept((int)n);}
/**
 * Turns each token of a space-separated name into its concept, and stops at a leading ellipsis
 * that has no bit 8.
 */
void construeSpace(Expression e, int p) throws IOException
{eContext = e; property = p;
 for(Expression e1 = (Expression)(list.getFirst()); e1 != null; e1 = (Expression)(list.getNext()))
 {if(e1.index == ELLIPSIS)
  {if(!list.hasBack() && (p & 8) == 0)
   {e1.warnErr0("Unexpected * ellipsis"); index = NONE; return;}}
  else if(e1.index == NUMBER) e1.construeNumber();
  else if(e1.index == STRING) e1.construeString();
  else if(e1.index == WORD) e1.construeWord();}}
/**
 * After '$', a known type name may follow, which sets index to that type and skips to the name.
 * Then the trailing '*' (prefix search), quotes and runs of spaces are normalised, and the name is
 * looked up or registered in the spec.
 */
void construeSpecific(Expression e, int p) throws IOException
{eContext = e; property = p; int begin1 = begin, end1 = end;
 if(script.charAt(begin) == '$')
 {begin1++; String s1;
  if(script.charAt(begin1) == '"' || script.charAt(begin1) == '\'') {s1 = ""; end1 = begin1;}
  else
  {for(end1 = begin1; end1 < end; end1++)
   {if(script.charAt(end1) == '"' || script.charAt(end1) == '\'' || script.charAt(end1) == ' ' || script.charAt(end1) == '*') break;}
   s1 = script.substring(begin1, end1);}
  Integer typeIndex = (Integer)(Statement.hTypeObjects.get(s1));
  if(typeIndex != null)
  {index = typeIndex.intValue(); begin1 = end1;
   for(; begin1 < end; begin1++) {if(script.charAt(begin1) != ' ') break;}}}
 // A trailing '*' marks an ellipsis, and it is excluded from the name.
 boolean isEllipsis; if(script.charAt(end - 1) == '*') {end1 = end - 1; isEllipsis = true;} else {end1 = end; isEllipsis = false;}
 if(script.charAt(end1 - 1) == '"' || script.charAt(end1 - 1) == '\'') end1--;
 StringBuffer buffer = new StringBuffer();
 // Runs of spaces become one space and trailing spaces are dropped; after an opening quote the
 // rest is copied verbatim. For "$ab   cd", when "ab" is not a type, the result is "ab cd".
 for(int i = begin1; i < end1; i++)
 {char c = script.charAt(i);
  if(c == '"' || c == '\'' || c == ' ')
  {if(c == ' ')
   {for(i++; i < end1; i++) {c = script.charAt(i); if(c != ' ') break;} if(i == end1) break;}
   if(buffer.length() != 0) buffer.append(' ');
   if(c == '"' || c == '\'') {for(i++; i < end1; i++) {buffer.append(script.charAt(i));} break;}
   else buffer.append(script.charAt(i));}
  else buffer.append(script.charAt(i));}
 String s = buffer.toString();
 // A negative index means a type was given, and its type number is -index.
 Concept conType = null, conObj = null, conFoundType = null; if(index < SPECIFICATION) {conType = new Concept(-index); type = Statement.types[-index];}
 if(index == BASE && s.equals("")) s = stm.dbc.base.getPath();
 Concept con = new Concept(s); cnc = con;
 // With '*', the spec is searched for a matching name; a second match is reported as ambiguous and
 // the first match is used. Without a type, the found object's type comes from its CLASS0 link.
 if(isEllipsis)
 {if(conType == null)
  {stm.dbc.spec.con(PN.CLASS0); stm.dbc.spec.see(con); conObj = stm.dbc.spec.getFirst(PN.NAME);
   if(conObj != null)
   {if(stm.dbc.spec.getNext(PN.NAME) != null)
    {warnErr("Ambiguous specific name "+s+"*", begin1); cnc = conObj;}
    stm.dbc.spec.con(conObj).con(PN.CLASS0); conFoundType = stm.dbc.spec.getFirst(PN.NAME);
    if(stm.dbc.spec.getNext(PN.NAME) != null) {warnErr("Ambiguous specific type", begin + 1); type = Statement.types[conFoundType.toNumber()];}}}
  else
  {stm.dbc.spec.con(PN.CLASS).con(conType);
   if(stm.dbc.spec.has(PN.CLASS))
   {conFoundType = conType; stm.dbc.spec.con(PN.CLASS); stm.dbc.spec.see(con); conObj = stm.dbc.spec.getFirst(PN.NAME);
    if(conObj != null && stm.dbc.spec.getNext(PN.NAME) != null)
    {warnErr("Ambiguous specific name "+s+"*", begin1); cnc = conObj;}}}
  // Each lookup branch ends with regain on spec, before the next navigation starts.
  stm.dbc.spec.regain();}
 else
 {if(conType == null)
  {stm.dbc.spec.con(PN.CLASS0).con(con);
   if(stm.dbc.spec.has(PN.CLASS0)) {conObj = con; stm.dbc.spec.con(PN.CLASS0); conFoundType = stm.dbc.spec.getFirst(PN.NAME);
    if(stm.dbc.spec.getNext(PN.NAME) != null) {warnErr("Ambiguous specific type", begin + 1); type = Statement.types[conFoundType.toNumber()];}}}
  else
  {stm.dbc.spec.con(PN.CLASS).con(conType);
   if(stm.dbc.spec.has(PN.CLASS)) {conFoundType = conType; stm.dbc.spec.con(PN.CLASS); conObj = stm.dbc.spec.get(con);}}
  stm.dbc.spec.regain();}
 // An unmatched ellipsis is an error; a matched one replaces the written prefix with the full name
 // found.
 if(conObj == null)
 {if(isEllipsis) {warnErr("Unrecognized specific name "+s+"*", begin1); index = NONE; return;}}
 else
 {if(isEllipsis) {cnc = conObj; s = conObj.toString(); con = conObj;}}
 // A name whose type is neither written nor known becomes a MULTITUDE, and a known type replaces
 // the index with its negative number.
 if(conFoundType == null)
 {if(conType == null) {index = MULTITUDE; conType = new Concept(-index); type = "mul";}}
 else
 {if(conType == null) {index = -conFoundType.toNumber(); conType = conFoundType;}}
 // A procedure name is only valid when p is exactly 1 and the name is already known.
 if(index == PROCEDURE)
 {if(p != 1) {warnErr0("Unexpected procedure"); index = NONE;}
  else if(conObj == null) {warnErr("Unrecognized procedure name", begin1); index = NONE;}
  return;}
 else if(index == MULTITUDE)
 {if(ass == null) {ass = (Association)stm.dbc.mul.clone(); ass.con(con).con(PN.CLASS); ass.fix();}}
 else if(index == FILE)
 {if((p & 12) != 0) {warnErr0("Unexpected file variable"); index = NONE; return;}
  if(!s.equals(""))
  {if(File.separatorChar == '\\') s = s.replace('/', '\\');
   int colon = s.lastIndexOf(':'), slash = s.lastIndexOf(File.separatorChar);
   // The last path separator wins, and a colon is only used when there is none. For "C:x.txt", the
   // folder checked is "C".
   int sep; if(slash >= 0) {sep = slash;} else if(colon >= 0) {sep = colon;} else {sep = -1;}
   if(sep >= 0)
   {String folderName = s.substring(0, sep); File folder = new File(folderName);
    if(!folder.isDirectory()) {warnErr0("File name is not correct"); index = NONE; return;}}
   file = new File(s);
   // Bit 1 means the file will be written, so an existing file must be writable; otherwise it must
   // be readable. A file that does not exist passes both checks.
   if((p & 1) != 0) {if(file.exists() && !file.canWrite())
	   {warnErr0("Non-modifiable file"); index = NONE; return;}}
   else {if(file.exists() && !file.canRead())
	   {warnErr0("Non-readable file"); index = NONE; return;}}}}
 else if(index == BASE)
 {if(p != 1) {warnErr0("Unexpected base variable"); index = NONE; return;}
  if(File.separatorChar == '\\') s = s.replace('/', '\\');
  int colon = s.lastIndexOf(':'), slash = s.lastIndexOf(File.separatorChar);
  int sep; if(slash >= 0) {sep = slash;} else if(colon >= 0) {sep = colon;} else {sep = -1;}
  if(sep >= 0)
  {String folderName = s.substring(0, sep); File folder = new File(folderName);
   if(!folder.isDirectory()) {warnErr0("Base name is not correct"); index = NONE; return;}}
  // A base name without any '.' gets ".ass" appended, so "mybase" opens "mybase.ass".
  if(s.indexOf('.') < 0) s = s+".ass"; baseFile = new File(s);}
 // When the name or its type was not found, both directions are recorded: name to type under
 // CLASS0 and type to name under CLASS.
 if(conFoundType == null || conObj == null)
 {stm.dbc.spec.con(PN.CLASS0).con(con); stm.dbc.spec.setConnection(PN.CLASS0, conType); stm.dbc.spec.regain();
  stm.dbc.spec.con(PN.CLASS).con(conType); stm.dbc.spec.setConnection(PN.CLASS, con); stm.dbc.spec.regain();}}
/**
 * equip puts begin on the opening quote and end past the closing one, so the concept text keeps
 * both quote marks.
 */
void construeString() {cnc = new Concept(script.substring(begin, end));}
void construeWord() {if(cnc == null) cnc = new Concept(script.substring(begin, end));}
void controlMemory(Long1 m) throws IOException {stm.dbc.base.controlMemory(m, ass);}
void controlMemory(Long1 m, Association a) throws IOException {stm.dbc.base.controlMemory(m, ass, a);}
/**
 * m.value is the heap-use baseline. If use fell below it, the baseline is lowered to the current
 * use minus MEMORY_EXTENSION1; growth up to MEMORY_EXTENSION is tolerated. Beyond that, the base,
 * this result and every result held in pl are stored, then the garbage collector runs; the
 * baseline only moves up when use is still too high.
 */
void controlMemory(Long1 m, PList pl) throws IOException
                                     {Runtime runTime = Runtime.getRuntime();
                                      long l = runTime.totalMemory() - runTime.freeMemory();
                                      if(l < m.value) {m.value = l - PN.MEMORY_EXTENSION1; return;}
                                      if(l - m.value <= PN.MEMORY_EXTENSION) return;
                                      stm.dbc.base.store(); if(ass != null) ass.store();
                                      // The loop walks a clone of pl, which the callers are still
                                      // iterating.
                                      PList pl1 = (PList)(pl.clone());
                                      for(Expression e1 = (Expression)(pl1.getFirst()); e1 != null; e1 = (Expression)(pl1.getNext()))
                                                     {if(e1.ass != null) e1.ass.store();}
                                      runTime.gc(); l = runTime.totalMemory();
                                      if(l - runTime.freeMemory() - m.value <= PN.MEMORY_EXTENSION - PN.MEMORY_EXTENSION1) return;
                                      m.value = l;}
/**
 * Write side: each kind inserts or changes data, a procedure runs, and switching the base always
 * reports no result.
 */
boolean describe(Association vA) throws IOException
{switch(index)
 {case MULTITUDE: return describeMultitude(vA);
  case PROCEDURE: return proc.execute();
  case BASE: stm.dbc.changeBase(this, stm); return false;
  case PARENTHESIS_TERM: return stm.dbc.describeParenthesisTerm(vA, this);
  case SPACE: return describeSpace(vA);
  case BRACE: return describeBrace(vA);
  case BRACKET: return describeBracket(vA);
  case PARENTHESIS:
  case COMMA: return describeComma();
  case COLON: return describeColon(vA);
  case EQUALITY: return equal(vA);
  default: return false;}}

/**
 * The first operand that yields a result supplies ass, and later results are merged into it with
 * set. The result is true when any operand yielded.
 */
boolean describeBrace(Association vA) throws IOException
{boolean firstTime = true; Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {if(e.describe(vA)) {if(firstTime) {ass = e.ass; firstTime = false;} else ass.set(e.ass);
		      e.ass = null;}
  controlMemory(m);}
 return ass != null;}

/**
 * The class means of all operands, each described without context, are gathered and then inserted
 * as one class under vA.
 */
boolean describeBracket(Association vA) throws IOException
{ass = new Association();
 Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {if(e.describe(null)) e.ass.getClassMean(ass);
  e.ass = null; controlMemory(m);}
 if(!ass.hasAny()) {ass = null; return false;}
 ass = stm.dbc.insertClass(vA, ass);
 return yields1();}

/**
 * Each operand is described in the context of the previous one's result. A leading empty operand
 * starts from PN.aNull when no context is given, and a later empty operand hands the chain to
 * deriveInstances.
 */
boolean describeColon(Association vA) throws IOException
{boolean firstTime = true; Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {if(firstTime)
  {firstTime = false;
   if(e.index == NONE)
   {if(vA == null) vA = PN.aNull;
    continue;}}
  else
  {if(e.index == NONE) return stm.dbc.deriveInstances(this);}
  if(!e.describe(vA)) {ass = null; return false;}
  vA = ass = e.ass; e.ass = null; controlMemory(m);}
 return true;}

/**
 * Operands are independent and described without context; the result is true if any succeeded, and
 * passing list lets controlMemory store pending sibling results.
 */
boolean describeComma() throws IOException
{boolean b = false; Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {b |= e.describe(null); controlMemory(m, list);}
 return b;}

/**
 * An empty multitude fails, and with no context the multitude itself is the result.
 */
boolean describeMultitude(Association vA) throws IOException
{if(!yields()) return false;
 if(vA == null || vA == PN.aNull) return true;
 ass = stm.dbc.insertClasses(vA, ass);
 return yields1();}

/**
 * Unless the term is a bare '#' with no digits, an existing match is searched first, with failure
 * messages suppressed. Only when nothing is found are values or names inserted, and an ellipsis
 * simply reuses the context.
 */
boolean describeSpace(Association vA) throws IOException
{Expression e1 = (Expression)(list.getFirst());
 if(e1.index == NUMBER && e1.cnc == null) {}
 else
 {stm.noWarningFail = true;
  if(requestSpace(vA)) {stm.noWarningFail = false; return true;}
  else stm.noWarningFail = false;}
 if(e1.index == NUMBER || e1.index == STRING)
 {ass = stm.dbc.insertValues(vA, PN.CLASS, e1.cnc); return true;}
 else if(e1.index == ELLIPSIS)
 {if(vA == null || vA == PN.aNull) return false;
  ass = vA; return true;}
 ass = stm.dbc.insertNames(vA, list);
 return true;}

/**
 * Dispatch depends on the left operand: empty means a query, a multitude is edited in place, a
 * base is switched, and anything else relates concepts.
 */
boolean equal(Association vA) throws IOException
{Expression e = (Expression)(list.getFirst());
 switch(e.index)
 {case NONE: return equalNone(vA);
  case MULTITUDE:  return equalMultitude(vA);}
 if(e.index == BASE)
 {if(((Expression)(list.getNext())).no) stm.dbc.changeBase1(e, stm); else stm.dbc.changeBase(e, stm); return false;}
 return equalConcept(vA);}
/**
 * After the left side is executed, each right operand either ends the statement when it is empty,
 * or updates relations or classes when its own first operand is empty, or is executed and linked
 * by equality. The link is deleted for "~" and inserted for "=".
 */
boolean equalConcept(Association vA) throws IOException
{Expression e = (Expression)(list.getFirst());
 if(!e.execute(vA)) return false; ass = e.ass; e.ass = null; Long1 m = initMemory();
 for(Expression e1 = (Expression)(list.getNext()); e1 != null; e1 = (Expression)(list.getNext()))
 {if(e1.index == NONE) {if(e1.no) stm.dbc.deleteAllRelation(this); else stm.dbc.insertAss(vA, ass); return true;}
  Expression e2 = (Expression)(e1.list.getFirst());
  if(e2 != null && e2.index == NONE)
  {if(e1.index == PARENTHESIS_TERM) updateRelation(e1); else updateClass(vA, e1);} else if(e1.execute(vA))
  {if(e1.no) stm.dbc.deleteEquality(ass, e1.ass); else stm.dbc.insertEquality(ass, e1.ass);}
  e1.ass = null; controlMemory(m);}
 return true;}
/**
 * The multitude's ass was built in construeSpecific. "=" adds each right-side result to it with
 * set and "~" removes it with clear, and a trailing empty operand either clears all or inserts the
 * whole set under vA.
 */
boolean equalMultitude(Association vA) throws IOException
{Expression e = (Expression)(list.getFirst());
 ass = e.ass; e.ass = null; Long1 m = initMemory();
 for(e = (Expression)(list.getNext()); e != null; e = (Expression)(list.getNext()))
 {if(e.index == NONE)
  {if(e.no) ass.clearAll(); else stm.dbc.insertAss(vA, ass);
   break;}
  Expression e2 = (Expression)(e.list.getFirst());
  if(e2 != null && e2.index == NONE)
  {if(e.index == PARENTHESIS_TERM) updateRelation(e); else updateClass(vA, e);}
  else if(e.execute(vA))
  {if(e.no) ass.clear(e.ass); else ass.set(e.ass);}
  e.ass = null; controlMemory(m);}
 // Only under property 1 does an empty result fail silently; otherwise yields1 logs it.
 if(property != 1) return yields1();
 if(!ass.hasAny()) ass = null;
 return ass != null;}
/**
 * For "= a = b ~ c", the first right operand gives the base set, later "=" operands narrow it with
 * get and "~" operands remove theirs. A failing "=" operand fails the whole query, while a failing
 * "~" one is skipped.
 */
boolean equalNone(Association vA) throws IOException
{Expression e = (Expression)(list.getFirst());
 if(!(e = (Expression)(list.getNext())).request(vA)) return false;
 if(!e.requestEquality(vA)) return false;
 ass = e.ass; e.ass = null; boolean no = e.no; Long1 m = initMemory();
 for(e = (Expression)(list.getNext()); e != null; e = (Expression)(list.getNext()))
 {if(e.request(vA) && e.requestEquality(vA))
  {if(e.no) ass.clear(e.ass); else ass = ass.get(e.ass); e.ass = null;
   if(!yields1()) return false;} else if(!e.no) return false;
  controlMemory(m);}
 if(!yields1()) return false;
 // When the first right operand was written with "~", the matches are deleted and no result is
 // returned.
 if(no) {stm.dbc.deleteAss(ass); ass = null; return false;}
 return true;}

// reads the next token at stm.position
void equip()
{int end1 = script.length();
 begin = stm.position;
 // At end of script, or at ';', the token is empty (NONE) with zero length.
 if(begin >= end1)
 {begin = end1; end = begin; index = NONE; stm.position = end1; return;}
 char c = script.charAt(begin); end = begin;
 if(c == ';') {index = NONE; stm.position = end; return;}
 // Letters give -1, and any other character's position in keyString is its token kind, so kind
 // constants must match keyString positions.
 int i; if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') i = -1; else i = stm.keyString.indexOf(c);
 if(i == SPECIFICATION && end + 1 < end1 && script.charAt(end + 1) != ' ')
 // specific name
 {char c1 = script.charAt(end + 1); int i1 = stm.keyString.indexOf(c1);
  // When '$' is followed by a digit, an uppercase letter or a key symbol other than a quote, this
  // branch is skipped and the token is read as a word below.
  if(c1 >= '0' && c1 <= '9' || c1 >= 'A' && c1 <= 'Z' || i1 >= 0 && c1 != '"' && c1 != '\'') {}
  else
  {for(end++; end < end1; end++)
   {c1 = script.charAt(end);
    if(stm.keyString.indexOf(c1) >= 0 && c1 != ' ') break;}
   if(end < end1 && !(c1 == '/' && end + 1 < end1 && (script.charAt(end + 1) == '/' || script.charAt(end + 1) == '*')))
   {if(c1 == '*') end++;
    else if(c1 == '"' || c1 == '\'')
    {for(i1 = end + 1; i1 < end1; i1++) {if(script.charAt(i1) == c1) break;}
     if(i1 < end1)
     {end = i1 + 1; if(end < end1 && script.charAt(end) == '*') end++;}}}
   index = SPECIFICATION; copula = stm.createCopula(this.begin, index, '$');
   stm.position = end; return;}}
 // This reads letters and unlisted characters up to whitespace, a comment start or a key symbol; a
 // '$' at the start gives the copula mark '$'.
 if(i <= SPECIFICATION)
 // 'field'
 {for(end++; end < end1; end++)
  {c = script.charAt(end);
   if(c <= ' ' || c == '/' && end + 1 < end1 && (script.charAt(end + 1) == '/' || script.charAt(end + 1) == '*'))
   break;
   if(!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') && stm.keyString.indexOf(c) >= 0)
   break;}
  index = WORD; if(script.charAt(begin) == '$')
  {c = '$'; copula = stm.createCopula(begin, index, c);}
  else {c = 0; copula = stm.createCopula(begin, index, c);}
  stm.position = end; return;}
 // '*'
 if(i == ELLIPSIS)
 {c = '*'; index = ELLIPSIS; copula = stm.createCopula(begin, index, c); stm.position = ++end;
  return;}
 // '#'
 if(i == NUMBER)
 {for(end++; end < end1; end++)
  {c = script.charAt(end); if(c < '0' || c > '9') break;}
  index = NUMBER; copula = stm.createCopula(begin, index, '#'); stm.position = end;
  return;}
 // "' "
 if(i == STRING || i == WORD)
 {c = script.charAt(begin);
  for(end++; end < end1; end++)
  {if(script.charAt(end) == c) {break;}}
  // On an unclosed quote, reading restarts one character past the quote, so the rest is tokenised
  // as ordinary text.
  if(end == end1)
  {warnErr0("Unclosed "+c+" left quote"); stm.position = begin + 1; equip(); return;}
  index = i; copula = stm.createCopula(begin, index, c); stm.position = ++end;
  return;}
 // other symbols
 if(stm.copula != null && stm.copula.index == i && i >= COLON && i <= EQUALITY)
 {warnErr1("Redundant or duplicate "+c+" symbol"); stm.position = ++end; equip(); return;}
 // Unknown symbols give a zero-length NONE token without advancing stm.position.
 index = NONE; stm.position = end; end = begin;}
boolean execute(Association vA) throws IOException
{if((property & 1) == 0) return request(vA);
 return describe(vA);}
/**
 * Unwraps a SPACE node holding only one operand of kind i, replacing this node with that operand.
 */
boolean focus(int i)
{if(index == SPACE && list.hasOne())
 {Expression e = (Expression)(list.getFirst());
  if(e.index == i) {affect(e); return true;}}
 return false;}
void freeInnerExpression() throws IOException
{for(Expression e1 = (Expression)(list.getFirst()); e1 != null; e1 = (Expression)(list.getNext()))
 {e1.ass = null;}}
Long1 initMemory() throws IOException
{Runtime runTime = Runtime.getRuntime(); return new Long1(runTime.totalMemory() - runTime.freeMemory());}
/**
 * eNull is a shared expression with kind NONE, set up once when the class loads.
 */
static Expression eNull = new Expression();
static
{eNull.index = NONE;}
/**
 * The cursor is placed on the first operand before inserting, and the span then starts at e.
 */
void insert(Expression e) {
 begin = e.begin;
 list.getFirst(); list.insert(e);}
/**
 * An association without a path is returned as is; otherwise a new Association filled by set is
 * returned.
 */
Association makeTempAss() throws IOException {if(ass.getPath() == null) return ass;
            Association r = new Association(); r.set(ass); return r;}
/**
 * Read side. COMMA has no case here, so only PARENTHESIS reaches requestComma, and other kinds
 * return false.
 */
boolean request(Association vA) throws IOException
{switch(index)
 {case MULTITUDE: return requestMultitude(vA);
  case PARENTHESIS_TERM: return stm.dbc.requestParenthesisTerm(vA, this);
  case BRACE : return requestBrace(vA);
  case SPACE : return requestSpace(vA);
  case BRACKET : return requestBracket(vA);
  case PARENTHESIS : return requestComma(false);
  case COLON: return requestColon(vA);
  case EQUALITY: return equal(vA);
  default: return false;}}

/**
 * Works like describeBrace but selects, and passes vA to the memory check.
 */
boolean requestBrace(Association vA) throws IOException
{boolean firstTime = true; Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {if(e.request(vA)) {if(firstTime) {ass = e.ass; firstTime = false;} else ass.set(e.ass);
		     e.ass = null;}
  controlMemory(m, vA);}
 return ass != null;}

boolean requestBracket(Association vA) throws IOException
{ass = new Association();
 Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {if(e.request(null)) e.ass.getClassMean(ass);
  e.ass = null; controlMemory(m);}
 if(!ass.hasAny()) {ass = null; return false;}
 ass = stm.dbc.selectClass(vA, ass);
 return yields1();}

boolean requestColon(Association vA) throws IOException
{boolean firstTime = true; Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {if(firstTime)
  {firstTime = false;
   if(e.index == NONE)
   {if(vA == null) vA = PN.aNull;
    continue;}}
  else
  {if(e.index == NONE) return stm.dbc.deriveInstances(this);}
  if(!e.request(vA)) {ass = null; return false;}
  vA = ass = e.ass; e.ass = null; controlMemory(m);}
 return true;}

/**
 * When flag is true, the first failing operand makes the whole list fail; otherwise any success is
 * enough.
 */
boolean requestComma(boolean flag) throws IOException
{boolean b = false; Long1 m = initMemory();
 for(Expression e = (Expression)(list.getFirst()); e != null; e = (Expression)(list.getNext()))
 {boolean b1; b1 = e.request(null); controlMemory(m, list); if(flag && !b1) return false; b |= b1;}
 return b;}

/**
 * A multitude, or an exact string or number given without context, is narrowed further with
 * selectAss before the result is tested.
 */
boolean requestEquality(Association vA) throws IOException
{if(index == MULTITUDE) ass = stm.dbc.selectAss(ass);
 else if(index == SPACE)
 {Expression e = (Expression)(list.getFirst());
  if((e.index == STRING || e.index == NUMBER) && (vA == null || vA == PN.aNull)) ass = stm.dbc.selectAss(ass); // specific exact
 }
 return yields1();}

boolean requestMultitude(Association vA) throws IOException
{if(!yields()) return false;
 if(vA == null || vA == PN.aNull) return true;
 ass = stm.dbc.selectClasses(vA, ass);
 return yields1();}

boolean requestSpace(Association vA) throws IOException
{int i = 0; do
 {Expression e1 = (Expression)(list.getLast()); if(e1.index != ELLIPSIS) break;
  i |= 2;} while(false); Expression e = (Expression)(list.getFirst());
 if(e.index == NUMBER || e.index == STRING || e.index == ELLIPSIS) ass = stm.dbc.selectValues(vA, PN.CLASS, e.index, e.cnc, i != 0);
 else ass = stm.dbc.selectNames(vA, list, i != 0);
 return yields1();}
/**
 * Writes the expression back as script text: leaves keep '$', their type and their quoting,
 * brackets are rebuilt with ", " separators, and equality operands are joined with " =" or " ~",
 * without a space before an empty operand.
 */
void takeToString(StringBuffer s)
	   {if(index == NONE) return;
	    if(list.isEmpty())
	    {if(index <= SPECIFICATION) {s.append('$'); if(type != null) s.append(type).append(" ");
			     if(script.charAt(end - 1) == '"' || script.charAt(end - 1) == '\'') {s.append('\''); s.append(cnc.toString()); s.append('\'');}
			     else s.append(cnc.toString());} else s.append(script.substring(begin, end)); return;}
	    String tail; if(index == PROCEDURE)
			 {s.append('$'); if(type != null) s.append(type).append(" "); s.append(cnc.toString());
			  s.append(copula.mark);
			  tail = ", ";}
			 else if(index == BRACE || index == BRACKET || index == PARENTHESIS)
			 {if(copula.mark == '{') s.append("{ ");
			  else s.append(copula.mark);
			  tail = ", ";}
			 else if(index == BRACKET_TERM || index == PARENTHESIS_TERM) {tail = " ";}
			 else tail = copula.mark + " ";
	    Expression e = (Expression)(list.getFirst());
	    if(e != null) e.takeToString(s);
	    for(; list.hasNext();)
	    {e = (Expression)(list.getNext());
	     if(index == EQUALITY)
	     {if(e.no) s.append(" ~"); else s.append(" =");
	      Expression e2 = (Expression)(e.list.getFirst());
	      if(e2 == null || e2.index != NONE) s.append(" ");
	     }
	     else if(index == SPACE)
	     {if(e.index != ELLIPSIS) s.append(" ");
	     }
	     else
	     {s.append(tail);}
	     e.takeToString(s);}
	    if(copula.mark == '{') s.append(" }");
	    else if(copula.mark == '[') s.append("]");
	    else if(copula.mark == '(') s.append(")");}
/**
 * The empty first operand is removed while e runs on the rest, and put back at the front
 * afterwards; the caller has left e's cursor on it.
 */
void updateClass(Association vA, Expression e) throws IOException
		{if(!ass.hasAny()) return;
		 Expression e2 = (Expression)(e.list.get());
		 e.list.remove();
		 if(e.execute(vA))
		 {if(e.no) stm.dbc.deleteClasses(ass, e.ass);
		  else stm.dbc.insertClasses(ass, e.ass);}
		 e.ass = null;
		 e.list.getFirst();
		 e.list.insert(e2);
		}
/**
 * Each operand after e's empty first one is queried as a comma list, and every result obtained
 * becomes a RELATION entry. The whole list is then deleted from ass for "~" and inserted for "=".
 */
void updateRelation(Expression e) throws IOException
		{PList pl = new PList();
		 if(!ass.hasAny()) return;
		 Long1 m = initMemory();
		 for(Expression e1 = (Expression)(e.list.getNext()); e1 != null; e1 = (Expression)(e.list.getNext()))
		 {if(e1.requestComma(false))
		  {for(Expression e2 = (Expression)(e1.list.getFirst()); e2 != null; e2 = (Expression)(e1.list.getNext()))
		   {if(e2.ass == null) continue;
		    pl.add(PN.RELATION, e2.ass); e2.ass = null; stm.dbc.base.controlMemory(m, ass, pl);}}}
		 if(e.no) stm.dbc.deleteRelList(ass, pl);
		 else stm.dbc.insertRelList(ass, pl);}
void warnErr(String s, int p) {stm.errors.add(new Warning(s, p));}
void warnErr0(String s) {stm.errors.add(new Warning(s, begin));}
void warnErr1(String s) {stm.errors.add(new Warning(s, end));}
void warnExc(String s, int p) {stm.exceptions.add(new Warning(s, p));}
void warnExc0(String s) {stm.exceptions.add(new Warning(s, begin));}
void warnExc1(String s) {stm.exceptions.add(new Warning(s, end));}
/**
 * The chain of enclosing contexts is collected outermost first and printed as "outer: inner: this
 * message".
 */
void warnFail(Expression eContext, String s)
	   {StringBuffer s1 = new StringBuffer(); PList pl = new PList();
	    for(; eContext != null; eContext = eContext.eContext) pl.insert(eContext);
	    for(Expression e = (Expression)(pl.getFirst()); e != null; e = (Expression)(pl.getNext()))
	    {e.takeToString(s1); s1.append(": ");}
	    takeToString(s1); stm.failures.add(new Warning(s1+" "+s));}
void warnFail(String s)
	   {StringBuffer s1 = new StringBuffer();
	    takeToString(s1); stm.failures.add(new Warning(s1+" "+s));}
/**
 * An empty result is replaced by null, and the failure is logged unless stm.noWarningFail
 * suppresses it; yields1 also prints the context chain.
 */
boolean yields() throws IOException {if(ass != null && ass.hasAny()) return true;
				     ass = null; if(!stm.noWarningFail) warnFail(""); return false;}
boolean yields1() throws IOException {if(ass != null && ass.hasAny()) return true;
				      ass = null; if(!stm.noWarningFail) warnFail(eContext, ""); return false;}}
