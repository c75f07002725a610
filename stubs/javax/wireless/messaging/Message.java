/*
 * Stand-in for javax.wireless.messaging.Message of JSR-120 (Wireless Messaging API), which no
 * registry here serves. Only the members that the game and the stand-in SMS gateway call.
 */
package javax.wireless.messaging;

public interface Message {

	/** The destination, as "sms://" followed by the number. */
	String getAddress();
}
