package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.NonRecognizableNumberException;
import Sav.Processor.PList;
import Sav.Processor.PN;
import Sav.Processor.PromptAssociation;

import java.awt.Dialog;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import symantec.itools.awt.StatusBar;

public class DBConnection implements Interface {
public  static int defaultStringOutLimit = 1000000;
public  static String defaultDBPath = "Common";
  Association base, mul;
  PromptAssociation spec;
  Statement      savedStm, curStm;
  StatusBar      sbDataLine;
  Dialog         awtDialog;
  int            stringOutLimit = defaultStringOutLimit;
  StringWriter   stringOut;
  Commutator     comm = new Commutator ();
  public DBConnection () throws IOException {
	base = new Association (defaultDBPath, true);
	construct ();  
  }
  public DBConnection (File my) throws IOException {
	base = new Association (my);
	construct ();  
  }
  public DBConnection (File my, boolean alt) throws IOException {
	base = new Association (my, alt);
	construct ();  
  }
  public DBConnection (String path) throws IOException {
	base = new Association (path);
	construct ();  
  }
  public DBConnection (String path, String me) throws IOException {
	base = new Association (path, me);
	construct ();  
  }
  public DBConnection (String path, String me, boolean alt) throws IOException {
	base = new Association (path, me, alt);
	construct ();  
  }
  public DBConnection (String path, boolean alt) throws IOException {
	base = new Association (path, alt);
	construct ();  
  }
  public DBConnection (boolean alt) throws IOException {
	base = new Association (defaultDBPath, alt);
	construct ();  
  }


  /**
   * The new base is opened before the scratch stores are saved; compare changeBase1, which saves
   * them and deletes the base file first.
   */
  void changeBase (Expression my, Statement nuStm) throws IOException {
    savedStm = nuStm;
    base.close ();
    base = new Association (my.baseFile);
    mul.store ();
    spec.store ();
  }
  void changeBase1 (Expression my, Statement nuStm) throws IOException {
    savedStm = nuStm;
    base.close ();
    mul.store ();
    spec.store ();
	// The file is deleted only after base is closed, since an open association would keep it in
	// use; a delete that fails while the file still exists aborts the switch before a new base is
	// opened on stale data.
	if (!my.baseFile.delete () && my.baseFile.exists ()) {
	  throw new UndeletedFileException ();
	}
    base = new Association (my.baseFile);
  }
  public void close () throws IOException {
    base.close ();
    // Closing deletes the scratch and command stores, so an instance cannot be used again after
    // close.
    mul.delete ();
	spec.delete ();
	stringOut = new StringWriter ();
	savedStm = 
	curStm =  null;
	sbDataLine = null;
	awtDialog = null;
  }
  void construct () {
Concept str = new Concept (4);
	try {
      stringOut = new StringWriter ();
      (new File ("$Multitudes.ass")).delete ();
      mul = new Association ("$Multitudes");
      //	register the built-in command words
      spec = new PromptAssociation ();
      // Each command word is entered under CLASS0 and linked to str, with uncon returning to the
      // CLASS0 level so the next word is added beside it; the empty word is linked to Concept 2
      // instead.
      spec.con (PN.CLASS0);
      spec.con ("readTable");
      spec.setConnection (PN.CLASS0, str);
      spec.uncon ();
      spec.con ("printTable");
      spec.setConnection (PN.CLASS0, str);
      spec.uncon ();
      spec.con ("printRelation");
      spec.setConnection (PN.CLASS0, str);
      spec.uncon ();
      spec.con ("printClass");
      spec.setConnection (PN.CLASS0, str);
      spec.uncon ();
      spec.con ("printName");
      spec.setConnection (PN.CLASS0, str);
      spec.uncon ();
      spec.con ("printLine");
      spec.setConnection (PN.CLASS0, str);
      spec.uncon ();
      spec.con ("print");
      spec.setConnection (PN.CLASS0, str);
      spec.uncon ();
      spec.con ("");
      spec.setConnection (PN.CLASS0, new Concept (2));
      spec.regain ();
      //	list the command words under their defining concept
      spec.con (PN.CLASS);
      spec.con (str).con (PN.CLASS);
      spec.set ("readTable");
      spec.set ("printTable");
      spec.set ("printRelation");
      spec.set ("printClass");
      spec.set ("printName");
      spec.set ("printLine");
      spec.set ("print");
      spec.uncon ().uncon ();
      spec.con (new Concept (2)).con (PN.CLASS);
      spec.set ("");
      spec.regain ();
      spec.store ();
    }
    catch (Exception exc) {
      // Without the command words no statement can be parsed, so a failure here ends the program
      // rather than leaving a half-built connection.
      exc.printStackTrace ();
      System.exit (0);
    }
  }
  public Statement createStatement (String txt) throws IOException {
    return createStatement (txt, 0);
  }
  public Statement createStatement (String txt, int ln) throws IOException {
    return new Statement (this, txt, ln);
  }
  void deleteAllRelation (Association all) throws IOException {
    // The work happens in a clone of base so that mark can move its cursor to each value while
    // base keeps its position inside the concept being emptied; unclone drops the clone at the
    // end.
    Association mark = (Association) base.clone ();
    Long1 mem = base.initMemory ();
    for (Concept con = all.getFirst (PN.CLASS); con != null; con = all.getNext (PN.CLASS)) {
      base.con (con);
      if (base.has (PN.RELATION)) {
		base.con (PN.RELATION);
		for (Concept val = base.getFirst (PN.CLASS); val != null; val = base.getNext (PN.CLASS)) {
		  mark.con (val);  
		  // Each back link from a value to con is removed before con's own RELATION list is
		  // cleared, so no value keeps pointing at a concept that no longer relates to it.
		  mark.clearConnection (PN.RELATION, con);
		  mark.regain ();
		  mark.controlMemory (mem, all);
		}
		base.uncon ();
		base.clearConnection (PN.RELATION);
      }
      base.uncon ();
      base.controlMemory (mem, all);
    }
    base.unclone ();
  }
  void deleteAllRelation (Expression e) throws IOException {
    deleteAllRelation (e.ass);
  }
  void deleteAss (Association all) throws IOException {
    deleteAllRelation (all);
    deleteAss1 (all);
  }
  void deleteAss1 (Association all) throws IOException {
    Association mark = base;
    Concept con, def;
    int ntt;
    Long1 mem = mark.initMemory ();
    for (Concept arg = all.getFirst (PN.NAME); arg != null; arg = all.getNext (PN.NAME)) {
      all.con ();
      if (all.has (PN.CLASS)) {
		all.con (PN.CLASS);
		// Nested values are removed depth first, so a parent is checked for remaining values only
		// after its children are gone.
		deleteAss1 (all);
		all.uncon ();
      }
      if (all.hasConception ()) {
		con = (Concept) all.defCon ().getLast ();
		mark.con (con);
		//	a concept that still has values is kept
		if (!mark.has (PN.CLASS)) {
		  mark.clear ();
		  ntt = con.getNotation (0);
		  if (ntt != PN.NUMBER && ntt != PN.STRING &&
			  (def = con.getClassDefn ()) != null) {
			mark.uncon ();
			mark.con (arg);
			mark.clearConnection (PN.CLASS0, def);
		  }
		}
		mark.uncon ();
      }
      all.uncon ();
      mark.controlMemory (mem, all);
    }
  }
  void deleteClasses (Association dom, Association cls) throws IOException {
    Association mark = selectClasses (dom, cls);
    deleteAss (mark);
  }
  void deleteEquality (Association one, Association two) throws IOException {
    one.setCategory (PN.NAME);
	two.setCategory (PN.NAME);
    updateEquality (one, two, false);
    one.setCategory ();
	two.setCategory ();
  }
  void deleteRelList (Association dom, PList ran) throws IOException {
    Association st0;
    PList st1;
    Long1 mem = base.initMemory ();
    
    //	drop the relations of dom to ran, then the reverse ones
    base.clearDomainConnections (dom, ran);
    
    // Every member of ran also points back to dom, so after the forward links go each member loses
    // its link to dom, under the type of the matching list entry.
    st0 = (Association) ran.getFirst ();
    st1 = new PList ();
    st1.add (dom);
    for (; st0 != null; st0 = (Association) ran.getNext ()) {
      if (st0 != null) {
		int typ = ran.getType ();
		// getFirst moves the cursor onto the single entry so that setType changes the type of that
		// entry rather than of a stale position.
		st1.getFirst ();
		st1.setType (typ);
		base.clearDomainConnections (st0, st1);
		base.controlMemory (mem, dom, ran);
      }
    }
  }
  void deleteRelation (Association dom, Association rel) throws IOException {
    PList st =
      new PList ();
    st.add (PN.RELATION, rel);
    deleteRelList (dom, st);
  }
  boolean deriveAttributes (Expression e) throws IOException {
    PList st =
      new PList ();
    Association att =
      new Association ();
    st.add (PN.RELATION, att);
    base.getDomainConnections (e.ass, st);
    e.ass = att;
    // An empty result is turned into null, so callers can tell a missing set of attributes from an
    // empty one by testing e.ass.
    if (e.ass.hasAny ()) {
      return true;
    }
    else {
      e.ass = null;
      return false;
    }
  }
  boolean deriveInstances (Expression e) throws IOException {
    e.ass = base.get (PN.NAME, e.ass, PN.CLASS);
    return e.yields1 ();
  }
  boolean describeNull (Association nam, Expression e) throws IOException {
    if (nam == null) {
      Concept con = base.createNewConcept ();
      e.ass.set (con);
      return true;
    }
    else {
      Long1 mem = base.initMemory ();
      for (Concept var = nam.getFirst (PN.CLASS); var != null; var = nam.getNext (PN.CLASS)) {
		base.con (var).con (PN.CLASS);
		Concept con = base.createNewConcept ();
		base.uncon ().uncon ();
		e.ass.setConnection (PN.CLASS, con);
		base.controlMemory (mem, e.ass, nam);
      }
    }
    return true;
  }
  boolean describeParenthesisTerm (Association nam, Expression e) throws IOException {
    Expression com;
    PList st =
      new PList ();
    com = (Expression) e.list.getFirst ();
    // An index of NONE in the first term marks a request rather than a description, so the whole
    // term is handed to requestParenthesisTerm.
    if (com.index == NONE) {
      return requestParenthesisTerm (nam, e);
    }
    if (!com.describe (nam)) {
      return false;
    }
    e.ass = com.ass;
    com.ass = null;
    Long1 mem = base.initMemory ();
    com = (Expression) e.list.getNext ();
    for (; com != null; com = (Expression) e.list.getNext ()) {
      if (!com.describeComma ()) {
		// A comma part that cannot be described stops the term, and the result of yields is
		// returned in place of true.
		return e.yields ();
      }
      for (Expression elm = (Expression) com.list.getFirst (); elm != null; elm = (Expression) com.list.getNext ()) {
		if (elm.ass != null) {
		  st.add (PN.RELATION, elm.ass);
		  elm.ass = null;
		}
      }
      insertRelList (e.ass, st);
      st =
		new PList ();
      base.controlMemory (mem, e.ass);
    }
    return true;
  }
  public Association getBase () {
	return base;
  }
  public Commutator getCommutator () {
	return comm;
  }
  public int getStringOutLimit () {
	return stringOutLimit;
  }
  public StringWriter getStringWriter () {
	return stringOut;
  }
  void insertAss (Association nam, Association all) throws IOException {
    // Only a null or aNull name lets the insertion go ahead; any other name returns at once
    // without changes.
    if (nam != null && nam != PN.aNull) {
      return;
    }
    Association mark = (Association) base.clone ();
	// Category NAME is set only for the recursive walk and reset right after, so all keeps its
	// normal view for later callers.
	all.setCategory (PN.NAME);
    insertAss1 (mark, all);
	all.setCategory ();
    base.unclone ();
  }
  void insertAss1 (Association mark, Association all) throws IOException {
    Concept con,
            def;
    Long1 mem;
    int ntt;
    def = (Concept) all.defCon ().getLast ();
    mem = base.initMemory ();
    for (con = all.getFirst (PN.NAME); con != null; con = all.getNext (PN.NAME)) {
      all.con ();
      mark.con (con);
      ntt = con.getNotation (0);
      if (all.has (PN.CLASS)) {
		all.con (PN.CLASS);
		mark.con (PN.CLASS);
		insertAss1 (mark, all);
		all.uncon ();
		mark.uncon ();
		//		a new entry of notation other than NUMBER or STRING is linked to the definition
		if (ntt != PN.NUMBER &&
			ntt != PN.STRING &&
			!mark.has ()) {
		  mark.set ();
		  if (def != null) {
			base.con (con);
			base.setConnection (PN.CLASS0, def);
			base.uncon ();
		  }
		}
      }
      else {
		if (!mark.has ()) {
		  mark.set ();
		  if (ntt != PN.NUMBER &&
			  ntt != PN.STRING) {
			base.con (con);
			base.setConnection (PN.CLASS0, def);
			base.uncon ();
		  }
		}
      }
      all.uncon ();
      mark.uncon ();
      base.controlMemory (mem, all);
    }
  }
  Association insertClass (Association nam, Association dom) throws IOException {
    Concept con;
    int ntt;
    boolean tmp;
    Association att;
    if (nam == null) {
      return dom;
    }
    tmp = true;
    att = new Association ();
    if (nam == PN.aNull) {
      att = selectClass (nam, dom);
      tmp = false;
      dom.clear (att);
      if (!dom.hasAny ()) {
	return att;
      }
    }
    // For aNull the NUMBER and STRING parts of dom are copied as they stand; for any other name
    // they are turned into classes under nam through insertClass1.
    if (nam == PN.aNull) {
      if (dom.has (PN.NUMBER)) {
		dom.see (PN.NUMBER);
		att.set (dom);
		tmp = false;
		dom.see ("");
      }
      if (dom.has (PN.STRING)) {
		dom.see (PN.STRING);
		att.set (dom);
		tmp = false;
		dom.see ("");
      }
    }
    else {
      if (dom.has (PN.NUMBER)) {
		dom.see (PN.NUMBER);
		if (tmp) {
		  att = insertClass1 (nam, dom);
		  tmp = false;
		}
		else {
		  att.set (insertClass1 (nam, dom));
		}
		dom.see ("");
      }
      if (dom.has (PN.STRING)) {
		dom.see (PN.STRING);
		if (tmp) {
		  att = insertClass1 (nam, dom);
		  tmp = false;
		}
		else {
		  att.set (insertClass1 (nam, dom));
		}
		dom.see ("");
      }
    }
    Long1 mem = base.initMemory ();
    for (con = dom.getFirst (PN.NAME); con != null; con = dom.getNext (PN.NAME)) {
      // The walk stops at the first concept of notation NUMBER or STRING, since those were handled
      // above; this relies on such concepts coming after all others in dom.
      if ((ntt = con.getNotation (0)) == PN.NUMBER ||
	  ntt == PN.STRING) {
		break;
      }
      // tmp makes the first result replace the empty att, and later results are merged into it
      // with set.
      if (tmp) {
		att = insertClass0 (nam, con);
		tmp = false;
      }
      else {
		att.set (insertClass0 (nam, con));
      }
      base.controlMemory (mem, dom, att, nam);
    }
    return att;
  }
  Association insertClass0 (Association nam, Concept con) throws IOException {
    //	add nam as class def to the concept 
    Association mark = new Association (),
                               hold;
    // Without a real name the concept itself is entered in base and returned alone, so there is no
    // class definition to link.
    if (nam == null || nam == PN.aNull) {
      base.set (con);
      mark.set (con);
      return mark;
    }
    mark.set (nam);
    //	append nam to con.def and hold the def concept in con.isa
    hold = new Association ();
    // appendClassMean fills hold with the definition concept, and that concept is then stored
    // under con's CLASS0 so the class can be found again from the concept.
    mark.appendClassMean (con, true, true, hold);
    base.con (con);
    base.setConnection (PN.CLASS0, hold);
    base.regain ();
    base.set (mark);
    return mark;
  }
  Association insertClass1 (Association nam, Association dom) throws IOException {
    Association att =
      new Association ();
    Long1 mem = base.initMemory ();
    for (Concept con = nam.getFirst (PN.CLASS); con != null; con = nam.getNext (PN.CLASS)) {
      base.con (con);
      att.con (con);
      base.setConnection (PN.CLASS, dom);
      att.setConnection (PN.CLASS, dom);
      base.uncon ();
      att.uncon ();
      base.controlMemory (mem, dom, att, nam);
    }
    return att;
  }
  Association insertClasses (Association nam, Association dom) throws IOException {
    Association cls;
	// A name that carries a path is copied into a fresh association so that the recursive inserts
	// do not change the caller's object.
	if (nam.getPath () != null) {
	  cls	= new Association ();
	  cls.set (nam);
	}
	else {
	  cls	= nam;	
	}
	dom.setCategory (PN.NAME);
    cls = insertClasses1 (cls, dom);
	dom.setCategory ();
	return cls;
  }
  void insertClasses0 (Association nam, Concept con) throws IOException {
    //	add nam as class def to the concept 
    Association mark;
    int ntt;
    // Concepts of notation NUMBER or STRING get the class meaning added but no link through CLASS0,
    // matching the rule kept in insertAss1.
    if ((ntt = con.getNotation (0)) == PN.NUMBER ||
	ntt == PN.STRING) {
	  nam.appendClassMean (con, true, false, null);
	  base.set (nam);
	  return;
	}
    mark = new Association ();
    if (nam.appendClassMean (con, true, true, mark)) {
	  base.con (con);
	  base.setConnection (PN.CLASS0, mark);
	  base.regain ();
	  base.set (nam);
    }
	mark = null;
  }
  Association insertClasses1 (Association nam, Association dom) throws IOException {
    // A domain holding exactly one concept is walked in place, which keeps nam itself; with
    // several concepts each one gets its own copy of nam, and the copies are merged into the
    // result.
    Concept con = dom.getIfOne ();
    if (con != null) {
      insertClasses0 (nam, con);
      dom.con (con);
      if (dom.has (PN.CLASS)) {
		dom.con (PN.CLASS);
		nam = insertClasses1 (nam, dom);
		dom.uncon ();
      }
      dom.uncon ();
      return nam;
    }
    Association cls = null;
    Association mark;
    boolean tmp = true;
    Long1 mem = base.initMemory ();
    for (Concept com = dom.getFirst (PN.NAME); com != null; com = dom.getNext (PN.NAME)) {
      mark = new Association ();
      mark.set (nam);
      insertClasses0 (mark, com);
      dom.con (com);
      if (dom.has (PN.CLASS)) {
		dom.con (PN.CLASS);
		mark = insertClasses (mark, dom);
		dom.uncon ();
      }
      dom.uncon ();
      if (tmp) {
		cls = mark;
		tmp = false;
      }
      else {
		cls.set (mark);
      }
      mark =
		null;
      base.controlMemory (mem, nam, dom, cls);
    }
    // An empty domain gives an empty association, never null, so callers can always call hasAny on
    // the result.
    if (cls == null) {
      return new Association ();
    }
    else {
      return cls;
    }
  }
  void insertEquality (Association one, Association two) throws IOException {
    one.setCategory (PN.NAME);
	two.setCategory (PN.NAME);
    updateEquality (one, two, true);
    one.setCategory ();
	two.setCategory ();
  }
  Association insertNames (Association nam, PList txt) throws IOException {
    Expression ptn;
    Association res,
    		mark;
    Concept con;
    ptn = null;
    boolean tmp = true;
    try {
	  ptn = (Expression) txt.getFirst ();
      for (; ptn != null; ptn = (Expression) txt.getNext ()) {
			// Index ELLIPSIS marks the end of the name, so the parts after it are left for the caller.
			if (ptn.index == ELLIPSIS) {
	  	  	  break;
			}
	  	if (tmp) {
	  	  tmp = false;
	  	  base.con (ptn.cnc);
		}
		else {
	  	  // Parts of a name are joined by a blank concept, so "a b" is stored as a, then " ", then
	  	  // b along the path.
	  	  base.con (" ");
	  	  //	a numeric part ends the name
	  	  if (ptn.index == NUMBER || ptn.index == STRING) {
	    	con = (Concept) base.defCon ().getLast ();
	    	mark = new Association ();
	    	mark.set (con);
	    	base.regain ();
	    	mark = insertValues (mark, PN.NAME, ptn.cnc);
	    	con = mark.getFirst (PN.NAME);
	    	mark = null;
	    	base.con (con);
	    	break;
	  	  }
	  	  base.con (ptn.cnc);
		}
      }
    }
    catch (NonRecognizableNumberException exc) {
      // The name built so far is added to the warning so the bad number can be traced to its
      // owner; the exception is then thrown on.
      con = (Concept) base.defCon ().getLast ();
      ptn.warnExc0 (" for " + con.toString ());
      exc.printStackTrace ();
      throw exc;
    }
	con = (Concept) base.defCon ().getLast ();
	res = new Association ();
	if (nam == null || nam == PN.aNull) {
	  base.set ();
	  res.set (con);
      base.regain ();
	  return res;
	}
	res.set (nam);
    mark = new Association ();
	res.appendClassMean (con, true, true, mark);
	base.setConnection (PN.CLASS0, mark);
	base.regain ();
	base.set (res);
    return res;
  }
  void insertRelList (Association efd, PList den) throws IOException {
    Association att = efd.getClassDefn (),
    		pnn, run;
    // Every class in att is related to the marker concept $Contents and back again, which records
    // which classes have contents.
    Concept con = new Concept ("$Contents");
    base.con (con).set ();
    base.setConnection (PN.RELATION, att);
    base.regain ();
    Long1 mem = base.initMemory ();
    for (Concept elm = att.getFirst (); elm != null; elm = att.getNext ()) {
      base.con (elm);
      base.setConnection (PN.RELATION, con);
      base.uncon ();
      base.controlMemory (mem, att);
    }
		// When efd has class definitions, its classes are also related to the classes of each
		// member of den, keeping each member's type, before efd itself is related to den.
		if (att.hasAny ()) {
	  		//	collect the class definitions of the related sets
	  		PList lst = new PList ();
	  		run = (Association) den.getFirst ();
	  		for (; den.hasCurrent (); run = (Association) den.getNext ()) {
	    		if (run != null) {
		  			pnn = run.getClassDefn ();
		  			if (pnn.hasAny ()) {
		    			lst.add (pnn);
		    			int typ = den.getType ();
		    			lst.getLast ();
		    			lst.setType (typ);
		  			}
	    		}
	  		}
	  		insertRelList1 (att, lst);
		}
    	insertRelList1 (efd, den);
  }
  void insertRelList1 (Association efd, PList den) throws IOException {
    //	relate efd to den, then each member of den back to efd
    base.setDomainConnections (efd, den);
    PList st1 = new PList ();
    Association st0;
    st1.add (efd);
    Long1 mem = base.initMemory ();
    st0 = (Association) den.getFirst ();
    for (; den.hasCurrent (); st0 = (Association) den.getNext ()) {
      if (st0 != null) {
		int typ = den.getType ();
		st1.getFirst ();
		st1.setType (typ);
		base.setDomainConnections (st0, st1);
		base.controlMemory (mem, efd, den);
      }
    }
  }
  void insertRelation (Association efd, Association rel) throws IOException {
    PList den = new PList ();
    den.add (PN.RELATION, rel);
    insertRelList (efd, den);
  }
  Association insertValues (Association dom, int typ, Concept nmx) throws IOException {
    Association res = new Association ();
    if (dom == null || dom == PN.aNull) {
      insertValues1 (nmx, res);
      return res;
    }
    Long1 mem = base.initMemory ();
    for (Concept con = dom.getFirst (typ); con != null; con = dom.getNext (typ)) {
      base.con (con);
      res.con (con);
      // For type CLASS the value is placed one level below the concept under CLASS, so the concept
      // must exist in base before the cursor descends.
      if (typ == PN.CLASS) {
		base.set ();
		base.con (typ);
		res.con (typ);
      }
      insertValues1 (nmx, res);
      base.controlMemory (mem, dom, res);
    }
    return res;
  }
  void insertValues1 (Concept nmx, Association res) throws IOException {
    //	use the given concept, or a new number following the last one
    Concept con;
    int num;
    // With no concept given, the next number is one past the last value under NUMBER; on an empty
    // list the first number is 1, so after values 1 to 4 the next one is 5.
    if (nmx == null) {
      base.see (PN.NUMBER);
      con = base.getLast (PN.NAME);
      if (con == null) {
	num = 1;
      }
      else {
	num = con.toNumber () + 1;
      }
      con = new Concept (num);
    }
    else {
      con = nmx;
    }
    base.set (con);
    res.set (con);
    base.regain ();
    res.regain ();
  }
  public boolean isInterrupted () {
	return comm.isOff ();
  }
  boolean requestParenthesisTerm (Association nam, Expression e) throws IOException {
    Expression com, elm;
    int typ;
    com = (Expression) e.list.getFirst ();
    // In a request the first term decides the search: NONE starts from all attributes under CLASS,
    // while a named term narrows by NAME starting from its result.
    if (com.index == NONE) {
      typ = PN.CLASS;
      if (nam == PN.aNull) {
		nam = null;
      }
    }
    else {
      if (!com.request (nam)) {
		return false;
      }
      typ = PN.NAME;
      nam = com.ass;
      com.ass = null;
    }
    Long1 mem = base.initMemory ();
    boolean tmp = true;
    com = (Expression) e.list.getNext ();
    for (; com != null; com = (Expression) e.list.getNext ()) {
      if (!com.requestComma (true)) {
		com.freeInnerExpression ();
		return false;
      }
      elm = (Expression) com.list.getFirst ();
      if (tmp) {
		tmp = false;
		if (typ == PN.CLASS && nam == null) {
		  if (!deriveAttributes (elm)) {
			return com.yields ();
		  }
		  nam = elm.ass;
		  elm.ass = null;
		  elm = (Expression) com.list.getNext ();
		}
      }
      for (; elm != null; elm = (Expression) com.list.getNext ()) {
		Concept hold = null;
		// A single concept is looked up directly through its RELATION relations, and a concept with
		// no relations ends the search with null; otherwise the attributes are derived from the
		// expression.
		if ((hold = elm.ass.getIfOne ()) != null) {
		  base.con (hold).con (PN.RELATION);
		  if (base.hasAny ()) {
			nam = base.get (PN.CLASS, nam, typ);
		  }
		  else {
			nam =null;
		  }
		  base.regain ();
		}
		else if (deriveAttributes (elm)) {
		  nam = elm.ass.get (PN.CLASS, nam, typ);
		}
		else {
		  nam = null;
		}
		elm.ass = null;
		if (nam == null) {
		  com.freeInnerExpression ();
		  return com.yields ();
		}
		// An empty but non-null result stops early through yields1, while null stops through
		// yields.
		if (!nam.hasAny ()) {
		  com.freeInnerExpression ();
		  return e.yields1 ();
		}
		base.controlMemory (mem, nam);
      }
    }
    e.ass = nam;
    return e.yields1 ();
  }
  public void restore () throws IOException {
    base.restore ();
    mul.restore ();
    spec.restore ();
  }
  public void restoreSpecification () {
    spec.restore ();
  }
  public void save (Statement nuStm) throws IOException {
    savedStm = nuStm;
    base.save ();
    mul.save ();
    spec.store ();
  }
  Association selectAss (Association all) throws IOException {
    Association res = new Association ();
    selectAss1 (all, res);
    return res;
  }
  void selectAss1 (Association mark, Association res) throws IOException {
    Long1 mem;
    Concept con;
    mem = base.initMemory ();
    for (con = mark.getFirst (PN.NAME); con != null; con = mark.getNext (PN.NAME)) {
      base.con (con);
      if (base.hasConception (PN.NAME)) {
		mark.con ();
		res.con (con);
		//	if attribut has values, select them if they have more attributes, else, set
		if (mark.has (PN.CLASS) && base.has (PN.CLASS)) {
		  mark.con (PN.CLASS);
		  base.con (PN.CLASS);
		  res.con (PN.CLASS);
		  selectAss1 (mark, res);
		  mark.uncon ();
		  base.uncon ();
		  res.uncon ();
		  if (mark.has () && base.has ()) {
		  	res.set ();
		  }
		}
		else {
		  res.set ();
		}
		mark.uncon ();
		res.uncon ();
      }
      base.uncon ();
      base.controlMemory (mem, mark, res);
    }
  }
  Association selectClass (Association nam, Association dom) throws IOException {
    Concept con;
    int ntt;
    boolean tmp;
    Association att;
    if (nam == null) {
      return dom;
    }
    att = new Association ();
    tmp = true;
    if (nam == PN.aNull) {
      if (dom.has (PN.NUMBER)) {
		dom.see (PN.NUMBER);
		att.set (dom);
		tmp = false;
		dom.see ("");
      }
      if (dom.has (PN.STRING)) {
		dom.see (PN.STRING);
		att.set (dom);
		tmp = false;
		dom.see ("");
      }
    }
    else {
      if (dom.has (PN.NUMBER)) {
		att = selectClass1 (nam, PN.NUMBER, dom);
		tmp = false;
      }
      if (dom.has (PN.STRING)) {
		if (tmp) {
	  		att = selectClass1 (nam, PN.STRING, dom);
		}
		else {
	  		att.set (selectClass1 (nam, PN.STRING, dom));
		}
		tmp = false;
      }
    }
    Long1 mem = base.initMemory ();
    for (con = dom.getFirst (PN.NAME); con != null; con = dom.getNext (PN.NAME)) {
      // As in insertClass, concepts of notation NUMBER or STRING end the walk, since they were
      // handled through selectClass1.
      if ((ntt = con.getNotation (0)) == PN.NUMBER ||
	  		  ntt == PN.STRING) {
					break;
      }
      if (tmp) {
		att = selectClass0 (nam, con);
		tmp = false;
      }
      else {
		att.set (selectClass0 (nam, con));
      }
      base.controlMemory (mem, dom, att, nam);
    }
    return att;
  }
  Association selectClass0 (Association cls, Concept con) throws IOException {
    Association att;
    base.con (con);
    att = selectClass01 (cls, con);
    base.uncon ();
    return att;
  }
  Association selectClass01 (Association cls, Concept con) throws IOException {
    Association att;
    att = new Association ();
    if (cls == null) {
      if (base.has ()) {
			att.set (con);
      }
      return att;
    }
    //	gather the class definition of the concept
    if (base.has (PN.CLASS0)) {
      base.con (PN.CLASS0);
      att.set (base);
      base.uncon ();
      att.appendClassMean (con, true, false);
    }
    if (base.has ()) {
      att.set (con);
    }
    if (cls == PN.aNull) {
      return att;
    }
    // cls narrows the gathered classes by its own CLASS entries, and aNull returns them all
    // unfiltered.
    return cls.get (PN.CLASS, att, PN.CLASS);
  }
  Association selectClass1 (Association nam, int type, Association dom) throws IOException {
    boolean tmp;
    Association att =
      new Association ();
    // The view of dom is changed to type for the walk and set back with see("") before returning;
    // an early return would leave dom in the wrong view.
    dom.see (type);
    tmp = true;
    Long1 mem = base.initMemory ();
    for (Concept con = nam.getFirst (PN.NAME); con != null; con = nam.getNext (PN.NAME)) {
      base.con (con);
      if (base.has (PN.CLASS)) {
		base.con (PN.CLASS);
		if (base.has (type)) {
	  		if (tmp) {
	    		att = base.get (dom);
	    		tmp = false;
	  		}
	  		else {
	    		att.set (base.get (dom));
	  		}
		}
		base.uncon ();
      }
      base.uncon ();
      base.controlMemory (mem, nam, dom, att);
    }
    dom.see ("");
    return att;
  }
  Association selectClasses (Association nam, Association dom) throws IOException {
    Association att;
    if (nam.getPath () != null) {
      att = new Association ();
      att.set (nam);
    }
    else {
      att =
		nam;
    }
    att = selectClasses1 (att, dom);
    return att;
  }
  Association selectClasses0 (Association cls, Concept con) throws IOException {
    Association att =
      new Association ();
    int ntt;
    if ((ntt = con.getNotation (0)) == PN.NUMBER ||
	ntt == PN.STRING) {
      att.set (cls);
      att.appendClassMean (con, true, false, null);
      return base.get (att);
    }
    else {
      base.con (con);
      if (base.has (PN.CLASS0)) {
		base.con (PN.CLASS0);
		att.set (base);
		base.uncon ();
		att.appendClassMean (con, true, false);
      }
      if (base.has ()) {
		att.set (con);
      }
      base.uncon ();
      return cls.get (PN.CLASS, att, PN.NAME);
    }
  }
  Association selectClasses1 (Association nam, Association dom) throws IOException {
    Association cls = null,
						mark;
    Concept con;
    boolean tmp = true;
    Long1 mem = base.initMemory ();
    for (con = dom.getFirst (PN.NAME); con != null; con = dom.getNext (PN.NAME)) {
      mark = selectClasses0 (nam, con);
      if (mark.hasAny ()) {
	  	dom.con (con);
	  	if (dom.has (PN.CLASS)) {
	    		dom.con (PN.CLASS);
	    		mark = selectClasses (mark, dom);
	    		dom.uncon ();
	  	}
	  	dom.uncon ();
	  	if (tmp) {
	    		tmp = false;
	    		cls = mark;
	  	}
	  	else {
	    	cls.set (mark);
	  	}
	  	mark = null;
	  	base.controlMemory (mem, nam, dom, cls);
	  }
    }
    if (cls == null) {
      return new Association ();
    }
    else {
      return cls;
    }
  }
  Association selectNames (Association nam, PList den, boolean arg) throws IOException {
    boolean tmp;
    Expression com;
    Concept con;
    Association mark;
    tmp = true;
    for (com = (Expression) den.getFirst (); com != null; com = (Expression) den.getNext ()) {
      if (tmp) {
		tmp = false;
		base.con (com.cnc);
	  		// A first part that base does not know ends the lookup with null, after base is set
	  		// back with regain.
	  		if (!base.hasAny ()) {
	    		base.regain ();
	    		return null;
	  		}
		}
		else {
	  		if (com.index == ELLIPSIS) {
		  		break;
	  		}
	  		base.con (" ");
	  		//	a numeric part ends the name
	  		if (com.index == NUMBER || com.index == STRING) {
		    	con = (Concept) base.defCon ().getLast ();
		    	base.regain ();
		    	mark = new Association ();
		    	mark.set (con);
		    	mark = selectValues (mark, PN.NAME, com.index, com.cnc, arg);
		    	if (mark.hasAny ()) {
		      		mark = selectClass (nam, mark);
		    	}
		    	return mark;
	  		}
	  		base.con (com.cnc);
	  		if (!base.hasAny ()) {
	    		base.regain ();
	    		return null;
	  		}
		}
	}
	// With arg set, every NAME entry under the found name is collected through a category view;
	// without it only the classes of the name concept itself are selected.
	if (arg) {
	  con = (Concept) base.defCon ().getLast ();
	  Association res = new Association ();
	  res.con (con);
	  base.setCategory (PN.NAME);
	  res.set (base);
	  base.setCategory ();
	  base.regain ();
	  res.regain ();
	  return selectClass (nam, res);
	} else {
	  nam = selectClass01 (nam, (Concept) base.defCon ().getLast ());
	  base.regain ();
	  return nam;
	}
  }
  Association selectValues (Association dom, int type, int ntt, Concept nmx, boolean arg) throws IOException {
    Association res = new Association ();
    if (dom == null || dom == PN.aNull) {
      selectValues1 (dom, ntt, nmx, arg, res);
      return res;
    }
    Long1 mem = base.initMemory ();
    for (Concept con = dom.getFirst (type); con != null; con = dom.getNext (type)) {
      base.con (con);
      res.con (con);
      if (type == PN.CLASS) {
		base.con (type);
		res.con (type);
      }
      selectValues1 (dom, ntt, nmx, arg, res);
      base.regain ();
      res.regain ();
      base.controlMemory (mem, dom, res);
    }
    return res;
  }
  void selectValues1 (Association dom, int type, Concept nmx, boolean arg, Association res) throws IOException {
    Concept con;
    // With arg, the entries are copied from base under category NAME after moving to nmx, or to
    // NUMBER when the term is a NUMBER, and no single concept is chosen.
    if (arg) {
      if (nmx != null) {
		base.see (nmx);
      }
      else if (type == NUMBER) {
		base.see (PN.NUMBER);
      }
      base.setCategory (PN.NAME);
      res.set (base);
      base.setCategory ();
      return;
    }
    // Without a concept the last value under NUMBER is chosen; a concept with no domain is taken as
    // given; otherwise only a concept that base already holds is taken, and a missing one adds
    // nothing.
    if (nmx == null) {
      base.see (PN.NUMBER);
      con = base.getLast (PN.NAME);
    }
    else if (dom == null) {
      con = nmx;
    }
    else {
      con = base.get (nmx);
    }
    if (con != null) {
      res.set (con);
    }
  }
  public void setAWTDialog (Dialog dialog) {
    awtDialog = dialog;
  }
  public void setCommutator (Commutator nu) {
    comm = nu;
  }
  public void setDataLineStatus (String txt) {
    try {
      if (sbDataLine != null) {
		sbDataLine.setStatusText (txt);
      }
      if (awtDialog != null) {
		awtDialog.setTitle (txt);
      }
    }
    catch (PropertyVetoException exc) {}
  }
  public void setDataLineStatus (boolean in, int inst) {
    try {
      if (sbDataLine != null) {
		if (in) {
		  sbDataLine.setStatusText ("Input..." + inst);
		}
		else {
		  sbDataLine.setStatusText ("Output..." + inst);
		}
      }
      if (awtDialog != null) {
		// The dialog title keeps the same counter but a shorter text than the status bar.
		awtDialog.setTitle ("I..." + inst);
      }
    }
    catch (PropertyVetoException exc) {}
  }
  public void setStatusBar (StatusBar sbr) {
    sbDataLine = sbr;
  }
  public void setStringOutLimit (int nu) {
    stringOutLimit = nu;
  }
  public void setStringWriter (StringWriter nu) {
    stringOut = nu;
  }
  public void store (Statement nuStm) throws IOException {
    savedStm = nuStm;
    base.store ();
    mul.store ();
    spec.store ();
  }
  void updateEquality (Association efd, Association den, boolean net) throws IOException {
    Association pnn;
    Long1 mem, mem1;
    Concept rel1;
    mem = base.initMemory ();
    for (Concept car = efd.getFirst (PN.NAME); car != null; car = efd.getNext (PN.NAME)) {
      efd.con ();
      // A car that den does not hold is compared with every entry of den; one den holds is matched
      // at the same level and recursed into through 56.
      if (den.get (car) == null) {
		//	car not in den: compare it with every entry of den
		mem1 = base.initMemory ();
		for (rel1 = den.getFirst (PN.NAME); rel1 != null; rel1 = den.getNext (PN.NAME)) {
			den.con ();
			updateEquality1 (efd, car, den, rel1, net);
	  		den.uncon ();
	  		base.controlMemory (mem1, efd, den);
		}
		efd.uncon ();
      }
      else {
		den.con ();
		if (efd.has (PN.CLASS) && den.has (PN.CLASS)) {
	  		efd.con (PN.CLASS);
	  		den.con (PN.CLASS);
	  		updateEquality (efd, den, net);
	  		efd.uncon ();
	  		den.uncon ();
		}
		else if (!efd.has (PN.CLASS) && !den.has (PN.CLASS) && !net) {
	    		pnn = new Association ();
	    		pnn.set (car);
				deleteAllRelation (pnn);
		}
		efd.uncon ();
		den.uncon ();
		base.controlMemory (mem, efd, den);
      }
    }
  }
  void updateEquality1 (Association efd, Concept car, Association den, Concept rel, boolean net) throws IOException {
    Association par;
    Long1 mem;
    Concept con, rel1;
    if (efd.has (PN.CLASS) && den.has (PN.CLASS)) {
      efd.con (PN.CLASS);
      den.con (PN.CLASS);
      if (efd.get (rel) != null &&
	  den.get (car) != null) {
		// When each side holds the other's concept under CLASS, both names are cleared and the
		// recursion restarts from the current cursors, so the match is made on the parents rather
		// than on these two concepts.
		car = rel = null;
		efd.con ();
		den.con ();
		updateEquality1 (efd, car, den, rel, net);
		efd.uncon ();
		den.uncon ();
      }
      mem = base.initMemory ();
      for (rel1 = efd.getFirst (PN.NAME); rel1 != null; rel1 = efd.getNext (PN.NAME)) {
		if (den.get (rel1) != null) {
	  		efd.con ();
	  		den.con ();
	  		updateEquality1 (efd, car, den, rel, net);
	  		efd.uncon ();
	  		den.uncon ();
		}
		base.controlMemory (mem, efd, den);
      }
      efd.uncon ();
      den.uncon ();
    }
    // Nothing is related unless both cursors stand on an entry; this also ends the recursion once
    // either side runs out.
    if (!efd.has () || !den.has ()) {
      return;
    }
    //	relate the current concept of efd to the relations of the current concept of den
    con = (Concept) efd.defCon ().getLast ();
    rel1 = (Concept) den.defCon ().getLast ();
    par = new Association ();
    par.set (con);
    // efd is reused as a local holder for the RELATION relations of rel1; the caller's association
    // is no longer reached after this point.
    efd = new Association ();
    base.con (rel1).con (PN.RELATION);
    efd.set (base);
    base.regain ();
    // net decides the direction of the update: true inserts the relations, false deletes them,
    // sharing one traversal for both.
    if (net) {
      insertRelation (par, efd);
    }
    else {
      deleteRelation (par, efd);
    }
    efd =
      par = null;
  }
}
