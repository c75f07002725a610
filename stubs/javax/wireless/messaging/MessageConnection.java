/*
 * Stand-in for javax.wireless.messaging.MessageConnection of JSR-120 (Wireless Messaging API),
 * which no registry here serves. Only the members that the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
