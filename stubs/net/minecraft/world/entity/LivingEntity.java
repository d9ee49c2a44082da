/*
 * Stand-in for Minecraft's LivingEntity: hands, armor, item use, swing and flight flags.
 */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public int swingTime;
    public boolean swinging;
    protected ItemStack mainHand = ItemStack.EMPTY;
    protected ItemStack offHand = ItemStack.EMPTY;
    private final Map<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int ticksUsingItem;
    private boolean usingItem, fallFlying, autoSpinAttack, sleeping, onClimbable;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> mainHand;
            case OFFHAND -> offHand;
            default -> armor.getOrDefault(slot, ItemStack.EMPTY);
        };
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> mainHand = stack;
            case OFFHAND -> offHand = stack;
            default -> armor.put(slot, stack);
        }
    }

    /**
     * Always right in this stub, unlike Minecraft's, where a player's main arm can be left.
     */
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public boolean isUsingItem() {
        return usingItem;
    }

    public ItemStack getUseItem() {
        return usingItem ? getItemInHand(usedHand) : ItemStack.EMPTY;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getTicksUsingItem() {
        return usingItem ? ticksUsingItem : 0;
    }

    public void startUsingItem(InteractionHand hand) {
        usedHand = hand;
        usingItem = true;
        ticksUsingItem = 0;
    }

    public void stopUsingItem() {
        usingItem = false;
        ticksUsingItem = 0;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public boolean isAutoSpinAttack() {
        return autoSpinAttack;
    }

    /**
     * No setter exists for this flag or for autoSpinAttack, so both stay false in this stub.
     */
    public boolean isSleeping() {
        return sleeping;
    }

    public boolean onClimbable() {
        return onClimbable;
    }

    public void setOnClimbable(boolean onClimbable) {
        this.onClimbable = onClimbable;
    }

    /**
     * This stub ignores the hand, unlike Minecraft's LivingEntity, which records which arm swings.
     */
    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (usingItem) ticksUsingItem++;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }
}
