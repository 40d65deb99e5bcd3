package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

/**
 * ChatScreen: the chat input line; Enter sends it (a leading "/" makes it a command), Escape closes. While a command
 * is typed, the completions at the cursor from the connection's command tree show above the input (the game's
 * ChatInputSuggestor): Up/Down choose one, Tab puts it into the input (Tab again the next one), Escape hides them.
 */
public class class_408 extends class_437 {
    private static final int ROWS = 10;
    private final String originalChatText;
    private class_342 chatField;
    /** The completions asked for last, those shown for the text {@code typed}, the chosen one and the first row shown. */
    private CompletableFuture<Suggestions> pending;
    private Suggestions suggestions;
    private String typed;
    private boolean shown;
    private int selected, firstRow;
    /** Tab has put the chosen completion in; {@code completing} while it does, so that isn't asked for anew. */
    private boolean completed, completing;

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
        chatField.method_1863(text -> {
            if (!completing) refresh();
        });
        method_37063(chatField);
        method_48265(chatField);
        refresh();
    }

    /** Asks for the completions at the cursor while the text is a command. */
    private void refresh() {
        pending = null;
        suggestions = null;
        class_634 connection = field_22787.method_1562();
        String text = chatField.method_1882();
        int cursor = chatField.method_1881();
        // Text without a leading slash gets no completions here, whereas the game's suggestor can
        // complete player names in it.
        if (connection == null || !text.startsWith("/") || cursor < 1) return;
        StringReader reader = new StringReader(text);
        reader.skip();
        CommandDispatcher<class_2172> commands = connection.method_2886();
        CompletableFuture<Suggestions> asked = commands.getCompletionSuggestions(commands.parse(reader, connection.method_2875()), cursor);
        pending = asked;
        asked.thenAccept(found -> {
            if (pending != asked) return;
            typed = text;
            suggestions = found.isEmpty() ? null : found;
            shown = true;
            selected = firstRow = 0;
            completed = false;
        });
    }

    /** Puts the chosen completion into the text it was offered for. */
    private void complete() {
        Suggestion chosen = suggestions.getList().get(selected);
        completing = true;
        chatField.method_1852(chosen.apply(typed));
        completing = false;
        completed = true;
    }

    @Override
    public boolean method_25421() { return false; }

    /** The chat leaves the world behind it undimmed. */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        if (suggestions != null && shown) {
            int n = suggestions.getList().size();
            if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
                selected = (selected + (key == GLFW.GLFW_KEY_UP ? n - 1 : 1)) % n;
                completed = false;
                return true;
            }
            if (key == GLFW.GLFW_KEY_TAB) {
                if (completed) selected = (selected + 1) % n;
                complete();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                shown = false;
                return true;
            }
        }
        // In the input, Tab shows hidden completions and never moves the focus.
        if (key == GLFW.GLFW_KEY_TAB && chatField.method_25370()) {
            shown = suggestions != null;
            return true;
        }
        // Sent lines are not added to the chat history here, whereas the game records each sent
        // line and lets Up and Down recall earlier ones.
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
            // Links are only logged here; the game opens a confirmation screen or the browser.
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
        // Only completions are drawn here. The game's suggestor also shows command usage or parse
        // errors when none apply, and lets the mouse click or scroll the list.
        if (suggestions == null || !shown) return;
        List<Suggestion> list = suggestions.getList();
        int rows = Math.min(list.size(), ROWS);
        firstRow = Math.max(Math.min(firstRow, selected), selected - rows + 1);
        int w = 0;
        for (Suggestion s : list) w = Math.max(w, field_22793.method_1727(s.getText()) + 1);
        int x = Math.max(0, Math.min(4 + field_22793.method_1727(typed.substring(0, suggestions.getRange().getStart())), field_22789 - w));
        int y = field_22790 - 15 - rows * 12;
        for (int i = 0; i < rows; i++) {
            int row = firstRow + i;
            ctx.method_25294(x - 1, y + i * 12, x + w, y + i * 12 + 12, 0xD0000000);
            ctx.method_51433(field_22793, list.get(row).getText(), x, y + i * 12 + 2, row == selected ? 0xFFFFFF00 : 0xFFAAAAAA, true);
        }
    }
}
