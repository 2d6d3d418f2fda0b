/*
 * Declares the mod's four blocks on one DeferredRegister under the naruto_shinobi_nations
 * namespace. Each entry is a supplier, so the block objects are built only when that register
 * runs, and the RegistryObject fields are how other code reaches them.
 */
package org.miriro.mod;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    private ModBlocks() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "naruto_shinobi_nations");

    /**
     * The light lambda ignores its state argument, so every state gives 15; PushReaction.DESTROY
     * makes a piston break this fire instead of moving it.
     */
    public static final RegistryObject<Block> JUTSU_FIRE = BLOCKS.register("jutsu_fire",
            () -> new JutsuFireBlock(BlockBehaviour.Properties.m_284310_()
                    .m_280170_()
                    .m_60910_()
                    .m_60966_()
                    .m_60953_(state -> 15)
                    .m_60918_(SoundType.f_56745_)
                    .m_278166_(PushReaction.DESTROY)));

    /**
     * PushReaction.BLOCK stops pistons from moving this fire. It passes -1 and 3,600,000 to
     * m_60913_, where the terrace stone passes 2.5 and 7.0, and its light is a constant 10.
     */
    public static final RegistryObject<Block> AMATERASU_FIRE = BLOCKS.register("amaterasu_fire",
            () -> new AmaterasuFireBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60910_()
                    .m_60955_()
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_60953_(state -> 10)
                    .m_60918_(SoundType.f_56745_)
                    .m_278166_(PushReaction.BLOCK)));

    /**
     * Shares the DESTROY push reaction with the jutsu fire, but uses the water sound type and sets
     * no light function.
     */
    public static final RegistryObject<Block> JUTSU_WATER = BLOCKS.register("jutsu_water",
            () -> new JutsuWaterBlock(BlockBehaviour.Properties.m_284310_()
                    .m_280170_()
                    .m_60910_()
                    .m_60955_()
                    .m_60978_(100.0F)
                    .m_60918_(SoundType.f_56752_)
                    .m_278166_(PushReaction.DESTROY)));

    /**
     * A plain Block, so its only behaviour comes from these properties; NORMAL lets pistons move
     * it.
     */
    public static final RegistryObject<Block> ANCIENT_TERRACE_STONE = BLOCKS.register("ancient_terrace_stone",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(2.5F, 7.0F)
                    .m_60918_(SoundType.f_56742_)
                    .m_278166_(PushReaction.NORMAL)));
}
