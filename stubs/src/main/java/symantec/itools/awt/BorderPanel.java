// Stand-in for the Symantec Visual Cafe BorderPanel (not served by any registry): a Panel that
// draws a bevelled border inside its padding and keeps its children inside the border and the
// inner pads. Only the members that StatusBar and its callers use.
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

public class BorderPanel extends Panel {
	public static final int BEVEL_LOWERED = 0;
	public static final int BEVEL_RAISED = 1;
	public static final int BEVEL_LINE = 2;
	public static final int BEVEL_NONE = 3;

	protected int bevelStyle = BEVEL_LOWERED;
	protected int iPadTop, iPadBottom;
	protected int paddingLeft, paddingRight, paddingTop, paddingBottom;
	protected Color borderColor = Color.lightGray;

	private VetoableChangeSupport borderVetos = new VetoableChangeSupport(this);

	public void setBevelStyle(int style) throws PropertyVetoException {
		borderVetos.fireVetoableChange("BevelStyle", bevelStyle, style);
		bevelStyle = style;
		invalidate();
		repaint();
	}

	public void setIPadTop(int pad) throws PropertyVetoException {
		borderVetos.fireVetoableChange("IPadTop", iPadTop, pad);
		iPadTop = pad;
		invalidate();
	}

	public void setIPadBottom(int pad) throws PropertyVetoException {
		borderVetos.fireVetoableChange("IPadBottom", iPadBottom, pad);
		iPadBottom = pad;
		invalidate();
	}

	public void setPaddingLeft(int pad) throws PropertyVetoException {
		borderVetos.fireVetoableChange("PaddingLeft", paddingLeft, pad);
		paddingLeft = pad;
		invalidate();
	}

	public void setPaddingRight(int pad) throws PropertyVetoException {
		borderVetos.fireVetoableChange("PaddingRight", paddingRight, pad);
		paddingRight = pad;
		invalidate();
	}

	public void setPaddingTop(int pad) throws PropertyVetoException {
		borderVetos.fireVetoableChange("PaddingTop", paddingTop, pad);
		paddingTop = pad;
		invalidate();
	}

	public void setPaddingBottom(int pad) throws PropertyVetoException {
		borderVetos.fireVetoableChange("PaddingBottom", paddingBottom, pad);
		paddingBottom = pad;
		invalidate();
	}

	public void setBorderColor(Color color) throws PropertyVetoException {
		borderVetos.fireVetoableChange("BorderColor", borderColor, color);
		borderColor = color;
		repaint();
	}

	/**
	 * The border is one pixel wide for a line, two for a bevel shaded from the border colour, and
	 * none for BEVEL_NONE.
	 */
	int borderWidth() {
		return bevelStyle == BEVEL_NONE ? 0 : bevelStyle == BEVEL_LINE ? 1 : 2;
	}

	public Insets getInsets() {
		int b = borderWidth();
		return new Insets(paddingTop + b + iPadTop, paddingLeft + b, paddingBottom + b + iPadBottom, paddingRight + b);
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		int x = paddingLeft, y = paddingTop;
		int w = size.width - paddingLeft - paddingRight - 1, h = size.height - paddingTop - paddingBottom - 1;
		if (bevelStyle == BEVEL_LINE) {
			g.setColor(borderColor);
			g.drawRect(x, y, w, h);
		}
		else if (bevelStyle != BEVEL_NONE) {
			Color dark = borderColor.darker(), light = borderColor.brighter();
			for (int i = 0; i < 2; i++) {
				g.setColor(bevelStyle == BEVEL_RAISED ? light : dark);
				g.drawLine(x + i, y + i, x + w - i, y + i);
				g.drawLine(x + i, y + i, x + i, y + h - i);
				g.setColor(bevelStyle == BEVEL_RAISED ? dark : light);
				g.drawLine(x + i, y + h - i, x + w - i, y + h - i);
				g.drawLine(x + w - i, y + i, x + w - i, y + h - i);
			}
		}
		super.paint(g);
	}

	public synchronized void addVetoableChangeListener(VetoableChangeListener vetoer) {
		borderVetos.addVetoableChangeListener(vetoer);
	}

	public synchronized void removeVetoableChangeListener(VetoableChangeListener vetoer) {
		borderVetos.removeVetoableChangeListener(vetoer);
	}
}
