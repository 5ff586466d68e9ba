/*
 * Each test feeds fixed text through Fielder, BC, Parameters or Statement and compares the result
 * with an exact expected value, so a change to any of these text rules shows up as a failed
 * comparison. The fields helper drains a Fielder into an array, so whole splits are compared at
 * once, including blank fields and the case of no fields at all.
 */
package Sav.Z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The text rules under the jobs: Fielder's ';' fields, BC's HTML text and query-string codes,
 * Parameters' names and values, and Statement's field, space, slash and number rules.
 */
public class TextRulesTest
{
/**
 * Calls nextField until hasMoreElements is false and keeps the fields in order; a Fielder with no
 * fields gives a zero-length array.
 */
static String[] fields (Fielder f)
  {
  ArrayList<String> list = new ArrayList<String>();
  while (f.hasMoreElements())
    list.add( f.nextField() );
  return list.toArray( new String[0] );
  }

@Test
public void fielderSplitsOnTheDelimiterOutsideQuotes()
  {
  // Spaces around a field are trimmed, quotes stay in the field and a ';' inside them does not
  // split, a blank field gives "", and the final ';' after "#42" adds no empty field.
  assertArrayEquals( new String[] { "John Smith", "'a;b'", "\"c;d\"", "" , "#42" },
                     fields( new Fielder( " John Smith ; 'a;b';\"c;d\"; ;#42;" ) ) );
  // With ',' as the delimiter, ';' is plain text and the space after ',' is trimmed.
  assertArrayEquals( new String[] { "a;b", "c" }, fields( new Fielder( "a;b, c", ',' ) ) );
  // An apostrophe inside double quotes or inside a word does not open a quote that would swallow
  // the next ';'.
  assertArrayEquals( new String[] { "\"John's\"", "Pat O'Brien", "#42" }, fields( new Fielder( "\"John's\"; Pat O'Brien; #42" ) ) );
  assertArrayEquals( new String[0], fields( new Fielder( "" ) ) );
  }

@Test
public void htmlTextAndQueryStringCodesGoBothWays()
  {
  String text = "<a href='x'>&Zoé";
  String html = BC.toHTMLText( text );
  // Each of '<', apostrophe, '>' and '&' becomes "&#" plus three digits with no ';', while 'é'
  // stays as it is.
  assertEquals( "&#060a href=&#039x&#039&#062&#038Zoé", html );
  assertEquals( text, BC.fromHTMLText( html ) );
  // A code cut short to two digits is left unchanged.
  assertEquals( "&#06", BC.fromHTMLText( "&#06" ) );

  String query = BC.toQueryString( "John Smith/#1" );
  // A space becomes '+', '/' and '#' become lower-case hex codes, and the digit '1' is coded as
  // well.
  assertEquals( "John+Smith%2f%23%31", query );
  assertEquals( "John Smith/#1", BC.fromQueryString( query.getBytes() ) );
  // "%41" decodes to 'A' and the cut-off "%4" at the end is kept as text.
  assertEquals( "A%4", BC.fromQueryString( "%41%4".getBytes() ) );
  }

@Test
public void parametersNameTheirValuesUpToAnEmptyKey()
  {
  // Reading stops at the empty key, so "Age" is never named, and the repeated "City" gathers both
  // of its values under one name.
  Parameters pp = new Parameters( "SOURCE=Values&City=Paris&City=Rome&=x&Age=1" );
  assertArrayEquals( new String[] { "SOURCE", "City" }, pp.getNames() );
  assertArrayEquals( new String[] { "Paris", "Rome" }, pp.getValues( 1 ) );
  assertEquals( "Values", pp.getValue( "SOURCE" ) );
  assertEquals( "SOURCE", pp.getName() );
  }

@Test
public void statementsKeepALoneSlashAndWarnOfTooLongNumbers() throws Exception
  {
  // The "// note" after ';' is dropped, but the slash in "/b" stays part of the sentence.
  Statement st = new Statement( null, "a /b; // note", 0 );
  assertTrue( st.prepare() );
  assertEquals( "a /b", st.getRightSentence() );
  // A 21-digit number makes prepare return false, and the first error is a Warning that names the
  // limit.
  st = new Statement( null, "#123456789012345678901;", 0 );
  assertFalse( st.prepare() );
  assertEquals( "Number > PN.MAX_NUMBER(1073741823)", ((Warning)st.getErrors().getFirst()).message );
  }

@Test
public void fieldsBalanceTheirQuotesAndSpacesJam()
  {
  assertTrue( Statement.isField( "Person" ) );
  assertTrue( Statement.isField( "'John Smith'" ) );
  assertTrue( Statement.isField( "\"a;b\"" ) );
  // A single apostrophe inside a word is allowed, but two of them (as in "a'b'c") are not.
  assertTrue( Statement.isField( "a'b" ) );
  assertFalse( Statement.isField( "" ) );
  assertFalse( Statement.isField( "a'b'c" ) );
  // Single quotes around "a;b" fail while double quotes around the same text pass.
  assertFalse( Statement.isField( "'a;b'" ) );

  // Runs of spaces, tabs and newlines become one space, and the ends are trimmed.
  assertEquals( "a b c", Statement.jamSpace( "  a \t b\n c  " ) );
  assertEquals( "", Statement.jamSpace( " \n " ) );
  }
}
