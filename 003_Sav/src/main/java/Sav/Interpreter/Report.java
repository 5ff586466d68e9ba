/*
 * A dialog of one Courier TextArea, 380 by 200, created hidden. Closing it only hides it, which
 * keeps its text for the next showing.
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
 * Output printed by the executed statements.
 */
public class Report extends Dialog {
  TextArea textArea = new TextArea();
public Report(Frame parent, boolean modal) {
  super(parent, modal);
  setLayout(new BorderLayout(0,0));
  setFont(new Font("Courier", Font.PLAIN, 12));
  setSize(380, 200);
  setVisible(false);
  add("Center", textArea);
  setTitle("Report");
  addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent event) { setVisible(false); }
  });
}
}
