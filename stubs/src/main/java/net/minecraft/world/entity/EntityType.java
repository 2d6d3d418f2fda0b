// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: an entity kind: factory, category, size, id (registered in BuiltInRegistries under it); vanilla constants the mod names are distinct objects.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /**
         * Both values are ignored here, while the library stores the tracking range and update
         * interval on the built type.
         */
        public Builder<T> m_20702_(int clientTrackingRange) { return this; }
        public Builder<T> m_20717_(int updateInterval) { return this; }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(id, factory, category, dimensions, fireImmune);
        }
    }

    public static final EntityType<Player> f_20532_ = Builder.<Player>m_20704_((t, l) -> null, MobCategory.MISC).m_20712_("minecraft:player");
    public static final EntityType<IronGolem> f_20460_ = Builder.<IronGolem>m_20704_(IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F).m_20712_("minecraft:iron_golem");
    public static final EntityType<Entity> f_20465_ = Builder.<Entity>m_20704_(EntityType::lightning, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20712_("minecraft:lightning_bolt");
    public static final EntityType<Monster> f_20501_ = monster("minecraft:zombie", 0.6F, 1.95F);
    public static final EntityType<Monster> f_20524_ = monster("minecraft:skeleton", 0.6F, 1.99F);
    public static final EntityType<Monster> f_20513_ = monster("minecraft:spider", 1.4F, 0.9F);
    public static final EntityType<Monster> f_20493_ = monster("minecraft:creeper", 0.6F, 1.7F);
    public static final EntityType<Monster> f_20518_ = monster("minecraft:witch", 0.6F, 1.95F);
    public static final EntityType<Monster> f_20558_ = monster("minecraft:vindicator", 0.6F, 1.95F);
    public static final EntityType<Entity> f_20492_ = Builder.<Entity>m_20704_(EntityType::villager,
            MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("minecraft:villager");
    public static final EntityType<Monster> f_20491_ = monster("minecraft:phantom", 0.9F, 0.5F);

    private final String id;
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;

    /**
     * Constructing a type registers it under its id in this stub, while the library's constructor
     * registers nothing.
     */
    private EntityType(String id, EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        BuiltInRegistries.f_256780_.register(new ResourceLocation(this.id), this);
    }

    private static EntityType<Monster> monster(String id, float width, float height) {
        // These monsters are featureless Monster subclasses that share one factory, not the
        // library's zombie, skeleton and other classes with their own behaviour.
        return Builder.<Monster>m_20704_((type, level) -> new Monster(type, level) { }, MobCategory.MONSTER).m_20699_(width, height).m_20712_(id);
    }

    @SuppressWarnings("unchecked")
    private static Entity villager(EntityType<Entity> type, Level level) {
        return new PathfinderMob((EntityType<? extends PathfinderMob>) (EntityType<?>) type, level) { };
    }

    // a short-lived strike: it disappears again after a second
    private static Entity lightning(EntityType<Entity> type, Level level) {
        // Unlike the library's LightningBolt, this strike never damages anything or sets anything
        // on fire.
        return new Entity(type, level) {
            @Override
            public void m_8119_() {
                super.m_8119_();
                if (f_19797_ >= 20) m_146870_();
            }
        };
    }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }

    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.f_256780_.get(key));
    }

    @Override
    public String toString() { return id; }
}
