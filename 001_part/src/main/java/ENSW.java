import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * CLASS     :  ENSW ( English Shop Wisely )
 * CLASS NAME       : ENSW
 * CLASS PROVIDER   :
 *
 */

public class ENSW
extends Frame
implements  ActionListener, KeyListener, WindowListener
{

// DECLARATION OF THE BUTTONS DISPLAYED ON THE SCREEN

    public Button               buttonPSSW;
    public Button               buttonOCPK;
    public Button               buttonQUIT;

    /**
     * Guards ENSWexitQuit so that dispose runs only once.
     */
    public boolean              ENSWpresqueQuit;

// DECLARATION OF PANEL USED FOR THE CLASS

    Panel panelENSW;

// DECLARATION OF THE CHILD WINDOWS

    protected ENPS ENPizzaSaverWindow;
    protected ENVPOAK ENViewPriceOfKindWindow;

// THE UNIQUE CONSTRUCTOR OF THE CLASS

    public ENSW()
    {
        // Seta the title of the windows

        super("English ShopWisely");

        // Construct and initialize it_self

        // The components onto the screen.

        buttonPSSW          = new Button("Buy best pizza size and format and price");
        buttonOCPK          = new Button("Only calculate the price of a same kind");
        buttonQUIT          = new Button("Exit");
        ENSWpresqueQuit     = false;

        // Containers.

        Panel panelENSW = new Panel();
        // Two rows hold the two choice buttons. Exit sits apart, in the South region.
        panelENSW.setLayout(new GridLayout(2,0,20,20));

        // add refer to the layout location on the window

        add ( "Center", panelENSW );

        // Set some properties

        buttonPSSW.addActionListener(this);
        // The action command strings must match the ones tested in actionPerformed, or the press
        // is ignored.
        buttonPSSW.setActionCommand("pizzaSaverShopWiselyBC");
        panelENSW.add(buttonPSSW);

        buttonOCPK.addActionListener(this);
        buttonOCPK.setActionCommand("onlyViewPriceOfKindBC");
        panelENSW.add(buttonOCPK);

        buttonQUIT.addActionListener(this);
        buttonQUIT.setActionCommand("quitBC");
        add("South", buttonQUIT);

        // Display All the components and seta the size of the window

        setSize ( 500,200);
        setBackground(Color.white);
        validate();
        show();
        // Focus goes to the first choice after show, so it is ready when the window opens.
        buttonPSSW.requestFocus();
    }

    public void ENSWexitQuit ()
    {
        // The button and the window close both call here. The flag makes the second call do
        // nothing.
        if ( ENSWpresqueQuit == false )
        {
            // Only this main window is disposed. Child windows already opened are not disposed
            // here.
            ENSWpresqueQuit = true;

            // Dispose the windows.

            dispose();
        }
    }

    public void PizzaSaverCommand()
    {
        // Every press opens a new pizza window with its own empty list. The window is registered
        // as its own window listener, so closing it disposes only that window.
        ENPS pizzaSaverWindow = new ENPS();
        pizzaSaverWindow.addWindowListener ( pizzaSaverWindow );
    }

    public void ViewPriceOfKindCommand()
    {
        ENVPOAK viewPriceOfKindWindow = new ENVPOAK();
        // Registered as its own window listener, the same way as the pizza window.
        viewPriceOfKindWindow.addWindowListener(viewPriceOfKindWindow);
    }

// Event handler when action is performed... ( Just like the button pressed

    public void actionPerformed(ActionEvent event)
    {
        // Test the event

        if (event.getActionCommand().equals ( "pizzaSaverShopWiselyBC" ))
            PizzaSaverCommand();

        else if (event.getActionCommand().equals ( "onlyViewPriceOfKindBC" ))
            ViewPriceOfKindCommand ();

        else if (event.getActionCommand().equals ( "quitBC" ))
            ENSWexitQuit();
    }

// Implements only what is required.

    public void keyPressed(KeyEvent key)
    {
    }

    public void keyTyped(KeyEvent key)
    {
    }

    public void keyReleased(KeyEvent key)
    {
    }

// Window listener methods, only windowClosing is used.

    public void windowActivated	( WindowEvent event ){}

    public void windowClosed(WindowEvent event){}

    /**
     * Closing the main window takes the same path as its Exit button.
     */
    public void windowClosing(WindowEvent event)
    {
        ENSWexitQuit();
    }

    public void windowDeactivated(WindowEvent event){}

    public void windowDeiconified(WindowEvent event){}

    public void windowIconified(WindowEvent event){}

    public void windowOpened(WindowEvent event){}


}
