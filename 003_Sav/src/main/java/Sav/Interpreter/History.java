/*
 * A Courier TextArea dialog, 380 by 300, hidden at start, with dirName and fileName kept beside
 * it. The close box only hides it, so the text survives until it is shown again.
 */
package Sav.Interpreter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Text of the executed statements; File > Save History As writes it.
 */
public class History extends Dialog {
  TextArea textArea = new TextArea();
  String dirName, fileName;
public History(Frame parent, boolean modal) {
  super(parent, modal);
  setLayout(new BorderLayout(0,0));
  setFont(new Font("Courier", Font.PLAIN, 12));
  setSize(380, 300);
  setVisible(false);
  add("Center", textArea);
  setTitle("History");
  addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent event) { setVisible(false); }
  });
}
}
