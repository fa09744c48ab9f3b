/*
 * Checked exception that carries only a message string.
 */
package queq.hospital.room.api.helper;

public class TokenException extends Exception {

  public TokenException(String message) {
    super(message);
  }

}
