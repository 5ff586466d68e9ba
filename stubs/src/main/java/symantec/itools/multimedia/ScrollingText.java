// Stand-in for the Symantec Visual Cafe ScrollingText (not served by any registry): it scrolls
// each message of its list from right to left in turn, by scrollUnit pixels every scrollInterval
// milliseconds while it is shown. Only the members that the About box uses.
package symantec.itools.multimedia;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.Timer;

public class ScrollingText extends Canvas {
	String[] messages = new String[0];
	int current;
	int scrollUnit = 1;
	int offset;
	Timer timer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			scroll();
		}
	});

	public void setScrollInterval(int interval) throws PropertyVetoException {
		timer.setDelay(interval);
	}

	public void setScrollUnit(int unit) throws PropertyVetoException {
		scrollUnit = unit;
	}

	public void setMessageList(String[] list) throws PropertyVetoException {
		messages = list;
		current = 0;
		offset = 0;
	}

	/**
	 * Moves the text left; once it has left the component, the next message comes in from the
	 * right.
	 */
	void scroll() {
		if (messages.length == 0)
			return;
		offset += scrollUnit;
		if (offset > getSize().width + getFontMetrics(getFont()).stringWidth(messages[current])) {
			offset = 0;
			current = (current + 1) % messages.length;
		}
		repaint();
	}

	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	public void paint(Graphics g) {
		if (messages.length == 0)
			return;
		g.drawString(messages[current], getSize().width - offset, (getSize().height + g.getFontMetrics().getAscent()) / 2);
	}
}
