// Stand-in for the Symantec Visual Cafe Firework animation (not served by any registry): a small
// component that bursts coloured sparks in turn while it is shown.
package symantec.itools.multimedia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class Firework extends Canvas {
	static final Color[] COLORS = {Color.red, Color.yellow, Color.blue, Color.green, Color.magenta};

	int step;
	Timer timer = new Timer(150, new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			step++;
			repaint();
		}
	});

	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	/**
	 * Eight sparks from the middle, growing over six steps, in a new colour for each burst.
	 */
	public void paint(Graphics g) {
		Dimension size = getSize();
		int cx = size.width / 2, cy = size.height / 2;
		int radius = (step % 6 + 1) * Math.min(cx, cy) / 6;
		g.setColor(COLORS[step / 6 % COLORS.length]);
		for (int i = 0; i < 8; i++) {
			double angle = Math.PI * i / 4;
			g.drawLine(cx, cy, cx + (int)(radius * Math.cos(angle)), cy + (int)(radius * Math.sin(angle)));
		}
	}
}
