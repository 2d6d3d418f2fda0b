// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: who right-clicked which block with which stack.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.level = player.m_9236_();
        this.player = player;
        this.stack = player.m_21120_(hand);
        this.hit = hit;
    }

    public ItemStack m_43722_() { return stack; }
    public Player m_43723_() { return player; }
    public Level m_43725_() { return level; }
    public BlockHitResult hitResult() { return hit; }
}
