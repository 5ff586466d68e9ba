/*
 * Manages a file of fixed-length blocks addressed by integer, with a header in front and a chain
 * of free-address blocks kept at the end of the file. Block ad lives at byte offset (ad <<
 * PN.shiftAddress) | PN.dataBegin. open checks the header and init writes it. alloc hands out
 * addresses from the loaded free chain before growing endAddress, free queues released addresses
 * on newSpace, and closeSaving writes that queue back into chain blocks. A file without a path
 * gets a numbered temporary name, and delete returns that number for reuse.
 */
package Sav.Processor;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class AssociationFile {
/**
 * Temporary-file number; set only by init for a file without entity, and given back in delete.
 */
int number;

String path;

boolean modifiable;

File entity;

RandomAccessFile access;

/**
 * Count of blocks in the file, so also the next address handed out when no free entry is left.
 */
int endAddress = 0;

/**
 * 0 means no free chain, -1 means the chain is in block endAddress-1 but not yet read, and a
 * positive value is the loaded chain block's address.
 */
int spaceAddress = 0;

byte[] spaceBlock;

/**
 * Address of the next chain block, read from the word after the entries; 0 ends the chain.
 */
int spaceContinue;

/**
 * Read cursor over the address entries, which start at byte 2 after the size field and stop at
 * spaceEnd.
 */
int spacePos;

int spaceEnd;

/**
 * Dummy-headed list of released addresses; step is its tail, so free and alloc append without
 * walking it.
 */
Trace newSpace = new Trace();

Trace step;

byte[] initBlock;

AssociationFile() {modifiable = true;}

AssociationFile(String cad, boolean modif) throws IOException {
	path = cad;
	entity = new File(cad);
	if (!entity.exists()) {modifiable = modif; return;}
	if (modif && !entity.canWrite()) throw new SecurityException("\nNon-modifiable file " + cad);
	if (!modif && !entity.canRead()) throw new SecurityException("\nNon-readable file " + cad);
	modifiable = modif;
	open();
}

synchronized int alloc() throws IOException {
	Int1 siz = new Int1(0);
	Int1 ad = new Int1(0);
	// With no file on disk nothing has been freed, so addresses just count up.
	if (entity == null || !entity.exists()) return endAddress++;

	if (access == null) open();

	if (spaceAddress < 0) {
		spaceBlock = new byte[PN.blockLength];
		spaceAddress = endAddress - 1;
		access.seek((long) spaceAddress << PN.shiftAddress | PN.dataBegin);
		if (access.read(spaceBlock) < PN.blockLength) throw new EOFException("\nspaceAddress == " + spaceAddress);
		PN.readSize(spaceBlock, 0, siz);
		spaceEnd = siz.value + 2;
		// The byte after the entries must carry an address symbol; otherwise the last block is
		// ordinary data and there is no free chain.
		if (spaceEnd >= PN.blockLength || (spaceBlock[spaceEnd] & PN.SYMBOL) < PN.ADDRESS) {spaceBlock = null; spaceAddress = 0;}
		else {
			spacePos = 2;
			PN.readAddress(spaceBlock, spaceEnd, ad);
			spaceContinue = ad.value;
		}
	}

	if (spaceAddress == 0) return endAddress++;

	if (spacePos < spaceEnd) {
		spacePos = PN.readAddress(spaceBlock, spacePos, ad);
		return ad.value;
	}

	// spacePos == spaceEnd
	if (spaceContinue == 0) {spaceAddress = 0; spaceBlock = null; return endAddress - 1;}

	// Moving to the next chain block queues that block's address on newSpace, then reads it and
	// returns its first entry.
	step.next = new Trace(spaceContinue);
	step = step.next;
	access.seek((long) spaceContinue << PN.shiftAddress | PN.dataBegin);
	access.read(spaceBlock);
	PN.readSize(spaceBlock, 0, siz);
	spacePos = 2;
	spaceEnd = spacePos + siz.value;
	PN.readAddress(spaceBlock, spaceEnd, ad);
	spaceContinue = ad.value;
	spacePos = PN.readAddress(spaceBlock, spacePos, ad);
	return ad.value;
}

void close() throws IOException {
	if (access == null) return;
	access.close();
	access = null;
	spaceAddress = 0;
	endAddress = 0;
	spaceBlock = null;
	spaceContinue = 0;
	spacePos = 0;
	spaceEnd = 0;
	newSpace = new Trace();
	step = newSpace;
}

synchronized void closeSaving() throws IOException {
	if (newSpace.next == null) return;

	Int1 siz = new Int1(0);
	Int1 ad = new Int1(0);
	int maxPos = 8181;

	if (spaceAddress <= 0) spaceBlock = new byte[PN.blockLength];
	if (spaceAddress < 0) {
		spaceAddress = endAddress - 1;
		access.seek((long) spaceAddress << PN.shiftAddress | PN.dataBegin);
		if (access.read(spaceBlock) < PN.blockLength) throw new EOFException("\nspaceAddress == " + spaceAddress);
		PN.readSize(spaceBlock, 0, siz);
		spaceEnd = siz.value + 2;
		if (spaceEnd >= PN.blockLength || (spaceBlock[spaceEnd] & PN.SYMBOL) < PN.ADDRESS)
			spaceAddress = 0;
		else {
			spacePos = 2;
			PN.readAddress(spaceBlock, spaceEnd, ad);
			spaceContinue = ad.value;
		}
	}
	// With no chain yet, a fresh, empty chain block is appended at the end of the file.
	if (spaceAddress == 0) {
		spaceAddress = endAddress++;
		spaceContinue = 0;
		spacePos = 2;
		spaceEnd = 2;
	}

	step = newSpace;
	l: while (step.next != null) {
		step = step.next;
		while (true) {
			// Once the entries pass byte 8181, the full block is written to the current freed
			// address. That address becomes the continuation instead of an entry, and filling
			// restarts at byte 2.
			if (spaceEnd > maxPos) {
				PN.writeAddress(spaceContinue, spaceBlock, spaceEnd);
				PN.writeSize(spaceEnd - 2, spaceBlock, 0);
				spaceContinue = step.sign;
				access.seek((long) spaceContinue << PN.shiftAddress | PN.dataBegin);
				access.write(spaceBlock);
				spaceEnd = 2;
				continue l;
			}
			spaceEnd = PN.writeAddress(step.sign, spaceBlock, spaceEnd);
			if (step.next == null) break l;
			step = step.next;
		}
	}
	newSpace.next = null;
	step = newSpace;

	// The closing continuation word is followed by three fixed marker bytes, and the size field
	// counts only entry bytes (spaceEnd - 2).
	int n = PN.writeAddress(spaceContinue, spaceBlock, spaceEnd);
	spaceBlock[n++] = (byte) -47;
	spaceBlock[n++] = (byte) -32;
	spaceBlock[n] = (byte) -30;
	PN.writeSize(spaceEnd - 2, spaceBlock, 0);
	access.seek((long) spaceAddress << PN.shiftAddress | PN.dataBegin);
	access.write(spaceBlock);
}

boolean delete() throws IOException {
	if (entity == null || !entity.exists()) return true;
	close();
	if (!entity.delete()) return false;
	// Only a path-less file gives its number back: the highest number lowers PN.tempNumber, and
	// any other is pushed onto PN.freeTemp.
	if (path == null) {
		if (number == PN.tempNumber) PN.tempNumber--;
		else {
			Trace t = new Trace(number);
			t.next = PN.freeTemp.next;
			PN.freeTemp.next = t;
		}
		number = 0;
	}
	return true;
}

synchronized void free(int ad) {
	step.next = new Trace(ad);
	step = step.next;
}

void init() throws IOException {
	if (access != null) return;
	
	if (entity == null) {
		// Tries another number while a leftover file of that name exists and cannot be deleted.
		do {
			if (PN.freeTemp.next != null) {
				Trace t = PN.freeTemp.next;
				PN.freeTemp.next = t.next;
				number = t.sign;
			} else {
				number = ++PN.tempNumber;
			}
			path = "~Temp" + number + ".ass";
			entity = new File(path);
		} while (entity.exists() && !entity.delete());
	}

	access = new RandomAccessFile(entity, "rw");
	access.writeBytes("Sav Processor 2.3, ");
	access.seek(28);
	access.writeInt(9909011);
	newSpace = new Trace();
	step = newSpace;
}

boolean open() throws IOException {
	if (entity == null || !entity.exists()) return false;
	if (access != null) return true;

	// For example, a file holding PN.dataBegin header bytes plus three blocks gives endAddress 3.
	endAddress = (int) (entity.length() - PN.dataBegin >> PN.shiftAddress);
	if (!modifiable) access = new RandomAccessFile(entity, "r");
	else {
		// Only a modifiable file with more than one block marks its last block to be read as a
		// free chain on first use.
		if (endAddress > 1) spaceAddress = -1;
		step = newSpace;
		access = new RandomAccessFile(entity, "rw");
	}
	initBlock = new byte[PN.dataBegin];
	access.seek(0);
	if (access.read(initBlock) < PN.dataBegin) {
		access.close();
		throw new EOFException("");
	}
	if (!new String(initBlock, 0 , 13).equals("Sav Processor")) {
		access.close();
		throw new IncompatibleDataException();
	}
	int k = 14;
	// Bytes 14 and 16 hold the two version digits, e.g. "2.3": 2.3 passes, while 2.1 is rejected
	// as old.
	if (initBlock[k] <= '2' && initBlock[k + 2] <= '1') {
		access.close();
		throw new OldVersionException(new String(initBlock, 0, k + 3));
	}
	return true;
}

synchronized void openSaving() throws IOException {
	if (!open()) init();
	if (spaceAddress <= 0) return;

	// Unused entries from spacePos to spaceEnd move to byte 2 of a new block that is written back
	// at spaceAddress, so the chain on disk drops the addresses alloc already handed out.
	int n = spaceEnd - spacePos;
	byte[] b0 = spaceBlock;
	spaceBlock = new byte[PN.blockLength];
	System.arraycopy(b0, spacePos, spaceBlock, 2, n);
	spacePos = 2;
	spaceEnd = spacePos + n;
	PN.writeSize(n, spaceBlock, 0);
	PN.writeAddress(spaceContinue, spaceBlock, spaceEnd);
	access.seek((long) spaceAddress << PN.shiftAddress | PN.dataBegin);
	access.write(spaceBlock);
}

synchronized byte[] read(int ad) throws IOException {
	if (entity == null || !entity.exists()) return null;
	if (access == null && !open()) return null;
	byte[] block = new byte[PN.blockLength];

	if (ad == 0) {
		// Block 0 is read only after the file's first three bytes are checked to spell "Sav".
		byte[] bob = new byte[3];
		access.seek(0);
		if (access.read(bob) < 3) throw new EOFException("\naddress == " + ad);
		int k=0;
		if (bob[k++] != 'S' || bob[k++] != 'a' || bob[k] != 'v') throw new IOException();
	}
	
	access.seek((long) ad << PN.shiftAddress | PN.dataBegin);
	if (access.read(block) < PN.blockLength) throw new EOFException("\naddress == " + ad);
	return block;
}

void restore() throws IOException {
	close();
	// close clears all allocation state, then init reopens the same file and rewrites its header.
	init();
}

void store() throws IOException {
	if (access == null) return;
	access.close();
	// Reopens the handle in the same mode and leaves endAddress and the free-chain fields
	// unchanged.
	if (modifiable) access = new RandomAccessFile(entity, "rw");
	else access = new RandomAccessFile(entity, "r");
}

synchronized void write(byte[] block, int ad) throws IOException {
	if (access == null && !open()) return;
	access.seek((long) ad << PN.shiftAddress | PN.dataBegin);
	access.write(block);
}

}
