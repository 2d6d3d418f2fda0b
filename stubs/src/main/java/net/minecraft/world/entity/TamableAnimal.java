// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: an owner UUID, tame and sitting flags; the owner is looked up in the level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID ownerUuid;
    private boolean tame;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public UUID m_21805_() { return ownerUuid; }
    public void m_21816_(UUID owner) { this.ownerUuid = owner; }
    public void m_7105_(boolean tame) { this.tame = tame; }
    public void m_21828_(Player player) {
        m_7105_(true);
        m_21816_(player.m_20148_());
    }
    public LivingEntity m_269323_() {
        if (ownerUuid == null) return null;
        Entity owner = m_9236_() instanceof ServerLevel level ? level.m_8791_(ownerUuid) : m_9236_().m_46003_(ownerUuid);
        return owner instanceof LivingEntity living ? living : null;
    }
    public boolean m_21830_(LivingEntity entity) { return entity != null && entity.m_20148_().equals(ownerUuid); }
    /**
     * Both setters change the same flag here, while the library keeps the order to sit and the
     * sitting pose apart.
     */
    public void m_21839_(boolean sit) { this.orderedToSit = sit; }
    public void m_21553_(boolean sitting) { this.orderedToSit = sitting; }

    @Override
    public boolean m_7307_(Entity other) {
        if (ownerUuid != null && (other.m_20148_().equals(ownerUuid)
                || other instanceof TamableAnimal pet && ownerUuid.equals(pet.ownerUuid))) {
            return true;
        }
        return super.m_7307_(other);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUuid != null) tag.m_128362_("Owner", ownerUuid);
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            ownerUuid = tag.m_128342_("Owner");
            tame = true;
        }
        orderedToSit = tag.m_128471_("Sitting");
    }
}
