import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * CLASS     :  ENSW ( English Shop Wisely )
 *
 * CLASS NAME       : ENPS
 * CLASS PROVIDER   : ENSW
 *
 */

public class ENPS
extends Frame
implements  ActionListener, KeyListener, WindowListener, ItemListener
{

// DECLARATION OF THE BUTTONS DISPLAYED ON THE SCREEN

    public Button buttonClearPizzaSaver;
    public Button buttonExitPizzaSaver;
    public Button buttonAddPizzaSaver;
    public Button buttonHelpPizzaSaver;
    public Button buttonCalculatePizzaSaver;

// DECLARATION OF ALL TEXTFIELD DISPLAYED ON THE SCREEN

    public TextField inputDiameterLength;
    public TextField inputNumberOfPizza;
    public TextField inputPricePizza;

// DECLARATION OF THE AREAS DISPLAYED ON THE SCREEN.
// ( TEXTAREA OBJECT AND CHARACTERS STRING )

    // ------------------------------------------
    // OUTPUT SECTION.
    // ------------------------------------------

    public TextArea textOutputAreaPizza;
    public String   cTOutputAreaPizza;

// DECLARATION OF ALL CONSTANT TYPE INTEGER

    public final static int KEY_ENTER          =   10;

// DECLARATION OF THE VARIABLES REQUIRED FOR THE ADDPIZZA() METHOD

    // The double values of the diameter of the pizza like value 3.5, 5.6...

    public Double       DoubleLengthPizzaDiameter;

    // The double values of the price of the pizza like value 34.2, 6.5...

    public Double       DoublePricePizza;

    // The double values of the price of the pizza by square inch like value 34.2, 6.5...

    public Double       DoublePricePizzaByInch;

    // Working variables.

    public double       varDouble;
    public double       varTempoA;
    public double       varTempoB;
    public Double       DoubleVecteur;
    public int          varInt;
    public Integer      IntVecteur;
    public int          IntnumberOfPizz;
    public int          pizzaCounter;


    // Set when an input value can't be parsed.

    public boolean      error;

    // Declare the vectors and all other stuff.

    private Vector DoubleVLengthAreaPizzaDiameter           = new Vector();
    private Vector DoubleVLengthPizzaDiameter               = new Vector();
    private Vector DoubleVPricePizza                        = new Vector();
    private Vector DoubleVPricePizzaByInch                  = new Vector();
    private Vector IntVNumberOfPizzaOfASameKind             = new Vector();


// DECLARATION OF THE BOOLEAN USED FOR ALL CLASS

    public boolean      presqueQuit;

// DECLARATION OF PANEL USED FOR THE CLASS

    Panel panelENPS1, panelENPS2, panelENPS3;
    CheckboxGroup cg1PS = new CheckboxGroup();
    Checkbox CB1PS = new Checkbox("Circular" , cg1PS, true);
    Checkbox CB2PS = new Checkbox("Square", cg1PS, false);
    Checkbox CB3PS = new Checkbox("Rectangle", cg1PS, false);
    String StrCBPS;

// DECLARATION OF OTHER CLASS ( Children )

    protected ENPSH HelpPizzaSaverWindow;

// THE UNIQUE CONSTRUCTOR OF THIS CLASS.

    public ENPS()
    {
        // Seta the title of the windows

        super("Pizza Saver");

        // Construct and initialize it_self

        // The components onto the screen.

        buttonClearPizzaSaver               = new Button("Clear input field");
        buttonExitPizzaSaver                = new Button("Exit");
        buttonAddPizzaSaver                 = new Button("Validate and Add");
        buttonHelpPizzaSaver                = new Button("Help and Instruction");
        buttonCalculatePizzaSaver           = new Button("Calculate");

        // ------------------------------------------
        // INPUT SECTION.
        // ------------------------------------------

        inputDiameterLength                 = new TextField("Diameter of Pizza", 15);
        inputNumberOfPizza                  = new TextField("How many of the same Pizza", 25);
        inputPricePizza                     = new TextField("Price of Pizza", 15);

        textOutputAreaPizza                 = new TextArea("Output Section.", 12, 80);

        // ------------------------------------------
        // Used to init the text output section variable.
        // ------------------------------------------

        cTOutputAreaPizza                   = "Output Section.";

        // Containers.

        
        Panel panelENPS1 = new Panel();
        panelENPS1.setLayout(new GridLayout(2,0,20,20));
        add("North", panelENPS1);
        
        Panel panelENPS2 = new Panel ();
        panelENPS2.setLayout ( new GridLayout (1,0,20,20));
        add ( "Center", panelENPS2);


        Panel panelENPS3 = new Panel();
        panelENPS3.setLayout(new GridLayout(1,0,10,10));

        // add refer to the layout location on the window

        add("South", panelENPS3);

        // ------------------------------------------
        // INPUT SECTION.
        // ------------------------------------------

        inputDiameterLength.setEditable(true);
        inputDiameterLength.addKeyListener(this);
        panelENPS1.add(inputDiameterLength);

        inputPricePizza.setEditable(true);
        inputPricePizza.addKeyListener(this);
        panelENPS1.add(inputPricePizza);

        inputNumberOfPizza.setEditable(true);
        inputNumberOfPizza.addKeyListener(this);
        panelENPS1.add(inputNumberOfPizza);

        panelENPS1.add ( CB1PS);
        panelENPS1.add ( CB2PS);
        panelENPS1.add ( CB3PS);

        CB1PS.addItemListener(this);
        CB2PS.addItemListener(this);
        CB3PS.addItemListener(this);

        // ------------------------------------------
        // OUTPUT SECTION. THIS OBJECT IS ONLY READ ONLY. SO NO USER CAN
        // MANIPULATE IT.
        // ------------------------------------------

        textOutputAreaPizza.setEditable(false);
        panelENPS2.add (textOutputAreaPizza);

        // CALCULATION SECTION.

        buttonCalculatePizzaSaver.addActionListener (this);
        buttonCalculatePizzaSaver.setActionCommand ("PitonCalculatePizzaSaver");
        panelENPS3.add("Center", buttonCalculatePizzaSaver);

        // CLEAR SECTION.

        buttonClearPizzaSaver.addActionListener (this);
        buttonClearPizzaSaver.setActionCommand ("PitonClearPizzaSaver");
        panelENPS3.add("Center", buttonClearPizzaSaver);

        // ADD TO THE CALCULATION SECTION.

        buttonAddPizzaSaver.setActionCommand("PitonAddPizzaSaver");
        buttonAddPizzaSaver.addActionListener(this);
        panelENPS3.add("Center", buttonAddPizzaSaver);

        // HELP AND INSTRUCTION.

        buttonHelpPizzaSaver.addActionListener(this);
        buttonHelpPizzaSaver.setActionCommand ("PitonHelpPizzaSaver");
        panelENPS3.add("Center", buttonHelpPizzaSaver);

        // EXIT PROGRAM.

        buttonExitPizzaSaver.setActionCommand ("PitonExitPizzaSaver");
        buttonExitPizzaSaver.addActionListener(this);
        panelENPS3.add("Center", buttonExitPizzaSaver);

        // All others variables.

        presqueQuit = false;

        // Used to know which shape is clicked.

        StrCBPS = cg1PS.getSelectedCheckbox().getLabel();

        // Display All the components and seta the size of the window

        setSize (639,500);
        setBackground(Color.white);
        validate();
        show();

    }

// Event handler when action is performed... ( Just like the button pressed

    public void actionPerformed(ActionEvent event)
    {
        // Test the event

        if (event.getActionCommand().equals("PitonCalculatePizzaSaver"))
        {
                // SHOW THE CALCULATION RESULT.
                calculatePizzaSaver();
        }


        // If the user want to view the help of the pizza saver do it.

        if (event.getActionCommand().equals("PitonHelpPizzaSaver"))
        {   
            // GET AND SET THE HELP SCREEN.
            helpPS();
        }

        else if (event.getActionCommand().equals("PitonAddPizzaSaver"))
        {
            addPizza();
        }

        else if (event.getActionCommand().equals("PitonClearPizzaSaver"))
        {
            clearInputFieldENPS();
        }

        // Don't forget to exit and quit.

        else if (event.getActionCommand().equals("PitonExitPizzaSaver"))
        {
            exitQuit();
        }
    }

// Event handler of the add button through the keypressed enter

    public void addPizza( )
    {
        // Cleared before each parse so that a failure left from an earlier add does not reject
        // this one.
        error = false;

        // Double.valueOf ignores leading and trailing blanks but throws NumberFormatException on
        // any other non-numeric text. That includes the prompt text the field starts with, so that
        // text is reported as an error.
        try             { varDouble = Double.valueOf(inputDiameterLength.getText()).doubleValue      (); }
        catch           (ArithmeticException exception)                                                  {error=true; }
        catch           (NumberFormatException exception2)                                               {error=true; }

        // Check if the value is valid.

        if (error == true || varDouble == 0.0)
        {
            // Only zero is rejected here. Any other value that parses is kept, negative values
            // included. Rejecting zero keeps the area from being 0.0, because the area is later
            // used as a divisor.
            cTOutputAreaPizza = "ERROR : Diameter of the circular pizza must be only ( NUMBER ) and ( . ) and ( not ZERO ).";

            textOutputAreaPizza.setText(cTOutputAreaPizza);
            inputDiameterLength.requestFocus();
        }

        else
        {
            // From here on, the new pizza's entries sit at index pizzaCounter in every vector. The
            // removals in the later error branches depend on this: each vector must hold exactly
            // pizzaCounter entries before this add.
            DoubleVecteur = new Double ( varDouble);
            DoubleVLengthPizzaDiameter.addElement (DoubleVecteur);

            // JUST PRE - CALCULATE THE AREA OF THE PIZZA.

            // Like diameter of pizza = 5 than radius = 5/2. Work just on length.

            varDouble = varDouble / 2;
            DoubleVecteur = new Double ( varDouble);
            DoubleVLengthAreaPizzaDiameter.addElement (DoubleVecteur);

            // Reset again so the price parse is judged on its own result.
            error = false;

            try             { varDouble = Double.valueOf(inputPricePizza.getText()).doubleValue         (); }
            catch           (ArithmeticException exception)                                               { error=true; }
            catch           (NumberFormatException exception2)                                            { error=true; }

            // A price of zero is accepted. It gives a price per square inch of 0.
            if (error == true)
            {
                // Drop the entries already added for this pizza.
                DoubleVLengthPizzaDiameter.removeElementAt(pizzaCounter);
                DoubleVLengthAreaPizzaDiameter.removeElementAt(pizzaCounter);

                cTOutputAreaPizza = "ERROR : Price of the circular pizza must be only ( NUMBER ) and ( . ).\n\n";

                textOutputAreaPizza.setText(cTOutputAreaPizza);
                inputPricePizza.requestFocus();
            }

            else
            {
                DoubleVecteur = new Double ( varDouble);
                DoubleVPricePizza.addElement (DoubleVecteur);
                
                // Reset so the count parse is judged on its own result.
                error = false;

                // Integer.valueOf does not trim blanks, so " 2" fails here even though the same
                // text would pass the Double parses above.
                try             { varInt = Integer.valueOf(inputNumberOfPizza.getText()).intValue(); }
                catch           (ArithmeticException exception)                                               { error=true; }
                catch           (NumberFormatException exception2)                                            { error=true; }

                // Only zero is rejected. A negative count is stored as entered.
                if (error == true || varInt == 0)
                {
                    // Drop the entries already added for this pizza.
                    DoubleVLengthPizzaDiameter.removeElementAt(pizzaCounter);
                    DoubleVLengthAreaPizzaDiameter.removeElementAt(pizzaCounter);
                    DoubleVPricePizza.removeElementAt(pizzaCounter);

                    cTOutputAreaPizza = "ERROR : Number of the circular pizza must be only ( NUMBER ) and ( not ZERO ).";

                    textOutputAreaPizza.setText(cTOutputAreaPizza);
                    inputNumberOfPizza.requestFocus();
                }

                else
                {
                    // The count is stored for display only. It does not enter the price per inch,
                    // which is computed for a single pizza.
                    IntVecteur = new Integer ( varInt);
                    IntVNumberOfPizzaOfASameKind.addElement (IntVecteur);

                    // CALCULATED FOR REALLY AREA PIZZA.

                    varTempoB = (double) DoubleVLengthAreaPizzaDiameter.elementAt(pizzaCounter);
                    varTempoB = varTempoB * varTempoB;
                    varTempoB = varTempoB * 3.141592654;        // Magic number for pi.
                    DoubleVecteur = new Double ( varTempoB);
                    // Replaces the radius in place, so this vector holds areas for every index
                    // below pizzaCounter.
                    DoubleVLengthAreaPizzaDiameter.setElementAt (DoubleVecteur, pizzaCounter);

                    varTempoA = (double) DoubleVPricePizza.elementAt(pizzaCounter);
                    varTempoB = (double) DoubleVLengthAreaPizzaDiameter.elementAt(pizzaCounter);
                    // Price divided by area. Example: a price of 10 over an area of 113.097335544
                    // is about 0.0884 per square inch. Because a zero diameter was rejected, the
                    // area is never zero here.
                    varDouble = varTempoA / varTempoB;      // The price of the pizza of the same kind by square inch.
                    DoubleVecteur = new Double ( varDouble);
                    DoubleVPricePizzaByInch.addElement ( DoubleVecteur);
                    
                    // Incremented only after all five vectors have received their entry. This
                    // restores the invariant that each vector holds exactly pizzaCounter entries.
                    pizzaCounter++;

                    // IT'S TIME TO PRINT THE INPUT SECTION DATA THE USER ENTRED.

                    cTOutputAreaPizza = "Pizza.";

                    // The whole list is rebuilt and redisplayed after each successful add, so the
                    // output always shows every pizza entered so far.
                    for (int i=0; i<pizzaCounter; i++)
                    {
                        cTOutputAreaPizza = cTOutputAreaPizza + "\n\nPizza number = " + (i+1);

                        cTOutputAreaPizza = cTOutputAreaPizza + "\nArea of the circular pizza " + " with "  + DoubleVLengthPizzaDiameter.elementAt(i)         + " of diameter" + " = " + DoubleVLengthAreaPizzaDiameter.elementAt(i);
                        cTOutputAreaPizza = cTOutputAreaPizza + "\nPrice of that pizza = " + DoubleVPricePizza.elementAt(i) + " $" + "\nPrice ot the pizza by inch = ";
                        cTOutputAreaPizza = cTOutputAreaPizza + DoubleVPricePizzaByInch.elementAt(i) + " $" + "\n";
                        cTOutputAreaPizza = cTOutputAreaPizza + "Number of pizza = "   + IntVNumberOfPizzaOfASameKind.elementAt(i);
                    }

                    // Print to the screen.

                    textOutputAreaPizza.setText(cTOutputAreaPizza);

                    // Input fields are cleared only on success. On an error the entered text stays
                    // so it can be corrected.
                    clearInputFieldENPS();
                }
            }
        }
    }



    /***************************************************************************************/
    public void calculatePizzaSaver()
    {
        // The user must enter some data.

        if ( pizzaCounter == 0 )
        {
            // Guards against running with empty vectors. pizzaCounter is zero until the first
            // complete, valid add.
            cTOutputAreaPizza = "ERROR : You must enter some items before calculate it.\n";
            cTOutputAreaPizza = cTOutputAreaPizza + "Enter value in the three input section and after press\n";
            cTOutputAreaPizza = cTOutputAreaPizza + "( validate and add ) button. See the help for detailled help.\n";

            textOutputAreaPizza.setText(cTOutputAreaPizza);
        }

        else
        {


            // No calculation is done yet, only a notice is printed.

            cTOutputAreaPizza = "Please wait...";

            cTOutputAreaPizza = cTOutputAreaPizza + "\n\nFOR THE MOMENT, IT NOT CALCULATED WHAT";
            cTOutputAreaPizza = cTOutputAreaPizza + "\nYOU ENTRED, BUT FUTURE RELEASE WILL DO...\n";

            // Print to the screen.

            textOutputAreaPizza.setText(cTOutputAreaPizza);
        }
    }
    /********************************************************************************************/


// Used to clear the input field.

    public void clearInputFieldENPS()
    {
        // Only the input fields are cleared. The stored pizzas and pizzaCounter are kept.
        inputDiameterLength.setText("");
        inputNumberOfPizza.setText("");
        inputPricePizza.setText("");
        show();
    }

// Used to exit the main windows

    public void exitQuit()
    {
        // Just dispose properly only one time on the windows.

        if (presqueQuit == false)
        {
            // Set before dispose so that a second Exit press or window close does nothing more.
            presqueQuit = true;

            // Properly close and dispose windows.

            dispose();
        }
    }

// Event handler used to view the help of the pizza saver

    public void helpPS()
    {
        // Each press opens a new, independent help window. The help window listens to its own
        // window events, so closing it disposes only that window.
        ENPSH helpWindow = new ENPSH();
        helpWindow.addWindowListener(helpWindow);
    }

// Event handler of the keypressed to get the actual button
// that was pressed on the frame.

    public void keyPressed(KeyEvent key)
    {
        // Enter reports key char 10. It triggers a full add from any of the three fields, and the
        // add reads all three fields whatever field has focus.
        if (key.getKeyChar() == KEY_ENTER)
        {
            addPizza();
        }
    }

// Except from the implements of the compulsory keylistener methods, no code required.

    public void keyReleased(KeyEvent key)
    {
    }

    public void keyTyped(KeyEvent key)
    {
    }

// Paint and update methods are overridden to do nothing.

    public void paint(Graphics gra)
    {
    }

    public void update(Graphics gra)
    {
    }

// Event handler when an item ( shape pizza ) is checked or unchecked.
    
    public void itemStateChanged(ItemEvent ie)
    {
        // The selected label is recorded and printed to the console. The pizza calculations above
        // always use the circular area formula, whichever shape is selected.
        StrCBPS = cg1PS.getSelectedCheckbox().getLabel();

    // Print the selected shape

       if ( StrCBPS.compareTo("Circular") == 0 )
       {
           System.out.println("\nCircular\n");
       }
       else if ( StrCBPS.compareTo("Square") == 0 )
       {
            System.out.println("\nSquare\n");
       }
       else if ( StrCBPS.compareTo("Rectangle") == 0 )
       {
            System.out.println("\nRectangle\n");
       }

        repaint(); // redraw the panel
    }


// Window listener methods, only windowClosing is used.

    public void windowActivated	( WindowEvent event ){}

    public void windowClosed(WindowEvent event){}

    /**
     * Closing the window takes the same path as the Exit button, so dispose runs at most once.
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
