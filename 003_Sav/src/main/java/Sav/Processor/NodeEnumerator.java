/*
 * Hands out, one at a time, the non-null entries of a node's posterity array between two indexes,
 * keeping one entry in pendingNode so hasMoreNodes can answer before nextNode is called. During
 * the walk it samples heap use. When growth passes PN.MEMORY_EXTENSION, it calls store on node,
 * secondNode and any result for the span walked since the last flush, then requests garbage
 * collection.
 */
package Sav.Processor;

import java.io.IOException;

class NodeEnumerator { // Enumerator of Node
  Node pendingNode;
  int firstIndex;
  int lastIndex;
  int index;
  Node secondNode;
  Node node;
  Node result;
  Runtime runtime;
  long totalMem;
  long freeMem;
  Long1 memoryBase;
  int memFirstIndex;
  int memLastIndex;

  NodeEnumerator(Node node, int lastIndex) {
	this.node = node;
	if (node.nextType == 0) {
	  firstIndex = node.first;
	  this.lastIndex = node.last;
	}
	else {
	  // For nonzero nextType only the low five bits (PN.INDEX) are kept, and the end is capped by
	  // the caller's lastIndex, compared before masking.
	  firstIndex = node.first & PN.INDEX;
	  if (node.last <= lastIndex) {
		this.lastIndex = node.last & PN.INDEX;
	  }
	  else {
		this.lastIndex = lastIndex & PN.INDEX;
	  }
	}
	// Starts one slot early because nextNode increments before reading.
	index = firstIndex - 1;
  }

  void controlMemory() throws IOException {
	totalMem = runtime.totalMemory();
	freeMem = runtime.freeMemory();
	long mem = totalMem - freeMem;
	if (mem < memoryBase.value) {
	  // Use fell below the base, so the base drops to 200000 bytes under it: mem 4,900,000 gives
	  // base 4,700,000.
	  memoryBase.value = mem - PN.MEMORY_EXTENSION1;
	  memLastIndex = index;
	  return;
	}
	if (mem - memoryBase.value > PN.MEMORY_EXTENSION) {
	  node.store(memFirstIndex, memLastIndex);
	  secondNode.store(memFirstIndex, memLastIndex);
	  if (result != null) {
		result.changed = true;
		result.size = 0;
		result.store(memFirstIndex, memLastIndex);
	  }
	  runtime.gc();
	  totalMem = runtime.totalMemory();
	  freeMem = runtime.freeMemory();
	  // If collection freed too little, the base becomes totalMem, so flushes are not repeated on
	  // every child.
	  if (totalMem - freeMem - memoryBase.value
		  > PN.MEMORY_EXTENSION - PN.MEMORY_EXTENSION1) {
		memoryBase.value = totalMem;
	  }
	  memFirstIndex = index;
	}
	memLastIndex = index;
  }

  boolean hasMoreNodes() throws IOException {
	if (pendingNode != null || index < lastIndex) {
	  if (pendingNode == null) {
		pendingNode = nextNode();
	  }
	  return pendingNode != null;
	}
	return false;
  }

  Node nextNode() throws IOException {
	if (pendingNode != null) {
	  Node temp = pendingNode;
	  pendingNode = null;
	  return temp;
	}
	index++;
	if (index > lastIndex) {
	  return null;
	}
	// A single-child node skips the array: index jumps to lastIndex, so the walk ends after
	// descendant.
	if (node.count == 1) {
	  index = lastIndex;
	  return node.descendant;
	}
	while (index <= lastIndex) {
	  if (node.posterity[index] != null) {
		// The memory base is set on the first child found; later children go through
		// controlMemory.
		if (memoryBase == null) {
		  runtime = Runtime.getRuntime();
		  totalMem = runtime.totalMemory();
		  freeMem = runtime.freeMemory();
		  memoryBase = new Long1(totalMem - freeMem);
		  memFirstIndex = index;
		  memLastIndex = index;
		}
		else {
		  controlMemory();
		}
		return node.posterity[index];
	  }
	  index++;
	}
	return null;
  }
}
