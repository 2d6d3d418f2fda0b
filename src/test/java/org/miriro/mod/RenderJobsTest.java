package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** §11: the HUD overlays draw the synced data; every renderer built at client start renders its entity. */
class RenderJobsTest extends GameTest {
    @Test
    void hudShowsTheChakraTheServerSynced() {
        game.login("HudViewer", false);
        PlayerSkillData.consumeChakra(game.player(), 40);
        game.run("tick");
        String frame = game.run("look").get(0);
        assertTrue(frame.contains("Chakra: 60 / 100"), frame);
        assertTrue(frame.contains("1x / 1x"), frame);
    }

    @Test
    void everyRegisteredRendererRendersAnEntityOfItsType() {
        Minecraft minecraft = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        assertEquals(ModEntities.ENTITY_TYPES.getEntries().size(), dispatcher.renderers().size());
        List<String> failures = new ArrayList<>();
        for (EntityType<?> type : dispatcher.renderers().keySet()) {
            Entity entity = type.m_20615_(minecraft.f_91073_);
            try {
                dispatcher.m_114384_(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, new PoseStack(), MultiBufferSource.NONE, 0xF000F0);
            } catch (RuntimeException e) {
                failures.add(type + ": " + e);
            }
        }
        dispatcher.m_114384_(minecraft.f_91074_, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, new PoseStack(), MultiBufferSource.NONE, 0xF000F0);
        assertEquals(List.of(), failures);
        assertEquals(3, ((LivingEntityRenderer<?, ?>) dispatcher.m_114382_(minecraft.f_91074_)).layers().size());
    }
}
