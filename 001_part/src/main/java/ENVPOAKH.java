/*
 * Shows fixed usage instructions for the price entry window in a read-only text area with a single
 * Exit button. The constructor builds the text with setViewPriceOfKindHelpString, places it in the
 * area, shows the frame and gives the button focus. A click or Enter can then close it at once
 * through exitQuit. The close box reaches the same method when the creator registers the frame as
 * its own window listener. The presqueQuit flag lets dispose run only once.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
*  EXTEND THE AWT FRAME CLASS
*/

public class ENVPOAKH extends Frame
  implements ActionListener, KeyListener, WindowListener

{                              // BEGINNING OF THE PUBLIC CLASS
  /**
  *  PITON OF THE HELP OF THE VIEW PRICE OF KIND
  */

  public TextArea helpVPOKOutput = new TextArea("Help output",10,90);
  public Button helpViewPriceOfKindButtonOk = new Button("Exit");
  /**
   * Built by setViewPriceOfKindHelpString before it is placed in the text area.
   */
  public String stringHVPOK="";
  /**
   * The same newline value as in the entry window; keyPressed compares the key character with it.
   */
  public static final int KEY_ENTER = 10;

  /**
   * False until the first exit; afterwards exitQuit does nothing.
   */
  public boolean presqueQuit;

  /**
  *  PANEL LIST
  */

  protected Panel  panelENVPOAKH;

  /**
  *  CONSTRUCTOR PROCESSOR
  */

  public ENVPOAKH()
  {
    // Frame's BorderLayout puts the text area panel in the center and the button alone along the
    // south edge.
    super("Only calculate the price of a same kind Help");

    Container panelCenter = new Panel();
    panelCenter.setLayout( new GridLayout( 1, 0, 20, 20 ));
    add( "Center", panelCenter );
    helpViewPriceOfKindButtonOk.setActionCommand("helpViewPriceOfKindPitonOk");
    helpViewPriceOfKindButtonOk.addActionListener( this );
    // Enter on the focused button closes the window too.
    helpViewPriceOfKindButtonOk.addKeyListener( this );
    add("South",helpViewPriceOfKindButtonOk);

    panelCenter.add(helpVPOKOutput);

    // Must run before setText below, since stringHVPOK starts empty.
    setViewPriceOfKindHelpString();

    helpVPOKOutput.setEditable(false);
    helpVPOKOutput.setText(stringHVPOK);

    setSize(700,300);
    setBackground(Color.white);
    presqueQuit=false;
    validate();
    show();
    // Focus is requested after show, once the frame is visible, so the first Enter reaches the
    // button's key listener.
    helpViewPriceOfKindButtonOk.requestFocus();
  }







  /**
  *  ACTIONS IN FUNCTION OF THE COMMAND
  */


  public void actionPerformed( ActionEvent e )
  {
    // Only the Exit button's command is handled; any other command is ignored.
    if ( e.getActionCommand().equals("helpViewPriceOfKindPitonOk"))
    {exitQuit();}
  }




  /**
  *   CLOSE THE HELP WINDOW AND DELETE THE FRAME
  */

  public void exitQuit()
  {
    // A second request, such as the close box after Enter, finds the flag set and does nothing.
    if (!presqueQuit)
      {
        presqueQuit=true;
        dispose();
      }
  }



  /**
  *  KEY LISTENER
  */

public void keyPressed(KeyEvent k)
  {
    // Only Enter closes the window; other keys pressed on the button are ignored.
    if (k.getKeyChar() == KEY_ENTER) exitQuit();
  }
  public void keyReleased(KeyEvent k)
  {
  }
  public void keyTyped(KeyEvent k)
  {
  }





/**
*  COMMAND: HELP VIEW PRICE OF KIND
*/

  public void setViewPriceOfKindHelpString()
  {

  // Starts from a fresh string, so calling this again rebuilds the same text rather than appending
  // to it.
  stringHVPOK = "Only calculate the price of a same kind.\n\n";
  stringHVPOK = stringHVPOK + "Still under heavy development. ( Nearly " +
                "updated daily )\n\n";
  stringHVPOK = stringHVPOK + "How to use the price of a kind without " +
                "calculation windows.\n\n";
  stringHVPOK = stringHVPOK + "Instruction\n\n";
  stringHVPOK = stringHVPOK + "1) Enter the how many of the same format input " +
                "field.\n";
  stringHVPOK = stringHVPOK + "2) Enter the size of the same format input " +
                "field.\n";
  stringHVPOK = stringHVPOK + "3) Enter the price of the same format input " +
                "field.\n";
  stringHVPOK = stringHVPOK + "4) Press the ( Validate and Add ) button.\n";
  stringHVPOK = stringHVPOK + "5) After see the result of your format.\n";
  stringHVPOK = stringHVPOK + "6) Repeat 1 to 5 until all kind or thing you " +
                "want to calculate is entred.\n";
  stringHVPOK = stringHVPOK + "7) After all is entred correctly, press the " +
                "( View and calculate after validate ) button.\n";
  stringHVPOK = stringHVPOK + "8) After see the result in the output section. " +
                "For the total price.\n\n";
  }



  /**
  *
  *  BEGINNING OF THE LISTENER INTERFACE
  */

  public void windowActivated(WindowEvent arg0) {}
  public void windowClosed(WindowEvent arg0) {}
  public void windowClosing(WindowEvent arg0) { exitQuit(); }
  public void windowDeactivated(WindowEvent arg0) {}
  public void windowDeiconified(WindowEvent arg0) {}
  public void windowIconified(WindowEvent arg0) {}
  public void windowOpened(WindowEvent arg0) {}

  /**
  *  END OF THE LISTENER INTERFACE
  */

}


/********************************************************************************
END OF FILE "ENVPOAKH.java"
*********************************************************************************/
