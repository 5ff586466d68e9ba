/*
 * Keeps a movable view into the node graph of a Core store, shared with other Associations, and
 * reads, writes and clears concepts and connections through it. The position is three linked
 * traces: fixTrace is a fixed prefix, conTrace is the path entered by con() and left by uncon(),
 * and seeTrace narrows what is visible below that path. curTrace and curNode follow one concept
 * while getFirst/getNext iterate. accession() lazily resolves and caches the nodes along these
 * traces, stamped with core.state, and update() drops the cache when the Core notifies its
 * observers. Every con() must be matched by an uncon(), because both restore from the
 * conRoute/seeRoute stacks. Long walks call controlMemory, which stores cores once the heap has
 * grown enough.
 */
package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

public class Association implements Cloneable, Observer
	{ Core core;
	  /**
	   * Cached nodes reached from core.node by fixTrace, then conTrace, then seeTrace, as
	   * accession() fills them. curNode is the node of the current concept. Null means not yet
	   * resolved or not present.
	   */
	  Node fixNode, conNode, seeNode, curNode;
	  /**
	   * Each trace is a linked list under a head cell, read through next. fixTraceEnd and
	   * conTraceEnd point at the last cell so that fix() and con() can append in place. curTrace
	   * is the current concept returned by get/getFirst/getNext.
	   */
	  Trace fixTrace, conTrace, seeTrace, curTrace, fixTraceEnd, conTraceEnd;
	  /**
	   * Stamp compared with core.state in accession(). -1 forces the next accession() to try
	   * resolving again.
	   */
	  long state;
	  /**
	   * Concept category used by get, iteration and copying. setCategory limits it to
	   * PN.NAME..PN.CLASS, and the default is PN.CLASS.
	   */
	  int category;
	  /**
	   * conRoute holds the conTraceEnd in effect before each con, and seeRoute holds the matching
	   * seeTrace. uncon pops both together, so they must stay the same depth.
	   */
	  Stack conRoute, seeRoute;

	/**
	 * Each constructor sets the same empty position (no fixed or entered path, empty view,
	 * PN.CLASS category) and then attaches a Core. This one creates a new Core with no file path.
	 */
	public Association()
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		core = new Core();
		// observation counts the Associations that share this Core. finalize() decrements it and
		// stores or deletes the Core when it reaches zero.
		core.observation++;
	  }

	/**
	 * Shares the given Core, so writes through either Association affect the same store.
	 */
	public Association(Core c)
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		core = c;
		core.observation++;
	  }

	public Association(File f) throws IOException
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		// Opens the file's Core with dirty set to true.
		core = new Core(f.getPath(), true);
		core.observation++;
	  }

	public Association(File f, boolean dirty) throws IOException
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		core = new Core(f.getPath(), dirty);
		core.observation++;
	  }

	public Association(String f) throws IOException
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		// Splits at the last '/': "data/x" gives directory "data" and name "x". A bare "x" leaves
		// d null. construct() then adds the extension and builds the path.
		int i = f.lastIndexOf('/');
		String d = null;
		if (i >= 0)
		  { d = f.substring(0, i);
			f = f.substring(i+1);
		  }
		construct(d, f, true);
	  }

	public Association(String f, boolean dirty) throws IOException
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		int i = f.lastIndexOf('/');
		String d = null;
		if (i >= 0)
		  { d = f.substring(0, i);
			f = f.substring(i+1);
		  }
		construct(d, f, dirty);
	  }

	/**
	 * construct() creates the Core and increments observation, so those steps are not repeated
	 * here.
	 */
	public Association(String d, String f) throws IOException
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		construct(d, f, true);
	  }

	public Association(String d, String f, boolean dirty) throws IOException
	  { super();
		fixTrace = new Trace();
		conTrace = new Trace();
		seeTrace = new Trace();
		fixTraceEnd = fixTrace;
		conTraceEnd = conTrace;
		state = -1l;
		category = PN.CLASS;
		conRoute = new Stack();
		seeRoute = new Stack();
		construct(d, f, dirty);
	  }

	/**
	 * Makes sure nodes exist before a write. It resolves what it can through accession(), then
	 * creates any missing fixed and connection nodes with setTrace.
	 */
	void accessSet() throws IOException
	  { accession();
		// The whole chain already resolved, so there is nothing to create.
		if (seeNode != null) return;
		if (fixNode == null)
			fixNode = core.node.setTrace(fixTrace);
		if (conNode == null)
			conNode = fixNode.setTrace(conTrace);
		// With an empty view the visible node is the connection node itself. With a non-empty view
		// seeNode stays null here, so writes that depend on seeNode skip.
		if (seeTrace.next == null) seeNode = conNode;
	  }

	/**
	 * Returns true only when the node for the whole view is resolved. Each level is looked up only
	 * if its cache is null, so a partial result from an earlier call is reused.
	 */
	boolean accession() throws IOException
	  { if (seeNode != null) return true;
		// Once stamped, a failed lookup is not retried until core.state changes or state is reset
		// to -1 by con/see/uncon/update.
		if (state == core.state) return false;
		state = core.state;
		if (fixNode == null)
		  { fixNode = core.node.getTrace(fixTrace);
			if (fixNode == null) return false;
			// Registers for Core notifications as soon as the fixed node is known, so update() can
			// drop cached nodes when the store changes.
			core.addObserver(this);
		  }
		if (conNode == null)
		  { conNode = fixNode.getTrace(conTrace);
			// A node whose restore() returns 0 counts as absent, just like a missing trace.
			if (conNode == null || conNode.restore() == 0) return false;
		  }
		if (seeNode == null)
		  { seeNode = conNode.getTrace(seeTrace);
			if (seeNode == null || seeNode.restore() == 0) return false;
		  }
		return true;
	  }

	/**
	 * Runs after a successful clear. It releases emptied ancestors and drops cached nodes that may
	 * now be stale. With count 0 on conNode, conNode and seeNode are dropped, and fixNode too if
	 * it is empty. Otherwise only a non-trivial view loses its seeNode.
	 */
	void accountForClear() throws IOException
	  { conNode.freeAncestors();
		curNode = null;
		if (conNode.count == 0)
		  { conNode = null;
			seeNode = null;
			if (fixNode.count == 0) fixNode = null;
		  }
		else if (seeTrace.next != null)
			seeNode = null;
		// Resets the Core when more than one Association observes it.
		if (core.countObservers() > 1) core.reset();
	  }

	/**
	 * Shorthand overloads that pass false for slp and unique and null for dfnAss.
	 */
	public boolean appendClassMean(Concept cpt) throws IOException
	  { return appendClassMean(cpt, false, false, null); }

	public boolean appendClassMean(Concept cpt, boolean slp) throws IOException
	  { return appendClassMean(cpt, slp, false, null); }

	public boolean appendClassMean(Concept cpt, boolean slp, boolean unique) throws IOException
	  { return appendClassMean(cpt, slp, unique, null); }

	/*	slp == true: put every new class-concept to sleep.
		unique == true: add class-concepts only if they are not already part of class-mean.
		Returns true if the store is changed.
	*/
	public boolean appendClassMean(Concept cpt, boolean slp, boolean unique, Association dfnAss) throws IOException
	  { boolean changed = false;
		if (cpt == null) return changed;
		// Heap baseline that controlMemory compares against during this loop.
		Long1 fix = initMemory();
		Concept dfnCpt = getFirst(PN.NAME);
		while (dfnCpt != null)
		  { if (unique && dfnCpt.equals(cpt))
				controlMemory(fix, dfnAss);
			else
			  { con();
				// dfnAss, when given, is moved in step along the same path so that
				// appendClassMean1 can mark the places it changes.
				if (dfnAss != null) dfnAss.con(dfnCpt);
				changed |= appendClassMean1(cpt, slp, unique, dfnAss);
				uncon();
				if (dfnAss != null) dfnAss.uncon();
				controlMemory(fix, dfnAss);
			  }
			dfnCpt = getNext(PN.NAME);
		  }
		return changed;
	  }

	/**
	 * Recurses through the CLASS connections under the entered concept, then adds cpt as a CLASS
	 * connection at this level if this level still holds a conception. Returns whether anything
	 * was added here or below.
	 */
	boolean appendClassMean1(Concept cpt, boolean slp, boolean unique, Association dfnAss) throws IOException
	  { boolean isdfn = false;
		boolean changed = false;
		Long1 fix = initMemory();
		if (has(PN.CLASS))
		  { con(PN.CLASS);
			Concept dfnCpt = getFirst(PN.NAME);
			while (dfnCpt != null)
			  { if (unique && dfnCpt.equals(cpt))
				  { if (dfnAss != null) dfnAss.set();
					isdfn = true;
				  }
				else
				  { con();
					// The mirror follows CLASS then the class concept, and must be unwound by two
					// uncon calls.
					if (dfnAss != null) dfnAss.con(PN.CLASS).con(dfnCpt);
					changed |= appendClassMean1(cpt, slp, unique, dfnAss);
					uncon();
					if (dfnAss != null) dfnAss.uncon().uncon();
				  }
				controlMemory(fix, dfnAss);
				dfnCpt = getNext(PN.NAME);
			  }
			uncon();
		  }
		// Nothing is attached at a level without a conception, and slp does not apply there
		// either.
		if (!has()) return changed;
		if (!isdfn)
		  { setConnection(PN.CLASS, cpt);
			if (dfnAss != null) dfnAss.set();
			changed = true;
		  }
		// With slp, the conception at this level is removed once the class has been attached.
		if (slp) clear();
		return changed;
	  }

	/**
	 * Removes only the PN.CONCEPTION sign at the entered path.
	 */
	public Association clear() throws IOException
	  { return clearConnection(PN.CONCEPTION); }

	/**
	 * Removes from this what v's view selects. The store must be modifiable.
	 */
	public Association clear(Association v) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		// With the same store and same path, clearing v's view means clearing everything at this
		// path. When one path extends the other, v is first copied into an Association with its
		// own Core and the clear works from that copy.
		int i = depends(0, v);
		if (i == 0) return clearAll();
		if (i > 0)
		  { Association tmp = new Association();
			tmp.set(v);
			v = tmp;
		  }
		Trace seeTrace0 = null;
		Node conNode0;
		conNode0 = null;
		if (accession() && v.accession())
		  { if (v.category < PN.CLASS && Concept.countClassDeep(v.seeTrace) != 0
									&& v.conNode.getTrace(v.category, v.seeTrace) != null)
			  { seeTrace0 = v.seeTrace.getFirstPart(PN.CLASS);
				conNode0 = conNode.getTrace(category, seeTrace0);
				if (conNode0 == null || !conNode0.clearConnect(PN.CONCEPTION)) return this;
			  }
			else if (v.seeTrace.next == null
										&& !conNode.correlates(v.conNode)) return this;
			else
				if ((conNode0 = conNode.getTrace(category, v.seeTrace)) == null)
					return this;
				else if (!conNode0.clearNode(v.seeNode, category)) return this;
				else seeTrace0 = v.seeTrace;
			// Drops the trace to a node emptied by the clear, unless that node is conNode itself.
			if (conNode0.count == 0 && conNode != conNode0)
				conNode.clearTrace(seeTrace0);
			accountForClear();
		  }
		return this;
	  }

	/**
	 * Clears the conception of compound as a CLASS entry below conNode. The trace is removed and
	 * caches are refreshed only when that node becomes empty.
	 */
	public Association clear(Concept compound) throws IOException
	  { if (compound == null) return this;
		if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (accession())
		  { Node classNode = conNode.getTrace(PN.CLASS, compound.trace);
			if (classNode != null && classNode.clearConnect(PN.CONCEPTION))
			  { if (classNode.count == 0)
				  { conNode.clearTrace(compound.trace);
					accountForClear();
				  }
			  }
		  }
		return this;
	  }

	public Association clear(String txt) throws IOException
	  { return clear(new Concept(txt)); }

	/**
	 * Removes every sign at the connection node.
	 */
	public Association clearAll() throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (accession())
		  { conNode.clearAllSigns();
			accountForClear();
		  }
		return this;
	  }

	/**
	 * Removes all connections at the connection node.
	 */
	public Association clearAllConnection() throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (accession())
		  { conNode.clearAllConnect();
			accountForClear();
		  }
		return this;
	  }

	/**
	 * Removes one connection sign at the connection node. A null v in the next overload lands
	 * here.
	 */
	public Association clearConnection(int Sign) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (accession())
		  { conNode.clearConnect(Sign);
			accountForClear();
		  }
		return this;
	  }

	/**
	 * Removes connection Sign that leads to what v views. depends gets Sign so the comparison is
	 * against this path extended by that connection.
	 */
	public Association clearConnection(int Sign, Association v) throws IOException
	  { if (v == null) return clearConnection(Sign);
		if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (!v.hasAny()) return this;
		int i = depends(Sign, v);
		if (i > 0)
		  { Association tmp = new Association();
			tmp.set(v);
			v = tmp;
		  }
		if (v.accession() && accession())
		  { if (v.category < PN.CLASS && Concept.countClassDeep(v.seeTrace) != 0)
			  { if (v.conNode.getTrace(v.category, v.seeTrace) != null)
				  { if (conNode.clearConnect(Sign, v.seeTrace.getFirstPart(PN.CLASS), null, 0))
						accountForClear();
				  }
			  }
			else if (seeNode != null
									&& conNode.clearConnect(Sign, v.seeTrace, v.seeNode, v.category))
				accountForClear();
		  }
		return this;
	  }

	/**
	 * Removes connection Sign to compound and refreshes caches even when nothing matched.
	 */
	public Association clearConnection(int Sign, Concept compound) throws IOException
	  { if (compound == null) return this;
		if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (accession())
		  { conNode.clearConnect(Sign, compound.trace, null, 0);
			accountForClear();
		  }
		return this;
	  }

	public Association clearConnection(int Sign, String txt) throws IOException
	  { return clearConnection(Sign, new Concept(txt)); }

	/**
	 * The list holds pairs of connection sign and Association. A null Association clears the whole
	 * sign, otherwise only the connection to that Association's view.
	 */
	public void clearConnections(PList list) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		Long1 fix = initMemory();
		Association v = (Association)list.getFirst();
		while (list.hasCurrent())
		  { int i = list.getType();
			if (v == null) clearConnection(i);
			else clearConnection(i, v);
			controlMemory(fix, v, list);
			v = (Association)list.getNext();
		  }
	  }

	/**
	 * Walks sourceAssociation and this in step through the same NAME concepts, recursing along the
	 * source's category connection where both have it. At each concept where the source holds a
	 * conception, it clears the list's connections from this.
	 */
	public void clearDomainConnections(Association sourceAssociation, PList list) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (!sourceAssociation.hasAny()) return;
		int cat = sourceAssociation.getCategory();
		Long1 fix = initMemory();
		Concept cpt1 = sourceAssociation.getFirst(PN.NAME);
		while (cpt1 != null)
		  { sourceAssociation.con();
			// Enters on this the concept taken from the source, so both follow the same path.
			con(cpt1);
			if (has(cat) && sourceAssociation.has(cat))
			  { sourceAssociation.con(cat);
				con(cat);
				clearDomainConnections(sourceAssociation, list);
				sourceAssociation.uncon();
				uncon();
			  }
			if (sourceAssociation.has()) clearConnections(list);
			sourceAssociation.uncon();
			uncon();
			controlMemory(fix, sourceAssociation, list);
			cpt1 = sourceAssociation.getNext(PN.NAME);
		  }
	  }

	/**
	 * Same walk over this alone. It recurses through its own category connection and clears the
	 * list's connections wherever a conception is held.
	 */
	public void clearDomainConnections(PList list) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		Long1 fix = initMemory();
		Concept cpt2 = getFirst(PN.NAME);
		while (cpt2 != null)
		  { con(cpt2);
			if (has(category))
			  { con(category);
				clearDomainConnections(list);
				uncon();
			  }
			if (has()) clearConnections(list);
			uncon();
			controlMemory(fix, list);
			cpt2 = getNext(PN.NAME);
		  }
	  }

	/**
	 * The copy gets its own fixTrace and conTrace but shares Core, cached nodes, seeTrace and
	 * curTrace. Each clone counts as another observer of the Core.
	 */
	public Object clone()
	  { Association r = null;
		try { r = (Association)super.clone(); }
		catch (CloneNotSupportedException e) { e.printStackTrace(); }
		r.fixTrace = new Trace();
		r.fixTraceEnd = r.fixTrace.insert(fixTrace);
		r.conTrace = new Trace();
		r.conTraceEnd = r.conTrace.insert(conTrace);
		// the clone's route points into its own conTrace, so its uncon leaves this one's alone
		r.conRoute = new Stack();
		// Walks the original and copied conTrace in step. Each route entry is found in the
		// original and replaced by the cell at the same place in the copy. This relies on route
		// entries being cells of conTrace in push order.
		Trace tr = conTrace, rtr = r.conTrace;
		for (int i = 0; i < conRoute.size(); i++)
		  { while (tr != conRoute.elementAt(i)) { tr = tr.next; rtr = rtr.next; }
			r.conRoute.push(rtr);
		  }
		// A shallow copy of the stack, so both share the stored seeTrace objects.
		r.seeRoute = (Stack)seeRoute.clone();
		// Registers only when the fixed node is resolved, the same condition under which
		// accession() registers.
		if (r.fixNode != null) core.addObserver(r);
		core.observation++;
		return r;
	  }

	public void close() throws IOException
	  { core.close(); }

	/**
	 * Enters the current concept. No-op when there is none. It reuses curNode as the new conNode,
	 * so no lookup is needed and state is not reset.
	 */
	public Association con()
	  { if (curTrace == null) return this;
		Trace tr2, tr3;
		tr2 = new Trace();
		tr3 = new Trace();
		conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		conTraceEnd = conTraceEnd.insert(curTrace);
		conNode = curNode;
		// If the view continues past the entered concept, the view keeps only that remainder.
		// Otherwise it becomes empty and the visible node is the new connection node.
		if (seeTrace.equals(curTrace, tr2, tr3) && tr2.next != null)
		  { seeTrace = new Trace();
			seeTrace.next = tr2.next;
			Concept.countClassDeep(seeTrace);
		  }
		else
		  { seeTrace = new Trace(0);
			seeNode = conNode;
		  };
		// The concept is now part of the path, so nothing is current.
		curTrace = null;
		curNode = null;
		return this;
	  }

	/**
	 * Enters a connection sign, which must pass testConnection. The path changes, so all cached
	 * nodes are dropped and state is reset.
	 */
	public Association con(int s)
	  { testConnection(s);
		Trace tr2 = new Trace();
		conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		conTraceEnd.next = new Trace(s);
		conTraceEnd = conTraceEnd.next;
		// A view starting with the same sign (only for signs up to PN.UPPER_NOTATION) is shortened
		// by that sign. Any other view is cleared.
		if (s <= PN.UPPER_NOTATION && seeTrace.next != null && seeTrace.next.sign == s)
		  { tr2.next = seeTrace.next.next;
			seeTrace = new Trace();
			seeTrace.next = tr2.next;
			Concept.countClassDeep(seeTrace);
		  }
		else seeTrace = new Trace(0);
		conNode = null;
		seeNode = null;
		state = -1l;
		curTrace = null;
		curNode = null;
		return this;
	  }

	public Association con(Concept compound)
	  { if (compound == null) return this;
		// Identity check: entering the trace object that is already current reuses con() and its
		// resolved node.
		if (compound.trace == curTrace) return con();
		con(compound.trace);
		return this;
	  }

	/**
	 * Appends a concept trace to the entered path and keeps or trims the view as con() does.
	 */
	void con(Trace trace)
	  { Trace tr2, tr3;
		tr2 = new Trace();
		tr3 = new Trace();
		conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		conTraceEnd = conTraceEnd.insert(trace);
		curTrace = null;
		curNode = null;
		// An empty trace leaves path and view as they were, so the cached nodes stay valid. A
		// route entry is still pushed so the paired uncon stays balanced.
		if (trace.next == null) return;
		if (seeTrace.equals(trace, tr2, tr3) && tr2.next != null)
		  { seeTrace = new Trace();
			seeTrace.next = tr2.next;
			Concept.countClassDeep(seeTrace);
		  }
		else seeTrace = new Trace(0);
		conNode = null;
		seeNode = null;
		state = -1l;
	  }

	public Association con(String txt)
	  { return con(new Concept(txt)); }

	/**
	 * Adds ".ass" when the name has no dot. Example: d "data", f "x" gives "data" + separator +
	 * "x.ass". On Windows, '/' in d becomes '\'. With no directory the path is just the name.
	 */
	void construct(String d, String f, boolean dirty) throws IOException
	  { if (f.indexOf('.') < 0) f += ".ass";
		if (d == null) d = f;
		else if (File.separatorChar == '\\')
			d = d.replace('/', File.separatorChar)+File.separator+f;
		else d = d+File.separator+f;
		core = new Core(d, dirty);
		core.observation++;
	  }

	public void controlMemory(Long1 fix0) throws IOException
	  { controlMemory(fix0, null, null, null); }

	public void controlMemory(Long1 fix0, Association v) throws IOException
	  { controlMemory(fix0, v, null, null); }

	public void controlMemory(Long1 fix0, Association v, Association assX5)
																	throws IOException
	  { controlMemory(fix0, v, assX5, null); }

	/**
	 * fix0 is a heap baseline from initMemory. When used heap has dropped below it, the baseline
	 * follows down to used minus PN.MEMORY_EXTENSION1. When used heap exceeds it by more than
	 * PN.MEMORY_EXTENSION, this core and any given Associations' cores are stored before a garbage
	 * collection.
	 */
	public void controlMemory(Long1 fix0, Association assX1, Association assX2, Association assX3)
															   throws IOException
	  { Runtime rt = Runtime.getRuntime();
		long l1 = rt.totalMemory() - rt.freeMemory();
		if (l1 < fix0.value)
		  { fix0.value = l1 - PN.MEMORY_EXTENSION1;
		  }
		else if (l1-fix0.value > PN.MEMORY_EXTENSION)
		  { store();
			if (assX1 != null)
			  { assX1.store();
				if (assX2 != null)
				  { assX2.store();
					if (assX3 != null) assX3.store();
				  }
			  }
			rt.gc();
			long l2 = rt.totalMemory();
			// If usage still exceeds the baseline by more than MEMORY_EXTENSION-MEMORY_EXTENSION1
			// after collecting, the baseline is raised to total heap. That value is at least the
			// used amount, so the next store waits for further growth.
			if (l2 - rt.freeMemory() - fix0.value
								> PN.MEMORY_EXTENSION-PN.MEMORY_EXTENSION1)
				fix0.value = l2;
		}
	  }

	/**
	 * Same policy, additionally storing every non-null Association held in list0.
	 */
	public void controlMemory(Long1 fix0, Association assX1, PList list0) throws IOException
	  { Runtime rt = Runtime.getRuntime();
		long l1 = rt.totalMemory() - rt.freeMemory();
		if (l1 < fix0.value)
		  { fix0.value = l1 - PN.MEMORY_EXTENSION1;
		  }
		else if (l1-fix0.value > PN.MEMORY_EXTENSION)
		  { store();
			if (assX1 != null) assX1.store();
			// iterate a copy so the caller's position in list0 stays untouched
			PList list1 = (PList)list0.clone();
			Association v = (Association)list1.getFirst();
			while (list1.hasCurrent())
			  { if (v != null) v.store();
				v = (Association)list1.getNext();
			  }
			rt.gc();
			long l2 = rt.totalMemory();
			if (l2 - rt.freeMemory() - fix0.value
								> PN.MEMORY_EXTENSION-PN.MEMORY_EXTENSION1)
				fix0.value = l2;
		}
	  }

	public void controlMemory(Long1 fix0, PList list0) throws IOException
	  { controlMemory(fix0, null, list0); }

	/**
	 * Makes and stores a new internal name concept. It saves the cursor, switches the view to
	 * PN.INTERNAL, and starts from the last internal name or from a seed trace under PN.INTERNAL.
	 * It then asks newInstance for candidates until one is unused and stores that as a conception.
	 * Finally it restores the cursor and returns the name behind the saved view.
	 */
	public Concept createNewConcept() throws IOException
	  { Trace tr1 = curTrace;
		Node cN1 = curNode;
		Trace tr2 = seeTrace;
		Node sN2 = seeNode;
		Concept c2;
		Trace tr5, tr6;
		see(PN.INTERNAL);
		c2 = getLast(PN.NAME);
		if (c2 == null)
		  { tr5 = new Trace();
			tr5.next = new Trace(PN.INTERNAL);
			tr5.next.next = new Trace(-1);
		  }
		else tr5 = c2.trace;
		accessSet();
		// Repeats until no NAME concept exists at the candidate, so an existing internal name is
		// never returned twice.
		do tr5 = tr5.newInstance();
		while (conNode.getTrace(PN.NAME, tr5)!= null);
		if (conNode.setTrace(tr5).setConnect(PN.CONCEPTION))
		  { core.setUp();
			// Changes the stamp compared by accession() after the store has been changed.
			state += 1l;
		  }
		curTrace = tr1;
		curNode = cN1;
		seeTrace = tr2;
		seeNode = sN2;
		// The result is the saved view followed by the new name, under the view's sign.
		tr6 = new Trace(seeTrace.sign);
		tr6.insert(seeTrace).insert(tr5);
		return new Concept(tr6);
	  }

	/**
	 * Splits the entered path at connection signs (above PN.UPPER_NOTATION). For example a, b, a
	 * connection, c gives Concept(a b), Connecter, Concept(c). An empty path gives one empty
	 * Concept, and a path ending in a connection ends with an empty Concept.
	 */
	public PList defCon()
	  { Trace s = conTrace;
		PList l = new PList();
		Concept c;
		Trace tr = new Trace(), r = tr;
		while (s.next != null)
		  { s = s.next;
			if (s.sign > PN.UPPER_NOTATION)
				{ c = new Concept(tr); l.add(c); l.add(new Connecter(s.sign));
				  tr = new Trace(); r = tr;
				}
			else { r.next = new Trace(s.sign); r = r.next; }
		  }
		c = new Concept(tr);
		l.add(c);
		return l;
	  }

	public Concept defSee()
	  { return new Concept(seeTrace); }

	/**
	 * Finds an unused internal name like createNewConcept but does not store it. Without access to
	 * the store it takes the first candidate without checking.
	 */
	public Concept defineNewConcept() throws IOException
	  { Trace tr1 = curTrace;
		Node cN1 = curNode;
		Trace tr2 = seeTrace;
		Node sN2 = seeNode;
		Concept c2;
		Trace tr5, tr6;
		see(PN.INTERNAL);
		c2 = getLast(PN.NAME);
		if (c2 == null)
		  { tr5 = new Trace();
			tr5.next = new Trace(PN.INTERNAL);
			tr5.next.next = new Trace(-1);
		  }
		else tr5 = c2.trace;
		if (accession())
		  { do tr5 = tr5.newInstance();
			while (conNode.getTrace(PN.NAME, tr5)!= null);
		  }
		else tr5 = tr5.newInstance();
		curTrace = tr1;
		curNode = cN1;
		seeTrace = tr2;
		seeNode = sN2;
		tr6 = new Trace(seeTrace.sign);
		tr6.insert(seeTrace).insert(tr5);
		return new Concept(tr6);
	  }

	public boolean delete() throws IOException
	  { return core.delete(); }

	/**
	 * Builds full paths (fixTrace plus conTrace, plus Sign when it is nonzero) for both
	 * Associations and compares them.
	 */
	int depends(int s, Association v)
		/*-1: different cores or unequal traces; 0: equal; 1 or 2: which trace has a remainder*/
	  { if (core != v.core) return -1;
		Trace tr1 = new Trace();
		Trace tr2 = new Trace();
		Trace tr3, tr4, tr5;
		tr3 = tr1.insert(fixTrace); tr3 = tr3.insert(conTrace);
		if (s != 0) tr3.next = new Trace(s);
		tr3 = tr2.insert(v.fixTrace); tr3 = tr3.insert(v.conTrace);
		Concept.countClassDeep(tr1);
		Concept.countClassDeep(tr2);
		tr4 = new Trace();tr5 = new Trace();
		if (!tr1.equals(tr2, tr4, tr5)) return -1;
		// No remainder on either side means equal paths. Otherwise the result reports which side
		// the remainder was left on.
		tr3 = (tr4.next == tr5.next) ? null : (tr4.next != null) ? tr4 : tr5;
		return (tr3 == null) ? 0 : (tr3==tr4) ? 1 : 2;
	  }

	/**
	 * The last Association to go stores a named Core. It deletes an unnamed Core or one whose path
	 * starts with '$'.
	 */
	protected void finalize() throws IOException
	  { if (--core.observation == 0)
			if (core.path == null || core.path.charAt(0) == '$') core.delete();
			else core.store();
	  }

	/**
	 * Moves the entered path onto the end of the fixed prefix and makes conNode the fixed node.
	 * Clearing the routes means uncon can no longer step back above this point. No-op when nothing
	 * is entered.
	 */
	public void fix()
	  { if (conTraceEnd != conTrace)
		  { fixTraceEnd.next = conTrace.next;
			fixTraceEnd = conTraceEnd;
			conTrace.next = null;
			fixNode = conNode;
			conTraceEnd = conTrace;
			conRoute = new Stack();
			seeRoute = new Stack();
		  }
	  }

	/**
	 * Returns the concept of category cat that holds the current view. For a NAME view through a
	 * class it is the part before the first CLASS. Otherwise it comes from seekKeyNode above
	 * seeNode, made relative to conNode. For PN.CLASS, a node without class concepts yields its
	 * class definition instead.
	 */
	public Concept generalize(int cat) throws IOException
	  { Trace tr0 = null;
		Concept dfnc0;
		boolean isElement = false;
		if (accession())
			if (cat < PN.CLASS && Concept.countClassDeep(seeTrace) > 0)
				{ if (conNode.getTrace(cat, seeTrace) != null)
					tr0 = seeTrace.getFirstPart(PN.CLASS);
				}
			else if (seeNode != null)
			  { Node classNode = seeNode.seekKeyNode(cat);
				if (classNode != null)
				  { tr0 = classNode.determinateTrace(conNode);
					if (cat == PN.CLASS && !classNode.hasConcept(PN.CLASS))
						isElement = true;
				  }
			  }
		if (tr0 == null) return null;
		dfnc0 = new Concept(tr0);
		if (isElement) dfnc0 = dfnc0.getClassDefn();
		return dfnc0;
	  }

	public Concept get()			/* Current concept, or null. */
	  { if (curTrace != null) return new Concept(curTrace);
		return null;
	  }

	/**
	 * Combines this view with v2's view under connection signs s and t into a new Association with
	 * its own Core. The category is the smaller of the two. Views that do not lie along each
	 * other, or that both have remainders under the listed category conditions, give an empty
	 * result.
	 */
	public Association get(int s, Association v2, int t) throws IOException
	  { Trace u1 = new Trace();
		Trace u2 = new Trace();
		Trace u3 = new Trace();
		int cat = (category < v2.category) ? category : v2.category;
		if (!seeTrace.equals(v2.seeTrace, u1, u2, u3)
								|| (u1.next != null && u2.next != null
								&& (cat == PN.CLASS || Concept.countClassDeep(u3) == 0)))
			return new Association();
		// The same path gives a plain copy of v2. A path that extends or is extended by v2's path
		// copies v2 first.
		int i = depends(0, v2);
		if (i >= 0)
		  { Association tmp = new Association();
			tmp.set(v2);
			if (i == 0) return tmp;
			v2 = tmp;
		  }
		Association rst = new Association();
		Trace seeTrace0 = null;
		Node conNode0, classNode0, classNode2;
		classNode0 = null;
		classNode2 = null;
		if (accession() && v2.accession())
		  { if (!conNode.correlates(v2.conNode)) return rst;
			if (cat < PN.CLASS && Concept.countClassDeep(u3) != 0)
			  if ((classNode0 = conNode.getTrace(cat, u3)) != null
					  && (classNode2 = v2.conNode.getTrace(cat, u3)) != null)
				  seeTrace0 = u3.getFirstPart(PN.CLASS);
			// The side whose view is shorter supplies its seeNode directly. The other side's node
			// is looked up through the remainder, and that longer view becomes the place of the
			// result.
			if (cat >= PN.CLASS || Concept.countClassDeep(u3)==0)
			  if (u1.next != null)
				{ classNode0 = seeNode;
				  classNode2 = v2.seeNode.getTrace(cat, u1);
				  seeTrace0 = seeTrace;
				}
			  else
				{ classNode0 = seeNode.getTrace(cat, u2);
				  classNode2 = v2.seeNode;
				  seeTrace0 = v2.seeTrace;
				}
		  }
		if (seeTrace0 == null || classNode0 == null || classNode2 == null) return rst;
		// getNode builds the combined node inside rst's Core.
		conNode0 = classNode0.getNode(classNode2, cat, s, t, rst.core);
		if (conNode0 != null)
			if (seeTrace0.next != null)
			  { Node classNode = rst.core.node.setTrace(seeTrace0);
				classNode.ancestor.propagate(classNode.sign, conNode0);
				classNode.setChange();
			  }
			else
			  { conNode0.address = rst.core.node.address;
				rst.core.node = conNode0;
			  }
		return rst;
	  }

	public Association get(Association v) throws IOException
	  { return get(0, v, 0); }

	/**
	 * Makes compound current if it lies within the view and exists as a concept of this category.
	 * curTrace is assigned before the checks and stays set even when null is returned.
	 */
	public Concept get(Concept compound) throws IOException
	  { if (compound == null) return null;
		curTrace = compound.trace;
		curNode = null;
		Trace tr2 = new Trace();
		Trace tr3 = new Trace();
		Node n;
		// For PN.CLASS, compound must equal the view exactly. For PN.NAME, a remainder is rejected
		// when it has the view's class depth and does not start with PN.CLASS.
		if (!seeTrace.equals(compound.trace, tr2, tr3)
											|| (category == PN.CLASS
											&& tr2.next != null)
											|| (category < PN.CLASS && tr2.next != null
											&& Concept.countClassDeep(seeTrace)
											== Concept.countClassDeep(tr2)
											&& tr2.next.sign != PN.CLASS))
				return null;

		n = null;
		if (accession())
			n = conNode.getTrace(category, compound.trace);
		if (n == null || !n.hasConcept(category)) return null;
		curNode = n;
		return new Concept(curTrace);
	  }

	public Concept get(String txt) throws IOException
	  { return get(new Concept(txt)); }

	public int getCategory()
	  { return category; }

	/**
	 * For each NAME concept with class connections, builds in rst the chain of class concepts down
	 * to those with no further classes. Each chain is marked there with a conception.
	 */
	public Association getClassDefn() throws IOException
	  { Association rst = new Association();
		getClassDefn(rst);
		return rst;
	  }

	public Association getClassDefn(Association rst) throws IOException
	  { Long1 fix = initMemory();
		Concept dfnCpt = getFirst(PN.NAME);
		while (dfnCpt != null)
		  { con();
			if (has(PN.CLASS))
			  { con(PN.CLASS);
				rst.con(dfnCpt);
				getClassDefn1(rst);
				uncon();
				rst.uncon();
			  }
			uncon();
			controlMemory(fix, rst);
			dfnCpt = getNext(PN.NAME);
		  }
		return rst;
	  }

	/**
	 * Follows one class level. Each class with further classes extends rst by CLASS and that
	 * concept and recurses. If any class here has no further classes, the current rst path is
	 * marked once.
	 */
	public void getClassDefn1(Association rst) throws IOException
	  { boolean isdfn = false;
		Long1 fix = initMemory();
		Concept dfnCpt = getFirst(PN.NAME);
		while (dfnCpt != null)
		  { con();
			if (has(PN.CLASS))
			  { rst.con(PN.CLASS);
				rst.con(dfnCpt);
				con(PN.CLASS);
				getClassDefn1(rst);
				uncon();
				rst.uncon();
				rst.uncon();
			  }
			else isdfn = true;
			uncon();
			controlMemory(fix, rst);
			dfnCpt = getNext(PN.NAME);
		  }
		if (isdfn) rst.set();
	  }

	/**
	 * For each NAME concept other than cpt that has classes, marks in rst where cpt appears along
	 * its class chain. A null cpt returns this rather than a new result.
	 */
	public Association getClassDefnOf(Concept cpt) throws IOException
	  { if (cpt == null) return this;
		Association rst = new Association();
		Long1 fix = initMemory();
		Concept dfnCpt = getFirst(PN.NAME);
		while (dfnCpt != null)
		  { if (!dfnCpt.equals(cpt))
			  { con();
				if (has(PN.CLASS))
				  { rst.con(dfnCpt);
					getClassDefnOf1(cpt, rst);
					rst.uncon();
				  }
				uncon();
				controlMemory(fix, rst);
			  }
			dfnCpt = getNext(PN.NAME);
		  }
		return rst;
	  }

	/**
	 * Enters PN.CLASS and leaves it at the end. Intermediate classes become CLASS connections in
	 * rst, and finding cpt sets rst's conception.
	 */
	void getClassDefnOf1(Concept cpt, Association rst) throws IOException
	  { Long1 fix = initMemory();
		con(PN.CLASS);
		Concept dfnCpt = getFirst(PN.NAME);
		while (dfnCpt != null)
		  { if (dfnCpt.equals(cpt))
			  { rst.set();
			  }
			else
			  { con();
				if (has(PN.CLASS))
				  { rst.setConnection(PN.CLASS, dfnCpt);
					getClassDefnOf1(cpt, rst);
				  }
				uncon();
				controlMemory(fix, rst);
			  }
			dfnCpt = getNext(PN.NAME);
		  }
		uncon();
	  }

	public Association getClassMean() throws IOException
	  { Association rst = new Association();
		getClassMean(rst);
		return rst;
	  }

	/**
	 * Collects in rst the concepts reached at the ends of CLASS chains. For a: b: c it adds c. A
	 * top-level concept without classes is added itself.
	 */
	public void getClassMean(Association rst) throws IOException
	  { Long1 fix = initMemory();
		Concept dfnCpt = getFirst(PN.NAME);
		while (dfnCpt != null)
		  { con();
			if (has(PN.CLASS))
			  { con(PN.CLASS);
				getClassMean(rst);
				uncon();
			  }
			else rst.set(dfnCpt);
			uncon();
			controlMemory(fix, rst);
			dfnCpt = getNext(PN.NAME);
		  }
	  }

	/**
	 * For each list entry whose sign is a connection here, copies what that connection leads to
	 * into the entry's Association. A null entry gets a new Association stored back with
	 * list.update.
	 */
	public void getConnections(PList list) throws IOException
	  { Long1 fix = initMemory();
		Association v = (Association)list.getFirst();
		while (list.hasCurrent())
		  { int i = list.getType();
			if (hasConnection(i))
			  { if (v == null)
				  { v = new Association();
					list.update(i, v);
				  }
				con(i);
				v.set(this);
				uncon();
				controlMemory(fix, list);
			  }
			v = (Association)list.getNext();
		  }
	  }

	public Core getCore() { return core; }

	/**
	 * Walks sourceAssociation and this in step and collects connections at each concept where the
	 * source holds a conception. setCategory keeps categories within PN.NAME..PN.CLASS, so the
	 * loop runs at most once, for PN.CLASS when both categories are PN.CLASS.
	 */
	public void getDomainConnections(Association sourceAssociation, PList list) throws IOException
	  { if (!sourceAssociation.hasAny()) return;
		Long1 fix = initMemory();
		Concept cpt1 = sourceAssociation.getFirst(PN.NAME);
		while (cpt1 != null)
		  { sourceAssociation.con();
			con(cpt1);
			for (int i=PN.CLASS; i <= category && i <= sourceAssociation.category; i++)
				if (has(i) && sourceAssociation.has(i))
				  { sourceAssociation.con(i);
					con(i);
					getDomainConnections(sourceAssociation, list);
					sourceAssociation.uncon();
					uncon();
				  }
			if (sourceAssociation.has())
				getConnections(list);
			sourceAssociation.uncon();
			uncon();
			controlMemory(fix, sourceAssociation, list);
			cpt1 = sourceAssociation.getNext(PN.NAME);
		  }
	  }

	/**
	 * Walks this alone through its category connections and collects the list's connections at
	 * each held conception.
	 */
	public void getDomainConnections(PList list) throws IOException
	  { Long1 fix = initMemory();
		Concept cpt2 = getFirst(PN.NAME);
		while (cpt2 != null)
		  { con(cpt2);
			if (has(category))
			  { con(category);
				getDomainConnections(list);
				uncon();
			  }
			if (has()) getConnections(list);
			uncon();
			controlMemory(fix, list);
			cpt2 = getNext(PN.NAME);
		  }
	  }

	public Concept getFirst() throws IOException
	  { return getFirst(category); }

	/**
	 * Starts iteration of cat concepts in the view. A NAME view through a class goes straight to
	 * that node. Otherwise it starts at seeNode and, if that node holds no cat concept, steps with
	 * nextNode bounded by seeNode. curTrace is relative to conNode.
	 */
	public Concept getFirst(int cat) throws IOException
	  { curTrace = null;
		curNode = null;
		if (accession())
		  { if (cat < PN.CLASS && Concept.countClassDeep(seeTrace) != 0)
				curNode = conNode.getTrace(cat, seeTrace);
			else curNode = seeNode;
			if (curNode != null)
			  { if (!curNode.hasConcept(cat))
					curNode = curNode.nextNode(cat, seeNode);
				if (curNode != null)
					curTrace = curNode.determinateTrace(conNode);
			  }
		  }
		if (curNode == null) return null;
		return new Concept(curTrace);
	  }

	public Concept getIfOne() throws IOException
	  { return getIfOne(category); }

	/**
	 * Returns the view's cat concept only when a single one is indicated: the found node holds a
	 * cat concept and hasNotat(cat) is false. print uses this to decide whether braces are needed.
	 */
	public Concept getIfOne(int cat) throws IOException
	  { Trace tr0 = null;
		if (accession())
			if (cat < PN.CLASS && Concept.countClassDeep(seeTrace) > 0)
			  {
				if (conNode.getTrace(cat, seeTrace) != null)
					tr0 = seeTrace.getFirstPart(PN.CLASS);
			  }
			else if (seeNode != null)
			  { Node classNode = seeNode.seekKeyNode(cat);
				if (classNode != null && classNode.hasConcept(cat)
												&& !classNode.hasNotat(cat))
					tr0 = classNode.determinateTrace(conNode);
			  }
		if (tr0 == null) return null;
		return new Concept(tr0);
	  }

	public Concept getLast() throws IOException
	  { return getLast(category); }

	/**
	 * Like getFirst, but from seeNode it takes lastNode within the view instead of the first.
	 */
	public Concept getLast(int cat) throws IOException
	  { curTrace = null;
		curNode = null;
		if (accession())
		  { if (cat < PN.CLASS && Concept.countClassDeep(seeTrace) != 0)
				curNode = conNode.getTrace(cat, seeTrace);
			else curNode = seeNode;
			if (curNode != null)
			  { if (curNode == seeNode) curNode = seeNode.lastNode(seeNode, cat);
				if (curNode != null)
					curTrace = curNode.determinateTrace(conNode);
			  }
		  }
		if (curNode == null) return null;
		return new Concept(curTrace);
	  }

	public Concept getNext() throws IOException
	  { return getNext(category); }

	/**
	 * Advances from the current concept. The concept must still lie in the view with nothing of
	 * the view left over, otherwise iteration ends.
	 */
	public Concept getNext(int cat) throws IOException
	  { if (curTrace == null) return null;
		Trace u = new Trace();
		Trace v = new Trace();
		if (!seeTrace.equals(curTrace, u, v) || u.next != null)
		  { curTrace = null;
			curNode = null;
			return null;
		  }
		if (accession())
		  { if (curNode == null)
				curNode = conNode.getTrace(cat, curTrace);
			if (curNode == null)
			  { if (v.next != null)
					curNode = seeNode.getNextNode(cat, seeNode, v);
			  }
			else {
				  curNode.restore();
				  curNode = curNode.nextNode(cat, seeNode);
				 }
			if (curNode != null)
				curTrace = curNode.determinateTrace(conNode);
		  }
		if (curNode == null)
		  { curTrace = null;
			return null;
		  }
		return new Concept(curTrace);
	  }

	/**
	 * Reports the path with '/' separators on every platform. An unnamed Core gives null.
	 */
	public String getPath()
	  { if (core.path == null) return null;
		if (File.separatorChar == '\\') return core.path.replace('\\', '/');
		return core.path;
	  }

	public long getPower() throws IOException
	  { return (accession()) ? conNode.getPower() : 0l; }

	/**
	 * True only for an empty view with a conception at the entered path.
	 */
	public boolean has() throws IOException
	  { return (seeTrace.next == null
												&& accession() && conNode.has(PN.CONCEPTION));
	  }

	/**
	 * An empty view or a view starting with i is accepted.
	 */
	public boolean has(int i) throws IOException
	  { return ((seeTrace.next == null || seeTrace.next.sign == i)
					&& accession() && conNode.has(i));
	  }

	public boolean hasAny() throws IOException
	  { return accession(); }

	public boolean hasConception() throws IOException
	  { return hasConception(category); }

	/**
	 * The view must be empty or start with a sign above cat.
	 */
	public boolean hasConception(int cat) throws IOException
	  { return ((seeTrace.next == null || seeTrace.next.sign > cat)
							&& accession() && conNode.hasConcept(cat));
	  }

	public boolean hasConnection() throws IOException
	  { return (seeTrace.next == null
												&& accession() && conNode.hasConnect());
	  }

	/**
	 * Stricter than has(i): the sign is validated and the view must be empty.
	 */
	public boolean hasConnection(int i) throws IOException
	  { testConnection(i);
		return seeTrace.next == null && has(i);
	  }

	public boolean hasNotation() throws IOException
	  { return ((seeTrace.next == null || seeTrace.next.sign < PN.LOWER_CONNECTION)
					&& accession() && conNode.hasNotat(category));
	  }

	/**
	 * Current used heap (total minus free), taken as the starting baseline for controlMemory.
	 */
	public Long1 initMemory() throws IOException
	  { Runtime rt = Runtime.getRuntime();
		long tm = rt.totalMemory();
		long fm = rt.freeMemory();
		return new Long1(tm - fm);
	  }

	public void print() throws IOException
	  { print(System.out, 0); }

	/**
	 * Prints NAME concepts as "a: b, c", with each class list nested after its concept and
	 * continuation lines indented past it. Braces are added unless one concept is found. For
	 * concepts a with class b, and c, the output is "{ a: b,", then "  c", then "}".
	 */
	public void print(PrintStream out, int indent) throws IOException
	  { boolean one = true;
		Concept onlyCpt = getIfOne(PN.NAME);
		if (onlyCpt == null)
		  { out.print("{ ");
			indent += 2;
		  }
		Long1 fix = initMemory();
		Concept dfnCpt = getFirst(PN.NAME);
		while (dfnCpt != null)
		  { con();
			if (one) { one = false; }
			else { out.print(","); printLineSpace(out, indent); }
			String txt = dfnCpt.toString();
			out.print(txt);
			if (has(PN.CLASS))
			  { con(PN.CLASS);
				out.print(": ");
				// The nested indent is the name length plus 2 for ": ", so continuation lines
				// start under the first class.
				print(out, indent+txt.length()+2);
				uncon();
			  }
			uncon();
			controlMemory(fix);
			dfnCpt = getNext(PN.NAME);
		  }
		if (onlyCpt == null)
		  { printLineSpace(out, indent-2);
			out.print("}");
		  }
		out.flush();
	  }

	void printLineSpace(PrintStream out, int indent) throws IOException
	  { out.println();
		for (int i=0; i < indent; i++) out.print(' ');
	  }

	public void regain()
		/*	Whole seeTrace, all curNodes, all curTraces
			and the result of get() are deleted.
		*/
	  { conRoute = new Stack();
		seeRoute = new Stack();
		state = -1l;
		// The chained assignment empties conTrace. The next line points conTraceEnd back at its
		// head. The fixed prefix is kept.
		conTraceEnd = conTrace.next = null;
		conTraceEnd = conTrace;
		conNode = null;
		seeTrace = new Trace();
		seeNode = null;
		curTrace = null;
		curNode = null;
	  }

	/**
	 * An unnamed Core is deleted instead of being restored.
	 */
	public void restore() throws IOException
	  { if (core.path == null) delete();
		else core.restore();
	  }

	public void save() throws IOException
	  { core.save(); }

	/**
	 * Views all concepts under notation s. It rejects values outside 31..PN.UPPER_NOTATION and
	 * drops the cached view node and current node.
	 */
	public Association see(int s)
	  { if (s > PN.UPPER_NOTATION || s < 31)
		  throw new IndexOutOfBoundsException("\nnotation = "+s+"\nNeed: PN.NATURAL, PN.CAPITAL, PN.ARITHMETICAL, PN.NUMBER, ..., or PN.CLASS (see PN class)");
		seeTrace = new Trace();
		seeTrace.next = new Trace(s);
		Concept.countClassDeep(seeTrace);
		seeNode = null;
		state = -1l;
		curNode = null;
		return this;
	  }

	public Association see(Concept compound)
	  { if (compound == null) return this;
		// The view uses the concept's own trace object, not a copy.
		seeTrace = compound.trace;
		seeNode = null;
		state = -1l;
		curNode = null;
		return this;
	  }

	public Association see(String txt)
	  { return see(new Concept(txt)); }

	public Association set() throws IOException
	  { return setConnection(PN.CONCEPTION); }

	/**
	 * Copies v's view into this path. The same path in the same store changes nothing. An
	 * overlapping path copies v first. For a NAME view through a class, only the part before the
	 * first CLASS is stored as a conception.
	 */
	public Association set(Association v) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		int i = depends(0, v);
		if (i == 0) return this;
		if (i > 0)
		  { Association tmp = new Association();
			tmp.set(v);
			v = tmp;
		  }
		if (v.accession())
		  { Trace tr0;
			Node cn1;
			accessSet();
			if (v.category < PN.CLASS && Concept.countClassDeep(v.seeTrace) != 0)
			  { tr0 = null;
				if (v.conNode.getTrace(v.category, v.seeTrace) != null) {
					tr0 = v.seeTrace.getFirstPart(PN.CLASS);
					if (conNode.setTrace(tr0).setConnect(PN.CONCEPTION))
					  { core.setUp();
						state += 1l;
					  }
				}
				return this;
			  }
			cn1 = null;
			// An empty view in v copies its whole connection node through a correlating node.
			// Otherwise the node is created at v's view.
			if (v.seeTrace.next == null)
				cn1 = conNode.setCorrelating(v.conNode);
			else cn1 = conNode.setTrace(v.seeTrace);
			if (cn1.setNode(v.seeNode, v.category))
			  { core.setUp();
				state += 1l;
			  }
		  }
		return this;
	  }

	public Association set(Concept compound) throws IOException
	  { if (compound == null) return this;
		if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		// Creates any missing nodes so the conception can be written even on a new path.
		accessSet();
		if (conNode.setTrace(compound.trace).setConnect(PN.CONCEPTION))
		  { core.setUp();
			state += 1l;
		  }
		return this;
	  }

	public Association set(String txt) throws IOException
	  { return set(new Concept(txt)); }

	public void setCategory() { category = PN.CLASS; }

	public void setCategory(int cat)
	  { if (cat > PN.CLASS || cat < PN.NAME)
		  throw new IndexOutOfBoundsException("\ncategory = "+cat+"\nNeed: PN.CLASS, or PN.NAME (See Sav.PN)");
		category = cat;
	  }

	/**
	 * Adds connection sign Sign at the entered path.
	 */
	public Association setConnection(int Sign) throws IOException
	  { testConnection(Sign);
		if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		accessSet();
			if (conNode.setConnect(Sign))
			  { core.setUp();
				state += 1l;
			  }
		return this;
	  }

	/**
	 * Adds connection Sign leading to what v views. It mirrors clearConnection(Sign, v), creating
	 * nodes on this side first.
	 */
	public Association setConnection(int Sign, Association v) throws IOException
	  { if (v == null) return setConnection(Sign);
		testConnection(Sign);
		if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (!v.hasAny()) return this;
		int i = depends(Sign, v);
		if (i > 0)
		  { Association tmp = new Association();
			tmp.set(v);
			v = tmp;
		  }
		if (v.accession())
		  { accessSet();
			if (v.category < PN.CLASS && Concept.countClassDeep(v.seeTrace) != 0)
			  { if (v.conNode.getTrace(v.category, v.seeTrace) != null)
				  { if (conNode.setConnect(Sign, v.seeTrace.getFirstPart(PN.CLASS), null, 0))
					  { core.setUp();
						state += 1l;
					  }
				  }
			  }
			else if (seeNode != null
									&& conNode.setConnect(Sign, v.seeTrace, v.seeNode, v.category))
			  { core.setUp();
				state += 1l;
			  }
		  }
		return this;
	  }

	public Association setConnection(int Sign, Concept compound) throws IOException
	  { if (compound == null) return this;
		testConnection(Sign);
		if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		accessSet();
		if (conNode.setConnect(Sign, compound.trace, null, 0))
		  { core.setUp();
			state += 1l;
		  }
		return this;
	  }

	public Association setConnection(int Sign, String txt) throws IOException
	  { return setConnection(Sign, new Concept(txt)); }

	/**
	 * Applies each list pair: a null Association sets the bare sign, otherwise a connection to
	 * that Association's view.
	 */
	public void setConnections(PList list) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		Long1 fix = initMemory();
		Association v = (Association)list.getFirst();
		while (list.hasCurrent())
		  { int i = list.getType();
			if (v == null) setConnection(i);
			else setConnection(i, v);
			controlMemory(fix, v, list);
			v = (Association)list.getNext();
		  }
	  }

	/**
	 * Mirrors clearDomainConnections but does not test has(cat) on this. Writes create the nodes,
	 * so the source's structure is reproduced here.
	 */
	public void setDomainConnections(Association sourceAssociation, PList list) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		if (!sourceAssociation.hasAny()) return;
		int cat = sourceAssociation.getCategory();
		Long1 fix = initMemory();
		Concept dfnCpt1 = sourceAssociation.getFirst(PN.NAME);
		while (dfnCpt1 != null)
		  { sourceAssociation.con();
			con(dfnCpt1);
			if (sourceAssociation.has(cat))
			  { sourceAssociation.con(cat);
				con(cat);
				setDomainConnections(sourceAssociation, list);
				sourceAssociation.uncon();
				uncon();
			  }
			if (sourceAssociation.has()) setConnections(list);
			sourceAssociation.uncon();
			uncon();
			controlMemory(fix, sourceAssociation, list);
			dfnCpt1 = sourceAssociation.getNext(PN.NAME);
		  }
	  }

	/**
	 * Recurses through this's own category connections and sets the list's connections at each
	 * held conception.
	 */
	public void setDomainConnections(PList list) throws IOException
	  { if (!core.modifiable)
			throw new SecurityException("\nNon-modifiable file "+core.path);
		Long1 fix = initMemory();
		Concept dfnCpt2 = getFirst(PN.NAME);
		while (dfnCpt2 != null)
		  { con(dfnCpt2);
			if (has(category))
			  { con(category);
				setDomainConnections(list);
				uncon();
			  }
			if (has()) setConnections(list);
			uncon();
			controlMemory(fix, list);
			dfnCpt2 = getNext(PN.NAME);
		  }
	  }

	public void store() throws IOException
	  { core.store(); }

	/**
	 * Accepts only signs in PN.LOWER_CONNECTION..PN.CONCEPTION.
	 */
	static void testConnection(int Sign)
	  { if (Sign > PN.CONCEPTION || Sign < PN.LOWER_CONNECTION)
		  throw new IndexOutOfBoundsException("\nconnection = "+Sign+"\nNeed: PN.CLASS, PN.RELATION, PN.IDENTITY, ... (See Sav.PN)");
	  }

	public void unclone() { core.reset(); }

	public Association uncon()
		/*Restore whole seeTrace and return to whole conTrace before the last con().
		  Return this Association.
		*/
	  { if (conRoute.empty()) return this;
		Trace tr1 = new Trace();
		conTraceEnd = (Trace)conRoute.pop();
		// When the popped end is not a sign above PN.UPPER_NOTATION, the concept just left becomes
		// current again with its node. That lets loops call getNext after con/uncon.
		if (conTraceEnd.sign > PN.UPPER_NOTATION) { curTrace = null; curNode = null; }
		else { tr1.next = conTraceEnd.next; curTrace = tr1; curNode = conNode; }
		conTraceEnd.next = null;
		conNode = null;
		seeTrace = (Trace)seeRoute.pop();
		seeNode = null;
		state = -1l;
		return this;
	  }

	/**
	 * Core notification: drops every cached node so the next access resolves again. A later
	 * accession() registers again, which java.util.Observable ignores for an observer it already
	 * holds.
	 */
	public void update(Observable o, Object n)
	  { state = -1l;
		if (fixNode != null)
		  { fixNode = null;
			conNode = null;
			seeNode = null;
			curNode = null;
		  }
	  }

	}
