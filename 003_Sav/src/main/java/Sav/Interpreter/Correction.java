/*
 * A dialog of the given parent and modality holding one Courier TextArea, 380 by 100, that starts
 * hidden. Its close box only hides it, so it can be shown again with its text kept.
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
 * Corrected form of the statements with errors, shown after Analyze.
 */
public class Correction extends Dialog {
  TextArea textArea = new TextArea();
public Correction(Frame parent, boolean modal) {
  super(parent, modal);
  setLayout(new BorderLayout(0,0));
  setFont(new Font("Courier", Font.PLAIN, 12));
  setSize(380, 100);
  setVisible(false);
  add("Center", textArea);
  setTitle("Correction");
  addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent event) { setVisible(false); }
  });
}
}
