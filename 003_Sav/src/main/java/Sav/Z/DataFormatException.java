package Sav.Z;

import java.io.IOException;

/**
 * A table file whose header can't be read as Z names.
 */
public class DataFormatException extends IOException {
  /**
   * An IOException subtype with no message, caught with the other reading failures.
   */
  public DataFormatException() {
	super();
  }
}
