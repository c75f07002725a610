/*
 * Stand-in for javax.wireless.messaging.TextMessage of JSR-120 (Wireless Messaging API), which no
 * registry here serves. Only the members that the game and the stand-in SMS gateway call.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}
