/*
 * Stand-in SMS gateway for MicroEmulator, not part of the game. MicroEmulator's Connector opens a
 * "sms://<number>" URL through the class org.microemu.cldc.sms.Connection. This gateway answers
 * unpaid: every send fails with an IOException, unless a test sets accept. While accepting, it
 * records each sent message in sent, so a test can check what the game sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	/** Only tests set this. While it is false, every send fails. */
	public static boolean accept = false;

	/** The accepted messages, each a String[] {address, payload text}. */
	public static final Vector sent = new Vector();

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	/**
	 * The type is ignored and every call gives a text message; JSR-120 gives a binary one for
	 * BINARY_MESSAGE and throws on unknown types.
	 */
	public Message newMessage(String type) {
		return new Text(address);
	}

	public void send(Message msg) throws IOException {
		if (!accept) {
			throw new IOException("Not paid: the stand-in SMS gateway refuses " + msg.getAddress());
		}
		sent.addElement(new String[] { msg.getAddress(), ((TextMessage) msg).getPayloadText() });
	}

	public void close() {
	}

	private static final class Text implements TextMessage {

		private final String address;

		private String payload;

		Text(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
