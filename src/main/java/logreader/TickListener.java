/*
 * Callback that LogFileReader fires once per new log-line timestamp.
 */
package logreader;

public interface TickListener {
  public void tick(final String time, final int secs);
}
