/*
 * A non-modal dialog that lists the values one attribute takes for the current content and lets
 * the user pick some of them. fill hands the loading to a ClassFilling that it starts, and fill1
 * queries the database and copies each output line into the list. getSentence turns the picked
 * values into a constraint that VRelation1 reads, and a double-click or Enter on the list opens a
 * fresh VRelation1. number is the dialog's index in the parent VRelation's vc1Vec and is kept in
 * step when a dialog closes.
 */
package Sav.Navigator;

import Sav.Z.DBConnection;
import Sav.Z.Statement;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringWriter;
import java.util.StringTokenizer;

class VClass1 extends Dialog {
	VClass vc;
	/**
	 * Position of this dialog in vc.vr.vc1Vec; VRelation.addVClass1 sets it, and SymWindow lowers
	 * it when an earlier dialog closes.
	 */
	int number;
	DBConnection dbc;

	String content;
	String attribute;
	List list = new List(4);
	boolean isDisposed;

	VClass1(Frame parent, boolean modal) {
		super(parent, modal);
//{{INIT_CONTROLS
		vc = (VClass) parent;
		setLayout(new BorderLayout(0, 0));
		setFont(new Font("Helvetica", Font.PLAIN, 11));
		setSize(114, 200);
		setVisible(false);
		list.setMultipleMode(true);
		add("Center", list);
		list.setBounds(0, 0, 114, 200);
//}}

//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
//}}

		ActionListener1 ala = new ActionListener1();
		list.addActionListener(ala);
		list.addKeyListener(vc.ka1);
	}

	public void dispose() {
		super.dispose();
		// Switches off the connection's commutator so a running fill stops; dbc is only set in
		// fill1, so there is none to stop before fill1 runs.
		if (dbc != null)
			dbc.getCommutator().setOff(true);
		isDisposed = true;
	}

	void fill() throws Exception {
		new ClassFilling(this).start();
	}

	void fill1() throws Exception {
		setTitle("I...");
		dbc = new DBConnection(vc.basePath, false);
		boolean sing;
		// A dialog made for the content itself needs no probe. Otherwise the attribute is printed
		// first and counted as single-valued when the output holds exactly one newline, e.g. "x\n"
		// gives sing true and "x\ny\n" gives false.
		if (attribute.equals(content))
			sing = true;
		else {
			String query = "$printName(, ("+vc.wrap(attribute)+"))";
			dbc.createStatement(query).execute();
			String str = dbc.getStringWriter().getBuffer().toString();
			// start a fresh output buffer for the next statement
			dbc.setStringWriter(new StringWriter());
			sing = vc.countChar(str, '\n') == 1;
		}
		String title;
		// A single-valued attribute is listed on its own as "wrap(attribute):"; otherwise the
		// content is added as a nested "wrap(content):" term inside parentheses.
		if (sing)
			title = vc.wrap(attribute)+":";
		else
			title = vc.wrap(attribute)+":("+vc.wrap(content)+":)";
		String query = "$printName(,["+title+"])";
		Statement exp = dbc.createStatement(query);
		// The dialog is registered only for the main query and is cleared right after it.
		dbc.setAWTDialog(this);
		exp.execute();
		dbc.setAWTDialog(null);
		StringWriter sw = dbc.getStringWriter();
		dbc.close();

		if (sw.getBuffer().length() != 0) {
			String str = sw.getBuffer().toString();
			// Splitting on CR and LF means empty lines yield no items; the loop stops early when
			// the connection reports an interruption, and the title counts the items added so far.
			StringTokenizer st = new StringTokenizer(str, "\n\r");
			int i = 0;
			while (st.hasMoreTokens() && !dbc.isInterrupted()) {
				list.add(st.nextToken());
				setTitle("O..."+(++i));
			}
		}
		setTitle(title);
	}

	/**
	 * Returns null when nothing is picked. Selections are cleared as they are read, so a second
	 * call before the user picks again also returns null.
	 */
	String getSentence() {
		int[] ia = list.getSelectedIndexes();
		if (ia.length == 0)
			return null;
		for (int i = 0; i < ia.length; i++)
			list.deselect(ia[i]);
		return vc.wrap(attribute)+":"+vc.listToString(list, ia);
	}
	
	void makeVRelation1() throws Exception {
		VRelation1 vr1 = new VRelation1(vc, vc.vr, this);
		vc.vr.addVRelation1(vr1);
		vr1.show();
		vr1.fill();
	}

	class ActionListener1 implements ActionListener {
		/**
		 * Only one VRelation1 is kept open: the current one is disposed before the new one is
		 * built.
		 */
		public void actionPerformed(ActionEvent evt) {
			try {
				if (vc.vr.vr1 != null)
					vc.vr.vr1.dispose();
				makeVRelation1();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

//{{PARSE_EVENTS
	static class SymWindow extends WindowAdapter {
		private final VClass1 owner;

		SymWindow(VClass1 owner) {
			this.owner = owner;
		}

		/**
		 * Keeps each number equal to its index: with dialogs numbered 0, 1 and 2, closing 1 lowers
		 * 2 to 1 and then removes index 1.
		 */
		public void windowClosing(WindowEvent event) {
			int nVC1 = owner.vc.vr.vc1Vec.size();
			for (int j = owner.number+1; j < nVC1; j++)
				((VClass1)owner.vc.vr.vc1Vec.elementAt(j)).number--;
			owner.vc.vr.vc1Vec.removeElementAt(owner.number);
			owner.dispose();
		}
	}
//}}
}
