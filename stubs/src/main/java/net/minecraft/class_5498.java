// Stand-in for Minecraft's camera Perspective (class_5498).
package net.minecraft;

/**
 * Only the first-person flag is kept; the real enum also tells front view and cycles to the next
 * perspective.
 */
public enum class_5498 {
    FIRST_PERSON(true), THIRD_PERSON_BACK(false), THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    class_5498(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean method_31034() {
        return firstPerson;
    }
}
