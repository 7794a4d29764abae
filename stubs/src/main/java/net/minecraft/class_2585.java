// Stand-in for Minecraft's PlainTextContent.Literal (class_2585): literal text content.
package net.minecraft;

public record class_2585(String comp_737) implements class_7417 {
    public String text() {
        return comp_737;
    }
}
