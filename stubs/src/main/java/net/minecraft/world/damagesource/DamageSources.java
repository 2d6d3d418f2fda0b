// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the factory of damage sources a level hands out (Level.m_269111_(), LivingEntity.m_269291_()).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Sources from this stub answer only the bypasses_invulnerability tag (outOfWorld alone); in
     * Minecraft, fire, arrow and explosion sources also carry tags such as is_fire, is_projectile
     * or is_explosion.
     */
    private static DamageSource of(String id, Entity direct, Entity causing) { return new DamageSource(id, direct, causing, false); }

    public DamageSource m_269425_() { return of("generic", null, null); }
    public DamageSource m_269264_() { return of("magic", null, null); }
    public DamageSource m_269387_() { return of("onFire", null, null); }
    public DamageSource m_269549_() { return of("inFire", null, null); }
    public DamageSource m_268989_() { return of("fall", null, null); }
    public DamageSource m_269341_() { return new DamageSource("outOfWorld", null, null, true); }
    public DamageSource m_269075_(Player player) { return of("player", player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return of("mob", mob, mob); }
    public DamageSource m_269453_(Entity fireball, Entity owner) { return of(owner == null ? "onFire" : "fireball", fireball, owner); }
    public DamageSource m_269036_(Entity source, Entity attacker) { return of(attacker == null ? "explosion" : "explosion.player", source, attacker); }
    public DamageSource m_269104_(Entity direct, Entity owner) { return of("indirectMagic", direct, owner); }
    public DamageSource m_269390_(Entity arrow, Entity owner) { return of("arrow", arrow, owner); }
}
