/*
 * Drives the Z Interpreter's Entry window as a user would, through the User helper: typing into
 * its text area, pressing function keys, choosing menu items and answering file dialogs. Results
 * are read back from the message list, the report, history and correction dialogs, the status bar,
 * window titles and files on disk. Each test starts a new Entry on Base.ass in its own temporary
 * folder. stop closes the base connection and disposes every window, so nothing carries over to
 * the next test.
 */
package Sav.Interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Sav.Navigator.VClass;
import Sav.User;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Z Interpreter's jobs, through its menus, keys and file dialogs, on a base in a temporary
 * folder.
 */
public class EntryTest
{
/**
 * A fresh folder per test, removed afterwards, holds every base, table and script the tests
 * create.
 */
@Rule
public TemporaryFolder tmp = new TemporaryFolder();
Entry entry;
String basePath;

/**
 * Three people, each with an Age number and a City relation; several tests start from this data.
 */
static final String PEOPLE =
  "Person: John Smith (Age: #42, City: Paris);\n" +
  "Person: Mary Smith (Age: #35, City: London);\n" +
  "Person: Otto Weber (Age: #51, City: Berlin);\n";

@BeforeClass
public static void user()
  {
  // Set once for the class so that User closes the reminder windows Entry opens; the first test
  // expects a count of one.
  User.closesReminders();
  }

@Before
public void start() throws IOException
  {
  basePath = new File( tmp.getRoot(), "Base.ass" ).getPath();
  entry = new Entry( basePath );
  }

@After
public void stop() throws IOException
  {
  // The connection is closed before the temporary folder is removed; the null check covers an
  // Entry that has no connection.
  if (entry.dbc != null)
    entry.dbc.close();
  for (Window w : Window.getWindows())
    w.dispose();
  }

String execute (String script)
  {
  User.type( entry.textArea, script );
  User.choose( entry.miExecute );
  // The report keeps text from earlier runs in the same Entry, which is why tests clear it between
  // calls by typing an empty text into it.
  return entry.report.textArea.getText();
  }

String messages()
  {
  return String.join( "\n", entry.message.list.getItems() );
  }

String read (File f) throws IOException
  {
  return new String( Files.readAllBytes( f.toPath() ) );
  }

File write (String name, String text) throws IOException
  {
  File f = new File( tmp.getRoot(), name );
  Files.write( f.toPath(), text.getBytes() );
  return f;
  }

@Test
public void startShowsTheReminderThenItsWindowsAndRunsAScript() throws Exception
  {
  // ReadMe1.txt is read from the working directory and is expected to contain the words "is
  // outdated".
  assertEquals( 1, User.remindersClosed() );
  assertTrue( read( new File( "ReadMe1.txt" ) ).contains( "is outdated" ) );
  for (Window w : new Window[] { entry, entry.message, entry.correction, entry.history, entry.report })
    assertTrue( w.getClass().getName(), w.isShowing() );
  assertTrue( entry.sbDataBase.getStatusText().endsWith( "Base.ass" ) );
  User.type( entry.textArea, "Person: John Smith (Age: #42, City: Paris);" );
  // F12 runs analysis and then execution, as the two success messages show.
  User.key( entry.textArea, KeyEvent.VK_F12 );
  assertEquals( "Analysis successful !\nExecution successful !", messages() );
  }

@Test
public void executeDescribesQueriesMovesTheTextToHistoryAndStoresTheBase() throws Exception
  {
  String script = PEOPLE + "Animal: Mammal: Cat;\nFruit: {Apple, Pear};\nColour: [Red, Green];\n" +
    "= Person: *;\n(City: Paris);\n$printClass(, Animal:);\n= Fruit: *;\n";
  String report = execute( script );
  assertTrue( messages(), messages().endsWith( "Execution successful !" ) );
  assertTrue( report, report.contains( "Mary Smith (Age: #35," ) && report.contains( "City: Berlin" ) );
  // Long results wrap, continuing attributes under the first attribute and set members under the
  // first member.
  assertTrue( report, report.contains( "Person: John Smith (Age: #42,\n                    City: Paris" ) );
  assertTrue( report, report.contains( "Animal: Mammal: Cat;" ) );
  assertTrue( report, report.contains( "Fruit: { Apple,\n         Pear\n       };" ) );
  assertTrue( entry.history.textArea.getText().startsWith( script ) );
  // After execution the whole script moves to History and the input area is emptied.
  assertEquals( "", entry.textArea.getText() );

  // a new start on the same file sees the data
  entry.dbc.close();
  entry.dispose();
  // Reopening the same file after closing it shows that the three people were stored on disk.
  // $printTable writes a header line and then one row per person.
  entry = new Entry( basePath );
  report = execute( "$printTable(, Person:, Person, Age, City);" );
  assertEquals( "Person; Age; City\nJohn Smith; #42; Paris\nMary Smith; #35; London\nOtto Weber; #51; Berlin\n", report );
  }

@Test
public void updatesChangeRelationsAndClassesAndDeletionRemovesTheMatch() throws Exception
  {
  // Rewrites one person's City relation with =, so a query on the new city now finds him.
  execute( PEOPLE + "City: Rome;\nPerson: Otto Weber = (City: Rome);\n" );
  User.type( entry.report.textArea, "" );
  assertTrue( execute( "(City: Rome);" ).contains( "Otto Weber (Age: #51" ) );
  User.type( entry.report.textArea, "" );
  // Removing with ~ a relation he does not have leaves his current City in place.
  assertTrue( execute( "Person: Otto Weber ~ (City: Berlin);\n= Person: Otto Weber;" ).contains( "City: Rome\n" ) );
  User.type( entry.report.textArea, "" );
  // = followed by a class adds that class to the object.
  assertTrue( execute( "Person: John Smith = : Employee;\n$printClass(, Person:);" ).contains( "John Smith: Employee," ) );
  User.type( entry.report.textArea, "" );
  // A trailing = with nothing after it still stores the new object, and the class listing shows
  // only that object.
  assertEquals( "Plant: Tree: Oak;\n", execute( "Plant: Tree: Oak =;\n$printClass(, Plant:);" ) );
  User.type( entry.report.textArea, "" );
  execute( "Person: Otto Weber ~;\n~ Person: Mary Smith;\n= Person: Otto Weber;\n(City: London);\n" );
  // A bare ~ clears one person's relations and a leading ~ deletes another person. The query on
  // the deleted person's city therefore fails, and the remaining person is printed without
  // relations.
  assertTrue( messages(), messages().endsWith( "Failure: (City: London) " ) );
  assertEquals( "Person: Otto Weber;\n", entry.report.textArea.getText() );
  }

@Test
public void multitudesCollectAndStartEmptyInANewSession() throws Exception
  {
  // A $ name set by a query collects every match, $printLine prints them one per line, and a *
  // after a first name matches the full name.
  String report = execute( PEOPLE + "$m = Person: *;\n$printLine(, $m);\n= John *;\n" );
  assertTrue( report, report.startsWith( "Person: John Smith\nPerson: Mary Smith\nPerson: Otto Weber\n" ) );
  assertTrue( report, report.endsWith( "\nJohn Smith;\n" ) );

  // Exit ends the program without closing the connection; the next session starts afresh (the
  // first one is kept, so that no finalizer of it runs meanwhile)
  Entry first = entry;
  for (Window w : Window.getWindows())
    w.dispose();
  // Cars.ass is a different base in a new session; the $m printed there holds only the car.
  entry = new Entry( new File( tmp.getRoot(), "Cars.ass" ).getPath() );
  report = execute( "Car: Volvo;\n$m = Car: *;\n$printLine(, $m);\n" );
  assertEquals( "Car: Volvo\n", report );
  assertNotNull( first );
  }

@Test
public void proceduresPrintToTheReportAndToAFile() throws Exception
  {
  File table = new File( tmp.getRoot(), "people.txt" );
  String report = execute( PEOPLE + "Animal: Mammal: Cat;\n" +
    "$print(, \"Hi \", Person: Otto Weber);\n$printLine(, \"\", Person: Mary Smith);\n" +
    "$printName(, ($Contents));\n$printName(, [City:]);\n$printClass(, Animal:);\n" +
    "$printRelation(, Person: Otto Weber);\n" +
    "$printTable(\"" + table.getPath() + "\", Person:, Person, Age, City);\n" );
  assertTrue( messages(), messages().endsWith( "Execution successful !" ) );
  // Expected order: the prefix text with the object, the empty-prefixed line, the class names in
  // the base, the cities in alphabetical order, then the class chain.
  assertTrue( report, report.startsWith( "Hi Person: Otto Weber\nPerson: Mary Smith\nPerson\nBerlin\nLondon\nParis\nAnimal: Mammal: Cat;\n" ) );
  assertTrue( report, report.contains( "): Otto Weber (Age: #51," ) );
  // With a file path as first argument, $printTable writes to that file only and not to the
  // report.
  assertFalse( report, report.contains( "Person; Age; City" ) );
  assertEquals( "Person; Age; City\nJohn Smith; #42; Paris\nMary Smith; #35; London\nOtto Weber; #51; Berlin\n", read( table ) );
  }

@Test
public void readTableImportsAFileAndRefusesABadHeader() throws Exception
  {
  File people = write( "people.tab", "Person; Age; City\nAnna Berg; #29; Oslo\nPaul Klee; #60; Bern\n" );
  String report = execute( "$readTable($file \"" + people.getPath() + "\", Person, #1, #2, #3);\n" +
    "$printTable(, Person:, Person, Age, City);\n" );
  // The numbered arguments tie the file's three columns in order, and printing them back
  // reproduces the file exactly.
  assertEquals( "Person; Age; City\nAnna Berg; #29; Oslo\nPaul Klee; #60; Bern\n", report );

  File bad = write( "bad.tab", "Person; a'b'c; City\nAnn; #1; Rome\n" );
  execute( "$readTable($file \"" + bad.getPath() + "\", Person, #1, #2, #3);\n" );
  // A header with quotes inside a name is refused with DataFormatException, and the failed query
  // shows that no row of that file was stored.
  assertTrue( messages(), messages().contains( "Sav.Z.DataFormatException: $readTable(" ) );
  execute( "= Person: Ann;\n" );
  assertTrue( messages(), messages().endsWith( "Failure: Person: Ann " ) );
  }

@Test
public void baseSwitchesAndDeletesAndRefusesWhatItCannotDelete() throws Exception
  {
  File other = new File( tmp.getRoot(), "other.ass" );
  execute( PEOPLE + "$base \"" + other.getPath() + "\";\nCar: Volvo;\n" );
  // $base switches the open base, which the status bar shows, and creates the named file.
  assertTrue( entry.sbDataBase.getStatusText().endsWith( "other.ass" ) );
  assertTrue( other.exists() );
  String report = execute( "$printName(, ($Contents));\n$base \"" + basePath + "\";\n$printName(, ($Contents));\n" );
  // Across both listings the report is expected to hold only the single line Person.
  assertEquals( "Person\n", report );
  // A ~ after the path deletes that base file.
  execute( "$base \"" + other.getPath() + "\" ~;\n" );
  assertFalse( other.exists() );
  assertTrue( messages(), messages().endsWith( "Execution successful !" ) );

  File folder = tmp.newFolder( "folder.ass" );
  new File( folder, "inside" ).createNewFile();
  execute( "$base \"" + folder.getPath() + "\" ~;\n" );
  // A folder that still holds a file cannot be deleted, and this is reported as
  // UndeletedFileException.
  assertTrue( messages(), messages().contains( "UndeletedFileException" ) );
  }

@Test
public void analyzeReportsTheLineAndCorrectionOfEachBadStatement() throws Exception
  {
  String script = "Person: John Smith;\n// note\n\nCar: Volvo;\nPerson [A, B];\n  Dog [C];\n$printTable(, Person:, Person, , City);\n";
  User.type( entry.textArea, script );
  User.key( entry.textArea, KeyEvent.VK_F11 );
  assertEquals( "Error: 5: Missing copula\nError: 6: Missing copula\nError: 7: Unrecognized attribute name", messages() );
  // Corrections add the missing colon and drop the empty attribute argument, one line per faulty
  // statement.
  assertEquals( "Person: [A, B];\nDog: [C];\n$printTable(, Person: , Person, City);\n", entry.correction.textArea.getText() );
  User.activate( entry.message.list, 1 );
  assertEquals( script.indexOf( "[C]" ), entry.textArea.getCaretPosition() );

  User.type( entry.textArea, "Person: John Smith;" );
  User.choose( entry.miAnalyze );
  // A clean analysis replaces the earlier messages with the single success line.
  assertEquals( "Analysis successful !", messages() );
  }

@Test
public void insertFragmentBringsABaseATableHeaderOrAScript() throws Exception
  {
  File base = write( "x.ass", "" );
  File table = write( "t.tab", "Person; Age; City\nAnn; #1; Rome\n" );
  File quoted = write( "q.tab", "Person; a'b'c; City\n" );
  File script = write( "s.z", "Car: Volvo;\n" );
  // Paths are expected with forward slashes and a trailing slash, so Windows backslashes are
  // converted here.
  String dir = tmp.getRoot().getPath().replace( '\\', '/' ) + "/";

  User.type( entry.textArea, "" );
  User.answersFileDialog( base );
  User.choose( entry.miInsert );
  // A base file is inserted as a $base statement on its path.
  assertEquals( "$base \"" + dir + "x.ass\";\n", entry.textArea.getText() );

  User.type( entry.textArea, "" );
  User.answersFileDialog( table );
  User.choose( entry.miInsert );
  // A table file gives its header as a comment and a $readTable call that quotes the first column
  // name and numbers the columns.
  assertEquals( "/*Person; Age; City*/\n$readTable($file \"" + dir + "t.tab\",\n           'Person', #1, #2, #3);\n",
                entry.textArea.getText() );

  User.type( entry.textArea, "" );
  User.answersFileDialog( quoted );
  User.choose( entry.miInsert );
  // A header with internal quotes gives a comment marking the faulty column with dashes, then an
  // error comment, and no call.
  assertEquals( "/*Person; a'b'c; City*/\n/*      ; -----;     */\n/*Error: - Internal quoting*/", entry.textArea.getText() );

  User.type( entry.textArea, "" );
  User.answersFileDialog( script );
  User.choose( entry.miInsert );
  assertEquals( "Car: Volvo;\n", entry.textArea.getText() );
  }

@Test
public void fileMenuOpensSavesAndSavesHistory() throws Exception
  {
  File script = write( "s.z", "Car: Volvo;\n" );
  User.answersFileDialog( script );
  User.choose( entry.miOpen );
  assertEquals( "Car: Volvo;\n", entry.textArea.getText() );
  assertTrue( entry.getTitle().endsWith( script.getPath() ) );

  User.type( entry.textArea, "Car: Volvo;\nCar: Saab;\n" );
  User.choose( entry.miSave );
  assertEquals( "Car: Volvo;\nCar: Saab;\n", read( script ) );

  File copy = new File( tmp.getRoot(), "copy.z" );
  User.answersFileDialog( copy );
  User.choose( entry.miSaveAs );
  assertEquals( "Car: Volvo;\nCar: Saab;\n", read( copy ) );

  User.choose( entry.miExecute );
  // A cancelled dialog saves nothing; History still holds the script plus one more newline.
  User.answersFileDialog( null );
  User.choose( entry.miSaveHistoryAs );
  assertEquals( "Car: Volvo;\nCar: Saab;\n\n", entry.history.textArea.getText() );
  File history = new File( tmp.getRoot(), "history.z" );
  User.answersFileDialog( history );
  User.choose( entry.miSaveHistoryAs );
  assertEquals( "Car: Volvo;\nCar: Saab;\n", read( history ) );
  // Saving writes the history without that last newline and then clears the dialog.
  assertEquals( "", entry.history.textArea.getText() );

  User.choose( entry.miNew );
  assertEquals( "", entry.textArea.getText() );
  // New empties the text and restores the default title.
  assertEquals( "Sav Z Interpreter - Entry.z", entry.getTitle() );
  }

@Test
public void navigatorOpensOnTheCurrentBase() throws Exception
  {
  execute( PEOPLE );
  User.choose( entry.miNavigate );
  VClass vc = (VClass)User.showing( VClass.class );
  assertNotNull( vc );
  // Navigate opens a VClass window whose title names the current base path.
  assertEquals( "Contents-" + basePath, vc.getTitle() );
  }

@Test
public void aBaseThatCannotBeOpenedFallsBackToATemporaryOne() throws Exception
  {
  entry.dbc.close();
  entry.dispose();
  File foreign = write( "foreign.ass", "This is no Sav Processor base, only text long enough.\n" );
  entry = new Entry( foreign.getPath() );
  assertTrue( messages(), messages().startsWith( "Sav.Processor.IncompatibleDataException: Opening " ) );
  // A file that is not a base is reported with IncompatibleDataException, and Entry goes on with
  // Temporary.ass, which the navigator then shows.
  assertEquals( "Temporary.ass", entry.sbDataBase.getStatusText() );
  User.choose( entry.miNavigate );
  VClass vc = (VClass)User.showing( VClass.class );
  assertNotNull( messages(), vc );
  assertEquals( "Contents-Temporary.ass", vc.getTitle() );
  }

@Test
public void helpWindowsAndAboutShowAndClose() throws Exception
  {
  User.key( entry.textArea, KeyEvent.VK_F1 );
  assertTrue( entry.adv.isShowing() );
  assertTrue( entry.adv.textArea.getText().contains( "GENERAL ADVICES" ) );
  User.choose( entry.miHPrepare );
  assertTrue( entry.prep.isShowing() );

  final boolean[] shown = new boolean[2];
  new Thread()
    {
    public void run()
      {
      try
        {
        // About is opened by choose on the test thread, so this separate thread waits for it,
        // records whether its firework and scrolling text show, and presses OK.
        User.waitFor( new Callable<Boolean>() { public Boolean call() { return User.showing( About.class ) != null; } } );
        About about = (About)User.showing( About.class );
        shown[0] = about.firework1.isShowing();
        shown[1] = about.scrollingText1.isShowing();
        User.press( about.okButton );
        }
      catch (Exception e)
        {
        e.printStackTrace();
        }
      }
    }.start();
  User.choose( entry.miAbout );
  assertTrue( shown[0] && shown[1] );
  // After choose returns, both parts must have been seen showing, and no About window may be left.
  assertEquals( null, User.showing( About.class ) );
  }

@Test
public void exitClosesEveryWindowAndEndsTheProgram() throws Exception
  {
  // exitStatusOf runs the Exit choice and yields the status the program ended with, which is
  // expected to be 0.
  assertEquals( 0, User.exitStatusOf( new Runnable() { public void run() { User.choose( entry.miExit ); } } ) );
  for (Window w : new Window[] { entry, entry.message, entry.correction, entry.history, entry.report })
    assertFalse( w.getClass().getName(), w.isDisplayable() );
  }
}
