import java.awt.Button;
import java.awt.Color;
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
 * CLASS     :  ENSW ( English Shop Wisely )
 * CLASS NAME       : ENPSH
 * CLASS PROVIDER   : ENPS
 */

public class ENPSH
extends Frame
implements ActionListener, KeyListener, WindowListener
{

// DECLARATION OF THE TEXTAREA AND OTHER CHARACTERS VARIABLES USED
// TO FORMAT OR USED AS A COMPONENT.

    public TextArea helpPizzaSaverOutput;
    public Button helpPizzaSaverButtonOk;
    public String stringPSH;

// DECLARATION OF THE CONSTANT REQUIRED

    public final static int KEY_ENTER          =   10;

// SET ONCE THE WINDOW HAS BEEN DISPOSED.

    public boolean      presqueQuit;

// DECLARATION OF PANELS.

    Panel panelENPSH;

// THE UNIQUE CONSTRUCTOR OF THIS CLASS.

    public ENPSH()
    {
        // Set the title of the windows
        super("Pizza Saver Help");

       // Construct and initialise the TextArea and other components

        helpPizzaSaverOutput = new TextArea("Help output", 10, 90);
        // The Exit button closes only this help window. It does not close the window that opened
        // it.
        helpPizzaSaverButtonOk = new Button("Exit");
        stringPSH = "";

        // Add the components and seta the container

        Panel panelENPSH = new Panel();
        // A single-row grid lets the text area fill the centre of the window.
        panelENPSH.setLayout(new GridLayout(1,0,20,20));
        add("Center", panelENPSH);

        helpPizzaSaverButtonOk.setActionCommand ( "helpPizzaSaverPitonOk");
        helpPizzaSaverButtonOk.addActionListener (this);
        helpPizzaSaverButtonOk.addKeyListener (this);
        add ( "South", helpPizzaSaverButtonOk);
        panelENPSH.add (helpPizzaSaverOutput);

        // Text Area for the help output data

        setPizzaSaverHelpString();
        helpPizzaSaverOutput.setEditable(false);
        helpPizzaSaverOutput.setText(stringPSH);

        // Set Size

        setSize ( 700,300);

        // Cleared so the first close request disposes the window.
        presqueQuit = false;

        // Display All the components

        setBackground(Color.white);
        validate();
        // Focus goes to the button after show, so pressing Enter can close the help.
        show();

        // Set the focus to the button.

        helpPizzaSaverButtonOk.requestFocus();

    }

// Event handler when action is performed... ( Just like the button pressed

    public void actionPerformed(ActionEvent event)
    {
        // Test the event

        if (event.getActionCommand().equals ( "helpPizzaSaverPitonOk" ))
            exitQuit();
    }

// Closes the window, only once.

    public void exitQuit()
    {
        // Just dispose properly only one time on the windows.

        if (presqueQuit == false)
        {
            // Set before dispose so that a later button press, Enter or window close is ignored.
            presqueQuit = true;
            dispose();
        }
    }

// If the user press the enter key done equivalent to the button pressed

    public void keyPressed(KeyEvent key)
    {
        // Enter reports key char 10. The constructor registers this listener on the Exit button,
        // which has the focus.
        if (key.getKeyChar() == KEY_ENTER)
            exitQuit();
    }

// I have only implement the keyPressed method, so i don't need to use these again.

    public void keyTyped(KeyEvent key)
    {
    }

    public void keyReleased(KeyEvent key)
    {
    }

// All the text for the help output

    public void setPizzaSaverHelpString()
    {
        stringPSH = "Pizza Saver.\n\n";
        stringPSH = stringPSH + "Still under heavy development. ( Nearly updated daily )\n\n";
        stringPSH = stringPSH + "How to use the pizza saver windows.\n";
        stringPSH = stringPSH + "------------------------------------------------------\n\n";

        stringPSH = stringPSH + "Instruction\n\n";
        stringPSH = stringPSH + "1) Enter the diameter of the pizza.\n";
        stringPSH = stringPSH + "2) Enter the price of the pizza.\n";
        stringPSH = stringPSH + "3) Enter the number of the same pizza.\n";
        stringPSH = stringPSH + "    ( Like 2 = two pizza of the same price and diameter )\n";
        stringPSH = stringPSH + "4) Press the ( Validate and Add  ) button, to add this pizza to the list\n";
        stringPSH = stringPSH + "5) After see the result of your pizza that you have added in the output section.\n";
        stringPSH = stringPSH + "6) Repeat 1 to 5 until all type of pizza you want to evaluate is entred.\n";
        stringPSH = stringPSH + "6) After all is entred correctly, press the ( Calculate ) button.\n";
        stringPSH = stringPSH + "7) After see the result of the best kind and price... in the output section.\n\n";


        stringPSH = stringPSH + "FOR THE MOMENT, YOU CAN ENTER SOME PIZZA BUT NOT CALCULATED FOR THE BEST.\n";
        stringPSH = stringPSH + "( NO PRICE SAVING WITH TWO OR MORE PIZZA IS NOT CALCULATED FOR THE MOMENT )\n\n";

        // Each figure is pi times the radius squared, using the same 3.141592654 as the pizza
        // window. Example: diameter 6, radius 3, gives 9 times pi, which is 28.274333886.
        stringPSH = stringPSH + "Default area of circle pizza ( Magic Number ).\n\n";
        
        stringPSH = stringPSH + "  6 =  28.274333886\n";
        stringPSH = stringPSH + "  9 =  63.6172512435\n";
        stringPSH = stringPSH + "10 =  78.53981635\n";
        stringPSH = stringPSH + "12 = 113.097335544\n";
        stringPSH = stringPSH + "15 = 176.7145867875\n";
        stringPSH = stringPSH + "18 = 254.469004974\n";
        stringPSH = stringPSH + "20 = 314.1592654\n";
        stringPSH = stringPSH + "24 = 452.389342176\n\n";

        // Tripling the diameter multiplies the area by nine. So nine 6-inch pizzas cover the same
        // area as one 18-inch pizza, which is 28.274333886 times 9 equals 254.469004974.
        stringPSH = stringPSH + "EX: ( 1 pizza of 6 of diameter ) * ( 9 pizza ) = ( 1 pizza of 18 of diameter )\n";
        stringPSH = stringPSH + "    ( 28.274333886 * 9 ) = 254.469004974";
    }

// Window listener methods, only windowClosing is used.

    public void windowActivated	( WindowEvent event ){}

    public void windowClosed(WindowEvent event){}

    /**
     * Closing the help window takes the same path as its Exit button.
     */
    public void windowClosing(WindowEvent event)
    {
        exitQuit();
    }

    public void windowDeactivated(WindowEvent event){}

    public void windowDeiconified(WindowEvent event){}

    public void windowIconified(WindowEvent event){}

    public void windowOpened(WindowEvent event){}

}
