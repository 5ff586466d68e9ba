/*
 * Stores a sequence of 5-bit signs as a singly linked chain behind a header element whose sign is
 * -1; each method treats this as the header and reads from next. The chain converts to and from a
 * long in base 32, most significant group first. Other methods compare two chains, split off
 * shared prefixes and tails, copy, splice and overwrite them.
 */
package Sav.Processor;

class Trace {  // Branch of a sequence tree
  // reference list
  int sign;
  Trace next=null;
	// Constructor
  Trace ()
  {
	sign=-1;
  }
  Trace (int i)
  {
	sign=i;
  }
  /**
   * Prepending each low group puts the most significant first: 37 becomes 1, 5. Zero or a negative
   * number gives an empty chain.
   */
  Trace (long number)
  {
	Trace first=null;
	for ( ; number>0; number>>>=PN.GRADE ){
	  Trace newTrace=new Trace( (int)(number&PN.INDEX) );
	  newTrace.next=first;
	  first=newTrace;
	}
	sign=-1;// null
	next=first;
  }
  boolean equals(Trace B)
  {
	for(Trace first=this;;) {
	  if (B.next==null) {
		if (first.next!=null) return false;
		return true;
	  }
	  else if (first.next==null) return false;
	  else if (B.next.sign!=first.next.sign) return false;
	  else{
		B=B.next;
		first=first.next;
	  }
	}
  }
  /**
   * Walks the common prefix, then points rest and restB at the remaining tails, which are shared
   * rather than copied. Returns false only on a differing sign, so a prefix counts as equal.
   */
  boolean equals(Trace B, Trace rest, Trace restB)
  {
	Trace first=this;
	for ( ; (B.next!=null)&&(first.next!=null); ) {
	  if (B.next.sign!=first.next.sign){
		rest.next=first.next;
		restB.next=B.next;
		return false;
	  }
	  B=B.next;
	  first=first.next;
	}
	rest.next=first.next;
	restB.next=B.next;
	return true;
  }
  boolean equals(Trace B, Trace rest, Trace restB, Trace direct)
  {
	Trace A=this;
	Trace C=direct;
	for ( ; (B.next!=null)&&(A.next!=null); ) {
	  if (A.next.sign!=B.next.sign){
		rest.next=A.next;
		restB.next=B.next;
		// The matching prefix is copied into direct, and a mismatch reports whether any of it was
		// found.
		return direct.next!=null;
	  }
	  C.next=new Trace( A.next.sign );
	  C=C.next;
	  A=A.next;
	  B=B.next;
	}
	rest.next=A.next;
	restB.next=B.next;
	return true;
  }
  Trace getFirstPart(int divider)
  {
	Trace result=new Trace ();
	Trace temp=result;
	for (Trace p=next; p!=null; p=p.next ) {
	  if (p.sign==divider) break;
	  temp.next=new Trace (p.sign);
	  temp=temp.next;
	}
	return result;
  }
  Trace getLast()
  {
	Trace p=this;
	for ( ; p.next!=null; ) {
	  p=p.next;
	}
	return p;
  }
  /**
   * Copies A's signs right after this, reattaches the old tail behind them and returns the last
   * copy, or this if A is empty.
   */
  Trace insert(Trace A)
  {
	Trace p=this;
	Trace last=this.next;
	for ( ; A.next!=null; ) {
	  A=A.next;
	  p.next=new Trace( A.sign );
	  p=p.next;
	}
	p.next=last;
	return p;
  }
  Trace newInstance()
  {
	Trace seq=new Trace ();
	seq.insert(this);
	Trace last=seq.getLast();
	// Bumps the last sign unless it is already 31; 3,4 becomes 3,5, but 3,31 becomes 3,31,0.
	if (last.sign<PN.INDEX && last.sign>=(-1)) {
	  last.sign++;
	}
	else {
	  last.next=new Trace(0);
	}
	return seq;
  }
  /**
   * Overwrites signs in place, cuts the chain if A is shorter and appends A's remainder if it is
   * longer.
   */
  Trace substitute(Trace A)
  {
	Trace result=this;
	for ( ; result.next!=null; ) {
	  if (A.next==null) {
		result.next=null;
		return result;
	  }
	  else {
		result=result.next;
		A=A.next;
		result.sign=A.sign;
	  }
	}
	return result.insert(A);
  }
  long toNumber()
  {
	if (next==null) return 0;
	Trace branch=next;
	long num=branch.sign;
	for ( ; branch.next!=null; ) {
	  branch=branch.next;
	  num<<=PN.GRADE;
	  num|=branch.sign;
	}
	return num;
  }
}
