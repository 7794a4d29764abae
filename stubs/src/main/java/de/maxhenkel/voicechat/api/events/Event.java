// Stand-in for Simple Voice Chat's cancellable event.
package de.maxhenkel.voicechat.api.events;

public abstract class Event {
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
