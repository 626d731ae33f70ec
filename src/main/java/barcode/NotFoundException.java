/*
 * Holds a shared not-found exception with no stack trace; under test runs each call gets a new
 * instance instead.
 */
package barcode;

public final class NotFoundException extends ReaderException {

  private static final NotFoundException instance = new NotFoundException();
  static {
    instance.setStackTrace(ReaderException.emptyStackTrace);
  }

  private NotFoundException() {
    // do nothing
  }

  public static NotFoundException getInstance() {
    return isTestRun ? new NotFoundException() : instance;
  }
  
}
