// Stand-in for the Symantec Visual Cafe class of this name (not served by any registry): it hands on
// to java.beans.PropertyChangeSupport.
package symantec.itools.beans;

public class PropertyChangeSupport extends java.beans.PropertyChangeSupport {
	public PropertyChangeSupport(Object sourceBean) {
		super(sourceBean);
	}
}
