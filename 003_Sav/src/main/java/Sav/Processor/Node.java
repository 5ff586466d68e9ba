/*
 * Implements a lazily decoded tree in which each node maps signs to child nodes, holding a single
 * child in descendant or several in posterity indexed by the low bits of the sign, with first and
 * last bounding the used signs. A node built over a byte range has count -1 until restore() parses
 * its header and creates child nodes over sub-ranges of the same bytes, or loads a separate block
 * through core.aFile when the header holds an address. Edits such as setSign, setNode, setTrace
 * and the clear methods change the in-memory tree and call setChange, which marks the path to the
 * root. pack then recomputes sizes and header bytes, and save or store writes the blocks back.
 * Adding or removing a connect sign (LOWER_CONNECTION or above) adjusts a power counter on the
 * nearest connect or root ancestor, which is serialized as a chain of signs under powerNode.
 */
package Sav.Processor;

import java.io.IOException;
import java.io.PrintStream;

// ----- SAV-Processor -------------------------------------------------------

class Node implements Cloneable {

	/**
	 * Empty node with sign CONCEPTION; count keeps its default 0, so restore() returns at once and
	 * nothing is decoded.
	 */
	Node() {

		sign = PN.CONCEPTION;
	}

	Node(int sign) {

		// Only the sign is set; notation, core and ancestor stay unset until propagate or the
		// caller fills them in.
		this.sign = sign;
	}

	Node(Core core) {

		// Root form: ancestor stays null, so upperPower and lowerPower keep the power counter on
		// this node.
		notation = PN.NATURAL;
		sign = PN.CONCEPTION;
		this.core = core;
	}

	// ---------------------------------------------------------------------

	Node(byte[] block, int onset, int size) {

		// A zero-length entry is an empty node. Any other length sets count to -1, which marks the
		// node as not yet decoded, so the first restore() parses block from onset.
		if (size == 0) {
			count = 0;
		} else {
			count = -1;
			this.size = size;
			this.onset = onset;
			this.block = block;
		}
	}

	// ---------------------------------------------------------------------

	int assess(Trace trace) throws IOException {

		// restore() decodes the children on first use. An empty node counts as 0.
		if (restore() == 0) {
			return 0;
		}
		// When the child signs carry no type bits, a lone child is followed down, and a Trace link
		// recording the first sign is appended to the caller's trace.
		if (nextType == 0) {
			if (count != 1) {
				return count;
			}
			trace.next = new Trace(first);
			return descendant.assess(trace.next);
		}
		// The lowest sign already lies above the notation range, so the node counts as one.
		if (first > PN.UPPER_NOTATION) {
			return 1;
		}
		if (count == 1) {
			Node node = descendant;
			trace.next = new Trace(first);
			return node.assess(trace.next);
		}
		// Only the low five bits of last are used, so the loop below runs from that slot down to
		// 25.
		int sign = last & PN.INDEX;
		int sum = count;
		// Children with signs above 24 in the low five bits are taken off the count, and a connect
		// mark (last > UPPER_NOTATION) adds one back.
		for (int i = sign; i > 24; i--) {
			if (posterity[i] != null) {
				sum--;
			}
		}
		if (last > PN.UPPER_NOTATION) {
			sum++;
		}
		return sum;
	}

	// ---------------------------------------------------------------------

	boolean clearAllConnect() throws IOException {

		// Signs of LOWER_CONNECTION and above are connect signs. A node with none has nothing to
		// clear, and one whose first sign is already a connect sign is cleared completely.
		if (restore() == 0 || last < PN.LOWER_CONNECTION) {
			return false;
		}
		if (first >= PN.LOWER_CONNECTION) {
			clearAllSigns();
			return true;
		}
		// When first is below LOWER_CONNECTION, the scan starts at slot 23, so ordinary child slots
		// below that are kept. The last connect cleared is the highest slot, so the scan ends
		// before clearSign can turn the node into the single-descendant form.
		int first = this.first < PN.LOWER_CONNECTION ? 23 : this.first & PN.INDEX;
		int last = this.last & PN.INDEX;
		for (int i = first; i <= last; i++) {
			Node branch = posterity[i];
			if (branch != null) {
				// Each connect child's subtree is cleared first and its separate block is
				// released, so no block is left allocated for a removed child.
				branch.clearAllSigns();
				if (branch.address >= 0) {
					core.aFile.free(branch.address);
					branch.address = -1;
				}
				clearSign(i | PN.TYPE);
			}
		}
		// setChange clears the cached sizes from here to the root, so the next pack re-encodes the
		// shortened node.
		setChange();
		return true;
	}

	// ---------------------------------------------------------------------

	boolean clearAllSigns() throws IOException {

		if (restore() == 0) {
			return false;
		}
		// clearAllSigns1 does the recursive work, and setChange is then called once for the whole
		// subtree.
		clearAllSigns1();
		setChange();
		return true;
	}

	// ---------------------------------------------------------------------

	void clearAllSigns1() throws IOException {

		if (restore() == 0) {
			return;
		}
		// This is one lowerPower call for the whole node, however many connect children it holds.
		// Child subtrees make their own calls while recursing.
		if (last >= PN.LOWER_CONNECTION) {
			lowerPower();
		}
		// In single-child form the child is reached through descendant, since posterity is null.
		if (count == 1) {
			Node node = descendant;
			node.clearAllSigns1();
			if (node.address >= 0) {
				core.aFile.free(node.address);
				node.address = -1;
			}
			// count 0 together with null links turns the node into an empty leaf. restore() then
			// keeps returning 0 because count is no longer negative.
			count = 0;
			descendant = null;
		} else {
			// With several children the slots from first to last are scanned. The type bits are
			// masked off, because posterity is indexed by the low bits only.
			int first = this.first & PN.INDEX;
			int last = this.last & PN.INDEX;
			for (int i = first; i <= last; i++) {
				Node branch = posterity[i];
				if (branch != null) {
					branch.clearAllSigns1();
					if (branch.address >= 0) {
						core.aFile.free(branch.address);
						branch.address = -1;
					}
				}
			}
			count = 0;
			posterity = null;
		}
	}

	// ---------------------------------------------------------------------

	boolean clearConnect(int sign) throws IOException {

		return clearConnect(sign, null, null, 0);
	}

	// ---------------------------------------------------------------------

	boolean clearConnect(int sign, Trace trace, Node node, int notation)
			throws IOException {

		if (restore() == 0) {
			return false;
		}
		// getSign assumes the node was restored, which the check above ensures.
		Node descendant = getSign(sign);
		if (descendant == null) {
			return false;
		}
		boolean result;
		// With a trace, the path is followed inside the connect child and either the structure of
		// node or only its CONCEPTION mark is removed there. If the end of the path becomes empty,
		// the path itself is pruned.
		if (trace != null) {
			Node track = descendant.getTrace(PN.CLASS, trace);
			if (track == null) {
				return false;
			}
			if (node != null) {
				result = track.clearNode(node, notation);
			} else {
				result = track.clearConnect(PN.CONCEPTION);
			}
			if (track.count == 0) {
				descendant.clearTrace(trace);
			}
		} else {
			// Without a trace the whole connect child is removed. An already empty child only
			// needs the change marked.
			if (descendant.restore() == 0) {
				setChange();
			} else {
				descendant.clearAllSigns();
			}
			result = true;
		}
		// A connect child left without children is released and its sign is dropped from this
		// node, so no empty branch remains.
		if (result && descendant.count == 0) {
			if (descendant.address >= 0) {
				core.aFile.free(descendant.address);
				descendant.address = -1;
			}
			clearSign(sign);
			return true;
		}
		return result;
	}

	// ---------------------------------------------------------------------

	boolean clearNode(Node node, int notation) throws IOException {

		// Removes from this tree every path that also occurs in node and returns whether anything
		// was removed.
		if (restore() == 0 || node.restore() == 0) {
			return false;
		}
		boolean result = false;
		Node node0 = this;
		// The two operands are first brought to the same level of sign type. The one whose
		// children carry the higher type steps into its own child under the other's notation.
		if (node0.nextType < node.nextType) {
			Node descendant = node.getSign(node0.notation);
			return descendant == null ? false : node0.clearNode(descendant, notation);
		}
		if (node0.nextType > node.nextType) {
			Node descendant = node0.getSign(node.notation);
			if (descendant == null) {
				return false;
			}
			if (!descendant.clearNode(node, notation)) {
				return false;
			}
			if (descendant.count != 0) {
				return true;
			}
			if (descendant.address >= 0) {
				core.aFile.free(descendant.address);
				descendant.address = -1;
			}
			// An empty child is removed under node.notation, the sign used to reach it.
			node0.clearSign(node.notation);
			return true;
		}
		// Both nodes have signs within the notation range. The children of node are enumerated,
		// and each one that this node shares is cleared recursively.
		if (node0.first <= notation && node.first <= notation) {
			NodeEnumerator enumerator = new NodeEnumerator(node, notation);
			enumerator.secondNode = node0;
			while (enumerator.hasMoreNodes()) {
				Node descendant = enumerator.nextNode();
				Node branch = node0.getSign(descendant.sign);
				if (branch != null && branch.clearNode(descendant, notation)) {
					result = true;
					if (branch.count == 0) {
						if (branch.address >= 0) {
							core.aFile.free(branch.address);
							branch.address = -1;
						}
						node0.clearSign(descendant.sign);
						// Once this node is empty, no further child can match, so the loop ends
						// early.
						if (node0.count == 0) {
							return true;
						}
					}
				}
			}
		}
		// A last sign above UPPER_NOTATION marks this node as carrying a connect. It is cleared
		// when the other operand has a concept at this point.
		if (node0.last > PN.UPPER_NOTATION && node.hasConcept(notation)) {
			result = node0.clearConnect(PN.CONCEPTION) || result;
		}
		return result;
	}

	// ---------------------------------------------------------------------

	boolean clearSign(int sign) throws IOException {

		if (count == 0) {
			return false;
		}
		// Removing a connect sign (LOWER_CONNECTION or more) has to lower the power count held up
		// the ancestor chain.
		if (sign >= PN.LOWER_CONNECTION) {
			lowerPower();
		}
		// In single-child form the whole sign, including its type bits, must match first.
		if (count == 1) {
			if (first == sign) {
				count = 0;
				descendant = null;
				return true;
			}
			return false;
		}
		int first = this.first & PN.INDEX;
		int last = this.last & PN.INDEX;
		sign &= PN.INDEX;
		if (posterity[sign] == null) {
			return false;
		}
		// The count drops before the form is chosen. Removing one of two children leaves a single
		// child.
		count--;
		// With two children the survivor is the other bound. For example, with children at slots 3
		// and 9, removing 3 sets first and last to 9 (with type bits) and descendant to
		// posterity[9].
		if (count == 1) {
			if (sign == first) {
				this.first = this.last;
			} else {
				this.last = this.first;
			}
			this.descendant = posterity[this.first & PN.INDEX];
			this.posterity = null;
		} else {
			posterity[sign] = null;
			// When a bound is removed, the scan moves inward to the next used slot. At least two
			// children remain, so the scan always finds one before passing the other bound.
			if (sign == first) {
				while (posterity[++first] == null);
				// The bounds store the type bits of the child signs, so they are OR'd back in.
				this.first = first | nextType;
			} else if (sign == last) {
				while (posterity[--last] == null);
				this.last = last | nextType;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------------

	Node clearTrace(Trace trace) throws IOException {

		// Removes the path described by trace.next below this node, pruning every node it leaves
		// empty. It returns the deepest node that is still non-empty.
		if (restore() == 0 || trace.next == null) {
			return this;
		}
		int nextType = trace.next.sign & PN.TYPE;
		// A trace sign of higher type than the children can only match this node's own notation.
		// That trace link is then consumed without descending.
		if (this.nextType < nextType) {
			if (notation != trace.next.sign) {
				return this;
			}
			return clearTrace(trace.next);
		}
		int sign;
		// If the children have a higher type than the trace sign, the step goes through the
		// notation child without consuming a trace link.
		if (this.nextType > nextType) {
			sign = notation;
		} else {
			trace = trace.next;
			sign = trace.sign;
		}
		Node descendant = getSign(sign);
		if (descendant == null) {
			return this;
		}
		Node track = descendant.clearTrace(trace);
		// A descendant that still has children stops the pruning, and the deepest surviving node
		// from below is passed up.
		if (descendant.count != 0) {
			return track;
		}
		if (descendant.address >= 0) {
			core.aFile.free(descendant.address);
			descendant.address = -1;
		}
		clearSign(sign);
		return this;
	}

	// ---------------------------------------------------------------------

	public Object clone(Node node) {

		Node clone = null;
		try {
			// super.clone copies every field, links included, so the child links are replaced
			// below with deep copies whose ancestor is the clone.
			clone = (Node) super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		if (count == 1) {
			clone.descendant = (Node) descendant.clone(clone);
		} else if (count > 1) {
			int last = this.last & PN.INDEX;
			// The clone gets its own posterity array. Otherwise clearing a sign in the clone would
			// also change the source.
			clone.posterity = new Node[PN.indexPower];
			for (int i = first & PN.INDEX; i <= last; i++) {
				if (posterity[i] != null) {
					clone.posterity[i] = (Node) posterity[i].clone(clone);
				}
			}
		}
		clone.ancestor = node;
		if (block != null) {
			// The byte block is copied so that later saves into the clone's buffer leave the
			// source's bytes unchanged.
			clone.block = new byte[block.length];
			System.arraycopy(block, 0, clone.block, 0, block.length);
		}
		return clone;
	}

	// ---------------------------------------------------------------------

	boolean correlates(Node nd) {

		// Notations only need to match when both nodes hold type-0 child signs.
		return (nextType != 0 || nd.nextType != 0 || notation == nd.notation);
	}

	// ---------------------------------------------------------------------

	void definePower() throws IOException {

		int first = this.first & PN.INDEX;
		int last;

		// If last is a connect sign, the node counts itself as 1 and gathers only the slots up to
		// 22 from its children.
		if (this.last < PN.LOWER_CONNECTION) {
			last = this.last & PN.INDEX;
		} else {
			power = 1;
			last = 22;
		}
		// No ordinary child slot is in range, so nothing is gathered.
		if (last < first) {
			return;
		}
		// Child power is moved into this node and zeroed in the child, so each unit is counted
		// only once, at the top.
		if (count == 1) {
			power += descendant.power;
			descendant.power = 0;
		} else {
			for (int i = first; i <= last; i++) {
				Node node = posterity[i];
				if (node != null) {
					power += node.power;
					node.power = 0;
				}
			}
		}
	}

	// ---------------------------------------------------------------------

	Trace determinateTrace(Node node) {

		// Builds the sign path from node down to this node, putting each sign in front as it walks
		// up. The head link is left as a placeholder because readers start at trace.next. For
		// root→a→b, called on b, the result is head→a→b.
		Trace trace = new Trace();
		Node node0 = this;
		while (node0 != node) {
			trace.sign = node0.sign;
			node0 = node0.ancestor;
			Trace tt = trace;
			trace = new Trace();
			trace.next = tt;
		}
		// A leading sign of INDEX or less is on the lower level, so the notation of the stopping
		// node is put in front to make the trace descend correctly.
		if (trace.next != null && trace.next.sign <= PN.INDEX) {
			trace.sign = node0.notation;
			Trace tt = trace;
			trace = new Trace();
			trace.next = tt;
		}
		return trace;
	}

	// ---------------------------------------------------------------------

	Node freeAncestors() throws IOException {

		// Walks upward, freeing each empty node's block and removing it from its parent, until it
		// reaches a node that still has children or the root. That node is returned.
		Node node = this;
		while (node.count == 0 && node.ancestor != null) {
			if (node.address >= 0) {
				core.aFile.free(node.address);
				node.address = -1;
			}
			int sign = node.sign;
			node = node.ancestor;
			node.clearSign(sign);
		}
		return node;
	}

	// ---------------------------------------------------------------------

	Node getNextNode(int notation, Node node, Trace trace) throws IOException {

		// Follows the trace below this node in the same way as clearTrace. Where the path ends or
		// breaks, the search continues with nextNode from that point, bounded by node.
		if (restore() == 0) {
			throw new IndexOutOfBoundsException("\nUnexpected empty node"
					+ "\nSystem error, please direct to TechCenter");
		}
		// Trace exhausted: the next node is searched from here.
		if (trace.next == null) {
			return nextNode(notation, node);
		}
		int nextType = trace.next.sign & PN.TYPE;
		if (this.nextType < nextType) {
			if (this.notation != trace.next.sign) {
				return nextNode(notation, node);
			}
			return getNextNode(notation, node, trace.next);
		}
		Node descendant;
		// Stepping through the notation child takes no sign of the trace.
		if (this.nextType > nextType) {
			descendant = getSign(this.notation);
		} else {
			trace = trace.next;
			descendant = getSign(trace.sign);
		}
		if (descendant == null) {
			return nextNode(notation, node);
		}
		return descendant.getNextNode(notation, node, trace);
	}

	// ---------------------------------------------------------------------

	Node getNode(Node node, int notation, int elderFirstSign,
						int elderLastSign, Core core) throws IOException {

		// Builds a new tree holding the paths shared by this node and node, or returns null when
		// they share none. Neither operand is changed.
		if (restore() == 0 || node.restore() == 0) {
			return null;
		}
		Node node0 = this;
		// The operands are aligned to the same level of sign type in the same way as in clearNode.
		if (node0.nextType < node.nextType) {
			node = node.getSign(node0.notation);
			return node == null ? null : node0.getNode(node, notation,
														elderFirstSign,
														elderLastSign,
														core);
		}
		if (node0.nextType > node.nextType) {
			Node descendant = node0.getSign(node.notation);
			if (descendant == null) {
				return null;
			}
			return descendant.getNode(node, notation,
										elderFirstSign, elderLastSign,
										core);
		}
		// The result starts as a detached node bound to core that carries the operand's notation.
		Node node1 = new Node(core);
		node1.notation = node.notation;
		if (node0.first <= notation && node.first <= notation) {
			NodeEnumerator enumerator;
			// The operand with fewer children is enumerated, and each of its signs is looked up in
			// the other. This keeps the lookups to the smaller child count.
			if (node0.count < node.count) {
				enumerator = new NodeEnumerator(node0, notation);
				enumerator.secondNode = node;
				enumerator.result = node1;
				while (enumerator.hasMoreNodes()) {
					Node descendant = enumerator.nextNode();
					Node branch = node.getSign(descendant.sign);
					if (branch != null) {
						Node track = descendant.getNode(branch, notation,
														elderFirstSign,
														elderLastSign,
														core);
						if (track != null) {
							node1.setSign(branch.sign, track);
						}
					}
				}
			} else {
				enumerator = new NodeEnumerator(node, notation);
				enumerator.secondNode = node0;
				enumerator.result = node1;
				while (enumerator.hasMoreNodes()) {
					Node descendant = enumerator.nextNode();
					Node branch = node0.getSign(descendant.sign);
					if (branch != null) {
						Node track = branch.getNode(descendant, notation,
														elderFirstSign,
														elderLastSign,
														core);
						if (track != null) {
							node1.setSign(descendant.sign, track);
						}
					}
				}
			}
		}
		// resumeGetNode adds the CONCEPTION mark and the elder-sign branches that the enumeration
		// does not cover.
		node0.resumeGetNode(node, notation, elderFirstSign, elderLastSign, node1);
		if (node1.count == 0) {
			return null;
		}
		// A result that is only a wrapper under its own notation is unwrapped. Its single child
		// becomes a detached top node with sign CONCEPTION.
		if (node1.count == 1 && node1.notation == node1.first) {
			Node descendant = node1.descendant;
			descendant.ancestor = null;
			descendant.sign = PN.CONCEPTION;
			return descendant;
		}
		// definePower collects the children's power counts into the result before it is marked
		// changed.
		node1.definePower();
		node1.changed = true;
		return node1;
	}

	// ---------------------------------------------------------------------

	long getPower() throws IOException {

		// A non-zero power is the cached value. Otherwise it is decoded from powerNode.
		if (power != 0) {
			return power;
		}
		if (powerNode == null) {
			return 0;
		}
		Node node = powerNode;
		// Each level of the chain contributes 5 bits, the most significant first. For example,
		// chain signs 1 then 3 give (1 << 5) | 3 = 35.
		while (node.restore() != 0) {
			node = node.descendant;
			power = (power << 5) | node.sign;
		}
		return power;
	}

	// ---------------------------------------------------------------------

	Node getSign(int sign) {

		// getSign does not call restore(), so callers must restore first or a count of -1 falls
		// through to a null posterity.
		if (count == 0) {
			return null;
		}
		if (count == 1) {
			// In single-child form the full sign, type bits included, must equal first.
			return sign == first ? descendant : null;
		}
		return posterity[sign & PN.INDEX];
	}

	// ---------------------------------------------------------------------

	Node getTrace(int notation, Trace trace) throws IOException {

		Node node = this;
		// The walk starts at trace.next, skipping the placeholder head. A trace sign above
		// notation ends the walk, and the current node counts as a match only if it has a concept.
		for (trace = trace.next; trace != null; trace = trace.next) {
			if (trace.sign > notation) {
				return node.hasConcept(notation) ? node : null;
			}
			if ((node = node.getTraceSign(trace.sign)) == null) {
				return null;
			}
		}
		return node;
	}

	// ---------------------------------------------------------------------

	Node getTrace(Trace trace) throws IOException {

		Node node = this;
		for (trace = trace.next; trace != null; trace = trace.next) {
			// Each trace sign is resolved with getTraceSign, which also steps through notation
			// children when the sign types differ.
			if ((node = node.getTraceSign(trace.sign)) == null) {
				return null;
			}
		}
		return node;
	}

	// ---------------------------------------------------------------------

	Node getTraceSign(int sign) throws IOException {

		if (restore() == 0) {
			return null;
		}
		// A sign of higher type than the children can only name this node, through its own
		// notation.
		if (nextType < (sign & PN.TYPE)) {
			return notation == sign ? this : null;
		}
		// A sign of lower type is looked for inside the notation child.
		if (nextType > (sign & PN.TYPE)) {
			Node node = getSign(notation);
			return node == null ? null : node.getTraceSign(sign);
		}
		return getSign(sign);
	}

	// ---------------------------------------------------------------------

	boolean has(int sign) throws IOException {

		return getTraceSign(sign) != null;
	}

	// ---------------------------------------------------------------------

	boolean hasConcept(int notation) throws IOException {

		if (restore() == 0) {
			return false;
		}
		// A concept means there is a sign above notation. The signs are kept ordered, so only last
		// needs to be checked.
		if (last <= notation) {
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------------

	boolean hasConnect() throws IOException {

		if (restore() == 0) {
			return false;
		}
		return last >= PN.LOWER_CONNECTION;
	}

	// ---------------------------------------------------------------------

	boolean hasNotat(int notation) throws IOException {

		if (restore() == 0) {
			return false;
		}
		// The node holds signs within the notation range exactly when its lowest sign lies within
		// it.
		return first <= notation;
	}

	// ---------------------------------------------------------------------

	void infix() throws IOException {

		// Moves all of this node's contents one level down into a new child under the node's own
		// notation sign. This node becomes a single-child node whose child sign carries the
		// notation's type bits.
		Node child = new Node();
		// propagate runs first, to set the new child's ancestor, core, sign and notation before
		// the contents are copied in.
		propagate(notation, child);
		child.size = size;
		child.onset = onset;
		child.block = block;
		// The moved contents are kept inline, since any separate block stays with this node's
		// address.
		child.address = -1;
		child.count = count;
		child.changed = changed;
		child.nextType = nextType;
		child.first = first;
		child.last = last;
		child.descendant = descendant;
		child.posterity = posterity;
		// The existing children are re-parented to the new child, so ancestor walks such as
		// setChange and lowerPower pass through it.
		if (count != 1) {
			int last = this.last & PN.INDEX;
			for (int i = first & PN.INDEX; i <= last; i++) {
				Node node = posterity[i];
				if (node != null) {
					node.ancestor = child;
				}
			}
			posterity = null;
		} else {
			descendant.ancestor = child;
		}
		count = 0;
		// count is reset first, so setSign takes its empty-node path and rebuilds first, last and
		// nextType.
		setSign(notation, child);
	}

	// ---------------------------------------------------------------------

	void jam(Node source) throws IOException {

		// Replaces this node's contents with those of source and re-parents source's children
		// here.
		source.restore();
		// Only one separate block is kept. The source's block is released if this node already has
		// one, and otherwise it is taken over.
		if (source.address >= 0) {
			if (address >= 0) {
				core.aFile.free(source.address);
				source.address = -1;
			} else {
				address = source.address;
			}
		}
		// A source that is only a wrapper under its own notation is skipped, and its child is
		// absorbed instead.
		if (source.count == 1 && source.first == source.notation) {
			jam(source.descendant);
		} else {
			// An unchanged source still has valid encoded bytes, so its block, onset and size are
			// reused and nothing is repacked.
			if (!source.changed) {
				size = source.size;
				onset = source.onset;
				block = source.block;
			}
			count = source.count;
			changed = source.changed;
			nextType = source.nextType;
			first = source.first;
			last = source.last;
			descendant = source.descendant;
			posterity = source.posterity;
			if (count != 1) {
				int last = this.last & PN.INDEX;
				for (int i = first & PN.INDEX; i <= last; i++) {
					if (posterity[i] != null) {
						posterity[i].ancestor = this;
					}
				}
			} else {
				descendant.ancestor = this;
			}
		}
	}

	// ---------------------------------------------------------------------

	Node lastNode(Node root, int notation) throws IOException {

		// Returns the deepest last node within the notation range, descending through the highest
		// child sign that does not exceed notation.
		if (restore() == 0) {
			return null;
		}
		// No sign lies in the notation range, so this node is the last one.
		if (first > notation) {
			return this;
		}
		int first = this.first & PN.INDEX;
		Node node;

		// Some signs lie beyond notation, so the child is searched downward from the notation
		// slot.
		if (last > notation) {
			node = null;
			for (int i = notation & PN.INDEX; i >= first; i--) {
				node = posterity[i];
				if (node != null) {
					break;
				}
			}
		} else if (count == 1) {
			node = descendant;
		} else {
			node = posterity[last & PN.INDEX];
		}
		return node.lastNode(root, notation);
	}

	// ---------------------------------------------------------------------

	void lowerPower() throws IOException {

		// Power is kept on the nearest ancestor that either is a connect sign (sign >=
		// LOWER_CONNECTION) or is the root; plain nodes pass the change upward.
		if (sign < PN.LOWER_CONNECTION && ancestor != null) {
			ancestor.lowerPower();
		} else {
			// A zero power may still be stored in powerNode. It is loaded first, and powerNode is
			// dropped so the next pack re-encodes the new value.
			if (power == 0) {
				power = getPower();
				powerNode = null;
			}
			power--;
		}
	}

	// ---------------------------------------------------------------------

	Node nextNode(int notation, Node last) throws IOException {

		// Depth-first step to the next node with a concept, limited to signs up to notation. The
		// search does not climb past last.
		Node node;

		// The search first tries to descend to the lowest child in range. That child is returned
		// if it has a concept, and otherwise the search goes deeper.
		if (first <= notation) {
			if (count == 1) {
				node = descendant;
			} else {
				node = posterity[first & PN.INDEX];
			}
			if (node.restore() != 0) {
				if (node.hasConcept(notation)) {
					return node;
				}
				return node.nextNode(notation, last);
			}
		} else {
			node = this;
		}
		// The search climbs toward last. At each ancestor with several children it looks for the
		// next used slot after the one it came from, capped at notation.
		while (node != last) {
			int sign = node.sign & PN.INDEX;
			node = node.ancestor;
			if (node.count > 1) {
				int end;
				if (node.last > notation) {
					end = notation & PN.INDEX;
				} else {
					end = node.last & PN.INDEX;
				}
				while (++sign <= end) {
					if (node.posterity[sign] != null) {
						Node branch = node.posterity[sign];
						branch.restore();
						if (branch.hasConcept(notation)) {
							return branch;
						}
						return branch.nextNode(notation, last);
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------

	void pack() throws IOException {

		// A node that is empty or not yet decoded keeps its bytes as they are. A non-zero size
		// means the node was not changed since it was last packed, because setChange zeroes size.
		if (this.count <= 0) {
			return;
		}
		if (size > 0) {
			return;
		}
		// A positive power is written into powerNode before the header is built, because it takes
		// an entry of its own.
		if (power > 0) {
			packPower();
		}
		// Without power, a wrapper whose only child sits under the node's own notation is
		// collapsed into that child.
		if (powerNode == null) {
			if (this.count == 1 && first == notation) {
				jam(this.descendant);
			}
		} else if (nextType == 0) {
			// With a power entry and type-0 children, infix moves the children down. restore
			// treats area bit 0 as the power entry only when nextType is non-zero and slot 0 is
			// used, so this keeps a child from being read as power.
			infix();
		}
		// Vector form: several children, or any node with a power entry. Each entry costs its
		// bytes plus one length byte, or two when the length is above 0x7F. For example, a
		// 200-byte child adds 202.
		if (this.count != 1 || powerNode != null) {
			int area = 0;
			int smallest = -1;
			int smallestSize = PN.maxPartition;
			int first = this.first & PN.INDEX;
			int last = this.last & PN.INDEX;
			if (powerNode != null) {
				// Bit 0 of area marks the power entry.
				area = 1;
				int size = powerNode.size;
				if (size > 0x7F) {
					this.size += size + 2;
				} else {
					this.size += size + 1;
				}
			}
			if (this.count != 1) {
				for (int i = first; i <= last; i++) {
					Node node = posterity[i];
					if (node != null) {
						// Each used slot sets its bit in area, and restore rebuilds the children
						// from these bits.
						area |= 1 << i;
						node.pack();
						int size;
						// A child with its own block costs a 3-byte address, or 4 bytes when the
						// address is above 0x1FFFFF. The smallest such child at or under
						// minPartition is remembered as a candidate to bring back inline.
						if (node.address >= 0) {
							if (node.size <= PN.minPartition && node.size < smallestSize) {
								smallest = i;
								smallestSize = node.size;
							}
							if (node.address > 0x1FFFFF) {
								size = 4;
							} else {
								size = 3;
							}
						} else {
							size = node.size;
						}
						if (size > 0x7F) {
							this.size += size + 2;
						} else {
							this.size += size + 1;
						}
					}
				}
			} else {
				Node node = this.descendant;
				area |= 1 << (node.sign & PN.INDEX);
				node.pack();
				int size;
				if (node.address >= 0) {
					// A lone descendant with a small separate block is brought back inline at
					// once.
					if (node.size <= PN.minPartition) {
						core.aFile.free(node.address);
						node.address = -1;
						size = node.size;
					} else if (node.address > 0x1FFFFF) {
						size = 4;
					} else {
						size = 3;
					}
				} else {
					size = node.size;
				}
				if (size > 0x7F) {
					this.size += size + 2;
				} else {
					this.size += size + 1;
				}
			}
			// The header is one flag byte holding VECTOR, nextType and one bit for each 8-bit
			// group of area that has a slot set. Each such group then follows as one byte.
			int length = 1;
			int nexts = PN.VECTOR | nextType;
			int mask = PN.SYMBOL;
			for (int i = 0; i < 4; i++) {
				if ((area & mask) != 0) {
					length++;
					nexts |= 1 << i;
				}
				mask <<= 8;
			}
			this.size += length;
			block = new byte[length];
			block[0] = (byte) nexts;
			int step = 1;
			for (int i = 0; i < 4; i++) {
				mask = area & PN.SYMBOL;
				if (mask != 0) {
					block[step++] = (byte) mask;
				}
				area >>>= 8;
			}
			// take small external nodes back inline while they still fit
			while (smallest >= 0 && this.size - 2 + smallestSize <= PN.maxPartition) {
				// Bringing a child inline swaps its address cost for its bytes, plus an extra
				// length byte when its size is above 0x7F.
				Node node = posterity[smallest];
				if (node.address > 0x1FFFFF) {
					this.size -= 4;
				} else {
					this.size -= 3;
				}
				core.aFile.free(node.address);
				node.address = -1;
				this.size += smallestSize;
				if (smallestSize > 0x7F) {
					this.size++;
				}
				smallest = -1;
				smallestSize = PN.maxPartition;
				// Another candidate is looked for only while this node is still no larger than
				// minPartition.
				if (this.size <= PN.minPartition) {
					for (int i = first; i <= last; i++) {
						Node node2 = posterity[i];
						if (node2 != null && node2.address >= 0
							&& node2.size < PN.minPartition
							&& node2.size < smallestSize) {
							smallestSize = node2.size;
							smallest = i;
						}
					}
				}
			}
			// move the largest inline nodes out while the block is too big
			while (this.size > PN.maxPartition) {
				int largestSize = 0;
				for (int i = first; i <= last; i++) {
					Node node = this.count != 1 ? posterity[i] : this.descendant;
					if (node != null && node.count != 0) {
						if (node.address < 0 && node.size > largestSize) {
							// mask is reused here to hold the slot of the largest inline child.
							mask = i;
							largestSize = node.size;
						}
					}
				}
				Node node = this.count != 1 ? posterity[mask] : this.descendant;
				this.size -= largestSize;
				if (largestSize > 0x7F) {
					this.size--;
				}
				// The largest inline child gets a block of its own, and its inline bytes and
				// length byte are replaced by an address. It is marked changed so that it gets
				// written.
				node.address = core.aFile.alloc();
				node.changed = true;
				if (node.address > 0x1FFFFF) {
					this.size += 4;
				} else {
					this.size += 3;
				}
			}
		} else {
			// Single child without power. A run of single-child type-0 nodes may be packed as a
			// SEQUENCE of 5-bit signs, so the inner nodes need no headers.
			Node node = this.descendant;
			int size = 1;
			if (nextType == 0) {
				// The chain grows while each node has exactly one child, collapsing notation
				// wrappers as it goes. It stops at a typed node, at a separate block that would
				// not fit, or at 32 signs.
				while (node.count == 1) {
					if (node.first == node.notation) {
						node.jam(node.descendant);
					}
					if (node.nextType != 0
						|| (node.address >= 0
							&& node.size + size > PN.maxPartition)) {
						break;
					}
					node = node.descendant;
					if (++size == 32) {
						break;
					}
				}
				// A run of two signs uses the one-sign header instead.
				if (size == 2) {
					node = this.descendant;
					size = 1;
				}
			}
			if (size != 1) {
				// The signs take 5 bits each, rounded up to whole bytes, plus one header byte. For
				// example, 7 signs take ceil(35 / 8) = 5 bytes, so size is 6.
				this.size = (int) Math.ceil(size * 5.0 / 8.0) + 1;
				block = new byte[this.size];
				// The header stores the sign count minus one in its low bits. restore reads it
				// back as a loop bound.
				block[0] = (byte) (PN.SEQUENCE | nextType | (size - 1));
				int step = 1;
				int sign = 0;
				int shift = 0;
				node = this.descendant;
				do {
					// Signs are packed from the low bits up, and full bytes are written out as
					// soon as 8 bits have gathered.
					sign |= (node.sign & PN.INDEX) << shift;
					shift += 5;
					while (shift > 7) {
						block[step++] = (byte) sign;
						sign >>= 8;
						shift -= 8;
					}
					// After the last sign the loop ends while node is the tail of the chain. Its
					// subtree becomes the body packed below.
					if (--size == 0) {
						break;
					}
					// The inner chain nodes now exist only as signs in the header, so their blocks
					// and cached bytes are dropped.
					if (node.address >= 0) {
						core.aFile.free(node.address);
						node.address = -1;
					}
					if (!node.changed) {
						node.changed = true;
						node.size = 0;
						node.block = null;
						node.onset = 0;
					}
					node = node.descendant;
				} while (true);
				if (shift > 0) {
					block[step++] = (byte) sign;
				}
			} else {
				// One-sign form: the header byte is the child's sign itself, below SEQUENCE.
				this.size = 1;
				block = new byte[this.size];
				block[0] = (byte) node.sign;
			}
			node.pack();
			if (node.address >= 0) {
				// A tail with a separate block is brought inline when it fits within maxPartition.
				// An inline tail that does not fit is given a block of its own.
				if (this.size + node.size <= PN.maxPartition) {
					core.aFile.free(node.address);
					node.address = -1;
					this.size += node.size;
				} else if (node.address > 0x1FFFFF) {
					this.size += 4;
				} else {
					this.size += 3;
				}
			} else if (this.size + node.size > PN.maxPartition) {
				node.address = core.aFile.alloc();
				node.changed = true;
				if (node.address > 0x1FFFFF) {
					this.size += 4;
				} else {
					this.size += 3;
				}
			} else {
				this.size += node.size;
			}
		}
	}

	// ---------------------------------------------------------------------

	void packPower() throws IOException {

		// Power is stored as a chain of 5-bit signs under a node with notation POWER, and getPower
		// reads it back.
		powerNode = new Node(PN.POWER);
		powerNode.notation = PN.POWER;
		powerNode.core = core;
		powerNode.setTrace(new Trace(power));
		powerNode.pack();
	}

	// ---------------------------------------------------------------------

	void print() throws IOException {

		print(System.out);
	}

	// ---------------------------------------------------------------------

	void print(PrintStream stream) throws IOException {

		stream.print("Node=");
		printAncestor(stream);
		stream.println();
		printDescendants(stream, 0);
		stream.println();
		stream.flush();
	}

	// ---------------------------------------------------------------------

	void printAncestor(PrintStream stream) throws IOException {

		if (ancestor != null) {
			ancestor.printAncestor(stream);
			stream.print(':');
		}
		stream.print(sign);
	}

	// ---------------------------------------------------------------------

	void printDescendants(PrintStream stream, int space) throws IOException {

		int first = this.first & PN.INDEX;
		int last = this.last & PN.INDEX;
		String signName = String.valueOf(sign);
		stream.print(signName);
		if (count <= 0) {
			return;
		}
		stream.print(':');
		int len = space + signName.length() + 1;
		boolean f = true;
		if (count != 1) {
			for (int i = first; i <= last; i++) {
				if (posterity[i] != null) {
					if (f) {
						f = false;
					} else {
						printLineSpace(stream, len);
					}
					posterity[i].printDescendants(stream, len);
				}
			}
		} else {
			descendant.printDescendants(stream, len);
		}
	}

	// ---------------------------------------------------------------------

	void printLineSpace(PrintStream stream, int len) throws IOException {

		stream.println();
		for (int i = 0; i < len; i++) {
			stream.print(' ');
		}
	}

	// ---------------------------------------------------------------------

	void propagate(int sign, Node descendant) {

		descendant.ancestor = this;
		descendant.core = core;
		descendant.sign = sign;
		if (sign >= PN.LOWER_CONNECTION) {
			descendant.notation = PN.NATURAL;
		} else if (sign > PN.INDEX) {
			descendant.notation = sign;
		} else {
			descendant.notation = notation;
		}
	}

	// ---------------------------------------------------------------------

	synchronized int restore() throws IOException {

		// Decodes the node's entry into child nodes on first use and returns the child count.
		// Already decoded nodes return their count unchanged.
		if (count >= 0) {
			return count;
		}
		Int1 int1 = new Int1(0);
		int onset = this.onset;
		if (block == null) {
			count = 0;
			return count;
		}
		// The first byte selects the form: address, VECTOR (area mask), SEQUENCE (packed sign
		// chain) or a single sign.
		int nexts = block[onset++] & PN.SYMBOL;
		// An address entry is replaced by the referenced block. That block starts with a size
		// prefix, and this.onset and size are moved past it.
		if (nexts >= PN.ADDRESS) {
			PN.readAddress(block, this.onset, int1);
			address = int1.value;
			block = core.aFile.read(address);
			if (block == null) {
				count = 0;
				address = -1;
				return count;
			}
			onset = PN.readSize(block, 0, int1);
			size = int1.value;
			this.onset = onset;
			nexts = block[onset++] & PN.SYMBOL;
		}
		nextType = nexts & PN.TYPE;
		if (nexts >= PN.VECTOR) {					// area I
			int area = 0;
			int mask = 1;
			// first and last are computed as group indices first and then narrowed to bit
			// positions. last becomes the top bit of the last group, and the loop scans down to
			// the highest set bit.
			first = 3;
			for (int i = 0; i < 4; i++) {
				if ((nexts & mask) != 0) {
					area |= (block[onset++] & PN.SYMBOL) << (i << 3);
					if (first > i) {
						first = i;
					}
					last = i;
				}
				mask <<= 1;
			}
			last = (last << 3) + 7;
			mask = 1 << last;
			while ((area & mask) == 0) {
				last--;
				mask >>>= 1;
			}
			first <<= 3;
			mask = 1 << first;
			while ((area & mask) == 0) {
				first++;
				mask <<= 1;
			}
			// Bit 0 holds the power entry only when nextType is positive and slot 0 is set. In
			// every other case all set bits are children.
			if (nextType <= 0 || first != 0) {
				count = 0;
				posterity = new Node[PN.indexPower];
				mask = 1 << first;
				for (int i = first; i <= last; i++) {
					if ((area & mask) != 0) {
						count++;
						int size = PN.readSize(block, onset, int1);
						// readSize returns the offset after the length prefix. Each child is
						// created over its own bytes and decoded only when it is first accessed.
						posterity[i] = new Node(block, onset = size, int1.value);
						onset += int1.value;
						propagate(nextType | i, posterity[i]);
					}
					mask <<= 1;
				}
				first |= nextType;
				last |= nextType;
				return count;
			}
			int size = PN.readSize(block, onset, int1);			// area II
			powerNode = new Node(block, onset = size, int1.value);
			onset += int1.value;
			// The power entry takes slot 0, so the scan moves on to the next set bit to find the
			// first child.
			first++;
			mask <<= 1;
			while ((area & mask) == 0) {
				first++;
				mask <<= 1;
			}
			if (first != last) {
				count = 0;
				posterity = new Node[PN.indexPower];
				mask = 1 << first;
				for (int i = first; i <= last; i++) {
					if ((area & mask) != 0) {
						count++;
						size = PN.readSize(block, onset, int1);	// area III
						posterity[i] = new Node(block, onset = size, int1.value);
						onset += int1.value;
						propagate(nextType | i, posterity[i]);
					}
					mask <<= 1;
				}
				first |= nextType;
				last |= nextType;
				return count;
			}
			// Exactly one child remains after the power entry, so the single-child form is used.
			count = 1;
			size = PN.readSize(block, onset, int1);
			descendant = new Node(block, onset = size, int1.value);
			propagate(nextType | first, descendant);
			first |= nextType;
			last |= nextType;
			return count;
		}
		// chain of single signs, packed 5 bits each
		int start = onset;
		Node node = this;
		int sign;
		Node branch;
		// The low bits of the header hold the count minus one. The loop yields that many plus one
		// signs and builds one single-child node for each sign except the last.
		if (nexts >= PN.SEQUENCE) {
			int length = nexts & PN.INDEX;
			int area = block[onset++] & PN.SYMBOL;
			int shift = 8;
			do {
				sign = nextType | (area & PN.INDEX);
				area >>= 5;
				shift -= 5;
				if (length-- == 0) {
					break;
				}
				Node child = new Node();
				node.count = 1;
				node.nextType = nextType;
				node.first = sign;
				node.last = sign;
				node.descendant = child;
				node.propagate(sign, child);
				node = child;
				// Fewer than 5 bits remain, so the next byte is loaded above them.
				if (shift < 5) {
					area |= (block[onset++] & PN.SYMBOL) << shift;
					shift += 8;
				}
			} while (true);
			// The body is whatever follows the header byte and the packed sign bytes within this
			// entry's size.
			branch = new Node(block, onset, size - 1 - (onset - start));
		} else {
			// Single-sign form: the header byte holds the sign, and the rest of the entry is the
			// child's body.
			sign = nextType | (nexts & PN.INDEX);
			branch = new Node(block, onset, size - 1);
		}
		node.count = 1;
		node.nextType = nextType;
		node.first = sign;
		node.last = sign;
		node.descendant = branch;
		node.propagate(sign, branch);
		return 1;
	}

	// ---------------------------------------------------------------------

	void resumeGetNode(Node node, int notation, int elderFirstSign,
						int elderLastSign, Node node1)
			throws IOException {

		// Both operands have concepts, so the result is marked with the terminal connect sign
		// CONCEPTION.
		if (hasConcept(notation) && node.hasConcept(notation)) {
			node1.setSign(PN.CONCEPTION, new Node());
		}
		// An elder first sign of 0 turns off the elder handling, as does the case where neither
		// operand has a concept.
		if (elderFirstSign == 0
			|| (!hasConcept(notation) && !node.hasConcept(notation))) {
			return;
		}
		// When only the other operand has a concept, the branch under elderLastSign that only this
		// node holds is copied into the result. The mirrored case follows below.
		if (node.hasConcept(notation) && !node.has(elderLastSign)
			&& has(elderLastSign)) {
			Node branch = getSign(elderLastSign);
			if (branch != null) {
				Node b = new Node();
				node1.setSign(elderLastSign, b);
				b.setNode(branch, notation);
			}
		}
		if (hasConcept(notation) && !has(elderFirstSign)
			&& node.has(elderFirstSign)) {
			Node branch = node.getSign(elderFirstSign);
			if (branch != null) {
				Node b = new Node();
				node1.setSign(elderFirstSign, b);
				b.setNode(branch, notation);
			}
		}
	}

	// ---------------------------------------------------------------------

	void save() throws IOException {

		// Writes this node's block at its address after packing. Nodes without changes are
		// skipped.
		if (!changed) {
			return;
		}
		core.aFile.openSaving();
		byte[] data = new byte[PN.blockLength];
		// The block starts with the size prefix, and save1 writes the body after it.
		int len = PN.writeSize(size, data, 0);
		save1(data, len);
		// For the node at address 0, its sign is also written after the body when at least 3 bytes
		// of space remain.
		if (address == 0) {
			Int1 int1 = new Int1(0);
			len = PN.readSize(data, 0, int1) + int1.value;
			if (len + 3 < PN.blockLength) {
				PN.writeAddress(sign, data, len);
			}
		}
		core.aFile.write(data, address);
		core.aFile.closeSaving();
	}

	// ---------------------------------------------------------------------

	void save1(byte[] data, int base) throws IOException {

		// changed is cleared first, because the bytes written here become this node's block.
		changed = false;
		if (count == 0) {
			return;
		}
		// A non-zero onset means the node's bytes are still valid in place, so they are copied
		// unchanged, and block and onset are moved into the new buffer.
		if (onset > 0) {
			System.arraycopy(block, onset, data, base, size);
			block = data;
			onset = base;
			return;
		}
		// A freshly packed node holds only its header in block, so the entries of the children are
		// written after it.
		int len = block.length;
		System.arraycopy(block, 0, data, base, len);
		block = data;
		onset = base;
		len += base;
		// A lone child without power follows the header with no length prefix, which matches
		// restore taking the rest of the entry as the body.
		if (count == 1 && powerNode == null) {
			descendant.save2(data, len);
			return;
		}
		if (powerNode != null) {
			// The power entry comes first, with its own length prefix, matching restore reading it
			// before the other children.
			base = PN.writeSize(powerNode.size, data, len);
			powerNode.save2(data, base);
			len = base + powerNode.size;
		}
		if (count == 1) {
			// pack may keep a large stored descendant outside, as it does the other children
			saveChild(descendant, data, len);
		} else {
			int first = this.first & PN.INDEX;
			int last = this.last & PN.INDEX;
			for (int i = first; i <= last; i++) {
				Node node = posterity[i];
				if (node != null) {
					len = saveChild(node, data, len);
				}
			}
		}
	}

	// ---------------------------------------------------------------------

	int saveChild(Node node, byte[] data, int len) throws IOException {

		// After its size, a child that has an address of its own is written as a 3- or 4-byte
		// reference, any other inline; the end of the entry is returned.
		int base;
		if (node.address >= 0) {
			int size;
			if (node.address > 0x1FFFFF) {
				size = 4;
			} else {
				size = 3;
			}
			base = PN.writeSize(size, data, len);
			len = PN.writeAddress(node.address, data, base);
			node.save3();
		} else {
			base = PN.writeSize(node.size, data, len);
			node.save1(data, base);
			len = base + node.size;
		}
		return len;
	}

	// ---------------------------------------------------------------------

	void save2(byte[] data, int base) throws IOException {

		// An inner chain node packed into a SEQUENCE header has size 0 and no bytes of its own, so
		// writing continues at its tail.
		if (count == 1 && size == 0) {
			descendant.save2(data, base);
			changed = false;
			return;
		}
		// A node with its own block leaves only its address in the parent. save3 writes the block
		// itself.
		if (address >= 0) {
			PN.writeAddress(address, data, base);
			save3();
			return;
		}
		save1(data, base);
	}

	// ---------------------------------------------------------------------

	void save3() throws IOException {

		// Writes this node's separate block at its address, but only when the node changed.
		if (!changed) {
			return;
		}
		byte[] data = new byte[PN.blockLength];
		save1(data, PN.writeSize(size, data, 0));
		core.aFile.write(data, address);
	}

	// ---------------------------------------------------------------------

	Node seekKeyNode(int notation) throws IOException {

		// Descends through single-child nodes to the first one that branches or has a concept. It
		// returns null if the chain ends in an empty node.
		if (hasConcept(notation) || count > 1) {
			return this;
		}
		if (count == 0) {
			return null;
		}
		return descendant.seekKeyNode(notation);
	}

	// ---------------------------------------------------------------------

	void setChange() {

		// Walks upward, clearing each node's cached size and bytes so that pack re-encodes it. The
		// walk stops at a node already marked changed with size 0, since the walk that marked it
		// also marked its ancestors.
		Node node = this;
		while (node != null) {
			if (!node.changed || node.size != 0) {
				node.changed = true;
				node.size = 0;
				node.block = null;
				node.onset = 0;
				node = node.ancestor;
			} else {
				return;
			}
		}
	}

	// ---------------------------------------------------------------------

	boolean setConnect(int sign) throws IOException {

		return setConnect(sign, null, null, 0);
	}

	// ---------------------------------------------------------------------

	boolean setConnect(int sign, Trace trace, Node proto, int actPriority)
			throws IOException {

		boolean connect = false;
		// getTraceSign also looks through a notation child, so a sign that exists one level down
		// is reused.
		Node descendant = getTraceSign(sign);
		if (descendant == null) {
			// Type-0 children are moved down first, so the new sign does not sit beside them at
			// the same level.
			if (count > 0 && nextType == 0) {
				infix();
			}
			descendant = new Node();
			setSign(sign, descendant);
			connect = true;
		}
		if (trace != null) {
			descendant = descendant.setTrace(trace);
			if (proto != null) {
				connect = descendant.setNode(proto, actPriority);
			} else {
				connect = descendant.setConnect(PN.CONCEPTION);
			}
		} else if (sign == PN.CONCEPTION) {
			if (connect) {
				setChange();
			}
		} else {
			// Any other connect sign gets a CONCEPTION mark below it, and the result reports
			// whether that mark was new.
			connect = descendant.setConnect(PN.CONCEPTION);
		}
		if (connect) {
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------

	Node setCorrelating(Node node) throws IOException {

		// Returns this node when the two nodes' levels match. Otherwise it adds a fresh child
		// under node's notation and returns that child.
		if (correlates(node)) {
			return this;
		}
		Node newNode = new Node();
		setSign(node.notation, newNode);
		return newNode;
	}

	// ---------------------------------------------------------------------

	boolean setNode(Node node, int notation) throws IOException {

		// Merges the paths of node into this node. It returns whether new signs were added at this
		// level.
		if (node.restore() == 0) {
			return false;
		}
		boolean writted = false;
		Node node0 = this;
		// When node is only a wrapper under this node's notation, the wrapper is skipped.
		if (node.count == 1 && node.first == node0.notation) {
			node = node.getSign(node0.notation);
			return node0.setNode(node, notation);
		}
		// If this node is empty, node's children within the notation range are copied recursively,
		// and its concept is recorded with CONCEPTION.
		if (node0.restore() == 0) {
			if (node.first <= notation) {
				NodeEnumerator enumerator = new NodeEnumerator(node, notation);
				enumerator.secondNode = node0;
				while (enumerator.hasMoreNodes()) {
					Node descendant = enumerator.nextNode();
					Node branch = new Node();
					node0.setSign(descendant.sign, branch);
					branch.setNode(descendant, notation);
				}
			}
			if (node.hasConcept(notation)) {
				node0.setSign(PN.CONCEPTION, new Node());
				node0.setChange();
			}
			return true;
		}
		// Levels are aligned before merging. A lower child type here is moved down by infix, and a
		// higher one steps into the notation child, which is created if missing.
		if (node0.nextType < node.nextType) {
			node0.infix();
		} else if (node0.nextType > node.nextType) {
			Node descendant = node0.getSign(node.notation);
			if (descendant == null) {
				descendant = new Node();
				node0.setSign(node.notation, descendant);
			}
			return descendant.setNode(node, notation);
		}
		if (node.first <= notation) {
			NodeEnumerator enumerator = new NodeEnumerator(node, notation);
			enumerator.secondNode = node0;
			while (enumerator.hasMoreNodes()) {
				Node descendant = enumerator.nextNode();
				Node branch = node0.getSign(descendant.sign);
				if (branch == null) {
					branch = new Node();
					node0.setSign(descendant.sign, branch);
					writted = true;
				}
				branch.setNode(descendant, notation);
			}
		}
		// The CONCEPTION mark is added only when node has a concept and this node's last sign is
		// not already CONCEPTION.
		if (node.hasConcept(notation) && node0.last != PN.CONCEPTION) {
			node0.setSign(PN.CONCEPTION, new Node());
			node0.setChange();
			writted = true;
		}
		return writted;
	}

	// ---------------------------------------------------------------------

	void setSign(int sign, Node descendant) throws IOException {

		int first = this.first & PN.INDEX;
		int last = this.last & PN.INDEX;
		int sign0 = sign & PN.INDEX;
		// A connect sign raises the power count on the nearest connect or root ancestor.
		if (sign >= PN.LOWER_CONNECTION) {
			upperPower();
		}
		// In an empty node the first child sets nextType from the sign's type bits. Later signs
		// are expected to share them.
		if (count == 0) {
			count = 1;
			nextType = sign & PN.TYPE;
			this.first = sign;
			this.last = sign;
			this.descendant = descendant;
			propagate(sign, descendant);
			return;
		}
		if (count == 1) {
			// Adding a sign whose slot is already the lone child leaves the node unchanged.
			if (first == sign0) {
				return;
			}
			// Adding a second child switches the node to array form, with the old child moved into
			// its slot.
			posterity = new Node[PN.indexPower];
			posterity[first] = this.descendant;
			this.descendant = null;
		}
		count++;
		if (sign0 < first) {
			this.first = sign0 | nextType;
		} else if (sign0 > last) {
			this.last = sign0 | nextType;
		}
		posterity[sign0] = descendant;
		propagate(sign, descendant);
	}

	// ---------------------------------------------------------------------

	Node setTrace(Trace trace) throws IOException {

		if (trace.next == null) {
			return this;
		}
		// A trace sign equal to this node's notation names this node itself, so the link is
		// consumed in place.
		if (notation == trace.next.sign) {
			return setTrace(trace.next);
		}
		// An empty node gets the next trace sign as a new child directly.
		if (restore() == 0) {
			trace = trace.next;
			Node node = new Node();
			setSign(trace.sign, node);
			return node.setTrace(trace);
		}
		int nextType = trace.next.sign & PN.TYPE;
		// When the trace sign has a higher type than the children, the children are moved down
		// under the notation sign so the new sign can sit beside that notation child.
		if (this.nextType < nextType) {
			infix();
		}
		int sign;
		if (this.nextType > nextType) {
			sign = notation;
		} else {
			trace = trace.next;
			sign = trace.sign;
		}
		Node node = getSign(sign);
		if (node == null) {
			node = new Node();
			setSign(sign, node);
		}
		return node.setTrace(trace);
	}

	// ---------------------------------------------------------------------

	void store(int firstSign, int lastSign) throws IOException {

		// Nothing is stored when the node is empty or not decoded, or when the requested slot
		// range misses first..last.
		if (count <= 0 || firstSign > (last & PN.INDEX)
			|| lastSign < (first & PN.INDEX)) {
			return;
		}
		// The node held in core is given a block address before packing if it has none.
		if (core.node.address < 0) {
			core.node.address = core.aFile.alloc();
		}
		pack();
		core.aFile.openSaving();
		if (count != 1) {
			// Only the children in slots firstSign..lastSign are written and released.
			for (int i = firstSign; i <= lastSign; i++) {
				if (posterity[i] != null) {
					posterity[i].store1();
				}
			}
		} else {
			descendant.store1();
		}
		core.aFile.closeSaving();
		core.aFile.store();
	}

	// ---------------------------------------------------------------------

	void store1() throws IOException {

		// Writes a changed node. A node with its own block gets a full block buffer written at its
		// address. An inline node gets a buffer of its size plus room for the size prefix.
		if (changed) {
			byte[] data;
			if (address >= 0) {
				data = new byte[PN.blockLength];
			} else {
				data = new byte[size + 2];
			}
			int len = PN.writeSize(size, data, 0);
			save1(data, len);
			if (address >= 0) {
				core.aFile.write(data, address);
			}
		}
		// The decoded children are dropped and count goes back to -1, so the next access decodes
		// them again from the bytes just written.
		count = -1;
		descendant = null;
		posterity = null;
	}

	// ---------------------------------------------------------------------

	void upperPower() throws IOException {

		// Counterpart of lowerPower: the nearest connect or root ancestor's power is raised by
		// one.
		if (sign < PN.LOWER_CONNECTION && ancestor != null) {
			ancestor.upperPower();
		} else {
			if (power == 0) {
				power = getPower();
				powerNode = null;
			}
			power++;
		}
	}

	// ---------------------------------------------------------------------

	int notation;
	/**
	 * The sign this node sits under in its parent, type bits included.
	 */
	int sign;

	/**
	 * -1 means not yet decoded, 0 means empty, 1 means the child is in descendant, and more than 1
	 * means posterity holds the children.
	 */
	int count = 0;
	/**
	 * The type bits shared by the child signs, also OR'd into first and last.
	 */
	int nextType;
	/**
	 * Lowest and highest child signs, each with nextType OR'd in. Array slots are found by masking
	 * with INDEX.
	 */
	int first;
	int last;

	/**
	 * Used only when count is 1.
	 */
	Node descendant;
	/**
	 * Used only when count is above 1, and indexed by sign & INDEX.
	 */
	Node[] posterity;
	Node ancestor;

	/**
	 * Set by setChange and pack, and cleared when save1 writes the node.
	 */
	boolean changed = false;
	Core core;
	/**
	 * Start of this node's entry in block.
	 */
	int onset;
	/**
	 * Encoded byte length. 0 means the node must be packed again.
	 */
	int size = 0;
	byte[] block;
	/**
	 * -1 means stored inline in the parent. Any other value is the node's own block in core.aFile.
	 */
	int address = -1;
	/**
	 * Connect count gathered on a connect or root node. 0 can also mean it has not yet been
	 * decoded from powerNode.
	 */
	long power;
	/**
	 * Packed form of power, as a chain of 5-bit signs.
	 */
	Node powerNode;

}
