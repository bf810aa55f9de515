/*
 * Immutable message text with a type and an optional field name; the two-argument constructor
 * leaves the field name null. toString gives "type : field - text", or "type : text" when there is
 * no field name.
 */
package fr.quanonor.karstmod.modele;

public class Message {

	private final String fMessage;
	private final MessageType fType;
	private final String fFieldName;

	public Message(String pMessage, MessageType pType) {
		fMessage = pMessage;
		fType = pType;
		fFieldName = null;
	}

	public Message(String pMessage, MessageType pType, String pFieldName) {
		fMessage = pMessage;
		fType = pType;
		fFieldName = pFieldName;
	}

	public String getMessage() { return fMessage; }

	public MessageType getType() { return fType; }

	public String getFieldName() { return fFieldName; }

	@Override
	public String toString() {
		return fType + " : " + (fFieldName==null ? "" : fFieldName + " - ") + fMessage;
	}

}
