// Stand-in for the Symantec Visual Cafe class of this name (not served by any registry): it hands on
// to java.beans.VetoableChangeSupport.
package symantec.itools.beans;

public class VetoableChangeSupport extends java.beans.VetoableChangeSupport {
	public VetoableChangeSupport(Object sourceBean) {
		super(sourceBean);
	}
}
