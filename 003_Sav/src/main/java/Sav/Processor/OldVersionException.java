package Sav.Processor;

import java.io.IOException;

/**
 * A file written by an older version of the Sav Processor.
 */
public class OldVersionException extends IOException {
  /**
   * An IOException subtype, so file readers catch it. The message is s.
   */
  public OldVersionException(String s) {
	super(s);
  }
}
