/*
 * Drives the ShopWise applet, its language windows and its two English calculators by delivering
 * button, Enter-key, checkbox and window-closing events, then checks the text and counters the
 * windows show. Presses, Enter keys and field fills run on the AWT event thread through onScreen,
 * so each helper returns only after the handlers have run. closeBox and the checkbox call act on
 * the test thread instead. Windows opened by a press are found afterwards with showing(), and
 * closeWindows disposes every frame after each test so that no later test finds a leftover.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * The ShopWise applet and its windows, driven through their buttons, keys and close boxes.
 */
public class ShopWiseTest
{
  @After
  public void closeWindows()
  {
    for( Frame frame : Frame.getFrames() )
      frame.dispose();
  }

  /**
   * Runs what the user does on the event thread, as the screen's own events are, and waits for it.
   */
  static void onScreen( Runnable r )
  {
    try
    {
      // invokeAndWait blocks until the runnable has finished. Its checked exceptions, including
      // one wrapping an exception thrown inside the runnable, are rethrown unchecked so that a
      // failing handler fails the test. It throws an Error when called from the event thread
      // itself, so these helpers must be called from the test thread.
      EventQueue.invokeAndWait( r );
    }
    catch( Exception e )
    {
      throw new RuntimeException( e );
    }
  }

  static void press( final Button button )
  {
    onScreen( new Runnable() { public void run() {
      // The event carries the button's own action command, so listeners that compare commands see
      // what a real click gives; the button need not be showing.
      button.dispatchEvent( new ActionEvent( button,ActionEvent.ACTION_PERFORMED,button.getActionCommand() ) ); } } );
  }

  static void closeBox( Frame frame )
  {
    // Dispatched on the calling thread. The outcome depends only on the frame's registered window
    // listeners, which is why the pizza test registers one before using this.
    frame.dispatchEvent( new WindowEvent( frame,WindowEvent.WINDOW_CLOSING ) );
  }

  static void enter( final KeyListener window,final TextField field )
  {
    onScreen( new Runnable() { public void run() {
      // Calls keyPressed directly with an Enter key whose source is the field, so the handler sees
      // Enter typed in that field without focus or a keyboard.
      window.keyPressed( new KeyEvent( field,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_ENTER,'\n' ) ); } } );
  }

  /** The last opened, still showing frame of that class. */
  static <T extends Frame> T showing( Class<T> type )
  {
    // Stays null when no frame of that class is showing. The loop keeps overwriting it, so the
    // last match in getFrames order is returned.
    T found = null;
    for( Frame frame : Frame.getFrames() )
      if( type.isInstance( frame ) && frame.isShowing() )
        found = type.cast( frame );
    return found;
  }

  static void fill( final TextField first,final String a,final TextField second,final String b,final TextField third,final String c )
  {
    // All three fields are set in one event-thread task, so they are complete before the next
    // press reads them.
    onScreen( new Runnable() { public void run() {
      first.setText( a );
      second.setText( b );
      third.setText( c ); } } );
  }

  @Test
  public void languageButtonsOpenTheirWindowsAndEnglishOpensBothCalculators()
  {
    ShopWise applet = new ShopWise();
    applet.init();
    press( applet.buttonFRSW );
    FRSW french = showing( FRSW.class );
    assertTrue( french.outputSWH.getText().contains( "bientôt" ) );
    press( applet.buttonESSW );
    ESSW spanish = showing( ESSW.class );
    assertTrue( spanish.outputSWH.getText().contains( "pronto" ) );
    press( french.buttonEXIT );
    closeBox( spanish );
    // Both ways of closing, the EXIT button and the close box, must dispose the window, not merely
    // hide it.
    assertFalse( french.isDisplayable() );
    assertFalse( spanish.isDisplayable() );

    press( applet.buttonENSW );
    ENSW english = showing( ENSW.class );
    press( english.buttonPSSW );
    assertTrue( showing( ENPS.class ) != null );
    press( english.buttonOCPK );
    assertTrue( showing( ENVPOAK.class ) != null );
    press( english.buttonQUIT );
    assertFalse( english.isDisplayable() );
    press( applet.buttonENSW );
    // The disposed first window is no longer showing, so this finds the newly opened one.
    english = showing( ENSW.class );
    closeBox( english );
    assertFalse( english.isDisplayable() );
  }

  @Test
  public void pizzaSaverListsAreaAndPricePerSquareInch()
  {
    ENPS pizza = new ENPS();
    // Worked numbers: diameter 12 gives radius 6 and area pi * 36 = 113.097..., and price 10 /
    // 113.097 = 0.0884... per square inch.
    fill( pizza.inputDiameterLength,"12",pizza.inputPricePizza,"10",pizza.inputNumberOfPizza,"1" );
    press( pizza.buttonAddPizzaSaver );
    String text = pizza.textOutputAreaPizza.getText();
    assertTrue( text,text.contains( "= 113.097" ) );
    assertTrue( text,text.contains( "by inch = 0.0884" ) );
    assertEquals( "",pizza.inputDiameterLength.getText() );

    fill( pizza.inputDiameterLength,"6",pizza.inputPricePizza,"5",pizza.inputNumberOfPizza,"2" );
    // Diameter 6 gives pi * 9 = 28.274...; Enter in the price field adds the entry just as the
    // button does.
    enter( pizza,pizza.inputPricePizza );
    text = pizza.textOutputAreaPizza.getText();
    assertTrue( text,text.contains( "Pizza number = 2" ) && text.contains( "= 28.274" ) && text.contains( "Number of pizza = 2" ) );
  }

  @Test
  public void pizzaSaverRefusesEachBadFieldAndKeepsItsListAligned()
  {
    ENPS pizza = new ENPS();
    // Each row holds diameter, price, count and the field name the error must begin with:
    // non-numeric and zero diameter, non-numeric price, and fractional and zero count.
    String[][] bad = { { "abc","10","1","Diameter" },{ "0","10","1","Diameter" },{ "12","x","1","Price" },
                       { "12","10","2.5","Number" },{ "12","10","0","Number" } };
    for( String[] row : bad )
    {
      fill( pizza.inputDiameterLength,row[0],pizza.inputPricePizza,row[1],pizza.inputNumberOfPizza,row[2] );
      press( pizza.buttonAddPizzaSaver );
      assertTrue( row[3],pizza.textOutputAreaPizza.getText().startsWith( "ERROR : " + row[3] ) );
      assertEquals( 0,pizza.pizzaCounter );
    }
    fill( pizza.inputDiameterLength,"10",pizza.inputPricePizza,"7",pizza.inputNumberOfPizza,"3" );
    press( pizza.buttonAddPizzaSaver );
    String text = pizza.textOutputAreaPizza.getText();
    // Diameter 10 gives pi * 25 = 78.539.... The absence of a second pizza number shows that no
    // refused row left an entry behind.
    assertTrue( text,text.contains( "with 10.0 of diameter = 78.539" ) && text.contains( "Price of that pizza = 7.0" )
                && text.contains( "Number of pizza = 3" ) && !text.contains( "Pizza number = 2" ) );
  }

  @Test
  public void pizzaSaverClearCalculateHelpShapeAndExit()
  {
    ENPS pizza = new ENPS();
    press( pizza.buttonCalculatePizzaSaver );
    // Calculate on an empty list reports an error instead of a result.
    assertTrue( pizza.textOutputAreaPizza.getText().startsWith( "ERROR : You must enter some items" ) );
    press( pizza.buttonClearPizzaSaver );
    assertEquals( "",pizza.inputDiameterLength.getText() + pizza.inputPricePizza.getText() + pizza.inputNumberOfPizza.getText() );
    fill( pizza.inputDiameterLength,"12",pizza.inputPricePizza,"10",pizza.inputNumberOfPizza,"1" );
    press( pizza.buttonAddPizzaSaver );
    press( pizza.buttonCalculatePizzaSaver );
    assertTrue( pizza.textOutputAreaPizza.getText().contains( "FUTURE RELEASE WILL DO" ) );

    press( pizza.buttonHelpPizzaSaver );
    ENPSH help = showing( ENPSH.class );
    assertTrue( help.helpPizzaSaverOutput.getText().startsWith( "Pizza Saver." ) );
    press( help.helpPizzaSaverButtonOk );
    assertFalse( help.isDisplayable() );

    PrintStream out = System.out;
    ByteArrayOutputStream seen = new ByteArrayOutputStream();
    // The shape handler prints the chosen shape to System.out. Output is captured here and
    // restored in finally even if the handler throws.
    System.setOut( new PrintStream( seen ) );
    try
    {
      pizza.cg1PS.setSelectedCheckbox( pizza.CB3PS );
      // The checkbox is first selected in its group, then the handler is called directly with a
      // matching ITEM_STATE_CHANGED event.
      pizza.itemStateChanged( new ItemEvent( pizza.CB3PS,ItemEvent.ITEM_STATE_CHANGED,pizza.CB3PS,ItemEvent.SELECTED ) );
    }
    finally
    {
      System.setOut( out );
    }
    assertEquals( "Rectangle",pizza.StrCBPS );
    assertTrue( seen.toString().contains( "Rectangle" ) );

    pizza.addWindowListener( pizza );
    closeBox( pizza );
    assertFalse( pizza.isDisplayable() );
  }

  @Test
  public void priceOfKindTotalsEachItemAndAllItems()
  {
    ENVPOAK kind = new ENVPOAK();
    // 2.5 * 4 = 10.0 for this format.
    fill( kind.inputSizeSameFormat,"1",kind.inputPriceSameFormat,"2.5",kind.inputNumberSameFormat,"4" );
    press( kind.buttonAddPriceOfKind );
    assertTrue( kind.textOutputAreaPriceOfKind.getText().contains( "Total price of that format = 10.0" ) );
    fill( kind.inputSizeSameFormat,"2",kind.inputPriceSameFormat,"1.5",kind.inputNumberSameFormat,"2" );
    // The second format, 1.5 * 2 = 3.0, is entered with Enter in the count field; the running
    // total is 10.0 + 3.0 = 13.0.
    enter( kind,kind.inputNumberSameFormat );
    String text = kind.textOutputAreaPriceOfKind.getText();
    assertTrue( text,text.contains( "Item number = 2" ) && text.contains( "Total price of all item = 13.0" ) );
  }

  @Test
  public void priceOfKindRefusesEachBadFieldAndKeepsItsListAligned()
  {
    ENVPOAK kind = new ENVPOAK();
    // Rows as in the pizza test: non-numeric and zero size, non-numeric price, fractional and zero
    // count, with the expected field name last.
    String[][] bad = { { "s","1","1","Size" },{ "0","1","1","Size" },{ "1","p","1","Price" },
                       { "1","1","1.5","How many" },{ "1","1","0","How many" } };
    for( String[] row : bad )
    {
      fill( kind.inputSizeSameFormat,row[0],kind.inputPriceSameFormat,row[1],kind.inputNumberSameFormat,row[2] );
      press( kind.buttonAddPriceOfKind );
      assertTrue( row[3],kind.textOutputAreaPriceOfKind.getText().startsWith( "ERROR : " + row[3] ) );
      assertEquals( 0,kind.formatCounter );
    }
    fill( kind.inputSizeSameFormat,"3",kind.inputPriceSameFormat,"2",kind.inputNumberSameFormat,"5" );
    press( kind.buttonAddPriceOfKind );
    String text = kind.textOutputAreaPriceOfKind.getText();
    // 3 * ... no: 2 * 5 = 10.0 is the whole total, so no refused row was counted.
    assertTrue( text,text.contains( "Size of the same format = 3.0" ) && text.contains( "Total price of all item = 10.0" )
                && !text.contains( "Item number = 2" ) );
  }

  @Test
  public void priceOfKindClearCalculateHelpAndExit()
  {
    ENVPOAK kind = new ENVPOAK();
    press( kind.buttonCalculatePriceOfKind );
    assertTrue( kind.textOutputAreaPriceOfKind.getText().startsWith( "ERROR : You must enter some items" ) );
    fill( kind.inputSizeSameFormat,"1",kind.inputPriceSameFormat,"2",kind.inputNumberSameFormat,"3" );
    press( kind.buttonAddPriceOfKind );
    press( kind.buttonCalculatePriceOfKind );
    assertTrue( kind.textOutputAreaPriceOfKind.getText().contains( "FUTURE RELEASE WILL DO" ) );
    fill( kind.inputSizeSameFormat,"9",kind.inputPriceSameFormat,"",kind.inputNumberSameFormat,"" );
    // Clear empties the fields even when only some are filled.
    press( kind.buttonClearPriceOfKind );
    assertEquals( "",kind.inputSizeSameFormat.getText() );

    press( kind.buttonHelpPriceOfKind );
    ENVPOAKH help = showing( ENVPOAKH.class );
    assertTrue( help.helpVPOKOutput.getText().startsWith( "Only calculate the price of a same kind." ) );
    // The help window closes through its close box; the calculator itself closes through its Exit
    // button.
    closeBox( help );
    assertFalse( help.isDisplayable() );
    press( kind.buttonExitPriceOfKind );
    assertFalse( kind.isDisplayable() );
  }
}
