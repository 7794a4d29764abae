// Stand-in for Minecraft's DataPackContents (class_5350): one load of the server data, which runs the data reload listeners.
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

public class class_5350 {
    public static CompletableFuture<class_5350> method_29466(class_3300 resources, class_5455.class_6890 registries, class_7699 features,
            class_2170.class_5364 environment, int functionLevel, Executor prepareExecutor, Executor applyExecutor) {
        return CompletableFuture.supplyAsync(() -> {
            ResourceManagerHelper.reload(class_3264.field_14190, resources);
            return new class_5350();
        }, applyExecutor);
    }
}
