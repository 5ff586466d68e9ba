package Sav.Processor;

import java.io.IOException;

/**
 * The dictionary of specific ($) names: an association without a file of its own, whose restore
 * goes back to the last stored state.
 */
public class PromptAssociation extends Association {
  public PromptAssociation() {
	super();
  }

  /**
   * An IOException from core.restore is printed and not passed on, so callers continue.
   */
  public void restore() {
	try {
	  core.restore();
	}
	catch (IOException e) {
	  e.printStackTrace();
	}
  }
}
