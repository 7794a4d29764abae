// Stand-in for Minecraft's Util (class_156). The worker executor runs each task at once on the calling thread.
package net.minecraft;

import java.util.concurrent.Executor;

public final class class_156 {

    public static Executor method_18349() {
        return Runnable::run;
    }
}
