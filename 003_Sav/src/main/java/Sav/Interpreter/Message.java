/*
 * Lists messages for the owning Entry window and lets the user jump to one: an action on a list
 * item moves the Entry text area's caret to that item's stored position. The constructor casts the
 * parent frame to Entry, so it must be given an Entry. The listener reads Entry's errCount,
 * wPosition, textArea and entryText as shared state and expects wPosition to have at least
 * errCount slots. Two status bars sit side by side in the bottom panel.
 */
package Sav.Interpreter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import symantec.itools.awt.StatusBar;

public class Message extends Dialog {
  Entry entry;
  /**
   * Holds the caret offset last jumped to, in current text-area coordinates; it keeps its value
   * after the listener returns.
   */
  int selectedPosition;
  List list = new List(4);
  Panel panel1 = new Panel();
  StatusBar sbEntryLine = new StatusBar();
  StatusBar sbDataLine = new StatusBar();
public Message(Frame parent, String title, boolean modal) {
  this(parent, modal);
  setTitle(title);
}
public Message(Frame parent, boolean modal) {
  super(parent, modal);
  // Throws ClassCastException if the parent is any other Frame subclass.
  entry = (Entry)parent;

  setLayout(new BorderLayout(0,0));
  setFont(new Font("Dialog", Font.PLAIN, 11));
  setSize(380, 100);
  setVisible(false);

  add("Center", list);
  list.setBounds(0,0,380,80);
  panel1.setLayout(null);
  add("South", panel1);

  panel1.setBackground(Color.lightGray);
  panel1.setBounds(0,80,380,20);
  // Each property has its own try, so one veto does not skip the rest; a vetoed value is dropped
  // silently.
  try {
	sbEntryLine.setBevelStyle(StatusBar.BEVEL_LOWERED);
  } catch (PropertyVetoException e) { }
  try {
	sbEntryLine.setIPadBottom(0);
  } catch (PropertyVetoException e) { }
  try {
	sbEntryLine.setPaddingRight(1);
  } catch (PropertyVetoException e) { }
  try {
	sbEntryLine.setPaddingBottom(1);
  } catch (PropertyVetoException e) { }
  try {
	sbEntryLine.setPaddingTop(1);
  } catch (PropertyVetoException e) { }
  try {
	sbEntryLine.setIPadTop(0);
  } catch (PropertyVetoException e) { }
  try {
	sbEntryLine.setPaddingLeft(1);
  } catch (PropertyVetoException e) { }
  panel1.add(sbEntryLine);
  sbEntryLine.setBounds(0,0,100,20);
  try {
	sbDataLine.setBevelStyle(StatusBar.BEVEL_LOWERED);
  } catch (PropertyVetoException e) { }
  try {
	sbDataLine.setIPadBottom(0);
  } catch (PropertyVetoException e) { }
  try {
	sbDataLine.setPaddingRight(1);
  } catch (PropertyVetoException e) { }
  try {
	sbDataLine.setPaddingBottom(1);
  } catch (PropertyVetoException e) { }
  try {
	sbDataLine.setPaddingTop(1);
  } catch (PropertyVetoException e) { }
  try {
	sbDataLine.setIPadTop(0);
  } catch (PropertyVetoException e) { }
  try {
	sbDataLine.setPaddingLeft(1);
  } catch (PropertyVetoException e) { }
  panel1.add(sbDataLine);
  sbDataLine.setBounds(100,0,100,20);

  setTitle("Message");
  addWindowListener(new SymWindow(this));

  Action listener = new Action();
  list.addActionListener(listener);
}
class Action implements ActionListener {
  public void actionPerformed(ActionEvent event) {
	int ind = list.getSelectedIndex();
	// Only indexes below errCount map to stored positions. Any other selection, or none (index
	// -1), skips the caret move but still brings Entry forward.
	if (ind >= 0 && ind < entry.errCount) {
	// A negative stored position means the message has no location, so the caret stays where it
	// is.
	if (entry.wPosition[ind] >= 0) {
	// shift the stored position by the text added before the entry text
	int dif = entry.textArea.getText().length()-entry.entryText.length();
	// Example: stored position 15, text area now 120 characters long, entryText 100 long, so dif =
	// 20 and the caret goes to 35.
	selectedPosition = entry.wPosition[ind]+dif;
	entry.textArea.setCaretPosition(selectedPosition);
	}
	}
	// Runs for every action, whether or not the caret moved, returning the user to Entry with
	// focus in its text.
	entry.show();
	entry.textArea.requestFocus();
  }
}
static class SymWindow extends WindowAdapter {
  private final Message message;
  SymWindow(Message message) { this.message = message; }

  /**
   * Hiding keeps the list and status bars for reuse.
   */
  public void windowClosing(WindowEvent event) {	message.setVisible(false); }
}
}
