/*
 * A table dialog that shows rows of values for at most one key column (attribute0) and any number
 * of attribute columns. The constructors that take a VRelation collect the constraint: aValues0
 * holds the content term or the key dialog's selection, and aValues holds selections from the
 * other VClass1 dialogs. fill sets the column headings and builds a $printTable query naming
 * VRelation1.tab, which it passes to a RelFilling it starts. fill1 runs such a query and reads
 * that file back into the MultiList row by row.
 */
package Sav.Navigator;

import Sav.Z.DBConnection;
import Sav.Z.Fielder;
import Sav.Z.Statement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Enumeration;

import symantec.itools.awt.MultiList;

class VRelation1 extends Dialog {
	VClass vc;
	DBConnection dbc;
	String content;
	String attribute0;
	String attribute[];
	String aValues0;
	StringBuffer aValues;
	MultiList list = new MultiList();
	boolean isDisposed;

	/**
	 * Built from one VClass1. The key dialog yields a table of the content and every attribute
	 * listed in the parent; any other dialog yields a single column, with the whole content for
	 * aValues0 and that dialog's picked values, if any, in aValues.
	 */
	VRelation1(VClass vc, VRelation vr, VClass1 vc1) throws Exception {
		this(vc, false);
		this.content = vr.content;
		if (vc1.attribute.equals(content)) {
			attribute0 = content;
			attribute = vr.list.getItems();
			// The key dialog's selection becomes the content constraint; with nothing selected
			// the whole content is taken, as in the other constructor.
			aValues0 = vc1.getSentence();
			if (aValues0 == null)
				aValues0 = vc.wrap(content)+":";
		}
		else {
			attribute = new String[1];
			attribute0 = content;
			attribute[0] = vc1.attribute;
			aValues0 = vc.wrap(content)+":";
			String vc1S = vc1.getSentence();
			if (vc1S != null)
				aValues = new StringBuffer(vc1S);
		}
	}

	/**
	 * Built from the parent's selections: the key dialog's picked values, or the whole content
	 * when there are none, go into aValues0.
	 */
	VRelation1(VClass vc, VRelation vr, String attribute0, String[] attribute) throws Exception {
		this(vc, false);
		content = vr.content;
		this.attribute0 = attribute0;
		this.attribute = attribute;
		if (vr.key_vc1 != null)
			aValues0 = vr.key_vc1.getSentence();
		if (aValues0 == null)
			aValues0 = vc.wrap(content)+":";
		// Joins the sentences of all open VClass1 dialogs with commas, e.g. sentences S1 and S2
		// give "S1,S2". The key dialog is in vc1Vec too, but its selection was cleared by the
		// getSentence call above, so here it returns null and is not added twice.
		boolean b = true;
		for (Enumeration e = vr.vc1Vec.elements();
				e.hasMoreElements();) {
			String vc1S = ((VClass1)e.nextElement()).getSentence();
			if (vc1S != null) {
				if (b) {
					b = false;
					aValues = new StringBuffer();
				}
				else
					aValues.append(",");
				aValues.append(vc1S);
			}
		}
	}

	public VRelation1(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}
	
	public VRelation1(Frame parent, boolean modal) {
		super(parent, modal);
//{{INIT_CONTROLS
		vc = (VClass) parent;
		setLayout(new BorderLayout(0, 0));
		setFont(new Font("Helvetica", Font.PLAIN, 11));
		setSize(228, 200);
		setVisible(false);
		try {
			list.setHeadingFont(new Font("Helvetica", Font.PLAIN, 11));
		}
		catch (PropertyVetoException e) {
		}
		try {
			list.setCellFont(new Font("Helvetica", Font.PLAIN, 11));
		}
		catch (PropertyVetoException e) {
		}
		add("Center", list);
		list.setBackground(java.awt.Color.white);
		list.setFont(new Font("Helvetica", Font.PLAIN, 11));
		list.setBounds(0, 0, 228, 200);
//}}

//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
//}}

		addKeyListener(vc.ka1);
	}

	public void dispose() {
		super.dispose();
		// dbc is only set in fill1, so there is none to stop before it has run.
		if (dbc != null)
			dbc.getCommutator().setOff(true);
		isDisposed = true;
	}

	void fill() {
		// One column per attribute, plus one for attribute0 when present; the headings follow the
		// same order as the query arguments below.
		int cntr = attribute.length;
		int i = 0;
		try {
			if (attribute0 != null) {
				list.setNumberOfCols(cntr+1);
				list.setHeading(attribute0, i++);
			}
			else
				list.setNumberOfCols(cntr);
			for (int j = 0; j < cntr; j++)
				list.setHeading(attribute[j], i++);
		}
		catch (PropertyVetoException pve) {
		}
		// With aValues0 "C:", aValues null, attribute0 "c" and attributes a and b, the query reads
		// $printTable('VRelation1.tab', C:,wrap(c),wrap(a),wrap(b)); a null attribute0 or
		// attribute leaves its slot empty between the commas.
		StringBuffer sb = new StringBuffer("$printTable('VRelation1.tab', ");
		sb.append(aValues0);
		if (aValues != null) {
			sb.append('(');
			sb.append(aValues);
			sb.append(')');
		}
		sb.append(',');
		if (attribute0 != null)
			sb.append(vc.wrap(attribute0));
		for (int j = 0; j < cntr; j++) {
			sb.append(",");
			if (attribute[j] != null)
				sb.append(vc.wrap(attribute[j]));
		}
		sb.append(")");
		(new RelFilling(this, sb.toString())).start();
	}

	void fill1(String query) throws Exception {
		setTitle("I...");
		dbc = new DBConnection(vc.basePath, false);
		dbc.setAWTDialog(this);
		(new File("VRelation1.tab")).delete();
		Statement exp = dbc.createStatement(query);
		try {
			exp.execute();
		}
		finally {
			dbc.close();
		}

		int rows = exp.getOutCount();
		StringBuffer sb = new StringBuffer();
		// The file is read only when the statement's out count is above 1 and no interruption was
		// reported; otherwise the title just shows the constraint.
		if (rows > 1 &&
				!dbc.isInterrupted()) {
			LineNumberReader lnr = new LineNumberReader(new FileReader("VRelation1.tab"));
			// the first line is the table header
			String line = lnr.readLine();
			int j = 0;
			for (line = lnr.readLine(); line != null; line = lnr.readLine()) {
				// Empty lines are skipped and take no row; each field from Fielder goes into
				// column i of row j.
				if (line.length() == 0)
					continue;
				Fielder f = new Fielder(line);
				for (int i = 0; f.hasMoreElements(); i++)
					list.addTextCell(j, i, f.nextField());
				// On interruption the reader is closed and the method returns, leaving the title
				// at the row count.
				if (dbc.isInterrupted()) {
					lnr.close();
					return;
				}
				j++;
				setTitle("O..."+j);
			}
			lnr.close();
			sb.append(aValues0);
			if (aValues != null) {
				sb.append('(');
				sb.append(aValues);
				sb.append(')');
			}
			setTitle(sb.toString());
			return;
		}
		sb.append(aValues0);
		if (aValues != null) {
			sb.append('(');
			sb.append(aValues);
			sb.append(')');
		}
		setTitle(sb.toString());
	}

//{{PARSE_EVENTS
	static class SymWindow extends WindowAdapter {
		private final VRelation1 owner;

		SymWindow(VRelation1 owner) {
			this.owner = owner;
		}

		public void windowClosing(WindowEvent event) {
			// Clearing vr.vr1 first means VRelation will not dispose this closed dialog again when
			// it opens the next table.
			owner.vc.vr.vr1 = null;
			owner.dispose();
		}
	}
//}}
}
