/*
 * Collects purchase formats in an AWT window. Each entry of size, unit price and count is parsed
 * from three text fields, checked, stored in four parallel vectors and priced. The whole list is
 * then redrawn in the read-only text area with a running grand total. The Add button and the Enter
 * key in any field both reach addThing, which ends by clearing the fields. Calculate checks that
 * at least one format is stored. Exit and the close box both go through exitQuit, which disposes
 * the frame once.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
*  EXTEND THE AWT FRAME CLASS
*/
public class ENVPOAK extends Frame
  implements ActionListener, KeyListener, WindowListener

{                               // DEBUT DE LA CLASSE PUBLIQUE


  /**
  *  BUTTONS OF THE WINDOW
  */
  public Button buttonClearPriceOfKind=new Button("Clear input field");
  public Button buttonExitPriceOfKind=new Button("Exit");
  public Button buttonAddPriceOfKind=new Button("Validate and add");
  public Button buttonHelpPriceOfKind=new Button("Help and instruction");
  public Button buttonCalculatePriceOfKind=new Button("Calculate");

                             // FORMAT OF A SHOPPED ITEM INFORMATION
  public TextField inputNumberSameFormat=new TextField("How many of the same format",25);
  /**
   * The starting prompt in each field is not a number, so pressing Add before replacing it is
   * reported as an input error.
   */
  public TextField inputSizeSameFormat=new TextField("Size of the same format",20);
  public TextField inputPriceSameFormat=new TextField("Price of the same format",20);

  public TextArea textOutputAreaPriceOfKind=new TextArea("Output Section.",12,80);
  /**
   * Holds the last text written to the output area; every handler rebuilds it from scratch before
   * calling setText.
   */
  public String cTOutputAreaPriceOfKind= "Output Section.";
  /**
   * Value of the Enter key, as the key handler below reads it.
   */
  public static final int KEY_ENTER = 10;
  public Double DoubleVecteur;  
  /**
   * Keeps the last parsed size between calls; it is only read together with the error flag, so a
   * stale value after a failed parse is never used.
   */
  public double varDoublessf=0;
  public double varDouble=0;
  /**
   * Running sum of every stored format total, never reset; for example, adding 4 at 2.5 and then 1
   * at 3.0 leaves 13.0.
   */
  public double grostotal=0;
  public double totalOfAnItem=0;

  public Integer IntVecteur;
  public int varInt=0;
  /**
   * After each call to addThing this equals the size of each of the four vectors, which the
   * display loop relies on when it reads index i.
   */
  public int formatCounter=0; // NUMBER OF FORMATS ENTERED
  /**
   * Set by a failed parse inside addThing and reset to false before the next field is parsed.
   */
  public boolean error;
  /**
   * False until the first exit, then stops exitQuit from disposing a second time.
   */
  public boolean presqueQuit;



  /**
  *                            PANEL LIST
  */
  Panel panelENVPOAK1;
  Panel panelENVPOAK2;
  Panel panelENVPOAK3;

  /**
  *                         WINDOWS LIST
  */
  protected ENVPOAKH  ENHelpViewPriceOfKindWindow;
  /**
  *                BEGINNING OF THE DECLARATION FOR VECTOR
  */

  private Vector DoubleVSizeSameFormat=new Vector();
  /**
   * The four vectors are parallel: index i of each holds the size, price, count and total of the
   * same format. That is why addThing removes the partial entries it has appended when a later
   * field fails.
   */
  private Vector DoubleVPriceSameFormat=new Vector();
  private Vector DoubleVtotalOfAnItem=new Vector();
  private Vector IntVNumberSameFormat=new Vector();



/**
*  COMMAND: OPEN THE HELP WINDOW
*/
  public void ENhelpVPOAK()
  {
    // The window is not kept in a field, so each Help click opens another help window; registering
    // it as its own window listener lets its close box reach its exitQuit.
    ENVPOAKH helpWindow=new ENVPOAKH();
    helpWindow.addWindowListener(helpWindow);
  }


  /**
  *  CONSTRUCTOR PROCESSOR
  */

  public ENVPOAK() {
    // Frame uses a BorderLayout, so the inputs go north, the output area center and the buttons
    // south. Each GridLayout with one row and zero columns puts every added component in a new
    // column, left to right in add order.
    super("Only calculate the price of a same kind");

    Container panelNorth=new Panel();
    panelNorth.setLayout(new GridLayout( 1, 0, 20,20));
    add("North", panelNorth );

    Container panelCenter = new Panel();
    panelCenter.setLayout( new GridLayout( 1, 0, 20, 20 ));
    add( "Center", panelCenter );

    Container panelSouth = new Panel();
    panelSouth.setLayout( new GridLayout( 1, 0, 10, 10 ));
    add( "South", panelSouth );

    inputSizeSameFormat.setEditable(true);
    // Enter typed in this field reaches keyPressed, which calls addThing just like the Add button.
    inputSizeSameFormat.addKeyListener( this );
    panelNorth.add( inputSizeSameFormat );

    inputPriceSameFormat.setEditable(true);
    inputPriceSameFormat.addKeyListener( this );
    panelNorth.add( inputPriceSameFormat );


    inputNumberSameFormat.setEditable(true);
    inputNumberSameFormat.addKeyListener( this );
    panelNorth.add( inputNumberSameFormat );


    textOutputAreaPriceOfKind.setEditable(false);
    panelCenter.add(textOutputAreaPriceOfKind);

    buttonCalculatePriceOfKind.addActionListener(this);
    buttonCalculatePriceOfKind.setActionCommand("PitonCalculatePriceOfKind");
    // GridLayout ignores the "Center" and "South" names passed to add, so the buttons appear in
    // the order they are added.
    panelSouth.add("Center", buttonCalculatePriceOfKind);

    buttonClearPriceOfKind.addActionListener(this);
    buttonClearPriceOfKind.setActionCommand("PitonClearPriceOfKind");
    panelSouth.add("Center",buttonClearPriceOfKind);

    buttonAddPriceOfKind.setActionCommand("PitonAddPriceOfKind");
    buttonAddPriceOfKind.addActionListener(this);
    panelSouth.add("Center",buttonAddPriceOfKind);

    buttonHelpPriceOfKind.addActionListener(this);
    buttonHelpPriceOfKind.setActionCommand("PitonHelpPriceOfKind");
    panelSouth.add("Center",buttonHelpPriceOfKind);

    buttonExitPriceOfKind.setActionCommand("PitonExitPriceOfKind");
    buttonExitPriceOfKind.addActionListener(this);
    panelSouth.add("South", buttonExitPriceOfKind);

    // windowClosing only runs if whoever creates this frame registers it as its own window
    // listener; the constructor does not do that.
    setSize(639,500);
    presqueQuit=false;
    setBackground(Color.white);
    validate();
    show();
    }




  /**
  *  PROCESS THE COMMAND HERE
  */
  public void actionPerformed( ActionEvent e )
  {
    // Each action command matches at most one of these strings, so the separate first if still
    // leads to at most one handler per click.
    if (e.getActionCommand().equals("PitonCalculatePriceOfKind")) calculatePriceOfKind();
    if (e.getActionCommand().equals("PitonHelpPriceOfKind")) ENhelpVPOAK();
    else if(e.getActionCommand().equals("PitonAddPriceOfKind")) addThing();
    else if(e.getActionCommand().equals("PitonClearPriceOfKind")) clearInputFieldENVPOK();
    else if (e.getActionCommand().equals("PitonExitPriceOfKind")) exitQuit();
  }

  /**
  *  COMMAND FOR THE MANAGEMENT OF THE INPUT
  */

public void addThing()     // COMMAND FOR THE ADD BUTTON
  {
// Validates the fields in the order size, price, count and stops at the first bad one with a
// message and focus on that field. Only when all three pass does it count the format, add its
// total and redraw the list.
error=false;    
try
    {                         // ENTERING IN THE FORMAT SIZE
      // A non-numeric text throws NumberFormatException, which sets error; a valid 0 is caught by
      // the check below.
      varDoublessf=Double.valueOf(inputSizeSameFormat.getText()).doubleValue();
    }
    catch (ArithmeticException | NumberFormatException e)
      {
        error=true;
      }
    if (error || varDoublessf==0)
      {
        cTOutputAreaPriceOfKind=
          "ERROR : Size of the same format must be only ( NUMBER ) and ( . ) " +
          "and ( not ZERO ).";
        textOutputAreaPriceOfKind.setText(cTOutputAreaPriceOfKind);
        inputSizeSameFormat.requestFocus();
        return;
      }
      DoubleVecteur=new Double(varDoublessf);
      // The size is stored before the other fields are known, so each later failure must remove it
      // again.
      DoubleVSizeSameFormat.addElement(DoubleVecteur);
      error=false;

      try
      {                       //ENTERING IN THE PRICE OF A KIND
        // Unlike size and count, a price of zero is accepted.
        varDouble=Double.valueOf(inputPriceSameFormat.getText()).doubleValue();
      }
      catch(ArithmeticException | NumberFormatException e)
      {
        error=true;
      }
      if (error)
      {
        // KEEP THE VECTORS ALIGNED WITH formatCounter
        DoubleVSizeSameFormat.removeElementAt(DoubleVSizeSameFormat.size()-1);
        cTOutputAreaPriceOfKind=
          "ERROR : Price of the same format must be only ( NUMBER ) and ( . )." +
          "\n\n";
        textOutputAreaPriceOfKind.setText(cTOutputAreaPriceOfKind);
        inputPriceSameFormat.requestFocus();
        return;
      }
      DoubleVecteur=new Double(varDouble);
      DoubleVPriceSameFormat.addElement(DoubleVecteur);
      error=false;
    
      
      try
      {                    // HOW MANY THERE IS ON THAT FORMAT
        // Integer.valueOf rejects decimals, so a count such as 2.5 is reported as an error.
        varInt=Integer.valueOf(inputNumberSameFormat.getText()).intValue();
      }
      catch (ArithmeticException | NumberFormatException e)
      {
        error=true;
      }
      if (error || varInt==0)
      {
        // KEEP THE VECTORS ALIGNED WITH formatCounter
        DoubleVSizeSameFormat.removeElementAt(DoubleVSizeSameFormat.size()-1);
        DoubleVPriceSameFormat.removeElementAt(DoubleVPriceSameFormat.size()-1);
        cTOutputAreaPriceOfKind=
          "ERROR : How many of the same format must be only ( NUMBER ) and ( " +
          "not ZERO ).";
        textOutputAreaPriceOfKind.setText(cTOutputAreaPriceOfKind);
        inputNumberSameFormat.requestFocus();
        return;
      }
      
      
      IntVecteur=new Integer(varInt);
      IntVNumberSameFormat.addElement(IntVecteur);
    
      formatCounter++;
      // Example: price 2.5 and count 4 give a format total of 10.0; the size is shown but takes no
      // part in the price.
      totalOfAnItem=varDouble*varInt;     // CALCULATE THE TOTAL PRICE OF A FORMAT
      grostotal+=totalOfAnItem;
    
      DoubleVecteur =new Double(totalOfAnItem);
      DoubleVtotalOfAnItem.addElement(DoubleVecteur);

      cTOutputAreaPriceOfKind="";
      // The whole list is rebuilt from index 0 each time, so earlier formats stay visible and the
      // text grows with every add.
      for (int i=0;i<formatCounter;++i)
        {
          cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "Item number = " + (i + 1);
          cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "\nSize of the same format = " +
           DoubleVSizeSameFormat.elementAt(i);
          cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "\nPrice of the same format = " +
           DoubleVPriceSameFormat.elementAt(i);
          cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "\nNumber of same format = " +
           IntVNumberSameFormat.elementAt(i);
          cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "\nTotal price of that format = " +
           DoubleVtotalOfAnItem.elementAt(i) + "\n\n";
        }
    
      cTOutputAreaPriceOfKind=cTOutputAreaPriceOfKind + "\nTotal price of all item = " + grostotal + "\n\n";
      textOutputAreaPriceOfKind.setText(cTOutputAreaPriceOfKind);


      // Fields are cleared only on success; after an error they keep the bad text so it can be
      // corrected.
      clearInputFieldENVPOK();
  }


  /**
  *
  *  View the price of a kind.
  */

  public void calculatePriceOfKind()       // CALCULATE THE PRICE OF A KIND
  {
    // Before any successful add, Calculate shows how to enter items instead.
    if (formatCounter==0)
      {
        cTOutputAreaPriceOfKind="ERROR : You must enter some items before calculate it.\n";
        cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "Enter value in the three input " +
                            "section and after press\n";
        cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "( validate and add ) button. See " +
                            "the help for detailled help.\n";
        textOutputAreaPriceOfKind.setText(cTOutputAreaPriceOfKind);
        return;
      }
      cTOutputAreaPriceOfKind="Please wait...";
      cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "\n\nOK...\n\nFOR THE MOMENT, IT NOT " +
                          "CALCULATED WHAT YOU ENTRED,\n";
      cTOutputAreaPriceOfKind = cTOutputAreaPriceOfKind + "BUT FUTURE RELEASE WILL DO...\n";
      textOutputAreaPriceOfKind.setText(cTOutputAreaPriceOfKind);
  }


  /**
  *  CLEAR THE INPUT SECTION
  */

  public void clearInputFieldENVPOK(){           // CLEAR THE INPUT SECTION

    // Only the three inputs are emptied; the stored formats, counter and grand total stay.
    inputNumberSameFormat.setText("");
    inputSizeSameFormat.setText("");
    inputPriceSameFormat.setText("");
    }




  /**
  *  COMMAND: CLOSE THIS WINDOW BY DELETING THE FRAME
  */

  public void exitQuit() {
    // A second call, for instance the close box after the Exit button, finds the flag set and does
    // nothing.
    if (!presqueQuit) {
      presqueQuit=true;
        dispose();
      }
  }



  /**
  *
  *  BEGINNING OF THE KEY LISTENER SECTION
  */
  public void keyPressed(KeyEvent k)
  {
    // Enter yields the newline character 10; any other key falls through to normal typing.
    if (k.getKeyChar() == KEY_ENTER) addThing();
  }
  public void keyReleased(KeyEvent k)
  {
  }
  public void keyTyped(KeyEvent k)
  {
  }
  /**
  *
  *  END OF KEY LISTENER SECTION
  */
  public void update(Graphics g) {}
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
END OF FILE "ENVPOAK.java"
*********************************************************************************/
