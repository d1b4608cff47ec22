/*
 * Callbacks for extracted entries; onData's boolean array lets the listener report a flag back.
 */
package JalneLia;

public interface ExtractListener {

  public void onEntry(String name);

  public void onData(byte[] buffer, String name, String comment, String date, boolean[] processed);

}
