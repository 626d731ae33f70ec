package barcode;

public abstract class ReaderException extends Exception {

  // true when running under the Surefire test runner
  protected static final boolean isTestRun = 
    System.getProperty("surefire.test.class.path") != null;
  protected static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];

  ReaderException() {
    // do nothing
  }
  
  /**
   * Returning null skips stack capture, so creating and throwing these exceptions stays cheap.
   */
  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }

}
