// Stand-in for Apoli's Active: a power used by pressing its key.
package io.github.apace100.apoli.power;

public interface Active {
    void onUse();

    Key getKey();

    class Key {
        public String key = "key.origins.primary_active";
        public boolean continuous;
    }
}
