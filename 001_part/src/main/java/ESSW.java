/*
 * Opens a small window whose read-only text area shows a short placeholder message in Spanish,
 * with one exit button labelled Dejar. The constructor fills stringSWH through
 * setHelpShopSaverString, copies it into the area, shows the frame and focuses the button. The
 * button and the close box both end in ESSWexitQuit, which disposes the frame once. The close box
 * only works when the creator registers the frame as its own window listener, as ShopWise does.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/******************************************************************
*
*  SPANISH SHOPWISELY WINDOW
*
*******************************************************************/

public class ESSW extends Frame
  implements ActionListener, KeyListener, WindowListener
{


/*
*   GENERAL VARIABLE SECTION
*/

  public TextArea outputSWH=new TextArea("Help output",10,80); // Help output section
  public String stringSWH="";                                  // Help output section
  public Button buttonEXIT = new Button("Dejar");              // BOUTON OF EXIT
  /**
   * Guards ESSWexitQuit so dispose runs only once.
   */
  public boolean presqueQuit = false;

  /*
  *  PANEL SECTION
  */

  Panel panelESSW;




  /*
  *   THE CONSTRUCTOR PROCESSOR
  */

  public ESSW(){
    super("Español ShopWisely");

    Container ESSWpanelCenter = new Panel();
    ESSWpanelCenter.setLayout( new GridLayout( 1, 0, 20, 20 ));
    add( "Center", ESSWpanelCenter );
    ESSWpanelCenter.add(outputSWH);

    buttonEXIT.addActionListener(this);
    buttonEXIT.setActionCommand("exitBC");
    add ("South", buttonEXIT);

    // Fills stringSWH, which must happen before setText copies it into the area.
    setHelpShopSaverString();
    outputSWH.setEditable(false);
    outputSWH.setText(stringSWH);

    setSize(500,200);
    setBackground(Color.white);
    presqueQuit=false;
    validate();
    show();

    // Done after show so the button is the focused control once the frame appears.
    buttonEXIT.requestFocus();
  }


/*
        CLOSE THIS WINDOW
*/


  public void ESSWexitQuit()
  {
   // A second exit request, such as the close box after the button, finds the flag set and does
   // nothing.
   if (!presqueQuit)
    {
      presqueQuit=true;
      dispose();
    }
  }


/*
        LISTENER FOR THE EVENT
*/




  public void actionPerformed( ActionEvent e )
  {
    if ( e.getActionCommand().equals("exitBC"))
     {
      ESSWexitQuit();
     }
  }
  /**
   * Key events are accepted but ignored; no component in this window registers this listener.
   */
  public void keyPressed (KeyEvent k){}
  public void keyReleased(KeyEvent k){}
  public void keyTyped   (KeyEvent k){}
  public void update(Graphics g) {}


/*
        TEXT SHOWN IN THE OUTPUT SECTION
*/


   public void setHelpShopSaverString()
   {
     // Replaces the text rather than appending, so repeated calls give the same message.
     stringSWH = "\nVersion Español pronto...\n";
   }


/*
        BEGINNING OF THE LISTENER INTERFACE
*/

  public void windowActivated(WindowEvent arg0) {}
  public void windowClosed(WindowEvent arg0) {}
  public void windowClosing(WindowEvent arg0) { ESSWexitQuit(); }
  public void windowDeactivated(WindowEvent arg0) {}
  public void windowDeiconified(WindowEvent arg0) {}
  public void windowIconified(WindowEvent arg0) {}
  public void windowOpened(WindowEvent arg0) {}

  /*
        END OF THE LISTENER INTERFACE
  */

}

/******************************************************************
        END OF FILE ESSW.java
******************************************************************/
