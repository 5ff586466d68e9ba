/*
 * Shows one line of status text in a label filling the centre of a bordered panel, exposing text
 * and colour as bound, constrained properties. Each setter skips equal values and asks
 * vetoable-change listeners first, so a refusal stops the change. Only then does it update the
 * label, repaint and notify property-change listeners. Listeners are registered with the parent
 * class and with this class's own support objects, which are the ones the setters fire.
 */
package symantec.itools.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.LayoutManager;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import symantec.itools.beans.PropertyChangeSupport;
import symantec.itools.beans.VetoableChangeSupport;
import symantec.itools.util.GeneralUtils;

/**
    Status bar utility container class
    <P>
    This class is built using other components directly
**/
public class StatusBar extends BorderPanel {

	////////////////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////////////////
	protected Label text;
	protected Color textColor;

	////////////////////////////////////////////////////////////////////////////
	// Construction
	////////////////////////////////////////////////////////////////////////////
	public StatusBar() {
		// The inherited setLayout is called directly because this class's own setLayout does
		// nothing, which keeps this BorderLayout in place.
		super.setLayout( new BorderLayout() );
		add("Center", text = new Label());
	}

	public void setStatusText(String newText) throws PropertyVetoException {
		if (!GeneralUtils.objectsEqual(text.getText(), newText)) {
			String oldText = text.getText();
			// A veto throws here, before the label changes, so no property change is fired.
			vetos.fireVetoableChange("StatusText", oldText, newText);
			text.setText(newText);
			repaint();

			changes.firePropertyChange("StatusText", oldText, newText);
		}
	}

	public String getStatusText() {
		return text.getText();
	}

	public void setStatusTextColor(Color newColor) throws PropertyVetoException {
		if (!GeneralUtils.objectsEqual(textColor, newColor)) {
			Color oldColor = textColor;
			vetos.fireVetoableChange("StatusTextColor", oldColor, newColor);
			// textColor holds only colours set through this method, and getStatusTextColor returns
			// it rather than the label's foreground.
			textColor = newColor;
			text.setForeground(newColor);
			repaint();

			changes.firePropertyChange("StatusTextColor", oldColor, newColor);
		}
	}

	public Color getStatusTextColor() {
		return textColor;
	}

	/**
	 * Any layout manager is ignored, so the constructor's layout stays.
	 */
	public void setLayout(LayoutManager mgr) {
	}

	public void clear() {
		try {
			// A vetoed clear is dropped silently, and the old text stays.
			setStatusText("");
		} catch(PropertyVetoException e) { }

	}
////// Property and Vetoable change support code ///////////////////////////////

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		super.addPropertyChangeListener(l);
		changes.addPropertyChangeListener(l);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		super.removePropertyChangeListener(l);
		changes.removePropertyChangeListener(l);
	}

	public synchronized void addVetoableChangeListener(VetoableChangeListener vetoer) {
		super.addVetoableChangeListener(vetoer);
		vetos.addVetoableChangeListener(vetoer);
	}

	public synchronized void removeVetoableChangeListener(VetoableChangeListener vetoer) {
		super.removeVetoableChangeListener(vetoer);
		vetos.removeVetoableChangeListener(vetoer);
	}

	/**
	 * Field initializers run before the constructor body, so both support objects exist before any
	 * setter or listener method uses them.
	 */
	private VetoableChangeSupport vetos = new VetoableChangeSupport(this);
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);
	////////////////////////// END: Property Change support  /////////////////
}
