/*
 * Wraps a ResultSource given at construction in a private field.
 */
package JalneLia;

import corecassandra.ResultSource;

public class Holder {

  private ResultSource source = null;

  public Holder(ResultSource rs) {
    source = rs;
  }

}
