// Stand-in for Minecraft's CommandOutput (class_2165): where a command source's feedback goes
// (a player's chat, the console's printer).
package net.minecraft;

public interface class_2165 {
    void sendSystemMessage(class_2561 message);

    /** Whether feedback is shown at all (players: the sendCommandFeedback game rule). */
    default boolean method_9200() {
        return true;
    }
}
