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
*  FENETRE SHOPWISELY EN FRANCAIS
*
*******************************************************************/

public class FRSW extends Frame
  implements ActionListener, KeyListener, WindowListener
{

/*
        DÉCLARATION GÉNÉRALES
*/

  public TextArea outputSWH=new TextArea("Help output",10,80); // Points de sortie pour l'aide
  /**
   * Must be filled before the constructor copies it into outputSWH.
   */
  public String stringSWH="";                                  // Points de sortie pour l'aide
  public Button buttonEXIT = new Button("Quitter");            // Boutton de sortie
  /**
   * Guard flag that makes disposal happen once.
   */
  public boolean presqueQuit = false;

/*
        LISTE DES PANNEAUX DE GESTION
*/

  Panel panelFRSW;


/*
        LE CONSTRUCTEUR
*/

  public FRSW(){
    super("Français ShopWisely");                   // MIS EN SERVICE DU CONSTRUCTEUR

    Container FRSWpanelCenter = new Panel();
    FRSWpanelCenter.setLayout( new GridLayout( 1, 0, 20, 20 ));
    add( "Center", FRSWpanelCenter );
    // The text area fills the Center region, with the exit button in South.
    FRSWpanelCenter.add(outputSWH);

    buttonEXIT.addActionListener(this);
    buttonEXIT.setActionCommand("exitBC");
    add ("South", buttonEXIT);

    // Sets stringSWH before setText reads it.
    setHelpShopSaverString();
    outputSWH.setEditable(false);
    outputSWH.setText(stringSWH);

    setSize(500,200);                                         // DIMMENSIONS FEUILLET
    presqueQuit=false;                                        // INITIALISATION DU SWITCH
    setBackground(Color.white);                               // COULEUR D'ARRIÈRE-PLAN
    validate();
    show();

    // Focus is requested after show because only a visible component can receive it.
    buttonEXIT.requestFocus();
  }


/*
        CLOSE THIS WINDOW
*/


  public void FRSWexitQuit()
  {
   // Repeated exit requests after the first one do nothing.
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
    // Must match the command set on buttonEXIT in the constructor.
    if ( e.getActionCommand().equals("exitBC"))
     {
      FRSWexitQuit();
     }
  }
  /**
   * Keys are not handled in this window.
   */
  public void keyPressed (KeyEvent k){}
  public void keyReleased(KeyEvent k){}
  public void keyTyped   (KeyEvent k){}
  /**
   * Left empty so that repaint does not clear the background first.
   */
  public void update(Graphics g) {}


/*
        TEXT SHOWN IN THE OUTPUT SECTION
*/


   public void setHelpShopSaverString()
   {
     stringSWH = "\nVersion Française bientôt...\n";
   }


/*
        BEGINNING OF THE LISTENER INTERFACE
*/

  public void windowActivated(WindowEvent arg0) {}
  public void windowClosed(WindowEvent arg0) {}
  /**
   * The close box shares the guarded exit path with the button.
   */
  public void windowClosing(WindowEvent arg0) { FRSWexitQuit(); }
  public void windowDeactivated(WindowEvent arg0) {}
  public void windowDeiconified(WindowEvent arg0) {}
  public void windowIconified(WindowEvent arg0) {}
  public void windowOpened(WindowEvent arg0) {}

  /*
        END OF THE LISTENER INTERFACE
  */

}

/******************************************************************
        END OF FILE FRSW.java
******************************************************************/
