/*
 * Builds an ownerless modal dialog, centred on the screen, with the read-only text above and the
 * prompt, answer field and OK button below. One Action instance serves both the button and the
 * field, whose action event fires on Enter. The Action and the close box only hide the dialog,
 * which ends the modal wait so the caller can read the field afterwards.
 */
package Sav.Processor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal question with a text, a prompt and an answer field; its button, Enter and the close box
 * close it.
 */
class Quiz extends Dialog {
  TextArea textArea = new TextArea("", 4, 40, TextArea.SCROLLBARS_NONE);
  TextField field = new TextField(16);
  Button okButton = new Button("OK");

Quiz(String title, String text, String prompt) {
  super((Frame)null, title, true);
  setLayout(new BorderLayout(0,0));
  textArea.setText(text);
  textArea.setEditable(false);
  add("Center", textArea);
  Panel panel1 = new Panel();
  panel1.add(new Label(prompt));
  panel1.add(field);
  panel1.add(okButton);
  add("South", panel1);
  setSize(420, 180);
  Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
  // Centres the fixed 420 by 180 size: on a 1920 by 1080 screen the corner lands at 750, 450.
  setLocation((dim.width-420)/2, (dim.height-180)/2);

  Action action = new Action();
  okButton.addActionListener(action);
  field.addActionListener(action);
  addWindowListener(new SymWindow());
}
class Action implements ActionListener {
  public void actionPerformed(ActionEvent event) { setVisible(false); }
}
class SymWindow extends WindowAdapter {
  public void windowClosing(WindowEvent event) { setVisible(false); }
}
}
