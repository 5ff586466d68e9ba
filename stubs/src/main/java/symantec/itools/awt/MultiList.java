// Stand-in for the Symantec Visual Cafe MultiList (not served by any registry): a scrolling table
// with a heading row and text cells. Only the members that the Navigator's table (VRelation1)
// uses, and getCellText to read a cell back. Cells may be added from any thread; they reach the
// screen on the event thread.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ScrollPane;
import java.beans.PropertyVetoException;
import java.util.Vector;

public class MultiList extends ScrollPane {
	static final int COLUMN_WIDTH = 114;

	Font headingFont, cellFont;
	String[] headings = new String[0];
	/**
	 * One String[] per row, each as wide as the number of columns.
	 */
	Vector rows = new Vector();
	Canvas table = new Canvas() {
		public void paint(Graphics g) {
			paintTable(g);
		}
	};

	public MultiList() {
		super(ScrollPane.SCROLLBARS_AS_NEEDED);
		add(table);
	}

	public void setHeadingFont(Font font) throws PropertyVetoException {
		headingFont = font;
	}

	public void setCellFont(Font font) throws PropertyVetoException {
		cellFont = font;
	}

	public synchronized void setNumberOfCols(int cols) {
		headings = new String[cols];
		rows = new Vector();
		refresh();
	}

	public synchronized void setHeading(String heading, int col) throws PropertyVetoException {
		headings[col] = heading;
		refresh();
	}

	public synchronized void addTextCell(int row, int col, String text) {
		while (rows.size() <= row)
			rows.addElement(new String[headings.length]);
		String[] cells = (String[])rows.elementAt(row);
		if (col >= cells.length) {
			String[] wider = new String[col + 1];
			System.arraycopy(cells, 0, wider, 0, cells.length);
			rows.setElementAt(cells = wider, row);
		}
		cells[col] = text;
		refresh();
	}

	/**
	 * The text of a cell, or null where none was added.
	 */
	public synchronized String getCellText(int row, int col) {
		if (row >= rows.size() || col >= ((String[])rows.elementAt(row)).length)
			return null;
		return ((String[])rows.elementAt(row))[col];
	}

	/**
	 * Resizes the table to its rows and repaints it, on the event thread.
	 */
	void refresh() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Font font = cellFont != null ? cellFont : getFont();
				int height = font == null ? 16 : getFontMetrics(font).getHeight() + 2;
				int rowCount;
				synchronized (MultiList.this) {
					rowCount = rows.size() + 1;
				}
				table.setSize(new Dimension(COLUMN_WIDTH * headings.length, height * rowCount));
				validate();
				table.repaint();
			}
		});
	}

	synchronized void paintTable(Graphics g) {
		Font font = headingFont != null ? headingFont : getFont();
		if (font == null)
			return;
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int height = fm.getHeight() + 2;
		for (int col = 0; col < headings.length; col++) {
			g.drawRect(col * COLUMN_WIDTH, 0, COLUMN_WIDTH - 1, height - 1);
			if (headings[col] != null)
				g.drawString(headings[col], col * COLUMN_WIDTH + 3, fm.getAscent() + 1);
		}
		if (cellFont != null)
			g.setFont(cellFont);
		fm = g.getFontMetrics();
		for (int row = 0; row < rows.size(); row++) {
			String[] cells = (String[])rows.elementAt(row);
			for (int col = 0; col < cells.length; col++)
				if (cells[col] != null)
					g.drawString(cells[col], col * COLUMN_WIDTH + 3, (row + 1) * height + fm.getAscent() + 1);
		}
	}
}
