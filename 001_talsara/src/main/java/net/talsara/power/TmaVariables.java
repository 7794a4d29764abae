/*
 * Fills Apoli's registries for power factories and for entity and bientity actions and conditions
 * with the variable features, each under an id from TooManyAttributes.id. The power factories come
 * from their own classes and are keyed by each factory's serializer id. The action and condition
 * factories either come ready-made from the variables package or are built inline around a Script
 * read from the data. One name can appear in several registries, so an entity form and a bientity
 * form share an id. A second call to register would put every id into its registry again.
 */
package net.talsara.power;

import io.github.apace100.apoli.power.factory.PowerFactory;
import io.github.apace100.apoli.power.factory.action.ActionFactory;
import io.github.apace100.apoli.power.factory.condition.ConditionFactory;
import io.github.apace100.apoli.registry.ApoliRegistries;
import io.github.apace100.calio.data.SerializableData;

import net.minecraft.class_1297;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.talsara.TooManyAttributes;
import net.talsara.variables.GlobalActions;
import net.talsara.variables.GlobalVariablesPower;
import net.talsara.variables.ItemListPower;
import net.talsara.variables.ListPower;
import net.talsara.variables.LoopActions;
import net.talsara.variables.ModifyVariableAction;
import net.talsara.variables.PowerListPower;
import net.talsara.variables.Script;
import net.talsara.variables.VariableBarPower;
import net.talsara.variables.VariablesPower;
import net.talsara.variables.WithVariables;

/**
 * Registers the variables package.
 * <ul>
 *   <li>The variable, bar, list, power list, item list and global variable powers.</li>
 *   <li>{@code too-many-attributes:modify_global} / {@code :delete_global} — write and remove global variables,
 *       as entity and bientity actions.</li>
 *   <li>{@code too-many-attributes:execute} — run a script as an entity or bientity action.</li>
 *   <li>{@code too-many-attributes:expression} — an entity or bientity condition carrying a script expression.</li>
 *   <li>{@code too-many-attributes:modify_variable} — edit a variable through an entity or bientity action.</li>
 *   <li>{@code too-many-attributes:with_variables} — as entity and bientity action and condition.</li>
 *   <li>{@code too-many-attributes:for_each} / {@code :for_each_read} — loops, in entity and bientity form.</li>
 * </ul>
 */
public final class TmaVariables {

    /**
     * Static holder only: nothing here keeps state, so no instance is needed.
     */
    private TmaVariables() {}

    /**
     * No block below feeds data into the next; each call adds one independent entry to one
     * registry.
     */
    public static void register() {
        // Each power brings its own id through its factory's serializer id, so the id is set in
        // the power class and not here.
        registerPower(VariablesPower.createFactory());
        registerPower(VariableBarPower.createFactory());
        registerPower(ListPower.createFactory());
        registerPower(PowerListPower.createFactory());
        registerPower(ItemListPower.createFactory());
        registerPower(GlobalVariablesPower.createFactory());

        // The global actions come in an entity form and a bientity form, each from its own factory
        // method, under the same id in the two action registries.
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, TooManyAttributes.id("modify_global"), GlobalActions.modifyEntity());
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, TooManyAttributes.id("modify_global"), GlobalActions.modifyBientity());
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, TooManyAttributes.id("delete_global"), GlobalActions.deleteEntity());
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, TooManyAttributes.id("delete_global"), GlobalActions.deleteBientity());
        // Entity and bientity loops are separate factories, and for_each and for_each_read each
        // appear once in each action registry.
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, TooManyAttributes.id("for_each"), LoopActions.forEach());
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, TooManyAttributes.id("for_each_read"), LoopActions.forEachRead());
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, TooManyAttributes.id("for_each"), LoopActions.bientityForEach());
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, TooManyAttributes.id("for_each_read"), LoopActions.bientityForEachRead());

        // `execute` and `expression` each use one id in both the entity and the bientity registry.
        class_2960 executeId = TooManyAttributes.id("execute");
        class_2960 expressionId = TooManyAttributes.id("expression");
        // The entity form of execute runs the script with the acting entity and null as the second
        // entity. The bientity form below passes the pair's first and second entities in that
        // order.
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, executeId, new ActionFactory<class_1297>(executeId,
                new SerializableData().add("code", Script.ENTITY_ACTION),
                (data, entity) -> ((Script) data.get("code")).run(entity, null)));
        // The entity condition follows the same pattern: the entity alone, with null as the second
        // entity, and the boolean from test is the condition's result.
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, expressionId, new ConditionFactory<class_1297>(expressionId,
                new SerializableData().add("expression", Script.ENTITY_CONDITION),
                (data, entity) -> ((Script) data.get("expression")).test(entity, null)));
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, executeId, new ActionFactory<class_3545<class_1297, class_1297>>(executeId,
                new SerializableData().add("code", Script.BIENTITY_ACTION),
                (data, pair) -> ((Script) data.get("code")).run(pair.method_15442(), pair.method_15441())));

        // with_variables is the only id here placed in all four registries, for entity and
        // bientity actions and conditions alike.
        class_2960 withVariablesId = TooManyAttributes.id("with_variables");
        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, withVariablesId, WithVariables.createEntityAction());
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, withVariablesId, WithVariables.createBientityAction());
        class_2378.method_10230(ApoliRegistries.ENTITY_CONDITION, withVariablesId, WithVariables.createEntityCondition());
        class_2378.method_10230(ApoliRegistries.BIENTITY_CONDITION, withVariablesId, WithVariables.createBientityCondition());

        class_2378.method_10230(ApoliRegistries.ENTITY_ACTION, TooManyAttributes.id("modify_variable"), ModifyVariableAction.createEntityFactory());
        class_2378.method_10230(ApoliRegistries.BIENTITY_ACTION, TooManyAttributes.id("modify_variable"), ModifyVariableAction.createBientityFactory());
        // The bientity expression condition passes the pair's first and second entities in the
        // same order as the bientity execute action, so one script sees its two entities the same
        // way in both.
        class_2378.method_10230(ApoliRegistries.BIENTITY_CONDITION, expressionId, new ConditionFactory<class_3545<class_1297, class_1297>>(expressionId,
                new SerializableData().add("expression", Script.BIENTITY_CONDITION),
                (data, pair) -> ((Script) data.get("expression")).test(pair.method_15442(), pair.method_15441())));
    }

    /**
     * Every power factory above goes through here, and the key is read from the factory itself, so
     * it always matches the factory's own id.
     */
    private static void registerPower(PowerFactory<?> factory) {
        class_2378.method_10230(ApoliRegistries.POWER_FACTORY, factory.getSerializerId(), factory);
    }
}
