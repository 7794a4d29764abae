// Stand-in for Minecraft's ClientConnection (class_2535): open until disconnected; local when both sides share this process.
package net.minecraft;

public class class_2535 {
    private final boolean local;
    private boolean open = true;

    public class_2535(boolean local) { this.local = local; }
    public class_2535() { this(true); }
    public boolean method_10756() { return local; }
    public boolean isOpen() { return open; }
    public void disconnect(class_2561 reason) {
        open = false;
    }
}
