/*
 * Drives the Database Navigator's windows the way a user would, over a base built fresh for each
 * test in a temporary folder. build writes a semicolon-separated table file, reads it into a new
 * base with the $readTable statement and stores it, and start then opens a VClass contents window
 * on that base. The tests step down from the contents list to the attribute window vc.vr, its
 * value windows in vc.vr.vc1Vec and the records table vc.vr.vr1, and they wait through filled for
 * each window's fill thread before reading its lists. stop disposes every window after each test,
 * so the next test starts with none.
 */
package Sav.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Sav.User;
import Sav.Z.DBConnection;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Database Navigator's jobs on a base imported from a table, through its lists, buttons and
 * close boxes.
 */
public class NavigatorTest
{
/**
 * A fresh folder for each test holds the table files and bases that build writes.
 */
@Rule
public TemporaryFolder tmp = new TemporaryFolder();
VClass vc;
String base;

/**
 * Ages and cities repeat (#42 twice, Paris twice), so each value list has three entries while the
 * object list has four, and one chosen value can match several people.
 */
static final String PEOPLE =
  "Person; Age; City\nJohn Smith; #42; Paris\nMary Smith; #35; London\nOtto Weber; #42; Berlin\nAnna Berg; #29; Paris\n";

@BeforeClass
public static void user()
  {
  // Starts the watcher that closes reminder dialogs, so a reminder that shows during a test is not
  // left waiting for an answer.
  User.closesReminders();
  }

String build (String name, String cls, String table) throws IOException
  {
  // $readTable reads from a file named by its path, so the table text is written to a .tab file
  // first.
  File tab = tmp.newFile( name + ".tab" );
  PrintWriter w = new PrintWriter( tab );
  w.print( table );
  w.close();
  String path = new File( tmp.getRoot(), name + ".ass" ).getPath();
  DBConnection dbc = new DBConnection( path );
  dbc.createStatement( "$readTable($file \"" + tab.getPath() + "\", " + cls + ", #1, #2, #3)" ).execute();
  // Stores the table into the base file before closing, so the returned path can be opened afresh
  // by a window.
  dbc.store( null );
  dbc.close();
  return path;
  }

@Before
public void start() throws Exception
  {
  base = build( "People", "Person", PEOPLE );
  vc = new VClass( new Frame() );
  // prepare opens the base, fill loads its objects into the contents list and show puts the window
  // on screen; the tests read vc.list straight after start returns, without waiting.
  vc.prepare( base );
  vc.fill();
  vc.show();
  }

@After
public void stop()
  {
  // Disposes every window, including dialogs and the help window, so none carries over into the
  // next test.
  for (Window w : Window.getWindows())
    w.dispose();
  }

/**
 * Waits until the window's fill thread has set its final title.
 */
static void filled (final Dialog d) throws Exception
  {
  // Polls for up to 20 seconds through User.waitFor. A title that is empty or starts with "I..."
  // or "O..." counts as still filling, and the assertion fails the test if the final title never
  // comes.
  assertTrue( User.waitFor( new Callable<Boolean>() { public Boolean call() {
    String t = d.getTitle();
    return t.length() > 0 && !t.startsWith( "I..." ) && !t.startsWith( "O..." ); } } ) );
  }

VClass1 values (int i) throws Exception
  {
  // Value windows sit in vc1Vec in the order they were opened since the object was last activated,
  // so index 0 is the first attribute activated.
  VClass1 vc1 = (VClass1)vc.vr.vc1Vec.elementAt( i );
  filled( vc1 );
  return vc1;
  }

/**
 * The table's rows, each its cells joined by "; ", sorted.
 */
static ArrayList<String> rows (VRelation1 vr1) throws Exception
  {
  filled( vr1 );
  ArrayList<String> rows = new ArrayList<String>();
  // getCellText gives null past the last row, which ends the loop; the column loop below stops the
  // same way past the last cell.
  for (int r = 0; vr1.list.getCellText( r, 0 ) != null; r++)
    {
    StringBuilder sb = new StringBuilder( vr1.list.getCellText( r, 0 ) );
    for (int c = 1; vr1.list.getCellText( r, c ) != null; c++)
      sb.append( "; " ).append( vr1.list.getCellText( r, c ) );
    rows.add( sb.toString() );
    }
  // The rows are sorted so that a comparison does not depend on fill order; for example, the Paris
  // rows come out as Anna Berg, then John Smith.
  Collections.sort( rows );
  return rows;
  }

@Test
public void contentsListsTheObjectsOpensAnotherBaseShowsHelpAndEndsTheProgram() throws Exception
  {
  assertEquals( Arrays.asList( "Person" ), Arrays.asList( vc.list.getItems() ) );
  // F1 on the list and the Help button each show the help window, which is hidden in between so
  // that the second check sees what the button did.
  User.key( vc.list, KeyEvent.VK_F1 );
  assertTrue( vc.hlp.isShowing() );
  vc.hlp.setVisible( false );
  User.click( vc.bHelp );
  assertTrue( vc.hlp.isShowing() );

  // A second base with a single Car is opened through the Open button and a file dialog answered
  // with its path, and the title becomes "Contents-" followed by that path.
  String other = build( "Cars", "Car", "Car; Colour; Owner\nVolvo; Red; Ann\n" );
  User.answersFileDialog( new File( other ) );
  User.click( vc.bOpen );
  assertEquals( "Contents-" + other, vc.getTitle() );
  assertEquals( Arrays.asList( "Car" ), Arrays.asList( vc.list.getItems() ) );

  // opened from the Interpreter, closing only closes it
  User.closeBox( vc );
  // The close arrives as a posted event, so the test waits for the window to stop being
  // displayable instead of checking at once.
  assertTrue( User.waitFor( new Callable<Boolean>() { public Boolean call() { return !vc.isDisplayable(); } } ) );

  // standalone, closing ends the program; with no base given, a cancelled dialog ends it too
  assertEquals( 0, User.exitStatusOf( new Runnable() { public void run() {
    VClass.main( new String[] { base } );
    // main shows its window on its own, so the test finds that window among the windows on screen.
    VClass alone = (VClass)User.showing( VClass.class );
    assertEquals( Arrays.asList( "Person" ), Arrays.asList( alone.list.getItems() ) );
    User.closeBox( alone ); } } ) );
  User.answersFileDialog( null );
  assertEquals( 0, User.exitStatusOf( new Runnable() { public void run() { VClass.main( new String[0] ); } } ) );
  }

@Test
public void activatingAnObjectFillsItsAttributes() throws Exception
  {
  User.activate( vc.list, 0 );
  assertTrue( vc.vr.isShowing() );
  // list0 holds the key attribute, named like the class, and list holds the other columns, Age and
  // City.
  assertEquals( Arrays.asList( "Person" ), Arrays.asList( vc.vr.list0.getItems() ) );
  assertEquals( Arrays.asList( "Age", "City" ), Arrays.asList( vc.vr.list.getItems() ) );
  }

@Test
public void activatingAttributesOpensOneValueListEach() throws Exception
  {
  User.activate( vc.list, 0 );
  User.activate( vc.vr.list, 0, 1 );
  assertEquals( 2, vc.vr.vc1Vec.size() );
  // Values come back sorted and without repeats, so the two #42 entries show once.
  assertEquals( Arrays.asList( "#29", "#35", "#42" ), Arrays.asList( values( 0 ).list.getItems() ) );
  assertEquals( Arrays.asList( "Berlin", "London", "Paris" ), Arrays.asList( values( 1 ).list.getItems() ) );
  assertTrue( values( 1 ).getTitle().startsWith( "'City':" ) );
  }

@Test
public void activatingValuesOpensTheTableOfTheirObjects() throws Exception
  {
  User.activate( vc.list, 0 );
  User.activate( vc.vr.list, 1 );
  VClass1 city = values( 0 );
  // Rows 0 and 2 of the sorted City list are Berlin and Paris, so the three people in those cities
  // show, each beside only the City value that was activated.
  User.activate( city.list, 0, 2 );
  assertEquals( Arrays.asList( "Anna Berg; Paris", "John Smith; Paris", "Otto Weber; Berlin" ), rows( vc.vr.vr1 ) );

  // nothing selected, as after a double click on this platform: all objects, as from View
  User.activate( city.list );
  assertEquals( 4, rows( vc.vr.vr1 ).size() );

  User.activate( vc.vr.list0, 0 );
  VClass1 key = values( 1 );
  assertEquals( Arrays.asList( "Anna Berg", "John Smith", "Mary Smith", "Otto Weber" ), Arrays.asList( key.list.getItems() ) );
  User.activate( key.list );
  assertEquals( 4, rows( vc.vr.vr1 ).size() );
  assertEquals( "'Person':", vc.vr.vr1.getTitle() );
  // Row 3 of the sorted names is Otto Weber, so the table narrows to his single row.
  User.activate( key.list, 3 );
  assertEquals( Arrays.asList( "Otto Weber; #42; Berlin" ), rows( vc.vr.vr1 ) );

  // the object chosen anew shows its own key dialog again
  User.activate( vc.list, 0 );
  User.activate( vc.vr.list0, 0 );
  assertEquals( 4, values( 0 ).list.getItemCount() );
  }

@Test
public void viewTakesValuesOrWithinAListAndAcrossLists() throws Exception
  {
  User.activate( vc.list, 0 );
  User.activate( vc.vr.list, 0, 1 );
  VClass1 age = values( 0 ), city = values( 1 );
  // Age row 2 is #42, and City rows 1 and 2 are London and Paris. Values within one list combine
  // as OR and the lists combine as AND, so only John Smith (#42, Paris) matches; Otto Weber is #42
  // but in Berlin, and Mary Smith is in London but #35.
  age.list.select( 2 );
  city.list.select( 1 );
  city.list.select( 2 );
  vc.vr.list0.select( 0 );
  vc.vr.list.select( 0 );
  vc.vr.list.select( 1 );
  User.click( vc.vr.bView );
  assertEquals( Arrays.asList( "John Smith; #42; Paris" ), rows( vc.vr.vr1 ) );

  city.list.select( 2 );
  vc.vr.list0.select( 0 );
  vc.vr.list.select( 1 );
  User.click( vc.vr.bView );
  // With Paris chosen and only City shown, both Paris residents come back, including Anna Berg at
  // #29, so no Age value filters this View.
  assertEquals( Arrays.asList( "Anna Berg; Paris", "John Smith; Paris" ), rows( vc.vr.vr1 ) );
  }

@Test
public void closingAWindowWhileItFillsStopsTheFill() throws Exception
  {
  StringBuilder many = new StringBuilder( "Person; Age; City\n" );
  // 3000 rows spread over cities C0 to C49 give the fill enough work that the close comes while it
  // is still running.
  for (int i = 0; i < 3000; i++)
    many.append( "P" ).append( i ).append( "; #" ).append( i ).append( "; C" ).append( i % 50 ).append( "\n" );
  vc.prepare( build( "Many", "Person", many.toString() ) );
  vc.fill();
  User.activate( vc.list, 0 );
  vc.vr.list.select( 1 );
  User.click( vc.vr.bView );
  final VRelation1 vr1 = vc.vr.vr1;
  // Waits until the fill has its connection, so the close lands after the fill has started.
  assertTrue( User.waitFor( new Callable<Boolean>() { public Boolean call() { return vr1.dbc != null; } } ) );
  User.closeBox( vr1 );
  filled( vr1 );
  // The closed window is disposed, its connection is interrupted, row 2999 was never filled and
  // the attribute window no longer holds the table.
  assertTrue( vr1.isDisposed );
  assertTrue( vr1.dbc.isInterrupted() );
  assertNull( vr1.list.getCellText( 2999, 0 ) );
  assertNull( vc.vr.vr1 );

  vc.vr.list.select( 1 );
  User.click( vc.vr.bView );
  // A new View on the same selection fills all 3000 rows, so an interrupted fill leaves the base
  // usable.
  assertEquals( 3000, rows( vc.vr.vr1 ).size() );

  // closed before its fill has connected, as a table replaced at once by the next View
  VRelation1 early = new VRelation1( vc, false );
  early.dispose();
  assertTrue( early.isDisposed );
  }
}
