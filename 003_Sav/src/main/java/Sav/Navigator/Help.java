/*
 * Shows key and mouse instructions for navigating tables in a read-only text area that fills the
 * dialog. Closing only hides it, so the VClass frame that creates it can keep one instance, place
 * it itself and show it again on each help request.
 */
package Sav.Navigator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Help extends Dialog {
  TextArea textArea = new TextArea();
public Help(Frame parent, String title, boolean modal) {
  this(parent, modal);
  setTitle(title);
}
public Help(Frame parent, boolean modal) {
  super(parent, modal);

  setLayout(new BorderLayout(0,0));
  setFont(new Font("Helvetica", Font.PLAIN, 12));
  setSize(280, 270);
  setVisible(false);

    textArea.setEditable(false);
    add("Center", textArea);
    textArea.setBackground(Color.cyan);
    textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
    textArea.setBounds(0,0,280,270);

	// This is set after super; the three-argument constructor's later setTitle replaces it.
	setTitle("Nova Z Navigator 1.3 99/09, (c) 1998-99 Nova");
	textArea.setText(" Arrow, Space      - Selecting\n"+
	" LMouseClick       - Selecting\n"+
	" LMouseDblClick        - Activating\n"+
	"\n"+
	" Imaging table of objects featured\n"+
	" some attribute values.\n"+
	" ------------------------------------------\n"+
	" 1.Activate item in Contents window.\n"+
	" 2.To set source attribute values,\n"+
	" - Activate items in Attributes window.\n"+
	"   You must look lists of attribute values.\n"+
	" - Select the wanted attribute values.\n"+
	"   Conjunction of values: \n"+
	"   OR for one list, AND for different lists.\n"+
	" 3.To image target table,\n"+
	" - Select items in Attributes window.\n"+
	" - Click View button."
	);

  addWindowListener(new SymWindow(this));
}
static class SymWindow extends WindowAdapter {
  private final Help help;
  SymWindow(Help help) { this.help = help; }

  /**
   * Hiding keeps the instance for later helpAction calls.
   */
  public void windowClosing(WindowEvent event) { help.setVisible(false); }
}
}
