/*
 * Defines an Apoli power type whose instances react when their holder kills a living entity.
 * register() builds the factory with its JSON fields, adds it to the power factory registry and
 * subscribes once to Fabric's server-side death event. On each death, the handler finds the
 * killer's instances of this power and calls onKill on each. onKill checks the cooldown and the
 * optional conditions, then runs the optional actions and starts the cooldown.
 */
package net.talsara.overgrown;

import io.github.apace100.apoli.component.PowerHolderComponent;
import io.github.apace100.apoli.data.ApoliDataTypes;
import io.github.apace100.apoli.power.CooldownPower;
import io.github.apace100.apoli.power.PowerType;
import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.apoli.util.HudRender;
import io.github.apace100.calio.data.SerializableData;
import io.github.apace100.calio.data.SerializableDataTypes;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2378;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.tracking.LastDamageTracker;

/**
 * {@code tma:action_on_kill} — runs actions when this entity kills another living entity.
 *
 * <p>Run after the death, with the damage amount taken from the last recorded damage to the victim.
 */
public class ActionOnKillPower extends CooldownPower {

    /**
     * Each action and condition field is null when the JSON leaves it out, because register()
     * gives them all a null default; onKill skips the null ones.
     */
    private final Consumer<class_1297> entityAction;
    private final Consumer<class_1297> targetAction;
    private final Consumer<class_3545<class_1297, class_1297>> bientityAction;
    private final Predicate<class_3545<class_1297, class_1297>> bientityCondition;
    private final Predicate<class_1297> targetCondition;
    private final Predicate<class_3545<class_1282, Float>> damageCondition;

    /**
     * Only called from the factory lambda in register(); cooldown defaults to 1 and hud_render
     * defaults to not rendering.
     */
    ActionOnKillPower(PowerType<?> type, class_1309 entity, SerializableData.Instance data) {
        super(type, entity, data.getInt("cooldown"), data.get("hud_render"));
        entityAction = data.get("entity_action");
        targetAction = data.get("target_action");
        bientityAction = data.get("bientity_action");
        bientityCondition = data.get("bientity_condition");
        targetCondition = data.get("target_condition");
        damageCondition = data.get("damage_condition");
    }

    void onKill(class_1309 victim, class_1282 source, float amount) {
        // Stops here while the cooldown is still running, before any condition is tested.
        if (!canUse()) return;
        // Killer first, victim second, so bientity conditions and actions treat the killer as the
        // actor.
        class_3545<class_1297, class_1297> pair = new class_3545<>(entity, victim);
        if (bientityCondition != null && !bientityCondition.test(pair)) return;
        if (targetCondition != null && !targetCondition.test(victim)) return;
        // The amount is the one LastDamageTracker recorded for the victim, passed in from the
        // death handler.
        if (damageCondition != null && !damageCondition.test(new class_3545<>(source, amount))) return;
        if (bientityAction != null) bientityAction.accept(pair);
        if (entityAction != null) entityAction.accept(entity);
        if (targetAction != null) targetAction.accept(victim);
        // Reached only when every present condition passed, so a rejected kill does not start the
        // cooldown.
        use();
    }

    public static void register() {
        PowerFactory<ActionOnKillPower> factory = new PowerFactory<>(TooManyAttributes.id("action_on_kill"),
                new SerializableData()
                        .add("entity_action", ApoliDataTypes.ENTITY_ACTION, null)
                        .add("target_action", ApoliDataTypes.ENTITY_ACTION, null)
                        .add("bientity_action", ApoliDataTypes.BIENTITY_ACTION, null)
                        .add("bientity_condition", ApoliDataTypes.BIENTITY_CONDITION, null)
                        .add("target_condition", ApoliDataTypes.ENTITY_CONDITION, null)
                        .add("damage_condition", ApoliDataTypes.DAMAGE_CONDITION, null)
                        .add("cooldown", SerializableDataTypes.INT, 1)
                        .add("hud_render", ApoliDataTypes.HUD_RENDER, HudRender.DONT_RENDER),
                data -> (type, entity) -> new ActionOnKillPower(type, entity, data)
        ).allowCondition();
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);

        ServerLivingEntityEvents.AFTER_DEATH.register((victim, source) -> {
            class_1297 attacker = source.method_5529();
            // The pattern match also rejects a null attacker, so deaths without a living attacker
            // are ignored, and so are self-kills.
            if (!(attacker instanceof class_1309 killer) || killer == victim) return;
            float amount = LastDamageTracker.getAmount(victim);
            // Each instance the killer holds is tried on its own, with its own conditions and
            // cooldown.
            for (ActionOnKillPower power : PowerHolderComponent.getPowers(killer, ActionOnKillPower.class)) {
                power.onKill(victim, source, amount);
            }
        });
    }
}
