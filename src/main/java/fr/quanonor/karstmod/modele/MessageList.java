/*
 * Collects validation messages grouped by MessageType and turns them into text. The constructor
 * creates one empty list per type, so every lookup in fMessages finds a list. The add methods,
 * addAll and the typed helpers append to those lists, while has and getMessages read them. Both
 * string methods list errors first, then warnings, then info, with one message per line.
 */
package fr.quanonor.karstmod.modele;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageList {
    private final Map<MessageType, List<Message>> fMessages = new HashMap<>();

    /**
     * Filling in every enum constant up front is what lets the other methods call fMessages.get
     * without a null check.
     */
    public MessageList() {
        for (MessageType type : MessageType.values()) {
            fMessages.put(type, new ArrayList<>());
        }
    }

    public void add(MessageType pType, String pMessage) {
        fMessages.get(pType).add(new Message(pMessage, pType));
    }

    public void add(MessageType pType, String pMessage, String pFieldName) {
        fMessages.get(pType).add(new Message(pMessage, pType, pFieldName));
    }

    public void addInfo(String pMessage, String pFieldName) {
        add(MessageType.INFO, pMessage, pFieldName);
    }

    public void addWarning(String pMessage, String pFieldName) {
        add(MessageType.WARNING, pMessage, pFieldName);
    }

    public void addError(String pMessage, String pFieldName) {
        add(MessageType.ERROR, pMessage, pFieldName);
    }

    public boolean has(MessageType pType) {
        return !fMessages.get(pType).isEmpty();
    }

    /**
     * Returns the stored list itself, so changes made through it change this MessageList.
     */
    public List<Message> getMessages(MessageType pType) {
        return fMessages.get(pType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (MessageType type : new MessageType[] { MessageType.ERROR, MessageType.WARNING, MessageType.INFO }) {
            for (Message msg : fMessages.get(type)) {
                sb.append(msg).append("\n");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Removes anything between angle brackets, so "<b>Min</b> missing" prints as "Min
        // missing"; the trailing newline was already dropped just above.
        return sb.toString().replaceAll("<[^>]*>", "").replaceAll("</[^>]*>", "");
    }

    public String toBasicString() {
        StringBuilder sb = new StringBuilder();

        for (MessageType type : new MessageType[] { MessageType.ERROR, MessageType.WARNING, MessageType.INFO }) {
            for (Message msg : fMessages.get(type)) {
                String s = msg.getMessage();
                // Capitalizes the first character and makes sure the text ends with a period, so
                // "min missing" becomes "Min missing."; a blank message is not capitalized but
                // still gets the period, and a null message is left out.
                if (s != null && s.trim().length() > 0) {
                    s = s.substring(0, 1).toUpperCase() + s.substring(1);
                }
                if (s != null) {
                    if (!s.endsWith(".")) {
                        s += ".";
                    }
                    sb.append(s).append("\n");
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public void addAll(MessageList pMessageList) {
        for (Map.Entry<MessageType, List<Message>> entry : pMessageList.fMessages.entrySet()) {
            fMessages.get(entry.getKey()).addAll(entry.getValue());
        }
    }

}
