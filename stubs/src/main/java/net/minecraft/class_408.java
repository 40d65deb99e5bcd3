package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

/** ChatScreen: the chat input line; Enter sends it (a leading "/" makes it a command), Escape closes. */
public class class_408 extends class_437 {
    private final String originalChatText;
    private class_342 chatField;

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        chatField = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        chatField.method_1880(256);
        chatField.method_1858(false);
        chatField.method_1852(originalChatText);
        method_37063(chatField);
        method_48265(chatField);
    }

    @Override
    public boolean method_25421() { return false; }

    /** The chat leaves the world behind it undimmed. */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            send(chatField.method_1882());
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(input);
    }

    /** A click on chat text runs what its click event says. */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        class_2583 style = click.method_74245() == 0
                ? field_22787.field_1705.method_1743().method_1816(click.comp_4798(), click.comp_4799()) : null;
        if (style == null || style.method_10970() == null) return super.method_25402(click, doubled);
        switch (style.method_10970()) {
            case class_2558.class_10609 run -> send(run.command());
            case class_2558.class_10610 suggest -> chatField.method_1852(suggest.command());
            case class_2558.class_10606 copy -> field_22787.field_1774.method_1455(copy.value());
            case class_2558.class_10608 url -> LoggerFactory.getLogger("ChatScreen").info("Link: {}", url.uri());
            default -> { }
        }
        return true;
    }

    /** sendMessage: trimmed; nothing for an empty line */
    private void send(String chatText) {
        String text = chatText.trim().replaceAll("\\s+", " ");
        if (text.isEmpty()) return;
        class_634 handler = field_22787.method_1562();
        if (handler == null) return;
        if (text.startsWith("/")) handler.method_45730(text.substring(1));
        else handler.method_45729(text);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
}
