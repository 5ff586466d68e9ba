/*
 * Shows fixed, read-only advice text in a dialog that the constructor pins to the lower right of
 * the screen. Closing the window only hides it, so the same instance can be shown again with its
 * text and position kept. A title argument, when given, replaces the fixed title set in the
 * constructor.
 */
package Sav.Interpreter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class HAdvices extends Dialog {
  /**
   * Zero rows and columns are given with no scrollbars; the BorderLayout center stretches the area
   * to the dialog, so its size comes from setSize.
   */
  TextArea textArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
public HAdvices(Frame parent, String title, boolean modal) {
  this(parent, modal);
  setTitle(title);
}
public HAdvices(Frame parent, boolean modal) {
  super(parent, modal);

  setLayout(new BorderLayout(0,0));
  setBackground(Color.white);
  setFont(new Font("Helvetica", Font.PLAIN, 11));
  setSize(300, 250);
  setVisible(false);

    textArea.setEditable(false);
    add("Center", textArea);
    textArea.setBackground(Color.cyan);
    textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    textArea.setBounds(0,0,300,250);

  setTitle("General advices");
  textArea.setText("	GENERAL ADVICES\n"+
	"\n"+
	" Full description of Z Language is in Doc/Index.html\n"+
	" or in Doc/ZLanguage.doc, use outer tools.\n"+
	"\n"+
	" Simple Z programs are in the Ex/Interpreter\n"+
	" directory, use File>Open... menu.\n"+
	"\n"+
	" Text area is editable in Entry, History, and Report\n"+
	" windows, use standard keyboard:\n"+
	" Shift+arrow - Select,\n"+
	" Ctrl+C (Ctrl+Ins) - Copy,\n"+
	" Ctrl+X (Shift+Del) - Cat,\n"+
	" Ctrl+V (Shift+Ins) - Paste,\n"+
	" Ctrl+Z - Undo."
  );
  addWindowListener(new SymWindow(this));

  // place the dialog at the lower right corner of the screen
  Toolkit tk = Toolkit.getDefaultToolkit();
  Dimension dim = tk.getScreenSize();
  // getBounds already reflects setSize(300, 250). On a 1024x768 screen the dialog lands at x=724
  // and y=768-250-30=488, 30 pixels above the bottom edge.
  int xp = dim.width-getBounds().width;
  int yp = dim.height-getBounds().height-30;
  setLocation(xp,yp);
}
static class SymWindow extends WindowAdapter {
  private final HAdvices advices;
  SymWindow(HAdvices advices) { this.advices = advices; }

  /**
   * Hides rather than disposes, so the dialog object stays usable for later show calls.
   */
  public void windowClosing(WindowEvent event) { advices.setVisible(false); }
}
}
