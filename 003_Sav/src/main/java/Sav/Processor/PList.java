package Sav.Processor;

/**
 * Data structure "Doubly-Linked List".
 * The object of this data structure is to store operative information.
 * Objects are added to the end of the list.
 */
public class PList
{
  /**
   * The ends are null together only when the list is empty, and first.back and last.next are
   * always null.
   */
  Element first,last;  // first and last elements
  Element current;
  /**
   * When set while current is null, the next getNext starts at first instead of returning null.
   */
  boolean initiate;
  public PList add ( int type, Object o )
  { // add element in the end of Queue
	Element newElement=new Element( type, o);
	if (last==null) first=newElement;
	else { newElement.back=last; last.next=newElement; }
	last=newElement;
	return this;
  }
  public PList add ( PList L )
  { // add members of List
	// Reads L from its current element to its end and leaves L's cursor at null; call
	// L.initiate/getFirst beforehand to copy all of it.
	for ( ; L.hasCurrent(); ){
	  Object o=L.get();
	  add ( L.getType(), o );
	  L.getNext();
	}
	return this;
  }
  public PList add ( Object o )
  { // add element in the end of Queue
	return add ( 0, o );
  }
  public Object clone()
  {
	PList newQueue=new PList();
	newQueue.initiate=initiate;
	Element e;
	if (current==null) {
	  if (first==null) return newQueue;
	  e=first;
	  // New elements are added with type 0, so types are not copied; the cursor is copied only as
	  // a position.
	  newQueue.add(e.object);
	} else {
	  e=first;
	  for ( ; e!=current; e=e.next ) newQueue.add( e.object );
	  newQueue.add( e.object );
	  newQueue.current=newQueue.last;
	}
	e=e.next;
	for ( ; e!=null; e=e.next ) newQueue.add( e.object );
	return newQueue;
  }
  public Object get()
  { // object of current element
	if (current==null) return null;
	return current.object;
  }
  public Object getBack()
  { // get object of back element
	if (current==null) {
	  current=last;
	  if (current==null) return null;
	  return current.object;
	}
	current=current.back;
	if (current==null) return null;
	return current.object;
  }
  public Object getFirst()
  { // get object of first element
	current=first;
	if (current==null) return null;
	return current.object;
  }
  public Object getLast()
  { // get object of last element
	current=last;
	if (current==null) return null;
	return current.object;
  }
  public Object getNext()
  { // get object of next element
	if (current!=null) current=current.next;
	else if (initiate) { current=first; initiate=false; }
	if (current==null) return null;
	return current.object;
  }
  public int getType()
  { // type of current element
	if (current==null) return 0;
	return current.type;
  }
  public boolean hasBack()
  { // queue has elements before
	return (current!=null && current.back!=null);
  }
  public boolean hasCurrent()
  { // lis has current element
	return current!=null;
  }
  public boolean hasNext()
  { // queue has elements behind
	return (current!=null && current.next!=null) || (initiate&&first!=null);
  }
  public boolean hasOne()
  { // nood has only one element
	if (first==null) return false;
	if (first==last) return true;
	return false;
  }
  public void initiate()
  { // if current==null current=first
	current=null;
	initiate=true;
  }
  public PList insert ( int type, Object o )
  { // insert into Queue a new element before current; current stays
	Element newElement=new Element( type, o);
	// With no current element the new one goes to the front, so insert then acts as a prepend; in an
	// empty list it is the last one too.
	if (current==null)
	{
	  newElement.next=first;
	  if (first!=null) first.back=newElement;
	  else last=newElement;
	  first=newElement;
	  return this;
	}
	if (current==first)
	{
	  first=newElement;
	}
	else
	{
	  newElement.back=current.back;
	  newElement.back.next=newElement;
	}
	newElement.next=current;
	current.back=newElement;
	return this;
  }
  public PList insert ( PList L )
  { // insert members of List into Queue before current; current stays
	if (!L.hasCurrent()) return this;
	// Each member goes before the same current element, so L's order is kept ahead of it.
	for ( ; L.hasCurrent(); ){
	  Object o=L.get();
	  insert ( L.getType(), o );
	  L.getNext();
	}
	return this;
  }
  public PList insert ( Object o )
  { // insert into Queue a new element before current; current stays
	return insert ( 0, o );
  }
  public boolean isEmpty()
  { // if queue is empty
	if (first==null) return true;
	return false;
  }
  public PList remove ()
  { // remove current element from Queue; current=back element
	if (current==null) return this;
	if (current==first)
	{
	  first=current.next;
	  if (first!=null) first.back=null;
	  else last=null;
	  // When the head is removed there is no back element, so the cursor is reset and the next
	  // getNext yields the new head.
	  current=null;
	  initiate=true;
	  return this;
	}
	if (current==last)
	{
	  last=current.back;
	  last.next=null;
	  current=last;
	  return this;
	}
	current.back.next=current.next;
	current.next.back=current.back;
	current=current.back;
	return this;
  }
  public PList removeAll()
  {
	first=last=current=null;
	return this;
  }
  public PList removeBackAll()
  {
	if (current==null) return this;
	// Cuts off the elements before current; last is left as it is.
	current.back=null;
	first=current;
	return this;
  }
  public PList removeNextAll()
  { // remove tail
	// After initiate with no step yet, the whole list counts as tail and is cleared.
	if (initiate && current==null) {
	  first=last=null;
	  return this;
	}
	if (current==null) return this;
	current.next=null;
	last=current;
	return this;
  }
  public void setType( int type )
  { // type of current element
	if (current==null) return;
	current.type=type;
  }
  public PList update ( int type, Object o )
  { // replace object in current
	if (current!=null)
	{
	  current.object=o;
	  current.type=type;
	}
	return this;
  }
  public PList update ( PList L )
  { // update members of List
	// Overwrites in step while both cursors have an element; the shorter list sets how many are
	// replaced.
	for ( ; hasCurrent() && L.hasCurrent(); ){
	  Object o=L.get();
	  update ( L.getType(), o );
	  this.getNext();
	  L.getNext();
	}
	return this;
  }
  public PList update ( Object o )
  { // replace object in current
	return update ( 0, o );
  }
  // Inner classes
  class Element
  {
	Object object;
	int type;
	Element back,next;
	// Constructor
	Element ( int type, Object o )
	{
	  object=o;
	  this.type=type;
	};
  }
};
