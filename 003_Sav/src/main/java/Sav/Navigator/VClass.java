/*
 * Opens a database file named by argument or chosen in a file dialog, lists its contents entries,
 * and opens a relation window for an activated entry. prepare records the path and resets the
 * list, the relation window and the connection. fill opens a DBConnection and runs a statement
 * whose printed output, split into lines, fills the list. Activating an item calls makeVRelation,
 * which prepares, positions, fills and shows the single VRelation reused for every item. The
 * connection lives in dbc and is closed by prepare or dispose.
 */
package Sav.Navigator;

import Sav.Processor.Concept;
import Sav.Z.DBConnection;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;

public class VClass extends Frame {
  Frame parent;
  String basePath;
  VRelation vr;
  KeyAdapter1 ka1;
  Help hlp;
  Dimension dim;
  DBConnection dbc;
  Panel panel1 = new Panel();
  Button bOpen = new Button();
  Button bHelp = new Button();
  List list = new List(4);
  /**
   * In LOAD mode its show call blocks until the user picks a file or cancels.
   */
  FileDialog openFileDialog = new FileDialog(this);
public VClass() {
  ka1 = new KeyAdapter1(this);
  hlp = new Help(this, false);
  dim = Toolkit.getDefaultToolkit().getScreenSize();
  setLayout(new BorderLayout(0,0));
  setFont(new Font("Helvetica", Font.PLAIN, 11));
  setSize(116, 200);
  setVisible(false);

  panel1.setLayout(null);
  add("North", panel1);

  panel1.setBackground(Color.lightGray);
  panel1.setBounds(0,0,116,20);
  bOpen.setLabel("Open");
  panel1.add(bOpen);
  bOpen.setBounds(0,0,54,20);
  bHelp.setLabel("Help");
  panel1.add(bHelp);
  bHelp.setBounds(54,0,54,20);
  add("Center", list);
  list.setFont(new Font("Helvetica", Font.PLAIN, 11));
  list.setBounds(0,20,116,180);
  openFileDialog.setMode(FileDialog.LOAD);
  openFileDialog.setTitle("Base Open");

  addWindowListener(new SymWindow(this));

  SymMouse smouse = new SymMouse(this);
  bOpen.addMouseListener(smouse);
  bHelp.addMouseListener(smouse);

  openFileDialog.setDirectory(".");

  ActionListener1 listener = new ActionListener1();
  list.addActionListener(listener);

  list.addKeyListener(ka1);

  vr = new VRelation(this, false);
  // place the help dialog near the lower right corner of the screen
  int xp = dim.width-hlp.getBounds().width;
  // hlp is already sized 280x270 by its constructor, so a 1024x768 screen places it at x=744,
  // y=768-270-100=398.
  int yp = dim.height-hlp.getBounds().height-100;
  hlp.setLocation(xp,yp);
}
public VClass(Frame parent) {
  this();
  this.parent = parent;
}
public VClass(String title) {
  this();
  setTitle(title);
}
void addVRelation(VRelation vr) throws Exception {
  Rectangle r = this.getBounds();
  Rectangle r1 = vr.getBounds();
  // position only a window that has not been placed yet: below this one if it fits, else at the screen bottom
  if (r1.y == 0) {
	  // Example: screen height 768, this window at y=0 with height 200 gives 768-0-200-30 = 538 of
	  // room. A shorter relation window goes at y=200; otherwise it goes to y=768-height-30.
	  if (dim.height-r.y-r.height-30 > r1.height) {
	    vr.setLocation(r.x, r.y+r.height);
	  }
	  else {
		vr.setLocation(r.x, dim.height-r1.height-30);
}
  }
}
/**
 * Counts occurrences of ch with repeated indexOf, starting just past the previous hit; indexOf
 * returns -1 when none remain, ending the loop. For example, "a,b,c" with ',' gives 2, and an
 * empty string gives 0.
 */
int countChar(String s, char ch) {
  int i, j; int n = 0; int len = s.length();
  for (i=j=0; (i = s.indexOf(ch, j)) < len && i >= 0; j=i+1) {
	  n++;
  }
  return n;
}
/**
 * Closes the connection after the window is released; a close failure is printed, not thrown.
 */
public void dispose() {
	super.dispose();
	try {
	if (dbc != null)
		dbc.close();
	}
	catch(IOException ioe) {ioe.printStackTrace();}
}
public void fill() throws Exception {
  // Backslashes become forward slashes before the path reaches DBConnection; basePath must have
  // been set by prepare, or replace throws NullPointerException.
  dbc = new DBConnection(basePath.replace('\\','/'), false);
  fillList("$printName(, ($Contents))", list);
}
void fillList(String sentence, List list) throws Exception {
	// The statement's output collects in the connection's StringWriter; an empty buffer means
	// nothing to list, and the writer is then left in place.
	dbc.createStatement(sentence).execute();
	StringWriter sw = dbc.getStringWriter();
	if (sw.getBuffer().length() == 0)
		return;
	// Swapping in a fresh writer keeps later statements' output from being appended to this text.
	dbc.setStringWriter(new StringWriter());
	String str = sw.getBuffer().toString();
	// Splitting on both CR and LF drops empty tokens, so CRLF line endings add no blank items.
	StringTokenizer st = new StringTokenizer(str, "\n\r");
	for (int i = 0; st.hasMoreTokens(); ) {
		String line = st.nextToken();
		// Lines for which Concept.isSpecific returns true are left out of the list.
		if (!Concept.isSpecific(line)) {
		  list.add(line); i++;
		}
	}
}
void helpAction() {
	hlp.show();
}
/**
 * Builds one value from selected indexes: an empty array gives "", one index gives that item's
 * wrapped name alone, and several give the wrapped names comma-separated inside braces, such as
 * {wrap(a),wrap(b)}.
 */
String listToString(List list, int[] ii) {
	StringBuffer sb = new StringBuffer();
	if (ii.length == 0)
		return "";
	if (ii.length > 1) {
	sb.append("{");
	}
	for (int i=0; i<ii.length; i++) {
	  if (i > 0) {
	    sb.append(",");
	  }
	  sb.append(wrap(list.getItem(ii[i])));
	}
	if (ii.length > 1) {
	sb.append("}");
	}
	return sb.toString();
}
/**
 * With a path argument it prepares, fills and shows directly; otherwise the open dialog asks for a
 * file, and the process exits if the user cancels. Any exception disposes the window and exits.
 */
public static void main(String args[]) {
  String basePath = null;
  if (args.length > 0)
    basePath = args[0];
  VClass vc = new VClass();
  try {
  if (basePath == null) {
	  vc.openAction();
	  if (vc.basePath == null)
		  System.exit(0);
  }
  else {
	vc.prepare(basePath);
	vc.fill();
	vc.show();
  }
  }
  catch(Exception e) {
	e.printStackTrace();
	vc.dispose();
	System.exit(0);
  }
}
void makeVRelation() throws Exception {
	 int index = list.getSelectedIndex();
	 list.deselect(index);
	 vr.prepare(list.getItem(index));
	 // addVRelation moves the window only while its y is still 0, so a window already placed keeps
	 // its position on later activations.
	 addVRelation(vr);
	 vr.fill();
	 vr.show();
}
void openAction() throws Exception {
	  openFileDialog.setFile("*.ass");
	  openFileDialog.show();
	  String fileName = openFileDialog.getFile();
	  String directory = openFileDialog.getDirectory();
	  // A cancelled dialog returns a null file name; nothing is reset, and the current base stays
	  // open.
	  if (fileName == null) {
	    return;
	  }
	  String basePath = directory+fileName;
	  prepare(basePath);
	  fill();
	  show();
}
/**
 * Must run before fill: it records the path, clears the relation window and list, and closes any
 * open connection so fill can open a new one.
 */
public void prepare(String basePath) throws IOException {
	   this.basePath = basePath;
	   if (vr != null)
		   vr.clear();
	   list.removeAll();
	   if (dbc != null) {
		   dbc.close();
		   dbc = null;
	   }
	   // The title shows the same forward-slash path that fill passes to DBConnection.
	   setTitle("Contents-"+basePath.replace('\\','/'));
}
String wrap(String name) {
	return Concept.wrap(name);
}
static class SymWindow extends WindowAdapter {
  private final VClass vc;
  SymWindow(VClass vc) { this.vc = vc; }

  public void windowClosing(WindowEvent event) {
	vc.setVisible(false);
	vc.dispose();
	// A VClass started from main has no parent, so closing it ends the process; one opened with a
	// parent frame is only disposed.
	if (vc.parent == null)
	    System.exit(0);
  }
}
static class KeyAdapter1 extends KeyAdapter {
  private final VClass vc;
  KeyAdapter1(VClass vc) { this.vc = vc; }
      public void keyReleased(KeyEvent event) {
	// F1 pressed while the list has focus opens the help dialog when the key is released.
	if (event.getKeyCode() == KeyEvent.VK_F1)
	  vc.helpAction();
      }
}
class ActionListener1 implements ActionListener {
  public void actionPerformed(ActionEvent event) {
	try {
	   makeVRelation();
	}
	catch (Exception e) {
		// Errors while building the relation window are printed, and the list keeps working.
		e.printStackTrace();
	}
	}
}
/**
 * One listener serves both buttons and tells them apart by comparing the event source with each.
 */
static class SymMouse extends MouseAdapter {
  private final VClass vc;
  SymMouse(VClass vc) { this.vc = vc;}
  public void mouseClicked(MouseEvent event) {
    Object target = event.getSource();
	if (target == vc.bOpen) {
	 try {
       vc.openAction();
	 }
	 catch (Exception e) {
		 e.printStackTrace();
     }
	}
	else if (target == vc.bHelp) {
	  vc.helpAction();
	}
  }
}
}
