// Stand-in for Minecraft's HungerManager (class_1702): food level, saturation and exhaustion.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float field_7752;

    public int method_7586() { return foodLevel; }
    public void add(int food, float saturationModifier) {
        foodLevel = Math.min(20, foodLevel + food);
        saturation = Math.min(foodLevel, saturation + food * saturationModifier * 2.0F);
    }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void addExhaustion(float amount) { field_7752 = Math.min(40.0F, field_7752 + amount); }
    public void update(class_1657 player) {
        // Unlike Minecraft, food drops even on peaceful, and hunger neither heals nor starves
        // here.
        if (field_7752 > 4.0F) {
            field_7752 -= 4.0F;
            if (saturation > 0.0F) saturation = Math.max(0.0F, saturation - 1.0F);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }
}
