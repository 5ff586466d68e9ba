/*
 * Displays fixed, read-only instructions for importing table data in a cyan text area filling the
 * dialog. The constructor sizes the dialog and places it near the lower right corner of the
 * screen. The window listener only hides it on close, so the instance can be reused, and a title
 * argument overrides the constructor's title.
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

public class HPrepare extends Dialog {
  /**
   * The no-argument TextArea shows both scrollbars, unlike the scrollbar-free area in the advices
   * dialog.
   */
  TextArea textArea = new TextArea();
public HPrepare(Frame parent, String title, boolean modal) {
  this(parent, modal);
  setTitle(title);
}
public HPrepare(Frame parent, boolean modal) {
  super(parent, modal);

  setLayout(new BorderLayout(0,0));
  setFont(new Font("SansSerif", Font.PLAIN, 11));
  setSize(400, 240);
  setVisible(false);

    textArea.setEditable(false);
    add("Center", textArea);
    textArea.setBackground(Color.cyan);
    textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
    textArea.setBounds(0,0,400,240);

  setTitle("Data for Z Navigator");
  textArea.setText("	PREPARE NAVIGATION\n"+
	"\n"+
	" If you need import table data for navigation, you can do it\n"+
	" without knowledge of Z language.\n"+
	" 1. Generate Z statements via Script>Insert... menu.\n"+
	" - For declaring database: select existent .ass file or enter\n"+
	"   in the \"File name\" field a new name, for example MyDB.ass .\n"+
	" - For reading table data: select .tab file.\n"+
	" 2. Execute statements (Ctrl+Enter short key).\n"+
	"\n"+
	" See and try to import .tab files from Ex/Navigator example."
  );
  addWindowListener(new SymWindow(this));

  // place the dialog near the lower right corner of the screen
  Toolkit tk = Toolkit.getDefaultToolkit();
  Dimension dim = tk.getScreenSize();
  // With setSize(400, 240) on a 1280x1024 screen, x = 1280-400 = 880 and y = 1024-240-70 = 714, so
  // it sits higher than the advices dialog's 30-pixel margin would place it.
  int xp = dim.width-getBounds().width;
  int yp = dim.height-getBounds().height-70;
  setLocation(xp,yp);
}
static class SymWindow extends WindowAdapter {
  private final HPrepare prepare;
  SymWindow(HPrepare prepare) { this.prepare = prepare; }

  /**
   * Hiding keeps the instance alive for a later show.
   */
  public void windowClosing(WindowEvent event) { prepare.setVisible(false); }
}
}
