package net.minecraft;

/** MessageType: how a chat message is decorated ("<name> text" for player chat). */
public class class_2556 {
    /** Parameters: the message type and the sender's shown name */
    public record class_7602(class_2561 name) {
    }
}
