import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/******************************************************************
*
*  FONTION PUBLIC CLASS POUR LA PAGES HTML
*
*******************************************************************/

public class ShopWise extends Applet
  implements ActionListener
{


/*
        GENERAL DECLARATION SECTION
*/

  public Button buttonENSW = new Button("ShopWisely in English");
  public Button buttonFRSW = new Button("ShopWisely en Français");
  public Button buttonESSW = new Button("ShopWisely en Español");


/*
        LIST THE MANAG PANNEL SECTION
*/

  protected Panel panelSW;

/*
        LIST FROM CALL BY COMMAND
*/

  protected ENSW ENShopWiseWindow;
  protected FRSW FRShopWiseWindow;
  protected ESSW ESShopWiseWindow;


/*
        BEGINNING OF SECTION FOR THIS APPLICATION
        FROM HERE YOU ARE IN THE INITIALISATION SUB-MENU SECTION
        Section where you can call some of the other window data shop and
        help
*/



  public void EnglishShopWiseCommand()
  {
    // Each frame is its own window listener, which makes its close box dispose it.
    ENSW englishWindow =new ENSW();
    englishWindow.addWindowListener(englishWindow);
  }

  public void EspanolShopWiseCommand()
  {
    ESSW spanishWindow =new ESSW();
    spanishWindow.addWindowListener(spanishWindow);
  }

  public void FrancaisShopWiseCommand()
  {
    FRSW frenchWindow =new FRSW();
    frenchWindow.addWindowListener(frenchWindow);
  }


/*
        END OF THE SUB-MENU SECTION
*/




/*
        LISTENER FOR THE EVENT
*/

  public void actionPerformed(ActionEvent e)
  {
    // The command strings must match those set in init; a click on any button opens a new window
    // every time.
    if(e.getActionCommand().equals("enShopWiseBC"))
      EnglishShopWiseCommand();
    else if (e.getActionCommand().equals("frShopWiseBC"))
      FrancaisShopWiseCommand();
   else if (e.getActionCommand().equals("esShopWiseBC"))
      EspanolShopWiseCommand();
  }
 /*
        END OF THE LISTENER
*/


/*
        APPLET INITIALISATION
*/

  public void init()
  {

    // This local panel is separate from the panelSW field, which stays null.
    Container panelSW = new Panel();
    add("North", new Label("( FREEWARE )  ShopWisely   V0.322   1999/09/15   By: " +
                        "Marc Lavoie",Label.CENTER));

    // Three rows stack the language buttons vertically.
    panelSW.setLayout(new GridLayout(3,0,20,20));
    add(panelSW);

    // Every button reports to this applet, and actionPerformed tells them apart by command string.
    buttonENSW.addActionListener(this);
    buttonENSW.setActionCommand("enShopWiseBC");
    panelSW.add("Center",buttonENSW);


    buttonFRSW.addActionListener(this);
    buttonFRSW.setActionCommand("frShopWiseBC");
    panelSW.add("Center",buttonFRSW);


    buttonESSW.addActionListener(this);
    buttonESSW.setActionCommand("esShopWiseBC");
    panelSW.add("Center",buttonESSW);

    setBackground(Color.white);
  }

}

/******************************************************************
        END OF FILE "ShopWise.java"
******************************************************************/
