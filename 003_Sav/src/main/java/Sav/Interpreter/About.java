/*
 * Builds a fixed-layout about dialog whose constructor places labels, an OK button, an animated
 * component and a scrolling message list at absolute pixel positions. An inner listener on the
 * button hides and disposes the dialog. The title-taking constructor delegates to the two-argument
 * one and then overrides the title it set.
 */
package Sav.Interpreter;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import symantec.itools.multimedia.Firework;
import symantec.itools.multimedia.ScrollingText;

public class About extends Dialog {
  Button okButton = new Button();
  Label label0 = new Label();
  Label label1 = new Label();
  Label label2 = new Label();
  Label label3 = new Label();
  Label label4 = new Label();
  Label label5 = new Label();
  Firework firework1 = new Firework();
  ScrollingText scrollingText1 = new ScrollingText();

public About(Frame parent, String title, boolean modal) {
  this(parent, modal);
  setTitle(title);
  }
public About(Frame parent, boolean modal) {
	super(parent, modal);

  // With a null layout, each child stays exactly where its setBounds call puts it, and resizing
  // the dialog will not move anything.
  setLayout(null);
  setBackground(Color.lightGray);
  setSize(400, 264);
  setVisible(false);
  okButton.setLabel("OK");
  add(okButton);
  okButton.setBounds(156, 216, 95, 24);
  label0.setText("Nova Z Interpreter 1.3 99/09");
  add(label0);
  label0.setFont(new Font("Dialog", Font.BOLD, 24));
  label0.setBounds(48, 36, 336, 36);
  label1.setText("- interactive Z language interface with");
  add(label1);
  label1.setFont(new Font("Dialog", Font.PLAIN, 16));
  label1.setBounds(48, 72, 264, 24);
  label2.setText("the Nova Associative Processor 2.3.");
  add(label2);
  label2.setFont(new Font("Dialog", Font.BOLD, 16));
  label2.setBounds(48, 96, 264, 16);
  label3.setText("©  1997 - 99 Nova. All Rights Reserved.");
  add(label3);
  label3.setFont(new Font("Dialog", Font.PLAIN, 12));
  label3.setBounds(48, 120, 228, 16);
  label4.setText("Author: Alex Sample");
  add(label4);
  label4.setFont(new Font("Dialog", Font.PLAIN, 13));
  label4.setBounds(48, 144, 228, 24);
  label5.setText("Licensed to:");
  add(label5);
  label5.setFont(new Font("Dialog", Font.PLAIN, 13));
  label5.setBounds(48, 180, 108, 24);
  add(firework1);
  firework1.setBounds(324, 84, 24, 60);
  // Each setter has its own try, so a vetoed property does not skip the ones after it; a veto is
  // ignored and that property keeps its default.
  try {
    scrollingText1.setScrollInterval(200);
  } catch (PropertyVetoException e) { }
  try {
    scrollingText1.setScrollUnit(2);
  } catch (PropertyVetoException e) { }
  try {
    String aNewList[] = {"Example Corp","ID 9909011"};
    scrollingText1.setMessageList(aNewList);
  } catch (PropertyVetoException e) { }
  add(scrollingText1);
  scrollingText1.setBounds(228,180,84,24);

  // The three-argument constructor replaces this title, because it calls setTitle after this
  // constructor returns.
  setTitle("About");
	Action okAction = new Action();
  okButton.addActionListener(okAction);
}
/**
 * This is an inner class, so it can call the enclosing dialog's setVisible and dispose directly.
 */
class Action implements ActionListener {
  public void actionPerformed(ActionEvent event) {
	setVisible(false);
	dispose();
  }
}
}
