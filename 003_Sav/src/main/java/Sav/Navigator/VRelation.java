/*
 * The "Attributes" dialog for one content value: list0 holds the content as its only item, and
 * list holds the attribute names a query returns. Activating an item in either list opens one
 * VClass1 per selected item, tiled to the right of the main window. The View button opens a single
 * VRelation1 table over the selected columns. vc1Vec, key_vc1 and vr1 track the open child dialogs
 * so that clear can dispose them. prepare runs clear before the new content is set, so each
 * content starts with no children.
 */
package Sav.Navigator;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

class VRelation extends Dialog {
	VClass vc;
	Vector vc1Vec;
	Dimension dim;
	VRelation1 vr1;
	/**
	 * The VClass1 opened for the content itself; addVClass1 and makeVClass1 allow at most one at a
	 * time.
	 */
	VClass1 key_vc1;
	String content;
	
	Panel panel1 = new Panel();
	Button bView = new Button();
	List list0 = new List(1);
	List list = new List(4);

	public VRelation(Frame parent, boolean modal) {
		super(parent, modal);
//{{INIT_CONTROLS
		vc = (VClass) parent;
		vc1Vec = new Vector();
		dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLayout(new BorderLayout(0, 0));
		setFont(new Font("Helvetica", Font.PLAIN, 11));
		setSize(116, 200);
		setVisible(false);
		panel1.setLayout(null);
		add("North", panel1);
		panel1.setBounds(0, 0, 116, 40);
		bView.setLabel("View");
		panel1.add(bView);
		bView.setBackground(java.awt.Color.lightGray);
		bView.setBounds(0, 0, 54, 20);
		list0.setMultipleMode(true);
		list0.setBackground(java.awt.Color.white);
		panel1.add(list0);
		list0.setBounds(0, 20, 116, 20);
		list.setMultipleMode(true);
		add("Center", list);
		list.setFont(new Font("Helvetica", Font.PLAIN, 11));
		list.setBounds(0, 40, 116, 160);
		setTitle("Attributes");
//}}


//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymMouse aSymMouse = new SymMouse(this);
		bView.addMouseListener(aSymMouse);
//}}
		
		CActionListener cal = new CActionListener();
		list0.addActionListener(cal);
		list.addActionListener(cal);

		list0.addKeyListener(vc.ka1);
		list.addKeyListener(vc.ka1);
	}

	void ViewAction(MouseEvent event) {
		try {
			if (vr1 != null)
				vr1.dispose();
			makeVRelation1();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A dialog whose attribute is the content becomes the key dialog and is dropped when one
	 * already exists. Placement starts just right of the last child, or of the main window when
	 * there is none.
	 */
	void addVClass1(VClass1 vc1) throws Exception {
		if (vc1.attribute.equals(content)) {
			if (key_vc1 != null)
				return;
			key_vc1 = vc1;
		}
		Rectangle bounds;
		if (!vc1Vec.isEmpty())
			bounds = ((VClass1)vc1Vec.lastElement()).getBounds();
		else
			bounds = vc.getBounds();
		int x, y;
		x = bounds.x+bounds.width;
		y = bounds.y;
		Rectangle bounds1 = vc1.getBounds();
		// Wraps when the dialog does not fit. On a 1024 px wide screen with the last child at x
		// 900 and width 114, x is 1014 and only 10 px remain for 114, so the dialog moves back to
		// the main window's right edge and 40 px lower. If that still does not fit, it is pinned
		// to the bottom-right corner, 30 px above the bottom.
		if (dim.width-x < bounds1.width) {
			Rectangle bounds2 = vc.getBounds();
			if (!vc1Vec.isEmpty()) {
				x = bounds2.x+bounds2.width;
				y = bounds.y+40;
			}
			else {
				x = bounds2.x;
				y = bounds2.y+40;
			}
			if (dim.width-x < bounds1.width ||
					dim.height-y-30 < bounds1.height) {
				x = dim.width-bounds1.width;
				y = dim.height-bounds1.height-30;
			}
		}
		vc1.setLocation(x, y);
		// number is the index the dialog gets in vc1Vec, which VClass1.SymWindow relies on when it
		// removes the dialog.
		vc1.number = vc1Vec.size();
		vc1Vec.addElement(vc1);
	}
	
	void addVRelation1(VRelation1 vr1) throws Exception {
		Rectangle bounds;
		if (!vc1Vec.isEmpty())
			bounds = ((VClass1)vc1Vec.lastElement()).getBounds();
		else
			bounds = vc.getBounds();
		// The table is placed just right of this Attributes dialog.
		bounds = getBounds();
		int x, y, width, height;
		x = bounds.x+bounds.width;
		y = bounds.y;
		// Each column gets 114 px: attribute0 counts as one and every attribute as another, so a
		// key column plus two attributes gives 342, capped at the screen width less 116.
		int cntr;
		if (vr1.attribute0 != null)
			cntr = 1;
		else
			cntr = 0;
		if (vr1.attribute != null)
			cntr += vr1.attribute.length;
		width = 114*cntr;
		if (width > dim.width-116)
			width = dim.width-116;
		// Height runs down to 30 px above the screen bottom but never below 200; if the table then
		// overflows to the right or the bottom, it is shifted left or up to fit.
		height = dim.height-y-30;
		if (height < 200)
			height = 200;
		if (dim.width-x < width)
			x = dim.width-width;
		if (dim.height-30-y < height)
			y = dim.height-height-30;
		vr1.setBounds(x, y, width, height);
		this.vr1 = vr1;
	}

	/**
	 * Disposes every child dialog and resets the tracking fields, then hides this dialog.
	 */
	void clear() {
		if (vr1 != null) {
			vr1.dispose();
			vr1 = null;
		}
		list0.removeAll();
		list.removeAll();
		for (Enumeration e = vc1Vec.elements(); e.hasMoreElements(); )
			((VClass1)e.nextElement()).dispose();
		vc1Vec = new Vector();
		key_vc1 = null;
		setVisible(false);
	}
	
	void fill() throws Exception {
		// The content is the single item of list0, which makeVClass1 and makeVRelation1 address at
		// index 0.
		list0.add(content);
		String query = "$printName(,("+vc.wrap(content)+"))";
		vc.fillList(query, list);
	}

	void makeVClass1() throws Exception {
		// Selections are cleared first so the next activation sees only what the user picks
		// afresh.
		int index = list0.getSelectedIndex();
		if (index == 0)
			list0.deselect(index);
		int[] ia = list.getSelectedIndexes();
		for (int i = 0; i < ia.length; i++)
			list.deselect(ia[i]);
		// Index 0 of list0 is the content itself; if its key dialog is already open, the method
		// returns here, so the attributes selected in list get no dialogs in that call either.
		if (index == 0) {//VC
			if (key_vc1 != null)
				return;
			VClass1 vc1 = new VClass1(vc, false);
			vc1.content = content;
			vc1.attribute = list0.getItem(index);
			addVClass1(vc1);
			vc1.show();
			vc1.fill();
		}
		for (int i = 0; i < ia.length; i++) {
			VClass1 vc1 = new VClass1(vc, false);
			vc1.content = content;
			vc1.attribute = list.getItem(ia[i]);
			addVClass1(vc1);
			vc1.show();
			vc1.fill();
		}
	}
	
	void makeVRelation1() throws Exception {
		String attribute0 = null;
		int index = list0.getSelectedIndex();
		int[] ia = list.getSelectedIndexes();
		// Nothing happens when neither list has a selection; otherwise the content, if picked,
		// becomes the first column and the picked attributes the rest.
		if (index < 0 && (ia == null || ia.length == 0))
			return;
		if (index >= 0)
			attribute0 = list0.getSelectedItem();
		String[] attribute = list.getSelectedItems();
		list0.deselect(0);
		if (ia != null)
			for (int i = 0; i < ia.length; i++)
				list.deselect(ia[i]);

		// The constructor reads and clears the selections of every open VClass1 to build its
		// constraint.
		VRelation1 vr1 = new VRelation1(vc, this, attribute0, attribute);
		addVRelation1(vr1);
		vr1.show();
		vr1.fill();
	}

	class CActionListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			try {
				makeVClass1();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void prepare(String content) {
		clear();
		this.content = content;
	}

//{{PARSE_EVENTS
	static class SymWindow extends WindowAdapter {
		private final VRelation owner;

		SymWindow(VRelation owner) {
			this.owner = owner;
		}

		public void windowClosing(WindowEvent event) {
			owner.clear();
		}
	}

	static class SymMouse extends MouseAdapter {
		private final VRelation owner;

		SymMouse(VRelation owner) {
			this.owner = owner;
		}

		public void mouseClicked(MouseEvent event) {
			if (event.getSource() == owner.bView)
				owner.ViewAction(event);
		}
	}
//}}
}
