package Sav.Processor;

import java.io.IOException;

/**
 * A file that is not a Sav Processor file.
 */
public class IncompatibleDataException extends IOException {
  /**
   * As an IOException, it is caught wherever the failed reading of a file is.
   */
  public IncompatibleDataException() {
	super();
  }
}
