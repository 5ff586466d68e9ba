/*
 * Checks the lowest layers of the base file through round trips. PN's address and size codes are
 * written into a buffer and read back, bases of thousands of rows are stored, closed and reopened,
 * and files whose header names another program or an older version are refused. Tables go in
 * through DBConnection's $readTable and come out through $printTable, so line counts and sample
 * rows compare what was written with what was read back. PN's memory thresholds are static fields,
 * so the test that lowers them puts them back in a finally block and later tests see the usual
 * values.
 */
package Sav.Processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Sav.User;
import Sav.Z.DBConnection;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules a base file rests on: PN's address and size codes, the packing and restoring of a
 * base across close and reopen, the refusal of foreign and old files, and Concept's numbers and
 * words.
 */
public class BaseFileTest
{
@Rule
public TemporaryFolder tmp = new TemporaryFolder();

@BeforeClass
public static void user()
  {
  User.closesReminders();
  }

@Test
public void addressAndSizeCodesReadBackWhatTheyWrite()
  {
  byte[] buf = new byte[8];
  Int1 back = new Int1( 0 );
  // The addresses sit at the edges of each length: up to (1<<21)-1 (2097151) they take 3 bytes,
  // and from 1<<21 upward they take 4, so 3000000 takes 4.
  int[] addresses = { 0, 31, 32, 8191, (1<<21)-1, 1<<21, 3000000, (1<<29)-1 };
  for (int a : addresses)
    {
    int n = PN.writeAddress( a, buf, 0 );
    assertEquals( "length of " + a, a > 0x1FFFFF ? 4 : 3, n );
    assertTrue( "address mark of " + a, (buf[0] & 0xFF) >= 0xC0 );
    // readAddress returns the count of bytes it read and puts the value in back, so both the
    // length and the value must match the write.
    assertEquals( n, PN.readAddress( buf, 0, back ) );
    assertEquals( a, back.value );
    }
  int[] sizes = { 0, 127, 128, 300, 32767 };
  for (int s : sizes)
    {
    // Sizes are written at offset 1, so the read must honour the offset. Up to 127 a size takes 2
    // bytes and above that 3, so 300 takes 3.
    int n = PN.writeSize( s, buf, 1 );
    assertEquals( "length of " + s, s > 127 ? 3 : 2, n );
    assertEquals( n, PN.readSize( buf, 1, back ) );
    assertEquals( s, back.value );
    }
  }

String table (DBConnection dbc) throws IOException
  {
  // Prints the table into the connection's string writer, then swaps in an empty writer so the
  // next call returns only its own output.
  dbc.createStatement( "$printTable(, Person:, Person, Age, City)" ).execute();
  StringWriter out = dbc.getStringWriter();
  dbc.setStringWriter( new StringWriter() );
  return out.toString();
  }

File people (String name, int from, int to) throws IOException
  {
  File f = tmp.newFile( name );
  PrintWriter w = new PrintWriter( f );
  w.println( "Person; Age; City" );
  for (int i = from; i < to; i++)
    w.println( "P" + i + "; #" + i + "; C" + i % 50 );
  w.close();
  return f;
  }

@Test
public void aBaseOfManyBlocksSurvivesCloseAndReopen() throws IOException
  {
  String base = new File( tmp.getRoot(), "Big.ass" ).getPath();
  DBConnection dbc = new DBConnection( base );
  dbc.createStatement( "$readTable($file \"" + people( "a.tab", 0, 3000 ).getPath() + "\", Person, #1, #2, #3)" ).execute();
  dbc.store( null );
  dbc.close();
  // More than 100 times 8192 bytes, so the stored base spans many blocks.
  assertTrue( new File( base ).length() > 100 * 8192 );

  dbc = new DBConnection( base );
  String t = table( dbc );
  // 3000 rows plus one other line give 3001 pieces after splitting on newlines.
  assertEquals( 3001, t.split( "\n" ).length );
  assertTrue( t.contains( "\nP2999; #2999; C49\n" ) && t.contains( "\nP0; #0; C0\n" ) );
  // Adds rows P3000 to P3999 to the reopened base, so the third open must see 4000 rows.
  dbc.createStatement( "$readTable($file \"" + people( "b.tab", 3000, 4000 ).getPath() + "\", Person, #1, #2, #3)" ).execute();
  dbc.store( null );
  dbc.close();

  dbc = new DBConnection( base );
  t = table( dbc );
  dbc.close();
  assertEquals( 4001, t.split( "\n" ).length );
  assertTrue( t.contains( "\nP3999; #3999; C49\n" ) && t.contains( "\nP1234; #1234; C34\n" ) );
  }

@Test
public void aBaseStoredAgainAndAgainWhileATableIsReadKeepsEveryRow() throws IOException
  {
  String base = new File( tmp.getRoot(), "Grown.ass" ).getPath();
  DBConnection dbc = new DBConnection( base );
  dbc.createStatement( "$readTable($file \"" + people( "a.tab", 0, 390 ).getPath() + "\", Person, #1, #2, #3)" ).execute();
  long extension = PN.MEMORY_EXTENSION, extension1 = PN.MEMORY_EXTENSION1;
  // memory seems to grow at every other check, so controlMemory stores the base that often
  PN.MEMORY_EXTENSION = -1;
  PN.MEMORY_EXTENSION1 = Long.MAX_VALUE / 4;
  try
    {
    dbc.createStatement( "$readTable($file \"" + people( "b.tab", 390, 400 ).getPath() + "\", Person, #1, #2, #3)" ).execute();
    // Changes P1's City while the lowered thresholds still apply; the reopened table shows P1 with
    // C3.
    dbc.createStatement( "Person: P1 = (City: C2, City: C3)" ).execute();
    }
  finally
    {
    // Restored in finally, because the fields are static and an exception from the reads would
    // otherwise leave them lowered for later tests.
    PN.MEMORY_EXTENSION = extension;
    PN.MEMORY_EXTENSION1 = extension1;
    }
  dbc.store( null );
  dbc.close();

  dbc = new DBConnection( base );
  String t = table( dbc );
  dbc.close();
  assertEquals( 403, t.split( "\n" ).length );
  assertTrue( t.contains( "\nP399; #399; C49\n" ) && t.contains( "\nP0; #0; C0\n" ) && t.contains( "\nP1; #1; C3\n" ) );
  }

@Test
public void anUndoneChangeLeavesTheStoredBaseAsItWas() throws IOException
  {
  String path = new File( tmp.getRoot(), "Undo.ass" ).getPath();
  Association a = new Association( path );
  a.set( "Keep" );
  a.store();
  a.set( "Drop" );
  // restore drops the unstored "Drop", so after reopening, "Keep" is the only entry.
  a.restore();
  a.close();
  a = new Association( path );
  assertEquals( "Keep", a.getFirst().toString() );
  assertEquals( null, a.getNext() );
  a.close();
  }

File header (String name, String head) throws IOException
  {
  File f = tmp.newFile( name );
  RandomAccessFile raf = new RandomAccessFile( f, "rw" );
  raf.writeBytes( head );
  // Pads the file to 32 + 8192 bytes after the header text, so only the header decides whether the
  // file opens.
  raf.setLength( 32 + 8192 );
  raf.close();
  return f;
  }

@Test
public void foreignAndOldVersionFilesAreRefused() throws IOException
  {
  try
    {
    new Association( header( "foreign.ass", "Some other program's data" ).getPath() );
    fail( "foreign file opened" );
    }
  catch (IncompatibleDataException e) {}
  try
    {
    new Association( header( "old.ass", "Sav Processor 2.1, " ).getPath() );
    fail( "old file opened" );
    }
  catch (OldVersionException e)
    {
    // The message is the header text up to its comma.
    assertEquals( "Sav Processor 2.1", e.getMessage() );
    }
  new Association( header( "new.ass", "Sav Processor 2.3, " ).getPath() );
  }

@Test
public void conceptNumbersStayInRangeAndWordsBalanceTheirQuotes() throws IOException
  {
  assertEquals( PN.MAX_NUMBER, new Concept( PN.MAX_NUMBER ).number );
  for (int bad : new int[] { PN.MAX_NUMBER + 1, -1 })
    try
      {
      new Concept( bad );
      fail( "number " + bad );
      }
    catch (NonRecognizableNumberException e)
      {
      assertTrue( e.getMessage().contains( "1073741823" ) );
      }
  // Numbers of ten and eleven digits after # are not accepted by isNumber.
  assertFalse( Concept.isNumber( "#9999999999" ) );
  assertFalse( Concept.isNumber( "#99999999999" ) );
  // first characters of any width, read from a base, leave the concept's text whole
  Association a = new Association();
  a.set( "éclair" );
  a.set( "Zoé" );
  StringBuilder seen = new StringBuilder();
  for (Concept c = a.getFirst(); c != null; c = a.getNext())
    seen.append( c.getFirstChar() ).append( ' ' ).append( c ).append( ';' );
  assertEquals( "é éclair;Z Zoé;", seen.toString() );
  new Concept( "'a b'" );
  new Concept( "a'b" );
  // Quotes around the whole word and a single inner quote are accepted, while "a'b'c" is refused
  // with NonRecognizableWordException.
  try
    {
    new Concept( "a'b'c" );
    fail( "word a'b'c" );
    }
  catch (NonRecognizableWordException e) {}
  }
}
