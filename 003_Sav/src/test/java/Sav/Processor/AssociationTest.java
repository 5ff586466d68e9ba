package Sav.Processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Sav.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of an association's navigation and changes that the Z statements rest on: removing
 * entries and relations, intersecting and cloning, and the list that carries operands.
 */
public class AssociationTest
{
@Rule
public TemporaryFolder tmp = new TemporaryFolder();

@BeforeClass
public static void user()
  {
  User.closesReminders();
  }

/**
 * Walks one category from getFirst to getNext's null; an empty category gives an empty list.
 */
static List<String> names (Association a, int category) throws IOException
  {
  List<String> l = new ArrayList<String>();
  for (Concept c = a.getFirst( category ); c != null; c = a.getNext( category ))
    l.add( c.toString() );
  return l;
  }

static Concept cls (String a, String b)
  {
  // Joins two names into a class name, written as "P: A".
  return new Concept( a ).concatName( new Concept( b ) );
  }

@Test
public void removingEntriesAndRelationsKeepsTheRestReachable() throws IOException
  {
  // each entry is met once while the one met is removed
  Association a = new Association();
  for (String s : new String[] { "xY", "xYz", "xy", "xyZ", "xYZ" })
    a.set( s );
  List<String> seen = new ArrayList<String>();
  for (Concept c = a.getFirst(); c != null; c = a.getNext())
    {
    seen.add( c.toString() );
    a.clear( c );
    }
  // Five set, five seen: removing the current entry neither skips nor repeats one. Upper case
  // sorts before lower.
  assertEquals( Arrays.asList( "xY", "xYZ", "xYz", "xy", "xyZ" ), seen );

  // the concept stays when its only relation goes
  a.con( "X" ).setConnection( 57, "Y" );
  a.set();
  a.clearConnection( 57 );
  // The concept remains after its only connection is cleared.
  assertTrue( a.has() );
  a.uncon();

  // a stored X stops being a concept, and the base keeps the rest across reopen
  String path = new File( tmp.getRoot(), "Rel.ass" ).getPath();
  a = new Association( path );
  a.set( "Xa" );
  a.set( "X" );
  a.store();
  a.con( "X" ).clearAllConnection();
  // Once stored, X stops being a concept when all its connections are cleared.
  assertFalse( a.has() );
  a.uncon();
  a.close();
  a = new Association( path );
  // After reopening, only Xa is left.
  assertEquals( Arrays.asList( "Xa" ), names( a, 56 ) );
  a.close();

  // a class part that this association lacks leaves it as it is
  a = new Association();
  a.set( cls( "P", "A" ) );
  Association v = new Association();
  v.set( cls( "Q", "B" ) );
  v.setCategory( 55 );
  v.see( cls( "Q", "B" ) );
  // a has no Q, so clearing by v leaves a unchanged.
  a.clear( v );
  assertEquals( Arrays.asList( "P: A" ), names( a, 56 ) );
  }

@Test
public void intersectionsTakeTheLowerCategoryAndFindNothingInAMissingPart() throws IOException
  {
  Association a = new Association(), v = new Association();
  a.set( cls( "P", "A" ) );
  a.set( cls( "P", "B" ) );
  a.set( "Q" );
  v.set( "P" );
  v.set( "Q" );
  v.setCategory( 55 );
  // P: A and P: B both meet v's P, giving P once in category 55, plus Q.
  assertEquals( Arrays.asList( "P", "Q" ), names( a.get( v ), 55 ) );

  v = new Association();
  v.set( cls( "B", "C" ) );
  v.see( "B" );
  // a has no B, so the intersection finds nothing.
  assertEquals( Arrays.asList(), names( a.get( v ), 55 ) );
  assertNull( new Association().set( "A" ).generalize( 63 ) );
  }

@Test
public void aCloneLeavesTheRouteOfItsOriginal() throws IOException
  {
  Association a = new Association();
  a.set( "A" );
  a.con( "A" ).setConnection( 56, "B" );
  a.con( 56 );
  Association c = (Association)a.clone();
  // Undoes both con calls on the clone only; a stays at B.
  c.uncon().uncon();
  assertEquals( "B", a.getFirst().toString() );
  assertEquals( "A", c.getFirst().toString() );
  }

@Test
public void listsKeepBothEnds()
  {
  PList l = new PList();
  l.insert( "a" );
  l.add( "b" );
  assertEquals( "a", l.getFirst() );
  assertEquals( "b", l.getNext() );

  l.initiate();
  l.getFirst();
  // Removing everything after the first entry leaves a as the last one and the list not empty.
  l.removeNextAll();
  assertEquals( "a", l.getLast() );
  assertFalse( l.isEmpty() );
  }
}
